/*
 * Gives a yes-or-no answer for one purchase, so callers only see a Boolean and a log line. The
 * public key is rebuilt from the string resource on every call. Decoding and verifying run inside
 * one try block, so every failure along the way becomes false.
 */
package com.syvinor.tamilapp.subscription.presenter

import android.util.Base64
import com.syvinor.tamilapp.R
import com.syvinor.tamilapp.application.AppController
import logging.Logger
import java.security.KeyFactory
import java.security.PublicKey
import java.security.Signature
import java.security.spec.X509EncodedKeySpec

/**
 * Checks that a purchase's JSON was signed by the billing service: an RSA (SHA1withRSA) signature
 * over the purchase's original JSON, checked with the app's Base64 public key
 * (R.string.billing_base64_public_key). Anything missing or malformed fails the check.
 */
object SignatureVerifier {

    private const val TAG = "SignatureVerifier"
    private const val KEY_FACTORY_ALGORITHM = "RSA"
    private const val SIGNATURE_ALGORITHM = "SHA1withRSA"

    fun verifyPurchase(signedData: String?, signature: String?): Boolean {
        if (signedData.isNullOrEmpty() || signature.isNullOrEmpty()) {
            Logger.log(TAG, "Purchase verification failed: missing data.")
            return false
        }
        // Exceptions here are caught and turned into false: a key that is not valid Base64 or
        // X.509 RSA, a signature that is not Base64, or a missing algorithm.
        return try {
            val base64PublicKey = AppController.getInstance().getString(R.string.billing_base64_public_key)
            // An empty key resource returns false before KeyFactory is reached.
            if (base64PublicKey.isEmpty()) {
                return false
            }
            val verifier = Signature.getInstance(SIGNATURE_ALGORITHM)
            verifier.initVerify(generatePublicKey(base64PublicKey))
            // The verified bytes are the UTF-8 encoding of the text as given, so the JSON must
            // arrive byte for byte as it was signed.
            verifier.update(signedData.toByteArray(Charsets.UTF_8))
            verifier.verify(Base64.decode(signature, Base64.DEFAULT))
        } catch (e: Exception) {
            Logger.log(TAG, "Purchase verification failed: ${e.localizedMessage}")
            false
        }
    }

    /**
     * Decodes the Base64 text to DER bytes and reads them as an X.509 RSA public key; malformed
     * input throws, and verifyPurchase catches it.
     */
    private fun generatePublicKey(encodedPublicKey: String): PublicKey {
        val decodedKey = Base64.decode(encodedPublicKey, Base64.DEFAULT)
        return KeyFactory.getInstance(KEY_FACTORY_ALGORITHM).generatePublic(X509EncodedKeySpec(decodedKey))
    }
}
