package com.calvolia.widget;

import com.calvolia.display.ScreenConfig;

/**
 * Layout whose inner size is a percentage of the screen minus fixed margins,
 * with density-scaled default paddings.
 */
public class ScrollLayout extends Paragraph {
    public static int innerWidth;
    public static int innerHeight;
    public static int widthPercent2 = 80;
    public static int heightPercent2 = 80;

    public int scrollSpeed = 80;
    public boolean clipping = false;
    public boolean smoothScroll = true;
    private boolean enabled4 = true;
    private boolean active2 = true;

    public static final int marginLarge = ScreenConfig.densityScale * 6;
    public static final int marginSmall = ScreenConfig.densityScale * 4;
    public static final int marginXL = ScreenConfig.densityScale * 7;
    public static final int paddingLeft2 = ScreenConfig.densityScale * 0;
    public static final int paddingRight2 = ScreenConfig.densityScale * 0;
    public static final int paddingTop2 = ScreenConfig.densityScale * 0;
    public static final int paddingBottom2 = ScreenConfig.densityScale * 0;
    public static final int barHeight = ScreenConfig.densityScale * 20;
    /**
     * Computed once at class load from the zero paddings. For example, with densityScale 2,
     * contentWidth is -24 and contentHeight is -(8 + 14), that is -22.
     */
    public static int contentWidth = (paddingLeft2 + paddingRight2) - marginLarge * 2;
    public static int contentHeight = (paddingTop2 + paddingBottom2) - (marginSmall + marginXL);

    /**
     * These statics are shared by every instance. For example, a width of 480 at 80% gives 384,
     * minus 2 × 12, so 360 at densityScale 2.
     */
    public static void updateHeadRange() {
        innerWidth = ScreenConfig.screenWidth * widthPercent2 / 100 - marginLarge * 2;
        innerHeight = ScreenConfig.screenHeight * heightPercent2 / 100 - (marginSmall + marginXL);
    }


    public ScrollLayout(int x, int y) {
        super(x, y);
        layoutPrimaryBar();
    }

    @Override
    public void dispatchEvent(byte x) {
    }

    /**
     * Returns the flag set by setEnabled4, true by default.
     */
    public boolean updateTailRange() {
        return enabled4;
    }

    /**
     * Returns the flag set by settleIfNeeded, true by default.
     */
    public boolean describe() {
        return active2;
    }

    
	@Override
	public void refreshLayout() {
	}

    public void settleIfNeeded(boolean v) {
        active2 = v;
    }

	// Applies the default paddings
	private void layoutPrimaryBar() {
		setPaddingLeft(paddingLeft2);
		setPaddingRight(paddingRight2);
		setPaddingTop(paddingTop2);
		setPaddingBottom(paddingBottom2);
	}
    public void setEnabled4(boolean v) {
        enabled4 = v;
    }

    /** Set while the layout's context menu is open. */
    public boolean menuOpen = false;

    public void setMenuOpen(boolean open) {
        menuOpen = open;
    }
}
