// Stand-in for the app's server: the map (markers around a point, the user's position, scenic
// spots with their hand-painted maps, routes and inner locations).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import static stubserver.Store.*;

final class MapApi {

    static void register(StubServer srv, Store s) {
        srv.route("/api/getMarker", r -> getMarker(s, r));
        srv.route("/api/updateMapAddress", r -> updateMapAddress(s, r));
        srv.route("/api/getMapScenicSpot", r -> getMapScenicSpot(s, r));
        srv.route("/api/getMapScenicSpotDetail", r -> getMapScenicSpotDetail(s, r));
        srv.route("/api/getMapScenicSpotLine", r -> getMapScenicSpotLine(s, r));
        srv.route("/api/getSpotInnerLocations", r -> getSpotInnerLocations(s, r));
    }

    /**
     * RegionItems within size km of lat/lng, nearest first. type 0 gives every kind; 1 users,
     * 2 footprints (located posts), 3 scenic spots, 4/5/7 those data markers.
     */
    static StubServer.Resp getMarker(Store s, Req r) {
        final double lat = r.dbl("lat"), lng = r.dbl("lng");
        double radius = Math.max(1, r.dbl("size"));
        long type = r.num("type"), viewer = r.num("playerid");
        List<JsonObject> items = new ArrayList<>();
        if (type == 0 || type == 1) {
            for (JsonObject p : s.players.values()) {
                if (p.has("lat") && km(lat, lng, dbl(p, "lat"), dbl(p, "lng")) <= radius) {
                    JsonObject info = s.player(p, viewer);
                    items.add(region(lng(p, "id"), 1, dbl(p, "lat"), dbl(p, "lng"), str(p, "nickName"), str(p, "signature"),
                            s.url(str(p, "headUrl")), null, 0, 0, 0, StubServer.GSON.toJson(info), null));
                }
            }
        }
        if (type == 0 || type == 2) {
            for (JsonObject post : s.posts.descendingMap().values()) {
                double plat = dbl(post, "lat"), plng = dbl(post, "lng");
                if ((plat != 0 || plng != 0) && km(lat, lng, plat, plng) <= radius) {
                    JsonObject d = s.dynamic(post);
                    String image = publishField(post, "url");
                    items.add(region(lng(post, "id"), 2, plat, plng, str(d, "nickname"), publishField(post, "text"),
                            image == null || image.isEmpty() ? str(d, "headurl") : image.split(",")[0],
                            null, 0, lng(post, "oid"), 0, StubServer.GSON.toJson(d), null));
                }
            }
        }
        if (type == 0 || type == 3) {
            for (JsonElement e : s.arr("spots")) {
                JsonObject spot = e.getAsJsonObject();
                if (km(lat, lng, dbl(spot, "lat"), dbl(spot, "lng")) <= radius) items.add(s.spotItem(spot));
            }
        }
        for (JsonElement e : s.arr("markers")) {
            JsonObject m = e.getAsJsonObject();
            if ((type == 0 || type == lng(m, "type")) && km(lat, lng, dbl(m, "lat"), dbl(m, "lng")) <= radius) {
                items.add(s.markerItem(m));
            }
        }
        return StubServer.json(ok(sorted(items, lat, lng)));
    }

    static JsonArray sorted(List<JsonObject> items, final double lat, final double lng) {
        items.sort(Comparator.comparingDouble(o -> km(lat, lng, dbl(o, "lat"), dbl(o, "lng"))));
        JsonArray a = new JsonArray();
        for (JsonObject o : items) a.add(o);
        return a;
    }

    /** The player's position, shown to others as a user marker from now on. */
    static StubServer.Resp updateMapAddress(Store s, Req r) {
        JsonObject p = s.players.get(r.num("pid"));
        if (p == null) return StubServer.json(fail(100002, "unknown player"));
        p.addProperty("lat", r.dbl("lat"));
        p.addProperty("lng", r.dbl("lng"));
        p.addProperty("locTime", now());
        return StubServer.json(ok(true));
    }

    /** The scenic spots whose bounds hold lat/lng; id is the first of them (0 for none). */
    static StubServer.Resp getMapScenicSpot(Store s, Req r) {
        JsonArray list = new JsonArray();
        for (JsonElement e : s.arr("spots")) {
            if (inside(e.getAsJsonObject(), r.dbl("lat"), r.dbl("lng"))) list.add(s.spot(e.getAsJsonObject()));
        }
        JsonObject o = ok(list);
        o.addProperty("id", list.size() > 0 ? lng(list.get(0).getAsJsonObject(), "id") : 0);
        return StubServer.json(o);
    }

    static StubServer.Resp getMapScenicSpotDetail(Store s, Req r) {
        JsonObject spot = find(s.arr("spots"), r.num("oid"));
        return StubServer.json(spot == null ? fail(200001, "no such scenic spot") : ok(s.spot(spot)));
    }

    /** Routes of a spot; content is the JSON text of the route's points. */
    static StubServer.Resp getMapScenicSpotLine(Store s, Req r) {
        JsonObject spot = find(s.arr("spots"), r.num("scenicspotid"));
        if (spot == null) return StubServer.json(fail(200001, "no such scenic spot"));
        JsonArray list = new JsonArray();
        for (JsonElement e : spot.getAsJsonArray("lines")) {
            JsonObject l = e.getAsJsonObject();
            list.add(obj("id", lng(l, "id"), "oid", lng(spot, "id"), "name", str(l, "name"),
                    "content", StubServer.GSON.toJson(l.get("points"))));
        }
        return StubServer.json(ok(list));
    }

    /** The data markers of a scenic spot (AR, addresses, strategies), nearest its centre first. */
    static StubServer.Resp getSpotInnerLocations(Store s, Req r) {
        JsonObject spot = find(s.arr("spots"), r.num("oid"));
        if (spot == null) return StubServer.json(fail(200001, "no such scenic spot"));
        List<JsonObject> items = new ArrayList<>();
        for (JsonElement e : s.arr("markers")) {
            if (lng(e.getAsJsonObject(), "spotId") == lng(spot, "id")) items.add(s.markerItem(e.getAsJsonObject()));
        }
        return StubServer.json(ok(sorted(items, dbl(spot, "lat"), dbl(spot, "lng"))));
    }
}
