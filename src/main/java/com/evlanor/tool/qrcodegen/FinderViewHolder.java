/*
 * Holds a finder row's image and badge views. On a tap, it fetches the entry at its current
 * binding position from the adapter's items list and passes it to the listener set during binding.
 * Nothing happens if no listener has been set.
 */
package com.evlanor.tool.qrcodegen;

import app.qrcode.FinderItem;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

class FinderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
	final FinderAdapter adapter;

	OnFinderClickListener listener;
	public ImageView image;
	public ImageView lockIcon;

	public FinderViewHolder(FinderAdapter adapter, View view) {
		super(view);
		this.adapter = adapter;
		view.setOnClickListener(this);
	}

	public void setListener(OnFinderClickListener listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(View view) {
		FinderItem item;
		if (listener != null) {
			item = (FinderItem) adapter.items.get(getBindingAdapterPosition());
			listener.onFinderSelected(item);
		}
	}
}
