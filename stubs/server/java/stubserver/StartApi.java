// Stand-in for the app's server: what the app asks for at start (marker type names, device token,
// version check, open cities) and the static files AppSetting names (settings, resource
// catalogues and the files they list, the apk).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import static stubserver.Store.*;

final class StartApi {

    static void register(StubServer srv, Store s) {
        srv.route("/api/getMarkerTypeName", r -> getMarkerTypeName(s));
        srv.route("/api/getTokenByDevice", r -> getTokenByDevice(s, r));
        srv.route("/api/updateNewApp", r -> updateNewApp(s, r));
        srv.route("/api/getOpenCity", r -> getOpenCity(s));
        srv.route("/fancytrip_app/fancytrip.config.json", r -> settings(s));
        srv.route("/fancytrip_app/resource.adr.xml", r -> appResources(s));
        srv.route("/dreamland/resources.xml", r -> arResources(s));
        srv.routePrefix("/fancytrip_app/files/", r -> file(s, r.path));
        srv.routePrefix("/dreamland/", r -> file(s, r.path));
    }

    static StubServer.Resp getMarkerTypeName(Store s) {
        JsonArray list = new JsonArray();
        for (JsonElement e : s.arr("markerTypes")) {
            JsonObject t = e.getAsJsonObject();
            list.add(obj("id", lng(t, "id"), "name", str(t, "name"), "ctime", lng(t, "ctime"), "status", lng(t, "status")));
        }
        return StubServer.json(ok(list));
    }

    /** One token per device, kept for the next ask. data is "" (never null) on failure. */
    static StubServer.Resp getTokenByDevice(Store s, Req r) {
        String device = r.get("device", "");
        if (device.isEmpty() || device.equals("null")) {
            JsonObject f = fail(100001, "device id missing");
            f.addProperty("data", "");
            return StubServer.json(f);
        }
        String token = s.deviceTokens.get(device);
        if (token == null) {
            byte[] b = new byte[16];
            s.random.nextBytes(b);
            token = hex(b);
            s.deviceTokens.put(device, token);
        }
        return StubServer.json(ok(token));
    }

    /**
     * An update is offered (version set) only when the data's versionCode is above the app's;
     * it is "force" when the app is below minVersionCode, else "compatible".
     */
    static StubServer.Resp updateNewApp(Store s, Req r) {
        JsonObject v = s.data.getAsJsonObject("appVersion");
        long have = r.num("version");
        boolean newer = lng(v, "versionCode") > have;
        JsonObject info = obj("apk_url", str(v, "apk"), "title", str(v, "title"), "desc", str(v, "desc"),
                "version", newer ? str(v, "version") : null,
                "status", have < lng(v, "minVersionCode") ? "force" : "compatible");
        return StubServer.wrapped("getAppVersion", obj("success", true, "errcode", 0, "data", info));
    }

    static StubServer.Resp getOpenCity(Store s) {
        JsonArray list = new JsonArray();
        for (JsonElement e : s.arr("cities")) {
            JsonObject c = e.getAsJsonObject();
            list.add(obj("id", lng(c, "id"), "name", str(c, "name"),
                    "latitude", String.valueOf(dbl(c, "lat")), "longitude", String.valueOf(dbl(c, "lng"))));
        }
        return StubServer.wrapped("getOpenCity", obj("success", true, "error", "", "errorCode", 0, "data", list));
    }

    static StubServer.Resp settings(Store s) {
        return StubServer.json(obj("data", s.arr("settings")));
    }

    /** resource.adr.xml: each app resource with the md5 and size of the file served. */
    static StubServer.Resp appResources(Store s) throws IOException {
        StringBuilder xml = new StringBuilder("<resources>");
        for (JsonElement e : s.arr("appResources")) {
            JsonObject m = e.getAsJsonObject();
            byte[] b = Files.readAllBytes(new File(s.dir, "files/" + str(m, "file")).toPath());
            xml.append("\r\n<m name=\"").append(str(m, "name")).append("\" type=\"").append(lng(m, "type"))
                    .append("\" md5=\"").append(md5(b)).append("\" size=\"").append(b.length).append("\"/>");
        }
        return StubServer.text("text/xml", xml.append("\r\n</resources>").toString());
    }

    /** dreamland/resources.xml: targets (t) and Android models (m, dev="adr"). */
    static StubServer.Resp arResources(Store s) throws IOException {
        StringBuilder xml = new StringBuilder("<resources>");
        for (JsonElement e : s.arr("arResources")) {
            JsonObject m = e.getAsJsonObject();
            byte[] b = Files.readAllBytes(new File(s.dir, "files/" + str(m, "file")).toPath());
            boolean target = "t".equals(str(m, "kind"));
            xml.append("\r\n<").append(target ? "t" : "m").append(" id=\"").append(lng(m, "id")).append("\" name=\"")
                    .append(str(m, "name")).append("\" md5=\"").append(md5(b)).append("\" size=\"").append(b.length)
                    .append(target ? "\"/>" : "\" dev=\"adr\"/>");
        }
        return StubServer.text("text/xml", xml.append("\r\n</resources>").toString());
    }

    static StubServer.Resp file(Store s, String path) throws IOException {
        File root = new File(s.dir, "files");
        File f = new File(root, path);
        if (!f.isFile() || !f.getCanonicalPath().startsWith(root.getCanonicalPath() + File.separator)) {
            return StubServer.notFound(path);
        }
        String type = path.endsWith(".apk") ? "application/vnd.android.package-archive" : "application/octet-stream";
        return StubServer.bytes(type, Files.readAllBytes(f.toPath()));
    }
}
