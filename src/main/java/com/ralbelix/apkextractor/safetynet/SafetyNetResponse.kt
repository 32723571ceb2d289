/*
 * Parses the middle part of a JWS string as URL-safe Base64 JSON and exposes its verdict fields;
 * missing text fields read as empty and missing flags as false.
 */
package com.ralbelix.apkextractor.safetynet

import android.util.Base64
import org.json.JSONObject

/**
 * The verdict of one SafetyNet attestation, read from its JWS (header.payload.signature).
 */
class SafetyNetResponse(jws: String) {
    private val parts = jws.split(".")
    /**
     * A string with no dot throws here, and SafetyNetHelper turns that into error 1001.
     */
    private val payload = JSONObject(String(Base64.decode(parts[1], Base64.URL_SAFE)))

    val nonce: String = payload.optString("nonce")
    val apkPackageName: String = payload.optString("apkPackageName")
    val isCtsProfileMatch = payload.optBoolean("ctsProfileMatch")
    val isBasicIntegrity = payload.optBoolean("basicIntegrity")
    val responseSignature: String? = parts.getOrNull(2)?.ifEmpty { null }
}
