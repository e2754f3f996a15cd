package com.dallelix.wztt;

import stubserver.NewsServer;

/** Starts the stub news server once and points the app's HTTP traffic at it through the JVM's proxy setting. */
public class TestServer {

    private static NewsServer server;

    public static synchronized NewsServer start() throws java.io.IOException {
        if (server == null) {
            server = NewsServer.start(0);
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(server.port()));
        }
        return server;
    }
}
