// Stand-in for the app's cloud energy service (not the real service): metered energy, statistics and e-mailed reports.
package cloud;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Currency;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Meters each device: every second (and before every answer) it reads the device's power, 0 while it
 * is off or offline, and keeps the points where that changed, from the moment it first saw the device.
 * Energy is the integral of that power, in 1/10000 kWh (0.1 Wh) as the app reads it; on-time is the
 * time switched on, in hours. Answers /v1/getrawdata/<devUuid> (the counters at t_end),
 * /v1/getdatastats/<devUuid> (energy per 10 min / hour / day / month bucket) and /v1/datastats (the
 * e-mailed monthly report). Also adds the threshold events (msgtype 4 "over usage": today's energy
 * above threshold.consumption; 5 "over load": power above threshold.overload / 100 W) to the accounts
 * that hold the device.
 */
public final class Energy {
    /** A device's metered history: from times[i] on it drew watts[i]. */
    private static final class Meter {
        final List<Long> times = new ArrayList<>();
        final List<Double> watts = new ArrayList<>();
        boolean overload;
        String usageDay = "";

        void add(long t, double w) {
            times.add(t);
            watts.add(w);
        }
    }

    /** One e-mailed report (/v1/datastats) as the stand-in composed it. */
    public static final class Report {
        public final String to, devuuid, devname, month, currency, text;
        public final double kwh, cost;

        Report(String to, String devuuid, String devname, String month, double kwh, double cost, String currency) {
            this.to = to;
            this.devuuid = devuuid;
            this.devname = devname;
            this.month = month;
            this.kwh = kwh;
            this.cost = cost;
            this.currency = currency;
            this.text = String.format(Locale.ROOT, "Energy report %s for %s: %.2f kWh, %.2f %s", month, devname, kwh, cost, currency);
        }
    }

    /** The reports /v1/datastats accepted, oldest first. */
    public static final List<Report> reports = new CopyOnWriteArrayList<>();

    private static final Map<String, Meter> meters = new ConcurrentHashMap<>();
    private static Thread sampler;

    private Energy() {
    }

    /** Starts metering (once). */
    static synchronized void start() {
        if (sampler != null) {
            return;
        }
        sampler = new Thread(() -> {
            while (true) {
                sample();
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }, "cloud-energy");
        sampler.setDaemon(true);
        sampler.start();
    }

    /** Reads every device's power now, records changes and threshold events. */
    public static synchronized void sample() {
        long now = System.currentTimeMillis();
        for (Device d : Devices.all()) {
            Meter m = observe(d, now);
            JSONObject th = d.getState().optJSONObject("threshold");
            if (th == null) {
                continue;
            }
            double power = m.watts.get(m.watts.size() - 1), limit = th.optDouble("overload", 0) / 100;
            boolean over = th.optInt("overload_enable") == 1 && power > limit;
            if (over && !m.overload) {
                event(d, "5", String.format(Locale.ROOT, "power %.0f W above %.0f W", power, limit));
            }
            m.overload = over;
            Calendar midnight = Calendar.getInstance();
            midnight.set(Calendar.HOUR_OF_DAY, 0);
            midnight.set(Calendar.MINUTE, 0);
            midnight.set(Calendar.SECOND, 0);
            midnight.set(Calendar.MILLISECOND, 0);
            String day = String.valueOf(midnight.getTimeInMillis());
            double today = energy(d, now) - energy(d, midnight.getTimeInMillis()), max = th.optDouble("consumption", 0);
            if (th.optInt("consumption_enable") == 1 && today > max && !day.equals(m.usageDay)) {
                m.usageDay = day;
                event(d, "4", String.format(Locale.ROOT, "%.4f kWh today, above %.4f kWh", today / 10000, max / 10000));
            }
        }
    }

    private static Meter observe(Device d, long now) {
        double w = d.online && d.isOn() ? d.getPower() : 0;
        Meter m = meters.computeIfAbsent(d.uuid, k -> new Meter());
        if (m.watts.isEmpty() || m.watts.get(m.watts.size() - 1) != w) {
            m.add(now, w);
        }
        return m;
    }

    private static void event(Device d, String msgtype, String text) {
        for (CloudServer.Account a : CloudServer.accounts()) {
            if (a.devices.contains(d)) {
                CloudServer.addEvent(a, d, msgtype, d.name + ":" + text);
            }
        }
    }

    /** Makes the device's history: it drew watts from since until now; from now on it is metered as it is. */
    public static synchronized void setHistory(Device d, long since, double watts) {
        Meter m = new Meter();
        m.add(since, watts);
        meters.put(d.uuid, m);
        observe(d, Math.max(since, System.currentTimeMillis()));
    }

    /** The device's energy counter at time t (not later than now), in 1/10000 kWh. */
    public static synchronized double energy(Device d, long t) {
        return integral(d, t, false);
    }

    /** The device's on-time counter at time t (not later than now), in hours. */
    public static synchronized double onTime(Device d, long t) {
        return integral(d, t, true);
    }

    private static double integral(Device d, long t, boolean hoursOn) {
        Meter m = observe(d, System.currentTimeMillis());
        t = Math.min(t, System.currentTimeMillis());
        double sum = 0;
        for (int i = 0; i < m.times.size(); i++) {
            long from = m.times.get(i), to = i + 1 < m.times.size() ? m.times.get(i + 1) : Long.MAX_VALUE;
            double w = m.watts.get(i), hours = (Math.min(to, t) - from) / 3600000.0;
            if (hours > 0) {
                sum += hoursOn ? (w > 0 ? hours : 0) : w * hours * 10;
            }
        }
        return sum;
    }

    // ---------- HTTP ----------

    static boolean handles(String path) {
        return path.startsWith("/v1/getrawdata/") || path.startsWith("/v1/getdatastats/") || path.equals("/v1/datastats");
    }

    /** The answer for a path handles() accepts: null = not authorised, "!" = unknown device. */
    static String answer(String path, Map<String, String> p, CloudServer.Phone phone) {
        if (phone == null) {
            return null;
        }
        if (path.equals("/v1/datastats")) {
            return report(p);
        }
        Device d = Devices.byUuid(path.substring(path.lastIndexOf('/') + 1));
        if (d == null) {
            return "!";
        }
        sample();
        long now = System.currentTimeMillis();
        try {
            if (path.startsWith("/v1/getrawdata/")) {
                long t = p.containsKey("t_end") ? Math.min(parse(p.get("t_end")), now) : now;
                return Json.obj("devuuid", d.uuid, "data", new JSONArray().put(Json.obj("tms", iso(t),
                        "OnTime", round(onTime(d, t), 4), "EnergyP", round(energy(d, t), 2)))).toString();
            }
            return stats(d, parse(p.get("t_begin")), parse(p.get("t_end")), Integer.parseInt(p.getOrDefault("tzone", "0")),
                    Integer.parseInt(p.getOrDefault("mode", "0")), now);
        } catch (ParseException | RuntimeException e) {
            return Json.obj("ResultCode", "400", "error", String.valueOf(e.getMessage())).toString();
        }
    }

    /** Buckets starting in [begin, end) and not after now, aligned in local time (UTC + tzone hours). */
    private static String stats(Device d, long begin, long end, int tzone, int mode, long now) {
        long off = tzone * 3600000L;
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        c.setTimeInMillis(begin + off);
        c.set(Calendar.MILLISECOND, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MINUTE, mode == 0 ? c.get(Calendar.MINUTE) / 10 * 10 : 0);
        if (mode >= 2) {
            c.set(Calendar.HOUR_OF_DAY, 0);
        }
        if (mode == 3) {
            c.set(Calendar.DAY_OF_MONTH, 1);
        }
        if (c.getTimeInMillis() - off < begin) {
            next(c, mode);
        }
        JSONArray list = new JSONArray();
        for (long s = c.getTimeInMillis() - off; s < end && s <= now && list.length() < 20000; s = c.getTimeInMillis() - off) {
            next(c, mode);
            long e = Math.min(c.getTimeInMillis() - off, Math.min(end, now));
            list.put(Json.obj("tms", iso(s), "enp", round(energy(d, e) - energy(d, s), 2)));
        }
        return list.toString();
    }

    private static void next(Calendar c, int mode) {
        if (mode == 0) {
            c.add(Calendar.MINUTE, 10);
        } else {
            c.add(mode == 1 ? Calendar.HOUR_OF_DAY : mode == 2 ? Calendar.DAY_OF_MONTH : Calendar.MONTH, 1);
        }
    }

    /** /v1/datastats: checks the fields and composes the month's report; the answer is a JSON string literal. */
    private static String report(Map<String, String> p) {
        String error = null, month = p.getOrDefault("imonth", "").trim();
        Device d = Devices.byUuid(String.valueOf(p.get("devuuid")));
        double price = -1;
        int tzone = 99;
        String field = "uprice";
        try {
            price = Double.parseDouble(p.get("uprice"));
            field = "tzone";
            tzone = Integer.parseInt(p.get("tzone"));
            field = "engcy";
            Currency.getInstance(String.valueOf(p.get("engcy")));
        } catch (RuntimeException e) {
            error = field;
        }
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        c.setTimeInMillis(System.currentTimeMillis() + tzone * 3600000L);
        int mon = month.matches("(\\d{4}-)?\\d{1,2}") ? Integer.parseInt(month.replaceAll(".*-", "")) : 0;
        if (mon >= 1 && mon <= 12) {
            if (month.contains("-")) {
                c.set(Calendar.YEAR, Integer.parseInt(month.substring(0, 4)));
            }
            c.set(Calendar.MONTH, mon - 1);
        } else if (!month.isEmpty()) {
            error = "imonth";
        }
        if (d == null) {
            error = "devuuid";
        } else if (p.get("devname") == null || p.get("devname").trim().isEmpty()) {
            error = "devname";
        } else if (p.get("emailaddr") == null || !p.get("emailaddr").matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            error = "emailaddr";
        } else if (error == null && (price <= 0 || tzone < -12 || tzone > 14)) {
            error = price <= 0 ? "uprice" : "tzone";
        }
        JSONObject answer = Json.obj("success", error == null);
        if (error != null) {
            Json.put(answer, "error", error);
        } else {
            c.set(Calendar.DAY_OF_MONTH, 1);
            c.set(Calendar.HOUR_OF_DAY, 0);
            c.set(Calendar.MINUTE, 0);
            c.set(Calendar.SECOND, 0);
            c.set(Calendar.MILLISECOND, 0);
            long from = c.getTimeInMillis() - tzone * 3600000L;
            String name = String.format(Locale.ROOT, "%04d-%02d", c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1);
            c.add(Calendar.MONTH, 1);
            double kwh = (energy(d, c.getTimeInMillis() - tzone * 3600000L) - energy(d, from)) / 10000;
            Report r = new Report(p.get("emailaddr"), d.uuid, p.get("devname"), name, kwh, kwh * price, p.get("engcy"));
            reports.add(r);
            // No mail leaves this stub: the report is only kept in reports and printed to standard
            // output, while the service it imitates e-mails it to the given address.
            System.out.println("cloud stand-in: mail to " + r.to + ": " + r.text);
        }
        return "\"" + answer.toString().replace("\"", "\\\"") + "\"";
    }

    private static long parse(String iso) throws ParseException {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ROOT);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.parse(iso.trim()).getTime();
    }

    private static String iso(long t) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ROOT);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(t);
    }

    private static double round(double v, int digits) {
        double scale = Math.pow(10, digits);
        return Math.round(v * scale) / scale;
    }
}
