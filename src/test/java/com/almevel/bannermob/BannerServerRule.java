/*
 * Before each test, starts a BannerServer on the serving folder and routes the JVM's HTTPS traffic
 * to it through the https.proxyHost and https.proxyPort properties. It also installs a socket
 * factory that trusts the server's certificate. After the test it restores the previous factory,
 * clears both properties and stops the server, so none of this reaches the next test.
 */
package com.almevel.bannermob;

import org.junit.rules.ExternalResource;

import java.io.File;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import bannerserver.BannerServer;

/**
 * Runs the banner server stand-in on loopback for one test, points the JVM's HTTPS proxy at it and
 * trusts its certificate.
 */
public class BannerServerRule extends ExternalResource {
    private BannerServer server;
    private SSLSocketFactory previousFactory;

    @Override
    protected void before() throws Exception {
        server = new BannerServer(new File("stubs/bannerserver"));
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(server.getPort()));
        // The factory is saved so that after() can put it back.
        previousFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
        HttpsURLConnection.setDefaultSSLSocketFactory(server.clientSocketFactory());
    }

    @Override
    protected void after() {
        HttpsURLConnection.setDefaultSSLSocketFactory(previousFactory);
        System.clearProperty("https.proxyHost");
        System.clearProperty("https.proxyPort");
        // after() cannot throw checked exceptions, so a failure to stop is rethrown unchecked.
        try {
            server.stop();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public BannerServer server() {
        return server;
    }
}
