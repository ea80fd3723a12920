/*
 * Holds a row's image and badge views for ShapeAdapter. On a tap, it fetches the entry at its
 * current binding position from the adapter's shapes list and passes it to the listener. Nothing
 * happens if no listener has been set.
 */
package com.evlanor.tool.qrcodegen;

import app.qrcode.OptionItem;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

class OptionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
	final ShapeAdapter adapter;

	OptionClickListener listener;
	public ImageView image;
	public ImageView lockIcon;

	public OptionViewHolder(ShapeAdapter adapter, View view) {
		super(view);
		this.adapter = adapter;
		view.setOnClickListener(this);
	}

	public void setListener(OptionClickListener listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(View view) {
		OptionItem item;
		if (listener != null) {
			item = (OptionItem) adapter.shapes.get(getBindingAdapterPosition());
			listener.onOptionSelected(item);
		}
	}
}
