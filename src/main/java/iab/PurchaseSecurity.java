/*
 * A process-wide singleton holding one purchase at a time. Every accessor is synchronized on the
 * instance, so a value written on one thread is seen by a reader on another.
 */
package iab;

/**
 * The purchase in progress: the product chosen on the purchase screen and the nonce the licence
 * service gave for it. The product is set before the nonce is asked for, the purchase flow starts
 * once the nonce is set.
 */
public class PurchaseSecurity {

    private static PurchaseSecurity instance;

    private String sku = "";
    private int subType;
    private String nonce = "";

    private PurchaseSecurity() {
    }

    public static synchronized PurchaseSecurity getInstance() {
        // Lazy creation under the class lock ensures that only one instance is ever made.
        if (instance == null) {
            instance = new PurchaseSecurity();
        }
        return instance;
    }

    /** A new product drops the nonce of the previous one. */
    public synchronized void setProduct(String sku, int subType) {
        // Clearing the nonce here means a nonce set before this call is not kept for the new sku.
        this.sku = sku;
        this.subType = subType;
        this.nonce = "";
    }

    public synchronized void setNonce(String nonce) {
        this.nonce = nonce;
    }

    public synchronized String getSku() {
        return sku;
    }

    public synchronized int getSubType() {
        return subType;
    }
}
