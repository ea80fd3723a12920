/*
 * Supplies six fixed style previews to a RecyclerView. onCreateViewHolder inflates an item and
 * creates a StyleViewHolder that keeps a reference to this adapter. onBindViewHolder sets the
 * image and click listener for a position. The holder reads items at click time, so list positions
 * must keep matching the displayed positions.
 */
package app.boxstyle;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.evlanor.tool.qrcodegen.R;

import java.util.ArrayList;

public class StyleAdapter extends RecyclerView.Adapter {

    /**
     * Package-private so StyleViewHolder can look up the tapped style directly; ids 0 to 5 equal
     * their list positions.
     */
    ArrayList<BoxStyle> items;
    private Context context;
    private StyleClickListener listener;

    public StyleAdapter(Context context, StyleClickListener listener) {

        this.context = context;

        initItems();

        this.listener = listener;
    }

    /**
     * The styleId values follow list order, so a style's id is also its position in this list.
     */
    private void initItems() {
        items = new ArrayList<>();
        items.add(new BoxStyle(0, styles.FirstStyle.previewImage));
        items.add(new BoxStyle(1, styles.SecondStyle.previewImage));
        items.add(new BoxStyle(2, styles.ThirdStyle.previewImage));
        items.add(new BoxStyle(3, styles.FourthStyle.previewImage));
        items.add(new BoxStyle(4, styles.FifthStyle.previewImage));
        items.add(new BoxStyle(5, styles.SixthStyle.previewImage));
    }

    /**
     * The listener is assigned on every bind because holders are recycled across positions.
     */
    public void bindViewHolder(StyleViewHolder holder, int position) {
        BoxStyle style = items.get(position);
        holder.imageView.setImageResource(style.imageRes);
        holder.setListener(listener);
    }

    @Override
    public StyleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        //create a new view
        View v = LayoutInflater.from(context)
                .inflate(R.layout.box_style_item, parent, false);

        StyleViewHolder vh = new StyleViewHolder(this, v);
        // imageView is set here rather than in the holder's constructor, and it must be set before
        // bindViewHolder uses it.
        vh.imageView = v.findViewById(R.id.img);

        return vh;
    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((StyleViewHolder) holder, position);
    }
}
