/*
 * One page of the logo dialog: keeps only the logos in its category and shows them in a
 * four-column grid. setListener must be called before the view is created, since onCreateView
 * hands the listener to a new adapter.
 */
package app.logo;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evlanor.tool.qrcodegen.R;

import java.util.ArrayList;

public class LogoListFragment extends Fragment {

    private LogoSelectListener listener;
    private String category;
    private ArrayList logos;
    private boolean unlocked;

    /**
     * For the system, which restores a page with its dialog; the dialog then closes.
     */
    public LogoListFragment() {
    }

    public LogoListFragment(ArrayList logos, String category, boolean unlocked) {
        super();
        this.category = category;
        this.unlocked = unlocked;
        this.logos = new ArrayList();
        // Builds a new list of matching items and leaves the caller's list unchanged; an item with
        // a null category never matches.
        for(LogoItem logo : (ArrayList<LogoItem>) logos)
        {
            if(category.equals(logo.category)) {
                this.logos.add(logo);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.logo_fragment, container);
        RecyclerView recycler = v.findViewById(R.id.recycle);
        recycler.setLayoutManager(new GridLayoutManager(getContext(), 4));
        // Each view creation makes a new adapter over the filtered list, using the flag from
        // construction.
        LogoAdapter adapter = new LogoAdapter(getContext(), logos, listener, this.unlocked);
        recycler.setAdapter(adapter);
        return v;
    }

    public void setListener(LogoSelectListener listener) {
        this.listener = listener;
    }

}
