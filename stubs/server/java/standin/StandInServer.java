// Stand-in for the app's backend (https://gateway.example, proxy.example, proxy-api.example, report-proxy.example
// /api/v2 and /api/v1, plus /files downloads), written from the app's callers. HTTPS with the keytool-made keystore,
// state in memory loaded from stubs/server/data.json, every request appended as one JSON line to a log file.
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Writer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Serves the app's API over HTTPS on the loopback port from a JSON data file, keeping users,
 * devices and tokens in memory only, so each new server process starts again from that file.
 * Requests to /api/v1 or /api/v2 get the app's code/msg/data body with HTTP status 200, even for
 * errors. Token-protected actions give code 401 when the Authorization is unknown or the user_id
 * parameter names another user. /files/ serves images and APKs made at startup. Each request is
 * appended as one JSON line to the log file that AppHost.requests reads. A test JVM starts it as a
 * separate process through ensureRunning, and main runs it directly.
 */
public class StandInServer {
    static final int PORT = 443;
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();
    // 需要有效 Authorization 的動作
    static final List<String> AUTH = Arrays.asList("get_user_info", "s2_node_list", "v2_node_list", "connect_node", "report_data");
    // 各動作必填的參數
    static final Map<String, String[]> REQUIRED = new HashMap<>();

    static {
        REQUIRED.put("auto_login", new String[]{"device_id"});
        REQUIRED.put("connect_node", new String[]{"server_id"});
        REQUIRED.put("get_notice", new String[]{"notice_type"});
        REQUIRED.put("get_advert", new String[]{"advert_type"});
        REQUIRED.put("get_version", new String[]{"cur_version"});
        REQUIRED.put("ad_user_behavior_report", new String[]{"ad_id", "events"});
        REQUIRED.put("extend_log", new String[]{"scene"});
        REQUIRED.put("report_data", new String[]{"date"});
    }

    final JsonObject data;
    final Map<String, JsonObject> users = new LinkedHashMap<>();
    final Map<String, String> deviceUser = new HashMap<>();
    final Map<String, String> tokenUser = new HashMap<>();
    final Map<String, String> deviceToken = new HashMap<>();
    final Map<String, List<Map<String, String>>> kept = new HashMap<>();
    final Map<String, byte[]> files = new HashMap<>();
    final Writer log;
    final SecureRandom random = new SecureRandom();
    int nextUserId;

    StandInServer(String dataPath, String logPath) throws IOException {
        try (InputStreamReader r = new InputStreamReader(new FileInputStream(dataPath), StandardCharsets.UTF_8)) {
            data = JsonParser.parseReader(r).getAsJsonObject();
        }
        nextUserId = data.get("next_user_id").getAsInt();
        for (JsonElement e : data.getAsJsonArray("users")) {
            JsonObject u = e.getAsJsonObject();
            users.put(u.get("user_id").getAsString(), u);
            for (JsonElement d : u.getAsJsonArray("devices")) {
                deviceUser.put(d.getAsJsonObject().get("device_id").getAsString(), u.get("user_id").getAsString());
            }
        }
        for (JsonElement e : data.getAsJsonArray("files")) {
            JsonObject f = e.getAsJsonObject();
            files.put(f.get("name").getAsString(), "apk".equals(f.get("type").getAsString()) ? apk(f) : png(f));
        }
        File logFile = new File(logPath).getAbsoluteFile();
        logFile.getParentFile().mkdirs();
        log = new FileWriter(logFile, StandardCharsets.UTF_8);
    }

    /** Starts the server in this JVM. */
    public static HttpsServer start(String dataPath, String logPath, String keystore, String password) throws Exception {
        StandInServer s = new StandInServer(dataPath, logPath);
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystore)) {
            ks.load(in, password.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, password.toCharArray());
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ctx));
        server.createContext("/", s::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        return server;
    }

    /** Starts the server as a separate JVM unless the port already accepts connections. */
    public static synchronized void ensureRunning() throws IOException, InterruptedException {
        // A server that already listens, from an earlier test or another JVM, is reused together
        // with its in-memory state.
        if (accepts()) {
            return;
        }
        String logPath = new File(System.getProperty("standin.log", "target/standin/requests.log")).getAbsolutePath();
        StringBuilder cp = new StringBuilder();
        for (Class<?> c : new Class<?>[]{StandInServer.class, Gson.class}) {
            if (c.getProtectionDomain().getCodeSource() != null && c.getProtectionDomain().getCodeSource().getLocation() != null) {
                cp.append(c.getProtectionDomain().getCodeSource().getLocation().getPath()).append(File.pathSeparator);
            }
        }
        cp.append(System.getProperty("java.class.path"));
        File out = new File(new File(logPath).getParentFile(), "server.out");
        out.getParentFile().mkdirs();
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Dstandin.watchParent=true",
                "-cp", cp.toString(), StandInServer.class.getName(),
                new File(System.getProperty("standin.data", "stubs/server/data.json")).getAbsolutePath(), logPath,
                new File(System.getProperty("standin.keystore", "target/standin/server.p12")).getAbsolutePath(),
                System.getProperty("standin.storepass", "changeit"))
                .redirectErrorStream(true).redirectOutput(out).start();
        // The child process is destroyed when the test JVM exits; with -Dstandin.watchParent it
        // also quits once its stdin pipe closes.
        Runtime.getRuntime().addShutdownHook(new Thread(p::destroy));
        // Polls up to 300 times at 100 ms, about 30 seconds, failing early if the child process
        // has died.
        for (int i = 0; i < 300 && !accepts(); i++) {
            if (!p.isAlive()) {
                throw new IOException("stand-in server exited, see " + out);
            }
            Thread.sleep(100);
        }
        if (!accepts()) {
            throw new IOException("stand-in server did not start, see " + out);
        }
    }

    static boolean accepts() {
        try (Socket s = new Socket()) {
            s.connect(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 500);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    // args: data file, log file, [keystore, password]
    public static void main(String[] args) throws Exception {
        System.setProperty("java.awt.headless", "true");
        String keystore = args.length > 2 ? args[2] : System.getProperty("standin.keystore", "target/standin/server.p12");
        String password = args.length > 3 ? args[3] : System.getProperty("standin.storepass", "changeit");
        start(args[0], args[1], keystore, password);
        System.out.println("stand-in server listening on port " + PORT);
        if (Boolean.getBoolean("standin.watchParent")) {
            // 父行程結束時 stdin 關閉，隨之退出
            while (System.in.read() != -1) {
            }
            System.exit(0);
        }
    }

    void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "");
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            Map<String, String> params = params(ex);
            if (path.startsWith("/files/")) {
                byte[] body = files.get(path.substring(7));
                logLine(ex, host, auth, params, body == null ? 404 : 200);
                if (body == null) {
                    send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(ex, 200, path.endsWith(".apk") ? "application/vnd.android.package-archive" : "image/png", body);
                }
                return;
            }
            Matcher m = Pattern.compile("/api/v[12]/([A-Za-z0-9_]+)").matcher(path);
            JsonObject answer;
            // Answers are built under the server's lock because the handler threads of the cached
            // pool share the maps and nextUserId.
            synchronized (this) {
                answer = m.matches() ? answer(m.group(1), auth, params, ex) : result(404, "未知的請求", null);
            }
            logLine(ex, host, auth, params, answer.get("code").getAsInt());
            send(ex, 200, "application/json; charset=utf-8", GSON.toJson(answer).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    JsonObject answer(String action, String auth, Map<String, String> p, HttpExchange ex) throws Exception {
        String userId = null;
        if (AUTH.contains(action)) {
            userId = auth == null ? null : tokenUser.get(auth);
            if (userId == null || (!empty(p.get("user_id")) && !userId.equals(p.get("user_id")))) {
                return result(401, "登入已失效，請重新登入", null);
            }
        }
        for (String key : REQUIRED.getOrDefault(action, new String[0])) {
            if (empty(p.get(key))) {
                return result(400, "缺少參數：" + key, null);
            }
        }
        switch (action) {
            case "auto_login":
                return autoLogin(p, ex);
            case "get_user_info":
                return userInfo(userId, p);
            case "get_notice": {
                JsonArray list = new JsonArray();
                for (JsonElement e : data.getAsJsonArray("notices")) {
                    if (p.get("notice_type").equals(e.getAsJsonObject().get("notice_type").getAsString())) {
                        list.add(e);
                    }
                }
                return result(200, "ok", list);
            }
            case "s2_node_list":
            case "v2_node_list":
                return nodeList("v2_node_list".equals(action));
            case "connect_node":
                return connectNode(userId, p.get("server_id"));
            case "get_net_proto": {
                JsonObject d = new JsonObject();
                d.add("net_proto", data.get("net_proto"));
                return result(200, "ok", d);
            }
            case "get_version":
                return result(200, "ok", version(p.get("cur_version")));
            case "get_advert": {
                JsonObject ad = data.getAsJsonObject("adverts").getAsJsonObject(p.get("advert_type"));
                return ad == null ? result(404, "沒有此廣告位", null) : result(200, "ok", ad);
            }
            case "ad_user_behavior_report":
            case "extend_log":
            case "report_data":
            case "feedback":
                kept.computeIfAbsent(action, k -> new ArrayList<>()).add(p);
                return result(200, "ok", null);
            default:
                return result(404, "未知的請求", null);
        }
    }

    JsonObject autoLogin(Map<String, String> p, HttpExchange ex) {
        String deviceId = p.get("device_id");
        String userId = deviceUser.get(deviceId);
        if (userId == null) {
            userId = String.valueOf(nextUserId++);
            JsonObject u = data.getAsJsonObject("new_user").deepCopy();
            u.addProperty("user_id", userId);
            u.addProperty("try_begin_at", now(0));
            // The invite code is the user id in base 36, upper case, so user 1000 gets "RS".
            u.addProperty("invite_code", Integer.toString(Integer.parseInt(userId), 36).toUpperCase());
            u.add("devices", new JsonArray());
            users.put(userId, u);
            deviceUser.put(deviceId, userId);
        }
        JsonArray devices = users.get(userId).getAsJsonArray("devices");
        JsonObject device = null;
        for (JsonElement d : devices) {
            if (deviceId.equals(d.getAsJsonObject().get("device_id").getAsString())) {
                device = d.getAsJsonObject();
            }
        }
        if (device == null) {
            device = new JsonObject();
            device.addProperty("device_id", deviceId);
            devices.add(device);
        }
        device.addProperty("device_name", p.getOrDefault("device_name", ""));
        device.addProperty("login_ip", ex.getRemoteAddress().getAddress().getHostAddress());
        // 同一裝置再次登入時，舊的 token 作廢
        String old = deviceToken.get(deviceId);
        if (old != null) {
            tokenUser.remove(old);
        }
        byte[] b = new byte[16];
        random.nextBytes(b);
        String token = Base64.getUrlEncoder().withoutPadding().encodeToString(b);
        tokenUser.put(token, userId);
        deviceToken.put(deviceId, token);
        // The new token is returned only in the Authorization response header; the body carries
        // just user_id.
        ex.getResponseHeaders().set("Authorization", token);
        JsonObject r = result(200, "ok", null);
        r.addProperty("user_id", userId);
        return r;
    }

    JsonObject userInfo(String userId, Map<String, String> p) {
        JsonObject u = users.get(userId);
        JsonObject r = result(200, "ok", null);
        for (String k : new String[]{"coin", "flow", "level", "setmeal_type", "inviter", "free_duration", "setmeal_expire_at",
                "expire_at", "try_begin_at", "invite_code", "share_url", "share_describe", "telegram_url"}) {
            r.add(k, u.has(k) ? u.get(k) : data.getAsJsonObject("new_user").get(k));
        }
        r.addProperty("user_id", userId);
        r.add("mandatory_upgrade", version(p.getOrDefault("app_version", "")).get("mandatory_upgrade"));
        // 登入裝置，本機在前
        JsonArray list = new JsonArray();
        int id = 1;
        for (JsonElement e : u.getAsJsonArray("devices")) {
            JsonObject d = e.getAsJsonObject().deepCopy();
            boolean current = d.get("device_id").getAsString().equals(p.get("device_id"));
            d.addProperty("id", id++);
            d.addProperty("current_device", current ? 1 : 0);
            if (current) {
                JsonArray sorted = new JsonArray();
                sorted.add(d);
                sorted.addAll(list);
                list = sorted;
            } else {
                list.add(d);
            }
        }
        r.add("data", list);
        return r;
    }

    JsonObject nodeList(boolean v2ray) throws Exception {
        JsonArray list = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("nodes")) {
            JsonObject n = e.getAsJsonObject().deepCopy();
            JsonObject v = n.remove("v2ray").getAsJsonObject();
            if (v2ray) {
                for (String k : v.keySet()) {
                    n.addProperty(k, encrypt(v.get(k).getAsString()));
                }
                for (String k : new String[]{"server_ip", "server_port", "server_pwd", "encryption", "protocol",
                        "protocol_param", "confuse", "confuse_param"}) {
                    n.remove(k);
                }
            }
            list.add(n);
        }
        return result(200, "ok", list);
    }

    JsonObject connectNode(String userId, String serverId) {
        for (JsonElement e : data.getAsJsonArray("nodes")) {
            JsonObject n = e.getAsJsonObject().deepCopy();
            if (n.get("server_id").getAsString().equals(serverId)) {
                n.remove("v2ray");
                n.addProperty("expired_at", now(data.get("connect_valid_minutes").getAsLong() * 60000));
                Map<String, String> c = new LinkedHashMap<>();
                c.put("user_id", userId);
                c.put("server_id", serverId);
                c.put("expired_at", n.get("expired_at").getAsString());
                kept.computeIfAbsent("connect_node", k -> new ArrayList<>()).add(c);
                JsonObject d = new JsonObject();
                d.add("node_info", n);
                return result(200, "ok", d);
            }
        }
        return result(404, "節點不存在", null);
    }

    JsonObject version(String cur) {
        JsonObject v = data.getAsJsonObject("version").deepCopy();
        // cur_version counts only when it has exactly six digits, else 0; mandatory_upgrade is 1
        // only below both top_version and force_below, so 100500 with top 100600 and force_below
        // 100501 gives 1.
        int current = cur.matches("\\d{6}") ? Integer.parseInt(cur) : 0;
        int forceBelow = Integer.parseInt(v.remove("force_below").getAsString());
        v.addProperty("app_version", v.get("top_version").getAsString());
        int top = Integer.parseInt(v.get("top_version").getAsString());
        v.addProperty("mandatory_upgrade", current < top && current < forceBelow ? 1 : 0);
        return v;
    }

    String encrypt(String plain) throws Exception {
        byte[] key = Arrays.copyOf(data.get("v2ray_key").getAsString().getBytes(StandardCharsets.UTF_8), 16);
        byte[] iv = Arrays.copyOf(data.get("v2ray_iv").getAsString().getBytes(StandardCharsets.UTF_8), 16);
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        return Base64.getEncoder().encodeToString(c.doFinal(plain.getBytes(StandardCharsets.UTF_8)));
    }

    static JsonObject result(int code, String msg, JsonElement d) {
        JsonObject r = new JsonObject();
        r.addProperty("code", code);
        r.addProperty("msg", msg);
        r.add("data", d);
        return r;
    }

    // 表單（application/x-www-form-urlencoded，也容忍未編碼的值）、multipart/form-data 與查詢字串的參數
    static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new LinkedHashMap<>();
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        form(ex.getRequestURI().getRawQuery(), p);
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
        if (type.startsWith("multipart/") && b.find()) {
            String all = new String(body, StandardCharsets.ISO_8859_1);
            for (String part : all.split("--" + Pattern.quote(b.group(1)))) {
                int split = part.indexOf("\r\n\r\n");
                if (split < 0) {
                    continue;
                }
                String head = part.substring(0, split);
                String value = part.substring(split + 4).replaceFirst("\r\n$", "");
                Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(head);
                Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
                if (!name.find()) {
                    continue;
                }
                value = file.find() ? "file " + file.group(1) + ", " + value.length() + " bytes"
                        : new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
                p.merge(name.group(1), value, (x, y) -> x + ", " + y);
            }
        } else {
            form(new String(body, StandardCharsets.UTF_8), p);
        }
        return p;
    }

    static void form(String text, Map<String, String> p) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            p.put(decode(k), decode(v));
        }
    }

    static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    /**
     * For API requests the logged code is the JSON code, not the HTTP status, which is 200 there.
     */
    void logLine(HttpExchange ex, String host, String auth, Map<String, String> params, int code) throws IOException {
        JsonObject l = new JsonObject();
        l.addProperty("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date()));
        l.addProperty("method", ex.getRequestMethod());
        l.addProperty("host", host);
        l.addProperty("path", ex.getRequestURI().getPath());
        l.addProperty("authorization", auth);
        l.add("params", GSON.toJsonTree(params));
        l.addProperty("code", code);
        synchronized (log) {
            log.write(GSON.toJson(l) + "\n");
            log.flush();
        }
    }

    static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(status, head ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            if (!head) {
                out.write(body);
            }
        }
    }

    static String now(long plusMillis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() + plusMillis));
    }

    static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    static byte[] png(JsonObject f) throws IOException {
        BufferedImage img = new BufferedImage(f.get("width").getAsInt(), f.get("height").getAsInt(), BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.decode(f.get("color").getAsString()));
        g.fillRect(0, 0, img.getWidth(), img.getHeight());
        g.setColor(Color.WHITE);
        g.fillRect(img.getWidth() / 8, img.getHeight() * 3 / 8, img.getWidth() * 3 / 4, img.getHeight() / 4);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /**
     * The APK is a zip holding only a manifest, enough to be downloaded and saved but not a
     * package Android could install.
     */
    static byte[] apk(JsonObject f) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry("META-INF/MANIFEST.MF"));
            zip.write(("Manifest-Version: 1.0\nCreated-By: stand-in " + f.get("name").getAsString() + "\n")
                    .getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return out.toByteArray();
    }
}
