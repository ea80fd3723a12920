package app.qrcode;

/**
 * A module shape: style 0 square, 1 circle, 2 triangle, 3 inverted triangle, 99 drawableId as a
 * bitmap. iconRes is the picture shown in the list.
 */
public class OptionItem {

    public int style;
    public int drawableId;
    public int iconRes;
    public boolean vipOnly;

    public OptionItem(int style, int drawableId, boolean vipOnly) {
        this(style, drawableId, drawableId, vipOnly);
    }

    public OptionItem(int style, int drawableId, int iconRes, boolean vipOnly) {
        this.style = style;
        this.drawableId = drawableId;
        this.iconRes = iconRes;
        this.vipOnly = vipOnly;
    }
}
