/*
 * Binds logo items to grid cells, showing each icon and, for locked items, a badge chosen by the
 * unlocked flag given at construction. Each view holder is given this adapter and the selection
 * listener, so a tap can look up the item by its position in this adapter's list.
 */
package app.logo;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.evlanor.tool.qrcodegen.R;

import java.util.ArrayList;

public class LogoAdapter extends RecyclerView.Adapter {

    private Context context;
    private LogoSelectListener listener;
    /**
     * Package-visible so LogoViewHolder can read the tapped item; its elements are LogoItem.
     */
    ArrayList logos;

    private boolean unlocked;

    public LogoAdapter(Context context, ArrayList dataSet, LogoSelectListener listener, boolean unlocked) {
        this.context = context;
        logos = dataSet;
        this.listener = listener;
        this.unlocked = unlocked;
    }

    public void bindLogo(LogoViewHolder holder, int pos) {
        holder.logoImage.setImageResource(R.drawable.icon_small);
        LogoItem logo = (LogoItem) logos.get(pos);
        holder.logoImage.setImageResource(logo.iconRes);
        holder.setListener(listener);

        // When unlocked, locked items show an untinted star; otherwise they show a tinted lock.
        // Free items hide the badge with INVISIBLE, which keeps its layout space.
        if(logo.locked)
        {
            holder.lockImage.setVisibility(View.VISIBLE);
            if(unlocked == true) {
                holder.lockImage.setColorFilter(null);
                holder.lockImage.setImageResource(R.drawable.star);
            }
            else
            {
                holder.lockImage.setImageResource(R.drawable.baseline_lock_black_48);
                holder.lockImage.setColorFilter(0xFFF9A825, PorterDuff.Mode.SRC_ATOP);
            }
        }
        else {
            holder.lockImage.setVisibility(View.INVISIBLE);
        }

    }

    @Override
    public LogoViewHolder onCreateViewHolder(ViewGroup vg, int i) {
        LayoutInflater li = LayoutInflater.from(context);


        View view = li.inflate(R.layout.logo_item, vg, false);

        // The holder keeps this adapter so it can turn its bound position into an item when
        // clicked.
        LogoViewHolder holder = new LogoViewHolder(this, view);
        holder.logoImage = view.findViewById(R.id.img);
        holder.lockImage = view.findViewById(R.id.lock);

        return holder;
    }

    @Override
    public int getItemCount() {
        return logos.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindLogo((LogoViewHolder) holder, position);
    }

}
