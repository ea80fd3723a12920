/*
 * Maps the popup ids built in buildItemMenu to activity actions on activity.selectedItem: 101 to
 * 104 view, delete, share and save to gallery, and 105 to 110 copy all or part of the item's
 * content to the clipboard. Every click is reported as handled, including unknown ids.
 */
package com.evlanor.tool.qrcodegen.browse;

import android.view.MenuItem;

import androidx.appcompat.widget.PopupMenu;

class MenuItemClickListener implements PopupMenu.OnMenuItemClickListener
{
	final BrowseCodeActivity activity;
	MenuItemClickListener(BrowseCodeActivity ba)
	{
		activity = ba;
	}

	@Override
	public boolean onMenuItemClick(MenuItem item)
	{
		int id = item.getItemId();
		if(id == 101)
		{
			activity.viewCode(activity.selectedItem);
		}
		else if(id == 102)
		{
			activity.deleteCode(activity.selectedItem);
		}
		else if(id == 103)
		{
			activity.shareCode(activity.selectedItem);
		}
        else if(id == 104)
        {
            activity.saveToGallery(activity.selectedItem);
        }
		else if(id == 105)
		{
			activity.copyText(activity.selectedItem.content);
		}
		else if(id == 106)
		{
			// Drops the first line of the content before copying; content with no newline is
			// copied whole.
			activity.copyText(activity.stripHeaderLine(activity.selectedItem.content));
		}
		else if(id == 107)
		{
			activity.copyText(activity.selectedItem.content);
		}
		else if(id == 108)
		{
			activity.copyText(activity.selectedItem.content);
		}
		else if(id == 109)
		{	
			// 109 copies the text before the first newline and 110 the text after it, splitting
			// one item's content in two.
			activity.copyText(activity.getHeaderLine(activity.selectedItem.content));
		}
		else if(id == 110)
		{	
			activity.copyText(activity.getBodyText(activity.selectedItem.content));
		}
		return true;
	}
	
} // MenuItemClickListener
