// Stand-in for the app's server: posts ("dynamics"), their comments, praises, shares and
// collections. A post's content is the URL-encoded JSON of the app's Publish, kept as sent.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static stubserver.Store.*;

final class PostApi {

    static final int POST_GONE = 300005;

    static void register(StubServer srv, Store s) {
        srv.route("/api/getDynamics", r -> getDynamics(s, r));
        srv.route("/api/getDynamicsDetails", r -> getDynamicsDetails(s, r));
        srv.route("/api/getDynamicComment", r -> getDynamicComment(s, r));
        srv.route("/api/doCommentPostcard", r -> doCommentPostcard(s, r));
        srv.route("/api/doPraisePostcard", r -> doPraisePostcard(s, r));
        srv.route("/api/getPostcardPraiseStatus", r -> getPostcardPraiseStatus(s, r));
        srv.route("/api/doSharePostcard", r -> doSharePostcard(s, r));
        srv.route("/api/doCollectionDynamic", r -> doCollectionDynamic(s, r));
        srv.route("/api/getCollectionDynamicStatus", r -> getCollectionDynamicStatus(s, r));
        srv.route("/api/doDeletePlayerPost", r -> doDeletePlayerPost(s, r));
        srv.route("/api/publishDynamic", r -> publishDynamic(s, r));
        srv.route("/api/getCommunityPostcardList", r -> getCommunityPostcardList(s, r));
        srv.route("/api/getMyDynamicList", r -> getMyDynamicList(s, r));
        srv.route("/api/collectionDynamicList", r -> collectionDynamicList(s, r));
        srv.route("/api/dynamicPage", r -> dynamicPage(s, r));
    }

    /** Posts near lat/lng (and posts without a place), newest first, paged by the last id seen. */
    static StubServer.Resp getDynamics(Store s, Req r) {
        double lat = r.dbl("lat"), lng = r.dbl("lng"), radius = dbl(s.limits(), "dynamicsRadiusKm");
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject p : s.posts.descendingMap().values()) {
            double plat = dbl(p, "lat"), plng = dbl(p, "lng");
            if ((lat == 0 && lng == 0) || (plat == 0 && plng == 0) || km(lat, lng, plat, plng) <= radius) list.add(p);
        }
        return StubServer.json(ok(page(s, list, r.num("postid"), (int) r.num("limit"), true)));
    }

    /** The posts of a scenic spot's community (posts made inside its bounds). */
    static StubServer.Resp getCommunityPostcardList(Store s, Req r) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject p : s.posts.descendingMap().values()) {
            if (lng(p, "oid") == r.num("oid")) list.add(p);
        }
        return StubServer.json(ok(page(s, list, r.num("postid"), (int) r.num("limit"), true)));
    }

    /**
     * A page of newestFirst after the cursor id (0 = first page). The first page puts the most
     * praised, commented and collected post at the top, where the list pins its "hot" entry.
     */
    static JsonArray page(Store s, List<JsonObject> newestFirst, long cursor, int limit, boolean hotFirst) {
        if (limit <= 0) limit = 20;
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject p : newestFirst) {
            if (cursor == 0 || lng(p, "id") < cursor) out.add(s.dynamic(p));
        }
        if (cursor == 0 && hotFirst && !out.isEmpty()) {
            JsonObject hot = out.get(0);
            for (JsonObject d : out) {
                if (heat(d) > heat(hot)) hot = d;
            }
            out.remove(hot);
            out.add(0, hot);
        }
        JsonArray a = new JsonArray();
        for (int i = 0; i < out.size() && i < limit; i++) a.add(out.get(i));
        return a;
    }

    private static long heat(JsonObject d) {
        return lng(d, "praise") + lng(d, "comment") + lng(d, "favor");
    }

    static StubServer.Resp getDynamicsDetails(Store s, Req r) {
        JsonObject p = s.posts.get(r.num("postid"));
        if (p == null) return StubServer.json(fail(POST_GONE, "post deleted or blocked"));
        long id = lng(p, "id");
        s.browses.put(id, (s.browses.containsKey(id) ? s.browses.get(id) : 0L) + 1);
        return StubServer.json(ok(s.dynamic(p)));
    }

    static StubServer.Resp getMyDynamicList(Store s, Req r) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject p : s.posts.descendingMap().values()) {
            if (lng(p, "player_id") == r.num("playerid")) list.add(p);
        }
        return StubServer.json(ok(page(s, list, 0, Integer.MAX_VALUE, false)));
    }

    /** Posts the player collected, the latest collected first. */
    static StubServer.Resp collectionDynamicList(Store s, Req r) {
        List<JsonObject> list = new ArrayList<>();
        for (String c : s.postCollections) {
            String[] k = c.split(":");
            if (Long.parseLong(k[0]) == r.num("playerid") && s.posts.containsKey(Long.parseLong(k[1]))) {
                list.add(s.posts.get(Long.parseLong(k[1])));
            }
        }
        Collections.reverse(list);
        return StubServer.json(ok(page(s, list, 0, Integer.MAX_VALUE, false)));
    }

    /** Comments of a post, newest first, paged by the last comment id seen (0 = first page). */
    static StubServer.Resp getDynamicComment(Store s, Req r) {
        long postId = r.num("postid"), cursor = r.num("commentid");
        int limit = (int) Math.max(1, r.num("limit"));
        if (!s.posts.containsKey(postId)) return StubServer.json(fail(POST_GONE, "post deleted or blocked"));
        JsonArray a = new JsonArray();
        for (JsonObject c : s.comments.descendingMap().values()) {
            if (lng(c, "postId") == postId && (cursor == 0 || lng(c, "id") < cursor) && a.size() < limit) a.add(s.comment(c));
        }
        return StubServer.json(ok(a));
    }

    /** content arrives URL-encoded by the app and is kept so. */
    static StubServer.Resp doCommentPostcard(Store s, Req r) {
        long player = r.num("playerid"), postId = r.num("postid");
        String content = r.get("content", "");
        if (!s.players.containsKey(player)) return StubServer.json(fail(100002, "not logged in"));
        if (!s.posts.containsKey(postId)) return StubServer.json(fail(POST_GONE, "post deleted or blocked"));
        if (content.isEmpty()) return StubServer.json(fail(100001, "empty comment"));
        return StubServer.json(ok(s.comment(addComment(s, s.newId(), postId, player, content))));
    }

    static JsonObject addComment(Store s, long id, long postId, long player, String content) {
        JsonObject c = obj("id", id, "postId", postId, "playerId", player, "content", content);
        s.comments.put(id, c);
        s.message(lng(s.posts.get(postId), "player_id"), player, 2, obj("postid", postId, "commentid", id));
        return c;
    }

    static StubServer.Resp doPraisePostcard(Store s, Req r) {
        long post = r.num("postid"), player = r.num("playerid");
        if (!s.players.containsKey(player)) return StubServer.json(fail(100002, "not logged in"));
        if (!s.posts.containsKey(post)) return StubServer.json(fail(POST_GONE, "post deleted or blocked"));
        return StubServer.json(ok(togglePraise(s, post, player)));
    }

    /** Praises or takes the praise back; true when praised now. */
    static boolean togglePraise(Store s, long post, long player) {
        if (s.praises.remove(player + ":" + post)) return false;
        s.praises.add(player + ":" + post);
        s.message(lng(s.posts.get(post), "player_id"), player, 4, obj("postid", post, "commentid", 0));
        return true;
    }

    static StubServer.Resp getPostcardPraiseStatus(Store s, Req r) {
        if (!s.posts.containsKey(r.num("postid"))) return StubServer.json(fail(POST_GONE, "post deleted or blocked"));
        return StubServer.json(ok(s.praises.contains(r.num("pid") + ":" + r.num("postid"))));
    }

    /** Counts a share; data is the post's share count now. */
    static StubServer.Resp doSharePostcard(Store s, Req r) {
        long post = r.num("postid"), player = r.num("playerid");
        JsonObject p = s.posts.get(post);
        if (p == null) return StubServer.json(fail(POST_GONE, "post deleted or blocked"));
        long n = (s.shares.containsKey(post) ? s.shares.get(post) : 0L) + 1;
        s.shares.put(post, n);
        s.message(lng(p, "player_id"), player, 5, obj("postid", post, "commentid", 0));
        return StubServer.json(ok(n));
    }

    /** Collects or gives the post back; data is true when collected now. */
    static StubServer.Resp doCollectionDynamic(Store s, Req r) {
        long post = r.num("postid"), player = r.num("playerid");
        if (!s.players.containsKey(player)) return StubServer.json(fail(100002, "not logged in"));
        if (!s.posts.containsKey(post)) return StubServer.json(fail(POST_GONE, "post deleted or blocked"));
        if (s.postCollections.remove(player + ":" + post)) return StubServer.json(ok(false));
        s.postCollections.add(player + ":" + post);
        s.message(lng(s.posts.get(post), "player_id"), player, 3, obj("postid", post, "commentid", 0));
        return StubServer.json(ok(true));
    }

    static StubServer.Resp getCollectionDynamicStatus(Store s, Req r) {
        if (!s.posts.containsKey(r.num("postid"))) return StubServer.json(fail(POST_GONE, "post deleted or blocked"));
        return StubServer.json(ok(s.postCollections.contains(r.num("pid") + ":" + r.num("postid"))));
    }

    /** Only the author deletes; the post's comments, praises and collections go with it. */
    static StubServer.Resp doDeletePlayerPost(Store s, Req r) {
        long id = r.num("id");
        JsonObject p = s.posts.get(id);
        if (p == null) return StubServer.json(fail(POST_GONE, "post deleted or blocked"));
        if (lng(p, "player_id") != r.num("pid")) return StubServer.json(fail(100003, "not the author"));
        s.posts.remove(id);
        s.comments.values().removeIf(c -> lng(c, "postId") == id);
        s.praises.removeIf(k -> k.endsWith(":" + id));
        s.postCollections.removeIf(k -> k.endsWith(":" + id));
        return StubServer.json(ok(true));
    }

    /** A new post; the players who follow the author hear of it. */
    static StubServer.Resp publishDynamic(Store s, Req r) {
        long pid = r.num("pid");
        if (!s.players.containsKey(pid)) return StubServer.json(fail(100002, "not logged in"));
        String content = r.get("content", "");
        try {
            new JsonParser().parse(URLDecoder.decode(content, "UTF-8")).getAsJsonObject();
        } catch (Exception e) {
            return StubServer.json(fail(100001, "content is not a URL-encoded Publish"));
        }
        long id = s.newId();
        double lat = r.dbl("lat"), lng = r.dbl("lng");
        JsonObject p = obj("id", id, "player_id", pid, "lat", lat, "lng", lng, "audio", r.dbl("audio"),
                "title", r.get("title", ""), "content", content, "ctime", epoch(id), "oid", s.spotAt(lat, lng));
        s.posts.put(id, p);
        for (String f : s.follows) {
            if (f.endsWith(":" + pid)) s.message(Long.parseLong(f.split(":")[0]), pid, 10, obj("postid", id, "commentid", 0));
        }
        return StubServer.json(ok(s.dynamic(p)));
    }

    /** The page a shared post link opens. */
    static StubServer.Resp dynamicPage(Store s, Req r) {
        JsonObject p = s.posts.get(r.num("id"));
        if (p == null) return Pages.page("动态", "<p>该帖子已被删除或屏蔽</p>");
        JsonObject d = s.dynamic(p);
        StringBuilder b = new StringBuilder("<p><img class=\"head\" src=\"" + Pages.esc(str(d, "headurl")) + "\"> "
                + Pages.esc(str(d, "nickname")) + "</p><p>" + Pages.esc(publishField(p, "text")) + "</p>");
        String urls = publishField(p, "url");
        if (urls != null && !urls.isEmpty()) {
            for (String u : urls.split(",")) b.append("<img src=\"").append(Pages.esc(u)).append("\">");
        }
        b.append("<p>").append(Pages.esc(publishField(p, "address"))).append("</p>");
        return Pages.page(str(d, "nickname") + "的动态", b.toString());
    }
}
