/*
 * Holds one gallery cell's image and badge views; a click anywhere on the cell looks up the item
 * at the holder's current binding position in the adapter's styles list and hands it to the
 * listener set by StyleAdapter.bindItem.
 */
package app.gallery;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

class GalleryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    public ImageView image;
    public ImageView lockIcon;
    final StyleAdapter adapter;
    OnStyleClickListener listener;

    public GalleryViewHolder(StyleAdapter adapter, View itemView) {
        super(itemView);
        this.adapter = adapter;
        itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            listener.onStyleClick((GalleryItem) adapter.styles.get(getBindingAdapterPosition()));
        }
    }

    public void setListener(OnStyleClickListener listener) {
        this.listener = listener;
    }
}
