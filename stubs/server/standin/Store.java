// Stand-in for the app's backend, written for this project: the in-memory state, seeded from
// /standin/seed.json. Every entity is a Gson JsonObject; relations are "a:b" string pairs.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public final class Store {
    public final List<JsonObject> users, videos, albums, types, ads, sections, payments, coinPackages, vipPackages,
            codes, comments, commentLikes, feedback, rechargeLogs, profitLogs, withdrawLogs;
    public final List<JsonObject> orders = new ArrayList<>();
    /** "follower:followed", "user:video" pairs. */
    public final Set<String> follows = new LinkedHashSet<>(), videoLikes = new LinkedHashSet<>(), bought = new LinkedHashSet<>();
    /** Search keyword -> number of searches. */
    public final Map<String, Integer> keywords = new LinkedHashMap<>();
    /** Phone -> last SMS code issued (never sent anywhere). */
    public final Map<String, String> smsCodes = new HashMap<>();
    public final JsonObject site;
    public final JsonArray areas;
    /** The user an empty token stands for. */
    public final String meId;
    private int nextId = 100000;
    private final Random random = new Random();

    public static Store fromSeed() {
        try (InputStream in = Store.class.getResourceAsStream("/standin/seed.json")) {
            if (in == null) throw new IllegalStateException("/standin/seed.json not on the class path");
            return new Store(JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject());
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public Store(JsonObject seed) {
        users = list(seed, "users"); videos = list(seed, "videos"); albums = list(seed, "albums");
        types = list(seed, "video_types"); ads = list(seed, "ads"); sections = list(seed, "sections");
        payments = list(seed, "payments"); coinPackages = list(seed, "coin_packages"); vipPackages = list(seed, "vip_packages");
        codes = list(seed, "codes"); comments = list(seed, "comments"); commentLikes = list(seed, "comment_likes");
        feedback = list(seed, "feedback"); rechargeLogs = list(seed, "recharge_logs"); profitLogs = list(seed, "profit_logs");
        withdrawLogs = list(seed, "withdraw_logs");
        pairs(seed, "follows", follows); pairs(seed, "video_likes", videoLikes); pairs(seed, "bought", bought);
        for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("keywords").entrySet())
            keywords.put(e.getKey(), e.getValue().getAsInt());
        site = seed.getAsJsonObject("site");
        areas = seed.getAsJsonArray("areas");
        meId = seed.get("me").getAsString();
        for (JsonObject c : comments) indexComment(c);
    }

    private static List<JsonObject> list(JsonObject seed, String key) {
        List<JsonObject> out = new ArrayList<>();
        if (seed.has(key)) for (JsonElement e : seed.getAsJsonArray(key)) out.add(e.getAsJsonObject());
        return out;
    }

    private static void pairs(JsonObject seed, String key, Set<String> into) {
        for (JsonElement e : seed.getAsJsonArray(key))
            into.add(e.getAsJsonArray().get(0).getAsString() + ":" + e.getAsJsonArray().get(1).getAsString());
    }

    // ---- small helpers -------------------------------------------------------------------------

    /** The field as text; "" when absent or null. */
    public static String s(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    /** The field as a number; 0 when absent or not numeric. */
    public static double n(JsonObject o, String k) {
        try { return Double.parseDouble(s(o, k)); } catch (NumberFormatException e) { return 0; }
    }

    public static int i(JsonObject o, String k) { return (int) n(o, k); }

    public synchronized int newId() { return ++nextId; }

    public String now() { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()); }

    public static JsonObject find(List<JsonObject> list, String id) {
        for (JsonObject o : list) if (s(o, "id").equals(id)) return o;
        return null;
    }

    public JsonObject user(String id) { return find(users, id); }
    public JsonObject video(String id) { return find(videos, id); }
    public JsonObject album(String id) { return find(albums, id); }
    public JsonObject comment(String id) { return find(comments, id); }
    public JsonObject order(String id) { return find(orders, id); }
    public JsonObject me() { return user(meId); }

    public JsonObject userByToken(String token) {
        for (JsonObject u : users) if (s(u, "token").equals(token)) return u;
        return null;
    }

    public boolean isFollowing(String from, String to) { return follows.contains(from + ":" + to); }

    public int count(Set<String> pairs, String left, String right) {
        int c = 0;
        for (String p : pairs) {
            String[] ab = p.split(":");
            if ((left == null || ab[0].equals(left)) && (right == null || ab[1].equals(right))) c++;
        }
        return c;
    }

    /** Right-hand ids of pairs whose left is {@code left}, newest first (or the reverse: lefts of a right). */
    public List<String> related(Set<String> pairs, String id, boolean idIsLeft) {
        List<String> out = new ArrayList<>();
        for (String p : pairs) {
            String[] ab = p.split(":");
            if (ab[idIsLeft ? 0 : 1].equals(id)) out.add(0, ab[idIsLeft ? 1 : 0]);
        }
        return out;
    }

    /** Public = passed review and on the shelf. */
    public static boolean isPublic(JsonObject v) { return i(v, "check") == 1 && i(v, "status") == 1; }

    /** Sets root_id and the list of mentioned user ids of a comment. */
    void indexComment(JsonObject c) {
        JsonObject parent = comment(s(c, "parent_id"));
        c.addProperty("root_id", parent == null ? s(c, "id") : s(parent, "root_id").isEmpty() ? s(parent, "id") : s(parent, "root_id"));
        JsonArray mentions = new JsonArray();
        String content = s(c, "content").trim();
        if (content.startsWith("[")) {
            try {
                for (JsonElement seg : JsonParser.parseString(content).getAsJsonArray()) {
                    String code = seg.isJsonObject() ? s(seg.getAsJsonObject(), "code") : "";
                    if (!code.isEmpty() && user(code) != null) mentions.add(code);
                }
            } catch (RuntimeException ignored) { /* plain text that happens to start with '[' */ }
        }
        c.add("mentions", mentions);
    }

    // ---- test-facing operations ----------------------------------------------------------------

    public synchronized String lastSmsCode(String phone) { return smsCodes.get(phone); }

    synchronized String issueSmsCode(String phone) {
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(phone, code);
        return code;
    }

    /** Marks an order paid: credits the coins or the VIP plan and adds a recharge log. Only tests call this. */
    public synchronized void markPaid(String orderId) {
        JsonObject o = order(orderId);
        if (o == null) throw new IllegalArgumentException("no order " + orderId);
        if (i(o, "status") == 1) return;
        o.addProperty("status", 1);
        o.addProperty("paid_at", now());
        JsonObject u = user(s(o, "user_id"));
        JsonObject pkg = find(coinPackages, s(o, "coin_id"));
        if (pkg != null) u.addProperty("coins", i(u, "coins") + i(pkg, "coins"));
        pkg = find(vipPackages, s(o, "vip_id"));
        if (pkg != null) grantVip(u, i(pkg, "level"), i(pkg, "days"));
        JsonObject log = new JsonObject();
        log.addProperty("id", newId());
        log.addProperty("user_id", s(o, "user_id"));
        log.addProperty("order_id", s(o, "id"));
        log.addProperty("pay_gate_type", s(find(payments, s(o, "payment_id")), "name"));
        log.addProperty("real_amount", s(o, "amount"));
        log.addProperty("status", 1);
        log.addProperty("created_at", now());
        rechargeLogs.add(log);
    }

    void grantVip(JsonObject u, int level, int days) {
        u.addProperty("vip_level", Math.max(Math.max(level, 1), i(u, "vip_level")));
        long start = System.currentTimeMillis();
        try {
            String exp = s(u, "vip_expire");
            if (!exp.isEmpty()) start = Math.max(start, new SimpleDateFormat("yyyy-MM-dd").parse(exp).getTime());
        } catch (java.text.ParseException ignored) { /* keep now */ }
        u.addProperty("vip_expire", new SimpleDateFormat("yyyy-MM-dd").format(new Date(start + days * 86400000L)));
    }

    /** Sets a video's review state (0 under review, 1 passed, 2 rejected), as the back office would. */
    public synchronized void setVideoCheck(String videoId, int check) { video(videoId).addProperty("check", check); }
}
