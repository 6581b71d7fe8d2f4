// Stand-in for the app's backend, written for this project: the /app/api/* endpoints. Each reply is computed
// from the Store, in the shapes the app's screens read (see the endpoint list in StandInServer).
package standin;

import static standin.Store.i;
import static standin.Store.n;
import static standin.Store.s;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

final class Api {
    /** An error reply: {"code":code,"msg":message}. */
    static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;
        Fail(int code, String msg) { super(msg); this.code = code; }
    }

    /** Extras of a reply besides data: the message and a top-level "total" for lists. */
    static final class Out { Integer total; String msg = "ok"; }

    private final Store st;
    private final String base;

    Api(Store st, String base) { this.st = st; this.base = base; }

    String abs(String path) {
        return path.isEmpty() || path.startsWith("http") ? path : base + (path.startsWith("/") ? "" : "/") + path;
    }

    // ---- params ------------------------------------------------------------------------------------

    private static String opt(Map<String, String> p, String k, String def) {
        String v = p.get(k);
        return v == null || v.trim().isEmpty() ? def : v.trim();
    }

    private static String opt(Map<String, String> p, String k) { return opt(p, k, ""); }

    private static String req(Map<String, String> p, String k) {
        String v = opt(p, k);
        if (v.isEmpty()) throw new Fail(400, k + " is required");
        return v;
    }

    private static List<String> ids(String csv) {
        List<String> out = new ArrayList<>();
        for (String x : csv.split(",")) if (!x.trim().isEmpty()) out.add(x.trim());
        return out;
    }

    private static boolean has(String text, String kw) { return text.toLowerCase().contains(kw.toLowerCase()); }

    /** One page of rows (page from 1, page_size); sets the top-level total. */
    private static <T> List<T> page(List<T> all, Map<String, String> p, Out out, int size) {
        int page = Math.max(1, (int) num(opt(p, "page", "1")));
        int ps = Math.max(1, (int) num(opt(p, "page_size", String.valueOf(size))));
        out.total = all.size();
        int from = Math.min(all.size(), (page - 1) * ps);
        return all.subList(from, Math.min(all.size(), from + ps));
    }

    private static double num(String v) {
        try { return Double.parseDouble(v); } catch (NumberFormatException e) { throw new Fail(400, "not a number: " + v); }
    }

    private static <T> List<T> filter(List<T> all, Predicate<T> keep) {
        List<T> out = new ArrayList<>();
        for (T t : all) if (keep.test(t)) out.add(t);
        return out;
    }

    private static List<JsonObject> newestFirst(List<JsonObject> l) {
        List<JsonObject> out = new ArrayList<>(l);
        out.sort(Comparator.comparingDouble((JsonObject o) -> n(o, "id")).reversed());
        return out;
    }

    private static List<JsonObject> byPlay(List<JsonObject> l) {
        List<JsonObject> out = new ArrayList<>(l);
        out.sort(Comparator.comparingDouble((JsonObject o) -> n(o, "play")).reversed());
        return out;
    }

    private static void copy(JsonObject to, JsonObject from, String... keys) {
        for (String k : keys) if (from.has(k)) to.add(k, from.get(k));
    }

    private JsonObject mine(List<JsonObject> list, String id, String uid, String what) {
        JsonObject o = Store.find(list, id);
        if (o == null || !s(o, "user_id").equals(uid)) throw new Fail(4004, what + " not found");
        return o;
    }

    private static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int k = 0; k < kv.length; k += 2) {
            Object v = kv[k + 1];
            if (v instanceof JsonElement) o.add((String) kv[k], (JsonElement) v);
            else if (v instanceof Number) o.addProperty((String) kv[k], (Number) v);
            else o.addProperty((String) kv[k], v == null ? "" : v.toString());
        }
        return o;
    }

    // ---- views ---------------------------------------------------------------------------------------

    String avatar(JsonObject u) {
        String a = s(u, "avatar");
        return abs(a.isEmpty() ? "/media/avatar/" + s(u, "id") + ".png" : a);
    }

    boolean vip(JsonObject u) {
        String exp = s(u, "vip_expire");
        return i(u, "vip_level") > 0 && (exp.isEmpty() || exp.compareTo(new SimpleDateFormat("yyyy-MM-dd").format(new Date())) >= 0);
    }

    JsonObject userView(JsonObject u, String me) {
        String id = s(u, "id");
        JsonObject o = obj("id", u.get("id"), "user_id", id, "code", id, "nick", s(u, "nick"), "avatar", avatar(u),
                "intro", s(u, "intro"), "vip_level", vip(u) ? i(u, "vip_level") : 0, "is_vip", vip(u) ? "y" : "n",
                "fans", st.count(st.follows, null, id), "follows", st.count(st.follows, id, null),
                "videos", filter(st.videos, v -> s(v, "user_id").equals(id) && Store.isPublic(v)).size(),
                "is_follow", st.isFollowing(me, id) ? 1 : 0);
        return o;
    }

    JsonObject userInfo(JsonObject u) {
        JsonObject o = userView(u, s(u, "id"));
        copy(o, u, "phone", "area_code", "vip_expire", "coins", "proxy_diamonds", "creator_diamonds", "agency_level",
                "apply_status", "invite_code");
        o.addProperty("diamonds", i(u, "proxy_diamonds") + i(u, "creator_diamonds"));
        int likes = 0;
        for (JsonObject v : st.videos) if (s(v, "user_id").equals(s(u, "id"))) likes += i(v, "like");
        o.addProperty("likes", likes);
        return o;
    }

    String cover(JsonObject v) {
        String c = s(v, "cover");
        return abs(c.isEmpty() ? "/media/cover/" + s(v, "id") + ".png" : c);
    }

    JsonObject videoView(JsonObject v, String me) {
        String id = s(v, "id");
        JsonObject u = st.user(s(v, "user_id"));
        String play = abs(s(v, "file_path").isEmpty() ? "/media/video/" + id + ".mp4" : s(v, "file_path"));
        JsonObject o = new JsonObject();
        copy(o, v, "id", "user_id", "title", "time", "play", "like", "status", "check", "album_id", "type_ids", "is_fans",
                "coins", "city", "created_at");
        int comments = filter(st.comments, c -> s(c, "svalue").equals(id)).size();
        int isLike = st.videoLikes.contains(me + ":" + id) ? 1 : 0;
        JsonObject album = st.album(s(v, "album_id"));
        JsonObject more = obj("cover", cover(v), "perfect_cover", cover(v), "smu", play, "mu", play,
                "duration", i(v, "time"), "play_total", i(v, "play"), "likes", i(v, "like"), "like_num", i(v, "like"),
                "comment_num", comments, "comments", comments, "is_like", isLike, "is_fans_watch", i(v, "is_fans"),
                "tag_type", i(v, "coins") > 0 ? 1 : i(v, "is_fans") == 1 ? 2 : 0,
                "is_buy", st.bought.contains(me + ":" + id) || s(v, "user_id").equals(me) ? 1 : 0,
                "album_name", s(album, "album_name"), "nick", s(u, "nick"), "avatar", avatar(u), "code", s(u, "id"),
                "vip_level", vip(u) ? i(u, "vip_level") : 0, "is_follow", st.isFollowing(me, s(u, "id")) ? 1 : 0,
                "user", obj("id", u.get("id"), "user_id", s(u, "id"), "code", s(u, "id"), "nick", s(u, "nick"),
                        "avatar", avatar(u), "vip_level", vip(u) ? i(u, "vip_level") : 0));
        for (Map.Entry<String, JsonElement> e : more.entrySet()) o.add(e.getKey(), e.getValue());
        return o;
    }

    JsonArray videoViews(List<JsonObject> vs, String me) {
        JsonArray a = new JsonArray();
        for (JsonObject v : vs) a.add(videoView(v, me));
        return a;
    }

    List<JsonObject> albumVideos(JsonObject a, boolean publicOnly) {
        return filter(st.videos, v -> s(v, "album_id").equals(s(a, "id")) && (!publicOnly || Store.isPublic(v)));
    }

    JsonObject albumView(JsonObject a) {
        List<JsonObject> vs = albumVideos(a, false);
        int plays = 0;
        for (JsonObject v : vs) plays += i(v, "play");
        JsonObject u = st.user(s(a, "user_id"));
        String c = s(a, "cover");
        return obj("id", a.get("id"), "user_id", s(a, "user_id"), "album_name", s(a, "album_name"), "title", s(a, "album_name"),
                "cover", abs(c.isEmpty() ? "/media/album/" + s(a, "id") + ".png" : c), "set", vs.size(), "play_total", plays,
                "nick", s(u, "nick"), "avatar", avatar(u), "created_at", s(a, "created_at"));
    }

    JsonObject commentView(JsonObject c, String me, JsonObject video) {
        JsonObject u = st.user(s(c, "user_id"));
        JsonObject parent = st.comment(s(c, "parent_id"));
        String id = s(c, "id");
        return obj("id", c.get("id"), "user_id", s(c, "user_id"), "nick", s(u, "nick"), "avatar", avatar(u),
                "vip_level", vip(u) ? i(u, "vip_level") : 0, "content", s(c, "content"), "created_at", s(c, "created_at"),
                "module", s(c, "module"), "svalue", s(c, "svalue"), "parent_id", s(c, "parent_id"),
                "parent_user_id", s(parent, "user_id"), "parent_user_nick", s(st.user(s(parent, "user_id")), "nick"),
                "is_author", s(c, "user_id").equals(s(video, "user_id")) ? 1 : 0,
                "is_like", filter(st.commentLikes, l -> s(l, "comment_id").equals(id) && s(l, "user_id").equals(me)).isEmpty() ? 0 : 1,
                "total_support", filter(st.commentLikes, l -> s(l, "comment_id").equals(id)).size());
    }

    /** A notification row about a comment (comments on my videos, mentions of me). */
    JsonObject commentNotice(JsonObject c) {
        JsonObject u = st.user(s(c, "user_id"));
        JsonObject v = st.video(s(c, "svalue"));
        return obj("id", c.get("id"), "user_id", s(c, "user_id"), "nick", s(u, "nick"), "avatar", avatar(u),
                "content", s(c, "content"), "created_at", s(c, "created_at"), "cover", v == null ? "" : cover(v),
                "related_id", s(c, "svalue"), "svalue", s(c, "svalue"), "parent_id", s(c, "parent_id"));
    }

    JsonArray paymentsOf(JsonObject pkg) {
        JsonArray a = new JsonArray();
        for (JsonElement id : pkg.getAsJsonArray("payment_ids")) {
            JsonObject pm = Store.find(st.payments, id.getAsString());
            if (pm != null) a.add(obj("id", pm.get("id"), "payment_id", s(pm, "id"), "name", s(pm, "name"),
                    "title", s(pm, "name"), "type", i(pm, "type"), "icon", abs("/media/pay/" + s(pm, "id") + ".png")));
        }
        return a;
    }

    // ---- endpoints -----------------------------------------------------------------------------------

    /** The data value of a reply, or null when the path is unknown. */
    JsonElement call(String path, Map<String, String> p, JsonObject me, Out out) {
        final String uid = s(me, "id");
        switch (path) {
            // -- creator: albums and videos --
            case "/app/api/album/create": {
                JsonObject a = obj("id", st.newId(), "user_id", uid, "album_name", req(p, "title"), "cover", opt(p, "cover"),
                        "created_at", st.now());
                st.albums.add(a);
                out.msg = "album created";
                return obj("id", a.get("id"));
            }
            case "/app/api/album/lists": {
                String kw = opt(p, "keywords"), owner = opt(p, "uid", uid);
                List<JsonObject> rows = kw.isEmpty() ? newestFirst(filter(st.albums, a -> s(a, "user_id").equals(owner)))
                        : filter(st.albums, a -> has(s(a, "album_name"), kw));
                if (!kw.isEmpty()) rows.sort(Comparator.comparingInt((JsonObject a) -> i(albumView(a), "play_total")).reversed());
                JsonArray arr = new JsonArray();
                for (JsonObject a : page(rows, p, out, 15)) arr.add(albumView(a));
                return arr;
            }
            case "/app/api/album/update": {
                JsonObject a = mine(st.albums, req(p, "id"), uid, "album");
                a.addProperty("album_name", req(p, "title"));
                if (!opt(p, "cover").isEmpty()) a.addProperty("cover", opt(p, "cover"));
                out.msg = "album updated";
                return albumView(a);
            }
            case "/app/api/album/delete": {
                for (String id : ids(req(p, "album_ids"))) {
                    JsonObject a = mine(st.albums, id, uid, "album");
                    st.albums.remove(a);
                    for (JsonObject v : albumVideos(a, false)) v.addProperty("album_id", 0);
                }
                out.msg = "deleted";
                return new JsonObject();
            }
            case "/app/api/album/video/lists":
            case "/app/api/creator/album/video/list": {
                boolean creator = path.contains("creator");
                JsonObject a = creator ? mine(st.albums, req(p, "id"), uid, "album") : Store.find(st.albums, req(p, "id"));
                if (a == null) throw new Fail(4004, "album not found");
                List<JsonObject> vs = page(newestFirst(albumVideos(a, !creator)), p, out, 100);
                return obj("album_info", albumView(a), "video_list", videoViews(vs, uid));
            }
            case "/app/api/album/video/delete": {
                JsonObject a = mine(st.albums, req(p, "id"), uid, "album");
                JsonObject v = mine(st.videos, req(p, "video_id"), uid, "video");
                if (s(v, "album_id").equals(s(a, "id"))) v.addProperty("album_id", 0);
                return new JsonObject();
            }
            case "/app/api/album/video/update": {
                JsonObject a = mine(st.albums, req(p, "id"), uid, "album");
                List<String> keep = ids(opt(p, "video_ids"));
                for (String id : keep) mine(st.videos, id, uid, "video");
                for (JsonObject v : st.videos) {
                    if (keep.contains(s(v, "id"))) v.add("album_id", a.get("id"));
                    else if (s(v, "album_id").equals(s(a, "id"))) v.addProperty("album_id", 0);
                }
                return albumView(a);
            }
            case "/app/api/creator/video/lists": {
                return videoViews(page(newestFirst(myVideos(uid, opt(p, "type", "1"))), p, out, 15), uid);
            }
            case "/app/api/creator/home":
                return obj("all_videos_num", myVideos(uid, "1").size(), "all_uncheck_videos_num", myVideos(uid, "2").size(),
                        "all_albums_num", filter(st.albums, a -> s(a, "user_id").equals(uid)).size(),
                        "all_unfree_videos_num", myVideos(uid, "3").size(), "is_vip", vip(me) ? "y" : "n",
                        "apply_status", i(me, "apply_status"), "apply_status_des", s(me, "apply_status_des"), "nick", s(me, "nick"), "avatar", avatar(me));
            case "/app/api/creator/update/video/status": {
                String status = req(p, "status");
                if (!status.equals("0") && !status.equals("1")) throw new Fail(400, "status must be 0 or 1");
                for (String id : ids(req(p, "video_ids"))) mine(st.videos, id, uid, "video").addProperty("status", Integer.parseInt(status));
                out.msg = "updated";
                return new JsonObject();
            }
            case "/app/api/creator/apply": {
                int status = i(me, "apply_status");
                if (status == 0 || status == 3) me.addProperty("apply_status", status = 1);
                out.msg = "application submitted";
                return obj("status", status);
            }
            case "/app/api/video/create": {
                String albumId = opt(p, "album_id", "0");
                if (!albumId.equals("0")) mine(st.albums, albumId, uid, "album");
                JsonObject v = obj("id", st.newId(), "user_id", uid, "title", req(p, "title"), "cover", req(p, "cover"),
                        "file_path", req(p, "file_path"), "time", 15, "play", 0, "like", 0, "status", 1, "check", 0,
                        "album_id", Integer.parseInt(albumId), "type_ids", req(p, "type_ids"),
                        "is_fans", (int) num(opt(p, "is_fans", "0")), "coins", (int) num(opt(p, "coins", "0")),
                        "city", opt(p, "city"), "created_at", st.now());
                st.videos.add(v);
                out.msg = "video submitted for review";
                return obj("id", v.get("id"));
            }
            case "/app/api/video/type/list": {
                JsonArray a = new JsonArray();
                for (JsonObject t : page(st.types, p, out, 100)) a.add(obj("id", t.get("id"), "type_id", s(t, "id"), "title", s(t, "title")));
                return a;
            }
            case "/app/api/video/update/info": {
                JsonObject v = mine(st.videos, req(p, "id"), uid, "video");
                JsonArray types = new JsonArray();
                for (String t : ids(s(v, "type_ids")))
                    types.add(obj("type_id", t, "title", s(Store.find(st.types, t), "title")));
                JsonObject o = videoView(v, uid);
                o.addProperty("album_id", s(v, "album_id").isEmpty() ? "0" : s(v, "album_id"));
                o.add("video_type", types);
                return o;
            }
            case "/app/api/video/update": {
                JsonObject v = mine(st.videos, req(p, "id"), uid, "video");
                String albumId = opt(p, "album_id", s(v, "album_id"));
                if (!albumId.equals("0") && !albumId.isEmpty()) mine(st.albums, albumId, uid, "album");
                v.addProperty("title", req(p, "title"));
                for (String k : new String[] {"cover", "type_ids", "city"}) if (!opt(p, k).isEmpty()) v.addProperty(k, opt(p, k));
                for (String k : new String[] {"is_fans", "coins"}) if (!opt(p, k).isEmpty()) v.addProperty(k, (int) num(opt(p, k)));
                v.addProperty("album_id", albumId.isEmpty() ? 0 : Integer.parseInt(albumId));
                out.msg = "video updated";
                return obj("id", v.get("id"));
            }
            case "/app/api/video/delete": {
                for (String id : ids(req(p, "video_ids"))) st.videos.remove(mine(st.videos, id, uid, "video"));
                out.msg = "deleted";
                return new JsonObject();
            }
            // -- videos for viewers --
            case "/app/api/video/info": {
                JsonObject v = st.video(req(p, "video_id"));
                if (v == null || !(Store.isPublic(v) || s(v, "user_id").equals(uid))) throw new Fail(4004, "video not found");
                return videoView(v, uid);
            }
            case "/app/api/video/like": {
                JsonObject v = st.video(req(p, "video_id"));
                if (v == null) throw new Fail(4004, "video not found");
                String key = uid + ":" + s(v, "id");
                boolean now = !st.videoLikes.remove(key);
                if (now) st.videoLikes.add(key);
                v.addProperty("like", Math.max(0, i(v, "like") + (now ? 1 : -1)));
                return obj("is_like", now ? 1 : 0, "like", i(v, "like"), "status", now ? 1 : 0);
            }
            case "/app/api/video/user/list":
            case "/app/api/video/like/list":
            case "/app/api/video/list/user/buy": {
                String who = opt(p, "user_id", uid);
                List<JsonObject> vs;
                if (path.endsWith("user/list"))
                    vs = newestFirst(filter(st.videos, v -> s(v, "user_id").equals(who)
                            && (Store.isPublic(v) || who.equals(uid) && i(v, "check") == 1)));
                else {
                    vs = new ArrayList<>();
                    for (String id : st.related(path.endsWith("buy") ? st.bought : st.videoLikes, who, true)) {
                        JsonObject v = st.video(id);
                        if (v != null && Store.isPublic(v)) vs.add(v);
                    }
                }
                return videoViews(page(vs, p, out, 10), uid);
            }
            case "/app/api/video/list/hot/perfect": {
                List<JsonObject> pub = byPlay(filter(st.videos, Store::isPublic));
                JsonArray sections = new JsonArray();
                for (JsonObject sec : st.sections) {
                    List<JsonObject> vs = filter(pub, v -> ids(s(v, "type_ids")).contains(s(sec, "type_id")));
                    if (vs.isEmpty()) continue;
                    int plays = 0;
                    for (JsonObject v : vs) plays += i(v, "play");
                    sections.add(obj("id", sec.get("id"), "title", s(sec, "title"), "sub_title", s(sec, "sub_title"),
                            "play", plays, "cover", cover(vs.get(0)), "get_perfect_video", videoViews(vs.subList(0, Math.min(6, vs.size())), uid)));
                }
                return obj("hot_video", videoViews(pub.subList(0, Math.min(10, pub.size())), uid), "perfect_list", sections);
            }
            case "/app/api/search/video/list": {
                String kw = req(p, "keywords");
                if (opt(p, "page", "1").equals("1")) st.keywords.merge(kw, 1, Integer::sum);
                List<JsonObject> vs = byPlay(filter(st.videos, v -> Store.isPublic(v)
                        && (has(s(v, "title"), kw) || has(s(st.user(s(v, "user_id")), "nick"), kw))));
                return videoViews(page(vs, p, out, 20), uid);
            }
            case "/app/api/log/list/keywords": {
                List<Map.Entry<String, Integer>> es = new ArrayList<>(st.keywords.entrySet());
                es.sort(Map.Entry.<String, Integer>comparingByValue().reversed());
                JsonArray a = new JsonArray();
                for (Map.Entry<String, Integer> e : page(es, p, out, 10)) a.add(e.getKey());
                return a;
            }
            case "/app/api/ad/list": {
                String pos = req(p, "position");
                JsonArray a = new JsonArray();
                for (JsonObject ad : page(filter(st.ads, x -> s(x, "position").equals(pos)), p, out, 20))
                    a.add(obj("id", ad.get("id"), "position", pos, "title", s(ad, "title"), "type", i(ad, "type"),
                            "link", abs("/page/ad/" + s(ad, "id")), "cover", abs("/media/ad/" + s(ad, "id") + ".png")));
                return a;
            }
            // -- users and relations --
            case "/app/api/user/info":
                return userInfo(me);
            case "/app/api/user/list/search": {
                String kw = req(p, "keywords");
                List<JsonObject> us = filter(st.users, u -> has(s(u, "nick"), kw) || s(u, "id").equals(kw));
                JsonArray a = new JsonArray();
                for (JsonObject u : page(us, p, out, 10)) a.add(userView(u, uid));
                return a;
            }
            case "/app/api/relation/list": {
                String type = opt(p, "type", "favorite"), who = opt(p, "to_user_id", uid);
                if (st.user(who) == null) throw new Fail(4004, "user not found");
                List<String> us = st.related(st.follows, who, !type.equals("fans"));
                JsonArray a = new JsonArray();
                for (String id : page(us, p, out, 20)) a.add(userView(st.user(id), uid));
                return a;
            }
            case "/app/api/relation/do": {
                String to = req(p, "to_user_id");
                if (st.user(to) == null) throw new Fail(4004, "user not found");
                if (to.equals(uid)) throw new Fail(4001, "you cannot follow yourself");
                boolean now = !st.follows.remove(uid + ":" + to);
                if (now) st.follows.add(uid + ":" + to);
                out.msg = now ? "followed" : "unfollowed";
                return obj("status", now ? 1 : 0, "fans", st.count(st.follows, null, to));
            }
            // -- comments --
            case "/app/api/comment/lists": {
                String sv = req(p, "svalue"), module = opt(p, "module", "video"), who = opt(p, "user_id");
                JsonObject video = st.video(sv);
                List<JsonObject> all = filter(st.comments, c -> s(c, "svalue").equals(sv) && s(c, "module").equals(module));
                List<JsonObject> tops = newestFirst(filter(all, c -> s(c, "root_id").equals(s(c, "id"))
                        && (who.isEmpty() || s(c, "user_id").equals(who))));
                JsonArray a = new JsonArray();
                for (JsonObject c : page(tops, p, out, 20)) {
                    JsonObject row = commentView(c, uid, video);
                    JsonArray replies = new JsonArray();
                    for (JsonObject r : filter(all, x -> s(x, "root_id").equals(s(c, "id")) && x != c))
                        replies.add(commentView(r, uid, video));
                    row.add("comment_reply_user_data", replies);
                    a.add(row);
                }
                out.total = all.size();
                return a;
            }
            case "/app/api/comment/write": {
                String module = opt(p, "module", "video"), sv = req(p, "svalue"), parentId = opt(p, "parent_id", "0");
                if (st.video(sv) == null) throw new Fail(4004, "video not found");
                JsonObject parent = st.comment(parentId);
                if (!parentId.equals("0") && (parent == null || !s(parent, "svalue").equals(sv))) throw new Fail(4004, "comment not found");
                JsonObject c = obj("id", st.newId(), "user_id", uid, "module", module, "svalue", sv,
                        "parent_id", Integer.parseInt(parentId), "content", req(p, "content"), "created_at", st.now());
                st.indexComment(c);
                st.comments.add(c);
                out.msg = "comment posted";
                return commentView(c, uid, st.video(sv));
            }
            case "/app/api/comment/support": {
                JsonObject c = st.comment(req(p, "id"));
                if (c == null) throw new Fail(4004, "comment not found");
                List<JsonObject> mineLikes = filter(st.commentLikes, l -> s(l, "comment_id").equals(s(c, "id")) && s(l, "user_id").equals(uid));
                if (mineLikes.isEmpty()) st.commentLikes.add(obj("user_id", uid, "comment_id", s(c, "id"), "created_at", st.now()));
                else st.commentLikes.removeAll(mineLikes);
                return obj("status", mineLikes.isEmpty() ? 1 : 0,
                        "total_support", filter(st.commentLikes, l -> s(l, "comment_id").equals(s(c, "id"))).size());
            }
            case "/app/api/comment/like/log": {
                List<JsonObject> likes = new ArrayList<>();
                for (JsonObject l : st.commentLikes) {
                    JsonObject c = st.comment(s(l, "comment_id"));
                    if (c != null && s(c, "user_id").equals(uid) && !s(l, "user_id").equals(uid)) likes.add(0, l);
                }
                JsonArray a = new JsonArray();
                for (JsonObject l : page(likes, p, out, 20)) {
                    JsonObject c = st.comment(s(l, "comment_id")), u = st.user(s(l, "user_id")), v = st.video(s(c, "svalue"));
                    a.add(obj("id", c.get("id"), "comment_id", s(c, "id"), "from_user_id", s(u, "id"), "from_user_nick", s(u, "nick"),
                            "from_user_avatar", avatar(u), "created_at", s(l, "created_at"), "content", s(c, "content"),
                            "svalue", s(c, "svalue"), "cover", v == null ? "" : cover(v)));
                }
                return a;
            }
            case "/app/api/relation/user/list": {
                String type = req(p, "type");
                List<JsonObject> cs = newestFirst(filter(st.comments, c -> !s(c, "user_id").equals(uid) && (type.equals("related")
                        ? holds(c.getAsJsonArray("mentions"), uid)
                        : s(st.video(s(c, "svalue")), "user_id").equals(uid))));
                JsonArray a = new JsonArray();
                for (JsonObject c : page(cs, p, out, 20)) a.add(commentNotice(c));
                return a;
            }
            // -- wallet, orders, logs --
            case "/app/api/user/withdraw": {
                String type = req(p, "type");
                if (!type.equals("1") && !type.equals("2")) throw new Fail(400, "type must be 1 or 2");
                String field = type.equals("2") ? "proxy_diamonds" : "creator_diamonds";
                double amount = num(req(p, "withdraw_num"));
                if (amount <= 0) throw new Fail(400, "withdraw_num must be positive");
                if (amount > n(me, field)) throw new Fail(4001, "insufficient balance");
                boolean usdt = !opt(p, "usdt_address").isEmpty();
                if (usdt ? opt(p, "usdt_name").isEmpty() : opt(p, "bank_no").isEmpty() || opt(p, "real_name").isEmpty())
                    throw new Fail(400, "account details are required");
                double left = n(me, field) - amount;
                me.addProperty(field, left == Math.rint(left) ? (Number) (long) left : (Number) left);
                st.withdrawLogs.add(obj("id", st.newId(), "user_id", uid, "type", Integer.parseInt(type), "money", opt(p, "withdraw_num"),
                        "bank_name", opt(p, "bank_name"), "bank_no", opt(p, "bank_no"), "usdt_name", opt(p, "usdt_name"),
                        "usdt_address", opt(p, "usdt_address"), "real_name", opt(p, "real_name"), "status", 0, "created_at", st.now()));
                out.msg = "withdrawal submitted";
                return userInfo(me);
            }
            case "/app/api/log/list/recharge":
            case "/app/api/log/list/profit":
            case "/app/api/log/list/withdraw": {
                List<JsonObject> logs = path.endsWith("recharge") ? st.rechargeLogs : path.endsWith("profit") ? st.profitLogs : st.withdrawLogs;
                JsonArray a = new JsonArray();
                for (JsonObject l : page(newestFirst(filter(logs, l -> s(l, "user_id").equals(uid))), p, out, 20)) a.add(l.deepCopy());
                return a;
            }
            case "/app/api/orders/user/purchase/list": {
                JsonArray coins = new JsonArray(), vips = new JsonArray();
                for (JsonObject c : st.coinPackages)
                    coins.add(obj("id", c.get("id"), "coins", i(c, "coins"), "price", s(c, "price"), "intro", s(c, "intro"), "payment", paymentsOf(c)));
                for (JsonObject v : st.vipPackages) {
                    JsonArray rights = new JsonArray();
                    int k = 0;
                    for (JsonElement r : v.getAsJsonArray("rights"))
                        rights.add(obj("remark", r.getAsString(), "cover", abs("/media/right/" + s(v, "id") + "_" + (++k) + ".png")));
                    vips.add(obj("id", v.get("id"), "title", s(v, "title"), "price", s(v, "price"), "original_price", s(v, "original_price"),
                            "days", i(v, "days"), "level", i(v, "level"), "cover", abs("/media/vip/" + s(v, "id") + ".png"),
                            "vip_rights", rights, "payment", paymentsOf(v)));
                }
                return obj("coins", i(me, "coins"), "diamonds", i(me, "proxy_diamonds") + i(me, "creator_diamonds"),
                        "vip_level", vip(me) ? i(me, "vip_level") : 0, "is_vip", vip(me) ? "y" : "n", "vip_expire", s(me, "vip_expire"),
                        "coin_list", coins, "vip_list", vips);
            }
            case "/app/api/orders/user/purchase": {
                String coinId = opt(p, "coin_id"), vipId = opt(p, "vip_id"), payId = req(p, "payment_id");
                JsonObject pkg = !coinId.isEmpty() ? Store.find(st.coinPackages, coinId) : Store.find(st.vipPackages, vipId);
                if (pkg == null) throw new Fail(4004, "package not found");
                if (!holds(pkg.getAsJsonArray("payment_ids"), payId))
                    throw new Fail(4006, "payment method not available");
                JsonObject o = obj("id", st.newId(), "user_id", uid, "coin_id", coinId, "vip_id", vipId, "payment_id", payId,
                        "amount", s(pkg, "price"), "status", 0, "created_at", st.now());
                st.orders.add(o);
                return obj("order_id", o.get("id"), "status", 0, "amount", s(pkg, "price"), "link", abs("/pay/" + s(o, "id")));
            }
            case "/app/api/code/exchange": {
                JsonObject c = null;
                for (JsonObject x : st.codes) if (s(x, "code").equalsIgnoreCase(req(p, "code"))) c = x;
                if (c == null) throw new Fail(4004, "invalid code");
                if (!c.has("used_by")) c.add("used_by", new JsonArray());
                if (holds(c.getAsJsonArray("used_by"), uid)) throw new Fail(4005, "code already used");
                c.getAsJsonArray("used_by").add(uid);
                me.addProperty("coins", i(me, "coins") + i(c, "coins"));
                if (i(c, "vip_days") > 0) st.grantVip(me, 1, i(c, "vip_days"));
                st.rechargeLogs.add(obj("id", st.newId(), "user_id", uid, "pay_gate_type", "code " + s(c, "code"),
                        "real_amount", "0.00", "status", 1, "created_at", st.now()));
                out.msg = "code redeemed";
                return userInfo(me);
            }
            case "/app/api/proxy/home": {
                double income = 0;
                for (JsonObject l : filter(st.profitLogs, l -> s(l, "user_id").equals(uid))) income += n(l, "current_income");
                return obj("agency_level", i(me, "agency_level"), "proxy_diamonds", i(me, "proxy_diamonds"),
                        "total_income", String.format("%.2f", income), "invite_code", s(me, "invite_code"),
                        "invite_link", abs("/page/invite/" + s(me, "invite_code")), "team_num", st.count(st.follows, null, uid));
            }
            // -- phone binding --
            case "/app/api/sendmsg": {
                String phone = req(p, "phone");
                if (!phone.matches("\\d{5,15}")) throw new Fail(4001, "invalid phone number");
                st.issueSmsCode(phone);
                out.msg = "verification code sent";
                return obj("phone", phone, "area_code", opt(p, "area_code"));
            }
            case "/app/api/user/bindphone": {
                String phone = req(p, "phone"), code = req(p, "code");
                if (!code.equals(st.smsCodes.get(phone))) throw new Fail(4002, "wrong verification code");
                st.smsCodes.remove(phone);
                me.addProperty("phone", phone);
                out.msg = "phone bound";
                JsonObject o = userInfo(me);
                o.addProperty("token", s(me, "token"));
                return o;
            }
            // -- site --
            case "/app/api/site/version": {
                if (compareVersions(s(st.site, "version"), opt(p, "version_code", "0")) <= 0) throw new Fail(201, "already the latest version");
                return obj("version", s(st.site, "version"), "remark", s(st.site, "remark"), "force", i(st.site, "force"),
                        "package_path", abs(s(st.site, "package_path").isEmpty() ? "/media/app.apk" : s(st.site, "package_path")), "notice", s(st.site, "notice"));
            }
            case "/app/api/site/address":
                return obj("address", base, "upload_url", base, "area_url", abs("/static/area_code.json"));
            // -- feedback chat --
            case "/app/api/feedback/list": {
                String before = opt(p, "id");
                List<JsonObject> msgs = filter(st.feedback, f -> s(f, "user_id").equals(uid)
                        && (before.isEmpty() || n(f, "id") < num(before)));
                int ps = Math.max(1, (int) num(opt(p, "page_size", "10")));
                out.total = msgs.size();
                JsonArray a = new JsonArray();
                for (JsonObject f : msgs.subList(Math.max(0, msgs.size() - ps), msgs.size())) {
                    boolean own = s(f, "rid").isEmpty();
                    boolean text = i(f, "type") == 1;
                    a.add(obj("id", f.get("id"), "rid", s(f, "rid"), "type", i(f, "type"), "created_at", s(f, "created_at"),
                            "content", text ? s(f, "content") : abs(s(f, "content")), "cover", i(f, "type") == 3 ? abs("/media/feedback/" + s(f, "id") + ".png") : "",
                            "avatar", own ? avatar(me) : abs("/media/avatar/service.png")));
                }
                return a;
            }
            case "/app/api/feedback/create": {
                String type = opt(p, "type", "1");
                if (!Arrays.asList("1", "2", "3").contains(type)) throw new Fail(400, "type must be 1, 2 or 3");
                JsonObject f = obj("id", st.newId(), "user_id", uid, "rid", "", "type", Integer.parseInt(type),
                        "content", req(p, "content"), "created_at", st.now());
                st.feedback.add(f);
                out.msg = "sent";
                return obj("id", f.get("id"));
            }
            default:
                return null;
        }
    }

    /** Creator tabs: 1 reviewed videos (on or off the shelf), 2 under review or rejected, 3 paid videos. */
    private List<JsonObject> myVideos(String uid, String tab) {
        return filter(st.videos, v -> s(v, "user_id").equals(uid)
                && (tab.equals("2") ? i(v, "check") != 1 : tab.equals("3") ? i(v, "coins") > 0 : i(v, "check") == 1));
    }

    static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int k = 0; k < Math.max(x.length, y.length); k++) {
            int d = Integer.compare(part(x, k), part(y, k));
            if (d != 0) return d;
        }
        return 0;
    }

    private static int part(String[] parts, int k) {
        try { return k < parts.length ? Integer.parseInt(parts[k].replaceAll("\\D", "")) : 0; } catch (NumberFormatException e) { return 0; }
    }

    /** Whether a JSON array holds the id (as a string or a number). */
    static boolean holds(JsonArray a, String id) {
        for (JsonElement e : a) if (e.getAsString().equals(id)) return true;
        return false;
    }
}
