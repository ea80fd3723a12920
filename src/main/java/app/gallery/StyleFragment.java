/*
 * One page of the gallery pager: a two-column grid of the items whose tag equals this page's tag.
 * The filter runs once in the constructor, so items later added to or removed from the source list
 * do not reach the page, and setListener must be called before onCreateView, where the listener is
 * handed to the StyleAdapter.
 */
package app.gallery;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evlanor.tool.qrcodegen.R;

import java.util.ArrayList;

public class StyleFragment extends Fragment {

    private ArrayList filteredItems;
    private OnStyleClickListener listener;
    private String tag;
    private boolean vipEnabled;

    /**
     * For the system, which restores a page with its dialog; the dialog then closes.
     */
    public StyleFragment() {
    }

    public StyleFragment(ArrayList items, String tag, boolean vipEnabled) {
        this.tag = tag;
        this.vipEnabled = vipEnabled;
        filteredItems = new ArrayList();

        for (int i=0; i<items.size(); ++i) {
            // Comparing as tag.equals(item tag) means an item with a null tag simply never
            // matches.
            if (tag.equals(((GalleryItem)items.get(i)).tag)) {
                filteredItems.add(items.get(i));
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                   Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.style_fragment, container);
        RecyclerView recycle = root.findViewById(R.id.recycle);
        recycle.setLayoutManager(new GridLayoutManager(getContext(), 2));
        // vipEnabled becomes showStars, choosing the star badge over the lock.
        StyleAdapter adapter = new StyleAdapter(getContext(), filteredItems, listener, vipEnabled);
        recycle.setAdapter(adapter);

        return root;
    }

    public void setListener(OnStyleClickListener listener) {
        this.listener = listener;
    }
}
