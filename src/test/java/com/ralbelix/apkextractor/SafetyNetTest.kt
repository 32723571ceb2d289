/*
 * Tests SafetyNetCheckerActivity. A tap on the run button starts an attestation, and the verdict
 * fills the result views once the main looper idles. Two shadows replace platform pieces.
 * FakeSafetyNet answers with a fixed token or fails, depending on its offline flag. NoPlayServices
 * reports Play services missing, which the activity shows at launch.
 */
package com.ralbelix.apkextractor

import android.content.Context
import android.os.*
import android.util.Base64
import android.view.View
import android.widget.TextView
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.safetynet.SafetyNetApi.AttestationResponse
import com.google.android.gms.safetynet.SafetyNetClient
import com.google.android.gms.tasks.*
import com.ralbelix.apkextractor.safetynet.SafetyNetCheckerActivity
import org.junit.Assert.assertEquals
import org.junit.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.*
import java.io.IOException

@RunWith(RobolectricTestRunner::class)
class SafetyNetTest {
    private lateinit var a: SafetyNetCheckerActivity
    /**
     * The activity is built after any Config shadows are active, so NoPlayServices already applies
     * during onCreate.
     */
    @Before fun open() { a = Robolectric.buildActivity(SafetyNetCheckerActivity::class.java).setup().get() }

    private fun text(id: Int) = a.findViewById<TextView>(id).text.toString()

    private fun runTest() {
        a.findViewById<View>(R.id.tvRunTestInit).performClick()
        // Task listeners added without an executor run on the main thread, so idling delivers the
        // result before any text is read.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test fun runsTheAttestationAndShowsTheVerdict() {
        assertEquals("Your ${Build.MODEL}", text(R.id.tvDeviceName))
        runTest()
        // Without a shadow, every check reads Success and the device status reads Passed.
        assertEquals(listOf("Success", "Success", "Success", "Passed"),
            listOf(R.id.tvCtsProfileMatch, R.id.tvBasicIntegrity, R.id.tvResponseSignature, R.id.tvDeviceStatus).map(::text))
        // The summary is the safety_results string formatted with two true values.
        assertEquals(a.getString(R.string.safety_results, true, true), text(R.id.results))
    }

    @Test @Config(shadows = [FakeSafetyNet::class])
    fun showsRejectedAndFailedAttestations() {
        FakeSafetyNet.offline = false
        runTest()
        // The request succeeds, but the fixed token fails the activity's validation.
        assertEquals("SafetyNet request: success\nResponse validation: fail\n", text(R.id.results))
        FakeSafetyNet.offline = true
        runTest()
        // A failed task shows the networking hint in results and the exception message in
        // resultsNote.
        assertEquals("SafetyNet request failed\n(This could be a networking issue.)\n", text(R.id.results))
        assertEquals("Error Msg:\nno network", text(R.id.resultsNote))
    }

    @Test @Config(shadows = [NoPlayServices::class])
    fun saysWhenPlayServicesAreMissing() {
        // The availability check runs at launch, so the note is filled without tapping run.
        assertEquals("Error Msg:\nGooglePlayServices is not available on this device.\n\nThis SafetyNet test will not work",
            text(R.id.resultsNote))
    }

    @Implements(GoogleApiAvailability::class)
    class NoPlayServices {
        @Implementation fun isGooglePlayServicesAvailable(context: Context) = ConnectionResult.SERVICE_MISSING
    }

    /** Attests for another nonce, or fails. */
    @Implements(SafetyNetClient::class)
    class FakeSafetyNet {
        /**
         * offline lives in the companion because Robolectric creates the shadow instances itself;
         * the test flips it between runs.
         */
        companion object { var offline = false }
        @Implementation
        fun attest(nonce: ByteArray, apiKey: String): Task<AttestationResponse> {
            if (offline) return Tasks.forException(IOException("no network"))
            // The token has three dot-separated parts; the middle one is the payload in URL-safe
            // Base64 without line wrapping, as a JWS compact token has.
            val payload = """{"nonce":"b3RoZXI=","apkPackageName":"com.ralbelix.apkextractor"}"""
            return Tasks.forResult(AttestationResponse("e30." + Base64.encodeToString(payload.toByteArray(), Base64.URL_SAFE or Base64.NO_WRAP) + ".c2ln"))
        }
    }
}
