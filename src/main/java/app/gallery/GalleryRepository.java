/*
 * Keeps the gallery's style items, read from the raw gallery JSON resource. Until load runs, items
 * holds only a built-in basic entry; load parses every gallery entry, turns its sample and style
 * names into raw resource ids, adds it to allItems and, when vip is 1, to vipItems, then rebuilds
 * items as the basic entry followed by allItems. A JSONException is printed and leaves items
 * untouched, yet isLoaded reports true afterwards.
 */
package app.gallery;

import android.content.Context;

import app.qrcode.QrCodeHelper;

import com.evlanor.tool.qrcodegen.R;

import java.util.ArrayList;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GalleryRepository {

    private Context context;
    private ArrayList items;
    private ArrayList allItems;
    private ArrayList vipItems;
    private boolean loaded;

    public GalleryRepository(Context context) {
        this.context = context;
        items = new ArrayList();
        // The default entry exists even before load, so getItems and getIconRes always have the
        // basic style.
        addDefaultItem();
        allItems = new ArrayList();
        vipItems = new ArrayList();
        loaded = false;
    }

    private void addDefaultItem() {
        items.add(new GalleryItem("basic", R.drawable.icon, R.drawable.icon,
                0, 0, 512, "basic", false));
    }

    public ArrayList getItems() {
        return items;
    }

    public int getIconRes(String style) {
        if (items == null) {
            return R.drawable.icon;
        }

        for (int i=0; i<items.size(); ++i) {
            // First match wins; an unknown style, or one asked for before load, falls back to the
            // default icon.
            if (((GalleryItem)items.get(i)).style.equals(style)) {
                return ((GalleryItem)items.get(i)).imageRes;
            }
        }
        return R.drawable.icon;
    }

    public ArrayList getShuffledItems(int seed) {
        // Works on a copy so vipItems keeps its order. The same seed and vip list always give the
        // same result; an empty vip list makes nextInt(0) throw.
        ArrayList shuffledItems = new ArrayList(vipItems);
        Random random = new Random(seed);
        for (int i = 0; i<10; ++i) {
            // Ten times, moves the element at a random index to the end.
            shuffledItems.add(shuffledItems.remove(random.nextInt(shuffledItems.size())));
        }
        // keep at most 9 items
        for (int i = shuffledItems.size(); i > 9; --i) {
            shuffledItems.remove(shuffledItems.size()-1);
        }
        return shuffledItems;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void load() {
        String json = QrCodeHelper.readRawResource(context, R.raw.gallery);
        String packageName = context.getPackageName();
        allItems.clear();
        vipItems.clear();
        try {
            JSONObject jsonObj = new JSONObject(json);
            JSONArray galleryArray = jsonObj.getJSONArray("gallery");
            for (int i=0; i<galleryArray.length(); ++i) {
                JSONObject obj = galleryArray.getJSONObject(i);
                boolean vip = (obj.getInt("vip") == 1);
                GalleryItem item = new GalleryItem(
                        obj.getString("style"),
                        context.getResources().getIdentifier(obj.getString("sample"),
                                "raw", packageName),
                        context.getResources().getIdentifier(obj.getString("style"),
                                "raw", packageName),
                        obj.getInt("x"),
                        obj.getInt("y"),
                        obj.getInt("size"),
                        obj.getString("tag"),
                        vip
                );

                if (vip) {
                    vipItems.add(item);
                }
                allItems.add(item);
            }
            // Reached only when every entry parsed, so a failure never leaves items cleared.
            items.clear();
            addDefaultItem();
            items.addAll(allItems);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        loaded = true;
    }
}
