// Stand-in for the app's own API server (app.urls.ApiUrls and CloudApiClient; its base address is
// the MYUSESERVICEv2 setting, which the README's start command points here). It serves, under
// http://127.0.0.1:<port>/api, the paths the built code calls on that base, in the shapes the
// callers parse ({code, msg, data}; code -1 is a refusal):
// - sign-in (password, register, SMS code, QQ, WeChat, phone binding) and every call that needs a
//   signed-in user (cloud bookmarks and passwords, profile, home icons, membership, casting, the
//   watch-together share) are refused as the server refuses a user who is not signed in;
// - the maker's content lists (news, hot searches, engines, update check, scripts, extensions,
//   rule lists, reader rules, pages, light apps, short videos, films, video parse addresses, sites,
//   songs, parcels) come from own-api-data.json beside this file; a search or lookup picks from
//   them what matches its words (a page at a time where the caller pages);
// - what is sent is worked on: short links are stored and redirect, uploaded files are kept and
//   served back, watch-together rooms keep their position and danmaku, feedback is kept, QR codes
//   are drawn from the text, and the chat streams back the last message it was sent;
// - beside the base, at /admin/image/qrcode (the picture QR call on the server's scheme, host and
//   port), the code in an uploaded picture is decoded (zxing), or an error answered for none;
// - beside the base, at /public/distin.php, the words check before a search, chat or translation
//   lets any words through ("1") but none.
// Start: mvn -B -q exec:java -Dexec.mainClass=ownapi.OwnApiServer [-Dexec.args="port data-file"]
package ownapi;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public final class OwnApiServer {

    private static final String NOT_SIGNED_IN = "请先登录";
    // Paths (lower case, below /api/) that only a signed-in user may call; the parcel lookup
    // (user/getfast) is no account call.
    private static final String SIGN_IN_PATHS = "user/(?!getfast).*|(password|passwordsync(v2)?|bookmarksync(v2)?"
            + "|bookmark|bookmarkv2|navigation|tvplayer|dlan|subscribe)/.*|upload/create(bookmark|iconfile)|together/set";

    private final Gson gson = new Gson();
    private final JsonObject data;
    private final String base;
    private final Map<String, String> links = new ConcurrentHashMap<>();
    private final Map<String, String[]> fileInfo = new ConcurrentHashMap<>();
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final Map<String, Integer> roomsByUrl = new HashMap<>();
    private final List<Room> rooms = new ArrayList<>();
    private final List<Map<String, String>> feedback = new ArrayList<>();

    private static final class Room {
        String pos;
        long t;
        final List<JsonObject> danmu = new ArrayList<>();
    }

    private OwnApiServer(JsonObject data, String base) {
        this.data = data;
        this.base = base;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
        String dataFile = args.length > 1 ? args[1] : "stubs/ownapi/own-api-data.json";
        String base = "http://127.0.0.1:" + port + "/api";
        String text = new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8);
        OwnApiServer api = new OwnApiServer(JsonParser.parseString(text.replace("{base}", base)).getAsJsonObject(), base);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/api/", api::handle);
        server.createContext("/admin/image/qrcode", api::scanQr);
        server.createContext("/public/distin.php", api::checkKey);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        System.out.println("Own API stand-in at " + base + " (data: " + dataFile + ")");
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring("/api/".length());
        String key = path.toLowerCase(Locale.ROOT);
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        Map<String, String> q = form(ex.getRequestURI().getRawQuery());
        Map<String, String> f = type.startsWith("application/x-www-form-urlencoded")
                ? form(new String(body, StandardCharsets.UTF_8)) : new HashMap<>();
        String note;
        try {
            note = route(ex, key, q, f, body, type);
        } catch (Exception e) {
            note = "error " + e;
            send(ex, 500, "text/plain", String.valueOf(e));
        }
        System.out.println(ex.getRequestMethod() + " /api/" + path + " " + f.keySet() + " -> " + note);
    }

    private String route(HttpExchange ex, String key, Map<String, String> q, Map<String, String> f,
                         byte[] body, String type) throws Exception {
        JsonObject pages = data.getAsJsonObject("pages");
        if (pages.has(key)) {
            send(ex, 200, "text/html; charset=utf-8", pages.get(key).getAsString());
            return "page";
        }
        if (key.matches(SIGN_IN_PATHS)) {
            JsonObject no = new JsonObject();
            no.addProperty("code", -1);
            no.addProperty("msg", NOT_SIGNED_IN);
            no.addProperty("status", -1);
            no.addProperty("detail", NOT_SIGNED_IN);
            json(ex, no);
            return "refused: not signed in";
        }
        if (key.startsWith("init/update")) return ok(ex, data.get("update"));
        if (key.startsWith("init/engine") || key.equals("settle/engineplayv6")) return ok(ex, data.get("engines"));
        switch (key) {
            case "newso/newv2": return ok(ex, data.get("news"));
            case "newso/xsp": return ok(ex, data.get("shortVideoFeeds"));
            case "searchso/quick": return ok(ex, data.get("hotSearches"));
            case "searchso/index": return ok(ex, data.get("searchSources"));
            case "initv3/sharehtmls": return ok(ex, data.get("shareTargets"));
            case "initv2/alljs": return ok(ex, data.get("scripts"));
            case "initv2/downloadsjs": return byField(ex, data.getAsJsonArray("scripts"), "id", q.get("id"), null);
            case "crx/getbolks": {
                JsonElement lists = data.getAsJsonObject("ruleLists").get(String.valueOf(q.get("type")));
                return ok(ex, lists == null ? new JsonArray() : lists);
            }
            case "crx/get": {
                JsonObject crx = data.getAsJsonObject("extensions");
                if (q.get("id") == null) return ok(ex, crx);
                return byField(ex, crx.getAsJsonArray("lists"), "crxkey", q.get("id"), "downloadurl");
            }
            case "crx/getimgbyuid":
                for (JsonElement e : data.getAsJsonObject("extensions").getAsJsonArray("lists")) {
                    JsonObject crx = e.getAsJsonObject();
                    if (crx.get("crxkey").getAsString().equals(q.get("id")) && !crx.get("icon_image").getAsString().isEmpty()) {
                        ex.getResponseHeaders().add("Location", crx.get("icon_image").getAsString());
                        send(ex, 302, "text/plain", "");
                        return "redirect to icon";
                    }
                }
                return notFound(ex);
            case "init/parmsafev2": json(ex, data.get("safeConfig")); return "safe config";
            case "read/getdownloadurl": json(ex, data.get("readerDownload")); return "reader download";
            case "read/getrule": {
                JsonElement rule = data.getAsJsonObject("readRules").get(String.valueOf(q.get("host")));
                send(ex, 200, "application/json", rule == null ? "" : rule.toString());
                return rule == null ? "no rule" : "rule";
            }
            case "soso/eneigeforchat":
                if ("GET".equals(ex.getRequestMethod())) return ok(ex, data.get("chatSearch"));
                return chat(ex, body);
            case "chat/usebaidu": return chat(ex, body);
            case "chat/checkgptresult":
                // The answer is kept ("1") unless it came back empty.
                send(ex, 200, "text/plain", f.getOrDefault("content", "").trim().isEmpty() ? "0" : "1");
                return "checked";
            case "white/adblock": send(ex, 200, "text/plain; charset=utf-8", data.get("adblockRules").getAsString()); return "ad-block rules";
            case "white/set":
            case "white/set2":
                synchronized (feedback) {
                    feedback.add(f);
                }
                return ok(ex, "success");
            case "initv3/getduanlian": return shortLink(ex, f);
            case "qrcodebynet/create":
                return ok(ex, base + "/qrcodebynet/image?text=" + URLEncoder.encode(f.getOrDefault("url", ""), "UTF-8"));
            case "qrcodebynet/image": return qrImage(ex, q.getOrDefault("text", ""));
            case "upload/uploadtemp": return upload(ex, body, type);
            case "lightapp/getlist":
            case "lightapp/search": {
                JsonArray apps = matching(data.getAsJsonArray("lightApps"), key.endsWith("search") ? f.get("key") : null, "name", "intro");
                json(ex, page(apps, parseInt(f.get("page")) - 1, 20));
                return "light apps";
            }
            case "video/recommend": return ok(ex, data.get("videos"));
            case "video/search": return ok(ex, page(matching(data.getAsJsonArray("videos"), q.get("wd"), "title", "bottom"), parseInt(q.get("page")), 10));
            case "vip/apilist": json(ex, data.get("parseApis")); return "parse addresses";
            case "vip/parse": {
                // The page's address is appended as it is; the parse page is that page itself.
                String raw = ex.getRequestURI().getRawQuery();
                if (raw == null || !raw.startsWith("url=")) return notFound(ex);
                raw = raw.substring(4);
                ex.getResponseHeaders().add("Location", raw.contains("://") ? raw : URLDecoder.decode(raw, StandardCharsets.UTF_8));
                send(ex, 302, "text/plain", "");
                return "redirect to page";
            }
            case "vip/search": return ok(ex, matching(data.getAsJsonArray("movies"), q.get("wd"), "title", "introduction"));
            case "search/getv3": {
                JsonObject reply = new JsonObject();
                reply.addProperty("msg", "success");
                reply.add("result", matching(data.getAsJsonArray("sites"), q.get("q"), "title", "introduction", "url"));
                json(ex, reply);
                return "sites";
            }
            case "search/getbymusic": {
                JsonArray songs = matching(data.getAsJsonArray("music"), q.get("q"), "song_name", "artist_name");
                send(ex, 200, "application/json", songs.size() == 0 ? "" : songs.get(0).toString());
                return songs.size() + " songs";
            }
            case "user/getfast": {
                // The parcel's track, for a number signed md5(md5(num + md5(salt))); else nothing.
                String num = q.getOrDefault("num", ""), track = "";
                for (JsonElement e : data.getAsJsonArray("parcels")) {
                    JsonObject p = e.getAsJsonObject();
                    if (p.get("num").getAsString().equalsIgnoreCase(num.trim())
                            && md5(md5(num + md5("YOUR_SIGN_SALT"))).equals(q.get("sign"))) track = p.get("track").getAsString();
                }
                send(ex, 200, "text/plain; charset=utf-8", track);
                return track.isEmpty() ? "no parcel" : "parcel track";
            }
            default:
                if (key.startsWith("s/") && links.containsKey(key.substring(2))) {
                    ex.getResponseHeaders().add("Location", links.get(key.substring(2)));
                    send(ex, 302, "text/plain", "");
                    return "redirect";
                }
                if (key.startsWith("upload/file/") && files.containsKey(key.split("/")[2])) {
                    String id = key.split("/")[2];
                    send(ex, 200, fileInfo.get(id)[1], files.get(id));
                    return "file " + fileInfo.get(id)[0];
                }
                if (key.startsWith("together/")) return together(ex, key.substring(9), f);
                return notFound(ex);
        }
    }

    /** The entry of list whose field equals value (or its one member), else the "empty" refusal. */
    private String byField(HttpExchange ex, JsonArray list, String field, String value, String member) throws IOException {
        for (JsonElement e : list) {
            JsonObject o = e.getAsJsonObject();
            if (o.get(field).getAsString().equals(value)) {
                if (member == null) return ok(ex, o);
                JsonObject one = new JsonObject();
                one.add(member, o.get(member));
                return ok(ex, one);
            }
        }
        JsonObject empty = new JsonObject();
        empty.addProperty("code", -1);
        empty.addProperty("msg", "empty");
        json(ex, empty);
        return "none with " + field + "=" + value;
    }

    /** The entries of list with words (case ignored) in one of the fields; all of them for no words. */
    private static JsonArray matching(JsonArray list, String words, String... fields) {
        String w = words == null ? "" : words.trim().toLowerCase(Locale.ROOT);
        JsonArray found = new JsonArray();
        for (JsonElement e : list) {
            for (String field : fields) {
                JsonElement v = e.getAsJsonObject().get(field);
                if (v != null && v.getAsString().toLowerCase(Locale.ROOT).contains(w)) {
                    found.add(e);
                    break;
                }
            }
        }
        return found;
    }

    /** Page number index (from 0) of list, size entries a page. */
    private static JsonArray page(JsonArray list, int index, int size) {
        JsonArray page = new JsonArray();
        for (int i = Math.max(index, 0) * size; i < list.size() && page.size() < size; i++) page.add(list.get(i));
        return page;
    }

    /** Same address, same link; the sign must be the md5 of the address. */
    private String shortLink(HttpExchange ex, Map<String, String> f) throws Exception {
        String url = f.getOrDefault("url", "");
        if (url.isEmpty() || !md5(url).equals(f.get("sign"))) {
            send(ex, 200, "application/json", "\"\"");
            return "bad sign";
        }
        String id = md5(url).substring(0, 8);
        links.put(id, url);
        send(ex, 200, "application/json", gson.toJson(base + "/s/" + id));
        return "short link " + id;
    }

    /** The multipart body's part named "file": its head and its content, or null. */
    private static String[] filePart(byte[] body, String type) {
        // The multipart body is split on its boundary.
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
        for (String part : text.split(java.util.regex.Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0 || !part.substring(0, split).contains("name=\"file\"")) continue;
            return new String[]{part.substring(0, split), part.substring(split + 4, part.length() - 2)};
        }
        return null;
    }

    private synchronized String upload(HttpExchange ex, byte[] body, String type) throws IOException {
        // The part named "file" is kept.
        String[] part = filePart(body, type);
        if (part != null) {
            String head = part[0];
            String name = head.contains("filename=\"") ? head.replaceAll("(?s).*filename=\"([^\"]*)\".*", "$1") : "file";
            String mime = head.contains("Content-Type: ") ? head.replaceAll("(?s).*Content-Type: ([^\r\n]*).*", "$1") : "application/octet-stream";
            byte[] content = part[1].getBytes(StandardCharsets.ISO_8859_1);
            String id = Integer.toString(files.size() + 1);
            files.put(id, content);
            fileInfo.put(id, new String[]{name, mime});
            String link = base + "/Upload/file/" + id + "/" + URLEncoder.encode(name, "UTF-8");
            JsonObject reply = new JsonObject();
            reply.addProperty("code", 1);
            reply.addProperty("msg", "success");
            reply.addProperty("data", link);
            reply.addProperty("fileurl", link);
            reply.addProperty("url", link);
            json(ex, reply);
            return "stored " + name + " (" + content.length + " bytes)";
        }
        JsonObject no = new JsonObject();
        no.addProperty("code", -1);
        no.addProperty("msg", "no file");
        json(ex, no);
        return "no file";
    }

    private synchronized String together(HttpExchange ex, String action, Map<String, String> f) throws IOException {
        JsonObject reply = new JsonObject();
        if (action.equals("getroom")) {
            String url = f.getOrDefault("url", "");
            if (!roomsByUrl.containsKey(url)) {
                rooms.add(new Room());
                roomsByUrl.put(url, rooms.size());
            }
            reply.addProperty("roomid", roomsByUrl.get(url));
            json(ex, reply);
            return "room " + roomsByUrl.get(url);
        }
        int id = parseInt(f.get("roomid"));
        if (id < 1 || id > rooms.size()) return notFound(ex);
        Room room = rooms.get(id - 1);
        switch (action) {
            case "senddanmu":
                JsonObject d = new JsonObject();
                d.addProperty("id", room.danmu.size() + 1);
                d.addProperty("content", f.getOrDefault("content", ""));
                room.danmu.add(d);
                reply.addProperty("msg", "success");
                break;
            case "setpositionv2":
                room.pos = f.get("positon");
                room.t = Long.parseLong(f.getOrDefault("t", "0"));
                break;
            case "getpositionv2":
                if (room.pos != null) {
                    reply.addProperty("pos", room.pos);
                    reply.addProperty("t", room.t);
                }
                break;
            default:
                return notFound(ex);
        }
        if (!action.equals("senddanmu")) {
            JsonArray newer = new JsonArray();
            for (JsonObject d2 : room.danmu) {
                if (d2.get("id").getAsInt() > parseInt(f.get("startid"))) newer.add(d2);
            }
            reply.add("danmu", newer);
        }
        json(ex, reply);
        return "room " + id + " " + action;
    }

    /**
     * The picture QR call (ApiUrls.getQrcodeImageUrl, read by QrUploader): the codes found in the
     * uploaded picture as {code:1, msg:{status:0, result:[{type_name, data}]}}; for a picture with
     * no code, {code:-1, msg}.
     */
    /** The words check before a search, chat or translation (key in the query or the form): "1" lets it go ahead, unless empty. */
    private void checkKey(HttpExchange ex) throws IOException {
        String key = form(ex.getRequestURI().getRawQuery()).getOrDefault("key",
                form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getOrDefault("key", ""));
        send(ex, 200, "text/plain", key.trim().isEmpty() ? "0" : "1");
        System.out.println(ex.getRequestMethod() + " /public/distin.php -> checked");
    }

    private void scanQr(HttpExchange ex) throws IOException {
        String[] part = filePart(ex.getRequestBody().readAllBytes(), String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")));
        JsonObject reply = new JsonObject();
        String note;
        try {
            BufferedImage image = ImageIO.read(new ByteArrayInputStream(part[1].getBytes(StandardCharsets.ISO_8859_1)));
            int w = image.getWidth(), h = image.getHeight();
            Result code = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(w, h, image.getRGB(0, 0, w, h, null, 0, w)))));
            JsonObject found = new JsonObject();
            found.addProperty("type_name", code.getBarcodeFormat().name());
            found.addProperty("data", code.getText());
            JsonArray result = new JsonArray();
            result.add(found);
            JsonObject msg = new JsonObject();
            msg.addProperty("status", 0);
            msg.add("result", result);
            reply.addProperty("code", 1);
            reply.add("msg", msg);
            note = "code " + code.getText();
        } catch (Exception e) {
            // No picture, one that can't be read, or one without a code.
            reply.addProperty("code", -1);
            reply.addProperty("msg", "未识别到二维码");
            note = "no code";
        }
        json(ex, reply);
        System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI().getPath() + " -> " + note);
    }

    /** Streams the last message sent back as chat chunks (server-sent events). */
    private String chat(HttpExchange ex, byte[] body) throws IOException {
        JsonArray messages = JsonParser.parseString(new String(body, StandardCharsets.UTF_8))
                .getAsJsonObject().getAsJsonArray("messages");
        String last = messages.size() == 0 ? ""
                : messages.get(messages.size() - 1).getAsJsonObject().get("content").getAsString();
        StringBuilder events = new StringBuilder();
        for (int i = 0; i < last.length(); i += 8) {
            JsonObject delta = new JsonObject();
            delta.addProperty("content", last.substring(i, Math.min(last.length(), i + 8)));
            JsonObject choice = new JsonObject();
            choice.add("delta", delta);
            JsonArray choices = new JsonArray();
            choices.add(choice);
            JsonObject chunk = new JsonObject();
            chunk.add("choices", choices);
            events.append("data: ").append(chunk).append("\n\n");
        }
        send(ex, 200, "text/event-stream", events.toString());
        return "chat answer of " + last.length() + " chars";
    }

    private String qrImage(HttpExchange ex, String text) throws Exception {
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
        BufferedImage image = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < m.getWidth(); x++) {
            for (int y = 0; y < m.getHeight(); y++) image.setRGB(x, y, m.get(x, y) ? 0x000000 : 0xFFFFFF);
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        send(ex, 200, "image/png", png.toByteArray());
        return "QR code";
    }

    private String ok(HttpExchange ex, Object value) throws IOException {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", 1);
        reply.addProperty("msg", "ok");
        reply.add("data", value instanceof JsonElement ? (JsonElement) value : gson.toJsonTree(value));
        json(ex, reply);
        return "content";
    }

    private String notFound(HttpExchange ex) throws IOException {
        send(ex, 404, "text/plain", "");
        return "404";
    }

    private void json(HttpExchange ex, JsonElement value) throws IOException {
        send(ex, 200, "application/json; charset=utf-8", value.toString());
    }

    private static void send(HttpExchange ex, int code, String type, String text) throws IOException {
        send(ex, code, type, text.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] out) throws IOException {
        ex.getResponseHeaders().add("Content-Type", type);
        ex.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static Map<String, String> form(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw == null || raw.isEmpty()) return map;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            map.put(URLDecoder.decode(k, StandardCharsets.UTF_8),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return map;
    }

    private static int parseInt(String s) {
        try {
            return Integer.parseInt(s);
        } catch (Exception e) {
            return 0;
        }
    }

    private static String md5(String s) throws Exception {
        byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
        return String.format("%032x", new BigInteger(1, d));
    }
}
