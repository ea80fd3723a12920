/*
 * Binds shop products to rows built from the product_item layout. Each row shows the item's title,
 * and its "current" marker is visible only while VipManager reports premium and the row's product
 * id equals the id given to setProductId. A tap hands the row's ProductItem to the listener.
 */
package billing;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.qrcode.VipManager;

import com.evlanor.tool.qrcodegen.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the products; the one of the current paid plan is marked while it is premium.
 */
public class ProductAdapter extends RecyclerView.Adapter {

    private Context context;
    private VipManager vipManager;
    private ProductSelectListener listener;
    private List<ProductItem> items = new ArrayList<>();
    /**
     * Starts empty, which matches no product id until setProductId is called.
     */
    private String productId = "";

    public ProductAdapter(Context context, VipManager vipManager, ProductSelectListener listener) {
        this.context = context;
        this.vipManager = vipManager;
        this.listener = listener;
    }

    /**
     * Does not redraw anything; call refresh afterwards so bound rows show the new marker.
     */
    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setItems(List<ProductItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.product_item, parent, false);
        // Anonymous holder: rows look up their views by id on every bind instead of caching them.
        return new RecyclerView.ViewHolder(view) {};
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ProductItem item = items.get(position);
        TextView title = holder.itemView.findViewById(R.id.title);
        title.setText(item.title);
        boolean current = vipManager.isPremium() && productId.equals(item.details.getProductId());
        holder.itemView.findViewById(R.id.current).setVisibility(current ? View.VISIBLE : View.GONE);
        holder.itemView.setOnClickListener(v -> listener.onProductSelected(item));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
