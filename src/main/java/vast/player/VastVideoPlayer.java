/*
 * Parses a VAST XML document into a Bundle of the first media URL, click URL, duration and skip
 * offset, then starts the SVA activity with that Bundle as its intent extras. loadVideoWithData
 * must run before play: it stores the parsed Bundle and tells the listener whether an ad is ready.
 * play puts the listener in VastPlayer's static field and starts SVA. VastWrapper also calls the
 * static parse method to check a fetched tag.
 */
package vast.player;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Xml;

import java.io.StringReader;

import org.fenveto.SVA;
import org.nexage.sourcekit.vast.VASTPlayerListener;
import org.nexage.sourcekit.vast.VastPlayer;
import org.xmlpull.v1.XmlPullParser;

/**
 * Reads a VAST document and plays its ad in SVA, whose intent extras carry the ad's fields.
 */
public class VastVideoPlayer {
    static final String MEDIA = "media";
    static final String CLICK = "click";
    static final String DURATION = "duration";
    static final String SKIP = "skip";
    /**
     * VAST's error code for a document with no usable ad.
     */
    static final int ERROR_NO_AD = 303;

    final Context context;
    final VASTPlayerListener listener;
    final float[] progressRates;
    final String[] analytics;
    Bundle ad;

    public VastVideoPlayer(Context context, VASTPlayerListener listener, float[] progressRates, String[] analytics) {
        this.context = context;
        this.listener = listener;
        this.progressRates = progressRates;
        this.analytics = analytics;
    }

    public void loadVideoWithData(String xml) {
        // A null result, from a document that cannot be read or has no media file, reaches the
        // listener as error 303 instead of an exception.
        ad = parse(xml);
        if (ad != null) {
            listener.vastReady();
        } else {
            listener.vastError(ERROR_NO_AD);
        }
    }

    public void play() {
        VastPlayer.listener = listener;
        context.startActivity(new Intent(context, SVA.class).putExtras(ad));
    }

    /**
     * The first MediaFile, ClickThrough, Duration (ms) and skipoffset (ms, -1 when none) of a VAST
     * document; null when it isn't one or has no media file.
     */
    static Bundle parse(String xml) {
        Bundle ad = new Bundle();
        String skipOffset = null;
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(xml));
            // The root element must be VAST; any other root gives null at once.
            if (parser.nextTag() != XmlPullParser.START_TAG || !"VAST".equals(parser.getName())) {
                return null;
            }
            for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                String name = parser.getName();
                // Only the first Linear's skipoffset is taken, and the containsKey checks likewise
                // keep the first MediaFile, ClickThrough and Duration in the document.
                if ("Linear".equals(name) && skipOffset == null) {
                    skipOffset = parser.getAttributeValue(null, "skipoffset");
                } else if (("MediaFile".equals(name) && !ad.containsKey(MEDIA))
                        || ("ClickThrough".equals(name) && !ad.containsKey(CLICK))) {
                    ad.putString("MediaFile".equals(name) ? MEDIA : CLICK, parser.nextText().trim());
                } else if ("Duration".equals(name) && !ad.containsKey(DURATION)) {
                    ad.putLong(DURATION, parseTime(parser.nextText().trim()));
                }
            }
            if (ad.getString(MEDIA, "").length() == 0) {
                return null;
            }
            long skip = -1;
            // A percentage is a share of the Duration: with Duration 00:00:30 and skipoffset
            // "25%", skip is 30000 * 25 / 100 = 7500 ms. Without a Duration, getLong returns 0, so
            // skip is 0.
            if (skipOffset != null && skipOffset.endsWith("%")) {
                skip = ad.getLong(DURATION) * Integer.parseInt(skipOffset.substring(0, skipOffset.length() - 1)) / 100;
            } else if (skipOffset != null) {
                skip = parseTime(skipOffset);
            }
            ad.putLong(SKIP, skip);
        } catch (Exception e) {
            return null;
        }
        return ad;
    }

    /**
     * "HH:MM:SS" or "HH:MM:SS.mmm" in ms.
     */
    private static long parseTime(String time) {
        String[] parts = time.split(":");
        // "00:00:05.250" gives (0 + 0 + 5.25) * 1000 = 5250 ms; a string with fewer than three
        // colon-separated parts throws.
        return Math.round((Integer.parseInt(parts[0]) * 3600 + Integer.parseInt(parts[1]) * 60
                + Double.parseDouble(parts[2])) * 1000);
    }
}
