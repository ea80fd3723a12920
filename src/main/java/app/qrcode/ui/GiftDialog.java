package app.qrcode.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.fragment.app.DialogFragment;

import com.evlanor.tool.qrcodegen.R;

import app.gallery.GalleryItem;

import java.util.ArrayList;

/**
 * Shows nine gift images from the list set by setGifts, three fixed gradient samples, and a
 * watch-ad button.
 */
public class GiftDialog extends DialogFragment implements View.OnClickListener {

    private WatchAdListener listener;
    private ArrayList gifts;

    /**
     * For the system, which recreates a shown dialog without its arguments; onCreate closes it.
     */
    public GiftDialog() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            dismiss();
        }
    }

    public GiftDialog(WatchAdListener listener) {
        this.listener = listener;
    }

    private void onWatchAdClicked() {
        // dismiss runs before the listener is notified, so the listener runs after that step. A null
        // listener is skipped.
        dismiss();

        if (null != listener) {
            listener.onWatchAdRequested();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.gift_dialog, container);

        AppCompatImageButton watchAdButton = view.findViewById(R.id.watch_ad_btn);
        watchAdButton.setOnClickListener(this);

        AppCompatButton cancelBtn = view.findViewById(R.id.cancel_btn);
        cancelBtn.setOnClickListener(this);

        // gifts must be set by setGifts before onCreateView runs and must hold at least nine GalleryItem
        // entries. A null list throws NullPointerException, fewer entries throw
        // IndexOutOfBoundsException, and entries past nine are ignored.
        ImageView giftView01 = view.findViewById(R.id.gift01);
        giftView01.setImageResource(((GalleryItem) gifts.get(0)).imageRes);

        ImageView giftView02 = view.findViewById(R.id.gift02);
        giftView02.setImageResource(((GalleryItem) gifts.get(1)).imageRes);

        ImageView giftView03 = view.findViewById(R.id.gift03);
        giftView03.setImageResource(((GalleryItem) gifts.get(2)).imageRes);

        ImageView giftView04 = view.findViewById(R.id.gift04);
        giftView04.setImageResource(((GalleryItem) gifts.get(3)).imageRes);

        ImageView giftView05 = view.findViewById(R.id.gift05);
        giftView05.setImageResource(((GalleryItem) gifts.get(4)).imageRes);

        ImageView giftView06 = view.findViewById(R.id.gift06);
        giftView06.setImageResource(((GalleryItem) gifts.get(5)).imageRes);

        ImageView giftView07 = view.findViewById(R.id.gift07);
        giftView07.setImageResource(((GalleryItem) gifts.get(6)).imageRes);

        ImageView giftView08 = view.findViewById(R.id.gift08);
        giftView08.setImageResource(((GalleryItem) gifts.get(7)).imageRes);

        ImageView giftView09 = view.findViewById(R.id.gift09);
        giftView09.setImageResource(((GalleryItem) gifts.get(8)).imageRes);

        // The gradient images are fixed drawables and do not depend on gifts.
        ImageView gradient01 = view.findViewById(R.id.gradient01);
        gradient01.setImageResource(R.drawable.gradient_sample01);

        ImageView gradient02 = view.findViewById(R.id.gradient02);
        gradient02.setImageResource(R.drawable.gradient_sample02);

        ImageView gradient03 = view.findViewById(R.id.gradient03);
        gradient03.setImageResource(R.drawable.gradient_sample03);

        return view;
    }

    /**
     * The list reference is stored as given. Later changes to it appear the next time onCreateView runs.
     */
    public void setGifts(ArrayList gifts) {
        this.gifts = gifts;
    }

    @Override
    public void onClick(View view) {
        if (null == view) {
            return;
        }

        int id = view.getId();

        if (id == R.id.cancel_btn) {
            dismiss();
        } else if (id == R.id.watch_ad_btn) {
            onWatchAdClicked();
        }
    }
}
