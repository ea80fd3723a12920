/*
 * Supplies the rows of the code-size choice dialog. Count and values come directly from
 * SettingsFragment.sizes, 512 and 1024, rather than the ArrayAdapter's list. Each row shows the
 * size as formatted by QrCodeHelper.formatCodeSize.
 */
package app.qrcode;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.evlanor.tool.qrcodegen.R;

class SizeAdapter extends ArrayAdapter<Integer> {

    int layoutRes;
    Resources resources;
    final SettingsFragment settings;

    public SizeAdapter(SettingsFragment settings, Context context, int resource) {
        super(context, resource);
        this.settings = settings;
        this.layoutRes = resource;
        this.resources = context.getResources();
    }

    @Override
    public void clear() {
        // Drops only the Resources reference, which getView does not read.
        this.resources = null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = this.settings.requireActivity().getLayoutInflater();
            convertView = inflater.inflate(this.layoutRes, parent, false);
        }
        int size = this.getItem(position);
        TextView textView = convertView.findViewById(R.id.item_text);
        // Same formatter as SettingsFragment.setSize, so the row and the summary show identical
        // text.
        textView.setText(QrCodeHelper.formatCodeSize(size));
        return convertView;
    }

    @Override
    public int getCount() {
        return this.settings.sizes.length;
    }

    @Override
    public Integer getItem(int position) {
        return this.settings.sizes[position];
    }
}
