// Stand-in for Play services' SafetyNet on the device, which this build cannot have. attest answers,
// on the main thread, as a clean device would: a JWS whose payload carries the given nonce, the
// calling package, a timestamp, ctsProfileMatch and basicIntegrity; its signature part is a SHA-256
// digest of header.payload, since no Google key signs it here.
package com.google.android.gms.safetynet;

import android.content.Context;
import android.util.Base64;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONObject;

import java.security.MessageDigest;
import java.util.concurrent.Callable;

public class SafetyNetClient {
    private static final int JWS_FLAGS = Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING;
    private final Context context;

    SafetyNetClient(Context context) {
        this.context = context;
    }

    public Task<SafetyNetApi.AttestationResponse> attest(final byte[] nonce, String apiKey) {
        return Tasks.call(new Callable<SafetyNetApi.AttestationResponse>() {
            @Override
            public SafetyNetApi.AttestationResponse call() throws Exception {
                JSONObject payload = new JSONObject()
                        .put("nonce", Base64.encodeToString(nonce, Base64.NO_WRAP))
                        .put("timestampMs", System.currentTimeMillis())
                        .put("apkPackageName", context.getPackageName())
                        .put("ctsProfileMatch", true)
                        .put("basicIntegrity", true);
                String signed = Base64.encodeToString("{\"alg\":\"RS256\"}".getBytes("UTF-8"), JWS_FLAGS)
                        + "." + Base64.encodeToString(payload.toString().getBytes("UTF-8"), JWS_FLAGS);
                byte[] digest = MessageDigest.getInstance("SHA-256").digest(signed.getBytes("UTF-8"));
                return new SafetyNetApi.AttestationResponse(signed + "." + Base64.encodeToString(digest, JWS_FLAGS));
            }
        });
    }
}
