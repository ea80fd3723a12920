/*
 * Shows saved codes in rows built from the code_list_item layout. Each row has the icon
 * QrCodeHelper picks for the item's type, its title and format, and its last-modified time as a
 * short date and time. setCodes replaces the whole list, and a tap passes the tapped view and its
 * CodeItem to the listener, which builds the menu.
 */
package codelist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.qrcode.QrCodeHelper;

import com.evlanor.tool.qrcodegen.R;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Rows of saved codes: type icon, title, format and date. A tap asks the listener for the item's
 * menu.
 */
public class CodeListAdapter extends RecyclerView.Adapter<CodeListAdapter.Holder> {

    private final Context context;
    private final ItemActionListener listener;
    /**
     * Elements must be CodeItem objects, since onBindViewHolder casts each one.
     */
    private ArrayList codes = new ArrayList();

    public CodeListAdapter(Context context, ItemActionListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * A null list shows no rows.
     */
    public void setCodes(ArrayList codes) {
        // Stores the caller's list itself, not a copy.
        this.codes = (codes == null) ? new ArrayList() : codes;
        notifyDataSetChanged();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.code_list_item, parent, false);
        return new Holder(v);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        final CodeItem item = (CodeItem) codes.get(position);
        holder.icon.setImageResource(QrCodeHelper.getIconForType(item.type));
        holder.title.setText(item.title);
        holder.format.setText(item.format);
        // A new formatter on each bind uses the default locale; lastModified is in epoch
        // milliseconds, as Date expects.
        holder.date.setText(DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT)
                .format(new Date(item.lastModified)));
        holder.itemView.setOnClickListener(v -> listener.showItemMenu(v, item));
    }

    @Override
    public int getItemCount() {
        return codes.size();
    }

    /**
     * Finds the four row views once per inflated row, so binding skips findViewById.
     */
    static class Holder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView title;
        final TextView format;
        final TextView date;

        Holder(View v) {
            super(v);
            icon = v.findViewById(R.id.code_type_icon);
            title = v.findViewById(R.id.code_title);
            format = v.findViewById(R.id.code_format);
            date = v.findViewById(R.id.code_date);
        }
    }
}
