package com.lanlevan.chart;

import android.text.TextUtils;

import com.lanlevan.AppApplication;
import com.util.NetworkUtil;
import com.util.Settings;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import util.ad.AdLogger;
import util.lockscreen.SpeedChargingActivity;

public class ClientIdProvider {
    public static String clientId = "SOUNDCLOUD_CLIENT_ID_PLACEHOLDER";


    public static String getClientId() {
        if (AppApplication.prefs.jsClientIdTime > AppApplication.prefs.clientIdTime && !TextUtils.isEmpty(AppApplication.prefs.jsClientId)) {
            return AppApplication.prefs.jsClientId;
        }
        String savedClientId = Settings.getInstance(AppApplication.getInstance()).getSoundClientId();
        if (!TextUtils.isEmpty(savedClientId) ) {
            return savedClientId;
        }
        return clientId;
    }

    private static int configQueryCount = 0;
    private static long configQueryTime = 0;
    public static String fetchConfigClientId() {
        if (System.currentTimeMillis() - configQueryTime > 1000 * 60 * 30) {
            configQueryCount = 0;
        }
        configQueryCount++;
        if (configQueryCount > AppApplication.prefs.configQueryTimesPerStart) {
            return "";
        }
        configQueryTime = System.currentTimeMillis();
        HttpURLConnection httpUrlConnection = null;
        try {
            URL url = new URL(SpeedChargingActivity.cipher.decrypt("30c467334fd274d4e985e0b07626f6e48e4d8b8089666118190d7c21284bd58f91d3544c1822ca797780b2c164d128149bf7cdcaa778ed04b74e2f4f9db3cf1e09f44063279d5bba0a3d4a154d891a58",
                    "SpeedChargingActivity"));
            httpUrlConnection = (HttpURLConnection) url.openConnection();
            httpUrlConnection.setRequestMethod("GET");
            httpUrlConnection.setConnectTimeout(ChartRepository.timeoutMillis);
            httpUrlConnection.setReadTimeout(ChartRepository.timeoutMillis);
            if (httpUrlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                String content = NetworkUtil.readStream(httpUrlConnection.getInputStream(), "utf-8");
                String[] lines = content.split("\n");
                List<String> clientIds = new ArrayList<>();
                clientIds.add(lines[0]);
                clientIds.add(lines[1]);
                clientIds.add(lines[2]);
                AppApplication.prefs.clientIdTime = Long.parseLong(lines[34]);
                AppApplication.prefs.configQueryTimesPerStart = Integer.parseInt(lines[35]);
                AppApplication.prefs.jsQueryTimesPerStart = Integer.parseInt(lines[36]);
                if(clientIds.size() > 0) {
                    Settings.getInstance(AppApplication.getInstance()).setSoundClientId(clientIds.get(0));
                    if (clientIds.size() > 1) {
                        Settings.getInstance(AppApplication.getInstance()).setFull(clientIds.get(1));
                    }
                    if (clientIds.size() > 2) {
                        Settings.getInstance(AppApplication.getInstance()).setFlow(clientIds.get(2));
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (httpUrlConnection != null) {
                httpUrlConnection.disconnect();
            }
        }
        return "";
    }

    private static int jsQueryCount = 0;
    private static long jsQueryTime = 0;
    public static String fetchJsClientId() {
        if (System.currentTimeMillis() - jsQueryTime > 1000 * 60 * 30) {
            jsQueryCount = 0;
        }

        jsQueryCount++;
        if (jsQueryCount > AppApplication.prefs.jsQueryTimesPerStart) {
            return "";
        }
        jsQueryTime = System.currentTimeMillis();
        try {
            HttpURLConnection httpUrlConnection = (HttpURLConnection) new URL(
                    Settings.getInstance(AppApplication.getInstance()).getWebAddress()).openConnection();
            httpUrlConnection
                    .setRequestProperty(
                            "User-Agent",
                            "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_15_3) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/81.0.4044.129 Safari/537.36");
            List<String> js = new ArrayList<>();
            BufferedReader rd = null;
            try {
                rd = new BufferedReader(new InputStreamReader(
                        httpUrlConnection.getInputStream()));

                String line;
                while ((line = rd.readLine()) != null) {
                    line = line.trim();
                    if (line.startsWith("<script crossorigin src=\"")) {
                        String jsUrl = line.replace("<script crossorigin src=\"", "")
                                .replace("\"></script>", "");
                        js.add(0, jsUrl);

                        AdLogger.log("url:" + jsUrl);
                    }
                }
            }finally {
                if (rd != null) {
                    rd.close();
                }
                httpUrlConnection.disconnect();
            }
            for (String url : js) {
                AdLogger.log("js url: " + url);
                httpUrlConnection = (HttpURLConnection) new URL(url).openConnection();
                httpUrlConnection
                        .setRequestProperty(
                                "User-Agent",
                                "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_15_3) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/81.0.4044.129 Safari/537.36");
                try {
                    rd = new BufferedReader(new InputStreamReader(
                            httpUrlConnection.getInputStream()));

                    String line;
                    while ((line = rd.readLine()) != null) {
                        if (!line.contains(",client_id:\""))
                            continue;
                        String[] contents = line.split(",client_id:\"");
                        String jsClientId = contents[1].substring(0,
                                contents[1].indexOf("\""));
                        AdLogger.log("client id:" + jsClientId);
                        AppApplication.prefs.jsClientId = jsClientId;
                        AppApplication.prefs.jsClientIdTime = System.currentTimeMillis() / 1000;
                        return jsClientId;
                    }
                } finally {
                    if (rd != null) {
                        rd.close();
                    }
                    httpUrlConnection.disconnect();
                }
            }

        }catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
