// Stand-in for the app's server: AR (brands and their targets, roles and resources, preloads),
// postcards written in the app, and the tasks that AR roles hand out.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.LinkedHashSet;
import java.util.Set;

import static stubserver.Store.*;

final class ArApi {

    static void register(StubServer srv, Store s) {
        srv.route("/api/getBrandList", r -> getBrandList(s));
        srv.route("/api/getBrandDupIdentify", r -> getBrandDupIdentify(s, r));
        srv.route("/api/getDuplicationResources", r -> getDuplicationResources(s, r));
        srv.route("/api/getPreloadingResources", r -> getPreloadingResources(s, r));
        srv.route("/api/getPostcardsByCode", r -> getPostcardsByCode(s, r));
        srv.route("/api/getPlayerPostcards", r -> getPlayerPostcards(s, r));
        srv.route("/api/setPlayerPostcards", r -> setPlayerPostcards(s, r));
        srv.route("/api/postcard", r -> postcardPage(s, r));
        srv.route("/api/taskAccept", r -> taskAccept(s, r));
        srv.route("/api/taskUpdateStep", r -> taskUpdateStep(s, r));
        srv.route("/api/taskFinish", r -> taskFinish(s, r));
        srv.route("/api/playerTasks", r -> playerTasks(s, r));
        srv.route("/api/roleTasks", r -> roleTasks(s, r));
    }

    /** Resource ids a brand needs: its targets' and its roles'. */
    static Set<Long> resources(JsonObject brand) {
        Set<Long> ids = new LinkedHashSet<>();
        for (JsonElement e : brand.getAsJsonArray("targets")) {
            JsonObject t = e.getAsJsonObject();
            ids.add(lng(t.getAsJsonObject("target"), "res_id"));
            for (JsonElement role : t.getAsJsonArray("roles")) {
                if (lng(role.getAsJsonObject(), "res_id") != 0) ids.add(lng(role.getAsJsonObject(), "res_id"));
            }
        }
        return ids;
    }

    static JsonArray array(Set<Long> ids) {
        JsonArray a = new JsonArray();
        for (Long id : ids) a.add(id);
        return a;
    }

    /** Brands (type 2); the id is a decimal string. */
    static StubServer.Resp getBrandList(Store s) {
        JsonArray a = new JsonArray();
        for (JsonElement e : s.arr("arBrands")) {
            JsonObject b = e.getAsJsonObject();
            if (lng(b, "type") != 2) continue;
            a.add(obj("id", String.valueOf(lng(b, "id")), "name", str(b, "name"), "desc", str(b, "desc"),
                    "logo", obj("file_url", s.url(str(b, "logo")), "param", str(b, "logoParam")),
                    "attribs", str(b, "attribs"), "res", array(resources(b))));
        }
        return StubServer.wrapped("getBrandList", obj("success", true, "error", "", "errorCode", 0, "data", a));
    }

    /**
     * Targets and roles of a brand or duplicate. dupId is always the id asked for and data never
     * null, since the app caches by dupId and asks again for anything missing.
     */
    static StubServer.Resp getBrandDupIdentify(Store s, Req r) {
        long dupId = r.num("dup_id");
        JsonObject b = find(s.arr("arBrands"), dupId);
        JsonArray data = new JsonArray();
        if (b != null) {
            for (JsonElement e : b.getAsJsonArray("targets")) {
                JsonObject target = e.getAsJsonObject().getAsJsonObject("target").deepCopy();
                target.addProperty("dup_id", dupId);
                JsonArray roles = new JsonArray();
                for (JsonElement re : e.getAsJsonObject().getAsJsonArray("roles")) {
                    JsonObject role = re.getAsJsonObject().deepCopy();
                    role.addProperty("parent_target_id", lng(target, "id"));
                    role.addProperty("audio_url", s.url(str(role, "audio_url")));
                    role.addProperty("logo_url", s.url(str(role, "logo_url")));
                    JsonObject article = find(s.arr("baike"), lng(role, "articleId"));
                    role.remove("articleId");
                    if (article != null) {
                        role.add("articleData", obj("id", lng(article, "id"), "title", str(article, "title"),
                                "logo", s.url(str(article, "logo")), "desc", str(article, "summary"), "type", 0));
                    }
                    roles.add(role);
                }
                data.add(obj("target", target, "roles", roles));
            }
        }
        JsonObject o = b == null ? fail(200001, "no such brand or duplicate") : ok(data);
        o.add("data", data);
        o.addProperty("dupId", dupId);
        return StubServer.json(o);
    }

    static StubServer.Resp getDuplicationResources(Store s, Req r) {
        long dupId = r.num("dup_id");
        JsonObject b = find(s.arr("arBrands"), dupId);
        JsonObject o = b == null ? fail(200001, "no such brand or duplicate") : ok(array(resources(b)));
        o.addProperty("dupId", dupId);
        return StubServer.json(o);
    }

    /** What the app of this package should load before any AR scene: {id, type, resLst}. */
    static StubServer.Resp getPreloadingResources(Store s, Req r) {
        JsonArray a = new JsonArray();
        for (JsonElement e : s.arr("arBrands")) {
            JsonObject b = e.getAsJsonObject();
            for (JsonElement bundle : b.getAsJsonArray("preloadBundles")) {
                if (bundle.getAsString().equals(r.get("bundle"))) {
                    a.add(obj("id", lng(b, "id"), "type", lng(b, "type"), "resLst", array(resources(b))));
                }
            }
        }
        return StubServer.json(ok(a));
    }

    // ---- postcards ----

    static StubServer.Resp getPostcardsByCode(Store s, Req r) {
        JsonObject card = s.postcards.get(r.get("code", ""));
        return StubServer.wrapped("getCodeToPostcard", card == null ? fail(200001, "no postcard with this code") : ok(card));
    }

    static StubServer.Resp getPlayerPostcards(Store s, Req r) {
        JsonArray a = new JsonArray();
        for (JsonObject card : s.postcards.values()) {
            if (str(card, "uid").equals(String.valueOf(r.num("uid")))) a.add(card);
        }
        JsonArray newestFirst = new JsonArray();
        for (int i = a.size() - 1; i >= 0; i--) newestFirst.add(a.get(i));
        return StubServer.wrapped("getPlayerPostcards", ok(newestFirst));
    }

    /**
     * Stores a postcard (image is the JSON text {width,height,url}) and answers its code. The app
     * takes the presence of "setPlayerPostcards" as success, so a refusal comes without it.
     */
    static StubServer.Resp setPlayerPostcards(Store s, Req r) {
        long uid = r.num("uid");
        if (!s.players.containsKey(uid)) return StubServer.json(fail(100002, "not logged in"));
        JsonObject image;
        try {
            image = new JsonParser().parse(r.get("image", "")).getAsJsonObject();
        } catch (Exception e) {
            return StubServer.json(fail(100001, "image must be {width,height,url}"));
        }
        String code;
        do {
            code = String.format("%06d", s.random.nextInt(1000000));
        } while (s.postcards.containsKey(code));
        long id = s.newId();
        JsonObject card = obj("id", String.valueOf(id), "extract", code, "ctime", String.valueOf(epoch(id)), "uid", String.valueOf(uid),
                "content", obj("text", obj("to", r.get("to", ""), "by", r.get("by", ""), "text", r.get("text", "")),
                        "image", obj("url", str(image, "url"), "width", lng(image, "width"), "height", lng(image, "height")),
                        "audio", r.get("audio", "")));
        s.postcards.put(code, card);
        return StubServer.wrapped("setPlayerPostcards", ok(code));
    }

    /** The page a postcard's share link opens. */
    static StubServer.Resp postcardPage(Store s, Req r) {
        JsonObject card = s.postcards.get(r.get("code", ""));
        if (card == null) return Pages.page("明信片", "<p>明信片不存在</p>");
        JsonObject c = card.getAsJsonObject("content"), t = c.getAsJsonObject("text");
        String audio = str(c, "audio", "");
        return Pages.page("明信片 " + str(card, "extract"), "<p>致 " + Pages.esc(str(t, "to")) + "</p><img src=\""
                + Pages.esc(str(c.getAsJsonObject("image"), "url")) + "\"><p>" + Pages.esc(str(t, "text")) + "</p><p>— "
                + Pages.esc(str(t, "by")) + "</p>" + (audio.isEmpty() ? "" : "<audio controls src=\"" + Pages.esc(audio) + "\"></audio>"));
    }

    // ---- tasks: status 0 accepted, 1 finished, -1 not accepted ----

    /** TaskInfo of a task for a player's copy of it (pt may be null). */
    static JsonObject taskInfo(JsonObject task, JsonObject pt) {
        JsonArray steps = task.getAsJsonArray("steps");
        int step = pt == null ? 0 : (int) lng(pt, "step");
        JsonObject cur = step < steps.size() ? steps.get(step).getAsJsonObject() : null;
        return obj("id", pt == null ? "" : str(pt, "id"), "tid", String.valueOf(lng(task, "id")), "name", str(task, "name"),
                "desc", str(task, "desc"), "type", lng(task, "type"), "status", pt == null ? -1 : lng(pt, "status"),
                "stepId", cur == null ? "" : String.valueOf(lng(cur, "id")), "stepInfo", cur == null ? "" : str(cur, "info"));
    }

    static JsonObject playerTask(Store s, long pid, long tid) {
        for (JsonObject pt : s.playerTasks.values()) {
            if (lng(pt, "pid") == pid && lng(pt, "tid") == tid) return pt;
        }
        return null;
    }

    static StubServer.Resp taskAccept(Store s, Req r) {
        long pid = r.num("pid");
        JsonObject task = find(s.arr("tasks"), r.num("tid"));
        if (!s.players.containsKey(pid)) return StubServer.json(fail(100002, "not logged in"));
        if (task == null) return StubServer.json(fail(200001, "no such task"));
        JsonObject pt = playerTask(s, pid, lng(task, "id"));
        if (pt == null) {
            long id = s.newId();
            pt = obj("id", id, "pid", pid, "tid", lng(task, "id"), "status", 0, "step", 0);
            s.playerTasks.put(id, pt);
        }
        return StubServer.json(ok(taskInfo(task, pt)));
    }

    /** The step tsid of the player's task ptid is done (by role rid); the next step becomes current. */
    static StubServer.Resp taskUpdateStep(Store s, Req r) {
        JsonObject pt = s.playerTasks.get(r.num("ptid"));
        if (pt == null || lng(pt, "pid") != r.num("pid")) return StubServer.json(fail(200001, "no such player task"));
        JsonObject task = find(s.arr("tasks"), lng(pt, "tid"));
        if (r.num("rid") != 0 && r.num("rid") != lng(task, "roleId")) return StubServer.json(fail(100005, "task belongs to another role"));
        JsonArray steps = task.getAsJsonArray("steps");
        int step = (int) lng(pt, "step");
        if (step >= steps.size() || lng(steps.get(step).getAsJsonObject(), "id") != r.num("tsid")) {
            return StubServer.json(fail(100006, "not the current step"));
        }
        pt.addProperty("step", step + 1);
        return StubServer.json(ok(taskInfo(task, pt)));
    }

    static StubServer.Resp taskFinish(Store s, Req r) {
        JsonObject pt = s.playerTasks.get(r.num("ptid"));
        if (pt == null || lng(pt, "pid") != r.num("pid")) return StubServer.json(fail(200001, "no such player task"));
        JsonObject task = find(s.arr("tasks"), lng(pt, "tid"));
        if (lng(pt, "step") < task.getAsJsonArray("steps").size()) return StubServer.json(fail(100007, "steps left"));
        pt.addProperty("status", 1);
        return StubServer.json(ok(taskInfo(task, pt)));
    }

    static StubServer.Resp playerTasks(Store s, Req r) {
        JsonArray a = new JsonArray();
        for (JsonObject pt : s.playerTasks.values()) {
            if (lng(pt, "pid") == r.num("pid")) a.add(taskInfo(find(s.arr("tasks"), lng(pt, "tid")), pt));
        }
        return StubServer.json(ok(a));
    }

    /** A role's tasks with where the player stands in each. */
    static StubServer.Resp roleTasks(Store s, Req r) {
        JsonArray a = new JsonArray();
        for (JsonElement e : s.arr("tasks")) {
            JsonObject task = e.getAsJsonObject();
            if (lng(task, "roleId") == r.num("roleid")) a.add(taskInfo(task, playerTask(s, r.num("playerid"), lng(task, "id"))));
        }
        return StubServer.json(ok(a));
    }
}
