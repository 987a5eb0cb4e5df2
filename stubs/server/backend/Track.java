/*
 * Stand-in for the app's backend server (not part of the app): the stored track of one vehicle,
 * generated from the compact description in seed.json, and the figures computed from it (runs of
 * driving and standing, distance, speeds, durations).
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

final class Track {

    /** One stored position report. */
    static final class Point {
        final long time;
        final double lat, lng, fuel;
        final int speed, ignition, angle;

        Point(long time, double lat, double lng, int speed, int ignition, int angle, double fuel) {
            this.time = time;
            this.lat = lat;
            this.lng = lng;
            this.speed = speed;
            this.ignition = ignition;
            this.angle = angle;
            this.fuel = fuel;
        }
    }

    /** A maximal block of points that are all moving (speed > 0) or all standing. */
    static final class Run {
        boolean moving;
        int first, last, top, speedSum, count;
        long start, end, idleMs;
        double km;

        long duration() {
            return end - start;
        }

        int avg() {
            return count == 0 ? 0 : Math.round((float) speedSum / count);
        }
    }

    private static final long MIN = 60000L;

    private final List<Point> points = new ArrayList<Point>();
    private final JsonObject vehicle;
    private final double capacity, kmpl;
    private long time;
    private double lat, lng, fuel;
    private double[][] lastDrive = new double[0][];

    private Track(JsonObject vehicle, long start) {
        this.vehicle = vehicle;
        JsonArray home = vehicle.getAsJsonArray("home");
        lat = home.get(0).getAsDouble();
        lng = home.get(1).getAsDouble();
        capacity = vehicle.get("fuel_capacity").getAsDouble();
        kmpl = vehicle.get("kmpl").getAsDouble();
        fuel = capacity * 0.7;
        time = start;
    }

    /**
     * The seed gives a cycle of segments that brings the vehicle back home, and the segment in
     * progress now with the minutes already spent in it. The cycle is repeated for "days" days
     * before that segment and once after it, so the track runs into the future; readers only see
     * points up to the present. "offline_min" cuts the track that many minutes before now.
     */
    static List<Point> generate(JsonObject v, long now) {
        JsonArray cycle = v.getAsJsonArray("cycle");
        JsonObject current = v.getAsJsonObject("now");
        int cycleMin = 0, lastDriveMin = 0;
        for (JsonElement e : cycle) {
            JsonObject seg = e.getAsJsonObject();
            if (seg.has("drive")) lastDriveMin = seg.get("drive").getAsInt();
            cycleMin += seg.has("back") ? lastDriveMin : minutes(seg);
        }
        int days = v.has("days") ? v.get("days").getAsInt() : 7;
        int repeats = (days * 1440 + cycleMin - 1) / cycleMin;
        long start = now - (repeats * (long) cycleMin + current.get("elapsed").getAsInt()) * MIN;
        Track t = new Track(v, start - start % MIN);
        for (int i = 0; i < repeats; i++) t.runAll(cycle);
        t.run(current);
        t.runAll(cycle);
        if (v.has("offline_min")) {
            long end = now - v.get("offline_min").getAsLong() * MIN;
            while (!t.points.isEmpty() && t.points.get(t.points.size() - 1).time > end) {
                t.points.remove(t.points.size() - 1);
            }
        }
        return t.points;
    }

    private static int minutes(JsonObject seg) {
        for (String k : new String[]{"park", "idle", "drive"}) {
            if (seg.has(k)) return seg.get(k).getAsInt();
        }
        return 0;
    }

    private void runAll(JsonArray segments) {
        for (JsonElement e : segments) run(e.getAsJsonObject());
    }

    private void add(int speed, int ignition, double angle) {
        int a = (int) Math.round(angle) % 360;
        points.add(new Point(time, lat, lng, speed, ignition, a < 0 ? a + 360 : a, Math.round(fuel * 10) / 10.0));
    }

    /** Standing segments report every 15 minutes (parked) or 2 minutes (idling); driving every minute. */
    private void run(JsonObject seg) {
        int angle = points.isEmpty() ? 0 : points.get(points.size() - 1).angle;
        if (seg.has("park")) {
            int m = seg.get("park").getAsInt();
            if (fuel < capacity * 0.25) fuel = capacity * 0.95;
            for (int i = 0; i < m; i += 15) {
                time += (i == 0 ? 0 : 15 * MIN);
                add(0, 0, angle);
            }
            time += (m - (m - 1) / 15 * 15) * MIN;
        } else if (seg.has("idle")) {
            int m = seg.get("idle").getAsInt();
            for (int i = 0; i < m; i += 2) {
                time += (i == 0 ? 0 : 2 * MIN);
                add(0, 1, angle);
                fuel -= Math.min(2, m - i) * 0.8 / 60;
            }
            time += (m - (m - 1) / 2 * 2) * MIN;
        } else if (seg.has("drive")) {
            int m = seg.get("drive").getAsInt();
            double kmh = seg.get("kmh").getAsDouble(), heading = seg.get("heading").getAsDouble();
            int id = vehicle.get("id").getAsInt();
            lastDrive = new double[m + 1][];
            for (int i = 0; i < m; i++) {
                int speed = (int) Math.max(5, Math.round(kmh + kmh * 0.3 * Math.sin(i * 0.7 + id)));
                double h = heading + 25 * Math.sin(i * 0.3 + id);
                lastDrive[i] = new double[]{lat, lng, speed, h};
                add(speed, 1, h);
                move(speed / 60.0, h);
                time += MIN;
            }
            lastDrive[m] = new double[]{lat, lng, 0, heading};
        } else if (seg.has("back")) {
            for (int i = lastDrive.length - 1; i > 0; i--) {
                double[] p = lastDrive[i - 1];
                add((int) p[2], 1, p[3] + 180);
                fuel -= p[2] / 60.0 / kmpl;
                time += MIN;
                lat = p[0];
                lng = p[1];
            }
        }
    }

    private void move(double km, double heading) {
        double h = Math.toRadians(heading);
        lat += km * Math.cos(h) / 111.32;
        lng += km * Math.sin(h) / (111.32 * Math.cos(Math.toRadians(lat)));
        fuel -= km / kmpl;
    }

    /** Great-circle distance in kilometres. */
    static double km(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    static double km(Point a, Point b) {
        return km(a.lat, a.lng, b.lat, b.lng);
    }

    static double totalKm(List<Point> pts) {
        double sum = 0;
        for (int i = 1; i < pts.size(); i++) sum += km(pts.get(i - 1), pts.get(i));
        return sum;
    }

    /** The points reported from "from" to "to", both included. */
    static List<Point> slice(List<Point> all, long from, long to) {
        List<Point> out = new ArrayList<Point>();
        for (Point p : all) {
            if (p.time >= from && p.time <= to) out.add(p);
        }
        return out;
    }

    /**
     * Each point stands for the time until the next one, so a moving run ends at the first
     * standing point after it and a standing run at the next moving point (or its own last point).
     */
    static List<Run> runs(List<Point> pts) {
        List<Run> out = new ArrayList<Run>();
        Run r = null;
        for (int i = 0; i < pts.size(); i++) {
            Point a = pts.get(i), b = i + 1 < pts.size() ? pts.get(i + 1) : a;
            boolean moving = a.speed > 0;
            if (r == null || r.moving != moving) {
                r = new Run();
                r.moving = moving;
                r.first = i;
                r.start = a.time;
                out.add(r);
            }
            r.last = i;
            r.end = b.time;
            if (moving) r.km += km(a, b);
            else if (a.ignition == 1) r.idleMs += b.time - a.time;
            r.top = Math.max(r.top, a.speed);
            r.speedSum += a.speed;
            r.count++;
        }
        return out;
    }

    /** Sums over runs: distance and top/average speed while moving, time moving, standing and idling. */
    static final class Totals {
        double km;
        long drives, stops, idle;
        int top, speedSum, moving;

        Totals(List<Run> runs) {
            for (Run r : runs) {
                if (r.moving) {
                    drives += r.duration();
                    km += r.km;
                    top = Math.max(top, r.top);
                    speedSum += r.speedSum;
                    moving += r.count;
                } else {
                    stops += r.duration();
                    idle += r.idleMs;
                }
            }
        }

        int avg() {
            return moving == 0 ? 0 : Math.round((float) speedSum / moving);
        }
    }

    /** "1h 5min" or "12min 30s". */
    static String duration(long ms) {
        long s = ms / 1000, h = s / 3600, m = s % 3600 / 60;
        return h > 0 ? h + "h " + m + "min" : m + "min " + s % 60 + "s";
    }
}
