/*
 * Stand-in for the app store's details page, for tests and runs only (the store is not reachable
 * here): a local HTTP server that serves the page of one app id, showing the version it is given in
 * the markup that MainActivity.VersionChecker's selector reads. Point MainActivity.STOREURL at
 * detailsUrl().
 */
package store;

import com.sun.net.httpserver.HttpServer;

import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class DetailsPageServer implements Closeable {
    private final HttpServer server;

    public DetailsPageServer(String appId, String version) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/store/apps/details", exchange -> {
            // Only the exact query id=<appId> is served. Any extra parameter gives 404, where the
            // real store accepts it.
            boolean known = ("id=" + appId).equals(exchange.getRequestURI().getQuery());
            byte[] body = (known ? page(version) : "<html><body>Not found</body></html>").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
            exchange.sendResponseHeaders(known ? 200 : 404, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    /** The details address to which the app id is appended. */
    public String detailsUrl() {
        return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort() + "/store/apps/details?id=";
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private static String page(String version) {
        return "<html><body><div class=\"xyOfqd\">" + row("Updated", "") + row("Size", "") + row("Installs", "")
                + row("Current Version", version) + "</div></body></html>";
    }

    private static String row(String label, String value) {
        return "<div class=\"hAyfc\"><div class=\"BgcNfc\">" + label + "</div><span class=\"htlgb\"><span>" + value + "</span></span></div>";
    }
}
