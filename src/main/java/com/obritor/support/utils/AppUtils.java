/*
 * Reads the app's own first signing certificate through PackageManager and turns its MD5 digest
 * into hex. Any lookup or digest failure is swallowed and reported as an empty string.
 */
package com.obritor.support.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.security.MessageDigest;

public class AppUtils {

    /**
     * MD5 of the package's signing certificate as upper-case hex, or "" when there is none.
     */
    @SuppressWarnings("deprecation")
    public static String getSingInfo(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_SIGNATURES);
            Signature[] signs = info.signatures;
            if (signs == null || signs.length == 0)
                return "";
            byte[] digest = MessageDigest.getInstance("MD5").digest(signs[0].toByteArray());
            StringBuilder sb = new StringBuilder();
            // Masking with 0xff makes a negative byte print as two digits; for example, -1 gives
            // "FF". The 16-byte digest yields 32 characters.
            for (byte b : digest)
                sb.append(String.format("%02X", b & 0xff));
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
