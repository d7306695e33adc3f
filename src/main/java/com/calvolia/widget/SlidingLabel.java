/*
 * A paragraph whose content slides in a loop. When sliding is on, painting draws the content
 * twice, one period apart, so a second copy fills the space the first one leaves. describe caches
 * the period: the inner or full width across, or the inner height down. paintOverlay adds slideGap
 * to that period. The running flag makes startSlide spawn an AutoScrollThread only when none is
 * flagged; dispatchEvent and dispose clear the flag.
 */
package com.calvolia.widget;

public class SlidingLabel extends Paragraph {
    public boolean slideEnabled;
    private boolean running;
    int step = 6;
    private String direction = "left";
    public int slideGap=20;
    public int offsetX=0,offsetY=0;
    /** The horizontal period is the full width (borders and padding included), not the inner width. */
    public boolean useFullWidth = false;
    public SlidingLabel(int width, int height) {
    	super(width, height);
        // With sliding off, paintOverlay falls through to one plain draw until
        // setSlideEnabled(true) is called.
        setSlideEnabled(false);
    }
    private void clearRunning()
    {
    	setRunning(false);
    }
    public void setStep(int s)
    {
        step = s;
    }
    @Override
    public void onWidthHint(int c)
    {
    	super.onWidthHint(c);
    	// The offsets are recomputed after the superclass applies the new width hint, so the slide
    	// period follows the new size.
    	describe();
    }
    @Override
    public void reset()
    {
    	
    }
    @Override
    public void refreshLayout()
    {
    	startSlide();
    	super.refreshLayout();
    }
    @Override
    public void dispatchEvent(byte ev) {
    	// Clearing the flag lets the next refreshLayout or filterEvent start a new thread.
    	clearRunning(); 
    	super.dispatchEvent(ev);
    }
    /**
     * Only "left", "right", "up" and "down" are matched in paintOverlay. With sliding on, any
     * other value draws nothing.
     */
    public void acceptValue(String p)
    {
    	direction = p;
    }
    @Override
    public boolean filterEvent(boolean hasEvent, Page WaitingPage) {
    	startSlide();
        return super.filterEvent(hasEvent, WaitingPage);
    }
    @Override
    public boolean[] checkTouchMove(int dx, int dy) {
    	// Both flags are false, so touch moves never count as handled here.
    	return new boolean[2];
    }
    public boolean isSlideEnabled()
    {
    	return slideEnabled;
    }
    public String getDirection()
    {
    	return direction;
    }
    public boolean isRunning()
    {
    	return running;
    }
    public void startSlide()
    {
        // The flag is set before the thread starts, so repeated layout and event calls do not
        // spawn extra threads while one is flagged.
        if(!isRunning())
        {
        	setRunning(true);
        	startThread();
        }
    }
    public synchronized void startThread()
    {
    	AutoScrollThread keepAlive = new AutoScrollThread(this);
    	keepAlive.start();
    }
    @Override
    public void beginTouch(int x,int y)
    {
    	super.beginTouch(x,y);
    }
    @Override
    public void paintOverlay(Object g) {
        if(isSlideEnabled())
        {
        	if("left".equals(getDirection()))
        	{
        		// The copy is drawn one period back, then the offset is restored and the content
        		// is drawn at its own place. With offsetX 100 and slideGap 20 the copies land at
        		// scrollOffsetX-120 and scrollOffsetX, and scrollOffsetX ends unchanged.
        		scrollOffsetX-=offsetX+slideGap;
                super.paintOverlay(g);
        		scrollOffsetX+=offsetX+slideGap;
                super.paintOverlay(g);
        	}
    		else if("right".equals(getDirection()))
    		{
    			scrollOffsetX+=offsetX+slideGap;
                super.paintOverlay(g);
    			scrollOffsetX-=offsetX+slideGap;
                super.paintOverlay(g);
    		}
    		else if("up".equals(getDirection()))
    		{
    			// This is the same two-copy draw on the vertical axis, using offsetY as the
    			// period.
    			scrollOffsetY-=offsetY+slideGap;
                super.paintOverlay(g);
    			scrollOffsetY+=offsetY+slideGap;
                super.paintOverlay(g);
    		}
    		else if("down".equals(getDirection()))
    		{
    			scrollOffsetY+=offsetY+slideGap;
                super.paintOverlay(g);
    			scrollOffsetY-=offsetY+slideGap;
                super.paintOverlay(g);
    		}
        }
        else
        {
            super.paintOverlay(g);
        }
    }
	@Override
	protected boolean[] dispatchTouch(int dx, int dy) {
		return new boolean[2];
	}
	public void describe() {
		// offsetX takes the full width only when useFullWidth is set. The vertical period always
		// uses the inner height.
		if(useFullWidth)
			offsetX = getOffsetWidth();
		else
			offsetX = getInnerWidth();
		offsetY = getInnerHeight();
	}
	@Override
	public void dispose()
	{
		super.dispose();
		clearRunning();
	}
	public void setSlideEnabled(boolean slideEnabled) {
		this.slideEnabled = slideEnabled;
	}
	public void setRunning(boolean running) {
		this.running = running;
	}
}
