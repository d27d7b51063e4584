/*
 * Fetches chart track lists per genre slug from the SoundCloud charts endpoint, filters them, and
 * keeps artwork and response caches in static maps shared by all callers. fetchCharts first tries
 * the raw body cached for the slug, otherwise downloads it, and in both cases turns it into tracks
 * through parseTracks, which drops unstreamable, policy-blocked and isBlocked tracks. A successful
 * download for a slug in knownGenres records the first track's artwork in cachedArtworkUrls, which
 * getArtworkUrl prefers over the built-in defaults. loadArtworkCache and saveArtworkCache move
 * that artwork map to and from Settings as a JSON object string.
 */
package com.lanlevan.chart;

import android.content.Context;
import android.text.TextUtils;

import com.lanlevan.AppApplication;
import com.lanlevan.model.Track;
import com.util.NetworkUtil;
import com.util.Settings;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChartRepository {
    /**
     * Fallback artwork URL per genre slug, read by getArtworkUrl when cachedArtworkUrls has no
     * non-empty entry for the slug.
     */
    public static HashMap<String, String> defaultArtworkUrls;
    /**
     * Genre slugs whose downloaded first-track artwork is worth caching; the shown code only tests
     * its keys with containsKey, never its values.
     */
    public static HashMap<String, String> knownGenres;
    /**
     * Raw JSON response body per genre slug, filled after every HTTP 200 and never cleared here,
     * so a slug is downloaded at most once unless its cached body fails to parse.
     */
    private static HashMap<String, String> responseCache;
    /**
     * Connect and read timeout for chart requests, set to 15000 at class load and again after each
     * successful parse, so another value written to this public field lasts only until the next
     * success.
     */
    public static int timeoutMillis;
    /**
     * Artwork URL per genre slug taken from downloaded charts, replaced wholesale by
     * loadArtworkCache and written out by saveArtworkCache.
     */
    public static HashMap<String, String> cachedArtworkUrls;

    /**
     * Built-in substrings that block a track when found, ignoring case, in its title or username;
     * user filters from Settings are appended at check time.
     */
    public static final String[] blockedKeywords;
    static {

        if (ChartRepository.knownGenres == null) {
            ChartRepository.knownGenres = new HashMap<String, String>();
            ChartRepository.knownGenres.put("All-music", "ALL");
            ChartRepository.knownGenres.put("AlternativeRock", "Alternative Rock");
            ChartRepository.knownGenres.put("Ambient", "Ambient");
            ChartRepository.knownGenres.put("Classical", "Classical");
            ChartRepository.knownGenres.put("Country", "Country");
            ChartRepository.knownGenres.put("DanceEDM", "Dance & EDM");
            ChartRepository.knownGenres.put("DanceHall", "Dance Hall");
            ChartRepository.knownGenres.put("Disco", "Disco");
            ChartRepository.knownGenres.put("Dubstep", "Dubstep");
            ChartRepository.knownGenres.put("DrumBass", "Drum Bass");
            ChartRepository.knownGenres.put("Electronic", "Electronic");
            ChartRepository.knownGenres.put("HipHopRap", "Hip Hop & Rap");
            ChartRepository.knownGenres.put("House", "House");
            ChartRepository.knownGenres.put("Indie", "Indie");
            ChartRepository.knownGenres.put("Latin", "Latin");
            ChartRepository.knownGenres.put("Metal", "Metal");
            ChartRepository.knownGenres.put("Piano", "Piano");
            ChartRepository.knownGenres.put("Pop", "top");
            ChartRepository.knownGenres.put("RBSoul", "R&B & Soul");
            ChartRepository.knownGenres.put("Reggae", "Reggae");
            ChartRepository.knownGenres.put("Rock", "top");
            ChartRepository.knownGenres.put("Soundtrack", "Soundtrack");
            ChartRepository.knownGenres.put("Techno", "Techno");
            ChartRepository.knownGenres.put("Trance", "Trance");
            ChartRepository.knownGenres.put("Trap", "Trap");
            ChartRepository.knownGenres.put("World", "World");
        }
        ChartRepository.cachedArtworkUrls = new HashMap<String, String>();
        if (ChartRepository.defaultArtworkUrls == null) {
            ChartRepository.defaultArtworkUrls = new HashMap<String, String>();
            ChartRepository.defaultArtworkUrls.put("All-music", "https://i1.sndcdn.com/artworks-7ibIwyImTLluzSwD-ortabg-large.jpg");
            ChartRepository.defaultArtworkUrls.put("AlternativeRock", "https://i1.sndcdn.com/artworks-000159937335-iuic09-large.jpg");
            ChartRepository.defaultArtworkUrls.put("Ambient", "https://i1.sndcdn.com/artworks-000147001748-3unvxj-large.jpg");
            ChartRepository.defaultArtworkUrls.put("Classical", "https://i1.sndcdn.com/artworks-000181566809-hdqoqo-large.jpg");
            ChartRepository.defaultArtworkUrls.put("Country", "https://i1.sndcdn.com/artworks-000193934772-e9e3d7-large.jpg");
            ChartRepository.defaultArtworkUrls.put("DanceEDM", "https://i1.sndcdn.com/artworks-000173856749-yd3we5-large.jpg");
            ChartRepository.defaultArtworkUrls.put("DanceHall", "https://i1.sndcdn.com/artworks-000169316329-74tn5b-large.jpg");
            ChartRepository.defaultArtworkUrls.put("Disco", "https://i1.sndcdn.com/artworks-000182530607-7nuozs-large.jpg");
            ChartRepository.defaultArtworkUrls.put("Dubstep", "https://i1.sndcdn.com/artworks-000172682845-o5voci-large.jpg");
            ChartRepository.defaultArtworkUrls.put("DrumBass", "https://i1.sndcdn.com/artworks-000120149088-mb5uwy-large.jpg");
            ChartRepository.defaultArtworkUrls.put("Electronic", "https://i1.sndcdn.com/artworks-000162741334-9pxh3m-large.jpg");
            ChartRepository.defaultArtworkUrls.put("HipHopRap", "https://i1.sndcdn.com/artworks-000197895706-69eue3-large.jpg");
            ChartRepository.defaultArtworkUrls.put("House", "https://i1.sndcdn.com/artworks-000200651925-fkqffr-large.jpg");
            ChartRepository.defaultArtworkUrls.put("Indie", "https://i1.sndcdn.com/artworks-000118272430-2uofaw-large.jpg");
            ChartRepository.defaultArtworkUrls.put("Latin", "https://i1.sndcdn.com/artworks-000200212502-upwo4j-large.jpg");
            ChartRepository.defaultArtworkUrls.put("Metal", "https://i1.sndcdn.com/artworks-000199958239-ymz4li-large.jpg");
            ChartRepository.defaultArtworkUrls.put("Piano", "https://i1.sndcdn.com/artworks-000036600964-xf7vb0-large.jpg");
            ChartRepository.defaultArtworkUrls.put("Pop", "https://i1.sndcdn.com/artworks-000059238351-5cg93w-large.jpg");
            ChartRepository.defaultArtworkUrls.put("RBSoul", "https://i1.sndcdn.com/artworks-Klj3hh8OIfcD-0-large.jpg");
            ChartRepository.defaultArtworkUrls.put("Reggae", "https://i1.sndcdn.com/artworks-000161578511-5m3uzj-large.jpg");
            ChartRepository.defaultArtworkUrls.put("Rock", "https://i1.sndcdn.com/artworks-000184651563-imv5d2-large.jpg");
            ChartRepository.defaultArtworkUrls.put("Soundtrack", "https://i1.sndcdn.com/artworks-000182859490-c5j0jj-large.jpg");
            ChartRepository.defaultArtworkUrls.put("Techno", "https://i1.sndcdn.com/artworks-000200468096-h78h7l-large.jpg");
            ChartRepository.defaultArtworkUrls.put("Trance", "https://i1.sndcdn.com/artworks-000197471695-uq9pc3-large.jpg");
            ChartRepository.defaultArtworkUrls.put("Trap", "https://i1.sndcdn.com/artworks-000195038497-deqj0i-large.jpg");
            ChartRepository.defaultArtworkUrls.put("World", "https://i1.sndcdn.com/artworks-000195319319-76es03-large.jpg");
        }
        ChartRepository.responseCache = new HashMap<String, String>();
        ChartRepository.timeoutMillis = 15000;
        blockedKeywords = new String[] { "Eu Sei De Cor url",
                "Baby Bash - Suga Suga (Royal Refix)",
                "xxxtentacion - YuNg BrAtZ Prod",
                "Danrell x Småland - Hostage", "First position",
                "awara alone","kisses in the wind w",
                "Mc Lan , Mc Fioti - Beat Envolvente ( Fioti Rw )",
                "Sophia Loren   Mambo Italiano" ,
                "Marília Mendonça - Eu Sei De Cor",
                "Rockabye (feat. Sean Paul & Anne-Marie)",
                "Genesis","Zara Larsson - Aint My Fault (R3hab Remix)",
                "Sexual", "Rihanna & Drake - Work (R3hab Remix)",
                "Bad and Boujee", "Her Life",
                "Under The Influence - Over You","Proud Family",
                "Kickin’ Back","Girl With The Tattoo Break From Toronto - Miguel PARTYNEXTDOOR",
                "MC Kevinho   Olha A Explosão",
                "Bruno Mars - Locked Out Of Heaven (Major Lazer Remix)",
                "Tory Lanez - Whats Luv (Feat. Nyce) (Prod. Tory Lanez x Play Picasso)",
                "陳綺貞",  "Traveling Meaning",  "旅行的意義",  "旅行的意义",  "I miss you",  "好想你",  "四夜草","fool","傻瓜","Wen Hao","Wu Kequn","溫嵐",
                "Tujhe Dekha To","Tujhe Dekha","Zara Sa Jhoom Loon Main","Jhoom","Zara Sa","Ho Gaya Hai Tujhko To Pyar Sajna","Tujhko",
                "Ruk Ja O Dil Deewane","Deewane","Mere Khwabon Mein","Khwabon Mein","Naino Mein Sapna","Taki Taki","Taki","Dhoka Dhoka",
                "Bum Pe Laat", "Thanks God Its Friday","Thanks God It's Friday"};
    }

    /**
     * Returns true when any keyword occurs in the track's title or username, or when the track is
     * shorter than 90,000 ms. Because the built-in list is never empty, the duration test is
     * reached on the first keyword unless that keyword matched, so a track with duration 0
     * (missing from the JSON) is always blocked. Any exception, such as a null title or username
     * or a failing Settings read, ends the check with false and the track is kept.
     */
    public static boolean isBlocked(Track track) {
        try {
            // A fresh copy is needed because Arrays.asList is fixed-size and the user filters are
            // added to it below.
            ArrayList<String> blocks = new ArrayList<String>(Arrays.asList(blockedKeywords));
            Settings settings = Settings.getInstance(AppApplication.getInstance());
            // User filters are stored as one string joined by "--", and each piece becomes an
            // extra keyword next to the built-in list. Empty pieces, as from an empty setting, are
            // dropped, since every title contains them.
            List<String> filterSongs = Arrays.asList(settings.getFilterSongs().split("--"));
            blocks.addAll(filterSongs);
            blocks.removeAll(Collections.singletonList(""));

            for (String str:blocks) {
                // Both sides are upper-cased so "taki" in a filter matches a title "TAKI TAKI".
                if (track.title.toUpperCase().contains(str.toUpperCase())
                        || track.username.toUpperCase().contains(str.toUpperCase())) {
                    return true;
                }

                if(track.duration < 90*1000)
                    return true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Returns the cached artwork for the slug if it is non-empty, else the default; for a slug in
     * neither map the result is null.
     */
    public static String getArtworkUrl(String genreSlug) {
        if (ChartRepository.cachedArtworkUrls != null && ChartRepository.cachedArtworkUrls.containsKey(genreSlug)) {
            String url = ChartRepository.cachedArtworkUrls.get(genreSlug);
            if (!TextUtils.isEmpty(url)) {
                return url;
            }
        }
        return ChartRepository.defaultArtworkUrls.get(genreSlug);
    }

    /**
     * Parses a flat JSON object into a key-to-string map; malformed input throws JSONException to
     * the caller, and the result is never null.
     */
    public static HashMap<String, String> parseJsonMap(String json)
            throws JSONException {
        HashMap<String, String> map = new HashMap<String, String>();
        JSONObject jobj = new JSONObject(json);
        // org.json's keys() is declared with a raw Iterator, hence the unchecked suppression.
        @SuppressWarnings("unchecked")
        Iterator<String> keys = jobj.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            String value = jobj.getString(key);
            map.put(key, value);
        }
        return map;
    }

    /**
     * Returns the filtered tracks for the slug, or null on any failure. isFetchFromWeb marks a
     * retry after a 401 so that a second 401 does not retry again; the first call should pass
     * false.
     */
    public static List<Track> fetchCharts(final String genreSlug, boolean isFetchFromWeb) {
        HttpURLConnection httpConn = null;
        try {
            // Cached bodies are reparsed rather than cached as tracks, so current user filters in
            // isBlocked apply each time; if parsing yields null the request goes out again.
            if (ChartRepository.responseCache.containsKey(genreSlug)) {
                String cachedBody = ChartRepository.responseCache.get(genreSlug);
                ArrayList<Track> tracks = parseTracks(cachedBody);
                if (tracks != null) {
                    return tracks;
                }
            }
            String clientId = ClientIdProvider.getClientId();
            // The slug is appended as-is after an already URL-encoded "soundcloud:genres:" prefix,
            // and at most 200 tracks are requested from offset 0.
            String fullUrl = Settings.getInstance(AppApplication.getInstance()).getApiAddress() + "/charts?kind=top&genre=soundcloud%3Agenres%3A"
                    + genreSlug + "&limit=200&offset=0&client_id=" + clientId;
            URL u = new URL(fullUrl);
            httpConn = (HttpURLConnection) u.openConnection();
            httpConn.setConnectTimeout(ChartRepository.timeoutMillis);
            httpConn.setReadTimeout(ChartRepository.timeoutMillis);
            if (httpConn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                final InputStream ins = httpConn.getInputStream();
                final String body = NetworkUtil.readStream(ins, "utf-8");
                final ArrayList<Track> tracks = parseTracks(body);
                // The body is cached even when parseTracks returned null, so the next call for
                // this slug will reparse it, get null and download again.
                ChartRepository.responseCache.put(genreSlug, body);
                if (tracks != null) {
                    if (ChartRepository.knownGenres.containsKey(genreSlug)
                            && tracks.size() > 0) {
                        // Only the first track of the filtered list supplies the genre artwork,
                        // and an empty or null URL leaves any earlier entry untouched.
                        final String artworkUrl = tracks.get(0).artworkUrl;
                        if (!TextUtils.isEmpty(artworkUrl)) {
                            ChartRepository.cachedArtworkUrls.put(genreSlug, artworkUrl);
                        }
                    }
                    ChartRepository.timeoutMillis = 15000;
                    return tracks;
                }
            } else if (httpConn.getResponseCode() == HttpURLConnection.HTTP_UNAUTHORIZED && !isFetchFromWeb) {
                String webClientId = ClientIdProvider.fetchJsClientId();
                if (!TextUtils.isEmpty(webClientId)) {
                    // The recursive call runs inside this try, so its own connection is closed by
                    // its finally before this method's finally closes the 401 connection.
                    return fetchCharts(genreSlug, true);
                }

                String cfgClientId = ClientIdProvider.fetchConfigClientId();
                if (!TextUtils.isEmpty(cfgClientId)) {
                    return fetchCharts(genreSlug, true);
                }
            }
        } catch (SocketTimeoutException e1) {
            e1.printStackTrace();
            return null;
        } catch (Exception e2) {
            e2.printStackTrace();
            return null;
        } finally {
            if (httpConn != null) {
                httpConn.disconnect();
            }
        }
        return null;
    }

    /**
     * Replaces cachedArtworkUrls with the JSON map stored in Settings; if the stored string does
     * not parse, for instance when nothing has been saved yet, the exception is printed and the
     * current map is kept.
     */
    public static void loadArtworkCache(Context context) {
        final Settings settings = Settings.getInstance(context);
        String urls = settings.getUrls();
        try {
            HashMap<String, String> map = parseJsonMap(urls);
            if (map != null) {
                ChartRepository.cachedArtworkUrls = map;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Builds tracks from the "collection" array, each element holding its data under "track". Any
     * exception, including one malformed element or a missing required field such as id, title,
     * user or streamable, discards the whole result and returns null instead of a partial list.
     */
    private static ArrayList<Track> parseTracks(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            ArrayList<Track> tracks = new ArrayList<Track>();
            JSONArray arr = jsonObject.getJSONArray("collection");
            for (int i = 0; i < arr.length(); ++i) {
                JSONObject trackJson = arr.getJSONObject(i).getJSONObject(
                        "track");
                // A track is kept only if "streamable" is not the string "false" and "policy" is
                // absent, null or anything other than "block" ignoring case.
                if (!"false"
                        .equals(trackJson
                                .getString("streamable"))
                        && (trackJson.isNull("policy") || !"block".equalsIgnoreCase(trackJson
                        .getString("policy")))) {
                    Track track = new Track();
                    track.id = trackJson.getString("id");
                    track.title = trackJson.getString("title");
                    final JSONObject user = trackJson.getJSONObject("user");
                    if (user != null) {
                        track.username = user.getString("username");
                    }
                    track.artworkUrl = trackJson.isNull("artwork_url") ? null
                            : trackJson.getString("artwork_url");
                    // This URL is the fallback; it is replaced below when the track carries a
                    // media object with at least one transcoding.
                    track.streamUrl = SoundCloudApi.streamUrl(trackJson, track.id);
                    if (!trackJson.isNull("media")) {
                        final JSONObject media = trackJson.getJSONObject("media");
                        final JSONArray transcodings = media.getJSONArray("transcodings");
                        if (transcodings != null && transcodings.length() > 0) {
                            JSONObject trans0 = transcodings.getJSONObject(0);
                            String rawUrl = trans0.getString("url");
                            // Only the first transcoding is used, and the client id is appended as
                            // the only query parameter, which assumes its url has no query string
                            // of its own.
                            track.streamUrl = rawUrl + "?client_id=" + ClientIdProvider.getClientId();
                        }
                    }
                    track.permalinkUrl = trackJson.isNull("permalink_url") ? null
                            : trackJson.getString("permalink_url");
                    // Missing or null counts default to 0; a defaulted duration of 0 makes
                    // isBlocked reject the track.
                    track.playbackCount = trackJson.isNull("playback_count") ? 0
                            : trackJson.getInt("playback_count");
                    track.likesCount = trackJson.isNull("likes_count") ? 0
                            : trackJson.getInt("likes_count");
                    track.duration = trackJson.isNull("duration") ? 0
                            : trackJson.getInt("duration");

                    // Filtering happens after all fields are filled because isBlocked reads title,
                    // username and duration.
                    if (!isBlocked(track)) {
                        tracks.add(track);
                    }
                }
            }
            return tracks;
        } catch (Exception ex2) {
            ex2.printStackTrace();
            return null;
        }
    }

    /**
     * Serializes cachedArtworkUrls as a JSON object string into Settings, the form
     * loadArtworkCache reads back with parseJsonMap.
     */
    public static void saveArtworkCache(Context context) {
        JSONObject obj = new JSONObject(ChartRepository.cachedArtworkUrls);
        final String urls = obj.toString();
        final Settings settings = Settings.getInstance(context);
        settings.setUrls(urls);
    }
}
