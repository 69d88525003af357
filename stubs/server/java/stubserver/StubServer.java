// Stand-in for the app's server: the HTTP listener on 127.0.0.1 and its router. The app's
// setting fancytrip.api takes baseUrl(), fancytrip.qiniu.domain takes qiniuDomain(), and
// QiniuStorage's zone takes qiniuUpHost() (form upload at /qiniu-up, resumable under it).
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class StubServer {

    /** One endpoint: computes the reply from the request and the store. */
    interface Handler {
        Resp handle(Req r) throws Exception;
    }

    /** A reply: status, content type and body. */
    static final class Resp {
        final int status;
        final String type;
        final byte[] body;

        Resp(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final HttpServer http;
    private final ExecutorService pool;
    private final Store store;
    /** Exact paths, then path prefixes (longest first as registered). */
    private final Map<String, Handler> exact = new LinkedHashMap<>();
    private final Map<String, Handler> prefix = new LinkedHashMap<>();

    private StubServer(int port, File dir) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 50);
        store = new Store(dir, "http://127.0.0.1:" + http.getAddress().getPort() + "/");
        StartApi.register(this, store);
        MapApi.register(this, store);
        PostApi.register(this, store);
        StrategyApi.register(this, store);
        UserApi.register(this, store);
        ArApi.register(this, store);
        Qiniu.register(this, store);
        pool = Executors.newFixedThreadPool(4);
        http.setExecutor(pool);
        http.createContext("/", this::serve);
        http.start();
    }

    /** Starts the server on the port (0 = any free port), seeded from stubs/server/data.json. */
    public static StubServer start(int port) throws IOException {
        return new StubServer(port, Store.findDir());
    }

    /** "http://127.0.0.1:<port>/": the app's fancytrip.api. */
    public String baseUrl() {
        return store.base;
    }

    /** Where uploads are served back: the app's fancytrip.qiniu.domain. */
    public String qiniuDomain() {
        return store.base + "qiniu/";
    }

    /** Host and path of the Qiniu upload (form POST here, mkblk/bput/mkfile below it), without scheme. */
    public String qiniuUpHost() {
        return store.base.substring("http://".length()) + "qiniu-up";
    }

    /** Points the app at this server: the settings AppSetting reads when it loads. */
    public void pointAppHere() {
        System.setProperty("fancytrip.api", baseUrl());
        System.setProperty("fancytrip.qiniu.domain", qiniuDomain());
        System.setProperty("fancytrip.qiniu.upload", qiniuUpHost());
        System.setProperty("fancytrip.log.pwd", Store.str(store.data.getAsJsonObject("log"), "pwd"));
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        StubServer s = start(port);
        System.out.println(s.baseUrl());
        System.out.println("qiniu domain: " + s.qiniuDomain() + "  upload host: " + s.qiniuUpHost());
    }

    void route(String path, Handler h) {
        exact.put(path, h);
    }

    void routePrefix(String path, Handler h) {
        prefix.put(path, h);
    }

    private void serve(HttpExchange ex) throws IOException {
        Resp resp;
        try {
            Req r = new Req(ex);
            Handler h = exact.get(r.path);
            if (h == null) {
                for (Map.Entry<String, Handler> e : prefix.entrySet()) {
                    if (r.path.startsWith(e.getKey())) {
                        h = e.getValue();
                        break;
                    }
                }
            }
            if (h == null) {
                resp = json(404, Store.fail(404, "no such endpoint: " + r.path));
            } else {
                synchronized (store) {
                    resp = h.handle(r);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            resp = json(500, Store.fail(500, String.valueOf(e)));
        }
        ex.getResponseHeaders().set("Content-Type", resp.type);
        ex.getResponseHeaders().set("X-Reqid", Long.toHexString(System.nanoTime()));
        ex.sendResponseHeaders(resp.status, resp.body.length == 0 ? -1 : resp.body.length);
        OutputStream out = ex.getResponseBody();
        out.write(resp.body);
        out.close();
    }

    static Resp json(JsonElement e) {
        return json(200, e);
    }

    static Resp json(int status, JsonElement e) {
        return new Resp(status, "application/json;charset=utf-8", GSON.toJson(e).getBytes(StandardCharsets.UTF_8));
    }

    /** The "getXxx":{...} wrapper some replies carry. */
    static Resp wrapped(String name, JsonObject inner) {
        JsonObject o = new JsonObject();
        o.add(name, inner);
        return json(o);
    }

    static Resp text(String type, String body) {
        return new Resp(200, type + ";charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    static Resp bytes(String type, byte[] body) {
        return new Resp(200, type, body);
    }

    static Resp notFound(String what) {
        return new Resp(404, "text/plain;charset=utf-8", ("not found: " + what).getBytes(StandardCharsets.UTF_8));
    }
}
