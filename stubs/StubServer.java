/*
 * Stand-in for the servers the app calls: the config API (languageytapirequest.php), the server
 * time (date.php), the files the config points at (plist zip, learning catalogue zip, activity
 * zips, thumbnails, videos in each quality and an HLS playlist for them) and the Spotify token
 * swap and Web API. It is not the real service: it runs on this machine only (127.0.0.1), answers
 * from its own data files (stubs/data) and computes each answer from the request.
 *
 *   java stubs/StubServer.java --dir target/stub --time-limit 3600
 *        [--data stubs/data] [--https-port 443] [--http-port 80] [--password stubtrust]
 *
 * At start it writes into --dir: a self-signed certificate for every host it serves (server.p12,
 * server.pem), a trust store holding it (truststore.jks), a hosts file mapping those hosts to
 * 127.0.0.1 (hosts), the JVM options that point a JVM at it (jvm-args), its pid (pid) and, once it
 * listens, the file "ready". While it runs it appends every request to requests.log and keeps what
 * clients sent (watch counts, activity uploads, follow state) in state.json.
 * It stops after --time-limit seconds, when a file named "stop" appears in --dir, or on SIGTERM.
 * JDK 17 only, no other library.
 */

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Path2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServer {

    static final SecureRandom RANDOM = new SecureRandom();
    /** Made at start: the config's per-device secrets differ from one run of the server to the next. */
    static final String deviceSalt = hex(randomBytes(16));
    /** Fixed time for zip entries, so a zip built twice from the same data has the same bytes. */
    static final long ZIP_ENTRY_TIME = 1_700_000_000_000L;

    final Path stateDir;
    final Path dataDir;
    final String password;
    final Map<String, Object> server;
    final Data data;
    final Spotify spotify;
    final State state = new State();
    final Map<String, byte[]> imageCache = new ConcurrentHashMap<>();
    final List<String> hosts;
    HttpsServer https;
    HttpServer http;
    volatile boolean stopped;

    public static void main(String[] args) throws Exception {
        System.setProperty("java.awt.headless", "true");
        Map<String, String> opts = parseArgs(args);
        if (opts == null) {
            System.err.println("usage: java stubs/StubServer.java --dir DIR --time-limit SECONDS"
                    + " [--data stubs/data] [--https-port 443] [--http-port 80] [--password stubtrust]");
            System.exit(2);
        }
        Path dir = Paths.get(opts.get("dir")).toAbsolutePath();
        Path data = Paths.get(opts.getOrDefault("data", "stubs/data")).toAbsolutePath();
        long limitSeconds = Long.parseLong(opts.get("time-limit"));
        int httpsPort = Integer.parseInt(opts.getOrDefault("https-port", "443"));
        int httpPort = Integer.parseInt(opts.getOrDefault("http-port", "80"));
        String password = opts.getOrDefault("password", "stubtrust");
        if (!Files.isDirectory(data)) {
            System.err.println("stub: no data folder " + data + " (run from the repository root or give --data)");
            System.exit(2);
        }
        StubServer stub = new StubServer(dir, data, password);
        stub.start(httpsPort, httpPort, limitSeconds);
    }

    static Map<String, String> parseArgs(String[] args) {
        Map<String, String> opts = new HashMap<>();
        for (int i = 0; i < args.length; i++) {
            if (!args[i].startsWith("--") || i + 1 >= args.length) {
                return null;
            }
            opts.put(args[i].substring(2), args[++i]);
        }
        return opts.containsKey("dir") && opts.containsKey("time-limit") ? opts : null;
    }

    StubServer(Path stateDir, Path dataDir, String password) throws Exception {
        this.stateDir = stateDir;
        this.dataDir = dataDir;
        this.password = password;
        this.server = Json.object(Json.parse(read(dataDir.resolve("server.json"))));
        this.data = new Data();
        this.spotify = new Spotify(Json.object(Json.parse(read(dataDir.resolve("spotify/spotify.json")))));
        this.hosts = hostNames();
    }

    // ------------------------------------------------------------------------------------------
    // start, stop

    void start(int httpsPort, int httpPort, long limitSeconds) throws Exception {
        Files.createDirectories(stateDir);
        Path pidFile = stateDir.resolve("pid");
        if (Files.exists(pidFile)) {
            long other = Long.parseLong(Files.readString(pidFile).trim());
            boolean running = ProcessHandle.of(other).filter(ProcessHandle::isAlive)
                    .map(h -> h.info().commandLine().map(c -> c.contains("StubServer")).orElse(true)).orElse(false);
            if (other != ProcessHandle.current().pid() && running) {
                System.err.println("stub: already running with " + stateDir + " (pid " + other + ")");
                System.exit(1);
            }
        }
        Files.deleteIfExists(stateDir.resolve("stop"));
        Files.deleteIfExists(stateDir.resolve("ready"));
        makeCertificate(hosts, limitSeconds);
        writeHostsFile(hosts);
        String jvmArgs = "-Djdk.net.hosts.file=" + stateDir.resolve("hosts")
                + " -Djavax.net.ssl.trustStore=" + stateDir.resolve("truststore.jks")
                + " -Djavax.net.ssl.trustStorePassword=" + password;
        Files.writeString(stateDir.resolve("jvm-args"), jvmArgs + "\n");
        Files.writeString(stateDir.resolve("pid"), ProcessHandle.current().pid() + "\n");
        state.save();

        InetAddress loopback = InetAddress.getByAddress(new byte[]{127, 0, 0, 1});
        ExecutorService pool = Executors.newFixedThreadPool(8, r -> {
            Thread t = new Thread(r, "stub-http");
            t.setDaemon(true);
            return t;
        });
        https = HttpsServer.create(new InetSocketAddress(loopback, httpsPort), 64);
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        https.createContext("/", ex -> handle(ex, "https"));
        https.setExecutor(pool);
        http = HttpServer.create(new InetSocketAddress(loopback, httpPort), 64);
        http.createContext("/", ex -> handle(ex, "http"));
        http.setExecutor(pool);
        https.start();
        http.start();
        Runtime.getRuntime().addShutdownHook(new Thread(() -> stop("signal")));

        Files.writeString(stateDir.resolve("ready"), Instant.now() + "\n");
        System.out.println("stub: stand-in servers listening on 127.0.0.1:" + httpsPort + " (https) and :" + httpPort
                + " (http) for " + String.join(", ", hosts));
        System.out.println("stub: point a JVM at them with " + jvmArgs);
        System.out.println("stub: stops in " + limitSeconds + " s, on " + stateDir.resolve("stop") + " or on SIGTERM");
        System.out.flush();

        long deadline = System.currentTimeMillis() + limitSeconds * 1000;
        Path stopFile = stateDir.resolve("stop");
        while (!stopped) {
            if (Files.exists(stopFile)) {
                stop("stop file");
                break;
            }
            if (System.currentTimeMillis() >= deadline) {
                stop("time limit");
                break;
            }
            Thread.sleep(200);
        }
        System.exit(0);
    }

    synchronized void stop(String why) {
        if (stopped) {
            return;
        }
        stopped = true;
        try {
            Files.deleteIfExists(stateDir.resolve("ready"));
        } catch (IOException ignored) {
        }
        if (https != null) {
            https.stop(0);
        }
        if (http != null) {
            http.stop(0);
        }
        log("stopped (" + why + ")");
        System.out.println("stub: stopped (" + why + ")");
        System.out.flush();
    }

    /** The hosts of server.json, the hosts of every URL it hands out, localhost and this machine's name. */
    List<String> hostNames() {
        Set<String> hosts = new LinkedHashSet<>();
        for (Object h : Json.list(server.get("hosts"))) {
            hosts.add(((String) h).toLowerCase(Locale.ROOT));
        }
        for (Object url : Json.object(server.get("urls")).values()) {
            hosts.add(URI.create((String) url).getHost().toLowerCase(Locale.ROOT));
        }
        hosts.add(URI.create(spotify.imageBase).getHost().toLowerCase(Locale.ROOT));
        return new ArrayList<>(hosts);
    }

    void writeHostsFile(List<String> hosts) throws IOException {
        StringBuilder sb = new StringBuilder("# written by stubs/StubServer.java: every host the app calls is this machine\n");
        sb.append("127.0.0.1 localhost\n");
        for (String h : hosts) {
            sb.append("127.0.0.1 ").append(h).append('\n');
        }
        try {
            // Lookups of the machine's own name go through this file too while it is in use.
            String self = InetAddress.getLocalHost().getHostName();
            if (!self.isEmpty() && !hosts.contains(self) && !self.equals("localhost")) {
                sb.append("127.0.0.1 ").append(self).append('\n');
            }
        } catch (IOException ignored) {
        }
        Files.writeString(stateDir.resolve("hosts"), sb.toString());
    }

    /** A new key pair and self-signed certificate (SAN = every host) and a trust store holding it. */
    void makeCertificate(List<String> hosts, long limitSeconds) throws Exception {
        Path p12 = stateDir.resolve("server.p12");
        Path pem = stateDir.resolve("server.pem");
        Path trust = stateDir.resolve("truststore.jks");
        Files.deleteIfExists(p12);
        Files.deleteIfExists(pem);
        Files.deleteIfExists(trust);
        StringBuilder san = new StringBuilder();
        for (String h : hosts) {
            san.append("dns:").append(h).append(',');
        }
        san.append("dns:localhost,ip:127.0.0.1");
        long days = Math.max(2, limitSeconds / 86400 + 2);
        String keytool = Paths.get(System.getProperty("java.home"), "bin", "keytool").toString();
        run(keytool, "-genkeypair", "-alias", "stub", "-keyalg", "RSA", "-keysize", "2048",
                "-startdate", "-1d", "-validity", String.valueOf(days),
                "-dname", "CN=Stand-in app servers, O=stubs", "-ext", "SAN=" + san,
                "-keystore", p12.toString(), "-storetype", "PKCS12", "-storepass", password, "-keypass", password);
        run(keytool, "-exportcert", "-rfc", "-alias", "stub", "-keystore", p12.toString(), "-storetype", "PKCS12",
                "-storepass", password, "-file", pem.toString());
        run(keytool, "-importcert", "-noprompt", "-alias", "stub", "-file", pem.toString(),
                "-keystore", trust.toString(), "-storetype", "JKS", "-storepass", password);
    }

    static void run(String... command) throws Exception {
        Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (p.waitFor() != 0) {
            throw new IOException(command[0] + " " + command[1] + " failed: " + out);
        }
    }

    SSLContext sslContext() throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(stateDir.resolve("server.p12"))) {
            ks.load(in, password.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, password.toCharArray());
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    // ------------------------------------------------------------------------------------------
    // requests

    /** One request: what it asked for, and the answer. */
    static final class Exchange {
        final HttpExchange ex;
        final String scheme;
        final String method;
        final String host;
        final String path;
        final Map<String, String> query;
        Map<String, String> form;
        int status;
        long sent;
        String note = "";

        Exchange(HttpExchange ex, String scheme) {
            this.ex = ex;
            this.scheme = scheme;
            this.method = ex.getRequestMethod().toUpperCase(Locale.ROOT);
            String h = ex.getRequestHeaders().getFirst("Host");
            if (h == null) {
                h = "";
            }
            int colon = h.lastIndexOf(':');
            if (colon > 0 && h.indexOf(']') < colon) {
                h = h.substring(0, colon);
            }
            this.host = h.toLowerCase(Locale.ROOT);
            this.path = decode(ex.getRequestURI().getRawPath());
            this.query = parseForm(ex.getRequestURI().getRawQuery());
        }

        /** Query parameters, then (for a form POST) the body's parameters over them. */
        Map<String, String> params() throws IOException {
            if (form == null) {
                form = new LinkedHashMap<>(query);
                byte[] body = ex.getRequestBody().readAllBytes();
                if (body.length > 0) {
                    form.putAll(parseForm(new String(body, StandardCharsets.UTF_8)));
                }
            }
            return form;
        }

        String header(String name) {
            return ex.getRequestHeaders().getFirst(name);
        }
    }

    void handle(HttpExchange raw, String scheme) {
        Exchange ex = null;
        try {
            ex = new Exchange(raw, scheme);
            route(ex);
        } catch (Throwable t) {
            t.printStackTrace();
            if (ex == null) {
                try {
                    raw.sendResponseHeaders(400, -1);
                } catch (IOException ignored) {
                }
            } else if (ex.status == 0) {
                try {
                    sendJson(ex, 500, error(500, "stub error: " + t));
                } catch (IOException ignored) {
                }
            }
        } finally {
            if (ex != null) {
                log(ex.scheme + " " + ex.method + " " + ex.host + raw.getRequestURI().getRawPath()
                        + (raw.getRequestURI().getRawQuery() != null ? "?" + raw.getRequestURI().getRawQuery() : "")
                        + " -> " + ex.status + " " + ex.sent + (ex.note.isEmpty() ? "" : " " + ex.note));
            }
            raw.close();
        }
    }

    void route(Exchange ex) throws Exception {
        if (!hosts.contains(ex.host)) {
            sendText(ex, 421, "this stand-in does not serve " + ex.host);
            return;
        }
        if (ex.host.equals(server.get("spotifyWebApiHost"))) {
            spotify.webApi(ex);
            return;
        }
        if (ex.path.equals(server.get("apiPath"))) {
            api(ex);
            return;
        }
        if (ex.path.equals(server.get("timePath"))) {
            time(ex);
            return;
        }
        if (Json.list(server.get("tokenSwapPaths")).contains(ex.path)) {
            spotify.tokenSwap(ex);
            return;
        }
        URI imageBase = URI.create(spotify.imageBase);
        if (ex.host.equals(imageBase.getHost()) && ex.path.startsWith(imageBase.getPath())) {
            String name = ex.path.substring(imageBase.getPath().length());
            if (spotify.imageNames().contains(name)) {
                sendFile(ex, image("picture", 300, 300, "spotify/" + name, null), contentType(name));
            } else {
                sendText(ex, 404, "no such image");
            }
            return;
        }
        // The files the config points at: the longest base URL that the request falls under.
        String best = null;
        String rest = null;
        Map<String, Object> urls = Json.object(server.get("urls"));
        for (Map.Entry<String, Object> e : urls.entrySet()) {
            URI u = URI.create((String) e.getValue());
            if (u.getHost().equalsIgnoreCase(ex.host) && ex.path.startsWith(u.getPath())
                    && (best == null || u.getPath().length() > URI.create((String) urls.get(best)).getPath().length())) {
                best = e.getKey();
                rest = ex.path.substring(u.getPath().length());
            }
        }
        if (best == null) {
            sendText(ex, 404, "not found");
            return;
        }
        if (!ex.method.equals("GET") && !ex.method.equals("HEAD")) {
            ex.ex.getResponseHeaders().set("Allow", "GET, HEAD");
            sendText(ex, 405, "files are read with GET or HEAD");
            return;
        }
        files(ex, best, rest);
    }

    // ------------------------------------------------------------------------------------------
    // the config API: languageytapirequest.php, POST reqId=...

    void api(Exchange ex) throws Exception {
        Map<String, String> p = ex.params();
        String reqId = p.getOrDefault("reqId", "");
        ex.note = "reqId=" + reqId;
        switch (reqId) {
            case "14":
                sendJson(ex, 200, config(p));
                break;
            case "13":
                sendJson(ex, 200, freeTrial(p));
                break;
            case "15":
                sendJson(ex, 200, watchCountUpload(p));
                break;
            case "11":
                sendJson(ex, 200, watchCountRanking(p));
                break;
            case "2":
                sendJson(ex, 200, search(p));
                break;
            case "17":
                sendJson(ex, 200, trackUpload(p));
                break;
            default:
                sendJson(ex, 400, status(400, reqId.isEmpty() ? "no reqId" : "unknown reqId " + reqId));
        }
    }

    /** reqId 14: base URLs (encrypted with the key the app builds from "data"), versions, trial status. */
    Map<String, Object> config(Map<String, String> p) throws Exception {
        String plistVersion = (String) Json.object(server.get("versions")).get("plist");
        String learningVersion = (String) Json.object(server.get("versions")).get("learning");
        float clientPlist = parseVersion(p.get("version"));
        float clientNewVideo = parseVersion(p.get("newvideoversion"));
        String language = p.get("appLanguage");

        // The server's half of the key: one per device for as long as this server runs (the app
        // stores it with the answer and builds the key from it and its own suffix).
        String secret = hex(sha256((deviceSalt + p.getOrDefault("deviceId", "")).getBytes(StandardCharsets.UTF_8))).substring(0, 32);
        String key = secret + server.get("keySuffix");
        Map<String, Object> urls = Json.object(server.get("urls"));
        List<Object> plain = Json.list(server.get("plainUrls"));

        Map<String, Object> info = new LinkedHashMap<>();
        info.put("FreeTrialStatus", Json.map("freeSubscription", List.of(trialRecord(p))));
        for (String k : List.of("BaseUrl", "144p_url", "270p_url", "414p_url", "576p_url", "720p_url", "hls_url",
                "learning_url", "learning_game_url", "learning_cb_url", "learning_zip_info")) {
            info.put(k, plain.contains(k) ? urls.get(k) : encrypt(key, (String) urls.get(k)));
        }
        info.put("YTThumbUrl", urls.get("YTThumbUrl"));
        info.put("version", plistVersion);
        info.put("new_video_version", data.newVideoVersion(plistVersion));

        // flag 1: the app's plist is older than ours, so it downloads ours (zip_info);
        // otherwise it keeps its own and merges the videos added since its new-video version.
        int flag = clientPlist < parseVersion(plistVersion) ? 1 : 0;
        Map<String, Object> list = new LinkedHashMap<>();
        list.put("flag", flag);
        list.put("zip_info", encrypt(key, urls.get("zip_info") + "?version=" + plistVersion));
        list.put("more_apps_flag", data.moreApps.isEmpty() ? 0 : 1);
        list.put("more_apps", data.moreApps);
        info.put("list", list);
        info.put("newvideodetails", flag == 1 ? List.of() : data.newVideosAfter(clientNewVideo, language));

        Map<String, Object> r = new LinkedHashMap<>();
        r.put("status_code", 200);
        r.put("data", secret);
        r.put("learning_version", learningVersion);
        r.put("information", info);
        r.put("latest_video_id", data.latestVideoIds(language));
        r.put("search_key_words", data.searchKeyWords(language));
        state.countConfig();
        return r;
    }

    /** The free-trial record of the asking device. No stand-in grants a trial: it is always "New". */
    Map<String, Object> trialRecord(Map<String, String> p) {
        Map<String, Object> t = new LinkedHashMap<>();
        t.put("deviceId", p.getOrDefault("deviceId", ""));
        t.put("productId", p.getOrDefault("productId", (String) server.get("productId")));
        t.put("status", "New");
        t.put("purchaseTimeStamp", 0);
        t.put("expiryTimeStamp", 0);
        return t;
    }

    /** reqId 13: free-trial / promo status of the device. */
    Map<String, Object> freeTrial(Map<String, String> p) {
        if (p.getOrDefault("deviceId", "").isEmpty()) {
            return status(400, "no deviceId");
        }
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("status_code", 200);
        r.put("freeSubscription", List.of(trialRecord(p)));
        return r;
    }

    /** reqId 15: the device's watch counts, added to the totals. */
    Map<String, Object> watchCountUpload(Map<String, String> p) {
        Object parsed;
        try {
            parsed = Json.parse(p.getOrDefault("videoWatchDetail", ""));
        } catch (RuntimeException e) {
            return status(400, "videoWatchDetail is not JSON");
        }
        if (!(parsed instanceof List)) {
            return status(400, "videoWatchDetail is not a list");
        }
        int added = 0;
        List<String> unknown = new ArrayList<>();
        for (Object o : (List<?>) parsed) {
            if (!(o instanceof Map)) {
                continue;
            }
            Map<?, ?> m = (Map<?, ?>) o;
            String id = String.valueOf(m.get("videoId"));
            if (!data.videos.containsKey(id)) {
                unknown.add(id);
                continue;
            }
            state.addWatch(id, num(m.get("videoWatchCount")), num(m.get("OptimizedVideoWatchCount")),
                    num(m.get("videoWatchedDuration")));
            added++;
        }
        Map<String, Object> r = status(200, "ok");
        r.put("updated", added);
        r.put("unknownVideoIds", unknown);
        return r;
    }

    /** reqId 11: the totals of every video (of the language asked for), ranked. */
    Map<String, Object> watchCountRanking(Map<String, String> p) {
        String language = p.get("appLanguage");
        Map<String, long[]> totals = state.watchTotals();
        List<String> ids = new ArrayList<>();
        for (String id : totals.keySet()) {
            if (language == null || language.equals(data.videos.get(id).get("VideoLanguage"))) {
                ids.add(id);
            }
        }
        ids.sort(Comparator.comparingLong((String id) -> -totals.get(id)[0]).thenComparing(id -> id));
        Map<String, Object> details = new LinkedHashMap<>();
        int rank = 1;
        for (String id : ids) {
            long[] t = totals.get(id);
            Map<String, Object> d = new LinkedHashMap<>();
            d.put("videoWatchCount", t[0]);
            d.put("OptimizedVideoWatchCount", t[1]);
            d.put("videoWatchedDuration", t[2]);
            d.put("rank", rank++);
            details.put(id, d);
        }
        Map<String, Object> r = status(200, "ok");
        r.put("videoWatchDetails", details);
        return r;
    }

    /** reqId 2: the videos whose tags or names hold one of the search terms. */
    Map<String, Object> search(Map<String, String> p) {
        List<String> terms = new ArrayList<>();
        String raw = p.getOrDefault("searchString", "");
        try {
            Object parsed = Json.parse(raw);
            if (parsed instanceof List) {
                for (Object o : (List<?>) parsed) {
                    terms.add(String.valueOf(o).toLowerCase(Locale.ROOT).trim());
                }
            } else {
                terms.add(String.valueOf(parsed).toLowerCase(Locale.ROOT).trim());
            }
        } catch (RuntimeException e) {
            terms.add(raw.toLowerCase(Locale.ROOT).trim());
        }
        terms.removeIf(String::isEmpty);
        if (terms.isEmpty()) {
            return status(400, "no search terms");
        }
        String language = p.get("appLanguage");
        List<Object> found = new ArrayList<>();
        for (Map<String, Object> v : data.videos.values()) {
            if (language != null && !language.equals(v.get("VideoLanguage"))) {
                continue;
            }
            String text = (v.get("SearchTags") + "," + v.get("DisplayName")).toLowerCase(Locale.ROOT);
            if (terms.stream().anyMatch(text::contains)) {
                Map<String, Object> hit = new LinkedHashMap<>(v);
                found.add(hit);
            }
        }
        Map<String, Object> r = status(200, "ok");
        r.put("searchResult", found);
        return r;
    }

    /** reqId 17: the learning activity counts of a device, added to the totals. */
    Map<String, Object> trackUpload(Map<String, String> p) {
        Object parsed;
        try {
            parsed = Json.parse(p.getOrDefault("activityDetail", ""));
        } catch (RuntimeException e) {
            return status(400, "activityDetail is not JSON");
        }
        if (!(parsed instanceof List)) {
            return status(400, "activityDetail is not a list");
        }
        int received = 0;
        List<String> unknown = new ArrayList<>();
        for (Object o : (List<?>) parsed) {
            if (!(o instanceof Map)) {
                continue;
            }
            Map<?, ?> m = (Map<?, ?>) o;
            String activity = String.valueOf(m.get("activityId"));
            if (!data.activityIds.contains(activity)) {
                unknown.add(activity);
                continue;
            }
            state.addActivity(String.valueOf(m.get("parentId")) + "/" + activity, num(m.get("initiatedCount")),
                    num(m.get("partialCount")), num(m.get("count")));
            received++;
        }
        Map<String, Object> r = status(200, "ok");
        r.put("received", received);
        r.put("unknownActivityIds", unknown);
        return r;
    }

    // ------------------------------------------------------------------------------------------
    // server time: date.php?type=2 gives epoch milliseconds as text

    void time(Exchange ex) throws IOException {
        Map<String, String> p = ex.params();
        if (!"2".equals(p.get("type"))) {
            sendText(ex, 400, "type must be 2 (epoch milliseconds)");
            return;
        }
        long now = System.currentTimeMillis();
        // A test can fix the server's clock by writing epoch milliseconds into <dir>/clock.
        Path clock = stateDir.resolve("clock");
        if (Files.exists(clock)) {
            now = Long.parseLong(Files.readString(clock).trim());
        }
        sendText(ex, 200, String.valueOf(now));
    }

    // ------------------------------------------------------------------------------------------
    // files: thumbnails, videos, HLS, learning zips and thumbnails, the plist and catalogue zips

    void files(Exchange ex, String base, String rest) throws Exception {
        switch (base) {
            case "BaseUrl":
            case "YTThumbUrl":
                if (data.thumbnailNames.contains(rest)) {
                    int[] size = size(server.get("thumbnailSize"));
                    sendFile(ex, image("picture", size[0], size[1], "thumb/" + rest, null), contentType(rest));
                    return;
                }
                break;
            case "moreapps":
                if (data.moreAppIcons.contains(rest)) {
                    sendFile(ex, image("picture", 192, 192, "moreapps/" + rest, null), contentType(rest));
                    return;
                }
                break;
            case "144p_url":
            case "270p_url":
            case "414p_url":
            case "576p_url":
            case "720p_url":
                if (rest.endsWith(".mp4") && data.videos.containsKey(rest.substring(0, rest.length() - 4))) {
                    sendFile(ex, data.video(base.substring(0, base.indexOf('_'))).bytes, "video/mp4");
                    return;
                }
                break;
            case "hls_url":
                if (hls(ex, rest)) {
                    return;
                }
                break;
            case "learning_url":
                if (learning(ex, rest)) {
                    return;
                }
                break;
            case "learning_game_url":
            case "learning_cb_url": {
                String type = base.equals("learning_game_url") ? "GAME" : "FUN COLORING";
                byte[] zip = data.zipByAssetName(type, rest);
                if (zip != null) {
                    sendFile(ex, zip, "application/zip");
                    return;
                }
                break;
            }
            case "learning_zip_info":
                if (rest.isEmpty()) {
                    sendFile(ex, data.catalogueZip, "application/zip");
                    return;
                }
                break;
            case "zip_info":
                if (rest.isEmpty()) {
                    sendFile(ex, data.plistZip, "application/zip");
                    return;
                }
                break;
            default:
                break;
        }
        sendText(ex, 404, "not found");
    }

    /**
     * HLS for a known video: <id>/<id>.m3u8 is the master playlist (one variant per quality),
     * <id>/<quality>/index.m3u8 the media playlist, whose segments are byte ranges of
     * <id>/<quality>/video.mp4 (the fragmented MP4 of that quality: its header, then one range per
     * fragment).
     */
    boolean hls(Exchange ex, String rest) throws Exception {
        String[] parts = rest.split("/");
        List<Object> qualities = new ArrayList<>(Json.object(server.get("qualities")).keySet());   // one variant per clip
        if (parts.length == 2 && data.videos.containsKey(parts[0]) && parts[1].equals(parts[0] + ".m3u8")) {
            StringBuilder m = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:7\n#EXT-X-INDEPENDENT-SEGMENTS\n");
            for (Object q : qualities) {
                Video v = data.video((String) q);
                m.append("#EXT-X-STREAM-INF:BANDWIDTH=").append(v.bandwidth())
                        .append(",RESOLUTION=").append(v.width).append('x').append(v.height);
                if (v.codec != null) {
                    m.append(",CODECS=\"").append(v.codec).append('"');
                }
                m.append('\n').append(q).append("/index.m3u8\n");
            }
            sendFile(ex, m.toString().getBytes(StandardCharsets.UTF_8), "application/vnd.apple.mpegurl");
            return true;
        }
        if (parts.length == 3 && data.videos.containsKey(parts[0]) && qualities.contains(parts[1])) {
            Video v = data.video(parts[1]);
            if (parts[2].equals("index.m3u8")) {
                double longest = 0;
                for (double d : v.fragmentSeconds) {
                    longest = Math.max(longest, d);
                }
                StringBuilder m = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:7\n");
                m.append("#EXT-X-TARGETDURATION:").append((long) Math.ceil(longest)).append('\n');
                m.append("#EXT-X-MEDIA-SEQUENCE:0\n#EXT-X-PLAYLIST-TYPE:VOD\n#EXT-X-INDEPENDENT-SEGMENTS\n");
                m.append("#EXT-X-MAP:URI=\"video.mp4\",BYTERANGE=\"").append(v.headerLength).append("@0\"\n");
                for (int i = 0; i < v.fragmentOffsets.size(); i++) {
                    m.append(String.format(Locale.ROOT, "#EXTINF:%.3f,%n", v.fragmentSeconds.get(i)));
                    m.append("#EXT-X-BYTERANGE:").append(v.fragmentLengths.get(i)).append('@')
                            .append(v.fragmentOffsets.get(i)).append("\nvideo.mp4\n");
                }
                m.append("#EXT-X-ENDLIST\n");
                sendFile(ex, m.toString().getBytes(StandardCharsets.UTF_8), "application/vnd.apple.mpegurl");
                return true;
            }
            if (parts[2].equals("video.mp4")) {
                sendFile(ex, v.bytes, "video/mp4");
                return true;
            }
        }
        return false;
    }

    /**
     * Learning files under the base learning URL, as PackUtil builds their URLs from the catalogue:
     * <pack>/<thumb>, <pack>/<activity>/<thumb>, <pack>/<activity>/<level parent>_<level thumb>
     * and <pack>/<activity>/<asset zip>.
     */
    boolean learning(Exchange ex, String rest) throws Exception {
        String[] parts = rest.split("/");
        int[] size = size(server.get("learningThumbnailSize"));
        if (parts.length == 2) {
            Map<String, Object> pack = data.packs.get(parts[0]);
            if (pack != null && parts[1].equals(pack.get("ThumbName"))) {
                sendFile(ex, image("picture", size[0], size[1], "learning/" + rest, (String) pack.get("BgColor")), contentType(rest));
                return true;
            }
            return false;
        }
        if (parts.length != 3) {
            return false;
        }
        Map<String, Object> act = data.activities.get(parts[1]);
        if (act == null || !parts[0].equals(act.get("ParentId"))) {
            return false;
        }
        String file = parts[2];
        if (file.equals(act.get("ThumbName"))) {
            sendFile(ex, image("picture", size[0], size[1], "learning/" + rest, (String) act.get("BgColor")), contentType(file));
            return true;
        }
        for (Object l : Json.list(act.get("Levels"))) {
            Map<String, Object> level = Json.object(l);
            if (file.equals(level.get("ParentId") + "_" + level.get("ThumbName"))) {
                sendFile(ex, image("picture", size[0], size[1], "learning/" + rest, (String) level.get("BgColor")), contentType(file));
                return true;
            }
        }
        if (Json.object(act.get("Assets")).containsValue(file)) {
            byte[] zip = data.activityZips.get(parts[1]);
            if (zip != null) {
                sendFile(ex, zip, "application/zip");
                return true;
            }
        }
        return false;
    }

    // ------------------------------------------------------------------------------------------
    // answers

    /** A file's bytes, honouring HEAD and a single "Range: bytes=a-b" as HTTP/1.1 servers do. */
    static void sendFile(Exchange ex, byte[] body, String type) throws IOException {
        Headers h = ex.ex.getResponseHeaders();
        h.set("Content-Type", type);
        h.set("Accept-Ranges", "bytes");
        h.set("ETag", "\"" + hex(sha256(body)).substring(0, 16) + "\"");
        long length = body.length;
        long start = 0;
        long end = length - 1;
        int status = 200;
        String range = ex.header("Range");
        if (range != null && range.startsWith("bytes=") && !range.contains(",")) {
            String spec = range.substring(6).trim();
            int dash = spec.indexOf('-');
            try {
                if (dash >= 0) {
                    String a = spec.substring(0, dash).trim();
                    String b = spec.substring(dash + 1).trim();
                    if (a.isEmpty()) {
                        long n = Long.parseLong(b);
                        start = Math.max(0, length - n);
                        end = n == 0 ? -1 : length - 1;
                    } else {
                        start = Long.parseLong(a);
                        end = b.isEmpty() ? length - 1 : Math.min(Long.parseLong(b), length - 1);
                    }
                    if (start >= length || end < start) {
                        h.set("Content-Range", "bytes */" + length);
                        ex.status = 416;
                        ex.ex.sendResponseHeaders(416, -1);
                        return;
                    }
                    status = 206;
                    h.set("Content-Range", "bytes " + start + "-" + end + "/" + length);
                }
            } catch (NumberFormatException e) {
                start = 0;
                end = length - 1;
                status = 200;
            }
        }
        long count = end - start + 1;
        ex.status = status;
        if (ex.method.equals("HEAD")) {
            h.set("Content-Length", String.valueOf(count));
            ex.ex.sendResponseHeaders(status, -1);
            return;
        }
        ex.ex.sendResponseHeaders(status, count == 0 ? -1 : count);
        try (OutputStream out = ex.ex.getResponseBody()) {
            out.write(body, (int) start, (int) count);
        }
        ex.sent = count;
    }

    static void sendJson(Exchange ex, int status, Object body) throws IOException {
        send(ex, status, Json.write(body).getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
    }

    static void sendText(Exchange ex, int status, String body) throws IOException {
        send(ex, status, body.getBytes(StandardCharsets.UTF_8), "text/plain; charset=utf-8");
    }

    static void send(Exchange ex, int status, byte[] body, String type) throws IOException {
        ex.ex.getResponseHeaders().set("Content-Type", type);
        ex.status = status;
        if (ex.method.equals("HEAD") || body.length == 0) {
            ex.ex.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
            ex.ex.sendResponseHeaders(status, -1);
            return;
        }
        ex.ex.sendResponseHeaders(status, body.length);
        try (OutputStream out = ex.ex.getResponseBody()) {
            out.write(body);
        }
        ex.sent = body.length;
    }

    static Map<String, Object> status(int code, String message) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("status_code", code);
        r.put("message", message);
        return r;
    }

    static Map<String, Object> error(int code, String message) {
        return Json.map("error", Json.map("status", code, "message", message));
    }

    static String contentType(String name) {
        String n = name.toLowerCase(Locale.ROOT);
        if (n.endsWith(".png")) {
            return "image/png";
        }
        if (n.endsWith(".jpg") || n.endsWith(".jpeg")) {
            return "image/jpeg";
        }
        if (n.endsWith(".mp3")) {
            return "audio/mpeg";
        }
        if (n.endsWith(".json")) {
            return "application/json; charset=utf-8";
        }
        return "application/octet-stream";
    }

    // ------------------------------------------------------------------------------------------
    // the config protocol's cipher (the app's crypto.EncryptDecrypt decrypts it):
    // hex( nonce (12 bytes) | AES-256-GCM ciphertext | tag (16 bytes) ), key = SHA-256(secret)

    static String encrypt(String secret, String plain) throws Exception {
        byte[] nonce = randomBytes(12);
        Cipher c = Cipher.getInstance("AES/GCM/NoPadding");
        c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(sha256(secret.getBytes(StandardCharsets.UTF_8)), "AES"),
                new GCMParameterSpec(128, nonce));
        byte[] sealed = c.doFinal(plain.getBytes(StandardCharsets.UTF_8));
        byte[] out = new byte[nonce.length + sealed.length];
        System.arraycopy(nonce, 0, out, 0, nonce.length);
        System.arraycopy(sealed, 0, out, nonce.length, sealed.length);
        return hex(out);
    }

    // ------------------------------------------------------------------------------------------
    // the data: plist, new videos, more apps, learning catalogue and activity zips, videos

    final class Data {
        /** Every video of the served plist (the plist's and the new ones), by id, with its language. */
        final Map<String, Map<String, Object>> videos = new LinkedHashMap<>();
        final List<Map<String, Object>> newVideos = new ArrayList<>();
        final List<Object> moreApps;
        final Set<String> moreAppIcons = new HashSet<>();
        final Set<String> thumbnailNames = new HashSet<>();
        final Map<String, Map<String, Object>> packs = new LinkedHashMap<>();
        final Map<String, Map<String, Object>> activities = new LinkedHashMap<>();
        final Set<String> activityIds = new HashSet<>();
        final Map<String, byte[]> activityZips = new HashMap<>();
        final Map<String, Video> videoFiles = new HashMap<>();
        final byte[] plistZip;
        final byte[] catalogueZip;

        Data() throws Exception {
            // The plist served = ours with the videos added since, as the app would merge them.
            Map<String, Object> plist = Json.object(Json.parse(read(dataDir.resolve("videos/plist.json"))));
            for (Object o : Json.list(Json.parse(read(dataDir.resolve("videos/new_videos.json"))))) {
                newVideos.add(Json.object(o));
            }
            for (Map<String, Object> nv : newVideos) {
                for (Object c : Json.list(plist.get("CategoriesVideos"))) {
                    Map<String, Object> cat = Json.object(c);
                    if (cat.get("CategoriesId").equals(nv.get("VideoCategoryId"))) {
                        String key = "VideoListing-" + nv.get("VideoLanguage");
                        List<Object> listing = new ArrayList<>(Json.list(cat.get(key)));
                        Map<String, Object> entry = new LinkedHashMap<>();
                        for (String k : List.of("VideoId", "DisplayName", "ThumbnailName", "VideoCategoryId")) {
                            entry.put(k, nv.get(k));
                        }
                        entry.put("CategoriesId", nv.get("VideoCategoryId"));
                        for (String k : List.of("SearchTags", "VideoSizes", "VideoLength")) {
                            entry.put(k, nv.get(k));
                        }
                        listing.add(0, entry);
                        cat.put(key, listing);
                    }
                }
            }
            for (Object c : Json.list(plist.get("CategoriesVideos"))) {
                Map<String, Object> cat = Json.object(c);
                if (cat.get("ThumbnailName") != null) {
                    thumbnailNames.add((String) cat.get("ThumbnailName"));
                }
                for (Map.Entry<String, Object> e : cat.entrySet()) {
                    if (!e.getKey().startsWith("VideoListing-")) {
                        continue;
                    }
                    String language = e.getKey().substring("VideoListing-".length());
                    for (Object v : Json.list(e.getValue())) {
                        Map<String, Object> video = new LinkedHashMap<>(Json.object(v));
                        video.put("VideoLanguage", language);
                        videos.put((String) video.get("VideoId"), video);
                        thumbnailNames.add((String) video.get("ThumbnailName"));
                    }
                }
            }
            for (Object a : Json.list(plist.get("CustomAdsPopup-Android"))) {
                thumbnailNames.add((String) Json.object(a).get("ImageName"));
            }
            thumbnailNames.remove(null);
            plistZip = zipOne("plist.json", Json.write(plist).getBytes(StandardCharsets.UTF_8));

            moreApps = Json.list(Json.parse(read(dataDir.resolve("videos/more_apps.json"))));
            String iconBase = (String) Json.object(server.get("urls")).get("moreapps");
            for (Object a : moreApps) {
                String icon = String.valueOf(Json.object(a).get("app_icon_url"));
                if (icon.startsWith(iconBase)) {
                    moreAppIcons.add(icon.substring(iconBase.length()));
                }
            }

            // The learning catalogue and one zip per activity, built from its sample pack folder.
            String catalogue = read(dataDir.resolve("learning/catalogue.json"));
            catalogueZip = zipOne("learning_data.json", catalogue.getBytes(StandardCharsets.UTF_8));
            Map<String, Object> learning = Json.object(Json.object(Json.parse(catalogue)).get("Learning"));
            Path packRoot = dataDir.resolve("learning/packs");
            for (Object p : Json.list(learning.get("Packs"))) {
                Map<String, Object> pack = Json.object(p);
                packs.put((String) pack.get("Id"), pack);
                for (Object a : Json.list(pack.get("Activities"))) {
                    Map<String, Object> act = Json.object(a);
                    String id = (String) act.get("Id");
                    activities.put(id, act);
                    activityIds.add(id);
                    for (Object l : Json.list(act.get("Levels"))) {
                        activityIds.add((String) Json.object(l).get("Id"));
                    }
                    boolean hasAsset = Json.object(act.get("Assets")).values().stream()
                            .anyMatch(v -> v instanceof String && !((String) v).isEmpty());
                    if (!hasAsset) {
                        continue;
                    }
                    Path dir = packRoot.resolve(id);
                    if (Files.isDirectory(dir)) {
                        activityZips.put(id, new PackZip(id, dir).build());
                    } else {
                        System.err.println("stub: catalogue activity " + id + " has assets but no pack folder " + dir);
                    }
                }
            }
            for (Map.Entry<String, Object> q : Json.object(server.get("qualities")).entrySet()) {
                Map<String, Object> spec = Json.object(q.getValue());
                videoFiles.put(q.getKey(), new Video(Files.readAllBytes(dataDir.resolve((String) spec.get("file"))),
                        num(spec.get("width")), num(spec.get("height"))));
            }
        }

        Video video(String quality) {
            return videoFiles.get(quality);
        }

        /** The new-video version the app is told: the newest new video's, else the plist's. */
        String newVideoVersion(String plistVersion) {
            String best = plistVersion;
            for (Map<String, Object> v : newVideos) {
                if (parseVersion((String) v.get("Version")) > parseVersion(best)) {
                    best = (String) v.get("Version");
                }
            }
            return best;
        }

        /** The videos added after the app's new-video version, in its language (all when none is sent). */
        List<Object> newVideosAfter(float clientVersion, String language) {
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> v : newVideos) {
                if (parseVersion((String) v.get("Version")) > clientVersion
                        && (language == null || language.equals(v.get("VideoLanguage")))) {
                    Map<String, Object> copy = new LinkedHashMap<>(v);
                    copy.remove("Version");
                    out.add(copy);
                }
            }
            return out;
        }

        /** The newest videos first (by the version that added them). */
        List<Object> latestVideoIds(String language) {
            List<Map<String, Object>> sorted = new ArrayList<>(newVideos);
            sorted.sort(Comparator.comparingDouble(v -> -parseVersion((String) v.get("Version"))));
            List<Object> ids = new ArrayList<>();
            for (Map<String, Object> v : sorted) {
                if (language == null || language.equals(v.get("VideoLanguage"))) {
                    ids.add(v.get("VideoId"));
                }
            }
            return ids;
        }

        /** Search keyword -> video ids, from the videos' SearchTags. */
        Map<String, Object> searchKeyWords(String language) {
            Map<String, Object> out = new TreeMap<>();
            for (Map<String, Object> v : videos.values()) {
                if (language != null && !language.equals(v.get("VideoLanguage"))) {
                    continue;
                }
                for (String tag : String.valueOf(v.get("SearchTags")).split(",")) {
                    String t = tag.trim().toLowerCase(Locale.ROOT);
                    if (!t.isEmpty()) {
                        @SuppressWarnings("unchecked")
                        List<Object> ids = (List<Object>) out.computeIfAbsent(t, k -> new ArrayList<>());
                        ids.add(v.get("VideoId"));
                    }
                }
            }
            return out;
        }

        /** An activity zip of a given type by the asset name the catalogue gives it. */
        byte[] zipByAssetName(String type, String assetName) {
            for (Map<String, Object> act : activities.values()) {
                if (type.equals(act.get("Type")) && Json.object(act.get("Assets")).containsValue(assetName)) {
                    return activityZips.get((String) act.get("Id"));
                }
            }
            return null;
        }
    }

    static byte[] zipOne(String name, byte[] content) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes, StandardCharsets.UTF_8)) {
            ZipEntry e = new ZipEntry(name);
            e.setTime(ZIP_ENTRY_TIME);
            zip.putNextEntry(e);
            zip.write(content);
            zip.closeEntry();
        }
        return bytes.toByteArray();
    }

    /**
     * One activity zip: every entry under "<Id>/", a directory entry for every folder (the app's
     * unzip makes no parent folders), the pack folder's own files and the placeholder media its
     * generate.txt lists.
     */
    final class PackZip {
        final String id;
        final Path dir;
        final TreeMap<String, byte[]> files = new TreeMap<>();

        PackZip(String id, Path dir) {
            this.id = id;
            this.dir = dir;
        }

        byte[] build() throws Exception {
            try (Stream<Path> walk = Files.walk(dir)) {
                for (Path f : (Iterable<Path>) walk.filter(Files::isRegularFile)::iterator) {
                    String rel = dir.relativize(f).toString().replace('\\', '/');
                    if (!rel.equals("generate.txt")) {
                        files.put(rel, Files.readAllBytes(f));
                    }
                }
            }
            Path gen = dir.resolve("generate.txt");
            if (Files.exists(gen)) {
                for (String line : Files.readAllLines(gen, StandardCharsets.UTF_8)) {
                    line = line.trim();
                    if (line.isEmpty() || line.startsWith("#")) {
                        continue;
                    }
                    String[] f = line.split("\\s+", 4);
                    String kind = f[0];
                    String path = f[2];
                    if (kind.equals("sound")) {
                        files.put(path, Files.readAllBytes(dataDir.resolve((String) server.get("sound"))));
                    } else {
                        int[] size = size(f[1]);
                        Object trace = null;
                        if (kind.equals("trace")) {
                            trace = Json.parse(new String(files.get(f[3]), StandardCharsets.UTF_8));
                        }
                        // an "image" gets its place in the pack (the files so far) to choose its shape
                        files.put(path, image(kind, size[0], size[1], id + "/" + path, trace != null ? trace : files.size()));
                    }
                }
            }
            TreeSet<String> dirs = new TreeSet<>();
            dirs.add(id + "/");
            for (String rel : files.keySet()) {
                String full = id + "/" + rel;
                for (int i = full.indexOf('/'); i >= 0; i = full.indexOf('/', i + 1)) {
                    dirs.add(full.substring(0, i + 1));
                }
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(bytes, StandardCharsets.UTF_8)) {
                for (String d : dirs) {
                    ZipEntry e = new ZipEntry(d);
                    e.setTime(ZIP_ENTRY_TIME);
                    zip.putNextEntry(e);
                    zip.closeEntry();
                }
                for (Map.Entry<String, byte[]> f : files.entrySet()) {
                    ZipEntry e = new ZipEntry(id + "/" + f.getKey());
                    e.setTime(ZIP_ENTRY_TIME);
                    zip.putNextEntry(e);
                    zip.write(f.getValue());
                    zip.closeEntry();
                }
            }
            return bytes.toByteArray();
        }
    }

    // ------------------------------------------------------------------------------------------
    // placeholder pictures, drawn from their name (same name, same picture)

    /**
     * kind "picture": a plain coloured card with a disc; "image" (a pack's picture): one solid shape
     * on a transparent ground, the shape chosen by its place in the pack (extra) so a matching game's
     * darkened shadows each show their own outline; "trace": the strokes of a tracing
     * JSON (its coordinates are in twice the picture's pixel space) on white; "outline": closed
     * black shapes on a transparent page (a colouring page's line art, laid over the fill; on white
     * in a JPEG); "filled": the same shapes coloured on white (its hint).
     * The file name's extension chooses PNG or JPEG.
     */
    byte[] image(String kind, int w, int h, String name, Object extra) throws IOException {
        String cacheKey = kind + ":" + w + "x" + h + ":" + name;
        byte[] cached = imageCache.get(cacheKey);
        if (cached != null) {
            return cached;
        }
        boolean jpeg = name.toLowerCase(Locale.ROOT).endsWith(".jpg") || name.toLowerCase(Locale.ROOT).endsWith(".jpeg");
        BufferedImage img = new BufferedImage(w, h, (kind.equals("outline") || kind.equals("image")) && !jpeg ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        int seed = name.hashCode();
        Color base = Color.getHSBColor((seed & 0xffff) / 65536f, 0.55f, 0.85f);
        switch (kind) {
            case "trace": {
                g.setColor(Color.WHITE);
                g.fillRect(0, 0, w, h);
                g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                g.setColor(new Color(0xB0BEC5));
                g.setStroke(new BasicStroke(Math.max(8, w / 14f), BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
                for (Object stroke : Json.list(Json.object(extra).get("coordinate"))) {
                    Path2D path = new Path2D.Double();
                    boolean first = true;
                    for (Object pt : Json.list(stroke)) {
                        Map<String, Object> m = Json.object(pt);
                        double x = ((Number) m.get("x")).doubleValue() / 2;
                        double y = ((Number) m.get("y")).doubleValue() / 2;
                        if (first) {
                            path.moveTo(x, y);
                            first = false;
                        } else {
                            path.lineTo(x, y);
                        }
                    }
                    g.draw(path);
                }
                break;
            }
            case "outline":
            case "filled": {
                // The shapes depend on the page's name without its folder and extension, so a
                // blank page and its hint match.
                String page = name.substring(name.lastIndexOf('/') + 1).replaceAll("\\.[^.]*$", "");
                int pageSeed = page.hashCode();
                if (!kind.equals("outline") || jpeg) {
                    g.setColor(Color.WHITE);
                    g.fillRect(0, 0, w, h);
                }
                int n = 3;
                for (int i = 0; i < n; i++) {
                    int cx = w * (2 * i + 1) / (2 * n);
                    int cy = h / 2;
                    int r = Math.min(w / (2 * n), h / 2) - 12;
                    int shape = Math.floorMod(pageSeed + i, 3);
                    java.awt.Shape s;
                    if (shape == 0) {
                        s = new java.awt.geom.Ellipse2D.Double(cx - r, cy - r, 2 * r, 2 * r);
                    } else if (shape == 1) {
                        s = new java.awt.Rectangle(cx - r, cy - r, 2 * r, 2 * r);
                    } else {
                        Path2D t = new Path2D.Double();
                        t.moveTo(cx, cy - r);
                        t.lineTo(cx + r, cy + r);
                        t.lineTo(cx - r, cy + r);
                        t.closePath();
                        s = t;
                    }
                    if (kind.equals("filled")) {
                        g.setColor(Color.getHSBColor(Math.floorMod(pageSeed * 31 + i * 97, 360) / 360f, 0.7f, 0.9f));
                        g.fill(s);
                    }
                    g.setColor(Color.BLACK);
                    g.setStroke(new BasicStroke(5));
                    g.draw(s);
                }
                break;
            }
            case "image": {
                int k = Math.floorMod(extra instanceof Integer ? (Integer) extra : seed, 12);
                double cx = w / 2.0, cy = h / 2.0, r = Math.min(w, h) * 0.42;
                java.awt.geom.Area s;
                if (k == 0) {   // circle
                    s = new java.awt.geom.Area(new java.awt.geom.Ellipse2D.Double(cx - r, cy - r, 2 * r, 2 * r));
                } else if (k == 10) {   // cross
                    s = new java.awt.geom.Area(new java.awt.geom.Rectangle2D.Double(cx - r / 3, cy - r, 2 * r / 3, 2 * r));
                    s.add(new java.awt.geom.Area(new java.awt.geom.Rectangle2D.Double(cx - r, cy - r / 3, 2 * r, 2 * r / 3)));
                } else if (k == 11) {   // heart: two discs over a triangle
                    s = new java.awt.geom.Area(new java.awt.geom.Ellipse2D.Double(cx - r, cy - 3 * r / 4, r, r));
                    s.add(new java.awt.geom.Area(new java.awt.geom.Ellipse2D.Double(cx, cy - 3 * r / 4, r, r)));
                    s.add(new java.awt.geom.Area(new java.awt.Polygon(new int[] {(int) (cx - r), (int) (cx + r), (int) cx},
                            new int[] {(int) (cy - r / 4), (int) (cy - r / 4), (int) (cy + r)}, 3)));
                } else {   // 1-4: triangle, diamond, pentagon, hexagon; 5-9: stars of 3, 4, 5, 6, 8 points
                    int n = new int[] {3, 4, 5, 6, 3, 4, 5, 6, 8}[k - 1];
                    double in = k < 5 ? r * Math.cos(Math.PI / n) : r * 0.42;
                    Path2D p = new Path2D.Double();
                    for (int i = 0; i < 2 * n; i++) {
                        double a = -Math.PI / 2 + i * Math.PI / n, d = i % 2 == 0 ? r : in;
                        if (i == 0) p.moveTo(cx + d * Math.cos(a), cy + d * Math.sin(a)); else p.lineTo(cx + d * Math.cos(a), cy + d * Math.sin(a));
                    }
                    p.closePath();
                    s = new java.awt.geom.Area(p);
                }
                g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                g.setColor(Color.getHSBColor(k / 12f, 0.8f, 0.9f));
                g.fill(s);
                g.setColor(Color.getHSBColor(k / 12f, 0.9f, 0.45f));   // a dark edge keeps it clear on any ground
                g.setStroke(new BasicStroke(Math.max(2, Math.min(w, h) / 40f), BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
                g.draw(s);
                break;
            }
            default: {
                Color bg = base;
                if (extra instanceof String && ((String) extra).matches("#[0-9a-fA-F]{6}")) {
                    bg = new Color(Integer.parseInt(((String) extra).substring(1), 16));
                }
                g.setColor(bg);
                g.fillRect(0, 0, w, h);
                g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                g.setColor(bg.brighter().brighter());
                int r = Math.min(w, h) * 3 / 8;
                int shift = Math.floorMod(seed >> 8, Math.max(1, w / 4)) - w / 8;
                g.fillOval(w / 2 - r + shift, h / 2 - r, 2 * r, 2 * r);
                g.setColor(bg.darker());
                g.setStroke(new BasicStroke(Math.max(2, Math.min(w, h) / 40f)));
                g.drawRect(1, 1, w - 3, h - 3);
                break;
            }
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, jpeg ? "jpg" : "png", out);
        byte[] bytes = out.toByteArray();
        imageCache.put(cacheKey, bytes);
        return bytes;
    }

    // ------------------------------------------------------------------------------------------
    // a fragmented MP4: its header (ftyp+moov) and one moof+mdat range per fragment, for HLS

    static final class Video {
        final byte[] bytes;
        final int width;
        final int height;
        long headerLength;
        final List<Long> fragmentOffsets = new ArrayList<>();
        final List<Long> fragmentLengths = new ArrayList<>();
        final List<Double> fragmentSeconds = new ArrayList<>();
        String codec;

        Video(byte[] bytes, int width, int height) {
            this.bytes = bytes;
            this.width = width;
            this.height = height;
            long timescale = 0;
            long trexDuration = 0;
            long offset = 0;
            while (offset + 8 <= bytes.length) {
                long size = u32(bytes, offset);
                String type = new String(bytes, (int) offset + 4, 4, StandardCharsets.ISO_8859_1);
                if (size < 8 || offset + size > bytes.length) {
                    break;
                }
                switch (type) {
                    case "moov": {
                        headerLength = offset + size;
                        long mdhd = find(bytes, offset + 8, offset + size, "trak", "mdia", "mdhd");
                        if (mdhd >= 0) {
                            int version = bytes[(int) mdhd + 8];
                            timescale = u32(bytes, mdhd + 8 + (version == 1 ? 20 : 12));
                        }
                        long trex = find(bytes, offset + 8, offset + size, "mvex", "trex");
                        if (trex >= 0) {
                            trexDuration = u32(bytes, trex + 8 + 12);
                        }
                        int avcc = indexOf(bytes, "avcC".getBytes(StandardCharsets.ISO_8859_1), (int) offset, (int) (offset + size));
                        if (avcc > 0) {
                            codec = String.format("avc1.%02X%02X%02X", bytes[avcc + 5] & 0xff, bytes[avcc + 6] & 0xff, bytes[avcc + 7] & 0xff);
                        }
                        break;
                    }
                    case "moof": {
                        fragmentOffsets.add(offset);
                        fragmentLengths.add(size);
                        fragmentSeconds.add(timescale > 0 ? fragmentTicks(bytes, offset, size, trexDuration) / (double) timescale : 1.0);
                        break;
                    }
                    case "mdat":
                        if (!fragmentLengths.isEmpty()) {
                            int last = fragmentLengths.size() - 1;
                            fragmentLengths.set(last, fragmentLengths.get(last) + size);
                        }
                        break;
                    default:
                        break;
                }
                offset += size;
            }
        }

        long bandwidth() {
            double seconds = fragmentSeconds.stream().mapToDouble(Double::doubleValue).sum();
            return Math.max(1, (long) (bytes.length * 8 / Math.max(seconds, 0.001)));
        }

        /** The duration of one fragment in media ticks: its trun sample durations or the defaults. */
        static long fragmentTicks(byte[] b, long moof, long size, long trexDuration) {
            long traf = find(b, moof + 8, moof + size, "traf");
            if (traf < 0) {
                return 0;
            }
            long trafEnd = traf + u32(b, traf);
            long defaultDuration = trexDuration;
            long tfhd = find(b, traf + 8, trafEnd, "tfhd");
            if (tfhd >= 0) {
                long flags = u32(b, tfhd + 8) & 0xffffff;
                long p = tfhd + 16;
                if ((flags & 0x1) != 0) {
                    p += 8;
                }
                if ((flags & 0x2) != 0) {
                    p += 4;
                }
                if ((flags & 0x8) != 0) {
                    defaultDuration = u32(b, p);
                }
            }
            long ticks = 0;
            long p = traf + 8;
            while (p + 8 <= trafEnd) {
                long boxSize = u32(b, p);
                if (boxSize < 8) {
                    break;
                }
                if (new String(b, (int) p + 4, 4, StandardCharsets.ISO_8859_1).equals("trun")) {
                    long flags = u32(b, p + 8) & 0xffffff;
                    long count = u32(b, p + 12);
                    long q = p + 16;
                    if ((flags & 0x1) != 0) {
                        q += 4;
                    }
                    if ((flags & 0x4) != 0) {
                        q += 4;
                    }
                    int perSample = Long.bitCount(flags & 0xf00) * 4;
                    for (long i = 0; i < count; i++) {
                        ticks += (flags & 0x100) != 0 ? u32(b, q + i * perSample) : defaultDuration;
                    }
                }
                p += boxSize;
            }
            return ticks;
        }

        /** The offset of the box reached by the path of box types inside [start, end), or -1. */
        static long find(byte[] b, long start, long end, String... path) {
            long p = start;
            while (p + 8 <= end) {
                long size = u32(b, p);
                if (size < 8 || p + size > end) {
                    return -1;
                }
                if (new String(b, (int) p + 4, 4, StandardCharsets.ISO_8859_1).equals(path[0])) {
                    return path.length == 1 ? p : find(b, p + 8, p + size, Arrays.copyOfRange(path, 1, path.length));
                }
                p += size;
            }
            return -1;
        }

        static long u32(byte[] b, long offset) {
            int o = (int) offset;
            return ((b[o] & 0xffL) << 24) | ((b[o + 1] & 0xffL) << 16) | ((b[o + 2] & 0xffL) << 8) | (b[o + 3] & 0xffL);
        }

        static int indexOf(byte[] b, byte[] what, int from, int to) {
            for (int i = from; i + what.length <= to; i++) {
                if (Arrays.equals(b, i, i + what.length, what, 0, what.length)) {
                    return i;
                }
            }
            return -1;
        }
    }

    // ------------------------------------------------------------------------------------------
    // Spotify: token swap (code / refresh_token -> tokens) and the Web API calls the app makes

    final class Spotify {
        final Map<String, Object> data;
        final Map<String, Object> user;
        final Map<String, Map<String, Object>> playlists = new LinkedHashMap<>();
        final String imageBase;
        final int pageSize;
        final long tokenLifetime;
        final Map<String, Long> accessTokens = new HashMap<>();
        final Set<String> refreshTokens = new HashSet<>();
        final Set<String> usedCodes = new HashSet<>();
        final String apiBase;

        Spotify(Map<String, Object> data) {
            this.data = data;
            this.user = Json.object(data.get("user"));
            for (Object p : Json.list(data.get("playlists"))) {
                playlists.put((String) Json.object(p).get("id"), Json.object(p));
            }
            this.imageBase = (String) data.get("imageBase");
            this.pageSize = num(data.get("pageSize"));
            this.tokenLifetime = num(data.get("tokenLifetimeSeconds"));
            this.apiBase = "https://" + server.get("spotifyWebApiHost") + "/v1";
        }

        Set<String> imageNames() {
            Set<String> names = new HashSet<>();
            names.add((String) user.get("image"));
            for (Map<String, Object> p : playlists.values()) {
                names.add((String) p.get("image"));
                for (Object t : Json.list(p.get("tracks"))) {
                    names.add("album_" + Json.object(Json.object(t).get("album")).get("id") + ".png");
                }
            }
            return names;
        }

        /** tamilapicall.php?...&code=C or &refresh_token=R: a code is good once, a refresh token while this server runs. */
        void tokenSwap(Exchange ex) throws IOException {
            Map<String, String> p = ex.params();
            String code = p.get("code");
            String refresh = p.get("refresh_token");
            Map<String, Object> r = new LinkedHashMap<>();
            synchronized (this) {
                if (code != null && !code.isEmpty() && !code.equals("null")) {
                    if (!usedCodes.add(code)) {
                        ex.note = "code used before";
                        sendJson(ex, 400, Json.map("error", "invalid_grant", "error_description", "Invalid authorization code"));
                        return;
                    }
                    refresh = hex(randomBytes(24));
                    refreshTokens.add(refresh);
                } else if (refresh != null && !refresh.isEmpty()) {
                    if (!refreshTokens.contains(refresh)) {
                        ex.note = "unknown refresh token";
                        sendJson(ex, 400, Json.map("error", "invalid_grant", "error_description", "Invalid refresh token"));
                        return;
                    }
                } else {
                    sendJson(ex, 400, Json.map("error", "invalid_request", "error_description", "code or refresh_token required"));
                    return;
                }
                String access = hex(randomBytes(24));
                accessTokens.put(access, System.currentTimeMillis() + tokenLifetime * 1000);
                r.put("access_token", access);
                r.put("token_type", "Bearer");
                r.put("scope", "playlist-read-private playlist-modify-public playlist-modify-private user-read-private");
                r.put("expires_in", tokenLifetime);
                r.put("refresh_token", refresh);
            }
            state.countToken();
            sendJson(ex, 200, r);
        }

        void webApi(Exchange ex) throws IOException {
            String auth = ex.header("Authorization");
            String token = auth != null && auth.startsWith("Bearer ") ? auth.substring(7).trim() : null;
            Long expiry;
            synchronized (this) {
                expiry = token == null ? null : accessTokens.get(token);
            }
            if (expiry == null) {
                sendJson(ex, 401, error(401, token == null ? "No token provided" : "Invalid access token"));
                return;
            }
            if (expiry < System.currentTimeMillis()) {
                sendJson(ex, 401, error(401, "The access token expired"));
                return;
            }
            String userId = (String) user.get("id");
            if (ex.path.equals("/v1/me")) {
                requireMethod(ex, "GET");
                if (ex.status == 0) {
                    sendJson(ex, 200, userObject());
                }
                return;
            }
            Matcher m = Pattern.compile("/v1/(?:users/[^/]+/)?playlists/([^/]+)(/.*)?").matcher(ex.path);
            if (!m.matches()) {
                // Every path other than /v1/me and the playlist paths answers 404 here. That
                // includes the /v1/tracks, /v1/albums, /v1/artists and /v1/users addresses that
                // this stub puts in its own "href" fields, which the Spotify Web API does serve.
                sendJson(ex, 404, error(404, "Service not found"));
                return;
            }
            Map<String, Object> playlist = playlists.get(m.group(1));
            if (playlist == null) {
                sendJson(ex, 404, error(404, "Resource not found"));
                return;
            }
            String sub = m.group(2) == null ? "" : m.group(2);
            switch (sub) {
                case "":
                    requireMethod(ex, "GET");
                    if (ex.status == 0) {
                        sendJson(ex, 200, playlistObject(playlist));
                    }
                    return;
                case "/tracks": {
                    requireMethod(ex, "GET");
                    if (ex.status == 0) {
                        int offset = intParam(ex.query.get("offset"), 0, 0, Integer.MAX_VALUE);
                        int limit = intParam(ex.query.get("limit"), pageSize, 1, 100);
                        sendJson(ex, 200, tracksPage(playlist, offset, limit));
                    }
                    return;
                }
                case "/followers/contains": {
                    requireMethod(ex, "GET");
                    if (ex.status == 0) {
                        String ids = ex.query.getOrDefault("ids", "");
                        if (ids.isEmpty()) {
                            sendJson(ex, 400, error(400, "Missing ids"));
                            return;
                        }
                        List<Object> answer = new ArrayList<>();
                        for (String id : ids.split(",")) {
                            answer.add(state.follows(m.group(1), id.trim()));
                        }
                        sendJson(ex, 200, answer);
                    }
                    return;
                }
                case "/followers":
                    if (ex.method.equals("PUT")) {
                        ex.params();
                        // Each access token this stub issues stands for the one user of
                        // spotify.json. A follow or unfollow is therefore recorded for that user
                        // whichever token sent it, whereas the Web API records it for the account
                        // the token belongs to.
                        state.setFollow(m.group(1), userId, true);
                        ex.note = "follow";
                        send(ex, 200, new byte[0], "application/json; charset=utf-8");
                    } else if (ex.method.equals("DELETE")) {
                        state.setFollow(m.group(1), userId, false);
                        ex.note = "unfollow";
                        send(ex, 200, new byte[0], "application/json; charset=utf-8");
                    } else {
                        sendJson(ex, 405, error(405, "Method not allowed"));
                    }
                    return;
                default:
                    sendJson(ex, 404, error(404, "Service not found"));
            }
        }

        void requireMethod(Exchange ex, String method) throws IOException {
            if (!ex.method.equals(method)) {
                sendJson(ex, 405, error(405, "Method not allowed"));
            }
        }

        Map<String, Object> userObject() {
            String id = (String) user.get("id");
            Map<String, Object> u = new LinkedHashMap<>();
            u.put("country", user.get("country"));
            u.put("display_name", user.get("display_name"));
            u.put("external_urls", Json.map("spotify", "https://open.spotify.com/user/" + id));
            u.put("followers", Json.map("href", null, "total", num(user.get("followers"))));
            u.put("href", apiBase + "/users/" + id);
            u.put("id", id);
            u.put("images", List.of(Json.map("height", 300, "url", imageBase + user.get("image"), "width", 300)));
            u.put("product", user.get("product"));
            u.put("type", "user");
            u.put("uri", "spotify:user:" + id);
            return u;
        }

        Map<String, Object> playlistObject(Map<String, Object> p) {
            String id = (String) p.get("id");
            Map<String, Object> owner = Json.object(p.get("owner"));
            Map<String, Object> o = new LinkedHashMap<>();
            o.put("collaborative", p.get("collaborative"));
            o.put("description", p.get("description"));
            o.put("external_urls", Json.map("spotify", "https://open.spotify.com/playlist/" + id));
            o.put("followers", Json.map("href", null, "total", num(p.get("followers")) + state.followerCount(id)));
            o.put("href", apiBase + "/playlists/" + id);
            o.put("id", id);
            o.put("images", List.of(Json.map("height", 640, "url", imageBase + p.get("image"), "width", 640)));
            o.put("name", p.get("name"));
            Map<String, Object> ow = new LinkedHashMap<>();
            ow.put("display_name", owner.get("display_name"));
            ow.put("external_urls", Json.map("spotify", "https://open.spotify.com/user/" + owner.get("id")));
            ow.put("href", apiBase + "/users/" + owner.get("id"));
            ow.put("id", owner.get("id"));
            ow.put("type", "user");
            ow.put("uri", "spotify:user:" + owner.get("id"));
            o.put("owner", ow);
            o.put("primary_color", p.get("primary_color"));
            o.put("public", p.get("public"));
            o.put("snapshot_id", hex(sha256(Json.write(p.get("tracks")).getBytes(StandardCharsets.UTF_8))).substring(0, 32));
            o.put("tracks", tracksPage(p, 0, pageSize));
            o.put("type", "playlist");
            o.put("uri", "spotify:playlist:" + id);
            return o;
        }

        Map<String, Object> tracksPage(Map<String, Object> p, int offset, int limit) {
            String id = (String) p.get("id");
            List<Object> all = Json.list(p.get("tracks"));
            String href = apiBase + "/playlists/" + id + "/tracks";
            List<Object> items = new ArrayList<>();
            for (int i = offset; i < Math.min(all.size(), offset + limit); i++) {
                Map<String, Object> t = Json.object(all.get(i));
                Map<String, Object> item = new LinkedHashMap<>();
                item.put("added_at", t.get("added_at"));
                item.put("added_by", Json.map("id", Json.object(p.get("owner")).get("id"), "type", "user"));
                item.put("is_local", false);
                item.put("track", track(t, i + 1));
                items.add(item);
            }
            Map<String, Object> page = new LinkedHashMap<>();
            page.put("href", href + "?offset=" + offset + "&limit=" + limit);
            page.put("items", items);
            page.put("limit", limit);
            page.put("next", offset + limit < all.size() ? href + "?offset=" + (offset + limit) + "&limit=" + limit : null);
            page.put("offset", offset);
            page.put("previous", offset > 0 ? href + "?offset=" + Math.max(0, offset - limit) + "&limit=" + limit : null);
            page.put("total", all.size());
            return page;
        }

        /**
         * The track object built here carries only the fields below. The Web API's full track
         * object also has fields such as popularity, disc_number, available_markets and
         * external_ids.
         */
        Map<String, Object> track(Map<String, Object> t, int number) {
            String id = (String) t.get("id");
            Map<String, Object> albumData = Json.object(t.get("album"));
            String albumId = (String) albumData.get("id");
            String artist = (String) t.get("artist");
            // The artist id is the artist's name lowercased with every character outside a-z and
            // 0-9 dropped, so "The Band 2" gives "theband2". Spotify ids are base-62 strings, and
            // here two artists whose names differ only in case or punctuation get the same id.
            String artistId = artist.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]", "");
            Map<String, Object> album = new LinkedHashMap<>();
            album.put("album_type", "album");
            album.put("external_urls", Json.map("spotify", "https://open.spotify.com/album/" + albumId));
            album.put("href", apiBase + "/albums/" + albumId);
            album.put("id", albumId);
            album.put("images", List.of(Json.map("height", 300, "url", imageBase + "album_" + albumId + ".png", "width", 300)));
            album.put("name", albumData.get("name"));
            album.put("type", "album");
            album.put("uri", "spotify:album:" + albumId);
            Map<String, Object> a = new LinkedHashMap<>();
            a.put("external_urls", Json.map("spotify", "https://open.spotify.com/artist/" + artistId));
            a.put("href", apiBase + "/artists/" + artistId);
            a.put("id", artistId);
            a.put("name", artist);
            a.put("type", "artist");
            a.put("uri", "spotify:artist:" + artistId);
            Map<String, Object> o = new LinkedHashMap<>();
            o.put("album", album);
            o.put("artists", List.of(a));
            o.put("duration_ms", num(t.get("duration_ms")));
            // explicit is false for every track in this stub, while the Web API gives each track
            // its own flag.
            o.put("explicit", false);
            o.put("external_urls", Json.map("spotify", "https://open.spotify.com/track/" + id));
            o.put("href", apiBase + "/tracks/" + id);
            o.put("id", id);
            o.put("is_local", false);
            o.put("name", t.get("name"));
            // track_number here is the track's 1-based place in the playlist, not counting from
            // the page: with offset 20, the first item gets 21. The Web API gives the track's
            // number on its album instead.
            o.put("track_number", number);
            o.put("type", "track");
            o.put("uri", "spotify:track:" + id);
            return o;
        }
    }

    // ------------------------------------------------------------------------------------------
    // what clients sent, kept in memory and written to <dir>/state.json for tests to read

    final class State {
        final Map<String, long[]> watch = new TreeMap<>();
        final Map<String, long[]> activity = new TreeMap<>();
        final Map<String, Set<String>> follows = new TreeMap<>();
        long configAnswers;
        long tokensIssued;

        synchronized void addWatch(String id, long count, long optimized, long duration) {
            long[] t = watch.computeIfAbsent(id, k -> new long[3]);
            t[0] += count;
            t[1] += optimized;
            t[2] += duration;
            save();
        }

        synchronized Map<String, long[]> watchTotals() {
            Map<String, long[]> copy = new TreeMap<>();
            watch.forEach((k, v) -> copy.put(k, v.clone()));
            return copy;
        }

        synchronized void addActivity(String key, long initiated, long partial, long count) {
            long[] t = activity.computeIfAbsent(key, k -> new long[4]);
            t[0] += initiated;
            t[1] += partial;
            t[2] += count;
            t[3]++;
            save();
        }

        synchronized boolean follows(String playlist, String user) {
            return follows.getOrDefault(playlist, Collections.emptySet()).contains(user);
        }

        synchronized int followerCount(String playlist) {
            return follows.getOrDefault(playlist, Collections.emptySet()).size();
        }

        synchronized void setFollow(String playlist, String user, boolean follow) {
            Set<String> users = follows.computeIfAbsent(playlist, k -> new TreeSet<>());
            if (follow) {
                users.add(user);
            } else {
                users.remove(user);
            }
            save();
        }

        synchronized void countConfig() {
            configAnswers++;
            save();
        }

        synchronized void countToken() {
            tokensIssued++;
            save();
        }

        synchronized void save() {
            Map<String, Object> s = new LinkedHashMap<>();
            s.put("configAnswers", configAnswers);
            s.put("tokensIssued", tokensIssued);
            Map<String, Object> w = new LinkedHashMap<>();
            watch.forEach((k, v) -> w.put(k, Json.map("videoWatchCount", v[0], "OptimizedVideoWatchCount", v[1], "videoWatchedDuration", v[2])));
            s.put("watchCounts", w);
            Map<String, Object> a = new LinkedHashMap<>();
            activity.forEach((k, v) -> a.put(k, Json.map("initiatedCount", v[0], "partialCount", v[1], "count", v[2], "uploads", v[3])));
            s.put("activityUploads", a);
            Map<String, Object> f = new LinkedHashMap<>();
            follows.forEach((k, v) -> f.put(k, new ArrayList<Object>(v)));
            s.put("playlistFollowers", f);
            try {
                Path tmp = stateDir.resolve("state.json.tmp");
                Files.writeString(tmp, Json.write(s) + "\n");
                Files.move(tmp, stateDir.resolve("state.json"), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
            } catch (IOException e) {
                System.err.println("stub: could not write state.json: " + e);
            }
        }
    }

    synchronized void log(String line) {
        try {
            Files.writeString(stateDir.resolve("requests.log"), Instant.now() + " " + line + "\n",
                    StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        } catch (IOException e) {
            System.err.println("stub: could not write requests.log: " + e);
        }
    }

    // ------------------------------------------------------------------------------------------
    // small helpers

    static String read(Path p) throws IOException {
        return Files.readString(p, StandardCharsets.UTF_8);
    }

    static float parseVersion(String v) {
        try {
            return v == null ? 1f : Float.parseFloat(v.trim());
        } catch (NumberFormatException e) {
            return 1f;
        }
    }

    static int num(Object o) {
        if (o instanceof Number) {
            return ((Number) o).intValue();
        }
        try {
            return o == null ? 0 : (int) Double.parseDouble(o.toString());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static int intParam(String v, int dflt, int min, int max) {
        try {
            return v == null ? dflt : Math.max(min, Math.min(max, Integer.parseInt(v)));
        } catch (NumberFormatException e) {
            return dflt;
        }
    }

    static int[] size(Object spec) {
        if (spec instanceof List) {
            return new int[]{num(((List<?>) spec).get(0)), num(((List<?>) spec).get(1))};
        }
        String[] wh = String.valueOf(spec).split("x");
        return new int[]{Integer.parseInt(wh[0]), Integer.parseInt(wh[1])};
    }

    static Map<String, String> parseForm(String raw) {
        Map<String, String> out = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return out;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            out.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return out;
    }

    static String decode(String rawPath) {
        // Percent-decoding only ("+" stays "+" in a path).
        return URLDecoder.decode(rawPath.replace("+", URLEncoder.encode("+", StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
    }

    static byte[] randomBytes(int n) {
        byte[] b = new byte[n];
        RANDOM.nextBytes(b);
        return b;
    }

    static byte[] sha256(byte[] b) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(b);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder(b.length * 2);
        for (byte x : b) {
            sb.append(Character.forDigit((x >> 4) & 0xf, 16)).append(Character.forDigit(x & 0xf, 16));
        }
        return sb.toString();
    }

    // ------------------------------------------------------------------------------------------
    // JSON: objects are LinkedHashMaps, arrays ArrayLists, numbers Long or Double, null is null

    static final class Json {
        final String s;
        int i;

        private Json(String s) {
            this.s = s;
        }

        static Object parse(String text) {
            Json p = new Json(text);
            p.ws();
            Object v = p.value();
            p.ws();
            if (p.i != p.s.length()) {
                throw p.fail("trailing text");
            }
            return v;
        }

        @SuppressWarnings("unchecked")
        static Map<String, Object> object(Object o) {
            return o instanceof Map ? (Map<String, Object>) o : new LinkedHashMap<>();
        }

        @SuppressWarnings("unchecked")
        static List<Object> list(Object o) {
            return o instanceof List ? (List<Object>) o : new ArrayList<>();
        }

        static Map<String, Object> map(Object... kv) {
            Map<String, Object> m = new LinkedHashMap<>();
            for (int k = 0; k < kv.length; k += 2) {
                m.put((String) kv[k], kv[k + 1]);
            }
            return m;
        }

        RuntimeException fail(String why) {
            return new IllegalArgumentException("JSON: " + why + " at " + i);
        }

        void ws() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) {
                i++;
            }
        }

        Object value() {
            if (i >= s.length()) {
                throw fail("end of text");
            }
            char c = s.charAt(i);
            switch (c) {
                case '{': {
                    i++;
                    Map<String, Object> m = new LinkedHashMap<>();
                    ws();
                    if (s.charAt(i) == '}') {
                        i++;
                        return m;
                    }
                    while (true) {
                        ws();
                        String k = string();
                        ws();
                        expect(':');
                        ws();
                        m.put(k, value());
                        ws();
                        if (s.charAt(i) == ',') {
                            i++;
                        } else {
                            expect('}');
                            return m;
                        }
                    }
                }
                case '[': {
                    i++;
                    List<Object> l = new ArrayList<>();
                    ws();
                    if (s.charAt(i) == ']') {
                        i++;
                        return l;
                    }
                    while (true) {
                        ws();
                        l.add(value());
                        ws();
                        if (s.charAt(i) == ',') {
                            i++;
                        } else {
                            expect(']');
                            return l;
                        }
                    }
                }
                case '"':
                    return string();
                case 't':
                    word("true");
                    return Boolean.TRUE;
                case 'f':
                    word("false");
                    return Boolean.FALSE;
                case 'n':
                    word("null");
                    return null;
                default:
                    return number();
            }
        }

        void expect(char c) {
            if (i >= s.length() || s.charAt(i) != c) {
                throw fail("expected " + c);
            }
            i++;
        }

        void word(String w) {
            if (!s.startsWith(w, i)) {
                throw fail("expected " + w);
            }
            i += w.length();
        }

        Object number() {
            int start = i;
            while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) {
                i++;
            }
            String n = s.substring(start, i);
            if (n.isEmpty()) {
                throw fail("unexpected character");
            }
            if (n.contains(".") || n.contains("e") || n.contains("E")) {
                return Double.parseDouble(n);
            }
            return Long.parseLong(n);
        }

        String string() {
            expect('"');
            StringBuilder sb = new StringBuilder();
            while (true) {
                if (i >= s.length()) {
                    throw fail("unterminated string");
                }
                char c = s.charAt(i++);
                if (c == '"') {
                    return sb.toString();
                }
                if (c != '\\') {
                    sb.append(c);
                    continue;
                }
                char e = s.charAt(i++);
                switch (e) {
                    case 'n':
                        sb.append('\n');
                        break;
                    case 't':
                        sb.append('\t');
                        break;
                    case 'r':
                        sb.append('\r');
                        break;
                    case 'b':
                        sb.append('\b');
                        break;
                    case 'f':
                        sb.append('\f');
                        break;
                    case 'u':
                        sb.append((char) Integer.parseInt(s.substring(i, i + 4), 16));
                        i += 4;
                        break;
                    default:
                        sb.append(e);
                }
            }
        }

        static String write(Object o) {
            StringBuilder sb = new StringBuilder();
            write(sb, o);
            return sb.toString();
        }

        static void write(StringBuilder sb, Object o) {
            if (o == null) {
                sb.append("null");
            } else if (o instanceof String) {
                sb.append('"');
                String str = (String) o;
                for (int k = 0; k < str.length(); k++) {
                    char c = str.charAt(k);
                    switch (c) {
                        case '"':
                            sb.append("\\\"");
                            break;
                        case '\\':
                            sb.append("\\\\");
                            break;
                        case '\n':
                            sb.append("\\n");
                            break;
                        case '\r':
                            sb.append("\\r");
                            break;
                        case '\t':
                            sb.append("\\t");
                            break;
                        default:
                            if (c < 0x20) {
                                sb.append(String.format("\\u%04x", (int) c));
                            } else {
                                sb.append(c);
                            }
                    }
                }
                sb.append('"');
            } else if (o instanceof Map) {
                sb.append('{');
                boolean first = true;
                for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                    if (!first) {
                        sb.append(',');
                    }
                    first = false;
                    write(sb, String.valueOf(e.getKey()));
                    sb.append(':');
                    write(sb, e.getValue());
                }
                sb.append('}');
            } else if (o instanceof List) {
                sb.append('[');
                boolean first = true;
                for (Object v : (List<?>) o) {
                    if (!first) {
                        sb.append(',');
                    }
                    first = false;
                    write(sb, v);
                }
                sb.append(']');
            } else if (o instanceof Double || o instanceof Float) {
                double d = ((Number) o).doubleValue();
                sb.append(d == Math.rint(d) && Math.abs(d) < 1e15 ? String.valueOf((long) d) : String.valueOf(d));
            } else {
                sb.append(o);
            }
        }
    }
}
