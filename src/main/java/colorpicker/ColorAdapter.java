/*
 * Shows each ColorItem of a list as one grid cell. onCreateViewHolder inflates a cell and wires
 * its two image views, and bindColor paints it. A cell whose item has selected set gets its icon
 * redrawn through QrCodeHelper.applyGradientOverlay with the item's gradient bounds; any other
 * cell gets the icon tinted with the item's color. Locked items show a badge, and showLock picks
 * which image that badge uses. Taps go through ColorViewHolder to the shared listener.
 */
package colorpicker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class ColorAdapter extends RecyclerView.Adapter  {
    private Context context;
    private ColorSelectListener listener;
    /**
     * Package-private and holding ColorItem objects, because ColorViewHolder reads the tapped item
     * from it by position.
     */
    ArrayList items;
    private boolean showLock;

    public ColorAdapter(Context context, ArrayList items, ColorSelectListener listener, boolean showLock){
        this.context = context;
        this.items = items;
        this.listener = listener;
        this.showLock = showLock;
    }

    public void bindColor(ColorViewHolder h, int p) {
        // Reset to the plain icon first. Holders are reused, so without this the gradient branch
        // would read back a bitmap already overlaid for another item.
        h.colorImage.setImageResource(com.evlanor.tool.qrcodegen.R.drawable.icon_small);
        ColorItem item = (ColorItem) items.get(p);
        if(item.selected){
            Bitmap bmp = ((BitmapDrawable) (h.colorImage)
                    .getDrawable()).getBitmap();
            bmp = app.qrcode.QrCodeHelper.applyGradientOverlay(bmp, item.color,
                    item.gradientStart, false, item.gradientEnd);
            // Clears any tint left on a reused holder by the other branch, which would otherwise
            // cover the gradient.
            h.colorImage.setColorFilter(null);
            h.colorImage.setImageBitmap(bmp);
        }else {
            h.colorImage.setColorFilter(item.color, android.graphics.PorterDuff.Mode.SRC_ATOP);
        }
        h.setListener(this.listener);
        if(item.locked){
            h.lockIcon.setVisibility(View.VISIBLE);
            if(showLock) {
                h.lockIcon.setColorFilter(null);
                h.lockIcon.setImageResource(com.evlanor.tool.qrcodegen.R.drawable.star);
            } else
            {
                h.lockIcon.setImageResource(com.evlanor.tool.qrcodegen.R.drawable.baseline_lock_black_48);
                h.lockIcon.setColorFilter(0xFFF9A825, android.graphics.PorterDuff.Mode.SRC_ATOP);
            }
        }else
            h.lockIcon.setVisibility(View.INVISIBLE);
    }

    @Override
    public ColorViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(context)
                .inflate(com.evlanor.tool.qrcodegen.R.layout.color_item, parent, false);
        ColorViewHolder holder = new ColorViewHolder(this, view);
        holder.colorImage = view.findViewById(com.evlanor.tool.qrcodegen.R.id.img);
        holder.lockIcon = view.findViewById(com.evlanor.tool.qrcodegen.R.id.lock);
        return holder;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindColor((ColorViewHolder) holder,position);
    }
}
