/*
 * Builds the 11-character hash that the SMS Retriever looks for in a verification message. For
 * each signing certificate of the installed package it joins the package name and the
 * certificate's text form with a space, takes SHA-256 of that, keeps 9 bytes and Base64-encodes
 * them. A package that cannot be found gives an empty list, and a hash that fails is left out.
 */
package app.util;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Computes the 11-character app hash that the SMS Retriever expects at the end of a verification
 * message, from the package name and each signing certificate of this app.
 */
public class AppSignatureHelper extends ContextWrapper {

    /**
     * 9 bytes are 72 bits, which Base64 writes as exactly 12 characters with no padding.
     */
    private static final int NUM_HASHED_BYTES = 9;
    /**
     * Cutting those 12 characters to 11 gives the length the retriever matches.
     */
    private static final int NUM_BASE64_CHAR = 11;

    public AppSignatureHelper(Context context) {
        super(context);
    }

    /**
     * One hash per signature of this package; empty when the signatures cannot be read.
     */
    public ArrayList<String> getAppSignatures() {
        ArrayList<String> appCodes = new ArrayList<>();
        try {
            String packageName = getPackageName();
            PackageManager packageManager = getPackageManager();
            // GET_SIGNATURES returns every certificate the package was signed with, so one hash is
            // produced per certificate.
            Signature[] signatures = packageManager.getPackageInfo(packageName,
                    PackageManager.GET_SIGNATURES).signatures;
            for (Signature signature : signatures) {
                String hash = hash(packageName, signature.toCharsString());
                if (hash != null) {
                    appCodes.add(hash);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        return appCodes;
    }

    /**
     * SHA-256 of "packageName signature", first 9 bytes, Base64 without padding or wrapping,
     * cut to 11 characters.
     */
    private static String hash(String packageName, String signature) {
        String appInfo = packageName + " " + signature;
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
            messageDigest.update(appInfo.getBytes(Charset.forName("UTF-8")));
            byte[] hashSignature = Arrays.copyOfRange(messageDigest.digest(), 0, NUM_HASHED_BYTES);
            String base64Hash = Base64.encodeToString(hashSignature, Base64.NO_PADDING | Base64.NO_WRAP);
            return base64Hash.substring(0, NUM_BASE64_CHAR);
        } catch (Exception e) {
            return null;
        }
    }
}
