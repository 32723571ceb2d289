/*
 * Asks SafetyNet to attest a random 32-byte nonce and reports the verdict flags to a callback. The
 * answer counts only when its payload parses and carries this app's package name and the same
 * nonce, compared as NO_WRAP Base64 text. A payload that fails to parse also ends as error 1001.
 * lastResponse keeps the last accepted answer and is left unchanged on any error.
 */
package com.ralbelix.apkextractor.safetynet

import android.content.Context
import android.util.Base64

import com.google.android.gms.safetynet.SafetyNet

import java.security.SecureRandom

/**
 * Runs a SafetyNet attestation with a fresh nonce and checks that the answer carries that nonce
 * and this app's package. Errors: 999 the request failed, 1001 the answer failed the check.
 */
class SafetyNetHelper(private val apiKey: String) {

    interface Callback {
        fun onError(errorCode: Int, errorMessage: String)
        fun onSuccess(ctsProfileMatch: Boolean, basicIntegrity: Boolean)
    }

    var lastResponse: SafetyNetResponse? = null
        private set

    fun request(context: Context, callback: Callback) {
        // A new nonce for each call ties the answer to this request.
        val nonce = ByteArray(32).also { SecureRandom().nextBytes(it) }
        SafetyNet.getClient(context).attest(nonce, apiKey)
            .addOnSuccessListener { attestation ->
                val response = try {
                    SafetyNetResponse(attestation.jwsResult)
                } catch (e: Exception) {
                    null
                }
                if (response != null &&
                    response.nonce == Base64.encodeToString(nonce, Base64.NO_WRAP) &&
                    response.apkPackageName == context.packageName
                ) {
                    lastResponse = response
                    callback.onSuccess(response.isCtsProfileMatch, response.isBasicIntegrity)
                } else {
                    callback.onError(1001, "The response does not match this request")
                }
            }
            .addOnFailureListener { e -> callback.onError(999, e.message ?: e.toString()) }
    }
}
