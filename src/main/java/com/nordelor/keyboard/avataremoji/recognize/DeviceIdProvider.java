/*
 * Packs a few device attributes into a JSON object and returns it encrypted as a string through
 * CryptoUtils. encryptedDeviceInfo builds the JSON first and encrypts it only if building
 * succeeded, so callers must expect null both when building fails and when encryption throws.
 */
package com.nordelor.keyboard.avataremoji.recognize;

import android.content.Context;
import android.text.TextUtils;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONException;
import org.json.JSONObject;

import com.base.http.util.DeviceUtils;
import com.sylario.coolkeyboard.base.utils.CryptoUtils;
import com.nordelor.keyboard.store.util.NetworkUtils;

public class DeviceIdProvider {

    /**
     * Each listed cryptographic exception is printed and then falls through to the final return
     * null, so a failure never reaches the caller as an exception.
     */
    public static String encryptedDeviceInfo(Context context) {
        try {
            JSONObject rawInfo = buildDeviceInfo(context);
            if (rawInfo == null) {
                return null;
            }
            return CryptoUtils.encrypt(rawInfo.toString(), "YOUR_ENCRYPTION_KEY");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        } catch (InvalidKeySpecException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns null if any put throws JSONException, which encryptedDeviceInfo checks before
     * encrypting.
     */
    private static JSONObject buildDeviceInfo(Context context) {
        try {
            String country = NetworkUtils.getCountry(context);
            // A null or empty country from NetworkUtils falls back to "us", so the field is never
            // left empty.
            if (TextUtils.isEmpty(country)) {
                country = "us"; // US as default
            }

            JSONObject json = new JSONObject();
            json.put("dtype", 1);
            json.put("did", DeviceUtils.getDeviceId(context));
            json.put("country", country);
            json.put("channel", DeviceUtils.getChannel(context));
            json.put("app_version_number", DeviceUtils.getVersionCode(context));
            json.put("system_version_name",  DeviceUtils.getSystemVersionName());
            json.put("lang", DeviceUtils.getLanguage(context));

            return json;

        } catch (JSONException e) {
        }
        return null;
    }

}
