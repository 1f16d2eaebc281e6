/*
 * Encrypts request bodies for the ad server with AES/ECB/PKCS5Padding under a fixed key and
 * returns one unwrapped Base64 line. PKCS5 pads up to whole 16-byte blocks, so a 20-byte text
 * becomes 32 bytes and 44 Base64 characters. Any failure becomes an IllegalStateException.
 */
package vast.player;

import android.util.Base64;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts request bodies for the ad server: AES under Constants.CRYPTO_KEY, Base64-encoded.
 */
public final class Crypto {
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    public static String encrypt(String text) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            // AES accepts only keys of 16, 24 or 32 bytes; any other UTF-8 length makes init
            // throw.
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Constants.CRYPTO_KEY.getBytes(UTF_8), "AES"));
            return Base64.encodeToString(cipher.doFinal(text.getBytes(UTF_8)), Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
