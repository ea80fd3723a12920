/*
 * Holds one cell's image views and turns a tap anywhere on the cell into onColorSelected for the
 * item it shows.
 */
package colorpicker;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

class ColorViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public ImageView colorImage;
    public ImageView lockIcon;
    ColorSelectListener listener;
    final ColorAdapter adapter;

    public ColorViewHolder(final ColorAdapter adapter, final View itemView){
        super(itemView);
        this.adapter = adapter;
        itemView.setOnClickListener(this);
    }

    public void setListener(ColorSelectListener listener)
    {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if(listener != null)
            listener.onColorSelected((ColorItem) adapter.items.get(getBindingAdapterPosition()));
    }

}
