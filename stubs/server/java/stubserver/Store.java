// Stand-in for the app's server: the data it keeps in memory, seeded from stubs/server/data.json,
// and the shapes (PlayerInfo, Dynamic, ScenicSpot, RegionItem...) its replies are built from.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

final class Store {
    final File dir;
    final String base;
    final JsonObject data;
    final SecureRandom random = new SecureRandom();

    final Map<Long, JsonObject> players = new LinkedHashMap<>();
    /** "follower:followed", in the order they were made. */
    final Set<String> follows = new LinkedHashSet<>();
    final TreeMap<Long, JsonObject> posts = new TreeMap<>();
    final TreeMap<Long, JsonObject> comments = new TreeMap<>();
    /** "player:post". */
    final Set<String> praises = new LinkedHashSet<>();
    final Set<String> postCollections = new LinkedHashSet<>();
    final Map<Long, Long> shares = new HashMap<>();
    final Map<Long, Long> browses = new HashMap<>();
    /** "uid:type:cid" (type 2 strategy, 3 encyclopedia page). */
    final Set<String> collections = new LinkedHashSet<>();
    final TreeMap<Long, JsonObject> messages = new TreeMap<>();
    /** phone -> {code, expiry millis}. */
    final Map<String, String[]> smsCodes = new HashMap<>();
    /** device id -> token. */
    final Map<String, String> deviceTokens = new HashMap<>();
    final Map<String, JsonObject> postcards = new LinkedHashMap<>();
    final TreeMap<Long, JsonObject> playerTasks = new TreeMap<>();
    /** Qiniu keys -> stored bytes. */
    final Map<String, byte[]> uploads = new HashMap<>();
    final List<String> logs = new ArrayList<>();

    private long lastId;
    private long nextPlayerId = 10000001;

    Store(File dir, String base) throws IOException {
        this.dir = dir;
        this.base = base;
        try (Reader in = new InputStreamReader(Files.newInputStream(new File(dir, "data.json").toPath()), StandardCharsets.UTF_8)) {
            data = new JsonParser().parse(in).getAsJsonObject();
        }
        for (JsonElement e : arr("players")) {
            JsonObject p = e.getAsJsonObject().deepCopy();
            p.addProperty("ctime", lng(p, "registerTime"));
            players.put(lng(p, "id"), p);
            nextPlayerId = Math.max(nextPlayerId, lng(p, "id") + 1);
        }
        for (JsonElement e : arr("posts")) {
            JsonObject src = e.getAsJsonObject();
            JsonObject p = src.deepCopy();
            p.remove("publish");
            p.addProperty("content", encode(StubServer.GSON.toJson(publish(src.getAsJsonObject("publish")))));
            p.addProperty("ctime", epoch(lng(p, "id")));
            p.addProperty("oid", spotAt(dbl(p, "lat"), dbl(p, "lng")));
            posts.put(lng(p, "id"), p);
        }
        // Seeded follows, comments and praises go through the same paths as the app's, so the
        // messages they give rise to are there as well.
        for (JsonElement e : arr("follows")) {
            UserApi.toggleFollow(this, e.getAsJsonArray().get(0).getAsLong(), e.getAsJsonArray().get(1).getAsLong());
        }
        for (JsonElement e : arr("comments")) {
            JsonObject c = e.getAsJsonObject();
            PostApi.addComment(this, lng(c, "id"), lng(c, "postId"), lng(c, "playerId"), encode(str(c, "text")));
        }
        for (JsonElement e : arr("praises")) {
            PostApi.togglePraise(this, e.getAsJsonArray().get(1).getAsLong(), e.getAsJsonArray().get(0).getAsLong());
        }
    }

    /** -Dstubserver.dir, else stubs/server under the working directory or one of its parents. */
    static File findDir() {
        String prop = System.getProperty("stubserver.dir");
        if (prop != null) return new File(prop);
        for (File d = new File("").getAbsoluteFile(); d != null; d = d.getParentFile()) {
            File f = new File(d, "stubs/server");
            if (new File(f, "data.json").isFile()) return f;
        }
        throw new IllegalStateException("stubs/server/data.json not found; set -Dstubserver.dir");
    }

    // ---- ids and time ----

    /** yyyyMMddHHmmss of now followed by five digits, rising with every call. */
    synchronized long newId() {
        long id = Long.parseLong(new SimpleDateFormat("yyyyMMddHHmmss").format(new Date())) * 100000L;
        lastId = Math.max(id, lastId + 1);
        return lastId;
    }

    long newPlayerId() {
        return nextPlayerId++;
    }

    /** Epoch seconds of an id's yyyyMMddHHmmss part. */
    static long epoch(long id) {
        try {
            return new SimpleDateFormat("yyyyMMddHHmmss").parse(String.valueOf(id / 100000L)).getTime() / 1000L;
        } catch (ParseException e) {
            return 0;
        }
    }

    static long now() {
        return System.currentTimeMillis() / 1000L;
    }

    // ---- json helpers ----

    JsonArray arr(String key) {
        JsonElement e = data.get(key);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    JsonObject limits() {
        return data.getAsJsonObject("limits");
    }

    static JsonObject find(JsonArray list, long id) {
        for (JsonElement e : list) {
            if (lng(e.getAsJsonObject(), "id") == id) return e.getAsJsonObject();
        }
        return null;
    }

    static String str(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static String str(JsonObject o, String k, String def) {
        String s = str(o, k);
        return s == null ? def : s;
    }

    static long lng(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? 0 : e.getAsLong();
    }

    static double dbl(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? 0 : e.getAsDouble();
    }

    /** An object from key, value pairs (String, Number, Boolean, JsonElement or null). */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            Object v = kv[i + 1];
            JsonElement e = v == null ? JsonNull.INSTANCE
                    : v instanceof JsonElement ? (JsonElement) v
                    : v instanceof Number ? new JsonPrimitive((Number) v)
                    : v instanceof Boolean ? new JsonPrimitive((Boolean) v)
                    : new JsonPrimitive(String.valueOf(v));
            o.add((String) kv[i], e);
        }
        return o;
    }

    /** The bare reply: {"success","error","errorCode","data"}. */
    static JsonObject ok(Object data) {
        return obj("success", true, "error", null, "errorCode", 0, "data", data);
    }

    static JsonObject fail(int code, String error) {
        return obj("success", false, "error", error, "errorCode", code, "data", null);
    }

    static String encode(String s) {
        try {
            return URLEncoder.encode(s == null ? "" : s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x & 0xff));
        return sb.toString();
    }

    static String md5(byte[] b) {
        try {
            return hex(MessageDigest.getInstance("MD5").digest(b));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- files and media ----

    /** An image or audio key of the data as the absolute URL the Qiniu domain serves it at. */
    String url(String path) {
        if (path == null || path.isEmpty() || path.startsWith("http")) return path;
        return base + "qiniu/" + path;
    }

    /** The bytes behind a Qiniu key: an upload, a seeded file, or a generated silent mp3. */
    byte[] media(String key) throws IOException {
        if (uploads.containsKey(key)) return uploads.get(key);
        File f = new File(dir, "files/qiniu/" + key);
        if (f.isFile() && f.getCanonicalPath().startsWith(new File(dir, "files/qiniu").getCanonicalPath() + File.separator)) {
            return Files.readAllBytes(f.toPath());
        }
        JsonObject audios = data.getAsJsonObject("audios");
        if (audios.has(key)) return silentMp3(audios.get(key).getAsInt());
        return null;
    }

    /** Seconds of silence as MPEG-1 Layer III frames (32 kbit/s, 44.1 kHz, mono, empty granules). */
    static byte[] silentMp3(int seconds) {
        int frames = (int) Math.ceil(seconds * 44100.0 / 1152);
        byte[] out = new byte[frames * 104];
        for (int i = 0; i < frames; i++) {
            out[i * 104] = (byte) 0xFF;
            out[i * 104 + 1] = (byte) 0xFB;
            out[i * 104 + 2] = (byte) 0x10;
            out[i * 104 + 3] = (byte) 0xC0;
        }
        return out;
    }

    /** {width, height} of a PNG behind a URL or key of ours, or {0, 0}. */
    int[] imageSize(String urlOrKey) {
        try {
            String key = urlOrKey.startsWith(base + "qiniu/") ? urlOrKey.substring(base.length() + 6) : urlOrKey;
            byte[] b = media(key);
            if (b != null && b.length > 24 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G') {
                return new int[]{readInt(b, 16), readInt(b, 20)};
            }
        } catch (IOException ignored) {
        }
        return new int[]{0, 0};
    }

    private static int readInt(byte[] b, int at) {
        return ((b[at] & 0xff) << 24) | ((b[at + 1] & 0xff) << 16) | ((b[at + 2] & 0xff) << 8) | (b[at + 3] & 0xff);
    }

    /** A seeded post's Publish: image keys become the comma-joined url, width and height. */
    private JsonObject publish(JsonObject src) {
        List<String> urls = new ArrayList<>(), widths = new ArrayList<>(), heights = new ArrayList<>();
        for (JsonElement e : src.getAsJsonArray("images")) {
            int[] size = imageSize(e.getAsString());
            urls.add(url(e.getAsString()));
            widths.add(String.valueOf(size[0]));
            heights.add(String.valueOf(size[1]));
        }
        return obj("url", String.join(",", urls), "width", String.join(",", widths), "height", String.join(",", heights),
                "text", str(src, "text"), "haveVideo", 0, "audioUrl", url(str(src, "audio")), "address", str(src, "address"));
    }

    /** A field of a post's Publish (content is its URL-encoded JSON), or null. */
    static String publishField(JsonObject post, String field) {
        try {
            JsonObject p = new JsonParser().parse(java.net.URLDecoder.decode(str(post, "content", ""), "UTF-8")).getAsJsonObject();
            return str(p, field);
        } catch (Exception e) {
            return null;
        }
    }

    // ---- geography ----

    static double km(double lat1, double lng1, double lat2, double lng2) {
        double r = Math.PI / 180, dLat = (lat2 - lat1) * r, dLng = (lng2 - lng1) * r;
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1 * r) * Math.cos(lat2 * r) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    static boolean inside(JsonObject spot, double lat, double lng) {
        return lat <= dbl(spot, "northWestLat") && lat >= dbl(spot, "southEastLat")
                && lng >= dbl(spot, "northWestLng") && lng <= dbl(spot, "southEastLng");
    }

    /** The id of the scenic spot whose bounds hold the point, or 0. */
    long spotAt(double lat, double lng) {
        for (JsonElement e : arr("spots")) {
            if (inside(e.getAsJsonObject(), lat, lng)) return lng(e.getAsJsonObject(), "id");
        }
        return 0;
    }

    // ---- shapes of the app's beans ----

    /** PlayerInfo as the viewer sees it: follow is whether the viewer follows, phone only for oneself. */
    JsonObject player(JsonObject p, long viewer) {
        long id = lng(p, "id");
        JsonObject o = obj("id", id, "sex", lng(p, "sex"), "nickName", str(p, "nickName"), "realName", str(p, "realName"),
                "headUrl", url(str(p, "headUrl")), "signature", str(p, "signature", ""), "city", str(p, "city", ""),
                "province", str(p, "province", ""), "district", str(p, "district", ""),
                "registerTime", lng(p, "registerTime"), "lastLoginTime", lng(p, "lastLoginTime"),
                "registerWay", lng(p, "registerWay"), "follow", follows.contains(viewer + ":" + id),
                "ctime", lng(p, "ctime"), "level", lng(p, "level"), "score", str(p, "score", "0"));
        if (viewer == id) {
            o.addProperty("phone", str(p, "phone"));
            o.addProperty("uniqueId", String.valueOf(id));
        }
        return o;
    }

    /** Dynamic with its counts as they stand now. */
    JsonObject dynamic(JsonObject post) {
        long id = lng(post, "id");
        JsonObject author = players.get(lng(post, "player_id"));
        long praise = 0, favor = 0, comment = 0;
        for (String s : praises) if (s.endsWith(":" + id)) praise++;
        for (String s : postCollections) if (s.endsWith(":" + id)) favor++;
        for (JsonObject c : comments.values()) if (lng(c, "postId") == id) comment++;
        return obj("id", id, "player_id", lng(post, "player_id"), "lng", dbl(post, "lng"), "lat", dbl(post, "lat"),
                "audio", dbl(post, "audio"), "title", str(post, "title", ""), "content", str(post, "content"),
                "ctime", lng(post, "ctime"), "nickname", str(author, "nickName"), "headurl", url(str(author, "headUrl")),
                "praise", praise, "comment", comment, "favor", favor,
                "share", shares.containsKey(id) ? shares.get(id) : 0L, "browse", browses.containsKey(id) ? browses.get(id) : 0L,
                "oid", lng(post, "oid"));
    }

    JsonObject comment(JsonObject c) {
        JsonObject author = players.get(lng(c, "playerId"));
        return obj("id", lng(c, "id"), "ctime", lng(c, "id"), "playerId", lng(c, "playerId"), "postId", lng(c, "postId"),
                "content", str(c, "content"), "nickName", str(author, "nickName"), "headUrl", url(str(author, "headUrl")),
                "status", 0);
    }

    /** ScenicSpot (also read as MapStrategy) with absolute image URLs. */
    JsonObject spot(JsonObject s) {
        double nwLat = dbl(s, "northWestLat"), nwLng = dbl(s, "northWestLng"), seLat = dbl(s, "southEastLat"), seLng = dbl(s, "southEastLng");
        return obj("id", lng(s, "id"), "name", str(s, "name"), "address", str(s, "address"), "desc", str(s, "desc"),
                "lat", dbl(s, "lat"), "lng", dbl(s, "lng"), "logo", url(str(s, "logo")), "map", url(str(s, "map")),
                "northWestLat", nwLat, "northWestLng", nwLng, "southEastLat", seLat, "southEastLng", seLng,
                "latSize", Math.round((nwLat - seLat) * 1e6) / 1e6, "lngSize", Math.round((seLng - nwLng) * 1e6) / 1e6,
                "centerLatLng", obj("lat", dbl(s, "lat"), "lng", dbl(s, "lng")),
                "hot", lng(s, "hot"), "star", lng(s, "star"), "strategyId", lng(s, "strategyId"), "ctime", lng(s, "ctime"),
                "labelDescs", str(s, "labelDescs"), "locationId", lng(s, "id"), "articleId", str(s, "articleId"),
                "shareTitle", str(s, "name"), "shareDesc", str(s, "desc"), "shareLogo", url(str(s, "logo")),
                "shareUrl", base + "api/baike?id=" + str(s, "articleId"));
    }

    /** Strategy as the recommend lists and the map read it. */
    JsonObject strategy(JsonObject s) {
        return obj("id", lng(s, "id"), "title", str(s, "title"), "desc", str(s, "desc"), "logo", url(str(s, "logo")),
                "lat", dbl(s, "lat"), "lng", dbl(s, "lng"), "weight", lng(s, "weight"), "star", dbl(s, "star"),
                "labelDescs", str(s, "labelDescs"));
    }

    static JsonObject region(long id, int type, double lat, double lng, String name, String desc, String logo, String mp3,
                             long articleId, long oid, long contentId, String extParams, String param) {
        return obj("id", id, "location_id", id, "type", type, "lat", lat, "lng", lng, "name", name, "desc", desc,
                "logo", logo, "mp3", mp3, "articleId", articleId, "oid", oid, "contentId", contentId,
                "extParams", extParams, "param", param);
    }

    /** A RegionItem of a data marker (types 4 AR, 5 address, 7 strategy) or of a scenic spot (3). */
    JsonObject markerItem(JsonObject m) {
        int type = (int) lng(m, "type");
        long spotId = lng(m, "spotId");
        JsonObject spot = find(arr("spots"), spotId);
        if (type == 7) {
            JsonObject s = find(arr("strategies"), lng(m, "strategyId"));
            return region(lng(m, "id"), 7, dbl(m, "lat"), dbl(m, "lng"), str(s, "title"), str(s, "desc"), url(str(s, "logo")),
                    url(str(m, "mp3")), lng(m, "articleId"), spotId, lng(s, "id"), StubServer.GSON.toJson(strategy(s)), null);
        }
        String ext = type == 4
                ? StubServer.GSON.toJson(obj("id", lng(m, "dupId"), "Id", String.valueOf(lng(m, "dupId")), "labelDescs", str(m, "labelDescs"), "star", lng(m, "star")))
                : StubServer.GSON.toJson(obj("id", lng(m, "id"), "kind", lng(m, "kind"), "logo", url(str(m, "logo")), "rating", dbl(m, "rating")));
        String param = type == 4 && spot != null
                ? StubServer.GSON.toJson(obj("org_id", spotId, "web_url", base + "api/baike?id=" + str(spot, "articleId"))) : null;
        return region(lng(m, "id"), type, dbl(m, "lat"), dbl(m, "lng"), str(m, "name"), str(m, "desc"), url(str(m, "logo")),
                url(str(m, "mp3")), lng(m, "articleId"), spotId, 0, ext, param);
    }

    JsonObject spotItem(JsonObject s) {
        return region(lng(s, "id"), 3, dbl(s, "lat"), dbl(s, "lng"), str(s, "name"), str(s, "desc"), url(str(s, "logo")),
                url(str(s, "mp3")), lng(s, "articleId"), lng(s, "id"), lng(s, "id"), StubServer.GSON.toJson(spot(s)), null);
    }

    // ---- messages ----

    /** A system message to uid about what from did (SystemMessageType numbers of app/Constants). */
    void message(long uid, long from, int type, JsonObject param) {
        if (uid == from || !players.containsKey(uid)) return;
        long id = newId();
        messages.put(id, obj("id", id, "uid", uid, "fuid", from, "type", type, "status", 0,
                "param", param == null ? null : StubServer.GSON.toJson(param)));
    }
}
