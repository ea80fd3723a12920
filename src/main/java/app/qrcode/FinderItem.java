package app.qrcode;

/**
 * A finder eye: style 0 plain squares, 1 drawableId stretched over each corner block.
 */
public class FinderItem {

    public int style;
    public int drawableId;
    public boolean vipOnly;

    public FinderItem(int style, int drawableId, boolean vipOnly) {
        this.style = style;
        this.drawableId = drawableId;
        this.vipOnly = vipOnly;
    }
}
