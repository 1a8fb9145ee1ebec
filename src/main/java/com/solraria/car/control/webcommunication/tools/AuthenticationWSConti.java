/*
 * Builds a daily authentication value by hashing the secret key together with the current day,
 * month and two-digit year in the Europe/Paris time zone, behind a fixed prefix. Both sides must
 * therefore compute it on the same Paris calendar day to agree. md5 returns the digest as 32
 * lowercase hex characters, or null if MD5 is unavailable.
 */
package com.solraria.car.control.webcommunication.tools;

import android.util.Log;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import unnamed.AppLogger;

public class AuthenticationWSConti {

    private static final String TAG = "AuthenticationWSConti";


    /**
     * Définit un hashage de la clé secrète
     *
     * @return Le key en String
     */
    public static String authentToWS(String pSecretKey) {
        String lDate;
        String lDay;
        String lMonth;
        String lKey;

        GregorianCalendar lCalendar = new GregorianCalendar(TimeZone.getTimeZone("Europe/Paris"));

        // Date
        lDate = "" + lCalendar.get(Calendar.YEAR);
        // Keeps the last two digits of the year, which assumes a four-digit year.
        lDate = lDate.substring(2, 4);

        lDay = Integer.valueOf(lCalendar.get(Calendar.DAY_OF_MONTH)).toString();
        // Calendar.MONTH counts from zero, hence the plus one.
        lMonth = Integer.valueOf(lCalendar.get(Calendar.MONTH) + 1).toString();


        // ajout des 0
        while (lDay.length() < 2) {
            lDay = "0" + lDay;
        }

        while (lMonth.length() < 2) {
            lMonth = "0" + lMonth;
        }

        // The day of the month 5 in the third month gives 0503 here, followed by the two year
        // digits, after the secret and ":H".
        lKey = pSecretKey + ":H" + lDay + lMonth + lDate;
        lKey = "SALT_PLACEHOLDER" + lKey;

        return md5(lKey);
    }


    /**
     * MD5 Encryption of the string
     *
     * @param pStr - String to be encoded
     * @return MD5 Encoded string
     */
    private static String md5(final String pStr) {
        MessageDigest lDigest;
        byte[] lByte;
        String lMd5 = null;
        try {
            // chain characters
            lDigest = MessageDigest.getInstance("MD5");
            lDigest.reset();
            lDigest.update((pStr).getBytes());
            lByte = lDigest.digest();
            // Signum 1 reads the digest as a positive number, so no minus sign can appear.
            // toString(16) drops leading zeros, though, so a digest starting with byte 0x0A yields
            // only 31 characters and gets one zero prepended.
            BigInteger lBigInteger = new BigInteger(1, lByte);
            lMd5 = lBigInteger.toString(16);
            while (lMd5.length() < 32) {
                lMd5 = "0" + lMd5;
            }

        } catch (NoSuchAlgorithmException pException) {
            AppLogger.log(Log.ERROR, TAG, pException.getMessage());
        }

        return lMd5;
    }
}
