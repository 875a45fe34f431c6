// Stand-in for the app's cloud service and smart plugs (not the real service): the HTTP account and device API.
package cloud;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * HTTPS on 127.0.0.1:8080 (with the certificate Geocoder makes) for the app's /v1/... calls, with
 * accounts, phones and devices kept in memory. start() also starts the devices (see Devices) and seeds the demo account.
 */
public final class CloudServer {
    public static final String HOST = "127.0.0.1";
    public static final int PORT = 8080;
    public static final String DEMO_EMAIL = "demo@example.com";
    public static final String DEMO_PASSWORD = "123456";
    /** mailregister answers (raw text): ok, e-mail already registered, e-mail missing, password missing. */
    public static final String REGISTER_OK = "201", REGISTER_EXISTS = "410", REGISTER_NO_EMAIL = "411", REGISTER_NO_KEY = "412";
    /** Firmware version /v1/fwversion offers (devices run Device.SW_VERSION). */
    public static volatile String latestFirmware = Device.SW_VERSION;

    /** Every request received, oldest first. */
    public static final List<Request> requests = new CopyOnWriteArrayList<>();

    private static final Map<String, Account> accounts = new ConcurrentHashMap<>();
    private static final Map<String, Phone> phones = new ConcurrentHashMap<>();
    private static final List<String> ACCOUNT_PATHS = List.of("/v1/mydevices", "/v1/mbclaimdevice",
            "/v1/changemydevice", "/v1/unclaimall", "/v1/setparams", "/v1/events", "/v1/myphones",
            "/v1/unclaimallphones", "/v1/datareset");
    private static final SecureRandom random = new SecureRandom();
    private static CloudServer instance;

    public final HttpServer http;

    /** One recorded request: method, path, form/query parameters and the auth headers. */
    public static final class Request {
        public final String method, path, body;
        public final Map<String, String> params, headers;

        Request(String method, String path, Map<String, String> params, Map<String, String> headers, String body) {
            this.method = method;
            this.path = path;
            this.params = Collections.unmodifiableMap(params);
            this.headers = Collections.unmodifiableMap(headers);
            this.body = body;
        }

        @Override
        public String toString() {
            return method + " " + path + " " + params;
        }
    }

    /** A phone's cloud credentials (what /v1/devices and /v1/emaildevices hand out). */
    public static final class Phone {
        public final String uuid, token, devsn, devtype;
        /** The account this phone logs in for, or null for a phone registered only by /v1/devices. */
        public final Account account;

        Phone(String devsn, String devtype, Account account) {
            this.uuid = UUID.randomUUID().toString();
            this.token = hex(16);
            this.devsn = devsn;
            this.devtype = devtype;
            this.account = account;
        }
    }

    public static final class Account {
        public final String email;
        public volatile String password;
        public final String name;
        public final Phone phone;
        /** The devices the account has claimed (what /v1/mydevices lists). */
        public final List<Device> devices = new CopyOnWriteArrayList<>();
        /** The push token the phone sent (/v1/mbappidset/ appid), or null. */
        public volatile String appId;
        /** Notification events (/v1/events/), newest last. */
        public final List<JSONObject> events = new CopyOnWriteArrayList<>();

        Account(String email, String password, String name) {
            this.email = email;
            this.password = password;
            this.name = name;
            this.phone = new Phone(hex(6).toUpperCase(Locale.ROOT), "android", this);
        }

        public Device device(String serial) {
            for (Device d : devices) {
                if (d.serial.equals(serial)) {
                    return d;
                }
            }
            return null;
        }
    }

    private CloudServer() throws Exception {
        HttpsServer https = HttpsServer.create(new InetSocketAddress(HOST, PORT), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(Geocoder.sslContext()));
        http = https;
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "cloud-http");
            t.setDaemon(true);
            return t;
        }));
    }

    /**
     * Starts HTTP, the devices and discovery once, with the demo account (its three devices plus a
     * colour-temperature light, a level lamp, a plug with an RF outlet, a plug on older firmware than
     * /v1/fwversion offers and a gateway light); later calls return the same server.
     */
    public static synchronized CloudServer start() {
        if (instance == null) {
            CloudServer s;
            try {
                s = new CloudServer();
            } catch (Exception e) {
                throw new IllegalStateException("cloud stand-in: cannot listen on " + HOST + ":" + PORT, e);
            }
            s.http.start();
            Devices.startDiscovery();
            SetupDevice.start();
            Energy.start();
            Geocoder.start();
            Account demo = register(DEMO_EMAIL, DEMO_PASSWORD, DEMO_EMAIL);
            demo.devices.add(Devices.add(null, Devices.CT_LIGHT, "Bedroom light"));
            demo.devices.add(Devices.add(null, Devices.LEVEL_LAMP, "Hall dimmer"));
            Device remote = Devices.add(null, Devices.PLUG, "Garden outlet");
            remote.change("tx315", 2);
            demo.devices.add(remote);
            // These serials put the two rows after the others in the app's lists.
            Device older = Devices.add("02AB00000001", Devices.PLUG, "Porch plug");
            older.change("swversion", "0.9.0");
            demo.devices.add(older);
            demo.devices.add(Devices.add("02AB00000002", Devices.GATEWAY_LIGHT, "Gateway light"));
            instance = s;
        }
        return instance;
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("cloud stand-in on https://" + HOST + ":" + PORT + ", demo account " + DEMO_EMAIL + " / " + DEMO_PASSWORD);
        for (Device d : account(DEMO_EMAIL).devices) {
            System.out.println("  device " + d);
        }
        Thread.currentThread().join();
    }

    /** Makes an account with its phone and three new devices (two plugs, one light). */
    public static Account register(String email, String password, String name) {
        Account a = new Account(email, password, name);
        if (accounts.putIfAbsent(key(email), a) != null) {
            return null;
        }
        phones.put(a.phone.uuid, a.phone);
        a.devices.add(Devices.add(null, Devices.PLUG, "Desk lamp plug"));
        a.devices.add(Devices.add(null, Devices.PLUG, "Heater plug"));
        a.devices.add(Devices.add(null, Devices.LIGHT, "Living room light"));
        return a;
    }

    static java.util.Collection<Account> accounts() {
        return accounts.values();
    }

    public static Account account(String email) {
        return email == null ? null : accounts.get(key(email));
    }

    /** The recorded requests whose path starts with the given one, oldest first. */
    public static List<Request> requests(String path) {
        List<Request> list = new ArrayList<>();
        for (Request r : requests) {
            if (r.path.startsWith(path)) {
                list.add(r);
            }
        }
        return list;
    }

    /** Adds a notification event for the device to the account's /v1/events/ list. */
    public static void addEvent(Account a, Device d, String msgtype, String msgbody) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.ROOT);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        a.events.add(Json.obj("uuid", d.uuid, "devtype", Devices.DEV_SN + d.devtype, "msgtype", msgtype,
                "msgbody", msgbody, "timestamp", f.format(new Date())));
    }

    // ---------- HTTP ----------

    private void handle(HttpExchange ex) throws IOException {
        try {
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Map<String, String> params = new LinkedHashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), params);
            if (body.trim().startsWith("{")) {
                JSONObject j = Json.parse(body);
                for (String k : Json.keys(j)) {
                    params.put(k, String.valueOf(j.opt(k)));
                }
            } else {
                parseForm(body, params);
            }
            Map<String, String> headers = new LinkedHashMap<>();
            for (String h : new String[]{"wislink_auth_uuid", "wislink_auth_token"}) {
                if (ex.getRequestHeaders().getFirst(h) != null) {
                    headers.put(h, ex.getRequestHeaders().getFirst(h));
                }
            }
            String path = ex.getRequestURI().getPath();
            requests.add(new Request(ex.getRequestMethod(), path, params, headers, body));
            Phone phone = phones.get(String.valueOf(headers.get("wislink_auth_uuid")));
            if (phone != null && !phone.token.equals(headers.get("wislink_auth_token"))) {
                phone = null;
            }
            String answer;
            int status = 200;
            try {
                answer = answer(path.endsWith("/") ? path.substring(0, path.length() - 1) : path, params, phone);
            } catch (Exception e) {
                e.printStackTrace();
                answer = result("500");
                status = 500;
            }
            if (answer == null) {
                answer = result("401");
                status = 401;
            } else if (answer.startsWith("!")) {
                answer = result("404");
                status = 404;
            }
            byte[] out = answer.getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", answer.startsWith("{") ? "application/json" : "text/plain");
            ex.sendResponseHeaders(status, out.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(out);
            }
        } finally {
            ex.close();
        }
    }

    /** The response body; null = not authorised (401), "!" = no such path (404). */
    private static String answer(String path, Map<String, String> p, Phone phone) {
        Account a = phone == null ? null : phone.account;
        switch (path) {
            case "/v1/mailregister": {
                String email = p.get("umail"), key = p.get("ukey");
                if (empty(email)) {
                    return REGISTER_NO_EMAIL;
                }
                if (empty(key)) {
                    return REGISTER_NO_KEY;
                }
                return register(email.trim(), key, empty(p.get("uname")) ? email : p.get("uname")) == null
                        ? REGISTER_EXISTS : REGISTER_OK;
            }
            case "/v1/userlogin": {
                Account u = account(p.get("email"));
                return result(u == null ? "404" : u.password.equals(p.get("userkey")) ? "201" : "401");
            }
            case "/v1/emaildevices": {
                Account u = account(p.get("email"));
                return u == null ? result("404") : phoneJson(u.phone);
            }
            case "/v1/resetpassword": {
                Account u = account(p.get("umail"));
                if (u == null) {
                    return result("404");
                }
                u.password = hex(4);
                System.out.println("cloud stand-in: mail to " + u.email + ": your new password is " + u.password);
                return result("201");
            }
            case "/v1/changeuserkey": {
                Account u = account(p.get("email"));
                if (u == null) {
                    return result("404");
                }
                if (!u.password.equals(p.get("userkey")) || empty(p.get("newkey"))) {
                    return result("401");
                }
                u.password = p.get("newkey");
                return result("201");
            }
            case "/v1/devices": {
                String devsn = p.get("devsn");
                for (Phone ph : phones.values()) {
                    if (ph.account == null && ph.devsn.equals(devsn)) {
                        return phoneJson(ph);
                    }
                }
                Phone ph = new Phone(String.valueOf(devsn), empty(p.get("devtype")) ? "android" : p.get("devtype"), null);
                phones.put(ph.uuid, ph);
                return phoneJson(ph);
            }
            case "/v1/fwversion":
                return Json.obj("fwVersion", latestFirmware, "devtype", String.valueOf(p.get("devtype"))).toString();
            case "/v1/mbappidset":
                if (a != null) {
                    a.appId = p.get("appid");
                    System.out.println("cloud stand-in: push token for " + a.email + ": " + a.appId);
                }
                return phone == null ? null : result("201");
            default:
                break;
        }
        if (Energy.handles(path)) {
            return Energy.answer(path, p, phone);
        }
        if (a == null) {
            return ACCOUNT_PATHS.contains(path) || path.startsWith("/v1/getparams/") ? null : "!";
        }
        switch (path) {
            case "/v1/mydevices": {
                JSONArray list = new JSONArray();
                for (Device d : a.devices) {
                    list.put(Json.obj("serial", d.serial, "devtype", Devices.DEV_SN + d.devtype, "uuid", d.uuid, "name", d.name));
                }
                return Json.obj("devices", list).toString();
            }
            case "/v1/mbclaimdevice": {
                String serial = empty(p.get("serial")) ? p.get("devsn") : p.get("serial");
                if (empty(serial)) {
                    return result("400");
                }
                Device d = Devices.bySerial(serial);
                if (d == null) {
                    String t = String.valueOf(p.get("devtype"));
                    d = Devices.add(serial, t.length() > 6 ? t.substring(6) : Devices.PLUG, p.get("name"));
                }
                for (Account other : accounts.values()) {
                    other.devices.remove(d);
                }
                if (!empty(p.get("name"))) {
                    d.name = p.get("name");
                }
                a.devices.add(d);
                return Json.obj("ResultCode", "201", "uuid", d.uuid, "serial", d.serial).toString();
            }
            case "/v1/changemydevice": {
                Device d = find(a, p.get("uuid"), p.get("devsn"));
                if (d == null) {
                    return result("404");
                }
                d.name = String.valueOf(p.get("name"));
                return Json.obj("ResultCode", "201", "uuid", d.uuid, "name", d.name).toString();
            }
            case "/v1/unclaimall":
                a.devices.clear();
                return result("201");
            case "/v1/setparams": {
                Device d = find(a, p.get("uuid"), null);
                if (d == null) {
                    return result("404");
                }
                JSONObject set = Json.parse(p.getOrDefault("payload", "{}"));
                synchronized (d.params) {
                    for (String k : Json.keys(set)) {
                        Json.put(d.params, k, set.opt(k));
                    }
                    return d.params.toString();
                }
            }
            case "/v1/events":
                return Json.obj("event", new JSONArray(a.events)).toString();
            case "/v1/myphones": {
                JSONArray list = new JSONArray();
                Device d = find(a, p.get("devuuid"), p.get("devsn"));
                for (Account o : accounts.values()) {
                    if (d != null && o.devices.contains(d)) {
                        list.put(phoneJson(o.phone, Json.obj("email", o.email)));
                    }
                }
                return Json.obj("ResultCode", "201", "phones", list).toString();
            }
            case "/v1/unclaimallphones": {
                Device d = find(a, p.get("devuuid"), p.get("devsn"));
                if (d == null) {
                    return result("404");
                }
                for (Account o : accounts.values()) {
                    o.devices.remove(d);
                }
                return result("201");
            }
            case "/v1/datareset": {
                Device d = find(a, p.get("devuuid"), null);
                if (d == null) {
                    return result("404");
                }
                synchronized (d.params) {
                    Json.keys(d.params).forEach(d.params::remove);
                    Json.put(d.params, "privacy", false);
                }
                a.events.removeIf(e -> d.uuid.equals(e.optString("uuid")));
                return result("201");
            }
            default:
                break;
        }
        if (path.startsWith("/v1/getparams/")) {
            Device d = find(a, path.substring("/v1/getparams/".length()), null);
            if (d == null) {
                return result("404");
            }
            synchronized (d.params) {
                return d.params.toString();
            }
        }
        return "!";
    }

    private static Device find(Account a, String uuid, String serial) {
        for (Device d : a.devices) {
            if ((!empty(uuid) && d.uuid.equals(uuid)) || (!empty(serial) && d.serial.equals(serial))) {
                return d;
            }
        }
        return null;
    }

    private static String phoneJson(Phone ph) {
        return phoneJson(ph, new JSONObject()).toString();
    }

    private static JSONObject phoneJson(Phone ph, JSONObject j) {
        return Json.into(j, "devsn", ph.devsn, "devtype", ph.devtype, "uuid", ph.uuid, "token", ph.token);
    }

    private static String result(String code) {
        return Json.obj("ResultCode", code).toString();
    }

    private static void parseForm(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            String v = i < 0 ? "" : pair.substring(i + 1);
            if (!k.isEmpty()) {
                into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
            }
        }
    }

    private static boolean empty(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static String key(String email) {
        return email.trim().toLowerCase(Locale.ROOT);
    }

    static String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }
}
