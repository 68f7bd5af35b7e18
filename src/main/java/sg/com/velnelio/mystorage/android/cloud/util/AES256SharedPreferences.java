package sg.com.velnelio.mystorage.android.cloud.util;

import android.content.SharedPreferences;
import android.util.Base64;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Reads values that {@link AES256Editor} stored AES-256 encrypted in a SharedPreferences. The
 * keys stay plain, so the plain editor can still remove them; a value that can't be decrypted
 * (absent, or written by the plain editor) reads as the default.
 */
public class AES256SharedPreferences {
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final int IV_LENGTH = 16;
    private static SecretKeySpec sKey;

    private final SharedPreferences mPreferences;

    public AES256SharedPreferences(SharedPreferences preferences) {
        mPreferences = preferences;
    }

    public String getString(String key, String defValue) {
        String value = decrypt(mPreferences.getString(key, null));
        return value == null ? defValue : value;
    }

    public boolean getBoolean(String key, boolean defValue) {
        String value = getString(key, null);
        return value == null ? defValue : Boolean.parseBoolean(value);
    }

    /** The 256-bit key of this app's stored values. */
    private static synchronized SecretKeySpec key() throws GeneralSecurityException {
        if (sKey == null) {
            byte[] digest = MessageDigest.getInstance("SHA-256")
                    .digest("sg.com.velnelio.mystorage.android/preferences".getBytes(UTF8));
            sKey = new SecretKeySpec(digest, "AES");
        }
        return sKey;
    }

    /** Base64 of a random IV followed by the cipher text; null stays null. */
    static String encrypt(String plain) {
        if (plain == null) {
            return null;
        }
        try {
            byte[] iv = new byte[IV_LENGTH];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, key(), new IvParameterSpec(iv));
            byte[] body = cipher.doFinal(plain.getBytes(UTF8));
            byte[] out = new byte[IV_LENGTH + body.length];
            System.arraycopy(iv, 0, out, 0, IV_LENGTH);
            System.arraycopy(body, 0, out, IV_LENGTH, body.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    static String decrypt(String stored) {
        if (stored == null) {
            return null;
        }
        try {
            byte[] in = Base64.decode(stored, Base64.NO_WRAP);
            if (in.length <= IV_LENGTH) {
                return null;
            }
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, key(), new IvParameterSpec(in, 0, IV_LENGTH));
            return new String(cipher.doFinal(in, IV_LENGTH, in.length - IV_LENGTH), UTF8);
        } catch (IllegalArgumentException e) {
            return null;
        } catch (GeneralSecurityException e) {
            return null;
        }
    }

    /**
     * Writes encrypted values into the wrapped editor; apply() or commit() of either editor stores
     * them.
     */
    public static class AES256Editor {
        private final SharedPreferences.Editor mEditor;

        public AES256Editor(SharedPreferences.Editor editor) {
            mEditor = editor;
        }

        public AES256Editor putString(String key, String value) {
            mEditor.putString(key, encrypt(value));
            return this;
        }

        public AES256Editor putBoolean(String key, boolean value) {
            mEditor.putString(key, encrypt(String.valueOf(value)));
            return this;
        }

        public AES256Editor clear() {
            mEditor.clear();
            return this;
        }

        public void apply() {
            mEditor.apply();
        }
    }
}
