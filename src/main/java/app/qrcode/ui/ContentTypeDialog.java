package app.qrcode.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evlanor.tool.qrcodegen.R;

public class ContentTypeDialog extends DialogFragment implements View.OnClickListener, ContentTypeClickListener {

    private ContentTypeSelectionListener listener;

    /**
     * For the system, which recreates a shown dialog without its arguments; onCreate closes it.
     */
    public ContentTypeDialog() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            dismiss();
        }
    }

    public ContentTypeDialog(ContentTypeSelectionListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passing container as the root with no attach flag attaches the layout to container when it
        // is non-null and returns container itself, so the lookups below still find the children.
        View view = inflater.inflate(R.layout.content_type_fragment, container);

        RecyclerView recyclerView = view.findViewById(R.id.recycle);
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));

        AppCompatButton cancelButton = view.findViewById(R.id.cancel_btn);
        cancelButton.setOnClickListener(this);

        recyclerView.setAdapter(new ContentTypeAdapter(requireContext(), this));

        return view;
    }

    @Override
    public void onItemSelected(ContentType t) {
        // dismiss is called before the listener, and only the type id is passed on. A null listener is
        // allowed.
        dismiss();

        if (null != listener) {
            listener.onTypeSelected(t.id);
        }
    }

    @Override
    public void onClick(View view) {
        if (null == view) {
            return;
        }

        if (view.getId() == R.id.cancel_btn) {
            dismiss();
        }
    }
}
