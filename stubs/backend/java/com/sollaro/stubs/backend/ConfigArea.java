// Part of the replacement backend (see BackendServer): the app's configuration, from data/configuration.xml.
package com.sollaro.stubs.backend;

public class ConfigArea implements BackendServer.Area {
    @Override
    public void register(BackendServer server) {
        server.handle("/srv/configuration", request -> Response.xml(server.store.readFile("configuration.xml")));
    }
}
