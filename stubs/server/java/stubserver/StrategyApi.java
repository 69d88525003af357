// Stand-in for the app's server: recommendations (strategies, topics, scenic spots, wares),
// strategy details, encyclopedia pages and the collecting of strategies and pages.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import static stubserver.Store.*;

final class StrategyApi {

    static final int TYPE_STRATEGY = 2, TYPE_BAIKE = 3;

    static void register(StubServer srv, Store s) {
        srv.route("/api/recommendStrategys", r -> recommendStrategys(s, r));
        srv.route("/api/recommendTopics", r -> recommendTopics(s, r));
        srv.route("/api/recommendCommunitys", r -> recommendCommunitys(s, r));
        srv.route("/api/recommendProducts", r -> recommendProducts(s));
        srv.route("/api/strategy", r -> strategy(s, r));
        srv.route("/api/strategyPage", r -> strategyPage(s, r));
        srv.route("/api/baike", r -> baike(s, r));
        srv.route("/api/doCollectionStrategy", r -> doCollectionStrategy(s, r));
        srv.route("/api/getCollectionStrategyStatus", r -> getCollectionStrategyStatus(s, r));
        srv.route("/api/collectionStrategyList", r -> collectionStrategyList(s, r));
        srv.route("/api/collectionBaikeList", r -> collectionBaikeList(s, r));
    }

    /** Entries of the data list within the recommend radius of lat/lng (all when no point), nearest first. */
    static List<JsonObject> near(Store s, String list, final double lat, final double lng) {
        double radius = dbl(s.limits(), "recommendRadiusKm");
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : s.arr(list)) {
            JsonObject o = e.getAsJsonObject();
            if ((lat == 0 && lng == 0) || km(lat, lng, dbl(o, "lat"), dbl(o, "lng")) <= radius) out.add(o);
        }
        out.sort(Comparator.comparingDouble(o -> km(lat, lng, dbl(o, "lat"), dbl(o, "lng"))));
        return out;
    }

    static StubServer.Resp recommendStrategys(Store s, Req r) {
        JsonArray a = new JsonArray();
        for (JsonObject o : near(s, "strategies", r.dbl("lat"), r.dbl("lng"))) a.add(s.strategy(o));
        return StubServer.json(ok(a));
    }

    static StubServer.Resp recommendCommunitys(Store s, Req r) {
        JsonArray a = new JsonArray();
        for (JsonObject o : near(s, "spots", r.dbl("lat"), r.dbl("lng"))) a.add(s.spot(o));
        return StubServer.json(ok(a));
    }

    /** Topics with a strategy near lat/lng, by weight; manuals is the comma list of their strategy ids. */
    static StubServer.Resp recommendTopics(Store s, Req r) {
        List<JsonObject> strategies = near(s, "strategies", r.dbl("lat"), r.dbl("lng"));
        List<JsonObject> topics = new ArrayList<>();
        for (JsonElement e : s.arr("topics")) {
            for (JsonElement m : e.getAsJsonObject().getAsJsonArray("manuals")) {
                if (strategies.contains(find(s.arr("strategies"), m.getAsLong()))) {
                    topics.add(e.getAsJsonObject());
                    break;
                }
            }
        }
        topics.sort(Comparator.comparingLong(o -> -lng(o, "weight")));
        JsonArray a = new JsonArray();
        for (JsonObject t : topics) {
            List<String> ids = new ArrayList<>();
            for (JsonElement m : t.getAsJsonArray("manuals")) ids.add(m.getAsString());
            a.add(obj("id", lng(t, "id"), "name", str(t, "name"), "desc", str(t, "desc"), "logo", s.url(str(t, "logo")),
                    "manuals", String.join(",", ids), "labelDescs", str(t, "labelDescs"), "weight", lng(t, "weight"),
                    "ctime", lng(t, "ctime"), "star", lng(t, "star"), "label", lng(t, "label")));
        }
        return StubServer.json(ok(a));
    }

    static StubServer.Resp recommendProducts(Store s) {
        List<JsonObject> wares = new ArrayList<>();
        for (JsonElement e : s.arr("wares")) wares.add(e.getAsJsonObject());
        wares.sort(Comparator.comparing(o -> str(o, "order", "")));
        JsonArray a = new JsonArray();
        for (JsonObject w : wares) {
            JsonObject o = w.deepCopy();
            o.addProperty("logo", s.url(str(w, "logo")));
            a.add(o);
        }
        return StubServer.json(ok(a));
    }

    /** StrategyDetailInfo; image sizes are read from the images served. */
    static StubServer.Resp strategy(Store s, Req r) {
        JsonObject st = find(s.arr("strategies"), r.num("id"));
        if (st == null) return StubServer.wrapped("getStrategyDetails", obj("success", false, "errorCode", "200001", "data", null));
        JsonArray labels = new JsonArray();
        for (String id : str(st, "labelDescs", "").split(",")) {
            JsonObject t = id.trim().isEmpty() ? null : find(s.arr("markerTypes"), Long.parseLong(id.trim()));
            if (t != null) labels.add(obj("id", lng(t, "id"), "name", str(t, "name")));
        }
        JsonArray content = new JsonArray();
        for (JsonElement e : st.getAsJsonArray("content")) {
            JsonObject n = e.getAsJsonObject();
            long type = lng(n, "type");
            String data = type == 2 || type == 3 || type == 4 ? s.url(str(n, "data")) : str(n, "data");
            content.add(obj("type", type, "data", data, "param", type == 2 ? sizeParam(s, data) : str(n, "param")));
        }
        String logo = s.url(str(st, "logo"));
        JsonObject info = obj("id", lng(st, "id"), "title", str(st, "title"), "desc", str(st, "desc"),
                "weight", lng(st, "weight"), "levelstar", lng(st, "levelstar"), "label", labels, "content", content,
                "locationInfo", obj("longitude", String.valueOf(dbl(st, "lng")), "latitude", String.valueOf(dbl(st, "lat")),
                        "address", str(st, "address")),
                "logo", obj("data", logo, "param", sizeParam(s, logo)));
        return StubServer.wrapped("getStrategyDetails", obj("success", true, "errorCode", "0", "data", info));
    }

    private static String sizeParam(Store s, String url) {
        int[] size = s.imageSize(url);
        return StubServer.GSON.toJson(obj("width", size[0], "height", size[1]));
    }

    /** The page a shared strategy link opens. */
    static StubServer.Resp strategyPage(Store s, Req r) {
        JsonObject st = find(s.arr("strategies"), r.num("id"));
        if (st == null) return Pages.page("攻略", "<p>攻略不存在</p>");
        StringBuilder b = new StringBuilder("<img src=\"" + Pages.esc(s.url(str(st, "logo"))) + "\"><p>" + Pages.esc(str(st, "desc")) + "</p>");
        for (JsonElement e : st.getAsJsonArray("content")) {
            JsonObject n = e.getAsJsonObject();
            String d = str(n, "data");
            switch ((int) lng(n, "type")) {
                case 2: b.append("<img src=\"").append(Pages.esc(s.url(d))).append("\">"); break;
                case 3: b.append("<audio controls src=\"").append(Pages.esc(s.url(d))).append("\"></audio>"); break;
                case 4: b.append("<video controls src=\"").append(Pages.esc(s.url(d))).append("\"></video>"); break;
                case 6: b.append("<h2>").append(Pages.esc(d)).append("</h2>"); break;
                case 7: b.append("<h3>").append(Pages.esc(d)).append("</h3>"); break;
                default: b.append("<p>").append(Pages.esc(d)).append("</p>");
            }
        }
        return Pages.page(str(st, "title"), b.toString());
    }

    /** The encyclopedia page (WebView). */
    static StubServer.Resp baike(Store s, Req r) {
        JsonObject bk = find(s.arr("baike"), r.num("id"));
        if (bk == null) return Pages.page("百科", "<p>词条不存在</p>");
        StringBuilder b = new StringBuilder("<img src=\"" + Pages.esc(s.url(str(bk, "logo"))) + "\"><p><b>"
                + Pages.esc(str(bk, "summary")) + "</b></p>");
        for (JsonElement e : bk.getAsJsonArray("nodes")) {
            JsonObject n = e.getAsJsonObject();
            if (lng(n, "type") == 2) b.append("<img src=\"").append(Pages.esc(s.url(str(n, "url")))).append("\">");
            else b.append("<p>").append(Pages.esc(str(n, "content"))).append("</p>");
        }
        return Pages.page(str(bk, "title"), b.toString());
    }

    /** Collects or gives back a strategy (type 2) or an encyclopedia page (type 3). */
    static StubServer.Resp doCollectionStrategy(Store s, Req r) {
        long uid = r.num("uid"), cid = r.num("cid"), type = r.num("type");
        String list = type == TYPE_STRATEGY ? "strategies" : type == TYPE_BAIKE ? "baike" : null;
        if (!s.players.containsKey(uid)) return StubServer.wrapped("doCollection", obj("success", false, "errcode", 100002));
        if (list == null || find(s.arr(list), cid) == null) return StubServer.wrapped("doCollection", obj("success", false, "errcode", 200001));
        String key = uid + ":" + type + ":" + cid;
        if (!s.collections.remove(key)) s.collections.add(key);
        return StubServer.wrapped("doCollection", obj("success", true, "errcode", 0));
    }

    static StubServer.Resp getCollectionStrategyStatus(Store s, Req r) {
        boolean on = s.collections.contains(r.num("uid") + ":" + r.num("type") + ":" + r.num("cid"));
        return StubServer.wrapped("whetherCollection", ok(on));
    }

    /** Ids the player collected of a type, latest first. */
    static List<JsonObject> collected(Store s, long uid, int type, String list) {
        List<JsonObject> out = new ArrayList<>();
        for (String c : s.collections) {
            String[] k = c.split(":");
            JsonObject o = find(s.arr(list), Long.parseLong(k[2]));
            if (Long.parseLong(k[0]) == uid && Long.parseLong(k[1]) == type && o != null) out.add(o);
        }
        Collections.reverse(out);
        return out;
    }

    static StubServer.Resp collectionStrategyList(Store s, Req r) {
        JsonArray a = new JsonArray();
        for (JsonObject st : collected(s, r.num("uid"), TYPE_STRATEGY, "strategies")) {
            a.add(obj("id", String.valueOf(lng(st, "id")), "lat", dbl(st, "lat"), "lng", dbl(st, "lng"),
                    "labelDescs", str(st, "labelDescs"), "star", String.valueOf(Math.round(dbl(st, "star"))),
                    "weight", String.valueOf(lng(st, "weight")),
                    "DescParam", obj("list_title", str(st, "title"), "list_content", str(st, "desc"), "list_img", s.url(str(st, "logo")))));
        }
        return StubServer.wrapped("getPackgeStrategy", ok(a));
    }

    static StubServer.Resp collectionBaikeList(Store s, Req r) {
        JsonArray a = new JsonArray();
        for (JsonObject bk : collected(s, r.num("uid"), TYPE_BAIKE, "baike")) {
            a.add(obj("id", lng(bk, "id"), "title", str(bk, "title"), "summary", str(bk, "summary"), "logo", s.url(str(bk, "logo"))));
        }
        return StubServer.wrapped("getPackgeBaike", ok(a));
    }
}
