/*
 * Keeps a PhoneBookLayout's floating section header in step with its list while it scrolls. On
 * each scroll it repaints the view three parents above the list. It then shows the letter of the
 * first visible item's section in the hint view. When the next section starts on the second
 * visible row, it pushes the header up with a negative top margin. owner.selectedIndex, which is
 * shared with the owner, holds the first visible position from the previous call.
 */
package com.calvolia.adapter.ui.androidLayout;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.calvolia.adapter.MscLogger;
import com.calvolia.runtime.StringUtil;

class IndexScrollListener implements AbsListView.OnScrollListener {
	IndexScrollListener(PhoneBookLayout phoneBookLayout){
		this.owner = phoneBookLayout;
	}
	
	final PhoneBookLayout owner;
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		 try {
			 if(owner.listView.getParent() instanceof View){
				View inlineScroll = (View)owner.listView.getParent();
				if(inlineScroll.getParent() instanceof View){	
					View decorated = (View)inlineScroll.getParent();
					if(decorated instanceof View){
						View touchview = (View)decorated.getParent();
						touchview.invalidate();
					}
				}
			 }
		 }
		 catch(Exception e){
			 MscLogger.log("DHPhoneBookLayout", "kmt invalide mTouchview failed In DHPhoneBookLayout.setupContactiListView", "E");
			 MscLogger.log("DHPhoneBookLayout", "error is: "+e, "E");
		 }
		// Stops here, after the repaint, when StringUtil.isEmpty reports the indexer empty, so no
		// section lookup is tried.
		if(StringUtil.isEmpty(owner.indexer)) {
			return;
		}
		
		int section = 0;
		try {
			section = owner.indexer.getSectionForPosition(firstVisibleItem);

			// The margin reset and new hint run only when the first visible position differs from
			// the one stored at the end of the previous call.
			if (firstVisibleItem != owner.selectedIndex) {
				ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) owner.indexBar
						.getLayoutParams();
				params.topMargin = 0;
				owner.indexBar.setLayoutParams(params);
				
				// The section number is used as an index into owner.letters. An out-of-range
				// section throws, and the catch below blanks the hint and records the position.
				String text = String.valueOf(owner.letters.charAt(section));
				
				owner.hintView.setText(text);
			}
		} catch (Exception e) {
			owner.hintView.setText(" ");
			
			owner.selectedIndex = firstVisibleItem;
			return;
		}
		
		try {
			// Holds when the second visible row begins the next section. For example, section 3
			// starting at position 11 while position 10 is the first visible.
			if (owner.indexer.getPositionForSection(section + 1) == firstVisibleItem + 1) {
				View firstItem = view.getChildAt(0);
				if (firstItem != null) {
					int state = owner.indexBar.getHeight();
					int bottom = firstItem.getBottom();
					ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) owner.indexBar.getLayoutParams();
					if (bottom < state) {
						// The negative margin slides the header up. With a header 40 high and a
						// first-row bottom of 25, topMargin becomes -15.
						float pushedDistance = bottom - state;
						params.topMargin = (int) pushedDistance;
						owner.indexBar.setLayoutParams(params);
					} else {
						if (params.topMargin != 0) {
							params.topMargin = 0;
							owner.indexBar.setLayoutParams(params);
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		owner.selectedIndex = firstVisibleItem;
		 
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
	
}
