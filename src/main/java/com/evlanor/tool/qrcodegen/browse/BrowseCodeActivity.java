/*
 * Lists the code images stored in the app's pictures directory and offers per-item actions.
 * onCreate starts a worker HandlerThread whose LoadHandler scans the directory off the main
 * thread, stores the result in codes, and asks RefreshHandler, bound to the main looper, to update
 * the banner and the list. The list adapter calls showItemMenu, which remembers selectedItem and
 * builds a popup whose ids MenuItemClickListener maps back to the view, delete, share, gallery and
 * copy methods here. The active flag, set at the end of onCreate and cleared in onDestroy, lets
 * both handlers drop messages once the activity is gone.
 */
package com.evlanor.tool.qrcodegen.browse;

import app.qrcode.BasePermissionActivity;
import app.qrcode.ConsentManager;
import app.qrcode.QrCodeHelper;
import app.qrcode.VipManager;
import app.qrcode.InfoFileStore;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowMetrics;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import codelist.CodeListAdapter;
import codelist.CodeItem;
import codelist.ItemActionListener;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.evlanor.tool.qrcodegen.R;

import java.io.File;
import java.util.ArrayList;
import java.util.UUID;

public class BrowseCodeActivity extends BasePermissionActivity implements ItemActionListener
{
	private TextView emptyView;
	
	private RecyclerView codeList;
	
	private CodeListAdapter listAdapter;
	
	private RecyclerView.LayoutManager layoutManager;
	
	/**
	 * Read by LoadHandler on the worker thread and by RefreshHandler on the main thread; both
	 * return early when it is false.
	 */
	boolean active = false;
	
	/**
	 * Raw list of CodeItem: null when loadCodes finds no usable directory, otherwise possibly
	 * empty. Written by LoadHandler and shrunk by deleteCode.
	 */
	ArrayList codes;
	
	private RefreshHandler refreshHandler;
	private HandlerThread workerThread;
	private LoadHandler loadHandler;
	
	private File storageDir;
	
	private VipManager premiumChecker;
	private ConsentManager consentManager;
	private LinearLayout adLayout;
	/**
	 * One random UUID per activity instance, sent with collapsible banner requests.
	 */
	private String collapsibleRequestId;
	
	/**
	 * Set by showItemMenu before the popup opens; MenuItemClickListener reads it when an entry is
	 * chosen.
	 */
	CodeItem selectedItem;
	
	final void copyText(String s)
	{
		ClipboardManager cm = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
		ClipData clip = ClipData.newPlainText("QRCodeGenerator", s);
		cm.setPrimaryClip(clip);
		Toast.makeText(this, getString(R.string.toast_copied), Toast.LENGTH_SHORT).show();
	}
	
	final void deleteCode(CodeItem item)
	{
		// Removes the stored info first, then the image file, then the in-memory entry, and
		// redraws the list without rescanning the directory.
		InfoFileStore.deleteInfo(item.path);

		File f = new File(item.path);
		if(f.exists())
		{
			f.delete();
		}
		codes.remove(item);
		refreshList();
		
	}
	
	final void shareCode(CodeItem item)
	{
		Intent intent = QrCodeHelper.createShareIntent(this, item.path);
		intent.setAction(Intent.ACTION_SEND);
		// Wrapping the intent in a chooser shows the app picker every time, under the given title.
		startActivity( Intent.createChooser(intent, 
				getString(R.string.dialog_title_share_using)) );
	}

    final void saveToGallery(CodeItem item)
    {
        Bitmap bm=BitmapFactory.decodeFile(item.path);
        File f=new File(item.path);
        Bitmap.CompressFormat format=null;
        // The format strings come from loadCodeFile, which upper-cases the extension, so
        // "code.jpg" yields "JPG"; any other value returns without saving.
        if (item.format.equals("PNG"))
            format=Bitmap.CompressFormat.PNG;
        else if (item.format.equals("WEBP"))
            format=Bitmap.CompressFormat.WEBP;
        else if (item.format.equals("JPG"))
            format=Bitmap.CompressFormat.JPEG;
        else
            return;
        // The saved copy reuses the file's name; the decoded bitmap is recycled afterwards because
        // nothing keeps it.
        QrCodeHelper.saveBitmap(this, bm, format, f.getName());
        if ((bm != null) && (!bm.isRecycled()))
            bm.recycle();
    }
	
	final void viewCode(CodeItem item)
	{
		Intent intent = QrCodeHelper.createShareIntent(this, item.path);
		intent.setAction(Intent.ACTION_VIEW);
		startActivity(intent);
	}
	
	final void requestListRefresh()
	{
		// Called from the worker thread through LoadHandler; posting message 1000 moves the view
		// work onto the main looper, where RefreshHandler handles it.
		refreshHandler.sendEmptyMessage(1000);
	}
	
	final void refreshList()
	{
		// Does nothing until setupViews has created the adapter.
		if(null == listAdapter) return;
		listAdapter.setCodes(codes);
		// A null or empty list shows the no-code message; otherwise setEmptyState(true) shows the
		// list.
		if(codes != null && codes.size() > 0)
		{
			setEmptyState(true, null);
		}
		else
		{
			setEmptyState(false, getString(R.string.st_no_code_available));
		}
	}
    
    private void hideAdLayout()
    {
        if(adLayout != null)
        {
            adLayout.setVisibility(View.GONE);
        }
    }
    
    /**
     * A banner loads only for non-premium users with more than 10 codes (11 or more) when the
     * consent allows ads to be requested.
     */
    final void updateAds()
    {
        if(premiumChecker.isPremium())
        {
            hideAdLayout();
            return;
        }

        if(codes == null || codes.size() <= 10)
        {
            hideAdLayout();
            return;
        }

        // Consent is checked last, only after the premium and code-count checks pass.
        if(!consentManager.canRequestAds())
        {
           hideAdLayout();
            return;
        }
        
        loadBannerAd();
    }
	
	private void setEmptyState(boolean codeAvailable, String msg)
	{
		// True hides emptyView and shows the list; false puts msg in emptyView and hides the list,
		// so only one of the two is visible.
		if(codeAvailable)
		{
			emptyView.setVisibility(View.GONE);
            codeList.setVisibility(View.VISIBLE);
		}
		else
		{
            emptyView.setText(msg);
			emptyView.setVisibility(View.VISIBLE);
            codeList.setVisibility(View.GONE);
		}
	} // setEmptyState
	
	final String stripHeaderLine(String t)
	{
		// Example: "header\nbody" gives "body"; text without a newline is returned unchanged.
		int ofs = t.indexOf('\n');
		if(ofs < 0)
		{
			return t;
		}
		return t.substring(ofs+1, t.length());
	}
	
	private void initStorageDir()
	{
		// loadCodes treats a null directory as nothing to load.
		storageDir = QrCodeHelper.getPicturesDirectory(this);
	}
	
	private CodeItem loadCodeFile(String path, File f)
	{
		CodeItem item = new CodeItem();
		
		// loadInfo fills the item from its stored info; a false result leaves the file out of the
		// list.
		if(!InfoFileStore.loadInfo(this, path, f.getName(), item))
		{
			return null;
		}
		item.path = f.getAbsolutePath();
		item.lastModified = f.lastModified();
		// Example: "/dir/code.webp" gives title "code" and format "WEBP"; the title is the text
		// between the last slash and the last dot.
		item.title = item.path.substring(item.path.lastIndexOf("/") +1, item.path.lastIndexOf("."));
		item.format = item.path.substring(item.path.lastIndexOf(".")+1).toUpperCase();
		return item;
	}
	
	final ArrayList loadCodes()
	{
		if(null == storageDir) return null;
		if(!storageDir.exists())
		{
			return null;
		}

		if(!storageDir.isDirectory())
		{
			return null;
		}
		
		ArrayList l = new ArrayList();
		
		// listFiles returns null on an I/O error, which is handled like a missing directory.
		File[] files = storageDir.listFiles();
		if(files == null)
		{
			return null;
		}
		
		for(File f: files)
		{
			if(!f.isFile())
			{
				continue;
			}
			
			// The extension checks are case-sensitive, so "CODE.PNG" is skipped; subdirectories
			// were already skipped above.
			if(f.getName().endsWith(".png") || f.getName().endsWith(".jpg") 
				|| f.getName().endsWith(".webp"))
			{
                CodeItem item = loadCodeFile(storageDir.getAbsolutePath(), f);
				if(item != null)
				{
					l.add(item);
				}
			} // png, jpg or webp
		} // for
		
		return l;
	}
	
	final String getHeaderLine(String t)
	{
		// Expects t to contain a newline and returns the text before the first one, e.g.
		// "name\n123" gives "name".
		return t.substring(0, t.indexOf('\n'));
	}
	
	final String getBodyText(String t)
	{
		// Example: "name\n123" gives "123"; without a newline indexOf is -1, so the whole string
		// is returned.
		return t.substring(t.indexOf('\n') +1, t.length());
	}
	
	private void buildItemMenu(PopupMenu menu, CodeItem item)
	{
		// Ids 101 to 110 must match the checks in MenuItemClickListener; the order argument fixes
		// each entry's position in the popup.
		menu.getMenu().add(0, 101, 1, getString(R.string.label_view));
		menu.getMenu().add(0, 102, 2, getString(R.string.label_delete));
		menu.getMenu().add(0, 103, 3, getString(R.string.label_share));
        menu.getMenu().add(0, 104, 4, getString(R.string.save_to_gallery));
		
		// copy entries depend on the code type
		if(item.type == 1)
		{
			menu.getMenu().add(0, 105, 5, getString(R.string.label_copy_text));
		}
		else if(item.type == 2)
		{
			menu.getMenu().add(0, 106, 6, getString(R.string.label_copy_url));
		}
		else if(item.type == 3)
		{
			menu.getMenu().add(0, 107, 7, getString(R.string.label_copy_email));
		}
		else if(item.type == 4)
		{
			menu.getMenu().add(0, 108, 8, getString(R.string.label_copy_phone));
		}
		else if(item.type == 5)
		{
			// Type 5 gets two copy entries: 109 copies the first line of the content and 110 the
			// remainder.
			menu.getMenu().add(0, 109, 9, getString(R.string.label_copy_phone));
            menu.getMenu().add(0, 110, 10, getString(R.string.label_copy_text));
		}
	}
	
	@Override
	public void showItemMenu(View v, CodeItem item)
	{
		selectedItem = item;
		PopupMenu menu = new PopupMenu(this, v);
		buildItemMenu(menu, item);
		menu.setOnMenuItemClickListener(new MenuItemClickListener(this) );
		menu.show();
	}
    
    private AdSize createAdSize()
    {
        DisplayMetrics dm = getResources().getDisplayMetrics();
            int adWidth = dm.widthPixels;
            // On API 30 and later the current window bounds supply the width, which can be
            // narrower than the display in multi-window mode.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) 
            {
                WindowMetrics metrics =
                    this.getWindowManager().getCurrentWindowMetrics();
                Rect bounds = metrics.getBounds();
                adWidth = bounds.width();
            } // R          

            // Get the adaptive ad size.
            int adWidthDp = (int)(adWidth / dm.density);
            return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidthDp);
    }
    
    private void loadBannerAd()
    {
        if(adLayout == null)
        {
            return;
        }
        
        AdView ad = new AdView(this);
        ad.setAdUnitId( QrCodeHelper.getBannerAdUnitId(this) );

        // Each call adds a new AdView to the layout.
        adLayout.addView(ad);
        
        
        Bundle extras = new Bundle();
            // rnd falls in 0 to 99, so values 91 to 99, about nine loads in a hundred, request a
            // banner that collapses at the bottom.
            int rnd = (int)(System.currentTimeMillis() % 100);
            if(rnd > 90)
            {
                extras.putString("collapsible", "bottom");
            extras.putString("collapsible_request_id", collapsibleRequestId);
            } // if random in range

        // With no collapsible keys the extras bundle is empty and a normal banner is requested.
        AdRequest r = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();

            // The size is set before loadAd.
            ad.setAdSize( createAdSize() );
            ad.loadAd(r); 
    }
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int id = item.getItemId();
		if(id == android.R.id.home)
		{
			finish();
			return true;
		}
        
        return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
        // Order matters: the handlers exist, the storage directory is set, the views are built and
        // active is true before the load message is sent.
        super.onCreate(savedInstanceState);
        premiumChecker = new VipManager(this);
        consentManager = ConsentManager.getInstance(this.getApplicationContext());
        collapsibleRequestId = UUID.randomUUID().toString();
		setContentView(R.layout.browse_code_activity);
		startWorkers();
		setupToolbar();
		initStorageDir();
		setupViews();
		active = true;
		// Message 2000 reaches LoadHandler on the worker thread after 50 ms and starts the
		// directory scan.
		loadHandler.sendEmptyMessageDelayed(2000, 50);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
        
	}

	@Override
	protected void onPause()
	{
		super.onPause();
        
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		
		// Cleared before the worker is quit so that messages still queued on either handler are
		// ignored.
		active = false;
		
		if(workerThread != null)
		{
			// quit discards pending messages, so a scheduled load that has not started never runs.
			workerThread.getLooper().quit();
			workerThread = null;
		}
	}

	
	private void startWorkers()
	{
		// RefreshHandler runs on the main thread for view updates, and LoadHandler runs on the
		// worker thread for file access.
		refreshHandler = new RefreshHandler(this, Looper.getMainLooper());
		this.workerThread = new HandlerThread("Worker");
		this.workerThread.start();
		loadHandler = new LoadHandler(this, workerThread.getLooper());
	}
	
	private void setupToolbar()
	{
		Toolbar toolBar = findViewById(R.id.toolbar);
		setSupportActionBar(toolBar);
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);
		actionBar.setHomeAsUpIndicator(R.drawable.ic_round_arrow_back_24);
		actionBar.setTitle(R.string.activity_label_code_list);
	}
	
	private void setupViews()
	{
		emptyView = findViewById(R.id.empty);
		codeList = findViewById(R.id.list);
        adLayout = findViewById(R.id.ad_layout);
		layoutManager = new LinearLayoutManager(this);
		codeList.setLayoutManager(layoutManager);
		listAdapter = new CodeListAdapter(this, this);
		codeList.setAdapter(listAdapter);
		// The loading text stays until the first refresh replaces it.
		setEmptyState(false, getString(R.string.loading));
	}
} // BrowseCodeActivity
