/*
 * Runs a plain and a TLS server from the JDK's built-in HTTP server and checks HttpHelp and
 * AbstractThirdApiRequest against them. One shared handler records each request into seen and
 * echoes the method and body, answering 500 on /fail. Tests call a server and then read seen.
 * start must run first, because the key store it loads also supplies the certificates that the
 * pinning test trusts.
 */
package shz;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import shz.third.AbstractThirdApiRequest;
import shz.third.ThirdApiResponse;

/**
 * HTTP helpers, pinned HTTPS and third-party requests against servers on 127.0.0.1.
 * src/test/resources/server.p12 (password changeit) holds the server's key ("server", signed by an
 * intermediate that "root" signed) and an unrelated certificate ("other"); see the README for how it
 * was made.
 */
public class HttpHelpTest {
    private static final char[] PASS = "changeit".toCharArray();
    private static KeyStore keyStore;
    private static HttpServer http;
    private static HttpsServer https;
    /** What the server saw last: method, path, query, the X-Token header and the body. */
    private static final Map<String, String> seen = Collections.synchronizedMap(new HashMap<>());

    @BeforeClass
    public static void start() throws Exception {
        // Loaded before the servers start, because both the HTTPS key manager and pinnedHttps read
        // it.
        keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream is = HttpHelpTest.class.getResourceAsStream("/server.p12")) {
            keyStore.load(is, PASS);
        }
        // Port 0 lets the system pick a free port, and backlog 0 takes the default. url() reads
        // the real port back.
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", HttpHelpTest::handle);
        http.start();
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, PASS);
        SSLContext ssl = SSLContext.getInstance("TLS");
        // Only key managers are supplied; null trust managers and a null random source select the
        // defaults.
        ssl.init(kmf.getKeyManagers(), null, null);
        https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.createContext("/", HttpHelpTest::handle);
        https.start();
    }

    @AfterClass
    public static void stop() {
        http.stop(0);
        https.stop(0);
    }

    private static void handle(HttpExchange ex) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream is = ex.getRequestBody()) {
            // The whole body is read before replying so its text can be echoed back.
            for (int b; (b = is.read()) != -1; ) body.write(b);
        }
        // Cleared first so that values from an earlier request cannot survive. String.valueOf
        // stores a missing query or X-Token header as the text null.
        seen.clear();
        seen.put("method", ex.getRequestMethod());
        seen.put("path", ex.getRequestURI().getPath());
        seen.put("query", String.valueOf(ex.getRequestURI().getRawQuery()));
        seen.put("token", String.valueOf(ex.getRequestHeaders().getFirst("X-Token")));
        seen.put("body", body.toString("UTF-8"));
        byte[] reply = ("ok " + ex.getRequestMethod() + " " + body.toString("UTF-8")).getBytes(UTF_8);
        // seen is filled before the status is sent, so once a client has the reply, the record is
        // complete. The length argument is the exact reply size.
        ex.sendResponseHeaders("/fail".equals(ex.getRequestURI().getPath()) ? 500 : 200, reply.length);
        ex.getResponseBody().write(reply);
        ex.close();
    }

    private static String url(HttpServer server, String path) {
        // HttpsServer extends HttpServer, so the scheme is chosen by type, and the port comes from
        // the bound address.
        return (server instanceof HttpsServer ? "https" : "http") + "://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    @Test
    public void jointUrl() {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("a", "1");
        params.put("b", "x y&z=中");
        // Form encoding turns the space into + and escapes &, = and the UTF-8 bytes of 中, so the
        // value cannot split into extra parameters.
        assertEquals("http://h/p?a=1&b=x+y%26z%3D%E4%B8%AD", HttpHelp.jointUrl("http://h/p", params));
        // An existing query is kept, and the new pairs follow it after &.
        assertEquals("http://h/p?z=0&a=1&b=x+y%26z%3D%E4%B8%AD", HttpHelp.jointUrl("http://h/p?z=0", params));
        assertEquals("http://h/p", HttpHelp.jointUrl("http://h/p", Collections.emptyMap()));
        assertEquals("http://h/p", HttpHelp.jointUrl("http://h/p", null));
    }

    @Test
    public void getAndPost() {
        String reply = HttpHelp.get(url(http, "/items?id=7"), Collections.singletonMap("X-Token", "t1"));
        // A GET has no body, so the echo ends with a space.
        assertEquals("ok GET ", reply);
        assertEquals("GET", seen.get("method"));
        assertEquals("/items", seen.get("path"));
        assertEquals("id=7", seen.get("query"));
        assertEquals("t1", seen.get("token"));

        assertEquals("ok POST 你好", HttpHelp.post(url(http, "/save"), "你好".getBytes(UTF_8)));
        assertEquals("POST", seen.get("method"));
        assertEquals("/save", seen.get("path"));
        assertEquals("你好", seen.get("body"));
    }

    @Test
    public void non200AndBlankUrlFail() {
        String url = url(http, "/fail");
        try {
            HttpHelp.getIs(url);
            fail();
        } catch (PRException e) {
            // The exception message must name the URL that answered 500.
            assertTrue(e.getMessage(), e.getMessage().contains(url));
        }
        try {
            HttpHelp.postIs(" ", new byte[]{1});
            fail();
        } catch (PRException expected) {
        }
    }

    @Test
    public void pinnedHttps() throws Exception {
        // The server sends its certificate, the intermediate that signed it and root.
        Certificate root = keyStore.getCertificate("root"), other = keyStore.getCertificate("other");
        // Trusting only root succeeds because the chain the server sends ends in root. Adding the
        // unrelated other certificate still succeeds, while other alone fails.
        assertEquals("ok GET ", HttpHelp.request(url(https, "/pinned"), () -> HttpHelp.getDefaultSSLContext(root),
                null, "GET", null, null, 0, 5000, 5000, UTF_8));
        assertEquals("ok GET ", HttpHelp.request(url(https, "/pinned"), () -> HttpHelp.getDefaultSSLContext(other, root),
                null, "GET", null, null, 0, 5000, 5000, UTF_8));
        try {
            HttpHelp.request(url(https, "/pinned"), () -> HttpHelp.getDefaultSSLContext(other),
                    null, "GET", null, null, 0, 5000, 5000, UTF_8);
            fail();
        } catch (PRException expected) {
        }
    }

    @Test
    public void httpsWithJvmTrust() throws Exception {
        // Points the JVM-wide default trust store at the same PKCS12 file, so the plain get can
        // trust the server without a pinned context.
        System.setProperty("javax.net.ssl.trustStore", new File(HttpHelpTest.class.getResource("/server.p12").toURI()).getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
        try {
            assertEquals("ok GET ", HttpHelp.get(url(https, "/trusted")));
        } finally {
            // Cleared in finally so the properties do not carry into later tests in the same JVM.
            System.clearProperty("javax.net.ssl.trustStore");
            System.clearProperty("javax.net.ssl.trustStorePassword");
        }
    }

    /** The caller's role: an intermediate base binding D, then a concrete request binding T. */
    abstract static class LoggedRequest<T extends ThirdApiResponse> extends AbstractThirdApiRequest<String, T> {
        /**
         * Receives each info message. The ignoreField override below excludes this field by name.
         */
        final List<String> log = new ArrayList<>();

        @Override
        protected void info(String info) {
            log.add(info);
        }

        @Override
        protected boolean ignoreField(String fieldName) {
            // Adds log to the names the base class already ignores, so the query holds only
            // keyword and page.
            return super.ignoreField(fieldName) || "log".equals(fieldName);
        }
    }

    static class Reply implements ThirdApiResponse {
        final String text;

        Reply(String text) {
            this.text = text;
        }

        @Override
        public boolean ok() {
            // The /fail reply body also begins with ok, so ok() alone would accept it.
            return text.startsWith("ok");
        }
    }

    static class SearchRequest extends LoggedRequest<Reply> {
        /**
         * Static so the test can set the server URL before constructing a request. The expected
         * query shows it is not sent as a parameter.
         */
        static String base;
        private String keyword;
        /**
         * page starts at 2 and init sets keyword, so these two make up the expected query. unset
         * stays null and does not appear.
         */
        private Integer page = 2;
        private String unset;

        @Override
        public void init(String data) {
            keyword = data;
        }

        @Override
        public String url() {
            return jointUrl(base);
        }

        @Override
        protected Reply analysis(String response) {
            return new Reply(response);
        }

        Class<?> responseClass() {
            // tCls comes from the base class. The test expects Reply, the T bound one level below
            // the class that binds D.
            return tCls;
        }
    }

    @Test
    public void thirdApiRequest() {
        SearchRequest.base = url(http, "/search");
        SearchRequest request = new SearchRequest();
        // Reply is bound on SearchRequest and String on LoggedRequest, so this checks type
        // resolution across two levels.
        assertSame(Reply.class, request.responseClass());
        Reply reply = request.execute("a b");
        assertTrue(reply.ok());
        assertEquals("ok GET ", reply.text);
        assertEquals("/search", seen.get("path"));
        Map<String, String> query = new HashMap<>();
        // Splits the raw query into name/value pairs so that parameter order does not matter.
        for (String pair : seen.get("query").split("&")) query.put(pair.split("=")[0], pair.split("=")[1]);
        Map<String, String> expected = new HashMap<>();
        expected.put("keyword", "a+b");
        expected.put("page", "2");
        assertEquals(expected, query);
        // One successful execute leaves exactly two info messages.
        assertEquals(2, request.log.size());

        SearchRequest.base = url(http, "/fail");
        try {
            // Against /fail, which answers 500, execute must throw a PRException whose message
            // contains the path.
            request.execute("x");
            fail();
        } catch (PRException e) {
            assertTrue(e.getMessage().contains("/fail"));
        }
        assertFalse(request.log.isEmpty());
    }
}
