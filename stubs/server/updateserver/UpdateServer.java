/*
 * Stand-in for the newspaper update server, which can't be had here: a small working HTTPS server
 * (the JDK's own) that answers GET /external/newspaper/get_newspapers_v2.php?name=COUNTRY with
 * that country's newspapers, read from a data file (stubs/server/newspapers.properties: one line
 * a country, its entries joined by '|'), and with an empty body for a country that it doesn't
 * know. Its certificate, for newspapers.example, is self-signed (stubs/server/updateserver.p12,
 * made with keytool; sslContext() trusts it). It listens on 127.0.0.1 only, behind a small proxy
 * that tunnels each CONNECT to it. The app keeps its URL: the JVM's https.proxyHost and
 * https.proxyPort point it at that proxy (getPort()).
 */
package updateserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Properties;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class UpdateServer {

    private final HttpsServer server;
    private final ServerSocket proxy;
    private final SSLContext sslContext;

    public UpdateServer(String dataFile, String keyStoreFile) throws Exception {
        final Properties countries = new Properties();
        try (Reader in = new InputStreamReader(new FileInputStream(dataFile), StandardCharsets.UTF_8)) {
            countries.load(in);
        }
        char[] password = "updateserver".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStoreFile)) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(keyStore);
        sslContext = SSLContext.getInstance("TLS");
        sslContext.init(keys.getKeyManagers(), trust.getTrustManagers(), null);
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext));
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
        proxy = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        start(new Runnable() {
            @Override
            public void run() {
                tunnel();
            }
        });
    }

    /** Answers each CONNECT request, whatever host it names, with a tunnel to the server. */
    private void tunnel() {
        while (!proxy.isClosed()) {
            try {
                Socket client = proxy.accept();
                InputStream in = client.getInputStream();
                // The request ends with an empty line.
                for (int matched = 0, b; matched < 4 && (b = in.read()) != -1; ) {
                    matched = b == "\r\n\r\n".charAt(matched) ? matched + 1 : b == '\r' ? 1 : 0;
                }
                Socket target = new Socket(InetAddress.getLoopbackAddress(), server.getAddress().getPort());
                client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                pump(client, target);
                pump(target, client);
            } catch (IOException closed) {
                // the proxy was stopped, or a client left
            }
        }
    }

    private static void pump(final Socket from, final Socket to) {
        start(new Runnable() {
            @Override
            public void run() {
                try {
                    from.getInputStream().transferTo(to.getOutputStream());
                } catch (IOException closed) {
                    // either side has left
                }
                try {
                    from.close();
                    to.close();
                } catch (IOException ignored) {
                }
            }
        });
    }

    private static void start(Runnable job) {
        Thread thread = new Thread(job);
        thread.setDaemon(true);
        thread.start();
    }

    /** The port of the proxy in front of the server. */
    public int getPort() {
        return proxy.getLocalPort();
    }

    /** Holds the server's certificate, which a client trusts through this context. */
    public SSLContext sslContext() {
        return sslContext;
    }

    public void stop() {
        server.stop(0);
        try {
            proxy.close();
        } catch (IOException ignored) {
        }
    }
}
