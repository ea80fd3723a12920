package styles;

import com.evlanor.tool.qrcodegen.R;

/**
 * Preview image of box style 3 in the style dialog.
 */
public class FourthStyle {

    public static int previewImage = R.drawable.box_style_preview_4;
}
