/*
 * Starts a server with one handler on a free loopback port and builds its base URL.
 */
package example;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.security.KeyStore;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * An HTTP or HTTPS server on 127.0.0.1 for the examples and tests. The HTTPS one uses the test key
 * store localhost.p12, which this JVM's HttpsURLConnection is then made to trust.
 */
public class LocalServer {
    public static HttpServer start(boolean https, HttpHandler handler) throws Exception {
        // Port 0 lets the system pick a free port, and url reads the chosen port back from the
        // server.
        final InetSocketAddress address = new InetSocketAddress("127.0.0.1", 0);
        final HttpServer server;
        if (https) {
            final char[] password = "changeit".toCharArray();
            final KeyStore keyStore = KeyStore.getInstance("PKCS12");
            // The key store comes from the classpath root. The same store gives both the server's
            // key and the trusted certificate, so clients trust the server's own certificate.
            try (InputStream in = LocalServer.class.getResourceAsStream("/localhost.p12")) {
                keyStore.load(in, password);
            }
            final KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keys.init(keyStore, password);
            final TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trust.init(keyStore);
            final SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(keys.getKeyManagers(), trust.getTrustManagers(), null);
            // This static default stays in force for every later HttpsURLConnection in the JVM,
            // even after the server stops.
            HttpsURLConnection.setDefaultSSLSocketFactory(ssl.getSocketFactory());
            final HttpsServer httpsServer = HttpsServer.create(address, 0);
            httpsServer.setHttpsConfigurator(new HttpsConfigurator(ssl));
            server = httpsServer;
        } else {
            server = HttpServer.create(address, 0);
        }
        // The root context sends every path to the one handler.
        server.createContext("/", handler);
        server.start();
        return server;
    }

    public static String url(HttpServer server) {
        return (server instanceof HttpsServer ? "https" : "http") + "://127.0.0.1:" + server.getAddress().getPort();
    }
}
