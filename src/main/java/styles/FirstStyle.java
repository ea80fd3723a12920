package styles;

import com.evlanor.tool.qrcodegen.R;

/**
 * Preview image of box style 0 in the style dialog.
 */
public class FirstStyle {

    public static int previewImage = R.drawable.box_style_preview_1;
}
