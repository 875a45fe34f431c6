// Stand-in for the map geocoding service (not the real service): reverse and forward geocoding from a small list of places.
package cloud;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.KeyStore;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The Geocoding API's /maps/api/geocode/json on 127.0.0.1 port 80 (http, maps.google.cn) and port 443
 * (https, maps.googleapis.com; a key is required there). latlng=LAT,LNG gives the nearest place within
 * 100 km; address=TEXT gives every place whose city, region, country name or code is the text (spaces
 * and commas ignored) or whose city the text contains. Country names are in the language asked for.
 * The https certificate (CN maps.googleapis.com; SAN the two map hosts and the cloud hosts, which
 * CloudServer serves with it) is made with keytool into stubs-server.jks beside the trust store, which
 * is the file javax.net.ssl.trustStore names (default target/stubs-truststore.jks; the JDK's CA
 * certificates plus that certificate, password "changeit").
 */
public final class Geocoder {
    public static final String PATH = "/maps/api/geocode/json";
    public static final String PASSWORD = "changeit";

    /** A place the stand-in knows. */
    public static final class Place {
        public final String city, region, country;
        public final double lat, lng;

        Place(String city, String region, String country, double lat, double lng) {
            this.city = city;
            this.region = region;
            this.country = country;
            this.lat = lat;
            this.lng = lng;
        }

        /** The country's name in the language. */
        public String countryName(Locale language) {
            return new Locale("", country).getDisplayCountry(language);
        }
    }

    /**
     * Only these eleven places can ever be found, unlike the real Geocoding API, which geocodes
     * addresses and coordinates worldwide.
     */
    public static final List<Place> PLACES = List.of(
            new Place("Berlin", "Berlin", "DE", 52.5200, 13.4050),
            new Place("Munich", "Bavaria", "DE", 48.1351, 11.5820),
            new Place("Paris", "Île-de-France", "FR", 48.8566, 2.3522),
            new Place("London", "England", "GB", 51.5074, -0.1278),
            new Place("New York", "New York", "US", 40.7128, -74.0060),
            new Place("San Francisco", "California", "US", 37.7749, -122.4194),
            new Place("Tokyo", "Tokyo", "JP", 35.6762, 139.6503),
            new Place("Beijing", "Beijing", "CN", 39.9042, 116.4074),
            new Place("Shanghai", "Shanghai", "CN", 31.2304, 121.4737),
            new Place("Taipei", "Taipei City", "TW", 25.0330, 121.5654),
            new Place("Sydney", "New South Wales", "AU", -33.8688, 151.2093));

    private static boolean started;

    private Geocoder() {
    }

    /** Starts both servers once; a port that cannot be bound is reported and left out. */
    static synchronized void start() {
        if (started) {
            return;
        }
        started = true;
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress(CloudServer.HOST, 80), 0);
            serve(http, false);
        } catch (IOException e) {
            System.err.println("geocoder stand-in: cannot listen on " + CloudServer.HOST + ":80: " + e);
        }
        try {
            HttpsServer https = HttpsServer.create(new InetSocketAddress(CloudServer.HOST, 443), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
            serve(https, true);
        } catch (Exception e) {
            System.err.println("geocoder stand-in: cannot listen on " + CloudServer.HOST + ":443: " + e);
        }
    }

    private static void serve(HttpServer server, boolean keyRequired) {
        server.createContext(PATH, ex -> handle(ex, keyRequired));
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "cloud-geocoder");
            t.setDaemon(true);
            return t;
        }));
        server.start();
    }

    /** The trust store file (javax.net.ssl.trustStore, default target/stubs-truststore.jks). */
    public static File trustStore() {
        return new File(System.getProperty("javax.net.ssl.trustStore", "target/stubs-truststore.jks")).getAbsoluteFile();
    }

    /** Makes the key pair and the trust store when either is missing, and a server context from the key pair. */
    static SSLContext sslContext() throws Exception {
        File trust = trustStore(), keys = new File(trust.getParentFile(), "stubs-server.jks");
        if (!trust.isFile() || !keys.isFile()) {
            trust.getParentFile().mkdirs();
            File keysTmp = new File(keys.getPath() + ".tmp"), trustTmp = new File(trust.getPath() + ".tmp");
            keysTmp.delete();
            Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                    "-alias", "maps", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                    "-dname", "CN=maps.googleapis.com", "-ext", "SAN=dns:maps.googleapis.com,dns:maps.google.cn,dns:api.example,dns:iot.cloud.example,"
                    + "dns:iot.vendor.example,dns:iot.smartplug.example,dns:api.iot.example,dns:api.device-registry.example",
                    "-storetype", "JKS", "-keystore", keysTmp.getPath(), "-storepass", PASSWORD, "-keypass", PASSWORD)
                    .redirectErrorStream(true).start();
            String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            if (p.waitFor() != 0) {
                throw new IOException("keytool failed: " + out);
            }
            KeyStore ts = KeyStore.getInstance("JKS");
            ts.load(null, null);
            try (InputStream in = new FileInputStream(System.getProperty("java.home") + "/lib/security/cacerts")) {
                KeyStore ca = KeyStore.getInstance(KeyStore.getDefaultType());
                ca.load(in, PASSWORD.toCharArray());
                for (String alias : Collections.list(ca.aliases())) {
                    if (ca.isCertificateEntry(alias)) {
                        ts.setCertificateEntry(alias, ca.getCertificate(alias));
                    }
                }
            } catch (Exception e) {
                System.err.println("geocoder stand-in: JDK CA certificates not copied: " + e);
            }
            ts.setCertificateEntry("stubs-maps", load(keysTmp).getCertificate("maps"));
            try (OutputStream o = new FileOutputStream(trustTmp)) {
                ts.store(o, PASSWORD.toCharArray());
            }
            Files.move(keysTmp.toPath(), keys.toPath(), StandardCopyOption.REPLACE_EXISTING);
            Files.move(trustTmp.toPath(), trust.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(load(keys), PASSWORD.toCharArray());
        SSLContext c = SSLContext.getInstance("TLS");
        c.init(kmf.getKeyManagers(), null, null);
        return c;
    }

    private static KeyStore load(File f) throws Exception {
        KeyStore ks = KeyStore.getInstance("JKS");
        try (InputStream in = new FileInputStream(f)) {
            ks.load(in, PASSWORD.toCharArray());
        }
        return ks;
    }

    private static void handle(HttpExchange ex, boolean keyRequired) throws IOException {
        try {
            Map<String, String> p = new LinkedHashMap<>();
            String q = ex.getRequestURI().getRawQuery();
            for (String pair : q == null ? new String[0] : q.split("&")) {
                int i = pair.indexOf('=');
                if (i > 0) {
                    p.put(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
                }
            }
            CloudServer.requests.add(new CloudServer.Request(ex.getRequestMethod(), ex.getRequestURI().getPath(), p,
                    new LinkedHashMap<>(), ""));
            byte[] out = answer(p, keyRequired).toString().getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
            ex.sendResponseHeaders(200, out.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(out);
            }
        } finally {
            ex.close();
        }
    }

    /** The Geocoding API answer for the query parameters. */
    static JSONObject answer(Map<String, String> p, boolean keyRequired) {
        Locale language = new Locale(p.getOrDefault("language", "en"));
        JSONArray results = new JSONArray();
        // Only the https server asks for a key here, and any non-blank value passes; the real API
        // answers REQUEST_DENIED for a key it does not recognise.
        if (keyRequired && (p.get("key") == null || p.get("key").trim().isEmpty())) {
            return Json.obj("results", results, "status", "REQUEST_DENIED", "error_message", "You must use an API key.");
        }
        if (p.get("latlng") != null) {
            String[] ll = p.get("latlng").split(",");
            double lat, lng;
            try {
                lat = Double.parseDouble(ll[0].trim());
                lng = Double.parseDouble(ll[1].trim());
            } catch (RuntimeException e) {
                return Json.obj("results", results, "status", "INVALID_REQUEST", "error_message", "Invalid latlng.");
            }
            Place best = null;
            for (Place pl : PLACES) {
                // Reverse geocoding here gives at most one locality and nothing farther than 100
                // km from a listed place. The real API returns several results, from street
                // address up to country, for any point on land.
                if (km(lat, lng, pl) <= 100 && (best == null || km(lat, lng, pl) < km(lat, lng, best))) {
                    best = pl;
                }
            }
            if (best != null) {
                results.put(result(best, language));
            }
        } else if (p.get("address") != null && !p.get("address").trim().isEmpty()) {
            String text = norm(p.get("address"));
            for (Place pl : PLACES) {
                // Only the eleven listed places can match, by exact name or by the city name
                // appearing in the text, whereas the real API parses free-form addresses.
                if (text.contains(norm(pl.city)) || text.equals(norm(pl.region)) || text.equals(norm(pl.country))
                        || text.equals(norm(pl.countryName(Locale.ENGLISH))) || text.equals(norm(pl.countryName(language)))) {
                    results.put(result(pl, language));
                }
            }
        } else {
            return Json.obj("results", results, "status", "INVALID_REQUEST", "error_message", "Give latlng or address.");
        }
        return Json.obj("results", results, "status", results.length() > 0 ? "OK" : "ZERO_RESULTS");
    }

    private static JSONObject result(Place pl, Locale language) {
        // Only the country name follows the language parameter here; city and region names stay as
        // listed, while the real API localises every name it returns.
        String country = pl.countryName(language);
        JSONArray components = new JSONArray()
                .put(component(pl.city, pl.city, "locality"))
                .put(component(pl.region, pl.region, "administrative_area_level_1"))
                .put(component(country, pl.country, "country"));
        return Json.obj("address_components", components, "formatted_address", pl.city + ", " + country,
                "geometry", Json.obj("location", Json.obj("lat", pl.lat, "lng", pl.lng), "location_type", "APPROXIMATE"),
                "types", new JSONArray().put("locality").put("political"));
    }

    private static JSONObject component(String longName, String shortName, String type) {
        return Json.obj("long_name", longName, "short_name", shortName, "types", new JSONArray().put(type).put("political"));
    }

    /** Great-circle distance in km. */
    private static double km(double lat, double lng, Place pl) {
        double dLat = Math.toRadians(pl.lat - lat), dLng = Math.toRadians(pl.lng - lng);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat)) * Math.cos(Math.toRadians(pl.lat)) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371 * 2 * Math.asin(Math.min(1, Math.sqrt(a)));
    }

    private static String norm(String s) {
        return s.toLowerCase(Locale.ROOT).replaceAll("[\\s,.\\-]", "");
    }
}
