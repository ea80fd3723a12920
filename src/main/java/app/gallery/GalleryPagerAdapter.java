/*
 * Builds the four gallery pages, each a StyleFragment over the shared styles list filtered to one
 * tag. Every new page receives the styles, vipEnabled and listener values current at its creation,
 * so setStyles and setListener must run before the pager first creates pages.
 */
package app.gallery;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import java.util.ArrayList;

public class GalleryPagerAdapter extends FragmentStateAdapter {

    private ArrayList styles;
    private boolean vipEnabled;
    private OnStyleClickListener listener;

    public GalleryPagerAdapter(Fragment fragment, boolean vipEnabled) {
        super(fragment);
        this.vipEnabled = vipEnabled;
    }

    @Override
    public Fragment createFragment(int i) {
        // Positions 1 to 3 map to life, animal and festival; position 0 and any other value give
        // basic, the same mapping as the dialog's tab icons.
        switch (i) {
            case 1:
                StyleFragment f = new StyleFragment(this.styles, "life", this.vipEnabled);
                f.setListener(listener);
                return f;
            case 2:
                StyleFragment f2 = new StyleFragment(this.styles, "animal", this.vipEnabled);
                f2.setListener(listener);
                return f2;
            case 3:
                StyleFragment f3 = new StyleFragment(this.styles, "festival", this.vipEnabled);
                f3.setListener(listener);
                return f3;
            default:
                StyleFragment f0 = new StyleFragment(this.styles, "basic", this.vipEnabled);
                f0.setListener(listener);
                return f0;
        }
    }

    public void setListener(OnStyleClickListener listener) {
        this.listener = listener;
    }

    public void setStyles(ArrayList styles) {
        this.styles = styles;
    }

    @Override
    public int getItemCount() {
        return 4;
    }
}
