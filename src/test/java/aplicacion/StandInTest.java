package aplicacion;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.RuntimeEnvironment;

import config.AppSettings;
import standin.StandInServer;

/** The stand-in server for a test class, and a new process for each test of a user who answered the consent. */
public abstract class StandInTest {

    static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandInServer.startDefault();
        System.setProperty("tiempo.server", server.baseUrl());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void newProcess() throws Exception {
        FreshProcess.reset();
        AppSettings.getInstance(RuntimeEnvironment.getApplication()).setConsentStatus(0);
    }
}
