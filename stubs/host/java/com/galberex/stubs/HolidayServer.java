// Stand-in for the app's holiday and ad-settings servers (the hosts behind UpdateHolidaysWorker and
// UpdateAdPrefsWorker), which can't be had here. Plain JDK; serves the data file stubs/host/holidays.tsv.
package com.galberex.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * On one port, under both bases the app names (/www/api/ and /api/):
 * GET base + "events/gba?alias=CC" answers the holidays of country CC as a JSON list of
 * {id, title, start_date, end_date}; GET base + "ad-mob/app?id=CC" answers its ad settings
 * {id, app_id, banner_ad_id, banner_status, inertial_ads_id, inertial_status}. A country the data
 * file lacks answers 404; a base switched off with failBase answers 500.
 *
 * Run: java stubs/host/java/com/galberex/stubs/HolidayServer.java [port (8089)] [--fail BASE]...
 * then start the app with -Dgalberex.api.origin=http://127.0.0.1:PORT
 */
public final class HolidayServer {
    private static final String[] BASES = {"/www/api/", "/api/"};

    /** A holiday row of the data file: holiday CC id start_date end_date title */
    public static final class Holiday {
        public final long id;
        public final String title, startDate, endDate;

        Holiday(String[] f) {
            id = Long.parseLong(f[2]);
            startDate = f[3];
            endDate = f[4];
            title = f[5];
        }
    }

    /** An ad-settings row of the data file: ads CC id app_id banner_ad_id banner_status inertial_ads_id inertial_status */
    public static final class AdPrefs {
        public final String json, appId, bannerAdId, inertialAdsId;

        AdPrefs(String[] f) {
            appId = f[3];
            bannerAdId = f[4];
            inertialAdsId = f[6];
            json = "{\"id\":" + f[2] + ",\"app_id\":" + quote(f[3]) + ",\"banner_ad_id\":" + quote(f[4])
                + ",\"banner_status\":" + quote(f[5]) + ",\"inertial_ads_id\":" + quote(f[6])
                + ",\"inertial_status\":" + quote(f[7]) + "}";
        }
    }

    private final HttpServer http;
    private final Map<String, List<Holiday>> holidays = new HashMap<>();
    private final Map<String, AdPrefs> adPrefs = new HashMap<>();
    private final Set<String> failing = ConcurrentHashMap.newKeySet();
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());

    private HolidayServer(int port, Path dataFile) throws IOException {
        for (String line : Files.readAllLines(dataFile, StandardCharsets.UTF_8)) {
            if (line.isBlank() || line.startsWith("#")) continue;
            String[] f = line.split("\t");
            if (f[0].equals("holiday")) holidays.computeIfAbsent(f[1], k -> new ArrayList<>()).add(new Holiday(f));
            else adPrefs.put(f[1], new AdPrefs(f));
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts on 127.0.0.1:port (0: any free port) serving dataFile. */
    public static HolidayServer start(int port, Path dataFile) throws IOException {
        return new HolidayServer(port, dataFile);
    }

    public void stop() {
        http.stop(0);
    }

    /** The value for the app's galberex.api.origin property. */
    public String origin() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** Every request under base (e.g. "/www/api/") answers 500 from now on. */
    public void failBase(String base) {
        failing.add(base);
    }

    /** The requests so far, each as "status path?query". */
    public List<String> requests() {
        return new ArrayList<>(requests);
    }

    public List<Holiday> holidays(String country) {
        return holidays.getOrDefault(country, List.of());
    }

    public AdPrefs adPrefs(String country) {
        return adPrefs.get(country);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getQuery();
        String country = query == null ? "" : query.substring(query.indexOf('=') + 1).toUpperCase(Locale.ROOT);
        String base = null;
        for (String b : BASES) if (path.startsWith(b)) base = b;
        String endpoint = base == null ? "" : path.substring(base.length());
        int status = 200;
        String body = null;
        if (base != null && failing.contains(base)) {
            status = 500;
        } else if (endpoint.equals("events/gba") && holidays.containsKey(country)) {
            StringBuilder list = new StringBuilder();
            for (Holiday h : holidays.get(country)) {
                list.append(list.length() == 0 ? "[" : ",").append("{\"id\":").append(h.id)
                    .append(",\"title\":").append(quote(h.title)).append(",\"start_date\":").append(quote(h.startDate))
                    .append(",\"end_date\":").append(quote(h.endDate)).append("}");
            }
            body = list.append("]").toString();
        } else if (endpoint.equals("ad-mob/app") && adPrefs.containsKey(country)) {
            body = adPrefs.get(country).json;
        } else {
            status = 404;
        }
        requests.add(status + " " + path + (query == null ? "" : "?" + query));
        byte[] bytes = (body == null ? "{\"error\":" + status + "}" : body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    public static void main(String[] args) throws IOException {
        int port = 8089;
        List<String> fail = new ArrayList<>();
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("--fail")) fail.add(args[++i]);
            else port = Integer.parseInt(args[i]);
        }
        HolidayServer server = start(port, Paths.get("stubs/host/holidays.tsv"));
        fail.forEach(server::failBase);
        System.out.println("HolidayServer on " + server.origin() + ", failing " + fail
            + "; start the app with -Dgalberex.api.origin=" + server.origin());
    }
}
