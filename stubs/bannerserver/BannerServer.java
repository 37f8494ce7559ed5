/*
 * Stand-in for the banner server that com.almevel.bannermob calls (getbanner.php, setclicklink.php
 * and the banner images), which can't be had here. It runs on this machine's loopback address and
 * is reached as an HTTP proxy through the JVM's http.proxyHost / http.proxyPort settings, so the
 * library's URLs stay as written. Banners come from banners.json and images from the files beside
 * it, in the folder it is given.
 */
package bannerserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BannerServer {
    private final HttpServer server;
    private final File dir;
    private final List<String> clicks = Collections.synchronizedList(new ArrayList<String>());

    /**
     * Starts serving at once, on a free loopback port.
     */
    public BannerServer(File dir) throws IOException {
        this.dir = dir;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    answer(exchange);
                } catch (Exception e) {
                    send(exchange, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
                }
            }
        });
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /**
     * The query strings of the setclicklink.php calls, in order, such as "iid=101".
     */
    public List<String> getClicks() {
        return new ArrayList<>(clicks);
    }

    public void stop() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws Exception {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getQuery();
        if (path.endsWith("/getbanner.php") && query != null && query.startsWith("id_banner=")) {
            String json = new String(Files.readAllBytes(new File(dir, "banners.json").toPath()), StandardCharsets.UTF_8);
            JSONObject banner = new JSONObject(json).optJSONObject(query.substring("id_banner=".length()));
            if (banner == null) {
                send(exchange, 404, "text/plain", "unknown banner".getBytes(StandardCharsets.UTF_8));
            } else {
                send(exchange, 200, "application/json", banner.toString().getBytes(StandardCharsets.UTF_8));
            }
        } else if (path.endsWith("/setclicklink.php")) {
            clicks.add(query);
            send(exchange, 200, "text/plain", "ok".getBytes(StandardCharsets.UTF_8));
        } else {
            File image = new File(dir, new File(path).getName());
            if (path.startsWith("/img/") && image.isFile()) {
                send(exchange, 200, "image/png", Files.readAllBytes(image.toPath()));
            } else {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
