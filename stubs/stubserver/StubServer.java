/*
 * Stand-in for the app's outside HTTP services, which cannot be had here: the vendor's own API
 * (/wanTest01/..., uploads and images under /tongyonApi/..., /ankan/...), the weather API (/api/)
 * and the IoT cloud's API gateway (/iot/<path>, sent by the IoT client stand-in).
 * One in-process server on a free loopback port, state in memory; start() points the
 * `stubs.server` setting at it, which the OkHttpUtils and IoT client stand-ins and StubUrls follow.
 */
package stubserver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;

public final class StubServer {
    private static HttpServer server;

    private StubServer() {
    }

    /** Starts the server (once) and returns its base URL, also set as the system property stubs.server. */
    public static synchronized String start() throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.createContext("/", new VendorApi());
            server.createContext("/iot/", new IotCloud());
            server.start();
        }
        String base = "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort();
        System.setProperty("stubs.server", base);
        return base;
    }

    /** Forgets all state: a new server with empty stores, on a new port. */
    public static synchronized String restart() throws IOException {
        if (server != null) {
            server.stop(0);
            server = null;
        }
        return start();
    }
}
