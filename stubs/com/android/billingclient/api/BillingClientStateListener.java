// Stand-in for the Play Billing library, which this build cannot have: it connects, owns no
// purchase and refuses every purchase flow, so nothing is ever paid.
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(int responseCode);

    void onBillingServiceDisconnected();
}
