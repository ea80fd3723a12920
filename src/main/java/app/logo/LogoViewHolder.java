/*
 * Holds one grid cell's views and turns a tap on the cell into a selection: the click handler
 * takes the item at the holder's current bound position from the adapter's list and passes it to
 * the listener set during binding.
 */
package app.logo;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

class LogoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    public ImageView logoImage;
    public ImageView lockImage;
    LogoSelectListener listener;
    final LogoAdapter adapter;


    public LogoViewHolder(LogoAdapter adapter, View view) {
        super(view);
        this.adapter = adapter;
        view.setOnClickListener(this);
    }

    public void setListener(LogoSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {

        if( listener != null) {
            LogoItem logo = (LogoItem) adapter.logos.get(getBindingAdapterPosition());
            listener.onLogoSelected(logo);
        }

    }
}
