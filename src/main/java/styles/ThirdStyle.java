package styles;

import com.evlanor.tool.qrcodegen.R;

/**
 * Preview image of box style 2 in the style dialog.
 */
public class ThirdStyle {

    public static int previewImage = R.drawable.box_style_preview_3;
}
