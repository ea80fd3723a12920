/*
 * Mutable record of one gallery style, built by GalleryRepository from JSON; tag selects the pager
 * page that lists it and vip marks it for a lock or star badge.
 */
package app.gallery;

public class GalleryItem {
    public String style;
    public int imageRes;
    public int styleRes;
    public int offsetX;
    public int offsetY;
    public int size;
    public String tag;
    public boolean vip;

    public GalleryItem(String style, int imageRes, int styleRes, int offsetX, int offsetY,
                       int size, String tag, boolean vip) {
        this.style = style;
        this.imageRes = imageRes;
        this.styleRes = styleRes;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.size = size;
        this.tag = tag;
        this.vip = vip;
    }
}
