/*
 * Caches the icon and label views of one list row. On bind, it replaces the row's click handler so
 * that a tap reports that row's ContentType to the given listener.
 */
package app.qrcode.ui;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.evlanor.tool.qrcodegen.R;

public class ContentTypeViewHolder extends RecyclerView.ViewHolder {

    public AppCompatImageView icon;
    public TextView label;

    public ContentTypeViewHolder(View view) {
        super(view);

        this.icon = view.findViewById(R.id.img);
        this.label = view.findViewById(R.id.text);
    }

    private static void notifyClick(ContentTypeClickListener listener, ContentType t, View v) {
        listener.onItemSelected(t);
    }

    public void bind(ContentType t, ContentTypeClickListener l) {
        // Each bind overwrites the earlier handler, so a recycled row reports its current item.
        itemView.setOnClickListener((v) -> notifyClick(l, t, v));
    }
}
