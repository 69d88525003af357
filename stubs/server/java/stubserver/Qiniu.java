// Stand-in for the app's server: the Qiniu storage the app uploads to. Form upload (fields token,
// key, file) at /qiniu-up, resumable upload (mkblk/bput/mkfile, "Authorization: UpToken ...")
// below it; tokens are AK:urlsafeB64(HMAC-SHA1(SK, encodedPolicy)):encodedPolicy, checked with
// the keys of the data. Stored files and the seeded media are served under /qiniu/<key>.
package stubserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.CRC32;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import static stubserver.Store.*;

final class Qiniu {

    static final int BLOCK = 4 * 1024 * 1024;
    /** Resumable upload contexts -> the block bytes so far. */
    private static final Map<String, ByteArrayOutputStream> blocks = new HashMap<>();

    static void register(StubServer srv, Store s) {
        srv.route("/qiniu-up", r -> formUpload(s, r));
        srv.route("/qiniu-up/", r -> formUpload(s, r));
        srv.routePrefix("/qiniu-up/mkblk/", r -> mkblk(s, r));
        srv.routePrefix("/qiniu-up/bput/", r -> bput(s, r));
        srv.routePrefix("/qiniu-up/mkfile/", r -> mkfile(s, r));
        srv.routePrefix("/qiniu/", r -> serve(s, r));
    }

    static StubServer.Resp error(int status, String msg) {
        return StubServer.json(status, obj("error", msg));
    }

    /** The policy of a valid token, or null. */
    static JsonObject policy(Store s, String token) {
        if (token == null) return null;
        String[] p = token.trim().split(":");
        JsonObject keys = s.data.getAsJsonObject("qiniu");
        if (p.length != 3 || !p[0].equals(str(keys, "accessKey"))) return null;
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(str(keys, "secretKey").getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            byte[] sign = mac.doFinal(p[2].getBytes(StandardCharsets.UTF_8));
            if (!MessageDigest.isEqual(sign, b64(p[1]))) return null;
            JsonObject policy = new JsonParser().parse(new String(b64(p[2]), StandardCharsets.UTF_8)).getAsJsonObject();
            String scope = str(policy, "scope", "");
            if (!scope.equals(str(keys, "bucket")) && !scope.startsWith(str(keys, "bucket") + ":")) return null;
            if (lng(policy, "deadline") < now()) return null;
            return policy;
        } catch (Exception e) {
            return null;
        }
    }

    private static byte[] b64(String s) {
        return Base64.getUrlDecoder().decode(s.replace("=", ""));
    }

    /** Qiniu's etag: 0x16 + sha1 for one 4 MiB block, 0x96 + sha1 of the blocks' sha1s above that. */
    static String etag(byte[] data) throws Exception {
        MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
        byte[] out;
        if (data.length <= BLOCK) {
            out = concat(new byte[]{0x16}, sha1.digest(data));
        } else {
            ByteArrayOutputStream all = new ByteArrayOutputStream();
            for (int i = 0; i < data.length; i += BLOCK) {
                all.write(MessageDigest.getInstance("SHA-1").digest(Arrays.copyOfRange(data, i, Math.min(data.length, i + BLOCK))));
            }
            out = concat(new byte[]{(byte) 0x96}, sha1.digest(all.toByteArray()));
        }
        return Base64.getUrlEncoder().encodeToString(out);
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] c = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, c, a.length, b.length);
        return c;
    }

    /**
     * Stores data under key (the hash when no key is given). An existing key with other content
     * is refused (614) unless the token's scope names that key, as Qiniu does.
     */
    static StubServer.Resp store(Store s, JsonObject policy, String key, byte[] data) throws Exception {
        String hash = etag(data);
        if (key == null || key.isEmpty()) key = hash;
        String scope = str(policy, "scope", "");
        if (scope.contains(":") && !scope.substring(scope.indexOf(':') + 1).equals(key)) return error(403, "key doesn't match with scope");
        byte[] old = s.uploads.get(key);
        if (old != null && !Arrays.equals(old, data) && !scope.contains(":")) return error(614, "file exists");
        s.uploads.put(key, data);
        // The reply is always just key and hash, because the policy is read only for scope and
        // deadline; Qiniu also applies other policy fields such as returnBody, which changes this
        // body.
        return StubServer.json(obj("key", key, "hash", hash));
    }

    static StubServer.Resp formUpload(Store s, Req r) throws Exception {
        JsonObject policy = policy(s, r.get("token"));
        if (policy == null) return error(401, "bad token");
        byte[] file = r.files.get("file");
        if (file == null) return error(400, "file is empty");
        String crc = r.get("crc32");
        if (crc != null && !crc.isEmpty() && Long.parseLong(crc) != crc32(file)) return error(406, "crc32 not match");
        return store(s, policy, r.get("key"), file);
    }

    private static long crc32(byte[] b) {
        CRC32 c = new CRC32();
        c.update(b);
        return c.getValue();
    }

    private static String upToken(Req r) {
        String a = r.authorization;
        return a != null && a.startsWith("UpToken ") ? a.substring(8) : null;
    }

    private static StubServer.Resp chunkReply(Store s, String ctx, ByteArrayOutputStream block, byte[] chunk) {
        // The checksum is always an empty string here, whereas Qiniu's mkblk and bput replies
        // carry a checksum of the block.
        return StubServer.json(obj("ctx", ctx, "checksum", "", "crc32", crc32(chunk), "offset", block.size(),
                "host", s.base + "qiniu-up", "expired_at", now() + 86400));
    }

    /** /mkblk/<blockSize>: opens a block with its first chunk. */
    static StubServer.Resp mkblk(Store s, Req r) {
        if (policy(s, upToken(r)) == null) return error(401, "bad token");
        ByteArrayOutputStream block = new ByteArrayOutputStream();
        block.write(r.body, 0, r.body.length);
        byte[] id = new byte[12];
        s.random.nextBytes(id);
        String ctx = Base64.getUrlEncoder().encodeToString(id);
        blocks.put(ctx, block);
        return chunkReply(s, ctx, block, r.body);
    }

    /** /bput/<ctx>/<offset>: appends the next chunk of a block. */
    static StubServer.Resp bput(Store s, Req r) {
        if (policy(s, upToken(r)) == null) return error(401, "bad token");
        String[] p = r.path.substring("/qiniu-up/bput/".length()).split("/");
        ByteArrayOutputStream block = blocks.get(p[0]);
        if (block == null || p.length < 2 || Long.parseLong(p[1]) != block.size()) return error(701, "bad ctx or offset");
        block.write(r.body, 0, r.body.length);
        return chunkReply(s, p[0], block, r.body);
    }

    /** /mkfile/<size>[/key/<b64 key>][/mimeType/..][/fname/..]: joins the blocks named in the body. */
    static StubServer.Resp mkfile(Store s, Req r) throws Exception {
        JsonObject policy = policy(s, upToken(r));
        if (policy == null) return error(401, "bad token");
        String[] p = r.path.substring("/qiniu-up/mkfile/".length()).split("/");
        String key = null;
        // Only the key segment is read, so a mimeType given in the path is dropped; Qiniu stores
        // that type with the file, while serve here picks the type from the key's extension.
        for (int i = 1; i + 1 < p.length; i += 2) {
            if (p[i].equals("key")) key = new String(b64(p[i + 1]), StandardCharsets.UTF_8);
        }
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        for (String ctx : new String(r.body, StandardCharsets.UTF_8).split(",")) {
            ByteArrayOutputStream block = blocks.remove(ctx.trim());
            if (block == null) return error(701, "bad ctx");
            block.writeTo(file);
        }
        if (file.size() != Long.parseLong(p[0])) return error(400, "size mismatch");
        return store(s, policy, key, file.toByteArray());
    }

    /** GET /qiniu/<key>; a query (e.g. ?imageView2/1/w/100/h/100) is ignored. */
    static StubServer.Resp serve(Store s, Req r) throws Exception {
        // The stored bytes are always returned unchanged, whereas Qiniu's image processing answers
        // an imageView2 query with a scaled image.
        String key = r.path.substring("/qiniu/".length());
        byte[] b = s.media(key);
        if (b == null) return StubServer.notFound(key);
        String k = key.toLowerCase();
        String type = k.endsWith(".png") ? "image/png" : k.endsWith(".jpg") || k.endsWith(".jpeg") ? "image/jpeg"
                : k.endsWith(".mp3") ? "audio/mpeg" : k.endsWith(".mp4") ? "video/mp4" : "application/octet-stream";
        return StubServer.bytes(type, b);
    }
}
