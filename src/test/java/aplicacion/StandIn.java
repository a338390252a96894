package aplicacion;

import org.junit.rules.ExternalResource;

import standin.StandInServer;

/** Class rule: the stand-in server for a test class, with the setting that points the app at it. */
final class StandIn extends ExternalResource {
    StandInServer server;

    @Override
    protected void before() throws Exception {
        server = StandInServer.startDefault();
        System.setProperty("tiempo.server", server.baseUrl());
    }

    @Override
    protected void after() {
        server.stop();
    }
}
