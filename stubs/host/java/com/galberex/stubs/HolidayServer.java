package com.galberex.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A stand-in, on this machine, for the app's holiday and ad-settings servers (the hosts that
 * {@code UpdateHolidaysWorker} and {@code UpdateAdPrefsWorker} reach through
 * {@code com.galberex.web.CalendarAPI}). Plain JDK only ({@code com.sun.net.httpserver}).
 *
 * <p>On one port it serves both API bases, {@code /www/api/} and {@code /api/}:
 * <ul>
 *   <li>{@code GET <base>events/gba?alias=CC} &rarr; JSON list of
 *       {@code {"id":..,"title":"..","start_date":"yyyy-MM-dd","end_date":"yyyy-MM-dd"}}</li>
 *   <li>{@code GET <base>ad-mob/app?id=CC} &rarr; JSON object
 *       {@code {"id":..,"app_id":"..","banner_ad_id":"..","banner_status":"1",
 *       "inertial_ads_id":"..","inertial_status":"0"}}</li>
 * </ul>
 * A country the data file lacks (or an empty/missing code) answers 404; a base switched off with
 * {@link #failBase(String)} answers 500 to everything, so a client's fallback to the other base
 * can be seen.
 *
 * <p>Run by hand with Java's single-file source launcher:
 * <pre>
 *   java stubs/host/java/com/galberex/stubs/HolidayServer.java [port] [dataFile] [--fail BASE]... [--bind ADDR]
 * </pre>
 * (port defaults to 8089, dataFile to stubs/host/holidays.tsv relative to the working directory).
 *
 * <p>From a test:
 * <pre>
 *   HolidayServer server = HolidayServer.start(0, Paths.get("stubs/host/holidays.tsv"));
 *   System.setProperty("galberex.api.origin", server.origin());
 *   server.failBase("/www/api/");
 *   ...
 *   server.stop();
 * </pre>
 */
public final class HolidayServer implements AutoCloseable {

    public static final int DEFAULT_PORT = 8089;
    public static final Path DEFAULT_DATA_FILE = Paths.get("stubs", "host", "holidays.tsv");
    /** The system property the app reads (CalendarAPI.baseUrl) to point its base URLs here. */
    public static final String ORIGIN_PROPERTY = "galberex.api.origin";
    /** The two API bases served; the first is the app's primary, the second its fallback. */
    public static final List<String> BASES =
            Collections.unmodifiableList(Arrays.asList("/www/api/", "/api/"));

    private static final String EVENTS_PATH = "events/gba";
    private static final String AD_PREFS_PATH = "ad-mob/app";
    private static final String JSON_TYPE = "application/json; charset=utf-8";

    /** One holiday row of the data file. */
    public static final class Holiday {
        public final long id;
        public final String title;
        public final String startDate;
        public final String endDate;

        public Holiday(long id, String title, String startDate, String endDate) {
            this.id = id;
            this.title = title;
            this.startDate = startDate;
            this.endDate = endDate;
        }

        public String toJson() {
            return "{\"id\":" + id
                    + ",\"title\":" + jsonString(title)
                    + ",\"start_date\":" + jsonString(startDate)
                    + ",\"end_date\":" + jsonString(endDate) + "}";
        }

        @Override
        public String toString() {
            return toJson();
        }
    }

    /** One ad-settings row of the data file. */
    public static final class AdPrefs {
        public final long id;
        public final String appId;
        public final String bannerAdId;
        public final String bannerStatus;
        public final String inertialAdsId;
        public final String inertialStatus;

        public AdPrefs(long id, String appId, String bannerAdId, String bannerStatus,
                       String inertialAdsId, String inertialStatus) {
            this.id = id;
            this.appId = appId;
            this.bannerAdId = bannerAdId;
            this.bannerStatus = bannerStatus;
            this.inertialAdsId = inertialAdsId;
            this.inertialStatus = inertialStatus;
        }

        public String toJson() {
            return "{\"id\":" + id
                    + ",\"app_id\":" + jsonString(appId)
                    + ",\"banner_ad_id\":" + jsonString(bannerAdId)
                    + ",\"banner_status\":" + jsonString(bannerStatus)
                    + ",\"inertial_ads_id\":" + jsonString(inertialAdsId)
                    + ",\"inertial_status\":" + jsonString(inertialStatus) + "}";
        }

        @Override
        public String toString() {
            return toJson();
        }
    }

    private final HttpServer http;
    private final String host;
    private final Map<String, List<Holiday>> holidays;
    private final Map<String, AdPrefs> adPrefs;
    private final Set<String> failing = ConcurrentHashMap.newKeySet();
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    private volatile boolean verbose;

    private HolidayServer(HttpServer http, String host,
                          Map<String, List<Holiday>> holidays, Map<String, AdPrefs> adPrefs) {
        this.http = http;
        this.host = host;
        this.holidays = holidays;
        this.adPrefs = adPrefs;
    }

    // ---------------------------------------------------------------- starting and stopping

    /** Starts on 127.0.0.1:{@code port} (0 = any free port) serving {@link #DEFAULT_DATA_FILE}. */
    public static HolidayServer start(int port) throws IOException {
        return start(port, DEFAULT_DATA_FILE);
    }

    /** Starts on 127.0.0.1:{@code port} (0 = any free port) serving {@code dataFile}. */
    public static HolidayServer start(int port, Path dataFile) throws IOException {
        return start(null, port, dataFile);
    }

    /**
     * Starts on {@code bindAddress}:{@code port}; a null bind address means the loopback
     * address. Port 0 picks any free port (see {@link #port()}).
     */
    public static HolidayServer start(String bindAddress, int port, Path dataFile) throws IOException {
        Map<String, List<Holiday>> holidays = new LinkedHashMap<String, List<Holiday>>();
        Map<String, AdPrefs> adPrefs = new LinkedHashMap<String, AdPrefs>();
        load(dataFile, holidays, adPrefs);

        InetAddress address = bindAddress == null
                ? InetAddress.getLoopbackAddress() : InetAddress.getByName(bindAddress);
        HttpServer http = HttpServer.create(new InetSocketAddress(address, port), 0);
        String host = address.isAnyLocalAddress() ? "127.0.0.1" : address.getHostAddress();
        if (host.indexOf(':') >= 0) host = "[" + host + "]";
        final HolidayServer server = new HolidayServer(http, host, holidays, adPrefs);
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                server.handle(exchange);
            }
        });
        http.setExecutor(null); // requests are handled on the server's own thread
        http.start();
        return server;
    }

    /** Stops the server and frees its port. */
    public void stop() {
        http.stop(0);
    }

    @Override
    public void close() {
        stop();
    }

    // ---------------------------------------------------------------- for tests

    /** The port actually listened on (useful after starting on port 0). */
    public int port() {
        return http.getAddress().getPort();
    }

    /** {@code http://127.0.0.1:<port>}: the value for the {@value #ORIGIN_PROPERTY} property. */
    public String origin() {
        return "http://" + host + ":" + port();
    }

    /** Makes every request under {@code base} (e.g. "/www/api/") answer 500 until restored. */
    public void failBase(String base) {
        failing.add(normalizeBase(base));
    }

    /** Undoes {@link #failBase(String)} for {@code base}. */
    public void restoreBase(String base) {
        failing.remove(normalizeBase(base));
    }

    /** Undoes every {@link #failBase(String)}. */
    public void restoreAllBases() {
        failing.clear();
    }

    /**
     * The requests received so far, oldest first, each as {@code "<status> <path>?<query>"},
     * e.g. {@code "500 /www/api/events/gba?alias=US"} then {@code "200 /api/events/gba?alias=US"}.
     */
    public List<String> requests() {
        synchronized (requests) {
            return new ArrayList<String>(requests);
        }
    }

    /** Forgets the requests received so far. */
    public void clearRequests() {
        requests.clear();
    }

    /** The country codes (upper case) that have holidays or ad settings. */
    public Set<String> countries() {
        Set<String> all = new LinkedHashSet<String>(holidays.keySet());
        all.addAll(adPrefs.keySet());
        return all;
    }

    /** The holidays served for {@code country} (any case); empty when it has none. */
    public List<Holiday> holidays(String country) {
        List<Holiday> list = holidays.get(countryKey(country));
        return list == null ? Collections.<Holiday>emptyList() : Collections.unmodifiableList(list);
    }

    /** The ad settings served for {@code country} (any case), or null when it has none. */
    public AdPrefs adPrefs(String country) {
        return adPrefs.get(countryKey(country));
    }

    /** When on, every request is printed to standard output. */
    public void setVerbose(boolean verbose) {
        this.verbose = verbose;
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange exchange) throws IOException {
        int status;
        String body;
        String path = exchange.getRequestURI().getRawPath();
        String query = exchange.getRequestURI().getRawQuery();
        try {
            drain(exchange.getRequestBody());
            String base = null;
            for (String b : BASES) {
                if (path.startsWith(b)) {
                    base = b;
                    break;
                }
            }
            String rest = base == null ? null : path.substring(base.length());
            if (base == null || !(EVENTS_PATH.equals(rest) || AD_PREFS_PATH.equals(rest))) {
                status = 404;
                body = error("no such endpoint: " + path);
            } else if (!"GET".equalsIgnoreCase(exchange.getRequestMethod())) {
                exchange.getResponseHeaders().set("Allow", "GET");
                status = 405;
                body = error("only GET is served");
            } else if (failing.contains(base)) {
                status = 500;
                body = error("base " + base + " is switched off (failBase)");
            } else if (EVENTS_PATH.equals(rest)) {
                String country = queryParam(query, "alias");
                List<Holiday> list = holidays.get(countryKey(country));
                if (list == null) {
                    status = 404;
                    body = error("no holidays for country '" + nullToEmpty(country) + "'");
                } else {
                    StringBuilder sb = new StringBuilder("[");
                    for (int i = 0; i < list.size(); i++) {
                        if (i > 0) sb.append(',');
                        sb.append(list.get(i).toJson());
                    }
                    status = 200;
                    body = sb.append(']').toString();
                }
            } else {
                String country = queryParam(query, "id");
                AdPrefs prefs = adPrefs.get(countryKey(country));
                if (prefs == null) {
                    status = 404;
                    body = error("no ad settings for country '" + nullToEmpty(country) + "'");
                } else {
                    status = 200;
                    body = prefs.toJson();
                }
            }
        } catch (RuntimeException e) {
            status = 500;
            body = error(String.valueOf(e));
        }

        String line = status + " " + path + (query == null ? "" : "?" + query);
        requests.add(line);
        if (verbose) System.out.println(exchange.getRequestMethod() + " " + line);

        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", JSON_TYPE);
        boolean head = "HEAD".equalsIgnoreCase(exchange.getRequestMethod());
        exchange.sendResponseHeaders(status, head ? -1 : bytes.length);
        OutputStream out = exchange.getResponseBody();
        try {
            if (!head) out.write(bytes);
        } finally {
            out.close();
            exchange.close();
        }
    }

    private static void drain(InputStream in) throws IOException {
        byte[] buf = new byte[1024];
        while (in.read(buf) >= 0) {
            // discard
        }
        in.close();
    }

    private static String error(String message) {
        return "{\"error\":" + jsonString(message) + "}";
    }

    /** The first value of {@code name} in a raw (still %-encoded) query string, or null. */
    static String queryParam(String rawQuery, String name) {
        if (rawQuery == null) return null;
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            if (name.equals(decode(key))) return decode(value);
        }
        return null;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        } catch (IllegalArgumentException e) {
            return s; // malformed %-escape: take it literally
        }
    }

    private static String countryKey(String country) {
        return country == null ? "" : country.trim().toUpperCase(Locale.ROOT);
    }

    private static String nullToEmpty(String s) {
        return s == null ? "" : s;
    }

    private static String normalizeBase(String base) {
        String b = base.trim();
        if (!b.startsWith("/")) b = "/" + b;
        if (!b.endsWith("/")) b = b + "/";
        return b;
    }

    // ---------------------------------------------------------------- JSON

    /** {@code s} as a JSON string literal (quoted and escaped); null becomes {@code null}. */
    public static String jsonString(String s) {
        if (s == null) return "null";
        StringBuilder sb = new StringBuilder(s.length() + 2);
        sb.append('"');
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '"': sb.append("\\\""); break;
                case '\\': sb.append("\\\\"); break;
                case '\b': sb.append("\\b"); break;
                case '\f': sb.append("\\f"); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\t': sb.append("\\t"); break;
                default:
                    if (c < 0x20 || c == '\u2028' || c == '\u2029' || c == 0x7f) {
                        sb.append(String.format("\\u%04x", (int) c));
                    } else {
                        sb.append(c);
                    }
            }
        }
        return sb.append('"').toString();
    }

    // ---------------------------------------------------------------- data file

    private static void load(Path file, Map<String, List<Holiday>> holidays,
                             Map<String, AdPrefs> adPrefs) throws IOException {
        List<String> lines = Files.readAllLines(file, StandardCharsets.UTF_8);
        for (int n = 0; n < lines.size(); n++) {
            String line = lines.get(n);
            if (n == 0 && line.startsWith("\uFEFF")) line = line.substring(1);
            if (line.endsWith("\r")) line = line.substring(0, line.length() - 1);
            if (line.trim().isEmpty() || line.trim().startsWith("#")) continue;
            String where = file + ":" + (n + 1) + ": ";
            String[] f = line.split("\t", -1);
            String kind = f[0].trim();
            try {
                if ("holiday".equals(kind)) {
                    // holiday CC id start end title  (title: the rest of the line)
                    if (f.length < 6) throw new IllegalArgumentException("expected 6 columns, found " + f.length);
                    String country = country(f[1]);
                    long id = Long.parseLong(f[2].trim());
                    LocalDate start = LocalDate.parse(f[3].trim());
                    LocalDate end = LocalDate.parse(f[4].trim());
                    if (end.isBefore(start)) throw new IllegalArgumentException("end_date before start_date");
                    StringBuilder title = new StringBuilder(f[5]);
                    for (int i = 6; i < f.length; i++) title.append('\t').append(f[i]);
                    List<Holiday> list = holidays.get(country);
                    if (list == null) {
                        list = new ArrayList<Holiday>();
                        holidays.put(country, list);
                    }
                    list.add(new Holiday(id, title.toString().trim(), start.toString(), end.toString()));
                } else if ("ads".equals(kind)) {
                    // ads CC id app_id banner_ad_id banner_status inertial_ads_id inertial_status
                    if (f.length != 8) throw new IllegalArgumentException("expected 8 columns, found " + f.length);
                    String country = country(f[1]);
                    if (adPrefs.containsKey(country)) throw new IllegalArgumentException("second ads row for " + country);
                    adPrefs.put(country, new AdPrefs(Long.parseLong(f[2].trim()), f[3].trim(), f[4].trim(),
                            status(f[5]), f[6].trim(), status(f[7])));
                } else {
                    throw new IllegalArgumentException("unknown row kind '" + kind + "' (want holiday or ads)");
                }
            } catch (DateTimeParseException e) {
                throw new IllegalArgumentException(where + "bad date (want yyyy-MM-dd): " + e.getParsedString(), e);
            } catch (IllegalArgumentException e) {
                throw new IllegalArgumentException(where + e.getMessage(), e);
            }
        }
    }

    private static String country(String s) {
        String c = s.trim().toUpperCase(Locale.ROOT);
        if (!c.matches("[A-Z]{2}")) throw new IllegalArgumentException("bad country code '" + s + "'");
        return c;
    }

    private static String status(String s) {
        String v = s.trim();
        Integer.parseInt(v); // the app parses it with String.toInt(10)
        return v;
    }

    // ---------------------------------------------------------------- command line

    public static void main(String[] args) throws IOException {
        int port = DEFAULT_PORT;
        Path dataFile = DEFAULT_DATA_FILE;
        String bind = null;
        List<String> fail = new ArrayList<String>();
        int positional = 0;
        for (int i = 0; i < args.length; i++) {
            String a = args[i];
            if (("--fail".equals(a) || "--bind".equals(a)) && i + 1 < args.length) {
                if ("--fail".equals(a)) fail.add(args[++i]);
                else bind = args[++i];
            } else if ("-h".equals(a) || "--help".equals(a)) {
                System.out.println("usage: java stubs/host/java/com/galberex/stubs/HolidayServer.java"
                        + " [port (default " + DEFAULT_PORT + ")] [dataFile (default " + DEFAULT_DATA_FILE + ")]"
                        + " [--fail BASE]... [--bind ADDR (default loopback)]");
                return;
            } else if (positional == 0) {
                port = Integer.parseInt(a);
                positional++;
            } else if (positional == 1) {
                dataFile = Paths.get(a);
                positional++;
            } else {
                System.err.println("unexpected argument: " + a);
                System.exit(2);
            }
        }

        final HolidayServer server = start(bind, port, dataFile);
        server.setVerbose(true);
        for (String b : fail) server.failBase(b);
        Runtime.getRuntime().addShutdownHook(new Thread(new Runnable() {
            @Override
            public void run() {
                server.stop();
            }
        }));
        System.out.println("HolidayServer on " + server.origin() + " serving " + dataFile.toAbsolutePath());
        System.out.println("  bases " + BASES + (server.failing.isEmpty() ? "" : ", failing " + server.failing));
        System.out.println("  countries with holidays " + server.holidays.keySet()
                + ", with ad settings " + server.adPrefs.keySet());
        System.out.println("  e.g. " + server.origin() + "/www/api/events/gba?alias=US, "
                + server.origin() + "/api/ad-mob/app?id=US");
        System.out.println("  app: -D" + ORIGIN_PROPERTY + "=" + server.origin());
    }
}
