/*
 * Callback for a tap on a shop row, with that row's product.
 */
package billing;

public interface ProductSelectListener {

    void onProductSelected(ProductItem product);
}
