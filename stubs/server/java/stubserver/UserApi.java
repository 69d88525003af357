// Stand-in for the app's server: the user centre (SMS code and logins, profiles, follows, system
// messages) and the log upload.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static stubserver.Store.*;

/**
 * Routes each user and log path to a handler that reads and changes the shared in-memory Store and
 * answers JSON, so nothing outlives the process. loginByPhone only succeeds after getLoginCode has
 * stored an unexpired code for the same phone, and it removes the code once it is used. Follows
 * are kept as "follower:followed" strings, which getFollowPlayers splits and doFollowPlayer
 * toggles. The message handlers only touch messages whose uid matches the request.
 */
final class UserApi {

    static void register(StubServer srv, Store s) {
        srv.route("/api/getLoginCode", r -> getLoginCode(s, r));
        srv.route("/api/loginByPhone", r -> loginByPhone(s, r));
        srv.route("/api/loginByPlayerId", r -> playerOf(s, r.num("id"), r.num("id")));
        srv.route("/api/getPlayerInfo", r -> playerOf(s, r.num("id"), r.num("id")));
        srv.route("/api/getPlayerData", r -> playerOf(s, r.num("id"), r.num("hostid")));
        srv.routePrefix("/api/updateUserInfo", r -> updateUserInfo(s, r));
        srv.route("/api/getFollowPlayers", r -> getFollowPlayers(s, r));
        srv.route("/api/doFollowPlayer", r -> doFollowPlayer(s, r));
        srv.route("/api/getSystemMessages", r -> getSystemMessages(s, r));
        srv.route("/api/getUnreadMessageNum", r -> getUnreadMessageNum(s, r));
        srv.route("/api/readMessages", r -> readMessages(s, r));
        srv.route("/api/deleteMessages", r -> deleteMessages(s, r));
        srv.route("/api/deleteAllMessages", r -> deleteAllMessages(s, r));
        srv.routePrefix("/fancytrip_app/FancyLog", r -> uploadLog(s, r));
    }

    /** Makes a 6-digit code for the phone (the SMS the real server would send) and answers it. */
    static StubServer.Resp getLoginCode(Store s, Req r) {
        String phone = r.get("phone", "");
        if (!phone.matches("1\\d{10}")) return StubServer.json(fail(400002, "invalid phone number"));
        String code = String.format("%06d", s.random.nextInt(1000000));
        long expiry = System.currentTimeMillis() + lng(s.limits(), "smsCodeMinutes") * 60000L;
        s.smsCodes.put(phone, new String[]{code, String.valueOf(expiry)});
        System.out.println("(SMS to " + phone + ": " + code + ")"); // the phone's SMS, read on the console
        return StubServer.json(ok(obj("code", code, "statusMsg", "验证码已发送")));
    }

    /** Checks the code, then logs in the phone's player, making one on first login. */
    static StubServer.Resp loginByPhone(Store s, Req r) {
        String phone = r.get("phone", ""), code = r.get("code", "");
        String[] sent = s.smsCodes.get(phone);
        if (sent == null || !sent[0].equals(code) || Long.parseLong(sent[1]) < System.currentTimeMillis()) {
            return StubServer.json(fail(400001, "wrong or expired code"));
        }
        s.smsCodes.remove(phone);
        JsonObject p = null;
        for (JsonObject o : s.players.values()) {
            if (phone.equals(str(o, "phone"))) p = o;
        }
        if (p == null) {
            long id = s.newPlayerId();
            p = obj("id", id, "nickName", "旅行者" + phone.substring(7), "phone", phone, "sex", 0, "headUrl", "",
                    "signature", "", "province", "", "city", "", "district", "", "registerWay", 1,
                    "registerTime", now(), "ctime", now(), "level", 1, "score", "0");
            s.players.put(id, p);
        }
        p.addProperty("lastLoginTime", now());
        return StubServer.json(ok(s.player(p, lng(p, "id"))));
    }

    /** A player as the viewer sees them (LoginUserRequest). */
    static StubServer.Resp playerOf(Store s, long id, long viewer) {
        JsonObject p = s.players.get(id);
        return StubServer.json(p == null ? fail(100002, "no such player") : ok(s.player(p, viewer)));
    }

    /**
     * POST to updateUserInfo followed by the player id. The app appends the id to a shared url
     * once per process, so the last known id at the end of the path is the one meant.
     */
    static StubServer.Resp updateUserInfo(Store s, Req r) {
        String rest = r.path.substring("/api/updateUserInfo".length()).replaceAll("\\D", "");
        if (rest.isEmpty()) rest = r.get("id", "").replaceAll("\\D", "");
        JsonObject p = null;
        for (Map.Entry<Long, JsonObject> e : s.players.entrySet()) {
            if (!rest.isEmpty() && rest.endsWith(String.valueOf(e.getKey()))) p = e.getValue();
        }
        if (p == null) return StubServer.json(fail(100002, "no such player"));
        String nick = r.get("nickName", "");
        if (!nick.isEmpty()) p.addProperty("nickName", nick);
        String head = r.get("url", "");
        if (!head.isEmpty() && !head.equals("null")) p.addProperty("headUrl", head);
        for (String k : Arrays.asList("signature", "province", "city", "district")) {
            if (r.get(k) != null) p.addProperty(k, r.get(k));
        }
        return StubServer.json(ok(s.player(p, lng(p, "id"))));
    }

    /** The players playerid follows, the latest followed first. */
    static StubServer.Resp getFollowPlayers(Store s, Req r) {
        long me = r.num("playerid");
        List<JsonObject> list = new ArrayList<>();
        for (String f : s.follows) {
            String[] k = f.split(":");
            JsonObject p = s.players.get(Long.parseLong(k[1]));
            if (Long.parseLong(k[0]) == me && p != null) list.add(s.player(p, me));
        }
        Collections.reverse(list);
        JsonArray a = new JsonArray();
        for (JsonObject o : list) a.add(o);
        return StubServer.json(ok(a));
    }

    /** Follows or unfollows; status "1" means not following any more, "0" following now. */
    static StubServer.Resp doFollowPlayer(Store s, Req r) {
        long me = r.num("playerid"), other = r.num("followid");
        if (!s.players.containsKey(me)) return StubServer.json(fail(100002, "not logged in"));
        if (!s.players.containsKey(other) || me == other) return StubServer.json(fail(100004, "cannot follow this player"));
        boolean now = toggleFollow(s, me, other);
        return StubServer.json(ok(obj("followid", String.valueOf(other), "id", String.valueOf(me), "status", now ? "0" : "1")));
    }

    static boolean toggleFollow(Store s, long me, long other) {
        if (s.follows.remove(me + ":" + other)) return false;
        s.follows.add(me + ":" + other);
        s.message(other, me, 1, null);
        return true;
    }

    /** The player's messages, newest first, paged by the last id seen ("0" = first page). */
    static StubServer.Resp getSystemMessages(Store s, Req r) {
        long uid = r.num("uid"), cursor = r.num("lastId");
        int limit = (int) Math.max(1, r.num("limit"));
        JsonArray a = new JsonArray();
        for (JsonObject m : s.messages.descendingMap().values()) {
            if (lng(m, "uid") != uid || (cursor != 0 && lng(m, "id") >= cursor) || a.size() >= limit) continue;
            JsonObject from = s.players.get(lng(m, "fuid"));
            a.add(obj("id", str(m, "id"), "uid", str(m, "uid"), "fuid", str(m, "fuid"), "nickname", str(from, "nickName"),
                    "sex", lng(from, "sex"), "head_imgurl", s.url(str(from, "headUrl")), "province", str(from, "province"),
                    "city", str(from, "city"), "district", str(from, "district"), "status", lng(m, "status"),
                    "type", lng(m, "type"), "param", str(m, "param")));
        }
        return StubServer.wrapped("getMsgList", obj("success", true, "error", null, "errorCode", "0", "data", a));
    }

    static StubServer.Resp getUnreadMessageNum(Store s, Req r) {
        int n = 0;
        for (JsonObject m : s.messages.values()) {
            if (lng(m, "uid") == r.num("uid") && lng(m, "status") <= 0) n++;
        }
        return StubServer.wrapped("unReadMsg", obj("success", true, "errorCode", 0, "data", n));
    }

    /** Marks the listed messages (msgData[], comma-joined) of uid read; data is how many. */
    static StubServer.Resp readMessages(Store s, Req r) {
        int n = 0;
        for (JsonObject m : mine(s, r.num("uid"), r.get("msgData[]", ""))) {
            m.addProperty("status", 1);
            n++;
        }
        return StubServer.json(ok(n));
    }

    static StubServer.Resp deleteMessages(Store s, Req r) {
        for (JsonObject m : mine(s, r.num("uid"), r.get("msgArr[]", ""))) s.messages.remove(lng(m, "id"));
        return StubServer.wrapped("MsgDelete", obj("success", true, "error", null, "errorCode", 0));
    }

    static StubServer.Resp deleteAllMessages(Store s, Req r) {
        long uid = r.num("uid");
        s.messages.values().removeIf(m -> lng(m, "uid") == uid);
        return StubServer.wrapped("MsgDeleteAll", obj("success", true, "error", null, "errorCode", 0));
    }

    private static List<JsonObject> mine(Store s, long uid, String ids) {
        Set<String> wanted = new HashSet<>(Arrays.asList(ids.split(",")));
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject m : s.messages.values()) {
            if (lng(m, "uid") == uid && wanted.contains(str(m, "id"))) out.add(m);
        }
        return out;
    }

    /** The app's log file (part LOG-ERROR), accepted with the log account of the data. */
    static StubServer.Resp uploadLog(Store s, Req r) {
        JsonObject acct = s.data.getAsJsonObject("log");
        if (!str(acct, "name").equals(r.get("name")) || !str(acct, "pwd").equals(r.get("pwd"))) {
            return StubServer.json(fail(401, "bad log account"));
        }
        byte[] log = r.files.get("LOG-ERROR");
        if (log == null) return StubServer.json(fail(100001, "no LOG-ERROR file"));
        s.logs.add(new String(log, java.nio.charset.StandardCharsets.UTF_8));
        return StubServer.json(ok(s.logs.size()));
    }
}
