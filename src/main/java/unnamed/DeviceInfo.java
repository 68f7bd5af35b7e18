/*
 * Gathers identifiers for the current device: the telephony device id when it passes a sanity
 * check, otherwise a random 15-character pseudo id kept in shared preferences, plus the subscriber
 * id, manufacturer and model. The constructor runs these in a fixed order, since the pseudo id
 * depends on what checkDeviceId left in deviceId. Most lookups catch their exceptions and leave an
 * empty string. The static encrypt helper is separate: it AES-CBC encrypts bytes with a key cut
 * out of a string.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.UUID;

import org.bouncycastle.crypto.BufferedBlockCipher;
import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.engines.AESFastEngine;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;

public final class DeviceInfo {
    private Context context;
    public String deviceId;
    public String subscriberId;
    public String pseudoId;
    public String fallbackId;
    public String manufacturer;
    public String model;
    public String placeholder;

    private TelephonyManager telephonyManager;

    /**
     * Leaves every field null and does no lookup.
     */
    DeviceInfo() {}

    public DeviceInfo(Context context) {
        this.deviceId = "";
        this.subscriberId = "";
        this.pseudoId = "";
        this.fallbackId = "";
        this.manufacturer = "";
        this.model = "";
        this.placeholder = "";
        this.context = context;

        telephonyManager = (TelephonyManager) this.context.getSystemService(Context.TELEPHONY_SERVICE);

        checkDeviceId();

        // Reset to empty here, so the check below depends only on deviceId.
        fallbackId = "";

        try {
            if ((this.deviceId == null || this.deviceId.equals("")) && (this.fallbackId == null || this.fallbackId.equals(""))) {
                try {
                    SharedPreferences prefs = this.context.getSharedPreferences("MSSO_OTAC", Context.MODE_PRIVATE);
                    if (prefs.contains("PSEUDO_ID")) {
                        this.pseudoId = prefs.getString("PSEUDO_ID", null);
                    }
                } catch (Exception ex) {
                }

                if (this.pseudoId == null || this.pseudoId.equals("")) {
                    try {
                        // A dashless UUID has 32 hex characters; keeping 15 matches the minimum
                        // length checkDeviceId accepts for a real id.
                        this.pseudoId = UUID.randomUUID().toString().replace("-", "").substring(0, 15);

                        SharedPreferences.Editor editor = this.context.getSharedPreferences("MSSO_OTAC", Context.MODE_PRIVATE).edit();
                        editor.putString("PSEUDO_ID", this.pseudoId);
                        // commit writes synchronously, so the same id is found on the next
                        // construction.
                        editor.commit();
                    } catch (Exception ex) {
                    }
                }
            }
        } catch (Exception ex) {
            this.pseudoId = "";
        }


        try {
            if (telephonyManager != null
                && telephonyManager.getDeviceId() != null) {
                // Read only when a device id is available; stays empty otherwise or on any
                // exception, such as a permission denial.
                this.subscriberId = telephonyManager.getSubscriberId();
            }
        } catch (Exception ex) {
            this.subscriberId = "";
        }


        this.manufacturer = Build.MANUFACTURER;
        this.model = Build.MODEL;
    }

    private void checkDeviceId() {
        try {
            if (telephonyManager != null
                && telephonyManager.getDeviceId() != null) {
                deviceId = telephonyManager.getDeviceId();
                // Ids shorter than 15 characters are rejected outright.
                if (deviceId.length() < 15) {
                    deviceId = "";
                    return;
                }


                // Counts characters equal to the first one; a '*' that differs from the first ends
                // the loop. For example, "000000000000000" gives count 15, equal to its length, so
                // it is rejected.
                int count = 0;
                boolean containsStar = false;
                char temp = deviceId.charAt(0);
                for (int i = 0; i < deviceId.length(); i++) {
                    if (deviceId.charAt(i) == temp) {
                        count++;
                    } else if (deviceId.charAt(i) == '*') {
                        containsStar = true;
                        break;
                    }
                }

                if (containsStar || deviceId.length() == count) {
                    deviceId = "";
                }

            }
        } catch (Exception ex) {
            deviceId = "";
        }
    }

    public static byte[] encrypt(String keyAlias, byte[] input) throws IOException,
            InvalidCipherTextException {
        // Takes characters 3 to 18, which for ASCII text is 16 bytes, an AES-128 key; keyAlias
        // needs at least 19 characters or substring throws.
        byte[] key = keyAlias.substring(3, 19).getBytes("UTF-8");
        BufferedBlockCipher encryptCipher = new PaddedBufferedBlockCipher(
                new CBCBlockCipher(new AESFastEngine()));

        encryptCipher.init(true, new KeyParameter(key));

        ByteArrayInputStream bIn = new ByteArrayInputStream(input);
        ByteArrayOutputStream bOut = new ByteArrayOutputStream();

        byte[] buf = new byte[1024];
        // Large enough for one full 1024-byte chunk plus any bytes the cipher still holds back.
        byte[] buf2 = new byte[encryptCipher.getOutputSize(buf.length)];
        int len = 0;
        while ((len = bIn.read(buf)) >= 0) {
            len = encryptCipher.processBytes(buf, 0, len, buf2, 0);
            if (len > 0) {
                bOut.write(buf2, 0, len);
            }
        }
        // Flushes the held bytes with PKCS7 padding, the padded cipher's default; a 20-byte input
        // comes out as 32 bytes.
        len = encryptCipher.doFinal(buf2, 0);
        if (len > 0) {
            bOut.write(buf2, 0, len);
        }
        return bOut.toByteArray();
    }
}
