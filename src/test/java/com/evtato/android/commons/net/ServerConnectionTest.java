/*
 * Starts a local JDK HttpServer before each test and stops it after. The server records every
 * request URI and answers with JSON that echoes the raw query, using a status each test can set.
 * ServerConnection is opened with a JsonReader, a host:port without a scheme and the GET method,
 * then sendRequest adds DefaultParams to the path. The tests cover query encoding, a path with no
 * query, a 304 reported as NotModifiedException and any other failing status reported as
 * NetworkException.
 */
package com.evtato.android.commons.net;

import android.app.Application;

import com.evtato.android.commons.auth.DefaultParams;
import com.evtato.android.commons.net.json.JsonReader;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ServerConnectionTest {

    /**
     * The server writes the raw query it received into "query", so the reply shows what the
     * connection actually sent.
     */
    public static class EchoResponse implements AbstractResponse {
        String error;
        String query;

        @Override
        public boolean isSuccess() {
            return error == null;
        }

        @Override
        public String getErrorMessage() {
            return error;
        }
    }

    private HttpServer server;
    /**
     * Filled by the server's handler as requests arrive and read by the test once the request has
     * returned.
     */
    private final List<String> uris = new ArrayList<>();
    /**
     * 200 unless a test changes it before calling get.
     */
    private int status = 200;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, which the helper reads back from getAddress; a
        // backlog of 0 means the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            uris.add(exchange.getRequestURI().toString());
            // getRawQuery keeps the percent-encoding; with no query it returns null, and the body
            // then holds the text "null".
            byte[] body = ("{\"query\":\"" + exchange.getRequestURI().getRawQuery() + "\"}").getBytes(StandardCharsets.UTF_8);
            // A length of -1 sends no body, as a 304 reply must not have one; any other status
            // gets the exact body length.
            exchange.sendResponseHeaders(status, status == 304 ? -1 : body.length);
            if (status != 304) {
                exchange.getResponseBody().write(body);
            }
            exchange.close();
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private EchoResponse get(String path, DefaultParams params) throws Exception {
        ServerConnection connection = new ServerConnection();
        // The address is host and port only, with no scheme.
        connection.open(new JsonReader<EchoResponse>(), "127.0.0.1:" + server.getAddress().getPort(), "GET");
        return connection.sendRequest(params, path, EchoResponse.class);
    }

    @Test
    public void getQueryCarriesEveryParameter() throws Exception {
        DefaultParams params = new DefaultParams();
        params.set("sid", "42");
        params.set("owner", "vvvshop");
        params.set("text", "есть доставка?");
        EchoResponse response = get("/api/shop", params);
        assertEquals(1, uris.size());
        String uri = uris.get(0);
        assertTrue(uri, uri.startsWith("/api/shop?"));
        // Each of the three pairs is expected to be followed by "&", so the last pair must end
        // with one as well.
        assertTrue(uri, uri.contains("sid=42&"));
        assertTrue(uri, uri.contains("owner=vvvshop&"));
        // Decoding turns the encoded Cyrillic text and the space back into the text that was set.
        assertTrue(uri, URLDecoder.decode(uri, "UTF-8").contains("text=есть доставка?&"));
        // The echoed query equals everything after "?", so the server received the query
        // unchanged.
        assertEquals(uri.substring(uri.indexOf('?') + 1), response.query);
    }

    @Test
    public void noParametersGiveNoQuery() throws Exception {
        get("/api/countries", new DefaultParams());
        // With no parameters, the URI is the bare path with no "?".
        assertEquals("/api/countries", uris.get(0));
    }

    @Test
    public void notModifiedIsReportedWithItsStatus() throws Exception {
        status = 304;
        try {
            get("/api/shop", new DefaultParams());
            fail("304 must be reported");
        } catch (NotModifiedException e) {
            // The exception carries the HTTP status it was raised for.
            assertEquals(304, e.getStatusCode());
        }
    }

    @Test
    public void otherStatusIsANetworkError() throws Exception {
        status = 500;
        try {
            get("/api/shop", new DefaultParams());
            fail("500 must fail");
        } catch (NetworkException expected) {
            // The failing status code appears in the message.
            assertTrue(expected.getMessage().contains("500"));
        }
    }
}
