/*
 * Checks each HttpClient call form against a JDK HttpServer on a free loopback port. Every request
 * overwrites seen with its method, URI, wislink_auth_uuid header and body, and each assert
 * compares that line right after its call. The server answers /missing with 404 and a JSON body,
 * and every other path with 200 "ok". The second test checks that an error body is still returned
 * and that a call to a stopped server returns null.
 */
package com.veldavik.aclibrary;

import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** HttpClient's call forms: where the parameters and headers go, and what comes back. */
public class HttpClientTest {
    HttpServer server;
    String base;
    /**
     * Only the last request is kept, so each assert must follow its own call; a missing header
     * shows as auth=null.
     */
    String seen;

    @Before
    public void serve() throws Exception {
        // Port 0 lets the system pick a free port, which is read back into base once the server
        // has started.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            // The body is read in full before answering, so a request without one leaves nothing
            // after body=.
            ex.getRequestBody().transferTo(body);
            seen = ex.getRequestMethod() + " " + ex.getRequestURI() + " auth=" + ex.getRequestHeaders().getFirst("wislink_auth_uuid")
                    + " body=" + body.toString(StandardCharsets.UTF_8);
            byte[] answer = (ex.getRequestURI().getPath().equals("/missing") ? "{\"ResultCode\":\"404\"}" : "ok").getBytes();
            // The length given must match the bytes written just below, since it fixes the
            // response length.
            ex.sendResponseHeaders(ex.getRequestURI().getPath().equals("/missing") ? 404 : 200, answer.length);
            ex.getResponseBody().write(answer);
            ex.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stop() {
        server.stop(0);
    }

    /**
     * Pairs alternating keys and values in the given order, so form bodies come out in a fixed
     * order; an odd count throws ArrayIndexOutOfBoundsException.
     */
    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    @Test
    public void parametersAndHeadersGoWhereEachFormSays() {
        HttpClient http = new HttpClient();
        Map<String, Object> auth = map("wislink_auth_uuid", "U1", "wislink_auth_token", "T1");

        assertEquals("ok", http.post(base + "/v1/userlogin", map("email", "a@b.c", "userkey", "p w&1"), null));
        // The form encoding turns @ into %40, & into %26 and the space into +.
        assertEquals("POST /v1/userlogin auth=null body=email=a%40b.c&userkey=p+w%261", seen);

        // postRequest takes the headers before the parameters, the reverse of post's order.
        http.postRequest(base + "/v1/mbclaimdevice", auth, map("serial", "AC01"));
        assertEquals("POST /v1/mbclaimdevice auth=U1 body=serial=AC01", seen);

        // A nested map goes out as its JSON text, URL-encoded into one form field.
        http.post(base + "/v1/setparams", map("payload", map("privacy", true)), auth);
        assertEquals("POST /v1/setparams auth=U1 body=payload=%7B%22privacy%22%3Atrue%7D", seen);

        // For GET the parameters move into the query string and the body stays empty.
        http.get(base + "/v1/fwversion", auth, map("devtype", "100301"));
        assertEquals("GET /v1/fwversion?devtype=100301 auth=U1 body=", seen);

        // With true the map goes out as headers and the URL's own query is kept; with false,
        // below, the same kind of map becomes the query instead.
        http.request(base + "/v1/getdatastats/X?mode=1", auth, true);
        assertEquals("GET /v1/getdatastats/X?mode=1 auth=U1 body=", seen);

        http.request(base + "/maps/api/geocode/json", map("latlng", "1,2"), false);
        // The replace lets the check pass whether or not the comma was escaped.
        assertEquals("GET /maps/api/geocode/json?latlng=1,2 auth=null body=", seen.replace("%2C", ","));

        // A null map sends an empty body.
        http.put(base + "/v1/unclaimall", auth, null);
        assertEquals("PUT /v1/unclaimall auth=U1 body=", seen);

        // A prepared string is sent unchanged as the body.
        http.post(base + "/v1/devices", "devsn=AA&devtype=android");
        assertEquals("POST /v1/devices auth=null body=devsn=AA&devtype=android", seen);
    }

    @Test
    public void errorBodyIsReturnedAndAFailedExchangeIsNull() {
        HttpClient http = new HttpClient();
        // A 404 still yields the server's body, not null.
        assertEquals("{\"ResultCode\":\"404\"}", http.post(base + "/missing", map("a", "b"), null));
        // Once the server is stopped the next call cannot connect, and HttpClient then returns
        // null.
        server.stop(0);
        assertNull(http.get(base + "/v1/mydevices", null, null));
    }
}
