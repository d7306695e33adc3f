/*
 * Draws a scroll position bar whose thumb length and offset are derived from a track length and a
 * content length. configure sizes the track and thumb and must run before setOffset or
 * computeOffset, which map a content offset onto the track and clamp it. paintOverlay draws the
 * thumb only inside a SwipeView that allows dragging. applyAction switches between shown (0),
 * fading (1) and hidden (2), and starts a SliderAnimationThread for the fading state, where phases
 * 1 to 4 pick dimmer paints.
 */
package com.calvolia.widget;

import com.calvolia.adapter.ui.GraphicsHelper;
import com.calvolia.display.ScreenConfig;

public class Slider extends AbstractComponent {
	/**
	 * Read once when the class loads; it is both the smallest thumb length and the unit of one
	 * step in configure.
	 */
	private static final int minSize = ScreenConfig.smallGap;
	public static int HORIZONTAL=2;
	public static int VERTICAL=0;
	// lengths below are kept in thousandths of a pixel
	long totalMs;
	/**
	 * Content length, viewSize times 1000, against totalMs as the track length and offsetMs as the
	 * thumb's offset along the track.
	 */
	public long endMs;
	public long offsetMs;
	public int itemSize;
	public int reserve;
	private int stepCount;
	private int halfStepCount;
	private long stepMs;
	MarkerInterface listener=null;
	public boolean ready=false;
	public boolean started=false;
	public int speed=1;
	private int mark=0;
	private int orientation=0;
	public int padding=ScreenConfig.minGap;
	public int bgColor=Constants.DEFAULT_BG;
	public int fgColor=Constants.DEFAULT_FG;
	private boolean animating=false;
	private int sizeClass=1;
	int viewSize=0;
	int defaultColor=Constants.DEFAULT_BG;
	/**
	 * -1 until the constructor sets 2 (hidden); 0 draws solid and 1 draws by phase.
	 */
	public int state=-1;
	/**
	 * -1 while no fade runs; applyAction(1) sets it to 0 before starting the thread.
	 */
	public int phase=-1;
	int interval=500;
	public Slider(int size, int viewSize) {
		this(size,viewSize,VERTICAL);
	}
	public Slider(int size, int viewSize,int direction) {
		super();
		orientation=direction;
		// Runs after orientation is set, so the right axis is sized; padding is assigned
		// afterwards because configure leaves it at 0.
		configure(size, viewSize);
		dirtyFlag = 0;
		
		padding=ScreenConfig.minGap;
		setState(2);
	}
	
	private void drawItem(Object g,int x,int y,int thumbY)
	{
		// Horizontal thumbs move along x by the offset and are minGap tall; vertical thumbs are
		// drawn at the precomputed thumbY and are minGap wide.
		if(orientation==HORIZONTAL)
		{
			GraphicsHelper.drawRoundRect(g, x+getOffset(), y,itemSize, ScreenConfig.minGap, ScreenConfig.minGap,ScreenConfig.minGap,paint);
		}
		else{
			GraphicsHelper.drawRoundRect(g, x, thumbY, ScreenConfig.minGap,itemSize,ScreenConfig.minGap,ScreenConfig.minGap,paint);
		}
	}
	
	
	
	public void setListener(MarkerInterface listener) {
		this.listener = listener;
	}

	/**
	 * Script value: the content offset the bar shows. Returns 0 (repaint) when set, -1 when the
	 * text is no offset.
	 */
	public byte applyValue(String value) {
		int y = com.calvolia.runtime.StringUtil.parseIntOrDefault(value, -1);
		if (y < 0) {
			return -1;
		}
		setOffset(y);
		return 0;
	}
	
	
	@Override
	public void paintContent(Object g)
	{
		paintOverlay(g);
	}
	@Override
	public void paintOverlay(Object g) {
		if(enclosingContainer!=null)
		{
			if(enclosingContainer instanceof SwipeView && !((SwipeView)enclosingContainer).getDragEnabled())
			{
				return;
			}
		}
		int x;
		if(enclosingContainer==null)
		{
			x=getX();
		}
		else{
			x=getX()+enclosingContainer.getScreenX();
		}
		int y;
		if(enclosingContainer==null)
		{
			y=getY();
		}
		else{
			y=getY()+enclosingContainer.getScreenY();
		}
		int thumbY=0;
		// Keeps the thumb at least minGap long before drawing.
		if(itemSize<ScreenConfig.minGap)
		{
			itemSize=ScreenConfig.minGap;
		}
		// Only a SwipeView container leads to drawing; for vertical bars the thumb's y already
		// includes the offset.
		if(enclosingContainer instanceof SwipeView)
		{
			if(orientation!=HORIZONTAL)
				thumbY=getOffset()+y;
		
		// State 0 draws solid grey; state 1 draws grey at phase 1 and then alpha 144, 80 and 32 at
		// phases 2 to 4 on the current color; state 2 draws nothing.
		switch(state)
		{
		case 1:
			switch(phase)
			{
			case 1:
				GraphicsHelper.setPaintColor(g, 0x666666,paint);
				drawItem(g,x,y,thumbY);
				break;
			case 2:
				GraphicsHelper.setPaintAlpha(paint, 144);
				drawItem(g,x,y,thumbY);
				break;
			case 3:
				GraphicsHelper.setPaintAlpha(paint,80);
				drawItem(g,x,y,thumbY);
				break;
			case 4:
				GraphicsHelper.setPaintAlpha(paint, 32);
				drawItem(g,x,y,thumbY);
				break;
			default:
				drawItem(g,x,y,thumbY);
				break;
			}
			break;
		case 0:
			GraphicsHelper.setPaintColor(g, 0x666666,paint);
			drawItem(g,x,y,thumbY);
			break;
		}
	}
	}
	public int getState() {
		return state;
	}
	public boolean isActive()
	{
		// True while a fade is under way: state 1 with phase 0 to 4.
		return getState()==1 
				&& (phase>=0 && phase<=4);
	}
	
	@Override
	public void dispose()
	{
		listener=null;
	}
	public void resetPhase() {
		phase=-1;
		
	}
	public void setState(int state) {
		this.state = state;
		
	}

	public void configure(int size, int viewSize)
	{
		// padding stays 0 for the whole computation and p copies that 0, so padding ends at 0.
		padding=0;
		this.viewSize=viewSize;
		if(orientation==HORIZONTAL)
		{
			setHeight(padding);
			setWidth(size);
			totalMs=(size)*1000;
		}
		else{
			setWidth(padding);
			setHeight(size);
			totalMs=(size)*1000;

		}
		int p=padding;
		// Under 20 px gives class 2, under 44 gives class 1, anything else class 0; computeOffset
		// drops padding for classes 1 and 2.
		if(size<20)
		{
			padding=0;
			sizeClass=2;
		}
		else if(size<44)
		{
			sizeClass=1;
		    padding=0;
		}
		else{
			sizeClass=0;
		}
		endMs=viewSize*1000;
		try{
		// Content shorter than the track returns early, leaving itemSize and the step values as
		// they were.
		if(endMs/1000<totalMs/1000)
		{
			return;
		}
		else{
			// Thumb length is the track squared over the content, e.g. size 200 and viewSize 800
			// give 200000*200000/800000/1000 = 50 px.
			itemSize=(int)			
			
				(
						
						totalMs*
							(
								(totalMs
										- padding*2*1000)
								)/
										
								endMs)/1000;
			
			if(itemSize<minSize)
			{
				itemSize=minSize;
			}			
			// The overflow divided by minSize, rounded up: with minSize 10, an overflow of 600
			// gives 60 steps and 605 gives 61.
			stepCount=(int)
			((endMs-totalMs)/(minSize*1000));
			int r=(int)((endMs-totalMs)%(minSize*1000));
			if(r!=0)
			{
				stepCount++;
			}
			if(orientation==HORIZONTAL)
			{
				halfStepCount=getWidth()
				*1000/minSize/2/1000;
			}
			else{
				halfStepCount=getHeight()
				*1000/minSize/2/1000;
			}
			// Thumb travel per step in thousandths, e.g. (200-50)*1000/60 = 2500. Equal track and
			// content lengths give stepCount 0, and the catch absorbs the ArithmeticException.
			stepMs=(totalMs
							- padding*2*1000
							-itemSize*1000
							)/stepCount;
		}
		}catch(Exception ex){
			padding=p;
		}
		padding=p;
	}
	
	
	
	public int getOffset() {
		return (int)(offsetMs/1000);
	}
	/**
	 * Maps usedSpace along content of length pageHeight onto the track. Height 200, thumb 50 and
	 * padding 0 with usedSpace 300 and pageHeight 800 give 150*300*1000/600 = 75000, that is 75
	 * px; results past the track end are pulled back to the track length minus the thumb.
	 */
	public void computeOffset(int usedSpace, int pageHeight)
	{
		int p=padding;
		if(sizeClass>0)
		{
			padding=0;
		}
		if(orientation==HORIZONTAL)
		{
			this.offsetMs=((getWidth()
					-2*padding
					-this.itemSize)*usedSpace*1000)/(pageHeight-getWidth());
			if(this.offsetMs/1000+itemSize>getWidth()-2*padding)
			{
				this.offsetMs=(getWidth()-this.itemSize-2*padding)*1000;
			}
		}
		else{
			this.offsetMs=((getHeight()
					-2*padding
					-this.itemSize)*usedSpace*1000)/(pageHeight-getHeight());
			if(this.offsetMs/1000+itemSize>getHeight()-2*padding)
			{
				this.offsetMs=(getHeight()-this.itemSize-2*padding)*1000;
			}
		}
		padding=p;
	}
	public void applyAction(int actionId)
	{
		// 0 shows the bar solid, 1 fades it, 2 hides it; 0 and 2 reset phase, so a later 1 starts
		// a new thread.
		switch(actionId)
		{	
		case 0:
			resetPhase();
			setState(0);
			break;
		case 1:
			setState(1);
			// Only the first call after a reset starts a SliderAnimationThread; setting phase to 0
			// first keeps repeated calls from starting another.
			if(phase==-1)
			{
				phase=0;
				SliderAnimationThread ar=new SliderAnimationThread(this);
				ar.start();
			}
			break;
		
		case 2:
			resetPhase();
			setState(2);
			break;
		}
	}	
	public void setInterval(int interval) {
		this.interval = interval;
		// A solid bar, or an interval of exactly 2000, starts the fade at once.
		if(getState()==0 || interval==2000)
		{
			applyAction(1);
		}
	}	
	public void setOffset(int y) {
		offsetMs=y*1000;
		if(orientation!=HORIZONTAL)
		{
			// Scales a content offset to a track offset, e.g. height 200, itemSize 50, viewSize
			// 800 and y 300 give 75 px; a viewSize equal to the height gives 0.
			long range=endMs -getHeight()*1000;
			offsetMs=range==0?0:offsetMs*
					(getHeight()*1000-
							padding*2*1000-itemSize*1000)/range;
			if(offsetMs>(getHeight()-2*padding-itemSize)*1000)
			{
				offsetMs=(getHeight()-2*padding-itemSize)*1000;
			}
			
		}
		else{
			long range=endMs -getWidth()*1000;
			offsetMs=range==0?0:offsetMs*
			(getWidth()*1000-padding*2*1000-itemSize*1000)/range;
			if(offsetMs>(getWidth()-2*padding-itemSize)*1000)
			{
				offsetMs=(getWidth()-2*padding-itemSize)*1000;
			}
		}
		// A negative content offset ends at 0.
		if(offsetMs<0)
		{
			offsetMs=0;
		}
	}
	

	/** The offset of content of the given length (horizontal tables pass their width). */
	public void setOffset(int offset, int contentLength) {
		computeOffset(offset, contentLength);
	}
}
