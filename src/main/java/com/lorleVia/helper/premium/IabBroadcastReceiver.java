/*
 * A listener contract with one callback for purchase-change broadcasts.
 */
package com.lorleVia.helper.premium;

public class IabBroadcastReceiver {
    /**
     * Told when the store reports a purchase change.
     */
    public interface IabBroadcastListener {
        void onBroadcastReceived();
    }
}
