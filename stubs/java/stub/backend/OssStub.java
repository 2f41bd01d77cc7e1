/*
 * Part of the backend stand-in (see BackendStub): the OSS host's STS credentials endpoint and
 * its object storage (PutObject into bucket yongchun-img, served back on GET).
 *
 * The Aliyun OSS Android SDK addresses an endpoint whose host is an IP address path-style:
 * PutObject goes to PUT <endpoint>/yongchun-img/<key> and presignPublicObjectURL gives
 * <endpoint>/yongchun-img/<key> (the key URL-encoded, "/" kept). store.objects maps the object
 * key (e.g. "post/<md5>/a.jpg") to its bytes. Signatures are not checked.
 */
package stub.backend;

import com.alibaba.fastjson.JSONObject;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.UUID;

class OssStub {

    static final String TOKEN_PATH = "/admin/passport/oss-app-protect";

    static final String BUCKET = "yongchun-img";

    static void register(BackendStub s) {
        s.onRaw(TOKEN_PATH, (exchange, body) -> {
            SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
            iso.setTimeZone(TimeZone.getTimeZone("UTC"));
            JSONObject json = new JSONObject(true);
            json.put("StatusCode", 200);
            json.put("AccessKeyId", "STS.stub");
            json.put("AccessKeySecret", "stub-secret");
            json.put("SecurityToken", UUID.randomUUID().toString());
            json.put("Expiration", iso.format(new Date(System.currentTimeMillis() + 3600 * 1000L)));
            BackendStub.send(exchange, 200, "application/json", json.toJSONString().getBytes(StandardCharsets.UTF_8));
        });
        s.onRaw("/" + BUCKET + "/", (exchange, body) -> {
            String rawPath = exchange.getRequestURI().getRawPath();
            String key = URLDecoder.decode(rawPath.substring(BUCKET.length() + 2).replace("+", "%2B"), StandardCharsets.UTF_8);
            String method = exchange.getRequestMethod();
            if ("PUT".equals(method)) {
                synchronized (s.store) {
                    s.store.objects.put(key, body);
                }
                // The ETag is a Java hash of the bytes, unlike OSS, which gives the upper-case hex
                // MD5 of a PutObject's content.
                exchange.getResponseHeaders().set("ETag", "\"" + Integer.toHexString(java.util.Arrays.hashCode(body)) + "\"");
                exchange.getResponseHeaders().set("x-oss-request-id", UUID.randomUUID().toString());
                BackendStub.send(exchange, 200, "text/plain", new byte[0]);
                return;
            }
            byte[] bytes;
            synchronized (s.store) {
                bytes = s.store.objects.get(key);
            }
            if (bytes == null) {
                BackendStub.send(exchange, 404, "application/xml", "<Error><Code>NoSuchKey</Code></Error>".getBytes(StandardCharsets.UTF_8));
                return;
            }
            s.servedPaths.add(exchange.getRequestURI().getPath());
            // The type follows the key's extension and ignores the PUT's Content-Type, unlike OSS,
            // which serves back the type stored with the object.
            BackendStub.send(exchange, 200, contentType(key), bytes);
        });
    }

    private static String contentType(String key) {
        String k = key.toLowerCase();
        if (k.endsWith(".png")) {
            return "image/png";
        } else if (k.endsWith(".jpg") || k.endsWith(".jpeg")) {
            return "image/jpeg";
        } else if (k.endsWith(".gif")) {
            return "image/gif";
        } else if (k.endsWith(".mp4")) {
            return "video/mp4";
        }
        return "application/octet-stream";
    }
}
