/*
 * Part of the stand-in server (see StubServer).
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;

final class VendorApi implements HttpHandler {
    @Override
    public void handle(HttpExchange ex) throws IOException {
        Http.send(ex, 404, "text/plain", new byte[0]);
    }
}
