package com.lanlevan.chart;

import android.text.TextUtils;

import com.lanlevan.AppApplication;
import com.lanlevan.model.Track;
import com.util.Logger;
import com.util.NetworkUtil;
import com.util.Settings;

import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SoundCloudApi {
    private static HashMap<String,String> responseCache = new HashMap<>();

    // The stream address before any transcoding: the track's uri, or for a track without one the
    // API's address of the same form, with "/stream" and the client id added.
    static String streamUrl(JSONObject trackJson, String trackId) throws JSONException {
        String uri = trackJson.isNull("uri")
                ? Settings.getInstance(AppApplication.getInstance()).getApiAddress() + "/tracks/" + trackId
                : trackJson.getString("uri");
        return uri + "/stream?client_id=" + ClientIdProvider.getClientId();
    }
    public static Track getTrack(String id, boolean isReTry) {

        HttpURLConnection httpUrlConnection = null;
        try {
            String clientId = ClientIdProvider.getClientId();
            URL url = new URL(Settings.getInstance(AppApplication.getInstance()).getApiAddress()+"/tracks?ids="+id+"&client_id="+clientId);
            Logger.log(url.toString());
            httpUrlConnection = (HttpURLConnection) url.openConnection();
            httpUrlConnection.setConnectTimeout(ChartRepository.timeoutMillis);
            httpUrlConnection.setReadTimeout(ChartRepository.timeoutMillis);
            if (httpUrlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                String response = NetworkUtil.readStream(httpUrlConnection.getInputStream(), "utf-8");
                List<Track> tracks = parseTrackArray(response);
                if(tracks != null && tracks.size()>0) {
                    return tracks.get(0);
                }
            }else if(httpUrlConnection.getResponseCode() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                if(!isReTry && (!TextUtils.isEmpty(ClientIdProvider.fetchJsClientId())
                        || !TextUtils.isEmpty( ClientIdProvider.fetchConfigClientId()))) {
                    Track track = getTrack(id,true);
                    if(track!=null) {
                        return track;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (httpUrlConnection != null)
                httpUrlConnection.disconnect();
        }
        return null;
    }

    public static List<Track> searchTracks(String keyword,int page,int limit, boolean isReTry) {
        int offset = page * limit;
        if(responseCache.containsKey(keyword)) {
            String cache = responseCache.get(keyword);
            List<Track> tracks = parseTrackArray(cache);
            if(tracks!=null) {
                return tracks;
            }
        }
        HttpURLConnection httpUrlConnection = null;
        try {
            String clientId = ClientIdProvider.getClientId();
            URL url = new URL(Settings.getInstance(AppApplication.getInstance()).getApiAddress()+"/search/tracks?filter=streamable&order=hotness&q="+ URLEncoder.encode(keyword,"utf-8")+"&limit="+limit+"&offset="+offset+"&client_id="+clientId);
            Logger.log(url.toString());
            httpUrlConnection = (HttpURLConnection) url.openConnection();
            httpUrlConnection.setConnectTimeout(ChartRepository.timeoutMillis);
            httpUrlConnection.setReadTimeout(ChartRepository.timeoutMillis);
            if (httpUrlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                String response = NetworkUtil.readStream(httpUrlConnection.getInputStream(), "utf-8");
                ChartRepository.timeoutMillis = 15000;
                return parseCollectionTracks(response);
            }else if(httpUrlConnection.getResponseCode() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                if(!isReTry && (!TextUtils.isEmpty(ClientIdProvider.fetchJsClientId()) || !TextUtils.isEmpty( ClientIdProvider.fetchConfigClientId()))) {
                    List<Track> tracks = searchTracks(keyword,page,limit,true);
                    if(tracks!=null) {
                        return tracks;
                    }
                }else{
                    return null;
                }
                //get new client id to retry
            }
        } catch (SocketTimeoutException s) {
            s.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (httpUrlConnection != null)
                httpUrlConnection.disconnect();
        }
        return null;
    }


    private static List<Track> parseTrackArray(String response) {
        try {
            JSONArray jsonArray = new JSONArray(response);
            List<Track> tracksList = new ArrayList<>();
            for(int i=0;i<jsonArray.length();i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                if(!"false".equals(jsonObject.getString("streamable"))) {
                    if(jsonObject.isNull("policy") || !"block".equalsIgnoreCase(jsonObject.getString("policy"))) {
                        Track track = new Track();
                        track.id = jsonObject.getString("id");
                        track.title = jsonObject.getString("title");
                        JSONObject artistJson = jsonObject.getJSONObject("user");
                        if(artistJson!=null) {
                            track.username = artistJson.getString("username");
                        }
                        track.artworkUrl = jsonObject.isNull("artwork_url")?null:jsonObject.getString("artwork_url");
                        track.streamUrl = streamUrl(jsonObject, track.id);
                        if(!jsonObject.isNull("media")) {
                            JSONObject mediaJson = jsonObject.getJSONObject("media");
                            JSONArray transcodings = mediaJson.getJSONArray("transcodings");
                            if(transcodings!=null && transcodings.length()>0) {
                                track.streamUrl = transcodings.getJSONObject(0).getString("url")+"?client_id="+ClientIdProvider.getClientId();
                            }
                        }
                        track.permalinkUrl = jsonObject.isNull("permalink_url")?null:jsonObject.getString("permalink_url");
                        track.playbackCount = jsonObject.isNull("playback_count")?0L:jsonObject.getInt("playback_count");
                        track.likesCount = jsonObject.isNull("likes_count")?0L:jsonObject.getInt("likes_count");
                        track.duration = jsonObject.isNull("duration")?0L:jsonObject.getInt("duration");
                        if(!ChartRepository.isBlocked(track)) {
                            tracksList.add(track);
                        }
                    }
                }
            }
            return tracksList;
        }catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private static ArrayList<Track> parseCollectionTracks(String response) {
        try {
            JSONObject rootJsonObject = new JSONObject(response);
            ArrayList<Track> searchTracksItems = new ArrayList<>();
            JSONArray jsonArray = rootJsonObject.getJSONArray("collection");
            for (int j = 0; j < jsonArray.length(); j++) {
                JSONObject jsonObject = jsonArray.getJSONObject(j);
                if(!"false".equals(jsonObject.getString("streamable"))) {
                    if(jsonObject.isNull("policy") || !"block".equalsIgnoreCase(jsonObject.getString("policy"))) {
                        Track track = new Track();
                        track.id = jsonObject.getString("id");
                        track.title = jsonObject.getString("title");
                        JSONObject artistJson = jsonObject.getJSONObject("user");
                        if(artistJson!=null) {
                            track.username = artistJson.getString("username");
                        }
                        track.artworkUrl = jsonObject.isNull("artwork_url")?null:jsonObject.getString("artwork_url");
                        track.streamUrl = streamUrl(jsonObject, track.id);
                        if(!jsonObject.isNull("media")) {
                            JSONObject mediaJson = jsonObject.getJSONObject("media");
                            JSONArray transcodings = mediaJson.getJSONArray("transcodings");
                            if(transcodings!=null && transcodings.length()>0) {
                                track.streamUrl = transcodings.getJSONObject(0).getString("url")+"?client_id="+ClientIdProvider.getClientId();
                            }
                        }
                        track.permalinkUrl = jsonObject.isNull("permalink_url")?null:jsonObject.getString("permalink_url");
                        track.playbackCount = jsonObject.isNull("playback_count")?0L:jsonObject.getInt("playback_count");
                        track.likesCount = jsonObject.isNull("likes_count")?0L:jsonObject.getInt("likes_count");
                        track.duration = jsonObject.isNull("duration")?0L:jsonObject.getInt("duration");
                        if(!ChartRepository.isBlocked(track)) {
                            searchTracksItems.add(track);
                        }
                    }
                }
            }
            return searchTracksItems;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
