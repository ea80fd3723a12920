/*
 * Dialog with eight tabbed pages of logos, one per category, that reports the user's choice to a
 * LogoDialogListener. It passes itself as the selection listener through the pager adapter and
 * list pages to each cell, so every tap ends in onLogoSelected. setUnlocked must be called before
 * the view is created, because onCreateView copies the flag into the pager adapter.
 */
package app.logo;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.DialogFragment;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.evlanor.tool.qrcodegen.R;

import java.util.ArrayList;

public class LogoDialogFragment extends DialogFragment implements LogoSelectListener, View.OnClickListener {

    private ArrayList logos;
    private LogoDialogListener listener;
    private boolean unlocked;

    /**
     * For the system, which recreates a shown dialog without its arguments; onCreate closes it.
     */
    public LogoDialogFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A saved state means the system rebuilt the dialog through the empty constructor, so
        // logos and listener are null.
        if (savedInstanceState != null) {
            dismiss();
        }
    }

    public LogoDialogFragment(ArrayList logos, LogoDialogListener listener) {
        super();
        this.logos = logos;
        this.listener = listener;
        this.unlocked = false;
    }

    /**
     * Icons follow the category order in LogoPagerAdapter.createFragment; position 0 and any other
     * unmatched position get the basic icon.
     */
    private static void setTabIcon(TabLayout.Tab tab, int pos) {
        switch(pos) {
            case 1:
                tab.setIcon(R.drawable.logo_christmas);
                break;
            case 2:
                tab.setIcon(R.drawable.logo_finance);
                break;
            case 3:
                tab.setIcon(R.drawable.logo_person);
                break;
            case 4:
                tab.setIcon(R.drawable.logo_valentine);
                break;
            case 5:
                tab.setIcon(R.drawable.logo_hygiene);
                break;
            case 6:
                tab.setIcon(R.drawable.logo_emoji);
                break;
            case 7:
                tab.setIcon(R.drawable.logo_sport);
                break;
            default:
                tab.setIcon(R.drawable.logo_basic);
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.logo_dialog, container);
        AppCompatButton clearBtn = root.findViewById(R.id.clear_btn);
        clearBtn.setOnClickListener(this);
        AppCompatButton cancelBtn = root.findViewById(R.id.cancel_btn);
        cancelBtn.setOnClickListener(this);

        LogoPagerAdapter adapter = new LogoPagerAdapter(this, unlocked);
        adapter.setLogos(logos);
        adapter.setListener(this);
        ViewPager2 pager = root.findViewById(R.id.pager);
        pager.setAdapter(adapter);
        pager.setUserInputEnabled(true);

        TabLayout tabs = root.findViewById(R.id.tab_layout);
        tabs.setTabMode(TabLayout.MODE_SCROLLABLE);
        // The two flags make the tabs refresh when the adapter changes and scroll the pager
        // smoothly when a tab is selected.
        new TabLayoutMediator(tabs, pager, true, true, (tab, pos) -> {
            setTabIcon(tab, pos);
        }).attach();

        return root;
    }

    @Override
    public void onLogoSelected(LogoItem logo) {

        // The dialog closes before either callback runs. A locked item chosen while not unlocked
        // asks for a purchase instead of being chosen.
        dismiss();
        if(listener != null) {
            if(logo.locked == true && unlocked == false) {
                listener.onPurchaseRequested();
            }
            else
                listener.onLogoChosen(logo);
        }

    }

    public void setUnlocked(boolean unlocked) {
        this.unlocked = unlocked;
    }

    @Override
    public void onClick(View v) {

        if(v == null) return;

        int id = v.getId();
        if(id == R.id.cancel_btn) {
            dismiss();
        }
        else if(id == R.id.clear_btn) {
            dismiss();
            if(listener != null) {
                // A null item reports that the clear button was pressed rather than a logo chosen.
                listener.onLogoChosen(null);
            }
        }
    }
}
