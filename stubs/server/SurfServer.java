// Stand-in for the traffic exchange's web server (www.surfexchange.example, www.portal.example and
// surfexchange.example, all served alike), which cannot be had here. The app reaches it through the
// JVM's standard proxy setting (http.proxyHost / http.proxyPort) pointed at this machine. It keeps
// users, sites, views and ratings in memory and computes every answer.
// Start: java stubs/server/SurfServer.java PORT DATAFILE
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Requests are handled one at a time under the synchronized handle method, which routes by path.
 * /android credits any view that is due and returns the user's XML record. /android_register adds
 * a new alphanumeric name with zero credits. /api_android.php first checks the daily key, then
 * credits any view that is due, adds an optional rating to the site just viewed, and serves count
 * sites of the asked type in rotation. A served site earns a credit (a paid credit for pay sites)
 * only once its seconds have passed since servedAt. Unknown paths get a 404, unknown or rejected
 * users get EMPTY_RECORD or an empty body.
 */
public final class SurfServer {
    static final String EMPTY_RECORD = "<uzivatel><kredit></kredit><paykr></paykr></uzivatel>";

    static final class User {
        final String name;
        final String referrer;
        int credits, paidCredits, hits, daily, total;
        LocalDate day = LocalDate.now();
        Site lastSite, viewedSite;          //served and not yet viewed for its time; viewed and not yet rated
        long servedAt;
        final Map<String, Integer> next = new HashMap<>();      //rotation position per surf type

        User(String name, int credits, int paidCredits, String referrer) {
            this.name = name;
            this.credits = credits;
            this.paidCredits = paidCredits;
            this.referrer = referrer;
        }
    }

    static final class Site {
        final String owner, kind, url;
        final int seconds;
        int ratingSum, ratings;

        Site(String owner, String kind, int seconds, String url) {
            this.owner = owner;
            this.kind = kind;
            this.seconds = seconds;
            this.url = url;
        }

        double averageRating() {
            return ratings == 0 ? 0 : (double) ratingSum / ratings;
        }
    }

    private final Map<String, User> users = new LinkedHashMap<>();
    private final List<Site> sites = new ArrayList<>();
    private HttpServer http;

    //lines "user NAME CREDITS PAIDCREDITS [REFERRER]" and "site OWNER plain|pay|video SECONDS URL"
    public SurfServer(Path dataFile) throws IOException {
        for (String line : Files.readAllLines(dataFile, StandardCharsets.UTF_8)) {
            String[] f = line.trim().split("\\s+");
            if (f[0].equals("user")) {
                users.put(f[1], new User(f[1], Integer.parseInt(f[2]), Integer.parseInt(f[3]), f.length > 4 ? f[4] : null));
            } else if (f[0].equals("site")) {
                sites.add(new Site(f[1], f[2], Integer.parseInt(f[3]), f[4]));
            }
        }
    }

    public static void main(String[] args) throws IOException {
        int port = new SurfServer(Paths.get(args[1])).start(Integer.parseInt(args[0]));
        System.out.println("Surf server stand-in on 127.0.0.1:" + port);
    }

    //starts on the port (0: a free one) and returns the port
    public int start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.start();
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        String path = exchange.getRequestURI().getPath();
        String body;
        if (path.equals("/android")) {
            User user = users.get(query.getOrDefault("name", ""));
            if (user != null) completeView(user);
            body = record(user);
        } else if (path.equals("/android_register")) {
            body = register(query.getOrDefault("name", ""));
        } else if (path.equals("/api_android.php")) {
            body = surf(users.get(query.getOrDefault("name", "")), query);
        } else {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private String record(User user) {
        if (user == null) return EMPTY_RECORD;
        int rank = 1, referrals = 0;
        for (User other : users.values()) {
            if (other.credits > user.credits) rank++;
            if (user.name.equals(other.referrer)) referrals++;
        }
        int daily = user.day.equals(LocalDate.now()) ? user.daily : 0;
        return "<uzivatel><kredit>" + user.credits + "</kredit><paykr>" + user.paidCredits + "</paykr><hits>" + user.hits
                + "</hits><rank>" + rank + "</rank><referrals>" + referrals + "</referrals><daily>" + daily
                + "</daily><total>" + user.total + "</total></uzivatel>";
    }

    private String register(String name) {
        if (!name.matches("[A-Za-z0-9]+") || users.containsKey(name)) return EMPTY_RECORD;
        User user = new User(name, 0, 0, null);
        users.put(name, user);
        return record(user);
    }

    //the site last served to the user has been shown for its seconds: the view is completed
    private void completeView(User user) {
        Site last = user.lastSite;
        if (last == null || System.currentTimeMillis() - user.servedAt < last.seconds * 1000L) return;
        if (last.kind.equals("pay")) user.paidCredits++;
        else user.credits++;
        User owner = users.get(last.owner);
        if (owner != null) owner.hits++;
        if (!user.day.equals(LocalDate.now())) {
            user.day = LocalDate.now();
            user.daily = 0;
        }
        user.daily++;
        user.total++;
        user.lastSite = null;
        user.viewedSite = last;
    }

    private String surf(User user, Map<String, String> query) {
        if (user == null || !dailyKey(user.name).equals(query.get("key"))) return "";
        completeView(user);
        if (user.viewedSite != null && query.containsKey("rating")) {
            user.viewedSite.ratingSum += Integer.parseInt(query.get("rating"));
            user.viewedSite.ratings++;
        }
        user.viewedSite = null;
        user.lastSite = null;
        String type = query.getOrDefault("type", "");
        String kind = type.equals("pay") ? "pay" : type.equals("video") ? "video"
                : type.matches("auto|manual|best") ? "plain" : "";
        List<Site> choice = new ArrayList<>();
        for (Site site : sites) if (site.kind.equals(kind)) choice.add(site);
        if (type.equals("best")) choice.sort(Comparator.comparingDouble(Site::averageRating).reversed());
        if (choice.isEmpty()) return "";
        StringBuilder out = new StringBuilder();
        int next = user.next.getOrDefault(type, 0);
        for (int i = 0; i < Integer.parseInt(query.getOrDefault("count", "1")); i++) {
            user.lastSite = choice.get(next++ % choice.size());
            out.append(user.lastSite.url).append(' ').append(user.lastSite.seconds).append('\n');
        }
        user.next.put(type, next);
        user.servedAt = System.currentTimeMillis();
        return out.toString();
    }

    //md5 hex of the name followed by the two-digit day of the month, as the app's daily key
    public static String dailyKey(String name) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(name.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x%02d", new BigInteger(1, digest), LocalDate.now().getDayOfMonth());
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
