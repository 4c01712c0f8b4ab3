/* Stand-in for the billing helper's inventory (see IabHelper): the details of the queried SKUs. */
package com.android.util;

import java.util.HashMap;
import java.util.Map;

public class Inventory {
    private final Map<String, SkuDetails> details = new HashMap<String, SkuDetails>();

    void addSkuDetails(SkuDetails d) {
        details.put(d.getSku(), d);
    }

    public SkuDetails getSkuDetails(String sku) {
        return details.get(sku);
    }
}
