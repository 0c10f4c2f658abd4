/*
 * Stand-in for the maker's app-list server (apps.example does not resolve here): a static file
 * server on a loopback port that serves the files under this folder, rest/api/applist and the
 * icons in static/upload/images/app/. The app's URLs stay as written: the JVM's HTTP proxy
 * settings point them at this server.
 */
package appserver;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class AppServer {

    static final File ROOT = new File("stubs/server/appserver");

    /** Starts the server and points http.proxyHost and http.proxyPort at it. */
    public static HttpServer start() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            File file = new File(ROOT, exchange.getRequestURI().getPath());
            byte[] body = file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0];
            exchange.sendResponseHeaders(file.isFile() ? 200 : 404, body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        return server;
    }
}
