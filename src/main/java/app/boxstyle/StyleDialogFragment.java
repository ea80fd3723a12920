/*
 * Shows a two-column grid of styles above a cancel button, and acts as the click handler for both.
 * A tapped style's styleId goes to the OnStyleSelectedListener given to the two-argument
 * constructor. Because context and listener are supplied only through that constructor, a copy
 * restored from saved state would lack them, which is why onCreate closes such a copy.
 */
package app.boxstyle;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evlanor.tool.qrcodegen.R;

/**
 * Dialog showing the style grid. Both picking a style and pressing cancel call dismiss().
 */
public class StyleDialogFragment extends DialogFragment
        implements View.OnClickListener, StyleClickListener {

    private RecyclerView recyclerView;
    /**
     * Held from the constructor and used for the adapter and grid layout, rather than the
     * fragment's own attached context.
     */
    private Context context;
    private OnStyleSelectedListener listener;

    /**
     * For the system, which recreates a shown dialog without its arguments; onCreate closes it.
     */
    public StyleDialogFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            dismiss();
        }
    }

    public StyleDialogFragment(Context context,
                               OnStyleSelectedListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.box_style_dialog, container);

        StyleAdapter adapter = new StyleAdapter(context, this);

        recyclerView = v.findViewById(R.id.list);
        recyclerView.setLayoutManager( new GridLayoutManager(context, 2));
        recyclerView.setAdapter(adapter);

        AppCompatButton cancelBtn = v.findViewById(R.id.cancel_btn);
        cancelBtn.setOnClickListener(this);

        return v;
    }

    @Override
    public void onStyleClick(BoxStyle style) {
        // With no listener, a tap on a style does nothing and the dialog stays open.
        if (listener != null) {
            listener.onSelected(style.styleId);
            dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }

        // Only the cancel button is registered with this handler, so a click from any other view
        // is ignored.
        int id = v.getId();
        if (id == R.id.cancel_btn) {
            dismiss();
        }
    }
}
