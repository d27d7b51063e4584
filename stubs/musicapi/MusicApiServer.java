/*
 * Stands in for the music API server (api-v2.soundcloud.com and the soundcloud.com web page with
 * its scripts) that charts, search, track look-up, stream resolution and the client-id scrape
 * call. It serves the tracks of catalogue.json, and a cover of one colour for each, on 127.0.0.1.
 */
package musicapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

public class MusicApiServer {
    /** The only client id the API accepts; the web page's script hands it out. */
    public static final String CLIENT_ID = "stubWebScriptClientId00000000001";

    private final HttpServer server;
    private final Map<String, JSONObject> tracks = new LinkedHashMap<>();

    private MusicApiServer(HttpServer server) throws IOException, JSONException {
        this.server = server;
        String base = baseUrl();
        try (InputStream in = MusicApiServer.class.getResourceAsStream("catalogue.json")) {
            JSONArray list = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONArray("tracks");
            for (int i = 0; i < list.length(); i++) {
                JSONObject t = list.getJSONObject(i);
                String id = t.optString("id");
                t.put("artwork_url", base + "/artworks/" + id + ".jpg");
                t.put("uri", base + "/tracks/" + id);
                t.put("permalink_url", base + "/" + id);
                // Each track gets one transcoding with only a url; the service's entries also give
                // a format with protocol and mime type, often with a progressive one beside HLS.
                t.put("media", new JSONObject().put("transcodings", new JSONArray().put(
                        new JSONObject().put("url", base + "/media/soundcloud:tracks:" + id + "/stream/hls"))));
                tracks.put(id, t);
            }
        }
    }

    public static MusicApiServer start(int port) throws IOException, JSONException {
        MusicApiServer api = new MusicApiServer(HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0));
        api.server.createContext("/", api::handle);
        api.server.start();
        return api;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws Exception {
        System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 8080).baseUrl());
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> q = new HashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            String[] kv = pair.split("=", 2);
            q.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
        int code = 200;
        String body;
        byte[] image = null;
        try {
            if (path.equals("/")) {
                body = "<!DOCTYPE html>\n<html>\n<body>\n<script crossorigin src=\"" + baseUrl() + "/assets/vendor.js\"></script>\n"
                        + "<script crossorigin src=\"" + baseUrl() + "/assets/app.js\"></script>\n</body>\n</html>\n";
            } else if (path.equals("/assets/vendor.js")) {
                body = "window.vendor={version:\"1\"};\n";
            } else if (path.equals("/assets/app.js")) {
                body = "webpackJsonp([1],{7:function(e,t){e.exports={env:\"production\",client_id:\"" + CLIENT_ID + "\",locale:\"en\"}}});\n";
            } else if (path.startsWith("/playlist/") && tracks.containsKey(path.substring(10).replace(".m3u8", ""))) {
                body = playlist(tracks.get(path.substring(10).replace(".m3u8", "")).getLong("duration"));
            } else if (path.startsWith("/artworks/") && tracks.containsKey(path.substring(10).replace(".jpg", ""))) {
                body = "";
                image = artwork(path.substring(10).replace(".jpg", ""));
            } else if (!CLIENT_ID.equals(q.get("client_id"))) {
                code = 401;
                body = "{\"error\":\"unauthorized\"}";
            } else if (path.equals("/charts")) {
                String genre = q.get("genre").replace("soundcloud:genres:", "");
                body = collection(t -> genre.equals("All-music") || genre.equals(t.optString("genre")), q, true);
            } else if (path.equals("/search/tracks")) {
                String word = q.get("q").toLowerCase(Locale.ROOT);
                // Search here is a plain substring test on title and username, while the service
                // ranks its own full-text matches.
                body = collection(t -> t.optString("title").toLowerCase(Locale.ROOT).contains(word)
                        || t.optJSONObject("user").optString("username").toLowerCase(Locale.ROOT).contains(word), q, false);
            } else if (path.equals("/tracks")) {
                JSONArray found = new JSONArray();
                for (String id : q.get("ids").split(",")) {
                    if (tracks.containsKey(id)) {
                        found.put(tracks.get(id));
                    }
                }
                body = found.toString();
            } else if (path.matches("/media/soundcloud:tracks:[^/]+/stream/hls") && tracks.containsKey(path.split("[:/]")[4])) {
                body = new JSONObject().put("url", baseUrl() + "/playlist/" + path.split("[:/]")[4] + ".m3u8").toString();
            } else {
                code = 404;
                body = "{\"error\":\"not found\"}";
            }
        } catch (JSONException e) {
            code = 500;
            body = "{\"error\":\"" + e.getMessage() + "\"}";
        }
        byte[] bytes = image != null ? image : body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** One page (limit/offset) of the matching tracks as {"collection":[...]}, each wrapped in {"track":...} for charts. */
    private String collection(Predicate<JSONObject> match, Map<String, String> q, boolean wrap) throws JSONException {
        int offset = Integer.parseInt(q.getOrDefault("offset", "0"));
        int limit = Integer.parseInt(q.getOrDefault("limit", "50"));
        JSONArray page = new JSONArray();
        int seen = 0;
        for (JSONObject t : tracks.values()) {
            if (match.test(t) && seen++ >= offset && page.length() < limit) {
                // Chart entries hold only the track, while the service's also carry a score, and
                // these pages have no next_href for the following page.
                page.put(wrap ? new JSONObject().put("track", t) : t);
            }
        }
        return new JSONObject().put("collection", page).toString();
    }

    /** A 64x64 JPEG cover of one solid colour, its hue taken from the track id so that covers tell apart. */
    private static byte[] artwork(String id) throws IOException {
        BufferedImage cover = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB(id.hashCode() * 0.618034f, 0.6f, 0.85f);
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 64; y++) {
                cover.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(cover, "jpg", out);
        return out.toByteArray();
    }

    /** An HLS playlist of 10 s segments (the last one shorter) adding up to the track's duration. */
    private static String playlist(long durationMillis) {
        StringBuilder m3u = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:10\n#EXT-X-MEDIA-SEQUENCE:0\n");
        for (long start = 0, i = 0; start < durationMillis; start += 10000, i++) {
            // The segment files named here are not served: a request for one falls through to the
            // client-id check and gets 401, whereas the service serves the audio.
            m3u.append(String.format(Locale.ROOT, "#EXTINF:%.3f,\nsegment-%d.mp3\n", Math.min(10000, durationMillis - start) / 1000.0, i));
        }
        return m3u.append("#EXT-X-ENDLIST\n").toString();
    }
}
