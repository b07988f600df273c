// Stand-in for Google Play billing: the answer of a billing call (0 = OK, 1 or -1005 = cancelled by
// the user, the other Play and helper codes as failures) and, after a purchase, the licence
// service's answer about it.
package iab;

public class BillingResult {

    /** The licence service's answer about a purchase: response 0 = accepted, -1 = none yet. */
    public static class PurchaseData {
        public int response = -1;
        public int productId;
        public String appId = "";
        public int module;
        public int newFile;
    }

    private final int response;
    private final String message;
    private final PurchaseData purchaseData;

    public BillingResult(int response, String message) {
        this(response, message, new PurchaseData());
    }

    public BillingResult(int response, String message, PurchaseData purchaseData) {
        this.response = response;
        this.message = message;
        this.purchaseData = purchaseData;
    }

    public boolean isSuccess() {
        return response == 0;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    public int getResponse() {
        return response;
    }

    public PurchaseData getPurchaseData() {
        return purchaseData;
    }

    @Override
    public String toString() {
        return "BillingResult: " + message + " (" + response + ")";
    }
}
