/*
 * Keeps device identifiers in a private preferences store and answers challenge–response
 * authentication with AES. The constructor creates the cipher and fills in the app, device and SDK
 * instance ids the first time each is absent. The getters read these ids back or join the app and
 * instance ids into a Base64 access token. authSK tries authSKuni with the first key slot and
 * moves to the second only when the first returns the failure code "00000000". The erase methods
 * mark a slot so that authSKuni rejects it before encrypting.
 */
package com.solraria.car.control.nfc.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.Log;

import com.solraria.car.control.tools.HexStringConverter;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

import unnamed.AppLogger;

final class SecurityManager {
    private static final String TAG = "SecurityManager";
    /**
     * Name of the one private preferences file that holds every id, key slot marker and server key
     * value used below.
     */
    private static final String PREFS_CARDLET = "HCECardlet";
    private static final String DATA_SERVER_PUBLIC_KEY_MODULUS = "ServerPublicKeyModulus";
    private static final String DATA_SERVER_PUBLIC_KEY_EXPONENT = "ServerPublicKeyExponent";
    private static final String KEYPAIR_ALIAS = "SeKoRKeyPair";
    private static final String DATA_SK1 = "SK1";
    private static final String DATA_SK2 = "SK2";
    private static final String DATA_DEVICE_ID = "DEVICE_UUID";
    private static final String DATA_APP_ID = "APP_UUID";
    private static final String DATA_SDK_INSTANCE_ID = "SDK_INSTANCE_UUID";
    private static final String DATE_LIMIT = "dateLimit";
    private static final String MILEAGE_LIMIT = "mileageLimit";
    /**
     * Sentinel used as the getters' default and written by eraseSK; the constructor generates a
     * new id whenever the stored value equals it.
     */
    private static final String EMPTY_KEY = "00000000000000000000000000000000";
    /**
     * HFC and PADDING are hex fragments that authSKuni puts in front of each of the two copies of
     * the challenge when it builds the AES input.
     */
    private static final String HFC = "101010";
    private static final String PADDING = "ff";

    /**
     * Shared store read by every getter and written by the constructor, the debug setters, eraseSK
     * and writeServerPublicKey.
     */
    private SharedPreferences dataCardlet;
    /**
     * Left unset if the provider lacks the transformation, because the constructor only logs that
     * failure; authSKuni reinitialises this one instance on every attempt.
     */
    private Cipher aesEncoder;

    public SecurityManager(Context context) {
        // Get data
        dataCardlet = context.getSharedPreferences(PREFS_CARDLET, Context.MODE_PRIVATE);
        // Init AES encoder
        try {
            // With NoPadding, doFinal accepts only whole 16-byte blocks, so the input that
            // authSKuni builds must be a multiple of 16 bytes.
            aesEncoder = Cipher.getInstance("AES/ECB/NoPadding");
        } catch (NoSuchAlgorithmException e) {
            AppLogger.log(Log.ERROR, TAG, "SimulatedCardlet() NoSuchAlgorithmException: "  + e.getLocalizedMessage());
        } catch (NoSuchPaddingException e) {
            AppLogger.log(Log.ERROR, TAG, "SimulatedCardlet() NoSuchPaddingException: "  + e.getLocalizedMessage());
        }

        // Check if APP ID exists
        if (dataCardlet.getString(DATA_APP_ID, EMPTY_KEY).equals(EMPTY_KEY)) {
            // Generate a new UUID
            String id = UUID.randomUUID().toString().replaceAll("-", "");
            // Write id to preferences
            SharedPreferences.Editor dataEditor = dataCardlet.edit();
            dataEditor.putString(DATA_APP_ID, id);
            // apply changes the in-memory values at once and writes to disk in the background, so
            // the later checks and getters see the new id straight away.
            dataEditor.apply();
        }

        // Check if DEVICE ID exists
        if (dataCardlet.getString(DATA_DEVICE_ID, EMPTY_KEY).equals(EMPTY_KEY)) {
            // Generate a new UUID from device imei/mac
            TelephonyManager tManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // getDeviceId can return null, for example on a device without telephony; the hardware
            // serial is used instead.
            String id = tManager.getDeviceId();
            if (id == null)
                id = Build.SERIAL;

            // Write id to preferences
            SharedPreferences.Editor dataEditor = dataCardlet.edit();
            // Only the 32-hex-character MD5 of the hardware identifier is stored, so the device id
            // has a fixed length whatever its source.
            dataEditor.putString(DATA_DEVICE_ID, toMd5(id));
            dataEditor.apply();
        }

        // Check if Instance ID exists
        if (dataCardlet.getString(DATA_SDK_INSTANCE_ID, EMPTY_KEY).equals(EMPTY_KEY)) {
            // Generate a new UUID
            String id = UUID.randomUUID().toString().replaceAll("-", "");
            // Write id to preferences
            SharedPreferences.Editor dataEditor = dataCardlet.edit();
            dataEditor.putString(DATA_SDK_INSTANCE_ID, id);
            dataEditor.apply();
        }
    }

    /**
     * Hashes the string's bytes in the platform default charset and returns the digest as 32
     * lowercase hex characters, or an empty string if MD5 is unavailable.
     */
    public static String toMd5 (String stringToDigest) {
        // Init variable
        String hash = "";
        // Create MD5 Hash
        try {
            MessageDigest digest = java.security.MessageDigest.getInstance("MD5");
            digest.reset();
            digest.update(stringToDigest.getBytes());
            byte[] currentdigest = digest.digest();
            // Signum 1 keeps the number positive, so no minus sign appears, but toString(16) drops
            // leading zeros; a digest that starts with byte 0x0a gives 31 characters, and the loop
            // pads it back to 32.
            BigInteger bigInt = new BigInteger(1, currentdigest);
            hash = bigInt.toString(16);
            // Pad with leading zeros
            while (hash.length() < 32) {
                hash = "0" + hash;
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return hash;
    }

    /**
     * Hex-encodes the 64-byte SHA-512 digest of the string's UTF-8 bytes using HexStringConverter,
     * and returns an empty string if either the algorithm or the charset is missing.
     */
    public static String toSha512 (String stringToDigest) {
        try{
            MessageDigest md = MessageDigest.getInstance("SHA-512");
            md.reset();
            byte[] buffer = stringToDigest.getBytes("UTF-8");
            md.update(buffer);
            byte[] digest = md.digest();
            return HexStringConverter.byteArrayToHexString(digest);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return "";
    }

    public final String getAppId() {
        return dataCardlet.getString(DATA_APP_ID, EMPTY_KEY);
    }

    public final String getDeviceId() {
        return dataCardlet.getString(DATA_DEVICE_ID, EMPTY_KEY);
    }

    /**
     * Encodes "appId;instanceId" with Base64.DEFAULT. Two 32-character ids make 65 bytes and 88
     * Base64 characters, and DEFAULT breaks the line after 76 of them and ends the output with a
     * newline.
     */
    public final String getAccessDeviceToken() {
        String appUuid = dataCardlet.getString(DATA_APP_ID, EMPTY_KEY);
        String sdkInstanceUuid = dataCardlet.getString(DATA_SDK_INSTANCE_ID, EMPTY_KEY);

        return Base64.encodeToString((appUuid + ";" + sdkInstanceUuid).getBytes(), Base64.DEFAULT);
    }

    public final String getSdkInstanceId() {
        return dataCardlet.getString(DATA_SDK_INSTANCE_ID, EMPTY_KEY);
    }

    /**
     * Each id is overwritten only when the given value is non-null and non-empty, so passing null
     * or "" leaves that id as it was.
     */
    public final void setAccessDeviceTokenDebug(String appUuid, String sdkInstanceUuid) {
        if (appUuid != null && !appUuid.equalsIgnoreCase("")) {
            SharedPreferences.Editor dataEditor = dataCardlet.edit();
            dataEditor.putString(DATA_APP_ID, appUuid);
            dataEditor.apply();
        }
        if (sdkInstanceUuid != null && !sdkInstanceUuid.equalsIgnoreCase("")) {
            SharedPreferences.Editor dataEditor = dataCardlet.edit();
            dataEditor.putString(DATA_SDK_INSTANCE_ID, sdkInstanceUuid);
            dataEditor.apply();
        }
    }

    /**
     * When the flag is true, both the instance id and the app id are replaced with fresh UUIDs in
     * a single edit before the token is built; when it is false, this matches the no-argument
     * overload.
     */
    public final String getAccessDeviceToken(boolean generateInstance) {
        if (generateInstance) {
            // Generate a new Instance id
            String id = UUID.randomUUID().toString().replaceAll("-", "");
            // Write id to preferences
            SharedPreferences.Editor dataEditor = dataCardlet.edit();
            dataEditor.putString(DATA_SDK_INSTANCE_ID, id);
            // DEBUG: Generate app UUID
            dataEditor.putString(DATA_APP_ID, UUID.randomUUID().toString().replaceAll("-", ""));
            dataEditor.apply();
        }
        return getAccessDeviceToken();
    }

    public final void eraseSK1() {
        eraseSK(DATA_SK1);
    }

    public final void eraseSK2() {
        eraseSK(DATA_SK2);
    }

    /**
     * The caller gets the same 8-hex-character answer format from either slot and cannot tell
     * which one matched; if both slots fail, it gets "00000000".
     */
    public final String authSK(String challenge, String authResp) {
        // Init variable
        String result = authSKuni(DATA_SK1, challenge, authResp);

        if (result.equals("00000000")) {
            AppLogger.log(Log.WARN, TAG, "authSK() SK1 failed, try SK2");
            result = authSKuni(DATA_SK2, challenge, authResp);
        }

        return result;
    }

    /**
     * Both values go into one edit, so they are applied together.
     */
    private void writeServerPublicKey(String modulus, String exponent) {
        SharedPreferences.Editor dataEditor = dataCardlet.edit();
        dataEditor.putString(DATA_SERVER_PUBLIC_KEY_EXPONENT, exponent);
        dataEditor.putString(DATA_SERVER_PUBLIC_KEY_MODULUS, modulus);
        dataEditor.apply();
    }

    /**
     * authSKuni checks for this marker first and returns the failure code without encrypting
     * anything.
     */
    private void eraseSK(String sk) {
        SharedPreferences.Editor dataEditor = dataCardlet.edit();
        dataEditor.putString(sk, EMPTY_KEY);
        dataEditor.apply();
    }

    /**
     * Encrypts a block built from the challenge with the AES key for the slot and compares the
     * last 8 hex characters of the first block with authResp. On a match it returns the first 8
     * characters; a mismatch, an erased slot or a cipher error returns "00000000".
     */
    private String authSKuni(String sk, String challenge, String authResp) {
        // Init variable
        String result = "00000000";
        byte[] fullChallenge;
        byte[] secretKey;
        String encrypted;

        // An erased key no longer authenticates.
        if (dataCardlet.getString(sk, "").equals(EMPTY_KEY)) {
            // A slot that was never written reads as "" here, so it still goes on to encrypt; only
            // a slot that was erased on purpose stops at this point.
            return result;
        }

        // Each half is 4 bytes of fixed prefix followed by the challenge, so an 8-hex-character
        // (4-byte) challenge makes exactly one 16-byte block. Without padding, any length whose
        // doubled total is not a multiple of 16 bytes fails in doFinal.
        try {
            // Concatenate
            fullChallenge = HexStringConverter.hexStringToByteArray(HFC + PADDING + challenge + HFC + PADDING + challenge); //full challenge

            // Choose secret key {SK1, SK2}
            if (sk.equalsIgnoreCase(DATA_SK1)) {
                // The slot name only chooses which built-in key is used; the stored preference
                // value matters only for the erase check above.
                secretKey = HexStringConverter.hexStringToByteArray("SK1_KEY_HEX_PLACEHOLDER");
            } else {
                secretKey = HexStringConverter.hexStringToByteArray("SK2_KEY_HEX_PLACEHOLDER");
            }

            // Initialize with SK
            SecretKeySpec sks = new SecretKeySpec(secretKey, "AES");
            // ECB uses no IV, so the same key and the same challenge always give the same
            // ciphertext.
            aesEncoder.init(Cipher.ENCRYPT_MODE, sks);

            // Encrypt data
            encrypted = HexStringConverter.byteArrayToHexString(aesEncoder.doFinal(fullChallenge));

            // Hex positions 24 to 31 are bytes 12 to 15 of the first block, and they must match
            // authResp byte for byte, including the letter case produced by the converter;
            // positions 0 to 7 (bytes 0 to 3) become the answer.
            if (authResp != null && MessageDigest.isEqual(encrypted.substring(24, 32).getBytes(), authResp.getBytes())) {
                result = encrypted.substring(0, 8);
            }
        } catch (InvalidKeyException e) {
            AppLogger.log(Log.ERROR, TAG, "authSKuni() InvalidKeyException: " + e.getLocalizedMessage());
        } catch (BadPaddingException e) {
            AppLogger.log(Log.ERROR, TAG, "authSKuni() BadPaddingException: " + e.getLocalizedMessage());
        } catch (IllegalBlockSizeException e) {
            AppLogger.log(Log.ERROR, TAG, "authSKuni() IllegalBlockSizeException: " + e.getLocalizedMessage());
        }

        return result;
    }
}
