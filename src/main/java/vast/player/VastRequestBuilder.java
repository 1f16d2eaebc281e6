/*
 * Fills the macro placeholders of a VAST tag URL in two stages: buildTag puts in device and app
 * values, and buildUrl adds a fresh random number just before each request.
 */
package vast.player;

import android.app.Activity;
import android.util.DisplayMetrics;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Random;

/**
 * Fills the macros of a VAST tag.
 */
public final class VastRequestBuilder {
    private static final Random random = new Random();

    /**
     * Every occurrence of each macro is replaced; a null ad id or user agent becomes an empty
     * string, and text values are URL-encoded in UTF-8, so each space in a user agent becomes "+".
     */
    public static String buildTag(String tag, Activity activity, boolean limitAdTracking, String adId,
                                  String userAgent, DisplayMetrics metrics) throws UnsupportedEncodingException {
        return tag.replace("[IFA]", encode(adId))
                .replace("[DNT]", limitAdTracking ? "1" : "0")
                .replace("[UA]", encode(userAgent))
                .replace("[WIDTH]", String.valueOf(metrics.widthPixels))
                .replace("[HEIGHT]", String.valueOf(metrics.heightPixels))
                .replace("[APP]", encode(activity.getPackageName()));
    }

    /**
     * A new random number for each request, so that no cache answers it.
     */
    public static String buildUrl(String tag) {
        // nextInt(Integer.MAX_VALUE) gives 0 to 2147483646, so no minus sign enters the URL.
        return tag.replace("[CACHEBUSTING]", String.valueOf(random.nextInt(Integer.MAX_VALUE)));
    }

    private static String encode(String value) throws UnsupportedEncodingException {
        return value == null ? "" : URLEncoder.encode(value, "UTF-8");
    }
}
