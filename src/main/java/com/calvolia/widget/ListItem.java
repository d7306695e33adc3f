/*
 * Draws and lays out one list row: a background, an icon or check mark, three lists of text runs,
 * and a divider line on its bottom edge. The constructor picks the large or small icon mode from
 * layoutMode. layout() turns that mode, the row type and the alignment into textLeft, iconOffsetX
 * and iconOffsetY, which paintOverlay reads to place the icon and check mark. The setters store
 * the primary, secondary and hint texts as single LinkComponent runs, and the getters join them
 * back into strings. A touch that starts and ends in the left zone of a type 2 row toggles
 * selected, and a press fires the click script or handler.
 */
package com.calvolia.widget;

import java.util.ArrayList;

import com.calvolia.adapter.ui.GraphicsHelper;
import com.calvolia.display.ScreenConfig;
import com.calvolia.display.Strings;
import com.calvolia.request.RequestTask;
import com.calvolia.runtime.StringUtil;

public class ListItem extends BaseComponent {

	/**
	 * alignment is tested only with ALIGN_LEFT.equals, so any other value, including null, takes
	 * the right-aligned branches in layout() and drawIcon.
	 */
	public static String ALIGN_LEFT="left";
	public static String ALIGN_RIGHT="right";
	
	/**
	 * Primary, secondary and hint runs; each setter replaces its whole list and the matching
	 * getter joins it back to text. Each list is null until first set and again after dispose().
	 */
	protected ArrayList textItems;
	protected ArrayList secondaryItems;
	protected ArrayList hintItems;
	/**
	 * Runs that paintOverlay draws; for type 5 every entry's text must contain "(" because
	 * drawSplitItems splits on it.
	 */
	protected ArrayList leftItems;
	protected ArrayList rightItems;
	protected ArrayList bottomItems;

	/**
	 * Width left for text after the icon column, recomputed at the end of layout() as getWidth() -
	 * textLeft.
	 */
	protected int textWidth;
	
	public boolean checked = false;
	/**
	 * Request task held by the row; dispose() releases it and clears the reference.
	 */
	public RequestTask image = null;
	/**
	 * Result of setSize: after an accepted update it is at least 1, and no more than contentSize /
	 * 3 when that is 1 or more.
	 */
	public int sizeValue=0;
	/**
	 * Chooses the large or small icon branch in paintOverlay and the icon asset used by
	 * updateHeight.
	 */
	protected boolean largeIcon =false;
	
	protected int defaultRows = 3;
	protected int defaultColumns = 2;
	
	/**
	 * 2 selects the large-icon layout in layout() and any other value the small one. It is also
	 * the divisor of the touch zone in beginTouch and onTouchEnd, so it must not be 0 when a touch
	 * arrives.
	 */
	public int layoutMode = 1;
	public boolean autoSize = false;
	public String alignment = ALIGN_LEFT;
    /**
     * Set when a touch begins inside the check zone of a type 2 row; onTouchEnd requires it, so a
     * touch that only ends there does not toggle selected.
     */
    boolean clickPending = false;
    public String sizeText = "";
    String skinName;
    
    
	/**
	 * height becomes contentSize, not the row height. The row height comes from the background or
	 * small icon and is set again by layout().
	 */
	public ListItem(int flags, int layoutMode, int height){
		super(flags);
		
		setContentHeight(height);
		skinName = Assets.getLeftIcon().getUrl();
		// All three states share one text color, so only the background images tell them apart.
		normalColor= Strings.listItemColor;
		focusColor= Strings.listItemColor;
		downColor= Strings.listItemColor;
		
		normalBackground= PageLoader.loadImage(ScreenConfig.imageDirectory+"listitem_bg_mul.png");
		downBackground = PageLoader.loadImage(ScreenConfig.imageDirectory+"listitem_bg_down_mul.png");
		focusBackground = PageLoader.loadImage(ScreenConfig.imageDirectory+"listitem_bg_focus_mul.png");
		// Large mode takes its height from the pressed background image, small mode from the small
		// icon asset.
		if (layoutMode==2) {
			largeIcon=true;
			setHeight(downBackground.getHeight());
		}
		else {
			largeIcon=false;
			setHeight(Assets.getSmallIcon().getHeight());
		}
		// Assigned before layout() because layout() branches on the field, not on the parameter.
		this.layoutMode = layoutMode;
		layout();
	}

	/**
	 * Draws the loaded icon clipped to the given box. Without a loaded image it falls back to a
	 * stock icon, except for type 6 rows, which then draw nothing. The fallback test groups as
	 * (highlighted && suppressScroll) || focused, which picks the highlight icon; otherwise the
	 * left or right icon is chosen by alignment.
	 */
	private void drawIcon(Object g, int x, int y, int width, int height, int offsetY) {
		if (icon != null && icon.image != null)
		{
			GraphicsHelper.saveAndClip(g,(x), y, width, height);
			RemoteImage.drawImageAligned((x+iconOffsetX), y+offsetY, width, height, 0, 0, icon, g, 17);
			GraphicsHelper.restoreCanvas(g);
		}
		else 
		{
			if (type != 6) {
				if (highlighted&&UiManager.suppressScroll||isFocused()){
					GraphicsHelper.saveAndClip(g,x, y, width, height);
					RemoteImage.drawImageAligned((x+iconOffsetX), y+offsetY, width, height, 0, 0, Assets.getHighlightIcon(), g, 17);
					GraphicsHelper.restoreCanvas(g);
				}
				else {
					GraphicsHelper.saveAndClip(g,x, y, width, height);
					//left
					if ((ALIGN_LEFT).equals(alignment))
					{
						RemoteImage.drawImageAligned((x+iconOffsetX), y+offsetY, width, height, 0, 0, Assets.getLeftIcon(), g, 17);
					}
					//right
					else
					{
					
						RemoteImage.drawImageAligned((x+iconOffsetX), y+offsetY, width, height, 0, 0, Assets.getRightIcon(), g, 17);
					}
					GraphicsHelper.restoreCanvas(g);
				}
			}
		}
	}
	
	/**
	 * Draws each non-null run at its stored position shifted by the row's screen origin. The color
	 * test reduces to highlighted && (suppressScroll || focused): the highlight text color when it
	 * holds, else the run's own style. A null or empty list draws nothing.
	 */
	private void drawItemTexts(ArrayList items, Object g, boolean selected) {
		if (items != null && items.size()> 0) {
			for(int j = 0; j < items.size(); ++j) {
				TextCanvas run = (TextCanvas) items.get(j);
				if (run != null) {
					if (highlighted&&UiManager.suppressScroll||isFocused()&&highlighted) {
						GraphicsHelper.setPaintColor(g,Constants.highlightTextColor,paint);
					}
					else {
						GraphicsHelper.setPaintColor(g,run.style,paint);
					}
					GraphicsHelper.applyTextPaint(g, run.getCanvas(), paint);
					GraphicsHelper.drawAlignedText(g, run.getText(), run.top+getScreenX(), run.left+getScreenY(), 83, paint);
				}
			}
			
		}
	}
	

	/**
	 * Draws the runs in the same way and with the same color rule as drawItemTexts.
	 */
	private void drawItemTextsAt(ArrayList items, Object g, boolean selected, int offsetY) {
		if (items!= null && items.size() > 0) {
			for(int j = 0; j < items.size(); ++j) {
				TextCanvas run = (TextCanvas) items.get(j);
				if (run != null) {
					if (highlighted&&UiManager.suppressScroll||isFocused()&&highlighted) {
						GraphicsHelper.setPaintColor(g,Constants.highlightTextColor,paint);
					}
					else {
						GraphicsHelper.setPaintColor(g,run.style,paint);
					}
					GraphicsHelper.applyTextPaint(g, run.getCanvas(), paint);
					GraphicsHelper.drawAlignedText(g, run.getText(), run.top+getScreenX(), run.left+getScreenY(), 83,paint);
				}
			}
		}
	}

	/**
	 * Caps a byte count at the maximum, then formats it: megabytes with two decimals above 1 MiB,
	 * whole kilobytes from 1024 bytes, "1K" for 1 to 1023 and "0K" otherwise. Both arguments must
	 * be decimal integers, or Long.parseLong throws NumberFormatException.
	 */
	private String formatSize(String fileLength,String MAX_FILE_SIZE)
	{
		long totalSize=Long.parseLong(fileLength);
		long maxSize=Long.parseLong(MAX_FILE_SIZE);
		
		String totalSizeStr="";
		if(totalSize>=maxSize)
		{
			totalSize=maxSize;
		}
		
		// Exactly 1048576 bytes is not greater than 1 MiB, so it falls to the kilobyte branch and
		// prints "1024K".
		if(totalSize>(1024*1024))
		{
			long integer = totalSize/(1024*1024);
			// Hundredths of a megabyte, taken as the remainder divided by 10485 (about 1048576 /
			// 100). For 1572864 bytes: 1 whole, remainder 524288, 524288 / 10485 = 50, giving
			// "1.50M".
			long decList=(totalSize%(1024*1024))/10485;
			
			String stringDecList="";
			// Pads one digit to two: 1100000 bytes leaves remainder 51424, 51424 / 10485 = 4, and
			// prints "1.04M" rather than "1.4M".
			if(decList<10)
			{
				stringDecList="0"+decList;
			}
			else
			{
				stringDecList=""+decList;
			}
			
			totalSizeStr=integer+"."+stringDecList+"M";
		}
		else
		{
			if(totalSize>=1024)
			{
				// Integer division drops the remainder, so 2047 bytes gives "1K".
				long integer = totalSize/(1024);
				totalSizeStr=integer+"K";
			}
			else if(totalSize<1024&&totalSize>0)
			{
				totalSizeStr="1K";
			}
			else
			{
				totalSizeStr="0K";
			}
		}
		
		return totalSizeStr;
	}
	
	//draws the text before "(" and the rest of it in another color
	private void drawSplitItems(ArrayList items, Object g, boolean selected) {
		if (items != null) {
			GraphicsHelper.setPaintColor(g,Constants.sizeTextColor,paint);
			GraphicsHelper.applyTextPaint(g, GraphicsHelper.createTextStyle(0,0, 16), paint);
			for (int j = 0; j < items.size(); ++j)
			{
				TextCanvas run = (TextCanvas) items.get(j);
				String fileLength=" "+run.getText();
				// The text gets a leading space, then is split at its first "("; with no "("
				// indexOf returns -1 and substring throws. For "12K(max 2M)", " 12K" is drawn in
				// the size color and "(max 2M)" in the limit color, shifted right by the measured
				// width of " 12K".
				int length=fileLength.indexOf("(");
				String fileLengthStr=fileLength.substring(0,length);
				String fileLimit=fileLength.substring(length,fileLength.length());

				if (fileLengthStr != null)
				{
					//draw fileLength
					GraphicsHelper.drawAlignedText(g,fileLengthStr, run.top+getScreenX(), run.left+getScreenY(), 83, paint);
				}
				GraphicsHelper.setPaintColor(g,Constants.limitTextColor,paint);
				if(fileLimit!=null)
				{
					//draw limit
					GraphicsHelper.drawAlignedText(g,fileLimit, run.top+getScreenX()+GraphicsHelper.getTextWidth(GraphicsHelper.createTextStyle(0,0, 16), fileLengthStr,paint), run.left+getScreenY(), 83, paint);
				}
			}
			
		}
	}

	
	//paint
	@Override
	public void paintOverlay(Object g) {
		
		// Paints inside a clip of the row bounds, which is restored at the end. Texts are drawn
		// first by type, then the icon or check mark for the current mode, then the divider.
		int x = getScreenX();
		int y = getScreenY();
		int width = (getWidth());
		int height=getHeight();
		GraphicsHelper.saveAndClip(g,x, y, width, height);
		
		//update add focus and down effect
		highlighted = false;
		
		if (isEnabled() && pressed) {
			highlighted = true;
		}
		//textitems draw
		if (type == 4) {
			drawItemTexts(leftItems, g, highlighted);
			drawItemTexts(bottomItems, g, false);
			drawItemTexts(rightItems, g, false);
		}
		else if (type == 5){
			drawSplitItems(leftItems, g, highlighted);
		}
		else {
			drawItemTextsAt(leftItems, g, highlighted,Constants.primaryTextColor);
			drawItemTextsAt(bottomItems, g, false,Constants.hintTextColor);
			drawItemTextsAt(rightItems, g, false,Constants.secondaryTextColor);
		}
		//draw listitem
		if (!largeIcon) {
			// Small mode makes the icon box a square whose side is the compact icon's height.
			int iconWidth = (Assets.getCompactIcon().getHeight());

			// Type 2 centres a check mark in the left square of side getHeight(), then draws the
			// icon, if loaded, at the offsets from layout().
			if (type == 2) {
				Renderer.drawCheckMark(g, x+getHeight()/2, y+getHeight()/2, GraphicsHelper.getFontSize(GraphicsHelper.createTextStyle(0, 0, 8)), 1, selected,true, false,paint,0);
				if (icon != null && icon.image != null) {
						int iconX = iconOffsetX;
		
					RemoteImage.drawImageAligned(x+iconX, y + iconOffsetY, iconWidth,
							iconWidth, 0, 0, icon, g, 17);
					
				}
			}
			else if (type == 3){
				if (icon != null) {
					drawIcon(g,x, y, iconWidth , iconWidth, iconOffsetY);
				}
				
			}
			else 
			{
				drawIcon(g,x, y, iconWidth , iconWidth, iconOffsetY);
			
			}
		} 
		else {
			
			// offsetY is half the large icon size; type 2 clips its icon to a square of that side.
			int iconWidth = (Assets.getLargeIcon().getHeight());
			int offsetY = iconWidth/2;
			// draw image
			if (type == 2) {
				int iconY = 0;
				int iconX = iconOffsetX;
				if (icon != null) {
					// With an icon the check mark sits a quarter of the row height down; without
					// one it is centred vertically.
					iconY = y + getHeight()/2/2;
					
					GraphicsHelper.saveAndClip(g,x, (y+offsetY), offsetY, offsetY);
					RemoteImage.drawImageAligned(iconOffsetX+x, iconOffsetY+y, offsetY, offsetY, 0, 0, icon, g, 17);
					GraphicsHelper.restoreCanvas(g);
				}
				else {
					iconY = getHeight()/2+y;
				}
				
				Renderer.drawCheckMark(g, x+iconX, iconY, offsetY, 1, selected,true,false,paint,0);
			}
			else if (type == 3) {
				if (icon != null) {
					drawIcon(g, x, y, iconWidth , iconWidth, offsetY);
				}
				
			}
			else if (type == 4){
				if (icon != null) {
					
					
					GraphicsHelper.saveAndClip(g,x, y, iconWidth , iconWidth);
					RemoteImage.drawImageAligned(x+iconOffsetX, y+offsetY, iconWidth , iconWidth, 0, 0, icon, g, 17);
					GraphicsHelper.restoreCanvas(g);
					
					
				}
			}
			else if (type == 5){
				// Type 5 and the default case clip the icon to half its width; types 3, 4 and 6
				// use the full width.
				drawIcon(g,x, y, iconWidth/2 , iconWidth, iconOffsetY);
			}
			else if (type == 6) {
				drawIcon(g,x, y,iconWidth , iconWidth, iconOffsetY);
			}
			else {
				drawIcon(g,x, y,iconWidth/2 , iconWidth, iconOffsetY);
			}
		}
		//draw split line
		
		GraphicsHelper.setPaintColor(g,Constants.dividerColor,paint);
		// Drawn on the last pixel row, y + height - 1, so the line stays inside the clip.
		GraphicsHelper.drawLineSegment(g,x, y+height-1, x+width, y+height-1,paint);
		GraphicsHelper.restoreCanvas(g);
		
	}

	public void setAlignment(String alignment){
		this.alignment = alignment;
	}

	
	@Override
	public void setHeight(int height) {
		// Marks a repaint only when the height actually changes.
		if(height != this.height)
		{
			LockEventManager.markRepaint();
		}
		this.height = height;
	}

	@Override
	public byte setText(String text) {
		setPrimaryText(text);
		return 1;
	}
	/**
	 * Concatenates textItems: String entries as they are, LinkComponent entries by label, other
	 * types skipped. Returns "" when the list was never created.
	 */
	private String joinTexts() {
		if (textItems == null) {
			return "";
		}
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < textItems.size(); ++i) {
			Object o = textItems.get(i);
			if (o instanceof String) {
				sb.append(o);
			}
			else if (o instanceof LinkComponent) {
				sb.append(((LinkComponent) o).label);
			}
		}
		return sb.toString();
	}
	/**
	 * Reuses the existing list, so textItems always ends up with exactly one run.
	 */
	private void setPrimaryText(String text) {
		if (textItems != null) {
			textItems.clear();
		}
		else {
			textItems = new ArrayList();
		}
		LinkComponent run = new LinkComponent();
		run.label = text;
		run.canvas = GraphicsHelper.createDefaultImage();
		run.intSetting =Constants.primaryTextColor;
		textItems.add(run);
	}
	
	/**
	 * Builds one secondary run from text, the formatted size and fileName. With fileLength "2048"
	 * and a larger maximum, the size part is "2K". Unlike setSecondaryText it leaves the layout
	 * mode unchanged, and it always returns 1.
	 */
	public byte setSizedText(String text, String fileLength, String MAX_FILE_SIZE, String fileName) {
		String fileLengthStr=text+formatSize(fileLength,MAX_FILE_SIZE);
		
		String content = fileLengthStr +fileName;
		
		if (secondaryItems != null) {
			secondaryItems.clear();
		}
		else {
			secondaryItems = new ArrayList();
		}
		LinkComponent run = new LinkComponent();
		run.label = content;
		run.canvas = GraphicsHelper.createDefaultImage();
		run.intSetting = Constants.secondaryTextColor;
		secondaryItems.add(run);

		return 1;
	}
	
	/**
	 * Returns -1 for null and changes nothing. Otherwise it replaces the secondary run and
	 * switches the row to the large-icon mode, which layout() applies the next time it runs.
	 */
	public byte setSecondaryText(String text) {
		if (text == null) {
			return -1;
		}
		if (secondaryItems != null) {
			secondaryItems.clear();
		}
		else {
			secondaryItems = new ArrayList();
		}
		LinkComponent run = new LinkComponent();
		run.label = text;
		run.canvas = GraphicsHelper.createDefaultImage();
		secondaryItems.add(run);
		largeIcon = true;
		layoutMode = 2;
		return 1;
		
	}

	/**
	 * Returns -1 and keeps the icon for an empty URL or the icon's current URL. Otherwise it loads
	 * the image, sets it (null when loading yields nothing), re-runs layout() through
	 * setIconSource and returns 1.
	 */
	public byte setImageUrl(String urlString) {
		if (StringUtil.isEmpty(urlString) || (icon != null && urlString.equals(icon.getUrl()))) {
			return -1;
		}
		RemoteImage connector = PageLoader.loadImage(urlString);
		if (connector != null) {
			setIconSource(connector);
		}
		else {
			setIconSource(null);
		}

		return 1;
	}	

	
	/**
	 * Same replace-one-run pattern as the other text setters; null returns -1.
	 */
	public byte setHintText(String text) {
		if (text == null) {
			return -1;
		}
		if (hintItems != null) {
			hintItems.clear();
		}
		else {
			hintItems = new ArrayList();
		}
		LinkComponent run = new LinkComponent();
		run.canvas = GraphicsHelper.createTextStyle(0,0, 4);
		run.label = text;
		run.intSetting = Constants.hintTextColor;
		hintItems.add(run);
		return 1;
	}

	

	@Override
	public Object getValue() {
		return joinTexts();
	}
	
	@Override
	public void onPress(int x,int y ,int id) {
		if (clickScript != null || handler != null) {
			fireEvent(clickScript, handler);
		
		}
		
	}
	
	@Override
	public void beginTouch(int x, int y){
		super.beginTouch(x,y);
		if( x < (getHeight()/layoutMode) && type == 2){
			clickPending = true;
		}
	}
	

	@Override
	public void onTouchEnd(int x, int y) {
		super.onTouchEnd(x, y);
		
		if( x < (getHeight()/layoutMode) && type == 2 && clickPending){
			selected = !selected;
			clickPending = false;
		}
		
		super.setPressed(false);
		clickPending = false;
		
		setActive(false);
	
	}

	@Override
	public boolean isVisibleIn(Object g) {
		return true;
	
	}

	
	/**
	 * Recomputes the offsets because layout() depends on whether an icon is present.
	 */
	public void setIconSource(RemoteImage conn) {
		super.setIcon(conn);
		layout();
	}

	
	/**
	 * Stores the size cap used by setSize, not the row height.
	 */
	public void setContentHeight( int height ) {
		contentSize = height;
	}

	
	@Override
	public void dispose() {
		super.dispose();
		if (image != null) {
			image.dispose();
			image=null;
		}
		textItems = null;
		hintItems = null;
		secondaryItems = null;
		leftItems = null;
		rightItems = null;
		bottomItems = null;
		
	}

	
	@Override
	public void setWidthValue(int width) {
		
		HtmlBuilder.layoutElement(textLeft, (width - textLeft - padding), false, this,paint);
		super.setWidthValue(width);
		contentSize = width;
	
		if (parent != null && parent instanceof ItemList) {
			((ItemList)parent).isInPrimaryBounce();
		}
	
	}
	
	
	@Override
	public String getText(){
		return joinTexts();
	}

	
	/**
	 * Re-derives the height from the icon asset of the current mode.
	 */
	public void refresh() {
		updateHeight(layoutMode);
	}
	
	public void updateHeight(int mode) {
		// The large branch writes the field directly and so marks no repaint; the small branch
		// goes through setHeight.
		if (largeIcon) {
			height = (Assets.getLargeIcon().getHeight());
	
		}
		else {
			setHeight(Assets.getSmallIcon().getHeight());
		}
		
	}
	
	
	//return -1: no update; 1: updated
	public int setSize(String size) {
		// Accepts "N%" of the current width, "Npx" or a plain integer. "50%" at width 300 gives
		// 150, and "20px" gives 20 (Integer.parseInt throws on a non-number). A plain value that
		// does not parse becomes 0. sizeText records the input even when -1 is returned.
		int t=0;
		if (size.endsWith("%")) {
			String value=size.substring(0,size.lastIndexOf("%"));
			t=(int)(HtmlBuilder.parseNumber(value,-1) * getWidth() / 100.0F);
			sizeText = size;
		}
		else if(StringUtil.endsWithIgnoreCase(size, "px")){
			size = size.substring(0, size.length() - 2);
			t = Integer.parseInt(size);
			sizeText = Integer.toString(t);
		}
		else{
			t=StringUtil.parseInt(size,0);
			sizeText = Integer.toString(t);
		}
		// Accepted only when the value changes and is not negative. It is then capped at a third
		// of contentSize and raised to 1 if it is 0; with contentSize 300, "150" is cut to 100.
		if (sizeValue!=t &&t>=0) {
			sizeValue=t;
			if (sizeValue > contentSize / 3) {
				sizeValue = contentSize / 3;
			}
			if (sizeValue == 0) {
				sizeValue = 1;
			}
			
			return 1;
		}
		return -1;
	}
	
	public String getAlignment(){
		return alignment;
	}
	
	/**
	 * Same joining rule as joinTexts, applied to secondaryItems.
	 */
	public String getSecondaryText(){
		if (secondaryItems == null) {
			return "";
		}
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < secondaryItems.size(); ++i) {
			Object o = secondaryItems.get(i);
			if (o instanceof String) {
				sb.append(o);
			}
			else if (o instanceof LinkComponent) {
				sb.append(((LinkComponent) o).label);
			}
		}
		return sb.toString();
	}
	
	
	/**
	 * Same joining rule as joinTexts, applied to hintItems.
	 */
	public String getHintText(){
		if (hintItems == null) {
			return "";
		}
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < hintItems.size(); ++i) {
			Object o = hintItems.get(i);
			if (o instanceof String) {
				sb.append(o);
			}
			else if(o instanceof LinkComponent) {
				sb.append(((LinkComponent) o).label);
			}
		}
		return sb.toString();
	}
	
	/**
	 * Sets the row height from the icon asset, then derives textLeft and the icon offsets from
	 * layoutMode, type, alignment and whether an icon is set. Right-aligned cases read getWidth(),
	 * so their offsets reflect the width at the time of the call.
	 */
	public void layout() {
		if (layoutMode == 2) {
			int iconSize=Assets.getLargeIcon().getHeight();
			// With an 80 pixel large icon, offset is 40, so a type 2 row gets textLeft padding +
			// 40 and its icon and check mark at x 20, y 60.
			int offset=iconSize/2;
			// large icon mode
			setHeight(iconSize);
			if (type == 2) {
				if(icon != null) {
					textLeft=padding+offset;
					iconOffsetX=offset/2;// icon draw x, centered
					iconOffsetY=offset /2+offset;
				}
				else {
					textLeft=padding+offset;
					iconOffsetX=(offset)/2;
					iconOffsetY =offset/2+offset;
				}
			}
			else if (type == 3) {
				// Left-aligned type 3 starts the text after a full icon width. Right-aligned moves
				// the icon to the width minus 1.5 offsets; width 400 and offset 40 give x 340.
				if (ALIGN_LEFT.equals(alignment)){
					textLeft=iconSize+padding ; // radio, checkbox position
					iconOffsetX=offset;
					iconOffsetY=offset;
				}
				
				else{
					textLeft=padding;
					iconOffsetX=getWidth()-(offset/2+offset);
					iconOffsetY=offset;
					}

			}
			
			else if (type == 4) {// draw icon
				textLeft=offset;
				iconOffsetX=offset/2;// icon draw x
				iconOffsetY=offset;
			}
			else if (type == 6){
				// Type 6 without an icon reserves no icon column at all.
				if(icon != null) {
					textLeft=iconSize;
					iconOffsetX=offset;
					iconOffsetY =offset;
				}
				else {
					textLeft=0;
					iconOffsetX=0;
					iconOffsetY =0;
				}
			}
			else {
				if(icon != null) {
					
					//left
					if ((ALIGN_LEFT).equals(alignment))
					{
						iconOffsetX=offset/2;// icon draw x, centered
						iconOffsetY=iconSize/2;
						textLeft=padding+offset;
					}
					//right
					else
					{
					
						textLeft=padding;
						iconOffsetX=getWidth()-offset/2;
						iconOffsetY=iconSize/2;
						
					}
			
				}
				else {
					//left

					if ((ALIGN_LEFT).equals(alignment))
					{
						iconOffsetX=(offset)/2;// icon draw x, centered
						iconOffsetY =iconSize/2;
						textLeft=padding+offset;
					}

					//right
					else
					{
						textLeft=padding;
						iconOffsetX=getWidth()-offset/2;
						iconOffsetY=(iconSize)/2;
					}
				}
			}
		}
		else {
			//smaller icon mode
			int iconSize = (Assets.getSmallIcon().getHeight());
			// asset is half the small icon size. With a 40 pixel icon, a left-aligned type 2 row
			// with an icon gets textLeft 80 + padding and the icon at x 60, to the right of the
			// check mark.
			int asset=iconSize/2;
			setHeight(iconSize);
			if (type == 2) {
				if(icon != null) {
					//left
					if ((ALIGN_LEFT).equals(alignment))
					{
						textLeft=iconSize*2+padding;
						iconOffsetX=iconSize+asset;// icon draw x, centered
					}
					//right
					else
					{
						textLeft=padding+iconSize;
						iconOffsetX=getWidth()-asset;
					}
					iconOffsetY =iconSize/2;
				}
				else {
					// Without an icon the text starts one icon width in, leaving room for the
					// check mark.
					textLeft=(iconSize) + padding;
					iconOffsetX=(asset);
					iconOffsetY =0;
				}
			}
			else if (type == 5) {
				iconSize = (Assets.getSmallIcon().getHeight());
				asset=iconSize/2;
				setHeight(iconSize);
				if ((ALIGN_LEFT).equals(alignment))
				{
					textLeft=padding+iconSize;
					iconOffsetX=(iconSize)/2;
					iconOffsetY=iconOffsetX;
				}
				else{
					textLeft=padding;
					iconOffsetX=getWidth()-asset/2;
					
					iconOffsetY=(iconSize)/2;	
				}
			}
			else {
				//left
				if ((ALIGN_LEFT).equals(alignment))
				{
					textLeft=padding+iconSize;
					iconOffsetX=(iconSize)/2;
					iconOffsetY=iconOffsetX;
				}
				//right
				else{
					textLeft=padding;
					iconOffsetX=getWidth()-asset;
					
					iconOffsetY=(iconSize)/2;	
				}

			}
		}
		
		// Derived last so it uses the textLeft chosen above.
		textWidth = getWidth() - textLeft;
	
	}

	/**
	 * Before any setSize call sizeText is the initial empty literal, so sizeValue is returned as
	 * text. Every branch of setSize then leaves a non-empty string.
	 */
	public String getSizeText() {
		return sizeText != "" ? sizeText : sizeValue + "";
	}

	/** Left edge of the texts and draw offsets of the icon, set by layout(). */
	public int textLeft;
	protected int iconOffsetX;
	protected int iconOffsetY;
	/** Gap before the texts and at the right edge. */
	protected int padding = ScreenConfig.minGap;
	/** Set during paint while the row is pressed. */
	protected boolean highlighted = false;
	/** Width cap of setSize (the row width after resizing). */
	protected int contentSize;
	/** Data carried when a script turns the row into a button and back. */
	public Object tagData;

	/** The script value of the row, read back as its caption. */
	public void setDescription(String value) {
		caption = value;
	}
}
