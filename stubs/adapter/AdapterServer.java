package adapter;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

/**
 * STAND-IN for the adapter server that GamepadAdapter and DownloadUtils fetch from. It serves the
 * files of the folder it is given, each found by the request's path (already URL-decoded), such
 * as keymap/NAME/DESCRIPTOR, touchmap/PACKAGE/GAMEPAD or apk/com.lordalia.xiaoy.apk, and answers
 * 404 when there is no such file.
 *
 * Run: java stubs/adapter/AdapterServer.java FOLDER PORT
 */
public class AdapterServer {

    /**
     * Serves folder on 127.0.0.1 at port (0 takes a free one).
     */
    public static HttpServer start(final File folder, int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", (HttpExchange exchange) -> {
            File file = new File(folder, exchange.getRequestURI().getPath());
            boolean inside = file.getCanonicalPath().startsWith(folder.getCanonicalPath() + File.separator);
            byte[] body = inside && file.isFile() ? Files.readAllBytes(file.toPath()) : null;
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                if (body != null) {
                    out.write(body);
                }
            }
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(new File(args[0]), Integer.parseInt(args[1]));
        System.out.println("Adapter server serving " + args[0] + " on port " + server.getAddress().getPort());
    }
}
