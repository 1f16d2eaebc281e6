/*
 * Downloads the VAST document on a background thread with an Apache HttpClient GET, then passes
 * the text to a new VastVideoPlayer on the main thread. fetchContent stores the request on the
 * activity so fetchVast can abort it, sends the WebView user agent, unwraps gzip and reads the
 * body only for status 200. Any failure, including a non-200 status, leaves the content empty, and
 * onPostExecute still builds the player with it. Cancellation finishes the activity instead.
 */
package vast.player;

import android.content.Context;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Asynchronous task to send VAST request to the server.
 *
 */
final class VastFetchTask extends AsyncTask<String, Void, String> {
    final VastAdActivity activity;

    VastFetchTask(VastAdActivity activity) {
        this.activity = activity;
    }

    private String fetchContent(String... params) {
        StringBuilder contentBuilder = new StringBuilder();
        try {
            String requestUrl = params[0];
            HttpClient httpClient = new DefaultHttpClient();

            // Kept on the activity rather than in a local variable so a later fetchVast can abort
            // this request.
            activity.request = new HttpGet(requestUrl);
            if (activity.userAgent != null) {
                activity.request.setHeader("User-Agent", activity.userAgent);
            }

            HttpResponse response = httpClient.execute(activity.request);
            StatusLine statusLine = response.getStatusLine();
            Header contentEncoding = response.getFirstHeader("Content-Encoding");
            InputStream inputStream;
            // Only a Content-Encoding equal to gzip, in any letter case, is unwrapped; any other
            // body is read as received.
            if (contentEncoding != null && contentEncoding.getValue().equalsIgnoreCase("gzip")) {
                inputStream = new GZIPInputStream(response.getEntity().getContent());
            } else {
                inputStream = response.getEntity().getContent();
            }

            int code = statusLine.getStatusCode();
            if (code == 200) {
                // Lines are decoded as UTF-8 and joined again with CRLF, so a body "a\nb" becomes
                // "a\r\nb\r\n".
                BufferedReader br = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
                String line;
                while ((line = br.readLine()) != null) {
                    contentBuilder.append(line + "\r\n");
                }
                br.close();
            } else {
                inputStream.close();
                // The catch below absorbs this exception, so a non-200 status returns the same
                // empty string as a network error.
                throw new IOException(statusLine.getReasonPhrase());
            }
        } catch (Exception ex) {
        }

        // Lines read before a failure partway through the body are kept and returned.
        return contentBuilder.toString();
    }

    @Override
    protected final String doInBackground(String... params) {
        return fetchContent(params);
    }

    @Override
    protected final void onCancelled() {
        super.onCancelled();
        // Runs only when the task is cancelled, and it ends the activity instead of building a
        // player.
        activity.finishWithResult();
    }

    @Override
    protected final void onPostExecute(String data) {
        // Eight config floats are read in fixed order, each defaulting to 0; VastVideoPlayer
        // receives them in this array order.
        float[] progressRates = {activity.getSharedPreferences("CONFIG_PREFS", Context
                .MODE_PRIVATE).getFloat("v25", 0f),
                activity.getSharedPreferences("CONFIG_PREFS", Context.MODE_PRIVATE).getFloat
                        ("v50", 0f),
                activity.getSharedPreferences("CONFIG_PREFS", Context.MODE_PRIVATE).getFloat
                        ("v75", 0f),
                activity.getSharedPreferences("CONFIG_PREFS", Context.MODE_PRIVATE).getFloat
                        ("v100", 0f),
                activity.getSharedPreferences("CONFIG_PREFS", Context.MODE_PRIVATE).getFloat
                        ("cib", 0f),
                activity.getSharedPreferences("CONFIG_PREFS", Context.MODE_PRIVATE).getFloat
                        ("cia", 0f),
                activity.getSharedPreferences("CONFIG_PREFS", Context.MODE_PRIVATE).getFloat
                        ("pac", 0f),
                activity.getSharedPreferences("CONFIG_PREFS", Context.MODE_PRIVATE).getFloat
                        ("rap", 0f),
        };
        String[] analytics = {activity.source, activity.medium, activity.adType};
        // The listener holds the activity, so vastReady, vastError and vastDismiss act on it; the
        // player is stored before loading so vastReady can call play on it.
        activity.player = new VastVideoPlayer(activity, new VastPlayerListenerImpl(activity),
                progressRates, analytics);
        activity.player.loadVideoWithData(data);
    }
}
