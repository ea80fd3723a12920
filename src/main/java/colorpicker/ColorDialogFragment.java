/*
 * Hosts the color picker as a dialog with four tabbed pages, one per color type, built by
 * ColorPagerAdapter over the shared colors list. Every page reports taps back to this fragment
 * through ColorSelectListener. The fragment then closes itself and hands the item to the
 * ColorDialogCallback, or calls onProRequired when the item is locked and pro is not unlocked. The
 * same proUnlocked flag also goes to the pages as showLock, which chooses the locked badge.
 * setProUnlocked must be called before the view is created for the badges to follow it.
 */
package colorpicker;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.DialogFragment;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import java.util.ArrayList;

public class ColorDialogFragment
        extends DialogFragment implements ColorSelectListener, View.OnClickListener
{
    private ColorDialogCallback callback;
    private ArrayList colors;
    private boolean proUnlocked;

    /**
     * For the system, which recreates a shown dialog without its arguments; onCreate closes it.
     */
    public ColorDialogFragment()
    {
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Only the second constructor fills colors and callback, and they are plain fields, so an
        // instance rebuilt from saved state has neither.
        if(savedInstanceState != null)
            dismiss();
    }

    public ColorDialogFragment(ArrayList colors, ColorDialogCallback callback)
    {
        this.colors = colors;
        this.callback = callback;
        proUnlocked = false;
    }

    /**
     * Positions 0 to 3 match ColorPagerAdapter's basic, gradient, vgradient and rgradient pages;
     * any other position falls back to the basic icon.
     */
    private static void setTabIcon(TabLayout.Tab tab, int pos)
    {
        switch(pos)
        {
            case 0: tab.setIcon(com.evlanor.tool.qrcodegen.R.drawable.color_basic); break;
            case 1: tab.setIcon(com.evlanor.tool.qrcodegen.R.drawable.color_gradient); break;
            case 2: tab.setIcon(com.evlanor.tool.qrcodegen.R.drawable.color_vgradient); break;
            case 3: tab.setIcon(com.evlanor.tool.qrcodegen.R.drawable.color_rgradient); break;
            default: tab.setIcon(com.evlanor.tool.qrcodegen.R.drawable.color_basic); break;
        }
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(com.evlanor.tool.qrcodegen.R.layout.color_dialog, container);
        
        AppCompatButton cancelBtn = view.findViewById(com.evlanor.tool.qrcodegen.R.id.cancel_btn);
        cancelBtn.setOnClickListener(this);
        
        ViewPager2 pager = view.findViewById(com.evlanor.tool.qrcodegen.R.id.pager);
        ColorPagerAdapter adapter = new ColorPagerAdapter(this, proUnlocked);
        adapter.setColors(colors);
        adapter.setListener(this);
        pager.setAdapter(adapter);
        pager.setUserInputEnabled(true);

        TabLayout tabLayout = view.findViewById(com.evlanor.tool.qrcodegen.R.id.tab_layout);
        // The two true flags are autoRefresh and smoothScroll, so the tabs are rebuilt whenever
        // the pager's adapter changes.
        TabLayoutMediator mediator = new TabLayoutMediator(tabLayout, pager, true, true, (tab, position) -> { setTabIcon(tab, position); });
        mediator.attach();
        return view;
    }

    @Override
    public void onClick(View view)
    {
        if(view == null)
            return;
        if(view.getId() == com.evlanor.tool.qrcodegen.R.id.cancel_btn)
        {
            dismiss();
        }
    }

    @Override
    public void onColorSelected(ColorItem item)
    {
        // Closes on every pick, including a locked one that only triggers onProRequired.
        dismiss();
        if(callback != null)
        {
            if(item.locked && (!proUnlocked))
                callback.onProRequired();
            else
                callback.onColorSelected(item);
        }
    }

    public void setProUnlocked(boolean proUnlocked)
    {
        this.proUnlocked = proUnlocked;
    }
}
