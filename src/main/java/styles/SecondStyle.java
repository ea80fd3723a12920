package styles;

import com.evlanor.tool.qrcodegen.R;

/**
 * Preview image of box style 1 in the style dialog.
 */
public class SecondStyle {

    public static int previewImage = R.drawable.box_style_preview_2;
}
