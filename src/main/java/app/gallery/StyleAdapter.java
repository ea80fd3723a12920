/*
 * Fills a grid with one cell per GalleryItem in styles, showing its image and, for vip items, a
 * badge: a star when showStars is true, otherwise a tinted lock. styles stays package-visible
 * because GalleryViewHolder reads it to find the tapped item, and bindItem attaches the click
 * listener at each bind.
 */
package app.gallery;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.evlanor.tool.qrcodegen.R;

import java.util.ArrayList;

public class StyleAdapter extends RecyclerView.Adapter {

    ArrayList styles;

    private Context context;
    private OnStyleClickListener listener;
    private boolean showStars;

    public StyleAdapter(Context context, ArrayList styles,
                        OnStyleClickListener listener, boolean showStars) {
        this.context = context;
        this.styles = styles;
        this.listener = listener;
        this.showStars = showStars;
    }

    @Override
    public GalleryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the cell itself.
        View view = LayoutInflater.from(context).inflate(R.layout.gallery_item, parent, false);
        GalleryViewHolder holder = new GalleryViewHolder(this, view);
        holder.image = view.findViewById(R.id.img);
        holder.lockIcon = view.findViewById(R.id.lock);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((GalleryViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        return styles.size();
    }

    public void bindItem(GalleryViewHolder holder, int position) {
        holder.image.setImageResource(((GalleryItem)styles.get(position)).imageRes);
        // Both branches set the badge completely, because a recycled holder may still show the
        // previous item's star, lock, tint or visibility.
        if (((GalleryItem)styles.get(position)).vip) {
            holder.lockIcon.setVisibility(View.VISIBLE);
            if (showStars) {
                // Removes a tint left from the lock branch on a reused holder.
                holder.lockIcon.setColorFilter(null);
                holder.lockIcon.setImageResource(R.drawable.star);
            } else {
                holder.lockIcon.setImageResource(R.drawable.baseline_lock_black_48);
                holder.lockIcon.setColorFilter(0xFFF9A825, PorterDuff.Mode.SRC_ATOP);
            }
        } else {
            // INVISIBLE rather than GONE keeps the badge's space in the layout.
            holder.lockIcon.setVisibility(View.INVISIBLE);
        }
        holder.setListener(listener);
    }
}
