package aplicacion;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;

import standin.StandInServer;

/** The stand-in server for a test class, the app pointed at it, and a fresh process for each test. */
abstract class WithStandInServer {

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
        MapsRun.freshProcess();
    }

    /** Closes this test's database, so that no later test (of any class) reads its saved locations. */
    @After
    public void closeDatabase() {
        config.WeatherDatabase.getDatabase(org.robolectric.RuntimeEnvironment.getApplication()).close();
    }
}
