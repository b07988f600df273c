/*
 * Immutable model of one row of the purchase list. The Play fields (sku, title, description,
 * price) are read from the Purchase object and come back as empty strings when there is none. The
 * licence-service fields are stored directly.
 */
package iab;

/**
 * One row of the purchase screen: a product of the licence service merged with its Google Play
 * details, or (made with the article number alone) the row that opens the licence key dialog.
 */
public class ProductItem {

    private final Purchase details;
    private final String imageUrl;
    private final String link;
    private final String artNr;
    private final int subType;
    private final int sortOrder;
    private final boolean purchased;
    private final boolean renewing;

    /** A row without Play details: one-time type (subType 0), no image, no link. */
    public ProductItem(String artNr) {
        // This row has sort order 9999 and is neither purchased nor renewing. Because details is
        // null, its sku, title, description and price all read as empty.
        this(null, "", "", "", artNr, 0, 9999, false, false);
    }

    /** image2 is the service's second picture; the list shows only image1. */
    public ProductItem(Purchase details, String image1, String image2, String link, String artNr,
                       int subType, int sortOrder, boolean purchased, boolean renewing) {
        this.details = details;
        // A null image or link becomes an empty string, so these getters never return null. artNr
        // is stored as given.
        this.imageUrl = image1 == null ? "" : image1;
        this.link = link == null ? "" : link;
        this.artNr = artNr;
        this.subType = subType;
        this.sortOrder = sortOrder;
        this.purchased = purchased;
        this.renewing = renewing;
    }

    public String getSku() {
        // Each Play getter checks for missing details, so the key-dialog row works without a
        // Purchase.
        return details == null ? "" : details.getSku();
    }

    public String getTitle() {
        return details == null ? "" : details.getTitle();
    }

    public String getDescription() {
        return details == null ? "" : details.getDescription();
    }

    public String getPrice() {
        return details == null ? "" : details.getPrice();
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getLink() {
        return link;
    }

    public String getArtNr() {
        return artNr;
    }

    /** 0 for a one-time product, any other value for a subscription. */
    public int getSubType() {
        return subType;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public boolean isPurchased() {
        return purchased;
    }

    public boolean isRenewing() {
        return renewing;
    }
}
