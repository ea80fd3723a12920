/*
 * Builds the dialog's four pages. Each is a ColorPageFragment that filters the shared colors by
 * one type string and forwards taps to listener. setColors and setListener must be called before
 * the pager asks for pages, since createFragment reads both fields at that moment.
 */
package colorpicker;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import java.util.ArrayList;

public class ColorPagerAdapter extends FragmentStateAdapter
{
    private ArrayList colors;
    private ColorSelectListener listener;
    private boolean showLock;

    public ColorPagerAdapter(Fragment fragment, boolean showLock)
    {
        super(fragment);
        this.showLock = showLock;
    }

    @Override
    public Fragment createFragment(int position)
    {
        switch(position)
        {
            // Placed first, but only reached for positions other than 1, 2 and 3, so position 0
            // gets the basic page.
            default:
            {
                ColorPageFragment frag = new ColorPageFragment(colors, "basic", showLock);
                frag.setListener(listener);
                return frag;
            }
            case 1:
            {
                ColorPageFragment frag = new ColorPageFragment(colors, "gradient", showLock);
                frag.setListener(listener);
                return frag;
            }
            case 2:
            {
                ColorPageFragment frag = new ColorPageFragment(colors, "vgradient", showLock);
                frag.setListener(listener);
                return frag;
            }
            case 3:
            {
                ColorPageFragment frag = new ColorPageFragment(colors, "rgradient", showLock);
                frag.setListener(listener);
                return frag;
            }
        }
    }

    @Override
    public int getItemCount()
    {
        // Fixed at four, matching the cases in createFragment and the tab icons in
        // ColorDialogFragment.
        return 4;
    }

    public void setListener(ColorSelectListener listener)
    {
        this.listener = listener;
    }

    public void setColors(ArrayList colors)
    {
        this.colors = colors;
    }

}
