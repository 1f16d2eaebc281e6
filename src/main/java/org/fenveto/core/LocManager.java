/*
 * Supplies a country code and a region string through a lazily created singleton. getInstance does
 * not keep its context, and release drops the instance so that the next call builds a fresh one.
 */
package org.fenveto.core;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.util.Locale;
import java.util.TimeZone;

/**
 * The country and region that the config request names.
 */
public class LocManager {
    private static LocManager instance;

    public static synchronized LocManager getInstance(Context context) {
        if (instance == null) {
            instance = new LocManager();
        }
        return instance;
    }

    public static synchronized void release() {
        instance = null;
    }

    /**
     * The mobile network's country ISO, else the default Locale's country.
     */
    public String getCountry(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String country = tm != null ? tm.getNetworkCountryIso() : null;
        // The ISO is empty when no mobile network is registered, so the locale's country is the
        // fallback.
        if (country == null || country.length() == 0) {
            country = Locale.getDefault().getCountry();
        }
        return country;
    }

    public String getRegion(Context context) {
        // The region is the default time zone's id, such as "Europe/Paris"; the context is not
        // read.
        return TimeZone.getDefault().getID();
    }
}
