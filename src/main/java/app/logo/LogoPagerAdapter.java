/*
 * Creates the eight pages of the logo dialog, one LogoListFragment per category key. setLogos and
 * setListener must be called before pages are created, because createFragment hands both to each
 * new page; the unlocked flag is fixed at construction.
 */
package app.logo;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import java.util.ArrayList;

public class LogoPagerAdapter extends FragmentStateAdapter {

    private LogoSelectListener listener;
    private boolean unlocked;
    private ArrayList logos;

    public LogoPagerAdapter(Fragment fragment, boolean unlocked) {
        super(fragment);
        this.unlocked = unlocked;
    }

    @Override
    public int getItemCount() {
        // Fixed at eight: position 0 is basic and positions 1 to 7 are the categories in
        // createFragment, which the dialog's tab icons must match.
        return 8;
    }

    @Override
    public Fragment createFragment(int position) {

        LogoListFragment frag;

        // Each page receives the full list and filters it by its own key; positions outside 1 to 7
        // fall through to basic.
        switch(position) {
            case 1:
                frag = new LogoListFragment(logos,"christmas", unlocked);
                frag.setListener(listener);
                break;
            case 2:
                frag = new LogoListFragment(logos,"finance", unlocked);
                frag.setListener(listener);
                break;
            case 3:
                frag = new LogoListFragment(logos,"person", unlocked);
                frag.setListener(listener);
                break;
            case 4:
                frag = new LogoListFragment(logos,"valentine", unlocked);
                frag.setListener(listener);
                break;
            case 5:
                frag = new LogoListFragment(logos,"hygiene", unlocked);
                frag.setListener(listener);
                break;
            case 6:
                frag = new LogoListFragment(logos,"emoji", unlocked);
                frag.setListener(listener);
                break;
            case 7:
                frag = new LogoListFragment(logos,"sport", unlocked);
                frag.setListener(listener);
                break;
            default:
                frag = new LogoListFragment(logos,"basic", unlocked);
                frag.setListener(listener);
                break;
        }

        return frag;
    }

    public void setListener(LogoSelectListener listener) {
        this.listener = listener;
    }

    public void setLogos(ArrayList logos) {
        this.logos = logos;
    }

}
