package aplicacion;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;

import standin.NewsStandIn;
import standin.StandInServer;

/** The stand-in server for a test class, the setting that points the app at it, and a new process per test. */
abstract class WithStandIn {

    private static StandInServer server;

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
        NewsStandIn.clearReceived();
    }
}
