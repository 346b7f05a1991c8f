package billing;

import android.app.Activity;

import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the app store's billing service, which can't be reached here: it offers the one
 * upgrade and answers every purchase as unpaid.
 */
public class BillingHelper {
    public static final String FULL_VERSION = "full_version";

    public List<String> querySkuDetails() {
        return Collections.singletonList(FULL_VERSION);
    }

    /** @return whether the sku was paid for */
    public boolean purchase(Activity activity, String sku) {
        return false;
    }
}
