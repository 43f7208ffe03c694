/*
 * Part of the stand-in server (see StubServer): sends the app's raw HttpURLConnection calls
 * (new URL(..).openConnection(), as in FamilyIconActivity and the legacy screens, and Fresco's
 * downloads) to the stand-in server. install() sets the JVM's URL stream handler factory for http
 * and https; each connection then follows the `stubs.server` setting at the time it is opened:
 * set, it goes to that base URL with the original path and query (the host is dropped); unset,
 * it goes where the URL says, through the JDK's own handlers.
 */
package stubserver;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

public final class StubUrls {
    /** JVM-wide, so a second copy of this class (another class loader) does not install twice. */
    private static final String INSTALLED = "stubs.urls.installed";

    private StubUrls() {
    }

    public static synchronized void install() {
        if (System.getProperty(INSTALLED) != null) {
            return;
        }
        final URL http;
        final URL https;
        try {
            // Made before the factory is set, these keep the JDK's own handlers, and URLs made
            // against them (same protocol) take those handlers too.
            http = new URL("http://localhost/");
            https = new URL("https://localhost/");
        } catch (MalformedURLException e) {
            throw new IllegalStateException(e);
        }
        try {
            URL.setURLStreamHandlerFactory(protocol -> "http".equals(protocol) ? new Redirect(http, https, 80)
                    : "https".equals(protocol) ? new Redirect(http, https, 443) : null);
        } catch (Error e) {
            throw new IllegalStateException("another URL stream handler factory is already set", e);
        }
        System.setProperty(INSTALLED, "true");
    }

    private static final class Redirect extends URLStreamHandler {
        private final URL http;
        private final URL https;
        private final int port;

        Redirect(URL http, URL https, int port) {
            this.http = http;
            this.https = https;
            this.port = port;
        }

        @Override
        protected URLConnection openConnection(URL u) throws IOException {
            return target(u).openConnection();
        }

        @Override
        protected URLConnection openConnection(URL u, Proxy proxy) throws IOException {
            return target(u).openConnection(proxy);
        }

        @Override
        protected int getDefaultPort() {
            return port;
        }

        /** The URL to open, made with the JDK's handler for its protocol. */
        private URL target(URL u) throws MalformedURLException {
            String base = System.getProperty("stubs.server");
            String spec = base == null || base.isEmpty() ? u.toExternalForm() : base.replaceAll("/+$", "") + u.getFile();
            return new URL(spec.startsWith("https:") ? https : http, spec);
        }
    }
}
