package vast.player;

public final class Constants {
    public static final String VERSION_CODE = "1";
    /**
     * The ad network's server, where every URL of the SDK starts; the system property ads.server
     * points it elsewhere.
     */
    public static final String SERVER = System.getProperty("ads.server", "https://ads.example");
    static final String CRYPTO_KEY = "AdsManagerKey016";
}
