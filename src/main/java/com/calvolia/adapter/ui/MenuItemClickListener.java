/*
 * Forwards a menu click to the MenuEntry's click listener with code 12, after setting
 * MscMain.skipMenuRefresh. Returning false leaves the click open to the platform's normal menu
 * handling.
 */
package com.calvolia.adapter.ui;

import android.view.MenuItem;

import com.calvolia.mscapp.MscMain;
import com.calvolia.widget.MenuEntry;

final class MenuItemClickListener implements MenuItem.OnMenuItemClickListener
{
final MenuEntry target;

MenuItemClickListener(MenuEntry target)
{
	this.target = target;
}
	@Override
	public boolean onMenuItemClick(MenuItem item)
	{
		MscMain.skipMenuRefresh = true;
		if(target.getClickListener() != null)
		{
			target.getClickListener().componentClick(target,0,0,12);
		}
		return false;
	}
		
}
