// Stand-in for Google Play billing: one purchase the store knows of ("inapp" or "subs"). Play
// cannot be reached here; only a test makes these.
package iab;

public class PurchaseRecord {

    private final String itemType;
    private final String sku;
    private final boolean autoRenewing;

    public PurchaseRecord(String itemType, String sku, boolean autoRenewing) {
        this.itemType = itemType;
        this.sku = sku;
        this.autoRenewing = autoRenewing;
    }

    public String getItemType() {
        return itemType;
    }

    public String getSku() {
        return sku;
    }

    public boolean isAutoRenewing() {
        return autoRenewing;
    }
}
