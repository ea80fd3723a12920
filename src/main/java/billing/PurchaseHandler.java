package billing;

import android.content.Context;
import android.widget.Toast;

import app.qrcode.QrCodeHelper;
import app.qrcode.VipManager;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.evlanor.tool.qrcodegen.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns bought products into VIP plans. The product ids are those VipManager.getProductId gives
 * for the paid types 2, 3 and 4.
 */
public class PurchaseHandler {

    private static final String[] PRODUCT_IDS = {"vip.weeks.02", "vip.weeks.04", "vip.weeks.08"};

    private Context context;
    private VipManager vipManager;

    public PurchaseHandler(Context context, VipManager vipManager) {
        this.context = context;
        this.vipManager = vipManager;
    }

    /**
     * Inverse of VipManager.getProductId: "vip.weeks.02" gives 2, "vip.weeks.08" gives 4, an
     * unknown id 0.
     */
    private static int getPaidType(String productId) {
        for (int i = 0; i < PRODUCT_IDS.length; i++) {
            if (PRODUCT_IDS[i].equals(productId)) {
                return i + 2;
            }
        }
        return 0;
    }

    /**
     * Activates the paid plan of each bought product. Unknown ids are skipped.
     */
    public void processPurchase(List<String> productIds) {
        for (String productId : productIds) {
            int paidType = getPaidType(productId);
            if (paidType != 0) {
                vipManager.activatePlan(2, paidType);
            }
        }
    }

    /**
     * Runs after the purchase was consumed: tells the user which plan is active.
     */
    public void onPurchaseConsumed() {
        String plan = describeProduct(vipManager.getProductId());
        QrCodeHelper.showToast(context, context.getString(R.string.billing_purchase_done, plan), Toast.LENGTH_LONG);
    }

    /**
     * All plans, as in-app products.
     */
    public List<QueryProductDetailsParams.Product> getProductList() {
        List<QueryProductDetailsParams.Product> list = new ArrayList<>();
        for (String productId : PRODUCT_IDS) {
            list.add(QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(productId)
                    .setProductType(BillingClient.ProductType.INAPP)
                    .build());
        }
        return list;
    }

    /**
     * The plan's name for the user, e.g. "VIP, 4 weeks"; "" for an unknown id.
     */
    public String describeProduct(String productId) {
        switch (getPaidType(productId)) {
            case 2:
                return context.getString(R.string.billing_plan_weeks_02);
            case 3:
                return context.getString(R.string.billing_plan_weeks_04);
            case 4:
                return context.getString(R.string.billing_plan_weeks_08);
            default:
                break;
        }
        return "";
    }
}
