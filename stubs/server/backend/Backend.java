/*
 * Stand-in for the app's backend server (not part of the app). It answers the endpoints of
 * com.veltarel.Api.AppService that the app calls, from a state in memory that starts as a fresh
 * copy of seed.json; every answer is computed from that state and every write changes it.
 * Run: java -cp <classes>:gson-2.8.6.jar backend.Backend [port]   (port 80 by default)
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Backend {

    private static final long MIN = 60000L, DAY = 1440 * MIN, OFFLINE_AFTER = 60 * MIN;
    private static final int PAGE_SIZE = 10;

    private final HttpServer server;
    private final JsonObject seed;
    private final JsonArray accounts, vehicles, pois, geofences, shares, services, icons, orders = new JsonArray();
    private final Map<Integer, List<Track.Point>> tracks = new HashMap<Integer, List<Track.Point>>();
    private int nextId = 1000;
    /** "METHOD path?query" of every request, in order, for the tests to read. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    /** An answer given from inside a handler: an HTTP code and its JSON body. */
    private static class HttpError extends RuntimeException {
        final int code;
        final JsonObject body;

        HttpError(int code, JsonObject body) {
            super(body.get("message").getAsString());
            this.code = code;
            this.body = body;
        }
    }

    private Backend(int port) throws IOException {
        InputStream in = Backend.class.getResourceAsStream("/backend/seed.json");
        seed = JsonParser.parseReader(new InputStreamReader(in, "UTF-8")).getAsJsonObject();
        in.close();
        accounts = seed.getAsJsonArray("accounts");
        vehicles = seed.getAsJsonArray("vehicles");
        pois = seed.getAsJsonArray("pois");
        geofences = seed.getAsJsonArray("geofences");
        shares = seed.getAsJsonArray("shares");
        services = seed.getAsJsonArray("services");
        icons = seed.getAsJsonArray("icons");
        long now = System.currentTimeMillis();
        for (JsonElement e : vehicles) {
            JsonObject v = e.getAsJsonObject();
            List<Track.Point> pts = Track.generate(v, now);
            tracks.put(v.get("id").getAsInt(), pts);
            v.addProperty("expiration_date", day(now + v.get("expires_in_days").getAsLong() * DAY));
            v.addProperty("odo_offset", v.get("odometer").getAsDouble() - Track.totalKm(Track.slice(pts, 0, now)));
            JsonArray alerts = seed.getAsJsonArray("alerts").deepCopy();
            if (v.has("speed_limit")) find(alerts, "type", "overspeed").addProperty("value", v.get("speed_limit").getAsString());
            v.add("alerts", alerts);
        }
        for (JsonElement e : shares) {
            JsonObject s = e.getAsJsonObject();
            s.addProperty("start_at", time(now + s.get("start_in_hours").getAsLong() * 60 * MIN));
            s.addProperty("expiry_at", time(now + s.get("expiry_in_hours").getAsLong() * 60 * MIN));
            s.remove("start_in_hours");
            s.remove("expiry_in_hours");
        }
        for (JsonElement e : services) {
            JsonObject s = e.getAsJsonObject();
            if (s.has("last_service_days_ago")) {
                s.addProperty("last_service_at", day(now - s.get("last_service_days_ago").getAsLong() * DAY));
                s.remove("last_service_days_ago");
            }
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                serve(ex);
            }
        });
        server.start();
    }

    /** Starts on 127.0.0.1:port with a fresh copy of the seed. */
    public static Backend start(int port) {
        try {
            return new Backend(port);
        } catch (IOException e) {
            throw new IllegalStateException("backend stand-in could not start on port " + port, e);
        }
    }

    public void stop() {
        server.stop(0);
    }

    /** A copy of the stored account of that user (for the tests to read what the app sent). */
    public synchronized JsonObject account(String userName) {
        return find(accounts, "user_name", userName).deepCopy();
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 80;
        start(port);
        System.out.println("Backend stand-in listening on http://127.0.0.1:" + port + "/");
    }

    // ---------------------------------------------------------------- HTTP

    private void serve(HttpExchange ex) throws IOException {
        requests.add(ex.getRequestMethod() + " " + ex.getRequestURI().getPath() + "?" + ex.getRequestURI().getQuery());
        String page = ex.getRequestURI().getPath();
        if (page.equals("/terms") || page.equals("/privacy")) {
            // The legal pages LegalActivity shows in its WebView.
            String title = page.equals("/terms") ? "Terms &amp; Conditions" : "Privacy Policy";
            send(ex, 200, "text/html", "<!DOCTYPE html><html><head><title>" + title + "</title></head><body><h1>" + title
                    + "</h1><p>" + title + " of the vehicle tracking service.</p></body></html>");
            return;
        }
        int code = 200;
        JsonObject body;
        try {
            Map<String, String> p = new HashMap<String, String>();
            parse(ex.getRequestURI().getRawQuery(), p);
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            InputStream in = ex.getRequestBody();
            byte[] chunk = new byte[4096];
            for (int n; (n = in.read(chunk)) > 0; ) buf.write(chunk, 0, n);
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) parse(buf.toString("UTF-8"), p);
            String path = ex.getRequestURI().getPath().replaceAll("^/+|/+$", "");
            synchronized (this) {
                body = route(ex.getRequestMethod(), path, p, ex.getRequestHeaders().getFirst("Authorization"));
            }
        } catch (HttpError e) {
            code = e.code;
            body = e.body;
        } catch (RuntimeException e) {
            e.printStackTrace();
            code = 500;
            body = fail("Server error: " + e);
        }
        send(ex, code, "application/json", body.toString());
    }

    private static void send(HttpExchange ex, int code, String type, String text) throws IOException {
        byte[] out = text.getBytes("UTF-8");
        ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        ex.sendResponseHeaders(code, out.length);
        OutputStream os = ex.getResponseBody();
        os.write(out);
        os.close();
    }

    private static void parse(String s, Map<String, String> into) throws IOException {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
    }

    private JsonObject route(String method, String path, Map<String, String> p, String auth) {
        boolean post = method.equals("POST");
        if (path.equals("api/authenticate") && post) return authenticate(p);
        if (path.equals("api/password/forgot") && post) return forgotPassword(p);
        JsonObject acc = null;
        if (auth != null && auth.startsWith("Bearer ")) {
            JsonObject a = find(accounts, "api_token", auth.substring(7).trim());
            if (a != null && a.get("active").getAsBoolean()) acc = a;
        }
        if (acc == null) throw new HttpError(401, fail("Unauthenticated."));
        String[] seg = path.split("/");
        String id = seg[seg.length - 1];
        if (path.equals("api/logout") && post) {
            acc.addProperty("active", false);
            return ok("Logged out successfully");
        }
        if (path.equals("api/home/stats")) return dashboard(acc);
        if (path.equals("api/devices") && !post) return devices(acc, "1".equals(p.get("with_address")));
        if (path.matches("api/devices/\\d+") && post) return updateDevice(vehicle(acc, id), p);
        if (path.equals("api/fcm") && post) return fcm(acc, p);
        if (path.equals("api/fcm/ack") && post) return ack(acc, p);
        if (path.equals("api/settings/alerts")) return post ? updateAlert(vehicle(acc, p.get("device_id")), p) : alerts(vehicle(acc, p.get("device_id")));
        if (path.equals("api/device/analytics")) return analytics(vehicle(acc, p.get("device_id")), p.get("date"));
        if (path.equals("api/icons")) return icons();
        if (path.equals("api/password/change") && post) return changePassword(acc, p);
        if (path.equals("api/geocode/reverse")) return reverse(p);
        if (path.equals("api/track")) return track(vehicle(acc, p.get("device_id")));
        if (path.equals("api/history")) return history(vehicle(acc, p.get("device_id")), p);
        if (path.equals("api/device/stats")) return stats(vehicle(acc, p.get("device_id")), p);
        if (path.equals("api/notifications")) return notifications(acc, p);
        if (path.equals("api/pois")) return post ? savePoi(acc, null, p) : pois(acc, p.get("device_id"));
        if (path.matches("api/pois/\\d+") && post) return savePoi(acc, existing(mine(pois, acc), id, "Point of interest"), p);
        if (path.equals("api/geofence") && post) return geofence(acc, p);
        if (path.equals("api/command") && post) return command(vehicle(acc, p.get("device_id")), p.get("command"));
        if (path.equals("api/reports/fuel/graph")) return fuel(vehicle(acc, p.get("device_id")), p);
        if (path.matches("api/reports/[^/]+")) return report(id, vehicle(acc, p.get("device_id")), p);
        if (path.equals("api/share")) return post ? saveShare(acc, null, p) : shares(acc);
        if (path.matches("api/share/\\d+") && post) return saveShare(acc, existing(mine(shares, acc), id, "Share link"), p);
        if (path.equals("api/support")) return support();
        if (path.equals("api/recharge/plans")) return plans();
        if (path.equals("api/recharge/razorpay/initiate") && post) return initiate(acc, p);
        if (path.equals("api/recharge/now") && post) return recharge(acc, p);
        if (path.equals("api/device/services")) return post ? saveService(acc, null, p) : services(vehicle(acc, p.get("device_id")));
        if (path.matches("api/device/services/\\d+") && post) return saveService(acc, existing(services, id, "Service"), p);
        throw new HttpError(404, fail("Not found: " + method + " " + path));
    }

    // ---------------------------------------------------------------- helpers

    private static JsonObject ok(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("status", 1);
        o.addProperty("error", false);
        if (message != null) o.addProperty("message", message);
        return o;
    }

    private static JsonObject ok(String key, Object value) {
        JsonObject o = ok(null);
        if (value instanceof JsonElement) o.add(key, (JsonElement) value);
        else if (value instanceof Number) o.addProperty(key, (Number) value);
        else o.addProperty(key, String.valueOf(value));
        return o;
    }

    private static JsonObject fail(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("status", 0);
        o.addProperty("error", false);
        o.addProperty("message", message);
        return o;
    }

    private static JsonObject find(JsonArray arr, String key, String value) {
        for (JsonElement e : arr) {
            JsonObject o = e.getAsJsonObject();
            if (o.has(key) && value != null && o.get(key).getAsString().equalsIgnoreCase(value.trim())) return o;
        }
        return null;
    }

    private static JsonArray mine(JsonArray arr, JsonObject acc) {
        JsonArray out = new JsonArray();
        for (JsonElement e : arr) {
            if (e.getAsJsonObject().get("account").getAsInt() == acc.get("id").getAsInt()) out.add(e);
        }
        return out;
    }

    /** The entry of arr with that id; a missing one is an answer with status 0. */
    private static JsonObject existing(JsonArray arr, String id, String what) {
        JsonObject o = find(arr, "id", id);
        if (o == null) throw new HttpError(200, fail(what + " not found"));
        return o;
    }

    private JsonObject vehicle(JsonObject acc, String id) {
        return existing(mine(vehicles, acc), id, "Vehicle");
    }

    private static String s(Map<String, String> p, String key) {
        String v = p.get(key);
        return v == null ? "" : v.trim();
    }

    private static double num(String text, double fallback) {
        Matcher m = Pattern.compile("-?\\d+(\\.\\d+)?(E-?\\d+)?").matcher(text == null ? "" : text);
        return m.find() ? Double.parseDouble(m.group()) : fallback;
    }

    private static String time(long t) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(t));
    }

    private static String day(long t) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(t));
    }

    private static String report(long t) {
        return new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss", Locale.US).format(new Date(t));
    }

    /**
     * Reads "yyyy-MM-dd", "yyyy-MM-dd HH:mm:ss" and the like: the digit
     * groups in order. A missing time is the start of the day, or its last second when end is set.
     */
    private static long parseTime(String text, boolean end) {
        Matcher m = Pattern.compile("\\d+").matcher(text == null ? "" : text);
        int[] f = new int[6];
        int n = 0;
        while (n < 6 && m.find()) f[n++] = Integer.parseInt(m.group());
        if (n < 3) throw new HttpError(200, fail("Invalid date: " + text));
        Calendar c = Calendar.getInstance();
        c.clear();
        if (n == 3 && end) c.set(f[0], f[1] - 1, f[2], 23, 59, 59);
        else c.set(f[0], f[1] - 1, f[2], f[3], f[4], f[5]);
        return c.getTimeInMillis();
    }

    private List<Track.Point> upToNow(JsonObject v) {
        return Track.slice(tracks.get(v.get("id").getAsInt()), 0, System.currentTimeMillis());
    }

    private List<Track.Point> range(JsonObject v, long from, long to) {
        return Track.slice(tracks.get(v.get("id").getAsInt()), from, Math.min(to, System.currentTimeMillis()));
    }

    private static String coord(double d) {
        return String.format(Locale.US, "%.6f", d);
    }

    /** A plain address made from the coordinates: distance and direction from the nearest seed place. */
    private String address(double lat, double lng, boolean fine) {
        JsonArray best = null;
        double bestKm = Double.MAX_VALUE;
        for (JsonElement e : seed.getAsJsonArray("places")) {
            JsonArray pl = e.getAsJsonArray();
            double d = Track.km(lat, lng, pl.get(1).getAsDouble(), pl.get(2).getAsDouble());
            if (d < bestKm) {
                bestKm = d;
                best = pl;
            }
        }
        String city = seed.get("city").getAsString(), text;
        if (bestKm < 0.2) {
            text = "Near " + best.get(0).getAsString() + ", " + city;
        } else {
            double b = Math.toDegrees(Math.atan2((lng - best.get(2).getAsDouble()) * Math.cos(Math.toRadians(lat)), lat - best.get(1).getAsDouble()));
            String dir = new String[]{"N", "NE", "E", "SE", "S", "SW", "W", "NW"}[(int) Math.round((b + 360) % 360 / 45) % 8];
            text = String.format(Locale.US, "%.1f km %s of %s, %s", bestKm, dir, best.get(0).getAsString(), city);
        }
        return fine ? text + " (" + String.format(Locale.US, "%.5f, %.5f", lat, lng) + ")" : text;
    }

    private static boolean inside(JsonObject poi, double lat, double lng) {
        if (poi.get("shape").getAsString().equals("circle")) {
            return Track.km(lat, lng, poi.get("latitude").getAsDouble(), poi.get("longitude").getAsDouble()) * 1000
                    <= poi.get("radius").getAsDouble();
        }
        JsonArray vs = JsonParser.parseString(poi.get("vertices").getAsString()).getAsJsonArray();
        boolean in = false;
        for (int i = 0, j = vs.size() - 1; i < vs.size(); j = i++) {
            String[] a = vs.get(i).getAsString().split(","), b = vs.get(j).getAsString().split(",");
            double ay = Double.parseDouble(a[0]), ax = Double.parseDouble(a[1]), by = Double.parseDouble(b[0]), bx = Double.parseDouble(b[1]);
            if ((ay > lat) != (by > lat) && lng < (bx - ax) * (lat - ay) / (by - ay) + ax) in = !in;
        }
        return in;
    }

    private double odometer(JsonObject v) {
        return v.get("odo_offset").getAsDouble() + Track.totalKm(upToNow(v));
    }

    // ---------------------------------------------------------------- account

    private JsonObject authenticate(Map<String, String> p) {
        String user = s(p, "email"), password = p.get("password");
        if (user.isEmpty() || password == null || password.isEmpty()) return fail("Please enter username and password");
        JsonObject acc = find(accounts, "user_name", user);
        if (acc == null) acc = find(accounts, "email", user);
        if (acc == null || !acc.get("password").getAsString().equals(password)) return fail("Invalid username or password");
        acc.addProperty("active", true);
        JsonObject o = ok("Welcome " + acc.get("name").getAsString());
        for (String k : new String[]{"id", "name", "user_name", "email", "api_token"}) o.add(k, acc.get(k));
        return o;
    }

    private JsonObject forgotPassword(Map<String, String> p) {
        JsonObject acc = find(accounts, "email", s(p, "email"));
        if (acc == null) return fail("We can't find a user with that e-mail address.");
        acc.addProperty("reset_requested_at", time(System.currentTimeMillis()));
        return ok("We have e-mailed your password reset link to " + acc.get("email").getAsString());
    }

    private JsonObject changePassword(JsonObject acc, Map<String, String> p) {
        String password = p.get("password") == null ? "" : p.get("password");
        if (!acc.get("password").getAsString().equals(p.get("current_password"))) return fail("Current password is incorrect");
        if (password.length() < 6) return fail("The new password must be at least 6 characters");
        if (!password.equals(p.get("match_password"))) return fail("The new passwords do not match");
        acc.addProperty("password", password);
        return ok("Password changed successfully");
    }

    private JsonObject fcm(JsonObject acc, Map<String, String> p) {
        int mute = (int) num(p.get("mute"), -1);
        if (mute == 0 || mute == 1) acc.addProperty("mute", mute);
        JsonObject device = new JsonObject();
        for (Map.Entry<String, String> e : p.entrySet()) device.addProperty(e.getKey(), e.getValue());
        if (!acc.has("devices")) acc.add("devices", new JsonObject());
        acc.getAsJsonObject("devices").add(s(p, "mobile_id"), device);
        JsonObject o = ok("mute", acc.get("mute").getAsInt());
        JsonObject app = seed.getAsJsonObject("app");
        if (num(p.get("version_code"), 0) < app.get("version_code").getAsInt()) {
            o.addProperty("app_update", 1);
            o.addProperty("app_link", "market://details?id=" + s(p, "package"));
            o.add("app_title", app.get("title"));
            o.add("app_message", app.get("message"));
        }
        return o;
    }

    /** Remembers which pushed notifications reached the phone. */
    private JsonObject ack(JsonObject acc, Map<String, String> p) {
        if (s(p, "notification_id").isEmpty()) return fail("The notification id is required");
        if (!acc.has("acked")) acc.add("acked", new JsonArray());
        acc.getAsJsonArray("acked").add(s(p, "notification_id"));
        return ok("Notification " + s(p, "notification_id") + " acknowledged");
    }

    private JsonObject support() {
        return ok("support", seed.get("support").deepCopy());
    }

    // ---------------------------------------------------------------- vehicles

    private JsonObject dashboard(JsonObject acc) {
        JsonObject summary = new JsonObject();
        for (String k : new String[]{"moving", "stopped", "offline", "idle", "inyard", "expired"}) summary.addProperty(k, 0);
        String today = day(System.currentTimeMillis());
        for (JsonElement e : mine(vehicles, acc)) {
            JsonObject v = e.getAsJsonObject();
            String k = state(v, upToNow(v))[0].replace("in_yard", "inyard");
            summary.addProperty(k, summary.get(k).getAsInt() + 1);
            if (v.get("expiration_date").getAsString().compareTo(today) < 0) {
                summary.addProperty("expired", summary.get("expired").getAsInt() + 1);
            }
        }
        JsonObject o = ok("summary", summary);
        o.addProperty("total", mine(vehicles, acc).size());
        return o;
    }

    /** State and status text from the last report: offline, moving, idle, in_yard or stopped. */
    private String[] state(JsonObject v, List<Track.Point> pts) {
        long now = System.currentTimeMillis();
        if (pts.isEmpty()) return new String[]{"offline", "Offline (no data)"};
        Track.Point last = pts.get(pts.size() - 1);
        if (now - last.time > OFFLINE_AFTER) return new String[]{"offline", "Offline for " + Track.duration(now - last.time)};
        int i = pts.size() - 1;
        while (i > 0 && (pts.get(i - 1).speed > 0) == (last.speed > 0) && pts.get(i - 1).ignition == last.ignition) i--;
        String since = Track.duration(now - pts.get(i).time);
        if (last.speed > 0) return new String[]{"moving", "Moving for " + since};
        if (last.ignition == 1) return new String[]{"idle", "Idle for " + since};
        for (JsonElement e : mine(pois, find(accounts, "id", v.get("account").getAsString()))) {
            JsonObject poi = e.getAsJsonObject();
            if (poi.get("type").getAsString().equals("yard") && inside(poi, last.lat, last.lng)) {
                return new String[]{"in_yard", "In " + poi.get("name").getAsString() + " for " + since};
            }
        }
        return new String[]{"stopped", "Stopped for " + since};
    }

    private JsonObject vehicleJson(JsonObject v, boolean withAddress) {
        List<Track.Point> pts = upToNow(v);
        Track.Point last = pts.isEmpty() ? null : pts.get(pts.size() - 1), prev = last;
        for (int i = pts.size() - 2; i >= 0 && prev == last; i--) {
            if (pts.get(i).lat != last.lat || pts.get(i).lng != last.lng) prev = pts.get(i);
        }
        String[] state = state(v, pts);
        boolean offline = state[0].equals("offline");
        JsonObject o = new JsonObject();
        for (String k : new String[]{"id", "name", "imei", "sim_number", "info", "expiration_date", "blocked", "defence",
                "device_icon_id", "fine_address", "fuel_cut", "unit_of_speed"}) {
            o.add(k, v.get(k));
        }
        JsonObject icon = find(icons, "id", v.get("device_icon_id").getAsString());
        o.addProperty("icon_file", icon.get("default").getAsString());
        o.addProperty("icon", icon.get("path").getAsString());
        JsonObject props = new JsonObject();
        props.add("locateable", v.get("locateable"));
        o.add("properties", props);
        o.addProperty("state", state[0]);
        o.addProperty("status", state[1]);
        o.addProperty("odometer", String.valueOf(Math.round(odometer(v))));
        JsonObject sensors = v.getAsJsonObject("sensors").deepCopy();
        if (last != null) {
            o.addProperty("latitude", coord(last.lat));
            o.addProperty("longitude", coord(last.lng));
            o.addProperty("last_latitude", coord(prev.lat));
            o.addProperty("last_longitude", coord(prev.lng));
            o.addProperty("angle", last.angle);
            o.addProperty("speed", String.valueOf(offline ? 0 : last.speed));
            o.addProperty("ignition_status", offline ? 0 : last.ignition);
            o.addProperty("dt_tracker", time(last.time));
            if (withAddress) o.addProperty("address", address(last.lat, last.lng, false));
            boolean on = last.ignition == 1;
            sensors.addProperty("ignition", String.valueOf(last.ignition));
            sensors.addProperty("fuel", String.format(Locale.US, "%.1f L", last.fuel));
            if (!on) sensors.addProperty("ac", "0");
            sensors.addProperty("battery", on ? "13.8 V" : "12.5 V");
            sensors.addProperty("charging", on ? "1" : "0");
            sensors.addProperty("parking", last.speed == 0 && !on ? "1" : "0");
        } else {
            o.addProperty("speed", "0");
        }
        if (offline) sensors.addProperty("network", "1");
        o.add("sensors", sensors);
        o.addProperty("connection", offline ? 0 : last.ignition == 1 ? 2 : 1);
        return o;
    }

    private JsonObject devices(JsonObject acc, boolean withAddress) {
        JsonArray list = new JsonArray();
        for (JsonElement e : mine(vehicles, acc)) list.add(vehicleJson(e.getAsJsonObject(), withAddress));
        return ok("devices", list);
    }

    private JsonObject track(JsonObject v) {
        return ok("device", vehicleJson(v, true));
    }

    private JsonObject updateDevice(JsonObject v, Map<String, String> p) {
        if (s(p, "name").isEmpty()) return fail("The name is required");
        double odo = num(p.get("odometer"), -1);
        if (odo < 0) return fail("The odometer must be a number");
        if (find(icons, "id", s(p, "device_icon_id")) == null) return fail("Unknown icon");
        v.addProperty("name", s(p, "name"));
        v.addProperty("odo_offset", odo - Track.totalKm(upToNow(v)));
        v.addProperty("device_icon_id", Integer.parseInt(s(p, "device_icon_id")));
        return ok("Vehicle updated");
    }

    private JsonObject icons() {
        return ok("icons", icons.deepCopy());
    }

    private JsonObject reverse(Map<String, String> p) {
        double lat = num(p.get("latitude"), Double.NaN), lng = num(p.get("longitude"), Double.NaN);
        if (Double.isNaN(lat) || Double.isNaN(lng) || Math.abs(lat) > 90 || Math.abs(lng) > 180) return fail("Invalid coordinates");
        return ok("address", address(lat, lng, "1".equals(p.get("mmi"))));
    }

    private JsonObject command(JsonObject v, String command) {
        String name = v.get("name").getAsString();
        List<Track.Point> pts = upToNow(v);
        if (state(v, pts)[0].equals("offline")) return fail(name + " is offline; the command was not sent");
        JsonObject o;
        if ("locate".equals(command)) {
            if (v.get("locateable").getAsInt() != 1) return fail("Locate is not available for " + name);
            Track.Point l = pts.get(pts.size() - 1);
            List<Track.Point> all = tracks.get(v.get("id").getAsInt());
            all.add(new Track.Point(System.currentTimeMillis(), l.lat, l.lng, l.speed, l.ignition, l.angle, l.fuel));
            Collections.sort(all, new Comparator<Track.Point>() {
                @Override
                public int compare(Track.Point a, Track.Point b) {
                    return Long.compare(a.time, b.time);
                }
            });
            o = ok(name + " reported its position: " + address(l.lat, l.lng, false));
        } else if ("fuel_off".equals(command) || "fuel_on".equals(command)) {
            if (v.get("fuel_cut").getAsInt() != 1 || v.get("sim_number").getAsString().isEmpty()) {
                return fail("Engine lock is not available for " + name);
            }
            boolean lock = command.equals("fuel_off");
            v.addProperty("blocked", lock ? 1 : 0);
            o = ok((lock ? "Engine lock" : "Engine unlock") + " command sent to " + name);
        } else {
            return fail("Unknown command: " + command);
        }
        o.addProperty("send_sms", 0);
        return o;
    }

    // ---------------------------------------------------------------- alerts and notifications

    private JsonObject alerts(JsonObject v) {
        return ok("alerts", v.getAsJsonArray("alerts").deepCopy());
    }

    private JsonObject updateAlert(JsonObject v, Map<String, String> p) {
        String type = s(p, "type");
        boolean on = s(p, "is_active").equals("1");
        if (type.isEmpty()) return fail("The alert type is required");
        if (type.equals("defence")) {
            v.addProperty("defence", on ? 1 : 0);
            return ok("Anti theft " + (on ? "enabled" : "disabled") + " for " + v.get("name").getAsString());
        }
        JsonObject a = find(v.getAsJsonArray("alerts"), "type", type);
        if (a == null) {
            a = new JsonObject();
            a.addProperty("type", type);
            a.addProperty("value", "");
            v.getAsJsonArray("alerts").add(a);
        }
        double value = num(p.get("value"), -1);
        if ((type.equals("overspeed") || type.equals("idle")) && on && value <= 0) return fail("Please enter a value greater than 0");
        if (value > 0) a.addProperty("value", String.valueOf((long) value));
        a.addProperty("is_active", String.valueOf(on));
        return ok(type + " alert " + (on ? "on" : "off"));
    }

    private static String alertValue(JsonObject v, String type) {
        JsonObject a = find(v.getAsJsonArray("alerts"), "type", type);
        return a == null || !a.get("is_active").getAsString().equals("true") ? null : a.get("value").getAsString();
    }

    /** Computed from the tracks with the current alert settings and geofences, newest first. */
    private JsonObject notifications(JsonObject acc, Map<String, String> p) {
        List<JsonObject> all = new ArrayList<JsonObject>();
        for (JsonElement e : mine(vehicles, acc)) {
            JsonObject v = e.getAsJsonObject();
            List<Track.Point> pts = upToNow(v);
            String ignition = alertValue(v, "ignition"), overspeed = alertValue(v, "overspeed"), idle = alertValue(v, "idle");
            int limit = (int) num(overspeed, 80), idleMin = (int) num(idle, 10);
            long idleSince = -1;
            List<JsonObject> fences = new ArrayList<JsonObject>();
            for (JsonElement g : geofences) {
                if (g.getAsJsonObject().get("device_id").getAsInt() == v.get("id").getAsInt()) fences.add(g.getAsJsonObject());
            }
            for (int i = 1; i < pts.size(); i++) {
                Track.Point a = pts.get(i - 1), b = pts.get(i);
                if (ignition != null && a.ignition != b.ignition) {
                    all.add(note(v, b, b.ignition == 1 ? "ignition_on" : "ignition_off", "Ignition switched " + (b.ignition == 1 ? "on" : "off")));
                }
                if (overspeed != null && a.speed <= limit && b.speed > limit) {
                    all.add(note(v, b, "overspeed", "Speed " + b.speed + " km/h, limit " + limit + " km/h"));
                }
                idleSince = b.speed == 0 && b.ignition == 1 ? (idleSince < 0 ? b.time : idleSince) : -1;
                if (idle != null && idleSince >= 0 && b.time - idleSince >= idleMin * MIN && a.time - idleSince < idleMin * MIN) {
                    all.add(note(v, b, "idle", "Idle for " + idleMin + " min with the ignition on"));
                }
                for (JsonObject g : fences) {
                    JsonObject poi = find(pois, "id", g.get("point_of_interest_id").getAsString());
                    boolean was = inside(poi, a.lat, a.lng), is = inside(poi, b.lat, b.lng);
                    if (!was && is && g.get("in").getAsInt() == 1) all.add(note(v, b, "geofence_in", "Entered " + poi.get("name").getAsString()));
                    if (was && !is && g.get("out").getAsInt() == 1) all.add(note(v, b, "geofence_out", "Left " + poi.get("name").getAsString()));
                }
            }
        }
        Collections.sort(all, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return b.get("timestamp").getAsString().compareTo(a.get("timestamp").getAsString());
            }
        });
        int page = Math.max(1, (int) num(p.get("page"), 1));
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * PAGE_SIZE; i < Math.min(all.size(), page * PAGE_SIZE); i++) list.add(all.get(i));
        JsonObject o = ok("notifications", list);
        o.addProperty("page", page);
        o.addProperty("total", all.size());
        return o;
    }

    private static JsonObject note(JsonObject v, Track.Point at, String type, String description) {
        JsonObject n = new JsonObject();
        n.addProperty("id", v.get("id").getAsString() + "-" + at.time / 1000 + "-" + type);
        n.addProperty("type", type);
        n.add("device_id", v.get("id"));
        n.add("device_name", v.get("name"));
        n.addProperty("lat", coord(at.lat));
        n.addProperty("lng", coord(at.lng));
        n.addProperty("timestamp", time(at.time));
        n.addProperty("description", description);
        return n;
    }

    // ---------------------------------------------------------------- history, stats, reports

    private JsonObject history(JsonObject v, Map<String, String> p) {
        List<Track.Point> pts = range(v, parseTime(p.get("from_date"), false), parseTime(p.get("to_date"), true));
        if (pts.isEmpty()) return fail("No history found for the selected period");
        long minStop = (long) num(p.get("min_stop_duration"), 0) * MIN;
        JsonObject[] events = new JsonObject[pts.size()];
        List<Track.Run> runs = Track.runs(pts);
        for (Track.Run r : runs) {
            Track.Point first = pts.get(r.first);
            JsonObject ev = new JsonObject();
            ev.addProperty("latitude", coord(first.lat));
            ev.addProperty("longitude", coord(first.lng));
            if (r.moving) {
                ev.addProperty("event", "drive");
                ev.addProperty("move_start", time(r.start));
                ev.addProperty("move_end", time(r.end));
                ev.addProperty("moving_duration", Track.duration(r.duration()));
            } else {
                if (r.duration() == 0 || r.duration() < minStop) continue;
                ev.addProperty("event", "stop");
                ev.addProperty("stop_start", time(r.start));
                ev.addProperty("stop_end", time(r.end));
                ev.addProperty("stop_duration", Track.duration(r.duration()));
                ev.addProperty("address", address(first.lat, first.lng, false));
            }
            events[r.first] = ev;
        }
        String iconFile = find(icons, "id", v.get("device_icon_id").getAsString()).get("default").getAsString();
        JsonArray route = new JsonArray();
        for (int i = 0; i < pts.size(); i++) {
            Track.Point pt = pts.get(i);
            JsonObject o = new JsonObject();
            o.addProperty("latitude", pt.lat);
            o.addProperty("longitude", pt.lng);
            o.addProperty("speed", pt.speed);
            o.addProperty("angle", pt.angle);
            o.addProperty("ignition", pt.ignition);
            o.addProperty("fuel", pt.fuel);
            o.addProperty("dt_tracker", time(pt.time));
            o.addProperty("icon_file", iconFile);
            if (events[i] != null) o.add("event", events[i]);
            route.add(o);
        }
        Track.Totals t = new Track.Totals(runs);
        JsonObject o = ok("route", route);
        o.add("unit_of_speed", v.get("unit_of_speed"));
        o.addProperty("top_speed", t.top);
        o.addProperty("avg_speed", t.avg());
        o.addProperty("route_length", Math.round(t.km * 100) / 100.0);
        o.addProperty("drives_duration", Track.duration(t.drives));
        o.addProperty("stops_duration", Track.duration(t.stops));
        return o;
    }

    private JsonObject stats(JsonObject v, Map<String, String> p) {
        Track.Totals t = new Track.Totals(Track.runs(range(v, parseTime(p.get("from_date"), false), parseTime(p.get("to_date"), true))));
        String unit = " " + v.get("unit_of_speed").getAsString();
        JsonObject o = ok(null);
        o.addProperty("distance_travelled", String.format(Locale.US, "%.2f km", t.km));
        o.addProperty("drives_duration", Track.duration(t.drives));
        o.addProperty("stops_duration", Track.duration(t.stops));
        o.addProperty("top_speed", t.top + unit);
        o.addProperty("avg_speed", t.avg() + unit);
        return o;
    }

    /** Seven days ending on the given day, oldest first. */
    private JsonObject analytics(JsonObject v, String date) {
        long end = parseTime(date, false);
        JsonArray list = new JsonArray();
        for (int d = 6; d >= 0; d--) {
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(end);
            c.add(Calendar.DAY_OF_MONTH, -d);
            long from = c.getTimeInMillis();
            c.add(Calendar.DAY_OF_MONTH, 1);
            Track.Totals t = new Track.Totals(Track.runs(range(v, from, c.getTimeInMillis() - 1000)));
            JsonObject a = new JsonObject();
            a.addProperty("date", day(from));
            a.addProperty("distance_travelled", String.format(Locale.US, "%.2f", t.km));
            a.addProperty("moving_time", String.valueOf(t.drives / MIN));
            a.addProperty("idle_time", String.valueOf(t.idle / MIN));
            a.addProperty("stoppage_time", String.valueOf((t.stops - t.idle) / MIN));
            a.addProperty("max_speed", String.valueOf(t.top));
            a.addProperty("avg_speed", String.valueOf(t.avg()));
            list.add(a);
        }
        return ok("analytics", list);
    }

    /** api/reports/{stoppage|overspeed|drives}: rows in the "dd-MMM-yyyy HH:mm:ss" form the report screen reads. */
    private JsonObject report(String type, JsonObject v, Map<String, String> p) {
        List<Track.Point> pts = range(v, parseTime(s(p, "start_date") + " " + s(p, "start_time"), false),
                parseTime(s(p, "end_date") + " " + s(p, "end_time"), true));
        String unit = " " + v.get("unit_of_speed").getAsString();
        JsonArray rows = new JsonArray();
        String key;
        if (type.equals("stoppage") || type.equals("drives")) {
            key = type.equals("drives") ? "drives" : "stoppages";
            long minStop = (long) num(p.get("min_stop_duration"), 0) * MIN;
            for (Track.Run r : Track.runs(pts)) {
                Track.Point a = pts.get(r.first), b = pts.get(Math.min(r.last + 1, pts.size() - 1));
                JsonObject row = new JsonObject();
                if (key.equals("stoppages") && !r.moving && r.duration() > 0 && r.duration() >= minStop) {
                    row.addProperty("stop_start", report(r.start));
                    row.addProperty("stop_end", report(r.end));
                    row.addProperty("stop_duration", Track.duration(r.duration()));
                    row.addProperty("latitude", coord(a.lat));
                    row.addProperty("longitude", coord(a.lng));
                    row.addProperty("address", address(a.lat, a.lng, false));
                } else if (key.equals("drives") && r.moving) {
                    row.addProperty("start", report(r.start));
                    row.addProperty("end", report(r.end));
                    row.addProperty("duration", Track.duration(r.duration()));
                    row.addProperty("route_length", String.format(Locale.US, "%.2f km", r.km));
                    row.addProperty("top_speed", r.top + unit);
                    row.addProperty("avg_speed", r.avg() + unit);
                    row.addProperty("start_latitude", coord(a.lat));
                    row.addProperty("start_longitude", coord(a.lng));
                    row.addProperty("start_address", address(a.lat, a.lng, false));
                    row.addProperty("end_address", address(b.lat, b.lng, false));
                } else {
                    continue;
                }
                rows.add(row);
            }
        } else if (type.equals("overspeed")) {
            key = "overSpeeds";
            int limit = (int) num(p.get("speed_limit"), 0);
            if (limit <= 0) limit = (int) num(find(v.getAsJsonArray("alerts"), "type", "overspeed").get("value").getAsString(), 80);
            long minMs = (long) num(p.get("duration"), 0) * 1000;
            for (int i = 0; i < pts.size(); i++) {
                if (pts.get(i).speed <= limit) continue;
                int j = i, top = 0, sum = 0;
                for (; j < pts.size() && pts.get(j).speed > limit; j++) {
                    top = Math.max(top, pts.get(j).speed);
                    sum += pts.get(j).speed;
                }
                Track.Point a = pts.get(i);
                long end = pts.get(Math.min(j, pts.size() - 1)).time;
                if (end - a.time >= minMs) {
                    JsonObject row = new JsonObject();
                    row.addProperty("start", report(a.time));
                    row.addProperty("end", report(end));
                    row.addProperty("duration", Track.duration(end - a.time));
                    row.addProperty("top_speed", top + unit);
                    row.addProperty("avg_speed", Math.round((float) sum / (j - i)) + unit);
                    row.addProperty("latitude", coord(a.lat));
                    row.addProperty("longitude", coord(a.lng));
                    row.addProperty("address", address(a.lat, a.lng, false));
                    rows.add(row);
                }
                i = j;
            }
        } else {
            return fail("Unknown report: " + type);
        }
        JsonObject o = ok(null);
        o.add(key, rows);
        return o;
    }

    /** [[time in ms, litres], ...] over the range. */
    private JsonObject fuel(JsonObject v, Map<String, String> p) {
        JsonArray data = new JsonArray();
        for (Track.Point pt : range(v, parseTime(p.get("start_date"), false), parseTime(p.get("end_date"), true))) {
            JsonArray row = new JsonArray();
            row.add(pt.time);
            row.add(pt.fuel);
            data.add(row);
        }
        return ok("data", data);
    }

    // ---------------------------------------------------------------- POIs, geofences, shares

    private JsonObject pois(JsonObject acc, String deviceId) {
        JsonObject v = deviceId == null ? null : vehicle(acc, deviceId);
        JsonArray list = new JsonArray();
        for (JsonElement e : mine(pois, acc)) {
            JsonObject poi = e.getAsJsonObject().deepCopy();
            for (JsonElement g : geofences) {
                JsonObject gf = g.getAsJsonObject();
                if (v != null && gf.get("device_id").getAsInt() == v.get("id").getAsInt()
                        && gf.get("point_of_interest_id").getAsInt() == poi.get("id").getAsInt()) {
                    JsonObject f = new JsonObject();
                    f.add("id", gf.get("id"));
                    f.add("in", gf.get("in"));
                    f.add("out", gf.get("out"));
                    poi.add("geofence", f);
                }
            }
            list.add(poi);
        }
        return ok("point_of_interests", list);
    }

    /** Create (poi null), update, or delete when _method is DELETE. */
    private JsonObject savePoi(JsonObject acc, JsonObject poi, Map<String, String> p) {
        if (poi != null && s(p, "_method").equalsIgnoreCase("DELETE")) {
            pois.remove(poi);
            for (int i = geofences.size() - 1; i >= 0; i--) {
                if (geofences.get(i).getAsJsonObject().get("point_of_interest_id").getAsInt() == poi.get("id").getAsInt()) geofences.remove(i);
            }
            return ok(poi.get("name").getAsString() + " deleted");
        }
        String shape = s(p, "shape"), type = s(p, "type");
        double lat = num(p.get("latitude"), Double.NaN), lng = num(p.get("longitude"), Double.NaN);
        if (s(p, "name").isEmpty()) return fail("The name is required");
        if (!shape.equals("circle") && !shape.equals("polygon")) return fail("The shape must be circle or polygon");
        if (!type.matches("waypoint|geofence|yard")) return fail("The type must be waypoint, geofence or yard");
        if (Double.isNaN(lat) || Double.isNaN(lng)) return fail("Invalid coordinates");
        JsonArray vertices;
        try {
            vertices = JsonParser.parseString(p.get("verticies") == null || s(p, "verticies").isEmpty() ? "[]" : s(p, "verticies")).getAsJsonArray();
        } catch (RuntimeException e) {
            return fail("Invalid vertices");
        }
        long radius = Math.round(num(p.get("radius"), 0));
        if (shape.equals("circle") && radius <= 0) return fail("The radius must be greater than 0");
        if (shape.equals("polygon") && vertices.size() < 3) return fail("A polygon needs at least 3 points");
        boolean create = poi == null;
        if (create) {
            poi = new JsonObject();
            poi.addProperty("id", ++nextId);
            poi.add("account", acc.get("id"));
            pois.add(poi);
        }
        poi.addProperty("name", s(p, "name"));
        poi.addProperty("shape", shape);
        poi.addProperty("type", type);
        poi.addProperty("latitude", coord(lat));
        poi.addProperty("longitude", coord(lng));
        poi.addProperty("radius", String.valueOf(shape.equals("circle") ? radius : 0));
        poi.addProperty("vertices", shape.equals("circle") ? "[]" : vertices.toString());
        poi.addProperty("address", s(p, "address").isEmpty() || s(p, "address").equals("null") ? address(lat, lng, false) : s(p, "address"));
        return ok(poi.get("name").getAsString() + (create ? " saved" : " updated"));
    }

    private JsonObject geofence(JsonObject acc, Map<String, String> p) {
        JsonObject v = vehicle(acc, p.get("device_id"));
        JsonObject poi = find(mine(pois, acc), "id", p.get("point_of_interest_id"));
        if (poi == null) return fail("Point of interest not found");
        JsonObject g = null;
        for (JsonElement e : geofences) {
            JsonObject o = e.getAsJsonObject();
            if (o.get("device_id").getAsInt() == v.get("id").getAsInt()
                    && o.get("point_of_interest_id").getAsInt() == poi.get("id").getAsInt()) g = o;
        }
        int in = s(p, "in").equals("1") ? 1 : 0, out = s(p, "out").equals("1") ? 1 : 0;
        String what = v.get("name").getAsString() + " at " + poi.get("name").getAsString();
        if (s(p, "remove").length() > 0 && !s(p, "remove").equals("0") || in == 0 && out == 0) {
            if (g != null) geofences.remove(g);
            return ok("Geofence alerts removed for " + what);
        }
        if (g == null) {
            g = new JsonObject();
            g.addProperty("id", ++nextId);
            g.add("device_id", v.get("id"));
            g.add("point_of_interest_id", poi.get("id"));
            geofences.add(g);
        }
        g.addProperty("in", in);
        g.addProperty("out", out);
        return ok("Geofence alerts saved for " + what + (in == 1 ? ": entry" : ":") + (out == 1 ? (in == 1 ? ", exit" : " exit") : ""));
    }

    private JsonObject shares(JsonObject acc) {
        JsonArray list = new JsonArray();
        for (JsonElement e : mine(shares, acc)) {
            JsonObject s = e.getAsJsonObject().deepCopy();
            s.add("device_name", find(vehicles, "id", s.get("device_id").getAsString()).get("name"));
            list.add(s);
        }
        return ok("sharedDevices", list);
    }

    /** Create (share null), update with _method PUT, or delete with _method DELETE. */
    private JsonObject saveShare(JsonObject acc, JsonObject share, Map<String, String> p) {
        if (share != null && s(p, "_method").equalsIgnoreCase("DELETE")) {
            shares.remove(share);
            return ok("Share link deleted");
        }
        JsonObject v = vehicle(acc, p.get("device_id"));
        if (s(p, "name").isEmpty()) return fail("The name is required");
        long start = parseTime(p.get("start_at"), false), expiry = parseTime(p.get("expiry_at"), true);
        if (expiry <= start) return fail("The expiry time must be after the start time");
        boolean create = share == null;
        if (create) {
            share = new JsonObject();
            share.addProperty("id", ++nextId);
            share.add("account", acc.get("id"));
            share.addProperty("token", UUID.randomUUID().toString().replace("-", "").substring(0, 12));
            shares.add(share);
        }
        share.add("device_id", v.get("id"));
        share.addProperty("name", s(p, "name"));
        share.addProperty("start_at", time(start));
        share.addProperty("expiry_at", time(expiry));
        return ok(create ? "Share link created" : "Share link updated");
    }

    // ---------------------------------------------------------------- services

    private JsonObject serviceJson(JsonObject s) {
        JsonObject o = s.deepCopy();
        JsonObject v = find(vehicles, "id", s.get("device_id").getAsString());
        o.add("device_name", v.get("name"));
        o.addProperty("repeat", 1);
        long margin = s.get("trigger_margin").getAsLong(), left;
        if (s.get("interval_type").getAsString().equals("time")) {
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(parseTime(s.get("last_service_at").getAsString(), false));
            String unit = s.get("interval_unit").getAsString();
            c.add(unit.equals("days") ? Calendar.DAY_OF_MONTH : unit.equals("years") ? Calendar.YEAR : Calendar.MONTH, s.get("interval").getAsInt());
            left = (c.getTimeInMillis() - parseTime(day(System.currentTimeMillis()), false) + DAY / 2) / DAY;
            o.addProperty("next_service_at", day(c.getTimeInMillis()));
            o.addProperty("time_left", left >= 0 ? left + " days left" : -left + " days overdue");
        } else {
            long next = Math.round(num(s.get("last_service_at").getAsString(), 0)) + s.get("interval").getAsLong();
            left = next - Math.round(odometer(v));
            o.addProperty("next_service_at", String.valueOf(next));
            o.addProperty("time_left", left >= 0 ? left + " km left" : -left + " km overdue");
        }
        o.addProperty("is_due", s.get("is_active").getAsInt() == 1 && left <= margin ? 1 : 0);
        return o;
    }

    private JsonObject services(JsonObject v) {
        JsonArray list = new JsonArray();
        for (JsonElement e : services) {
            if (e.getAsJsonObject().get("device_id").getAsInt() == v.get("id").getAsInt()) list.add(serviceJson(e.getAsJsonObject()));
        }
        return ok("device_services", list);
    }

    /**
     * Create (s null) or update. An update that sends is_due 0 for a reminder that is due marks
     * it done: the last service becomes today (or the current odometer).
     */
    private JsonObject saveService(JsonObject acc, JsonObject s, Map<String, String> p) {
        JsonObject v = vehicle(acc, p.get("device_id"));
        if (s != null && s.get("device_id").getAsInt() != v.get("id").getAsInt()) return fail("Service not found");
        String type = s(p, "interval_type"), unit = s(p, "interval_unit"), last = s(p, "last_service_at");
        long interval = Math.round(num(p.get("interval"), 0)), margin = Math.round(num(p.get("trigger_margin"), -1));
        if (s(p, "name").isEmpty()) return fail("The name is required");
        if (!type.equals("time") && !type.equals("odometer")) return fail("The interval type must be time or odometer");
        if (interval <= 0) return fail("The interval must be greater than 0");
        if (margin < 0) return fail("The reminder margin must be a number");
        if (type.equals("time")) {
            if (!unit.matches("days|months|years")) unit = s != null && s.get("interval_unit").getAsString().matches("days|months|years") ? s.get("interval_unit").getAsString() : "months";
            last = day(parseTime(last, false));
        } else {
            unit = "odo";
            if (num(last, -1) < 0) return fail("The last service must be an odometer reading");
            last = String.valueOf(Math.round(num(last, 0)));
        }
        boolean done = s != null && serviceJson(s).get("is_due").getAsInt() == 1 && s(p, "is_due").equals("0");
        boolean create = s == null;
        if (create) {
            s = new JsonObject();
            s.addProperty("id", ++nextId);
            services.add(s);
        }
        s.add("device_id", v.get("id"));
        s.addProperty("name", s(p, "name"));
        s.addProperty("interval_type", type);
        s.addProperty("interval_unit", unit);
        s.addProperty("interval", interval);
        s.addProperty("trigger_margin", margin);
        s.addProperty("is_active", s(p, "is_active").equals("1") ? 1 : 0);
        s.addProperty("last_service_at", !done ? last : type.equals("time") ? day(System.currentTimeMillis()) : String.valueOf(Math.round(odometer(v))));
        return ok(create ? "Service reminder saved" : done ? "Service marked as done" : "Service reminder updated");
    }

    // ---------------------------------------------------------------- renewal

    private JsonObject plans() {
        JsonObject o = seed.getAsJsonObject("plans").deepCopy();
        o.addProperty("status", 1);
        o.addProperty("error", false);
        return o;
    }

    private JsonObject initiate(JsonObject acc, Map<String, String> p) {
        double amount = num(p.get("amount"), 0);
        if (amount <= 0) return fail("The amount must be greater than 0");
        JsonObject order = new JsonObject();
        order.addProperty("transaction_id", String.valueOf(++nextId));
        order.addProperty("razorpay_order_id", "order_" + Long.toHexString(System.currentTimeMillis()) + nextId);
        order.addProperty("amount", amount);
        order.add("account", acc.get("id"));
        order.addProperty("paid", false);
        orders.add(order);
        JsonObject o = ok("transaction_id", order.get("transaction_id"));
        o.add("razorpay_order_id", order.get("razorpay_order_id"));
        return o;
    }

    /** Extends each vehicle's expiry by its option's months, once per initiated order whose amount matches. */
    private JsonObject recharge(JsonObject acc, Map<String, String> p) {
        JsonObject order = find(mine(orders, acc), "razorpay_order_id", s(p, "order_reference"));
        if (order == null || !order.get("transaction_id").getAsString().equals(s(p, "transaction_id"))) return fail("Unknown order");
        if (order.get("paid").getAsBoolean()) return fail("This order has already been paid");
        if (s(p, "payment_reference").isEmpty()) return fail("The payment reference is missing");
        List<JsonObject[]> items = new ArrayList<JsonObject[]>();
        double total = 0;
        for (int i = 0; p.containsKey("items[" + i + "][device_id]"); i++) {
            JsonObject v = vehicle(acc, p.get("items[" + i + "][device_id]"));
            JsonObject option = find(seed.getAsJsonObject("plans").getAsJsonArray("options"), "id", p.get("items[" + i + "][option_id]"));
            if (option == null) return fail("Unknown plan option");
            items.add(new JsonObject[]{v, option});
            total += option.get("amount").getAsDouble();
        }
        if (items.isEmpty()) return fail("No vehicles selected");
        if (Math.abs(total - num(p.get("amount"), -1)) > 0.01 || Math.abs(total - order.get("amount").getAsDouble()) > 0.01) {
            return fail("The amount does not match the selected plans");
        }
        String today = day(System.currentTimeMillis());
        for (JsonObject[] item : items) {
            String from = item[0].get("expiration_date").getAsString();
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(parseTime(from.compareTo(today) < 0 ? today : from, false));
            c.add(Calendar.MONTH, item[1].get("months").getAsInt());
            item[0].addProperty("expiration_date", day(c.getTimeInMillis()));
        }
        order.addProperty("paid", true);
        order.addProperty("payment_reference", s(p, "payment_reference"));
        return ok("Recharge successful for " + items.size() + " vehicle(s)");
    }
}
