// Stand-in for the Play Billing library, which this build cannot have: it connects, owns no
// purchase and refuses every purchase flow, so nothing is ever paid.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(int responseCode, List<Purchase> purchases);
}
