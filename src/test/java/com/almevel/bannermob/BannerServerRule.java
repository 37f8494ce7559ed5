package com.almevel.bannermob;

import org.junit.rules.ExternalResource;

import java.io.File;

import bannerserver.BannerServer;

/**
 * Runs the banner server stand-in on loopback for one test and points the JVM's HTTP proxy at it.
 */
public class BannerServerRule extends ExternalResource {
    private BannerServer server;

    @Override
    protected void before() throws Exception {
        server = new BannerServer(new File("stubs/bannerserver"));
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
    }

    @Override
    protected void after() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.stop();
    }

    public BannerServer server() {
        return server;
    }
}
