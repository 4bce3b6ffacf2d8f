/*
 * Posts bid token requests to a configured endpoint and sends win and loss notices, all on one
 * background thread. Work runs in submission order, one request at a time. Token results are
 * posted to the main thread as onSuccess with the reply body, or as onFail with a message. Notices
 * are fire-and-forget and only logged. setBiddingUrl must be called before requestBiddingToken,
 * which otherwise fails.
 */
package com.smart.show.network.sigmob.bidding;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.obnorex.merge.util.LogInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Server-to-server bidding with the network's bidding server. The network work runs off the main
 * thread; the callbacks come back on the main thread.
 */
public final class SigmobS2SBiddingUtils {

    public interface RequestTokenCallBack {
        void onSuccess(String content);

        void onFail(String msg);
    }

    private static final int TIMEOUT_MS = 10000;
    /**
     * One thread: a slow request delays every later request and notice, up to the timeouts.
     */
    private static final ExecutorService NETWORK = Executors.newSingleThreadExecutor();

    private static String biddingUrl;

    /**
     * The bidding endpoint: the host's setting, as the code holds no address.
     */
    public static void setBiddingUrl(String url) {
        biddingUrl = url;
    }

    /**
     * Posts the app id, placement id and SDK token; the reply's body goes to onSuccess.
     */
    public static void requestBiddingToken(String appId, String adId, String sdkToken, RequestTokenCallBack callBack) {
        // Read once at call time, so changing the endpoint later doesn't affect a queued request.
        final String url = biddingUrl;
        final Handler main = new Handler(Looper.getMainLooper());
        if (TextUtils.isEmpty(url)) {
            // Even this failure is posted, so onFail never runs inside the caller's own call.
            main.post(() -> callBack.onFail("no bidding endpoint set"));
            return;
        }
        NETWORK.execute(() -> {
            String content = null;
            String error = null;
            HttpURLConnection connection = null;
            try {
                JSONObject request = new JSONObject();
                request.put("appId", appId);
                request.put("adId", adId);
                request.put("sdkToken", sdkToken);
                connection = open(url);
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(request.toString().getBytes(StandardCharsets.UTF_8));
                }
                // getResponseCode sends the request and waits for the reply, within the ten-second
                // timeouts.
                int status = connection.getResponseCode();
                if (status == HttpURLConnection.HTTP_OK) {
                    content = read(connection.getInputStream());
                } else {
                    // Any status but 200 gives onFail without reading a body; a 500 reply gives
                    // "bidding status 500".
                    error = "bidding status " + status;
                }
            } catch (IOException | JSONException e) {
                // A malformed URL or a timeout lands here as an IOException.
                error = "bidding request failed: " + e;
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
            // Copied to finals for the lambda; exactly one of body and message is set.
            final String body = content;
            final String message = error;
            main.post(() -> {
                if (message == null) {
                    callBack.onSuccess(body);
                } else {
                    LogInfo.error(message);
                    callBack.onFail(message);
                }
            });
        });
    }

    public static void biddingSuccess(String url) {
        notice(url);
    }

    public static void biddingLoss(String url) {
        notice(url);
    }

    /**
     * Sends a win or loss notice as a GET request.
     */
    private static void notice(String url) {
        NETWORK.execute(() -> {
            HttpURLConnection connection = null;
            try {
                // No method is set, so the notice goes as HttpURLConnection's default GET; the
                // reply is read only for its status.
                connection = open(url);
                LogInfo.info("bidding notice " + connection.getResponseCode() + ":" + url);
            } catch (IOException e) {
                LogInfo.error("bidding notice failed:" + url + ", " + e);
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        });
    }

    private static HttpURLConnection open(String url) throws IOException {
        // An unparsable URL throws MalformedURLException, an IOException, so callers log or report
        // it.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        return connection;
    }

    private static String read(InputStream in) throws IOException {
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Reads 4096 bytes at a time until end of stream, then decodes everything as UTF-8, so
            // a multi-byte character split across reads stays intact.
            for (int n; (n = stream.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return out.toString(StandardCharsets.UTF_8.name());
        }
    }
}
