// Stand-in for the app's backend, written for this project: a small HTTP server on 127.0.0.1 (JDK HttpServer)
// that speaks the app's wire protocol over an in-memory Store.
//
// Transport:  POST /app/api/...  body {"handshake":..,"data":Base64(AES text key, params JSON)}, header X-TOKEN
//               -> {"code":200,"msg":"ok","message":"ok",["total":n,]"data":Base64(AES(JSON))}
//             GET  /app/api/...  query params -> same, with plain JSON data
//             errors -> {"code":<non-200>,"msg":..,"message":..}; unknown path -> HTTP 404 {"code":404,"msg":"not found"}
//             POST /upload?platform=A&timestamp=..&dir=user&sign=..  multipart "file" -> {"code":0,"data":{"file_path":..}}
//             GET  /ping, /media/<kind>/<name>.png (AES file key), /media/video/<id>.mp4, /media/app.apk,
//                  /upload/user/<name>, /pay/<orderId>, /page/..., /static/area_code.json
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class StandInServer {
    public static final int DEFAULT_PORT = 18080;

    private final HttpServer http;
    private final ExecutorService pool;
    private final Store store;
    private final Api api;
    private final String base;
    private final Path uploadDir;
    private final AtomicInteger uploads = new AtomicInteger();
    private final Map<String, byte[]> mediaCache = new ConcurrentHashMap<>();

    private StandInServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        base = "http://127.0.0.1:" + http.getAddress().getPort();
        store = Store.fromSeed();
        api = new Api(store, base);
        uploadDir = Files.createTempDirectory("standin-upload");
        pool = Executors.newFixedThreadPool(8, r -> {
            Thread t = new Thread(r, "standin-http");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts a fresh server (state from the seed) on 127.0.0.1:port; port 0 picks a free one. */
    public static StandInServer start(int port) throws IOException { return new StandInServer(port); }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
        try (Stream<Path> files = Files.walk(uploadDir)) {
            files.sorted(Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
        } catch (IOException ignored) { /* temp dir, best effort */ }
    }

    public String baseUrl() { return base; }
    public int port() { return http.getAddress().getPort(); }
    public Store store() { return store; }
    public String lastSmsCode(String phone) { return store.lastSmsCode(phone); }
    public void markPaid(String orderId) { store.markPaid(orderId); }
    /** The stored bytes of an uploaded file, by its file_path ("/upload/user/<name>"), or null. */
    public byte[] uploaded(String filePath) throws IOException {
        Path f = uploadDir.resolve(filePath.substring(filePath.lastIndexOf('/') + 1));
        return Files.exists(f) ? Files.readAllBytes(f) : null;
    }

    public static void main(String[] args) throws Exception {
        StandInServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
        Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
        System.out.println("Stand-in API server running at " + s.baseUrl() + " (Ctrl+C to stop)");
        Thread.currentThread().join();
    }

    // ---- dispatch ----------------------------------------------------------------------------------

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath(), method = ex.getRequestMethod();
            Map<String, String> q = parseForm(ex.getRequestURI().getRawQuery());
            if (path.equals("/ping")) {
                JsonObject data = new JsonObject();
                data.addProperty("pong", 1);
                data.addProperty("time", System.currentTimeMillis() / 1000);
                json(ex, 200, envelope(200, "ok", data));
            } else if (path.equals("/upload") && method.equals("POST")) {
                upload(ex, q);
            } else if (path.startsWith("/app/api/")) {
                api(ex, path, method, q);
            } else if (method.equals("GET") && !serveStatic(ex, path)) {
                notFound(ex);
            } else if (!method.equals("GET")) {
                notFound(ex);
            }
        } catch (Throwable t) {
            json(ex, 500, envelope(500, "server error: " + t, null));
        } finally {
            ex.close();
        }
    }

    private void api(HttpExchange ex, String path, String method, Map<String, String> q) throws IOException {
        JsonObject me = caller(ex.getRequestHeaders().getFirst("X-TOKEN"));
        if (me == null) { json(ex, 200, envelope(401, "please log in again", null)); return; }
        Map<String, String> params = new HashMap<>(q);
        boolean post = method.equals("POST");
        Api.Out out = new Api.Out();
        JsonElement data;
        try {
            if (post) params.putAll(bodyParams(readAll(ex.getRequestBody())));
            synchronized (store) { data = api.call(path, params, me, out); }
        } catch (Api.Fail f) {
            json(ex, 200, envelope(f.code, f.getMessage(), null));
            return;
        }
        if (data == null) { notFound(ex); return; }
        JsonObject reply = envelope(200, out.msg, null);
        if (out.total != null) reply.addProperty("total", out.total);
        if (post) reply.addProperty("data", Crypto.encryptText(data.toString()));
        else reply.add("data", data);
        json(ex, 200, reply);
    }

    /** The user the X-TOKEN header names: no header or an empty token = the seeded default user; unknown = null. */
    private JsonObject caller(String header) {
        if (header == null || header.trim().isEmpty()) return store.me();
        String token;
        try {
            token = Store.s(JsonParser.parseString(Crypto.decryptText(header)).getAsJsonObject(), "token");
        } catch (RuntimeException e) {
            return null;
        }
        synchronized (store) { return token.isEmpty() ? store.me() : store.userByToken(token); }
    }

    /** POST params: {"handshake","data":enc(JSON)} (or plain JSON, or a urlencoded form). */
    private static Map<String, String> bodyParams(byte[] body) {
        String text = new String(body, StandardCharsets.UTF_8).trim();
        Map<String, String> out = new HashMap<>();
        if (text.isEmpty()) return out;
        try {
            JsonObject o = text.startsWith("{") ? JsonParser.parseString(text).getAsJsonObject() : new JsonObject();
            if (!text.startsWith("{")) for (Map.Entry<String, String> e : parseForm(text).entrySet()) o.addProperty(e.getKey(), e.getValue());
            if (o.has("data") && o.get("data").isJsonPrimitive())
                o = JsonParser.parseString(Crypto.decryptText(o.get("data").getAsString().replace(' ', '+'))).getAsJsonObject();
            for (Map.Entry<String, JsonElement> e : o.entrySet())
                out.put(e.getKey(), e.getValue().isJsonNull() ? "" : e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString());
        } catch (RuntimeException e) {
            throw new Api.Fail(400, "bad request data");
        }
        return out;
    }

    // ---- upload ------------------------------------------------------------------------------------

    private void upload(HttpExchange ex, Map<String, String> q) throws IOException {
        String sign = q.getOrDefault("sign", ""), ts = q.getOrDefault("timestamp", "");
        if (sign.contains("%")) sign = URLDecoder.decode(sign, "UTF-8");
        sign = sign.replace(' ', '+');
        boolean ok;
        try { ok = !ts.isEmpty() && Crypto.decryptText(sign).equals(ts); } catch (RuntimeException e) { ok = false; }
        if (!ok) { json(ex, 200, envelope(403, "bad sign", null)); return; }
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        int b = type == null ? -1 : type.indexOf("boundary=");
        byte[][] part = b < 0 ? null : filePart(readAll(ex.getRequestBody()), type.substring(b + 9).replace("\"", "").split(";")[0].trim());
        if (part == null) { json(ex, 200, envelope(400, "no file part", null)); return; }
        String name = new String(part[0], StandardCharsets.UTF_8).replaceAll("[^A-Za-z0-9._-]", "_");
        name = uploads.incrementAndGet() + "_" + (name.isEmpty() ? "file.bin" : name);
        Files.write(uploadDir.resolve(name), part[1]);
        JsonObject data = new JsonObject();
        data.addProperty("file_path", "/upload/" + q.getOrDefault("dir", "user").replaceAll("[^A-Za-z0-9_-]", "") + "/" + name);
        json(ex, 200, envelope(0, "ok", data));
    }

    /** {filename, content} of the multipart part named "file", or null. */
    static byte[][] filePart(byte[] body, String boundary) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(body, delim, 0);
        while (at >= 0) {
            int headStart = at + delim.length + 2;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headStart);
            if (headEnd < 0) return null;
            int next = indexOf(body, ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1), headEnd + 4);
            if (next < 0) return null;
            String head = new String(body, headStart, headEnd - headStart, StandardCharsets.UTF_8);
            if (head.matches("(?is).*name=\"file\".*")) {
                String fn = head.replaceAll("(?is).*filename=\"([^\"]*)\".*", "$1");
                if (fn.equals(head)) fn = "";
                fn = fn.substring(Math.max(fn.lastIndexOf('/'), fn.lastIndexOf('\\')) + 1);
                byte[] content = new byte[next - headEnd - 4];
                System.arraycopy(body, headEnd + 4, content, 0, content.length);
                return new byte[][] {fn.getBytes(StandardCharsets.UTF_8), content};
            }
            at = next + 2;
        }
        return null;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int k = Math.max(0, from); k <= hay.length - needle.length; k++) {
            for (int j = 0; j < needle.length; j++) if (hay[k + j] != needle[j]) continue outer;
            return k;
        }
        return -1;
    }

    // ---- static things: media, uploads, pages --------------------------------------------------------

    private boolean serveStatic(HttpExchange ex, String path) throws IOException {
        if (path.equals("/static/area_code.json")) {
            send(ex, 200, "application/json; charset=utf-8", store.areas.toString().getBytes(StandardCharsets.UTF_8));
        } else if (path.equals("/media/app.apk")) {
            send(ex, 200, "application/vnd.android.package-archive", mediaCache.computeIfAbsent(path, k -> apk()));
        } else if (path.matches("/media/video/[A-Za-z0-9_-]+\\.mp4")) {
            send(ex, 200, "video/mp4", mediaCache.computeIfAbsent(path, k -> placeholderVideo(k)));
        } else if (path.matches("/media/[a-z]+/[A-Za-z0-9_-]+\\.png")) {
            boolean wide = path.startsWith("/media/ad/") || path.startsWith("/media/vip/") || path.startsWith("/media/album/");
            boolean square = path.startsWith("/media/avatar/") || path.startsWith("/media/pay/") || path.startsWith("/media/right/");
            byte[] img = mediaCache.computeIfAbsent(path, k -> Crypto.encryptFile(
                    Crypto.png(wide ? 160 : square ? 96 : 90, wide ? 90 : square ? 96 : 160, Crypto.colour(k))));
            send(ex, 200, "image/png", img);
        } else if (path.matches("/upload/[A-Za-z0-9_-]+/[^/]+")) {
            Path f = uploadDir.resolve(path.substring(path.lastIndexOf('/') + 1));
            if (!Files.isRegularFile(f)) return false;
            String name = f.getFileName().toString(), ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
            byte[] bytes = Files.readAllBytes(f);
            boolean image = ext.matches("png|jpe?g|gif|webp|bmp") || isImage(bytes);
            send(ex, 200, image ? "image/" + (ext.matches("png|jpe?g|gif|webp|bmp") ? ext : "png")
                    : ext.equals("mp4") ? "video/mp4" : "application/octet-stream",
                    image ? Crypto.encryptFile(bytes) : bytes);
        } else if (path.matches("/pay/\\d+")) {
            JsonObject o;
            synchronized (store) { o = store.order(path.substring(5)); }
            if (o == null) return false;
            page(ex, "Order " + Store.s(o, "id") + " (" + Store.s(o, "amount") + "): "
                    + (Store.i(o, "status") == 1 ? "paid" : "waiting for payment") + ". This stand-in takes no payments.");
        } else if (path.startsWith("/page/")) {
            page(ex, "Stand-in page " + path.substring(6));
        } else {
            return false;
        }
        return true;
    }

    /** PNG, JPEG, GIF or WEBP by their first bytes. */
    private static boolean isImage(byte[] b) {
        String head = new String(b, 0, Math.min(12, b.length), StandardCharsets.ISO_8859_1);
        return head.startsWith("\u0089PNG") || head.startsWith("\u00ff\u00d8") || head.startsWith("GIF8")
                || head.startsWith("RIFF") && head.endsWith("WEBP");
    }

    private static byte[] apk() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
                zip.putNextEntry(new ZipEntry("README.txt"));
                zip.write("Placeholder package served by the stand-in API server.\n".getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
            return bytes.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] placeholderVideo(String path) {
        byte[] head = {0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0, 'i', 's', 'o', 'm', 'm', 'p', '4', '1'};
        byte[] out = new byte[4096];
        System.arraycopy(head, 0, out, 0, head.length);
        for (int k = head.length; k < out.length; k++) out[k] = (byte) (path.hashCode() + k);
        return out;
    }

    private static void page(HttpExchange ex, String text) throws IOException {
        String html = "<!doctype html><html><body><p>" + text.replace("<", "&lt;") + "</p></body></html>";
        send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    // ---- plumbing --------------------------------------------------------------------------------------

    private static JsonObject envelope(int code, String msg, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        o.addProperty("message", msg);
        if (data != null) o.add("data", data);
        return o;
    }

    private static void notFound(HttpExchange ex) throws IOException { json(ex, 404, envelope(404, "not found", null)); }

    private static void json(HttpExchange ex, int status, JsonObject body) throws IOException {
        send(ex, status, "application/json; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(body); }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int r; (r = in.read(buf)) > 0; ) out.write(buf, 0, r);
        return out.toByteArray();
    }

    static Map<String, String> parseForm(String raw) {
        Map<String, String> out = new HashMap<>();
        if (raw == null || raw.isEmpty()) return out;
        for (String kv : raw.split("&")) {
            int eq = kv.indexOf('=');
            try {
                out.put(URLDecoder.decode(eq < 0 ? kv : kv.substring(0, eq), "UTF-8"), eq < 0 ? "" : URLDecoder.decode(kv.substring(eq + 1), "UTF-8"));
            } catch (IOException | IllegalArgumentException e) {
                out.put(kv.substring(0, Math.max(eq, 0)), eq < 0 ? "" : kv.substring(eq + 1));
            }
        }
        return out;
    }
}
