/*
 * Feeds a RecyclerView a fixed list of eight content types and links each row to the click
 * listener given at construction. The list is filled once in the constructor, and each label comes
 * from the context's string resources. onCreateViewHolder inflates a row. onBindViewHolder casts
 * the holder and passes it to bindItem. bindItem wires the row's click handler and sets the icon
 * background and label text.
 */
package app.qrcode.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.evlanor.tool.qrcodegen.R;

import java.util.ArrayList;

public class ContentTypeAdapter extends RecyclerView.Adapter {

    private Context context;
    private ArrayList items;
    private ContentTypeClickListener listener;

    public ContentTypeAdapter(Context context, ContentTypeClickListener listener) {
        this.context = context;
        this.listener = listener;

        populateItems();
    }

    /**
     * Rows appear in insertion order, so contact (id 7) comes before geolocation (id 6). The id,
     * not the position, is what identifies a type downstream.
     */
    private void populateItems() {
        items = new ArrayList<>();

        items.add(new ContentType(1,
                context.getString(R.string.content_type_text)));
        items.add(new ContentType(2,
                context.getString(R.string.content_type_url)));
        items.add(new ContentType(3,
                context.getString(R.string.content_type_email)));
        items.add(new ContentType(4,
                context.getString(R.string.content_type_phone)));
        items.add(new ContentType(5,
                context.getString(R.string.content_type_sms)));
        items.add(new ContentType(7,
                context.getString(R.string.content_type_contact)));
        items.add(new ContentType(6,
                context.getString(R.string.content_type_geolocation)));
        items.add(new ContentType(8,
                context.getString(R.string.content_type_wifi)));
    }

    public void bindItem(ContentTypeViewHolder h, int p) {
        // The cast holds because populateItems adds only ContentType objects.
        ContentType t = (ContentType) items.get(p);

        h.bind(t, listener);
        h.icon.setBackgroundResource(t.iconRes);
        h.label.setText(t.label);
    }

    @Override
    public int getItemCount() {
        return null == items ? 0 : items.size();
    }

    @Override
    public ContentTypeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // With attachToRoot false, RecyclerView adds the row itself, while the parent still
        // supplies the row's layout params.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.content_type_item,
                parent, false);

        return new ContentTypeViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder h, int p) {
        // The unchecked cast holds because onCreateViewHolder only ever creates ContentTypeViewHolder.
        bindItem((ContentTypeViewHolder) h, p);
    }
}
