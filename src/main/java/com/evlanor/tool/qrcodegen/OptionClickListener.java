/*
 * Callback that OptionViewHolder invokes with the tapped option entry.
 */
package com.evlanor.tool.qrcodegen;

import app.qrcode.OptionItem;

interface OptionClickListener {

	void onOptionSelected(OptionItem item);
}
