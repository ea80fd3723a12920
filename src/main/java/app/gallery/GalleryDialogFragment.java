/*
 * Shows a dialog with a cancel button, a gallery button and a four-page tabbed pager of style
 * grids. The listener and vip flag come from the two-argument constructor and the item list from
 * setStyles, which has to be called before onCreateView hands it to GalleryPagerAdapter. The
 * fragment itself is the OnStyleClickListener passed down through that adapter, each StyleFragment
 * and StyleAdapter to the cell holders, so a tapped item arrives in onStyleClick. There, and on
 * the gallery button, the dialog is dismissed and the GalleryDialogListener is then called.
 */
package app.gallery;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.fragment.app.DialogFragment;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.evlanor.tool.qrcodegen.R;

import java.util.ArrayList;

public class GalleryDialogFragment extends DialogFragment implements OnStyleClickListener,
    View.OnClickListener {

    /**
     * Set only through setStyles and never saved in the Bundle.
     */
    private ArrayList styles;
    private boolean vipEnabled;
    private GalleryDialogListener listener;

    /**
     * For the system, which recreates a shown dialog without its arguments; onCreate closes it.
     */
    public GalleryDialogFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            dismiss();
        }
    }

    public GalleryDialogFragment(GalleryDialogListener listener, boolean vipEnabled) {
        this.listener = listener;
        this.vipEnabled = vipEnabled;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                   ViewGroup container,
                   Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.gallery_dialog, container);
        ((AppCompatButton) root.findViewById(R.id.cancel_btn)).setOnClickListener(this);
        ((AppCompatImageButton) root.findViewById(R.id.gallery_btn)).setOnClickListener(this);

        // The list must already be set: the adapter passes it to every StyleFragment, whose
        // constructor reads its size.
        GalleryPagerAdapter adapter = new GalleryPagerAdapter(this, this.vipEnabled);
        adapter.setStyles(this.styles);
        adapter.setListener(this);
        ViewPager2 viewPager = root.findViewById(R.id.pager);
        viewPager.setAdapter(adapter);
        viewPager.setUserInputEnabled(true);

        TabLayout tabLayout = root.findViewById(R.id.tab_layout);
        // The two true flags are autoRefresh and smoothScroll; the lambda gives each tab its icon
        // by position.
        new TabLayoutMediator(
                tabLayout,
                viewPager,
                true,
                true,
                (tab, position) -> configureTab(tab, position)).attach();

        return root;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStyleClick(GalleryItem item) {
        // dismiss() runs before the listener is told, for both item taps and the gallery button.
        dismiss();
        // Null in an instance made by the no-argument constructor.
        if (this.listener != null) {
            this.listener.onStyleSelected(item);
        }
    }

    public void setStyles(ArrayList styles) {
        this.styles = styles;
    }

    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }
        // Any other clicked view id is ignored.
        int id = v.getId();
        if (id == R.id.cancel_btn) {
            dismiss();
        } else if (id == R.id.gallery_btn) {
            dismiss();
            if (this.listener != null) {
                this.listener.onGalleryClick();
            }
        }
    }

    /**
     * Positions match the tags in GalleryPagerAdapter.createFragment: 1 life, 2 animal, 3 festival. Position 0
     * and any other position get the basic icon.
     */
    private static void configureTab(TabLayout.Tab tab, int position) {
        switch(position) {
            case 1:
                tab.setIcon(R.drawable.style_life);
                break;
            case 2:
                tab.setIcon(R.drawable.style_animal);
                break;
            case 3:
                tab.setIcon(R.drawable.style_festival);
                break;
            default:
                tab.setIcon(R.drawable.style_basic);
        }
    }
}
