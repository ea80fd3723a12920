package styles;

import com.evlanor.tool.qrcodegen.R;

/**
 * Preview image of box style 5 in the style dialog.
 */
public class SixthStyle {

    public static int previewImage = R.drawable.box_style_preview_6;
}
