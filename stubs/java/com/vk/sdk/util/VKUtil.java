// Stand-in for the VK SDK: VKUtil (its served build doesn't link with androidx fragments).
package com.vk.sdk.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class VKUtil {
    private VKUtil() {
    }

    /** SHA-1 of each signing certificate of the package, upper-case hex; one null entry when none can be read. */
    public static String[] getCertificateFingerprint(Context context, String packageName) {
        try {
            Signature[] signatures = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures;
            if (signatures != null && signatures.length > 0) {
                String[] result = new String[signatures.length];
                for (int i = 0; i < signatures.length; i++) {
                    StringBuilder hex = new StringBuilder();
                    for (byte b : MessageDigest.getInstance("SHA").digest(signatures[i].toByteArray())) hex.append(String.format("%02X", b));
                    result[i] = hex.toString();
                }
                return result;
            }
        } catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException e) {
            // no fingerprint then
        }
        return new String[1];
    }
}
