package colorpicker;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

/**
 * One tab's grid, showing the items whose type equals the filter.
 */
public class ColorPageFragment
        extends Fragment
{
    private ArrayList filteredColors;
    private ColorSelectListener listener;
    private String filter;
    private boolean showLock;

    /**
     * For the system, which restores a page with its dialog; the dialog then closes.
     */
    public ColorPageFragment()
    {
    }

    /**
     * Filters once, here. Items added to colors later never appear, while changes to existing
     * items do. colors and filter must not be null.
     */
    public ColorPageFragment(ArrayList colors, String filter, boolean showLock)
    {
        super();
        this.filter = filter;
        this.showLock = showLock;
        filteredColors = new ArrayList();
        for(Object it : colors)
        {
            ColorItem item = (ColorItem)it;
            // The match is exact and case-sensitive. Items with a null type are skipped.
            if(filter.equals(item.type))
                filteredColors.add(it);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = inflater.inflate(com.evlanor.tool.qrcodegen.R.layout.color_fragment, container);
        RecyclerView list = v.findViewById(com.evlanor.tool.qrcodegen.R.id.recycle);
        // Three items per row.
        list.setLayoutManager(new GridLayoutManager(getContext(), 3));
        // The listener is handed over here, so setListener must come before the view is created to
        // take effect.
        ColorAdapter adapter = new ColorAdapter(getContext(), filteredColors, listener, showLock);
        list.setAdapter(adapter);
        return v;
    }

    public void setListener(ColorSelectListener listener)
    {
        this.listener = listener;
    }
}
