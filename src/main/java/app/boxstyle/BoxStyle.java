/*
 * Pairs a style id, which is passed on when the style is chosen, with the drawable resource shown
 * as its preview.
 */
package app.boxstyle;

public class BoxStyle {

    public int styleId;
    public int imageRes;

    public BoxStyle(int styleId, int imageRes) {
        this.styleId = styleId;
        this.imageRes = imageRes;
    }
}
