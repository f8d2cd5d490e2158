/*
 * Stand-in of the game's server, not the server itself: one loopback HTTP server that answers every
 * host the app calls. The app's JVM sends its requests here through http.proxyHost/http.proxyPort, so
 * requests keep their Host header and are routed by its first label:
 *   {appId}.{domain}  the app's endpoints (Game)
 *   update.{domain}   {channel}/latest/ (update check), the APK it offers, {channel}/active/, {channel}/deeplink/
 *   stat.{domain}     event/ (the app's events, recorded with the other requests)
 *   crm.{domain}      games/home/ and games/task/ tips, and their GIFs
 *   api.{any}         api/fast_earn (try-play list) and its icons
 *   img.{domain}      any .png (avatars, logo)
 * Anything else answers 404.
 */
package server;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

public final class GameServer {

    /** One request as received: host without port, path without its outer slashes, query and form params. */
    public record Request(String method, String host, String path, Map<String, String> params) {
        public String get(String key) {
            return params.get(key);
        }
    }

    private final Game game = new Game();
    private final List<Request> requests = new ArrayList<>();
    private HttpServer http;
    private ExecutorService pool;
    private int latestCode;
    private String latestName;
    private boolean verbose;

    /** Starts listening on the loopback address; port 0 picks a free port (see getPort()). */
    public synchronized GameServer start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "game-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::serve);
        http.start();
        return this;
    }

    public synchronized int getPort() {
        return http.getAddress().getPort();
    }

    public synchronized void stop() {
        if (http != null) {
            http.stop(0);
            pool.shutdownNow();
            http = null;
        }
    }

    public static void main(String[] args) throws IOException {
        GameServer server = new GameServer();
        server.verbose = true;
        server.start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("game server stand-in listening on "
                + InetAddress.getLoopbackAddress().getHostAddress() + " port " + server.getPort());
    }

    // ---- hooks for tests: state that only the server holds --------------------------------------

    /** The newest version the update check offers; a code of 0 offers none. */
    public synchronized void setLatestVersion(int code, String name) {
        latestCode = code;
        latestName = name;
    }

    /** Credits a user's balance and invite points (yuan). */
    public void givePoints(String uid, float points, float invitePoints) {
        game.givePoints(uid, points, invitePoints);
    }

    /** Moves the server's clock on one day: chances come back, the bank filled today becomes claimable. */
    public void nextDay() {
        game.nextDay();
    }

    /** Offers a level red packet every n levels (1 = every level, 0 = never; the default is 3). */
    public void setLevelRewardEvery(int n) {
        synchronized (game) {
            game.levelRewardEvery = n;
        }
    }

    /** Every request received so far, oldest first. */
    public synchronized List<Request> requests() {
        return new ArrayList<>(requests);
    }

    /** The last request to a path such as "reward/level/" (outer slashes do not matter), or null. */
    public synchronized Request lastRequest(String path) {
        String wanted = trim(path);
        for (int i = requests.size() - 1; i >= 0; i--) {
            if (requests.get(i).path().equals(wanted)) {
                return requests.get(i);
            }
        }
        return null;
    }

    public synchronized void clearRequests() {
        requests.clear();
    }

    // ---- HTTP -------------------------------------------------------------------------------

    private void serve(HttpExchange exchange) throws IOException {
        try {
            String host = exchange.getRequestHeaders().getFirst("Host");
            if (host == null) {
                host = String.valueOf(exchange.getRequestURI().getHost());
            }
            host = host.replaceFirst(":\\d+$", "").toLowerCase();
            int dot = host.indexOf('.');
            String label = dot < 0 ? host : host.substring(0, dot);
            String domain = dot < 0 ? host : host.substring(dot + 1);
            String path = trim(exchange.getRequestURI().getPath());
            Map<String, String> params = new LinkedHashMap<>();
            parse(exchange.getRequestURI().getRawQuery(), params);
            parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), params);
            Request request = new Request(exchange.getRequestMethod(), host, path, Collections.unmodifiableMap(params));
            synchronized (this) {
                requests.add(request);
            }

            Object answer = switch (label) {
                case "update" -> update(domain, path, params);
                case "crm" -> crm(domain, path, params);
                case "api" -> path.equals("api/fast_earn") ? game.fastEarn(params.get("user_id"), "http://" + host + "/icon/")
                        : path.startsWith("icon/") && path.endsWith(".png") ? image(path, "png") : null;
                case "img" -> path.endsWith(".png") ? image(path, "png") : null;
                case "stat" -> path.equals("event") ? Game.o("error", 0) : null;
                case "www", "task", "share", "weather" -> null;
                default -> game.handle(domain, path, params);
            };
            if (verbose) {
                System.out.println(request.method() + " " + host + "/" + path + " " + params + " -> " + answer);
            }
            if (answer == null) {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            } else if (answer instanceof JSONObject json) {
                send(exchange, 200, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
            } else {
                byte[] bytes = (byte[]) answer;
                String type = path.endsWith(".apk") ? "application/vnd.android.package-archive"
                        : "image/" + path.substring(path.lastIndexOf('.') + 1);
                send(exchange, 200, type, bytes);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static void parse(String text, Map<String, String> params) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            if (!key.isEmpty()) {
                params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
    }

    static String trim(String path) {
        return path == null ? "" : path.replaceAll("^/+|/+$", "");
    }

    // ---- update, crm, images ----------------------------------------------------------------

    /** {channel}/latest/: data{version_code, version_name, url, desc} when a newer version exists. */
    private synchronized Object update(String domain, String path, Map<String, String> params) {
        String[] parts = path.split("/");
        if (parts.length == 2 && parts[1].equals("latest")) {
            int current = Game.num(params, "app_ver", 0);
            if (latestCode <= current) {
                return Game.o("error", 0, "data", Game.o("version_code", current));
            }
            String url = "http://update." + domain + "/" + parts[0] + "/apk/" + latestCode + ".apk";
            return Game.o("error", 0, "data", Game.o("version_code", latestCode, "version_name", latestName,
                    "url", url, "desc", "新版本 " + latestName + " 已发布（当前版本 " + current + "）"));
        }
        if (parts.length == 2 && parts[1].equals("active")) {
            // the first start on a device: recorded with the other requests
            return Game.o("error", 0);
        }
        if (parts.length == 2 && parts[1].equals("deeplink")) {
            // a target the app does not know: one of the site's pages opens in the app
            String target = String.valueOf(params.get("target"));
            return List.of("feedback", "complaint", "help_qa").contains(target)
                    ? Game.o("error", 0, "cmd", "http://www." + domain + "/" + parts[0] + "/" + target.replace('_', '/') + "/")
                    : Game.o("error", 0);
        }
        if (parts.length == 3 && parts[1].equals("apk") && parts[2].equals(latestCode + ".apk")) {
            return apk();
        }
        return null;
    }

    /** A small zip standing in for the offered APK. */
    private byte[] apk() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
                zip.putNextEntry(new ZipEntry("version.txt"));
                zip.write((latestCode + " " + latestName + "\n").getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
            return bytes.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private Object crm(String domain, String path, Map<String, String> params) {
        String uid = params.containsKey("uid") ? params.get("uid") : params.get("user_id");
        String gifBase = "http://crm." + domain + "/games/gif/";
        return switch (path) {
            case "games/home" -> game.crmTips(uid, null, gifBase);
            case "games/task" -> params.get("task_id") == null ? null : game.crmTips(uid, params.get("task_id"), gifBase);
            default -> path.startsWith("games/gif/") && path.endsWith(".gif") ? image(path, "gif") : null;
        };
    }

    /** A small picture whose colour follows the path, so each avatar or icon differs. */
    private static byte[] image(String path, String format) {
        BufferedImage img = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(path.hashCode() & 0xFFFFFF));
        g.fillRect(0, 0, 48, 48);
        g.dispose();
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, format, out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
