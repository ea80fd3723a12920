/*
 * Callback that FinderViewHolder invokes with the tapped finder entry.
 */
package com.evlanor.tool.qrcodegen;

import app.qrcode.FinderItem;

interface OnFinderClickListener {

	void onFinderSelected(FinderItem item);
}
