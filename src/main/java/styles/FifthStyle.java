package styles;

import com.evlanor.tool.qrcodegen.R;

/**
 * Preview image of box style 4 in the style dialog.
 */
public class FifthStyle {

    public static int previewImage = R.drawable.box_style_preview_5;
}
