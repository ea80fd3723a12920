package codelist;

import android.view.View;

public interface ItemActionListener {

    /**
     * Called when a row is tapped, with the row's view as the menu anchor.
     */
    void showItemMenu(View v, CodeItem item);
}
