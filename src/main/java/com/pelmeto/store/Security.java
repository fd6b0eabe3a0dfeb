package com.pelmeto.store;

import android.text.TextUtils;
import android.util.Base64;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * Checks that a purchase was signed by the store: an RSA signature (SHA1withRSA) of the purchase
 * JSON under the app's Base64 X.509 public key.
 */
public class Security
{
    protected static final String KEY_FACTORY_ALGORITHM = "RSA";
    protected static final String SIGNATURE_ALGORITHM = "SHA1withRSA";

    /**
     * True only when the signature matches. Empty input or a signature that can't be decoded is
     * false; a key that can't be read throws IOException.
     */
    public static boolean verifyPurchase(String base64PublicKey, String signedData, String signature) throws IOException
    {
        // This is checked before the key is parsed, so an empty key gives false rather than
        // IOException.
        if (TextUtils.isEmpty(base64PublicKey) || TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signature))
        {
            return false;
        }

        PublicKey key = generatePublicKey(base64PublicKey);
        try
        {
            Signature verifier = Signature.getInstance(SIGNATURE_ALGORITHM);
            verifier.initVerify(key);
            // The signature covers the exact UTF-8 bytes of the JSON, so any reformatting of that
            // text makes verify return false.
            verifier.update(signedData.getBytes("UTF-8"));
            // Bad Base64 throws IllegalArgumentException, which the catch below turns into false.
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        }
        catch (IllegalArgumentException | GeneralSecurityException e)
        {
            return false;
        }
    }

    protected static PublicKey generatePublicKey(String base64PublicKey) throws IOException
    {
        try
        {
            byte[] decodedKey = Base64.decode(base64PublicKey, Base64.DEFAULT);
            return KeyFactory.getInstance(KEY_FACTORY_ALGORITHM).generatePublic(new X509EncodedKeySpec(decodedKey));
        }
        catch (IllegalArgumentException | GeneralSecurityException e)
        {
            // The error is wrapped so that a bad key is told apart from a signature that merely
            // fails to match.
            throw new IOException("Invalid public key", e);
        }
    }
}
