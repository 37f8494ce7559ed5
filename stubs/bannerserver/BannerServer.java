/*
 * Stand-in for the banner server that com.almevel.bannermob calls (getbanner.php, setclicklink.php
 * and the banner images), which can't be had here. It runs on this machine's loopback address and
 * is reached as an HTTPS proxy through the JVM's https.proxyHost / https.proxyPort settings, so the
 * library's URLs stay as written: each CONNECT tunnel is answered over TLS with a certificate for
 * the library's hosts, made by the JDK's keytool when the stand-in first starts. Banners come from
 * banners.json and images from the files beside it, in the folder it is given.
 */
package bannerserver;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

public class BannerServer {
    private static final char[] PASSWORD = "bannerserver".toCharArray();
    private static KeyStore keyStore;

    private final ServerSocket proxy;
    private final File dir;
    private final SSLContext tls;
    private final List<String> clicks = Collections.synchronizedList(new ArrayList<String>());

    /**
     * Starts serving at once, on a free loopback port.
     */
    public BannerServer(File dir) throws Exception {
        this.dir = dir;
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore(), PASSWORD);
        tls = SSLContext.getInstance("TLS");
        tls.init(keys.getKeyManagers(), null, null);
        proxy = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread accepting = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (true) {
                        final Socket socket = proxy.accept();
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                serve(socket);
                            }
                        }).start();
                    }
                } catch (IOException stopped) {
                    // stop() closed the socket
                }
            }
        });
        accepting.setDaemon(true);
        accepting.start();
    }

    public int getPort() {
        return proxy.getLocalPort();
    }

    /**
     * Sockets for clients that trust this server's certificate.
     */
    public SSLSocketFactory clientSocketFactory() throws Exception {
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(keyStore());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(null, trust.getTrustManagers(), null);
        return context.getSocketFactory();
    }

    /**
     * The query strings of the setclicklink.php calls, in order, such as "iid=101".
     */
    public List<String> getClicks() {
        return new ArrayList<>(clicks);
    }

    public void stop() throws IOException {
        proxy.close();
    }

    private static synchronized KeyStore keyStore() throws Exception {
        if (keyStore == null) {
            File file = File.createTempFile("bannerserver", ".p12");
            file.delete();
            file.deleteOnExit();
            Process keytool = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(),
                    "-genkeypair", "-alias", "banners", "-keyalg", "RSA", "-keysize", "2048", "-validity", "2",
                    "-dname", "CN=banner-service.example", "-ext", "SAN=dns:banner-service.example,dns:banners.example",
                    "-storetype", "PKCS12", "-keystore", file.getPath(),
                    "-storepass", new String(PASSWORD), "-keypass", new String(PASSWORD))
                    .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.INHERIT).start();
            if (keytool.waitFor() != 0) {
                throw new IOException("keytool failed");
            }
            KeyStore store = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(file)) {
                store.load(in, PASSWORD);
            }
            keyStore = store;
        }
        return keyStore;
    }

    /**
     * One tunnel: "CONNECT host:443", then one request over TLS, answered and closed.
     */
    private void serve(Socket socket) {
        try (Socket plain = socket) {
            String[] connect = readHead(plain.getInputStream()).split(" ");
            if (!connect[0].equals("CONNECT")) {
                send(plain.getOutputStream(), 405, "text/plain", "only CONNECT".getBytes(StandardCharsets.UTF_8));
                return;
            }
            plain.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            try (SSLSocket secure = (SSLSocket) tls.getSocketFactory().createSocket(plain, null, plain.getPort(), false)) {
                secure.setUseClientMode(false);
                URI uri = new URI(readHead(secure.getInputStream()).split(" ")[1]);
                answer(uri.getPath(), uri.getQuery(), secure.getOutputStream());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads a request's head byte by byte, so nothing after it is taken, and returns its first line.
     */
    private static String readHead(InputStream in) throws IOException {
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) != -1) {
            head.write(b);
            if (head.toString("US-ASCII").endsWith("\r\n\r\n")) {
                break;
            }
        }
        return head.toString("US-ASCII").split("\r\n")[0];
    }

    private void answer(String path, String query, OutputStream out) throws Exception {
        if (path.endsWith("/getbanner.php") && query != null && query.startsWith("id_banner=")) {
            String json = new String(Files.readAllBytes(new File(dir, "banners.json").toPath()), StandardCharsets.UTF_8);
            JSONObject banner = new JSONObject(json).optJSONObject(query.substring("id_banner=".length()));
            if (banner == null) {
                send(out, 404, "text/plain", "unknown banner".getBytes(StandardCharsets.UTF_8));
            } else {
                send(out, 200, "application/json", banner.toString().getBytes(StandardCharsets.UTF_8));
            }
        } else if (path.endsWith("/setclicklink.php")) {
            clicks.add(query);
            send(out, 200, "text/plain", "ok".getBytes(StandardCharsets.UTF_8));
        } else {
            File image = new File(dir, new File(path).getName());
            if (path.startsWith("/img/") && image.isFile()) {
                send(out, 200, "image/png", Files.readAllBytes(image.toPath()));
            } else {
                send(out, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        }
    }

    private static void send(OutputStream out, int status, String type, byte[] body) throws IOException {
        String head = "HTTP/1.1 " + status + " \r\nContent-Type: " + type + "\r\nContent-Length: " + body.length
                + "\r\nConnection: close\r\n\r\n";
        out.write(head.getBytes(StandardCharsets.US_ASCII));
        out.write(body);
        out.flush();
    }
}
