/*
 * Logs each URL that the click-through WebView in VastVideoActivity is about to load, and
 * otherwise leaves loading to the default WebViewClient behaviour.
 */
package vast.player;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.nexage.sourcekit.util.VASTLog;

/**
 * WebView client for video click-through url.
 *
 */
final class VastWebViewClient extends WebViewClient {
    final VastVideoActivity activity;

    VastWebViewClient(VastVideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView webView, String url) {
        VASTLog.d("AdKit", "Loading url:" + url);
        // Returning the superclass result lets the WebView load the URL itself.
        return super.shouldOverrideUrlLoading(webView, url);
    }
}
