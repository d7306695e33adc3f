/*
 * Layout sizes, each a fixed multiple of ScreenConfig.densityScale. The static fields are computed
 * once, when the class is first initialized, so they keep the densityScale of that moment. If the
 * class loads after applyScreenSize picks 2, paddings are 4 and text sizes 28; if it loads before,
 * with the default of 1, they stay 2 and 14. Only topOffset is computed anew for each instance.
 */
package com.calvolia.display;

public class Dimens {
     
	public final static int paddingSmall = ScreenConfig.densityScale * 2;
     
	public final static int paddingMedium = ScreenConfig.densityScale * 2;

	public final static int paddingLarge = ScreenConfig.densityScale * 2;
	
	public final static int paddingXLarge = ScreenConfig.densityScale * 2;
      
	public static int textSizeLarge = (ScreenConfig.densityScale * 14);
	
	public static int textSizeNormal = (ScreenConfig.densityScale * 14);
     
	public final static int lineSpacing = (ScreenConfig.densityScale * 4);

	public final static int iconSize  = (ScreenConfig.densityScale * 3);

	public final static int iconPadding  = (ScreenConfig.densityScale * 3);
	
	public final static int iconMargin  = (ScreenConfig.densityScale * 3);
	
	public final static int iconGap  = (ScreenConfig.densityScale * 3);
	
    public final static int titleHeight = (ScreenConfig.densityScale * 10);

    public final static int borderWidthA = (ScreenConfig.densityScale * 1);
    
    public final static int borderWidthB = (ScreenConfig.densityScale * 1);
    
    public final static int borderWidthC = (ScreenConfig.densityScale * 1);
    
    public final static int borderWidthD = (ScreenConfig.densityScale * 1);
    
    
    public int topOffset = (ScreenConfig.baseLineHeight + paddingMedium * 2);
}
