/*
 * Every public call funnels into exchange, which builds the URL or body and opens a fresh
 * HttpURLConnection. It then copies headers, writes the form for non-GET methods and reads the
 * whole reply as UTF-8 text. The helpers differ only in method and parameter order.
 * requestLocation stands apart: it reads a cached position and hands it to ReverseGeocodeTask,
 * reporting through Handler message codes.
 */
package com.veldavik.aclibrary;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;

/**
 * HTTP and HTTPS over HttpURLConnection. Parameters go as a form body (POST, PUT) or as the query
 * string (GET); a parameter that is a Map is sent as its JSON text. Headers come from a map.
 * Every call returns the response body (also for 4xx, read from the error stream), or null when
 * the exchange fails.
 */
public class HttpClient {

    public HttpClient() {
    }

    /**
     * Returns the instance held by HttpClientHolder; the public constructor still allows separate
     * instances.
     */
    public static HttpClient getInstance() {
        return HttpClientHolder.httpClient;
    }

    /**
     * POST of a body that is already form-encoded.
     */
    public String post(String url, String formBody) {
        // Headers are null here, so only the Content-Type set in exchange is sent.
        return exchange("POST", url, null, null, formBody);
    }

    public String post(String url, Map params, Map headers) {
        return exchange("POST", url, headers, params, null);
    }

    /**
     * Same as post(url, params, headers), with the headers first.
     */
    public String postRequest(String url, Map headers, Map params) {
        return post(url, params, headers);
    }

    public String put(String url, Map headers, Map params) {
        return exchange("PUT", url, headers, params, null);
    }

    public String get(String url, Map headers, Map params) {
        return exchange("GET", url, headers, params, null);
    }

    /**
     * GET where map holds the headers (mapIsHeaders true; the url carries its own query) or the
     * query parameters (false).
     */
    public String request(String url, Map map, boolean mapIsHeaders) {
        // With mapIsHeaders true the parameters are null, so the URL is used unchanged.
        return mapIsHeaders ? get(url, map, null) : get(url, null, map);
    }

    /**
     * Names the place of the phone's last known position for provider (ReverseGeocodeTask on a new
     * thread: 605 with the name, or 606). Posts 607 when there is no provider (location is off) and
     * 1 when the provider knows no position.
     */
    public void requestLocation(Context context, Handler handler, String provider) {
        if (provider == null) {
            handler.sendEmptyMessage(607);
            return;
        }
        Location location = null;
        try {
            // A missing location permission leaves location null, which is then reported as 1, the
            // same as no known position.
            location = ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).getLastKnownLocation(provider);
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        if (location == null) {
            handler.sendEmptyMessage(1);
        } else {
            new Thread(new ReverseGeocodeTask(this, location, context, handler)).start();
        }
    }

    private String exchange(String method, String url, Map headers, Map params, String body) {
        HttpURLConnection conn = null;
        try {
            // A ready body wins over params. encode returns an empty string for null params, so
            // form is never null.
            String form = body != null ? body : encode(params);
            if ("GET".equals(method) && form.length() > 0) {
                // Appends with ? or &. For example, url /list?x=1 with form a=2 becomes
                // /list?x=1&a=2, and a GET with no parameters keeps its URL.
                url += (url.indexOf('?') < 0 ? "?" : "&") + form;
            }
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod(method);
            // Fifteen seconds to connect and twenty per read; either timeout arrives as an
            // IOException and the call returns null.
            conn.setConnectTimeout(15 * 1000);
            conn.setReadTimeout(20 * 1000);
            if (headers != null) {
                for (Iterator it = headers.entrySet().iterator(); it.hasNext(); ) {
                    Map.Entry header = (Map.Entry) it.next();
                    // Headers with null values are skipped, and other keys and values go through
                    // String.valueOf.
                    if (header.getValue() != null) {
                        conn.setRequestProperty(String.valueOf(header.getKey()), String.valueOf(header.getValue()));
                    }
                }
            }
            if (!"GET".equals(method)) {
                conn.setDoOutput(true);
                // Set after the caller's headers, so it replaces any Content-Type given in the
                // map.
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream out = conn.getOutputStream();
                out.write(form.getBytes("UTF-8"));
                out.close();
            }
            // Codes of 400 and up are read from the error stream, so a 404 page still comes back
            // as text.
            InputStream in = conn.getResponseCode() >= 400 ? conn.getErrorStream() : conn.getInputStream();
            if (in == null) {
                // Returns an empty string when there is no stream to read, which keeps null for
                // failed exchanges only.
                return "";
            }
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                data.write(buffer, 0, n);
            }
            in.close();
            // Decoded once at the end, so multi-byte characters split across 4096-byte reads stay
            // whole.
            return data.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            // A malformed URL also ends here, because MalformedURLException is an IOException.
            return null;
        } finally {
            if (conn != null) {
                // Runs on every path, including the early empty-string return.
                conn.disconnect();
            }
        }
    }

    private static String encode(Map params) throws IOException {
        StringBuilder form = new StringBuilder();
        if (params != null) {
            for (Iterator it = params.entrySet().iterator(); it.hasNext(); ) {
                Map.Entry param = (Map.Entry) it.next();
                Object value = param.getValue();
                if (value == null) {
                    // A null value drops the whole pair, so {a=null, b=1} encodes as b=1.
                    continue;
                }
                if (value instanceof Map) {
                    // A nested map becomes JSON text and is then URL-encoded like any other value.
                    // For example, {k={x=1}} gives k=%7B%22x%22%3A1%7D.
                    value = new JSONObject((Map) value);
                }
                // The & goes before every pair except the first, so no separator is left dangling.
                if (form.length() > 0) {
                    form.append('&');
                }
                form.append(URLEncoder.encode(String.valueOf(param.getKey()), "UTF-8")).append('=')
                        .append(URLEncoder.encode(String.valueOf(value), "UTF-8"));
            }
        }
        return form.toString();
    }
}
