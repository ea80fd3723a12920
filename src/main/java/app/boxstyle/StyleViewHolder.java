/*
 * Holds the preview ImageView of one grid cell and makes the whole item view clickable. A click
 * looks up the BoxStyle at the holder's current position in the adapter's list and hands it to the
 * listener assigned during binding.
 */
package app.boxstyle;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

class StyleViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
    public ImageView imageView;
    /**
     * Null until the first bind, so a click before then is ignored.
     */
    StyleClickListener listener;
    final StyleAdapter adapter;

    public StyleViewHolder(StyleAdapter adapter, View itemView) {
        super(itemView);
        this.adapter = adapter;
        itemView.setOnClickListener(this);
    }

    public void setListener(StyleClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            // The style is looked up by getBindingAdapterPosition() when clicked, not stored when bound.
            BoxStyle style = adapter.items.get(getBindingAdapterPosition());
            listener.onStyleClick(style);
        }
    }
}
