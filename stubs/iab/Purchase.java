// Stand-in for Google Play billing: the store's details of one product (id, title, description,
// price). Play cannot be reached here; only a test makes these.
package iab;

public class Purchase {

    private final String sku;
    private final String title;
    private final String description;
    private final String price;

    public Purchase(String sku, String title, String description, String price) {
        this.sku = sku;
        this.title = title;
        this.description = description;
        this.price = price;
    }

    public String getSku() {
        return sku;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getPrice() {
        return price;
    }
}
