/*
 * Draws a framed panel that holds child components, with an optional edge icon and a one-line
 * title clipped to the frame's width. paintOverlay picks a background from the parent
 * MapStatusSink's mode and static flags, and draws overlay and footer images over an image
 * background. It then draws the icon, then the children through the superclass. In fixed layout
 * the frame moves itself to make room for the icon only while painting. In free layout the icon is
 * drawn where layoutIcon last placed it, and setHeight re-centers the frame vertically while
 * autoCenter is on.
 */
package com.calvolia.widget;

import com.calvolia.adapter.TextWrapper;
import com.calvolia.adapter.ui.GraphicsHelper;
import com.calvolia.display.ScreenConfig;

public class DialogFrame extends WidgetContainer implements ComponentClickListener{
	public boolean hasIcon;
	/**
	 * Edge of the icon, as the asset getters in paintOverlay and layoutIcon show: 1 left, 0 right,
	 * 2 top, 3 bottom.
	 */
	public int iconType;
	public int iconX;
	public int iconY;
	/**
	 * Where the icon's anchor lies along its edge, as a fraction of the frame's size; layoutIcon
	 * sets x to 0 for a left icon and 1 for a right one, and y likewise for top and bottom.
	 */
	public float iconRatioX;
	public float iconRatioY;
	String title=null;
	public int labelOffset=0;
	private boolean autoCenter=true;
	/**
	 * 2 skips the background entirely; 0 and 1 allow an image-frame background; any other value
	 * forces the solid fill.
	 */
	public int layoutMode2=0;
	/**
	 * When set, paintOverlay moves the frame to the origin, or past a left or top icon, only for
	 * the duration of the paint.
	 */
	public boolean fixedLayout=false;
	/** Lines the title may take; -1 for no limit. */
	int maxLines = -1;
	public DialogFrame(String text,int x,int y,int w,int h)
	{
		super(w,h,false);
		
		super.setX(x);
		super.setY(y);
		
		this.title=text;
		if(title==null)
		{
			this.title="UNTITLED";
		}
		this.maxLines=-1;
		// Keeps only the first wrapped line that fits in the width less 2 px, so the title never
		// spans lines; acceptValue repeats this with the current width.
		title=TextWrapper.create().firstLine(title, w-2, font,false,paint);
		this.edgeAction=3;
	}
	
	
	public void acceptValue(String value) {
		this.title=value;
		title=TextWrapper.create().firstLine(title, getWidth()-2, font,false,paint);
	}
	@Override
	public boolean[] checkTouchMove(int x, int y)
	{
		super.checkTouchMove(x, y);
		// Walks the active PanelItem's children along previous links, selecting the enabled ones
		// under the touch and deselecting the rest; if several overlap, the last one visited
		// becomes the item's active child.
		if(activeChild instanceof PanelItem)
		{
			PanelItem item = (PanelItem) activeChild;
			for(AbstractComponent child=item.firstChild;child!=null;child=child.previous)
			{
				if(HtmlBuilder.isInBounds(x, y, child) && child.isEnabledFlag())
				{
					child.setSelected(true);
					item.activeChild=child;
				}
				else{
					child.setSelected(false);
				}
			}
		}

		// A fresh array, so both flags are false whatever the superclass returned.
		return new boolean[2];
	}
	
	@Override
	public void paintOverlay(Object g)
	{
		int xo=getScreenX();
		int yo=getScreenY();
		// A left icon (type 1) pushes the frame right by the icon width minus 2; a top icon (type
		// 2) pushes it down by the icon height; right, bottom or no icon place it at 0,0.
		if(fixedLayout)
		{
			if(hasIcon && (iconType==1 ||iconType==0)){
				int iconWidth=GraphicsHelper.getDrawableWidth(Assets.getLeftIcon().getImage());
				if( iconType==1){
					setX((iconWidth-2));
					setY(0);
				}
				else{
					setX(0);
					setY(0);
				}
			}else if (hasIcon && (iconType==2 ||iconType==3)){
				int iconHeight=GraphicsHelper.getDrawableHeight(Assets.getTopIcon().getImage());
				if( iconType==2){
					setX(0);
					setY(iconHeight);
				}
				else{
					setX(0);
					setY(0);
				}				
			}
			else{
				setX(0);setY(0);
			}
		}
		// draw the background unless this item has none
		if(layoutMode2 != 2){
			MapStatusSink mapView = (MapStatusSink)this.getParent();
			Object[] bgs=null;
			boolean bg=false;
			// Parent mode 3 uses the selected frames and sets bg, which later suppresses the
			// overlay and footer; otherwise the shared menu frames are used when a menu exists,
			// with the default frames as the last fallback.
			if(mapView!=null && mapView.mode==3)
				{
				bgs=Assets.getSelectedFrames();
				bg=true;
				}
			else if(MapStatusSink.hasMenu)
			{
				bgs=MapStatusSink.getMenuItems();
			}
			
			if(bgs==null){
				bgs=Assets.getDefaultFrames();
			}			
			boolean solid;
			// An image background needs layoutMode2 0 or 1, a non-empty frame set and a first
			// child that is not a ListItemPanel; anything else gets a MENU_BG fill with a MENU_FG
			// border drawn one pixel inside the width and height.
			if( (layoutMode2==0 || layoutMode2==1 )
					&& bgs!=null && bgs.length>0 && !(firstChild instanceof ListItemPanel) )
			{
				Renderer.drawImageSet(g, bgs, getX(), getY(),width,height);
				solid=false;
			}
			else{
					GraphicsHelper.setPaintColor(g, Constants.MENU_BG,paint);
					GraphicsHelper.fillRect(g, getX(), getY(), width, height,paint);
					GraphicsHelper.setPaintColor(g, Constants.MENU_FG,paint);
					GraphicsHelper.drawRectBorder(g, getX(), getY(), width-1, height-1,paint);
					solid=true;
				
			}
			// Overlay and footer images go only over an image background in a frame that has a
			// parent, and each is skipped while the current dialog has type 8.
			if(!bg && !solid && mapView!=null)
			{
				if(mapView.overlayShown && MapStatusSink.overlayEnabled)
				{
					ProgressComponent dialog=mapView.getCurrentDialog();
					if(!(dialog!=null && dialog.getType()==8))
					{
						Object[] overlay=MapStatusSink.getOverlayFrames();
						if(overlay!=null && overlay.length!=0)
						{
							Renderer.drawImageSet(g, overlay, getX(), getY(), width, MapStatusSink.overlayHeight);
						}
					}
				}
				if(MapStatusSink.hasFooter)
				{
					ProgressComponent dialog=mapView.getCurrentDialog();
					if(!(dialog!=null && dialog.getType()==8))
					{
						Object[] footer=MapStatusSink.getFooterFrames();
						if(footer!=null && footer.length!=0)
						{
							int x=getX();
							int y=getY();
							Renderer.drawImageSet(g, footer, x, mapView.footerOffset+y, width, mapView.footerHeight);
						}
					}
				}
			}
		}
			if(hasIcon)
			{
				Object imageData=null;
				if(iconType==1)
				{
					imageData=Assets.getLeftIcon().getImage();
				}
				else if(iconType==0)
				{
					imageData=Assets.getRightIcon().getImage();
				}
				else if(iconType==2)
				{
					imageData=Assets.getTopIcon().getImage();
				}
				else if(iconType==3)
				{
					imageData=Assets.getBottomIcon().getImage();
				}
				// Fixed layout pins the icon to its edge: left at x 0, right at the outer width,
				// top at y 0, bottom 2 px above the outer height; iconX or iconY gives the
				// position along that edge.
				if(fixedLayout)
				{
					if(iconType==1)
					{
						GraphicsHelper.drawImage(g,imageData, 0, iconY, 0);
					}
					else if(iconType==0)
					{
						GraphicsHelper.drawImage(g, imageData, getOuterWidth(), iconY, 0);
					}
					else
					if(iconType==2)
					{
						GraphicsHelper.drawImage(g,imageData , iconX, 0, 0);
					}
					else if(iconType==3)
					{
						GraphicsHelper.drawImage(g, imageData,iconX,getOuterHeight()-2,  0);
					}

				}
				else{
					GraphicsHelper.drawImage(g, 
						
						imageData
				, iconX, iconY, 0);
				}
			}
			// Children are painted after the background and icon, so they draw on top.
			super.paintOverlay(g);
		// Undoes the fixed-layout move using the screen coordinates read at entry.
		if(fixedLayout)
		{
			setX(xo);
			setY(yo);
		}
	}
	public void refresh()
	{		
		relayout();
	}
	public void setAutoCenter(boolean autoCenter) {
		this.autoCenter = autoCenter;
	}
	@Override
	public void setHeight(int h)
	{
		// The stored height changes either way; only with autoCenter on is y recomputed, e.g.
		// screen height 800 and h 300 put y at 250.
		this.height=h;
		if(autoCenter)
		{
			super.setY((ScreenConfig.screenHeight-h)/2);
		}
	}
	@Override
	public void componentClick(AbstractComponent source, int cellId, int x, int y) {
	}	
	public void setHasIcon(boolean hasIcon)
	{
		this.hasIcon=hasIcon;
	}
	/**
	 * Centers the icon image on widgetX,widgetY by subtracting half its width and height: a 40 by
	 * 20 icon at 100,50 gives iconX 80 and iconY 40. It also records how far the point lies along
	 * the edge; for a left icon with outer y 100, height 200 and widgetY 150, iconRatioY is 0.25.
	 * An iconType outside 0 to 3 leaves the ratios untouched and puts the icon at the point
	 * itself.
	 */
	public void layoutIcon(int widgetX,int widgetY)
	{
		int iconX=0;
		int iconY=0;
		int h=getHeight();
		int w=getWidth();
		int oy=getOuterY();
		int ox=getOuterX();
		if(iconType==1)
		{
			RemoteImage image=Assets.getLeftIcon();
			iconX=-(image.getWidth()>>1);
			iconY=-(image.getHeight()>>1);
			iconRatioX=0;
			iconRatioY=((float)widgetY-oy)/h;
		}
		else if(iconType==0)
		{
			RemoteImage image=Assets.getRightIcon();
			iconX=-(image.getWidth()>>1);
			iconY=-(image.getHeight()>>1);
			iconRatioX=1;
			iconRatioY=((float)widgetY-oy)/h;
		}
		else if(iconType==2)
		{
			RemoteImage image=Assets.getTopIcon();
			iconX=-(image.getWidth()>>1);
			iconY=-(image.getHeight()>>1);
			iconRatioX=((float)widgetX-ox)/w;
			iconRatioY=0;
		}
		else if(iconType==3)
		{
			RemoteImage image=Assets.getBottomIcon();
			iconX=-(image.getWidth()>>1);
			iconY=-(image.getHeight()>>1);
			iconRatioX=((float)widgetX-ox)/w;
			iconRatioY=1;
		}
		this.iconX=widgetX+iconX;
		this.iconY=widgetY+iconY;
	}
	public void setIconType(int iconType)
	{
		this.iconType=iconType;
	}
	
	@Override
	public int getInsetTop() {
		// Reports the frame's y as the top inset and its full height as the bottom inset.
		return getY();
	}
	@Override
	public int getInsetBottom() {
		return height;
	}


	/** A modal panel keeps the touch inside it. */
	public boolean modal = true;

	public void setModal(boolean modal) {
		this.modal = modal;
	}

	/** Registers view as an entry of the panel (for the page's event and layout walks). */
	public void attach(StyledView view) {
		visit(view);
	}
}
