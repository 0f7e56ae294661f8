/*
 * Stand-in for the app store's billing service (not reachable here): no purchase is ever paid.
 */
package com.welrovik.standin;

public final class Billing {
    private Billing() {
    }

    /** Whether the user paid for the product: never, here. */
    public static boolean purchase(String productId) {
        return false;
    }
}
