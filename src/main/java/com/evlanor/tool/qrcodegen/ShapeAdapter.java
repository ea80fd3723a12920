/*
 * Supplies a RecyclerView with a fixed list of shape options, each shown as an icon with an
 * optional badge. The constructor builds the list once through createShapes and keeps the context,
 * click listener and badge style. onCreateViewHolder inflates a row and caches its two image views
 * in the holder, and bindShape fills them from the item at the given position. Rows marked vipOnly
 * get a visible badge, which is a star or a tinted lock depending on the constructor flag, and the
 * listener is attached on every bind.
 */
package com.evlanor.tool.qrcodegen;

import app.qrcode.OptionItem;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class ShapeAdapter extends RecyclerView.Adapter
{
	/**
	 * Raw list of OptionItem, filled once in the constructor; getItemCount and bindShape both
	 * index into it, so its order is the display order.
	 */
	ArrayList shapes;
	private OptionClickListener listener;
	private boolean useStarIcon;
	private Context context;
	
	/**
	 * Order matters: adapter positions map directly to list indexes, so inserting an entry here
	 * shifts every later position.
	 */
	private ArrayList createShapes()
	{
		ArrayList l = new ArrayList();
		l.add( new OptionItem(0, R.drawable.shape_default, false) );
		l.add( new OptionItem(1, R.drawable.shape_circle, false) );
		l.add( new OptionItem(99, R.drawable.shape_small_rectangle, R.drawable.shape_small_rectangle_display, false) );
		l.add( new OptionItem(99, R.drawable.shape_small_circle, R.drawable.shape_small_circle_display, false) );

		l.add( new OptionItem(99, R.drawable.shape_diamond, false) );
		l.add( new OptionItem(99, R.drawable.shape_100, false) );
		l.add( new OptionItem(99, R.drawable.shape_favorite, false) );
		l.add( new OptionItem(99, R.drawable.shape_star, false) );
		
		l.add( new OptionItem(2, R.drawable.shape_triangle, false) );
		l.add( new OptionItem(3, R.drawable.shape_inverted_triangle, false) );
		l.add( new OptionItem(99, R.drawable.shape_bookmark, false) );
		l.add( new OptionItem(99, R.drawable.shape_extension, true) );

		l.add( new OptionItem(99, R.drawable.shape_hourglass, false) );
		l.add( new OptionItem(99, R.drawable.shape_cloud, false) );
		l.add( new OptionItem(99, R.drawable.shape_lightbulb, false) );
		l.add( new OptionItem(99, R.drawable.shape_notifications, true) );
		
		l.add( new OptionItem(99, R.drawable.shape_savings, false) );
		l.add( new OptionItem(99, R.drawable.shape_water, true) );
		l.add( new OptionItem(99, R.drawable.shape_sports_esports, false) );
		l.add( new OptionItem(99, R.drawable.shape_palette, false) );
		
		l.add( new OptionItem(99, R.drawable.round_folder_white_36dp, false) );
		
		return l;
	}
	
	@Override
	public OptionViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
        View v = LayoutInflater.from(context).inflate(R.layout.shape_item, parent, false);
		OptionViewHolder vh = new OptionViewHolder(this, v);
		vh.image = v.findViewById(R.id.img);
		vh.lockIcon = v.findViewById(R.id.lock);
		return vh;
	}

	public void bindShape(OptionViewHolder vh, int pos)
	{
		// The cast is needed because the list is raw; any entry that is not an OptionItem would
		// fail here.
		OptionItem item = (OptionItem)shapes.get(pos);
		vh.image.setImageResource(item.iconRes);
		// Set on every bind because a holder may be reused for another position.
		vh.setListener(listener);
		if(item.vipOnly)
		{
			vh.lockIcon.setVisibility(View.VISIBLE);
			if(useStarIcon)
			{
				// Clears the tint the lock branch may have left on a recycled holder, so the star
				// drawable keeps its own colours.
				vh.lockIcon.setColorFilter(null);
				vh.lockIcon.setImageResource(R.drawable.star);
			}
			else
			{
				vh.lockIcon.setImageResource(R.drawable.baseline_lock_black_48);
				// The lock drawable is tinted with a fixed colour on each bind, since the star
				// branch removes the filter.
				vh.lockIcon.setColorFilter(0xFFF9A825, PorterDuff.Mode.SRC_ATOP); 
			}
		}
		else
		{
			// INVISIBLE rather than GONE keeps the badge's space in the layout, so rows with and
			// without a lock lay out the same way.
			vh.lockIcon.setVisibility(View.INVISIBLE);
		}	
	}



	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int pos)
	{
		bindShape( (OptionViewHolder)holder, pos);
	}

	@Override
	public int getItemCount()
	{
		return shapes.size();
	}
    
	public ShapeAdapter(Context ctx, boolean star, OptionClickListener listener)
    {
		context = ctx;
        shapes = createShapes();
		this.listener = listener;
		useStarIcon = star;
    }
} // ShapeAdapter
