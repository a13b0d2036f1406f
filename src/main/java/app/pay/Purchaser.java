package app.pay;

import android.app.Activity;

/**
 * Starts the payment for one goods item of the plan tab.
 */
public interface Purchaser {
    /**
     * Returns before the payment result is known.
     */
    void purchase(Activity activity, String userId, String goodsId);
}
