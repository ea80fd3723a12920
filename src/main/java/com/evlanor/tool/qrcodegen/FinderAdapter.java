/*
 * Supplies a fixed list of finder images to a RecyclerView, inflating finder_item rows and tinting
 * each image white. Entries flagged VIP-only get a visible badge: a star when premiumUser is true,
 * or an amber lock otherwise. The list is built once in the constructor. FinderViewHolder reads
 * that same list by position on a tap and passes the entry to the OnFinderClickListener given
 * here.
 */
package com.evlanor.tool.qrcodegen;

import app.qrcode.FinderItem;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class FinderAdapter extends RecyclerView.Adapter {

	private Context context;
	private OnFinderClickListener listener;
	private boolean premiumUser;
	/**
	 * Package-visible so FinderViewHolder can look up the tapped entry by its adapter position.
	 */
	ArrayList items;

	public FinderAdapter(Context context, boolean premiumUser, OnFinderClickListener listener) {
		this.context = context;
		this.items = this.loadItems();
		this.listener = listener;
		this.premiumUser = premiumUser;
	}

	/**
	 * The order of the adds is the display order and the index a tap resolves to. Only the first
	 * entry is built with 0 as its first argument; the rest use 1.
	 */
	private ArrayList loadItems() {
		ArrayList list = new ArrayList();
		list.add(new FinderItem(0, R.drawable.finder_00, false));
		list.add(new FinderItem(1, R.drawable.finder_17, false));
		list.add(new FinderItem(1, R.drawable.finder_07, false));
		list.add(new FinderItem(1, R.drawable.finder_02, false));
		list.add(new FinderItem(1, R.drawable.finder_04, false));
		list.add(new FinderItem(1, R.drawable.finder_05, false));
		list.add(new FinderItem(1, R.drawable.finder_06, false));
		list.add(new FinderItem(1, R.drawable.finder_19, true));
		list.add(new FinderItem(1, R.drawable.finder_08, true));
		list.add(new FinderItem(1, R.drawable.finder_09, false));
		list.add(new FinderItem(1, R.drawable.finder_10, true));
		list.add(new FinderItem(1, R.drawable.finder_11, false));
		list.add(new FinderItem(1, R.drawable.finder_12, false));
		list.add(new FinderItem(1, R.drawable.finder_01, false));
		list.add(new FinderItem(1, R.drawable.finder_13, false));
		list.add(new FinderItem(1, R.drawable.finder_14, false));
		list.add(new FinderItem(1, R.drawable.finder_15, false));
		list.add(new FinderItem(1, R.drawable.finder_18, true));
		list.add(new FinderItem(1, R.drawable.finder_16, true));
		return list;
	}

	@Override
	public int getItemCount() {
		return this.items.size();
	}

	@Override
	public FinderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(context).inflate(R.layout.finder_item, parent, false);
		// The holder keeps a reference to this adapter so it can resolve its item when clicked.
		FinderViewHolder holder = new FinderViewHolder(this, view);
		holder.image = view.findViewById(R.id.img);
		holder.lockIcon = view.findViewById(R.id.lock);
		return holder;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder h, int position) {
		bindItem((FinderViewHolder) h, position);
	}

	public void bindItem(FinderViewHolder holder, int position) {
		FinderItem item = (FinderItem) this.items.get(position);
		holder.image.setImageResource(item.drawableId);
		// SRC_ATOP keeps the drawable's alpha shape but paints every visible pixel white.
		holder.image.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
		holder.setListener(this.listener);
		if (item.vipOnly) {
			holder.lockIcon.setVisibility(View.VISIBLE);
			if (premiumUser) {
				// The filter is cleared because a recycled holder may still carry the amber tint
				// from an earlier locked binding.
				holder.lockIcon.setColorFilter(null);
				holder.lockIcon.setImageResource(R.drawable.star);
			} else {
				holder.lockIcon.setImageResource(R.drawable.baseline_lock_black_48);
				holder.lockIcon.setColorFilter(0xFFF9A825, PorterDuff.Mode.SRC_ATOP);
			}
		} else {
			// INVISIBLE rather than GONE keeps the badge's space, so rows keep the same layout
			// with or without a lock.
			holder.lockIcon.setVisibility(View.INVISIBLE);
		}
	}
}
