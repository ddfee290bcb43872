/*
 * Starts a local HTTP server on a free port for each test and checks ApiRequest, SignUtils and
 * HttpConnectionUtil against it. The server answers fixed JSON bodies by path, a 308 for /redirect
 * and a 404 for anything else. It records the last request's raw query, body, X-Test header and
 * method in volatile fields, which the tests read after each call returns. TestRequest and
 * TestResponse are minimal subclasses that send one param and parse one content field. This lets
 * the tests check the signed params connect adds and the ErrorType it picks for each kind of
 * failure.
 */
package com.miui.zeus.utils.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.net.Uri;

import com.miui.zeus.utils.AppContext;
import com.miui.zeus.utils.cache.DiskCache;
import com.miui.zeus.utils.io.IoUtils;
import com.miui.zeus.utils.network.SignUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class ApiRequestTest {
    /**
     * Maps each path to its response body; any path not listed here gets a 404 with no body.
     */
    private static final Map<String, String> BODIES = new HashMap<String, String>();

    static {
        // Status 0 with content is the only success case. /server carries a non-zero status with a
        // message, /empty has no content and /bad is not JSON.
        BODIES.put("/ok", "{\"status\":0,\"content\":\"hello\"}");
        BODIES.put("/server", "{\"status\":3,\"message\":\"refused\"}");
        BODIES.put("/empty", "{\"status\":0}");
        BODIES.put("/bad", "not json");
    }

    private HttpServer server;
    private String base;
    /**
     * Volatile because the server's handler thread writes these fields and the test thread reads
     * them.
     */
    private volatile String lastQuery;
    private volatile String lastBody;
    private volatile String lastHeader;
    private volatile String lastMethod;

    @Before
    public void setUp() throws Exception {
        AppContext.init(RuntimeEnvironment.getApplication());
        // Port 0 makes the system pick a free port, and base is built from the bound address once
        // the server has started.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) {
                try {
                    String path = exchange.getRequestURI().getPath();
                    lastQuery = exchange.getRequestURI().getRawQuery();
                    // The body is read for every method, so a POST's form params can be checked as
                    // well as a GET's query.
                    lastBody = new String(IoUtils.readBytes(exchange.getRequestBody()), StandardCharsets.UTF_8);
                    lastHeader = exchange.getRequestHeaders().getFirst("X-Test");
                    lastMethod = exchange.getRequestMethod();
                    if (path.equals("/redirect")) {
                        // a redirect that the connection leaves to its caller
                        exchange.getResponseHeaders().set("Location", base + "/ok");
                        // With length -1 the 308 is sent with no body.
                        exchange.sendResponseHeaders(308, -1);
                    } else if (BODIES.containsKey(path)) {
                        byte[] body = BODIES.get(path).getBytes(StandardCharsets.UTF_8);
                        // The server does not send a length for HEAD on its own, so Content-length
                        // is set by hand to the body size that headContentLength must report.
                        if (lastMethod.equals("HEAD")) {
                            exchange.getResponseHeaders().set("Content-length", String.valueOf(body.length));
                        }
                        exchange.sendResponseHeaders(200, body.length);
                        OutputStream out = exchange.getResponseBody();
                        out.write(body);
                        out.close();
                    } else {
                        exchange.sendResponseHeaders(404, -1);
                    }
                } catch (Exception e) {
                    // Any failure ends in an unchecked exception, and the finally block closes the
                    // exchange on every path.
                    throw new IllegalStateException(e);
                } finally {
                    exchange.close();
                }
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /**
     * Keeps the content field, or an empty string when it is absent. hasContent is true only for
     * non-empty content, which is what separates /ok from /empty.
     */
    static class TestResponse extends ApiResponse {
        String content;

        TestResponse(String data) throws JSONException {
            super(data);
        }

        @Override
        protected void parse(JSONObject object) {
            content = object.optString("content", "");
        }

        @Override
        public boolean hasContent() {
            return content.length() > 0;
        }
    }

    /**
     * Builds its request with the method it was given and one param q whose value holds a space,
     * so the encoding of values is checked too.
     */
    static class TestRequest extends ApiRequest<TestResponse> {
        private final HttpRequest.HttpMethod method;

        TestRequest(String url, HttpRequest.HttpMethod method) {
            super(url);
            this.method = method;
        }

        @Override
        protected TestResponse parseHttpResponse(String serverResponse) {
            try {
                return new TestResponse(serverResponse);
            } catch (JSONException e) {
                // Text that is not JSON gives null here, and the /bad check requires connect to
                // report INVALID_RESPONSE for that body.
                return null;
            }
        }

        @Override
        protected String getTagPrefix() {
            return "Test";
        }

        @Override
        protected HttpRequest buildHttpRequest() {
            HttpRequest request = HttpRequest.create(mUrl);
            request.setMethod(method);
            request.addParam("q", "a b");
            return request;
        }

        HttpResult<TestResponse> run() {
            // Connects with app key key1 and token token1, which assertSigned expects as appKey
            // and as the token passed to SignUtils.sign.
            return connect(RuntimeEnvironment.getApplication(), "key1", "token1");
        }
    }

    /**
     * Decodes a url-encoded query or form by appending it to a dummy url and letting Uri parse it.
     * A repeated name keeps only its first value.
     */
    private static Map<String, String> parse(String form) {
        Map<String, String> params = new HashMap<String, String>();
        Uri uri = Uri.parse("http://h/?" + form);
        for (String name : uri.getQueryParameterNames()) {
            params.put(name, uri.getQueryParameter(name));
        }
        return params;
    }

    /**
     * Checks the params connect adds: q decodes back to a b, appKey is key1, nonce is non-empty,
     * and sign equals SignUtils.sign over host:port, the path, q, nonce and appKey with token1.
     * Because only those three params are signed, a query already in the url, such as v below,
     * must not change the sign.
     */
    private void assertSigned(Map<String, String> params, String path) {
        assertEquals("a b", params.get("q"));
        assertEquals("key1", params.get("appKey"));
        assertTrue(params.get("nonce").length() > 0);
        List<RequestParam> signed = new ArrayList<RequestParam>();
        // Signing ignores param order, as the sign test shows, so this list need not follow the
        // order connect uses.
        for (String key : Arrays.asList("q", "nonce", "appKey")) {
            signed.add(new RequestParam(key, params.get(key)));
        }
        assertEquals(SignUtils.sign("127.0.0.1:" + server.getAddress().getPort(), path, signed, "token1"),
                params.get("sign"));
    }

    @Test
    public void getAndPostCarryTheSignedParamsAndParseTheResponse() {
        HttpResult<TestResponse> result = new TestRequest(base + "/ok", HttpRequest.HttpMethod.GET).run();
        assertTrue(result.isSuccess());
        assertEquals("hello", result.getData().content);
        // A GET carries the signed params in the query string.
        assertSigned(parse(lastQuery), "/ok");
        assertTrue(new TestRequest(base + "/ok?v=1", HttpRequest.HttpMethod.GET).run().isSuccess());
        assertEquals("1", parse(lastQuery).get("v"));
        assertSigned(parse(lastQuery), "/ok");
        // a url with no path after the host goes to the root
        assertEquals(ErrorType.NULL_RESPONSE, new TestRequest(base, HttpRequest.HttpMethod.GET).run().getError());
        // The root answers 404, hence NULL_RESPONSE, but the params were still signed over the
        // path /.
        assertSigned(parse(lastQuery), "/");

        result = new TestRequest(base + "/ok", HttpRequest.HttpMethod.POST).run();
        assertTrue(result.isSuccess());
        // A POST sends no query; the same signed params travel in the form body instead.
        assertNull(lastQuery);
        assertSigned(parse(lastBody), "/ok");
    }

    @Test
    public void eachFailureGivesItsErrorType() throws Exception {
        // Each path leads to one ErrorType: a non-zero status gives SERVER, empty content
        // NO_CONTENT, non-JSON INVALID_RESPONSE and a 404 NULL_RESPONSE.
        assertEquals(ErrorType.SERVER, new TestRequest(base + "/server", HttpRequest.HttpMethod.GET).run().getError());
        assertEquals(ErrorType.NO_CONTENT, new TestRequest(base + "/empty", HttpRequest.HttpMethod.GET).run().getError());
        assertEquals(ErrorType.INVALID_RESPONSE, new TestRequest(base + "/bad", HttpRequest.HttpMethod.GET).run().getError());
        assertEquals(ErrorType.NULL_RESPONSE, new TestRequest(base + "/missing", HttpRequest.HttpMethod.GET).run().getError());
        // a host that takes the connection but never answers times out instead of hanging
        ServerSocket silent = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        // The socket above is bound with a backlog of one and never accepts, so the connection
        // opens but no response ever comes.
        final TestRequest post = new TestRequest("http://127.0.0.1:" + silent.getLocalPort() + "/ok", HttpRequest.HttpMethod.POST);
        final List<ErrorType> errors = new CopyOnWriteArrayList<ErrorType>();
        // The request runs on its own thread so the test gives up after 20 seconds instead of
        // hanging; if no timeout fires, errors stays empty and the assert fails.
        Thread poster = new Thread(new Runnable() {
            @Override
            public void run() {
                errors.add(post.run().getError());
            }
        });
        poster.start();
        poster.join(20000);
        // The socket is closed only after the join, so the request's failure comes from waiting,
        // not from a closed port.
        silent.close();
        assertEquals(Collections.singletonList(ErrorType.NULL_RESPONSE), errors);
    }

    @Test
    public void signIgnoresParamOrderButNotValues() {
        RequestParam a = new RequestParam("a", "1");
        RequestParam b = new RequestParam("b", "2");
        String sign = SignUtils.sign("h", "/p", Arrays.asList(a, b), "t");
        // The same params in either order give the same sign, while a changed value or a different
        // token changes it.
        assertEquals(sign, SignUtils.sign("h", "/p", Arrays.asList(b, a), "t"));
        assertNotEquals(sign, SignUtils.sign("h", "/p", Arrays.asList(a, new RequestParam("b", "3")), "t"));
        assertNotEquals(sign, SignUtils.sign("h", "/p", Arrays.asList(a, b), "t2"));
    }

    @Test
    public void connectionUtilReadsLengthFollowsRedirectsAndRefusesErrors() throws Exception {
        // HEAD reports the Content-length the server set for /ok, and a 404 gives -1. lastMethod
        // confirms the request went out as a HEAD.
        assertEquals(BODIES.get("/ok").length(), HttpConnectionUtil.headContentLength(base + "/ok"));
        assertEquals(-1, HttpConnectionUtil.headContentLength(base + "/missing"));
        assertEquals("HEAD", lastMethod);

        // The 308 has to be followed through to /ok, and X-Test has to be sent again on the
        // followed request, since lastHeader holds whatever the last request carried.
        HttpURLConnection conn = HttpConnectionUtil.openGetConnection(base + "/redirect",
                Collections.singletonMap("X-Test", "yes"));
        assertEquals(BODIES.get("/ok"), new String(IoUtils.readBytes(conn.getInputStream()), StandardCharsets.UTF_8));
        assertEquals("yes", lastHeader);
        // A 404 gives null instead of a connection.
        assertNull(HttpConnectionUtil.openGetConnection(base + "/missing", null));
        // The /missing call sent no X-Test and left lastHeader null, so this check shows that a
        // direct request carries the header too.
        HttpConnectionUtil.openGetConnection(base + "/ok", Collections.singletonMap("X-Test", "yes"));
        assertEquals("yes", lastHeader);

        Application app = RuntimeEnvironment.getApplication();
        // A url's cache file is the hashKey of the whole url inside the app cache dir, and looking
        // it up must not create the file.
        File cacheFile = HttpConnectionUtil.getCacheFile(app, base + "/ok");
        assertEquals(new File(app.getCacheDir(), DiskCache.hashKey(base + "/ok")), cacheFile);
        assertFalse(cacheFile.exists());
    }
}
