// Stand-in for Google Play billing: the store's product details and purchases. It starts empty
// (no details, nothing paid); only a test's own call adds details or a purchase.
package iab;

import java.util.HashMap;
import java.util.Map;

public class Inventory {

    private final Map<String, Purchase> details = new HashMap<String, Purchase>();
    private final Map<String, PurchaseRecord> purchases = new HashMap<String, PurchaseRecord>();

    public boolean hasDetails(String sku) {
        return details.containsKey(sku);
    }

    public Purchase getDetails(String sku) {
        return details.get(sku);
    }

    public boolean hasPurchase(String sku) {
        return purchases.containsKey(sku);
    }

    /** The purchase of the product, or null. */
    public PurchaseRecord getPurchaseInfo(String sku) {
        return purchases.get(sku);
    }

    public void addDetails(Purchase product) {
        details.put(product.getSku(), product);
    }

    public void addPurchase(PurchaseRecord purchase) {
        purchases.put(purchase.getSku(), purchase);
    }
}
