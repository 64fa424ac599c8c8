/*
 * Stand-in for the newspaper update server, which can't be had here: a small working HTTP server
 * (the JDK's own) that answers GET /external/newspaper/get_newspapers_v2.php?name=COUNTRY with
 * that country's newspapers, read from a data file (stubs/server/newspapers.properties: one line
 * a country, its entries joined by '|'), and with an empty body for a country that it doesn't
 * know. It listens on 127.0.0.1 only. The app keeps its URL: the JVM's http.proxyHost and
 * http.proxyPort point it here.
 */
package updateserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

public class UpdateServer {

    private final HttpServer server;

    public UpdateServer(String dataFile) throws IOException {
        final Properties countries = new Properties();
        try (Reader in = new InputStreamReader(new FileInputStream(dataFile), StandardCharsets.UTF_8)) {
            countries.load(in);
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/external/newspaper/get_newspapers_v2.php", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String country = "";
                String query = exchange.getRequestURI().getQuery();
                for (String parameter : query == null ? new String[0] : query.split("&")) {
                    if (parameter.startsWith("name=")) {
                        country = parameter.substring("name=".length());
                    }
                }
                byte[] body = countries.getProperty(country, "").getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
        });
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }
}
