/* Stand-in for the billing helper's purchase (see IabHelper): the SKU and the payload it was sent with. */
package com.android.util;

public class Purchase {
    private final String sku;
    private final String developerPayload;

    Purchase(String sku, String developerPayload) {
        this.sku = sku;
        this.developerPayload = developerPayload;
    }

    public String getSku() {
        return sku;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public String toString() {
        return "Purchase(" + sku + ")";
    }
}
