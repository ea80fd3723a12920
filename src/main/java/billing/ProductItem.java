package billing;

import com.android.billingclient.api.ProductDetails;

/**
 * One row of the shop: the title to show and the product it buys.
 */
public class ProductItem {

    public String title;
    public ProductDetails details;

    public ProductItem(String title, ProductDetails details) {
        this.title = title;
        this.details = details;
    }
}
