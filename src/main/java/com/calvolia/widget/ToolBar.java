/*
 * A title bar across the top or bottom of the screen, with a title and two soft-key areas, left
 * and right, each shown as text or an icon. refreshLayout3, relayout and the text setters compute
 * the layout fields (leftWidth, rightWidth, iconX, rightIconX, rightLabelX), then call acceptValue
 * to place the title. paintOverlay and the touch handlers read those fields. beginTouch marks a
 * side as pressed, and onTouchEnd activates the matching container key only when the release also
 * falls inside that side's area. A static pushButton is shared by every instance; it carries a
 * badge count that onPause updates.
 */
package com.calvolia.widget;

import com.calvolia.adapter.TextWrapper;
import com.calvolia.download.DownloadCommandManager;
import com.calvolia.runtime.StringUtil;
import com.calvolia.runtime.XmlUtil;

import java.util.ArrayList;

public class ToolBar extends AbstractComponent implements ComponentClickListener
{
    /**
     * PADDING and ICON_GAP scale with the screen density, so the spacing keeps the same physical
     * size.
     */
    private static final int PADDING = com.calvolia.display.ScreenConfig.densityScale * 10;
    private static final int ICON_GAP = com.calvolia.display.ScreenConfig.densityScale * 8;
    /**
     * This is the measured width of a sample string, taken once when the class loads. Key labels
     * wider than this are cut with an ellipsis.
     */
    private static final int TEXT_MAX_WIDTH = com.calvolia.adapter.ui.GraphicsHelper.getTextWidth(com.calvolia.adapter.ui.GraphicsHelper.createDefaultImage(),com.calvolia.display.Strings.sampleText,com.calvolia.adapter.ui.GraphicsHelper.createDefaultPaint());
    /**
     * This is the vertical offset that centres the default image in the top bar: a 48-pixel bar
     * and a 32-pixel image give 8.
     */
    private static final int TITLE_Y = (Assets.getTopBar().getHeight() - Assets.getDefaultImage().getHeight())>>1;
    public MenuEntry target;
    public BasePage activeScreen;
    /**
     * It is created by the first constructor that finds it null, and every later bar reuses it.
     */
    static TextItem pushButton=null;
    static boolean badgeShown=false;
    /**
     * rightLabelX is where the right key text starts. iconX and rightIconX are the x positions of
     * the font image on each side.
     */
    private int rightLabelX,iconX,rightIconX;
    private String title;
    private String displayTitle;
    private int leftTextWidth, rightTextWidth;
    private int leftWidth, rightWidth;
    private int gap;
    private int position;
    /**
     * alignment 0 puts the title after the left key, 1 centres it, and any other value places it
     * from the right key.
     */
    private int alignment;
    /**
     * The title is cut and placed only while this is 0.
     */
    private int alignMode;
    private String leftLabel, leftDisplayText;
    private String rightLabel, rightDisplayText;
    private int titleX;
    private int itemHeight;

    private int titleMaxWidth;
    private int titleY = 0;
    private Object leftIcon = null;
    private Object rightIcon = null;
    public int leftIconWidth=0, rightIconWidth=0;
    private int badgeCount=0;
    /**
     * This gates the badge update in onPause and the badge drawing in paintOverlay.
     */
    public boolean enabled3 = true;
    private int iconHeight = 0;
    private Object[] iconFrames = null;
    private RemoteImage font = null;
    private ArrayList items = null;
    private Object textStyle;
    boolean leftPressed = false;
    boolean rightPressed = false;
    /**
     * This is set on every touch down and gates the work in onTouchEnd. beginTouch clears it to
     * drop a press.
     */
    boolean pressed3 = false;
    /**
     * When false, refreshLayout3 and relayout force rightWidth to 0.
     */
    public boolean rightVisible=false;
    public ToolBar()
    {
    	// This height is used only when no top bar asset exists.
    	itemHeight = 90;
        position = 0;
        alignment = 1;
        alignMode = 0;
        leftLabel = com.calvolia.display.Strings.emptyText;
        leftDisplayText = leftLabel;
        rightLabel = com.calvolia.display.Strings.defaultText;
        rightDisplayText = rightLabel;
        // leftWidth and rightWidth still hold 0 here, so titleX is PADDING and titleMaxWidth is
        // screenWidth - 2*PADDING until a layout pass runs.
        titleX = leftWidth + PADDING;
        titleMaxWidth = com.calvolia.display.ScreenConfig.screenWidth - leftWidth - rightWidth - (PADDING*2);
        titleY = 0;
    	font = Assets.getDefaultImage();

        if(pushButton==null) pushButton = new ValueChangeHandler(this);
        // The mode is 2 when the pending, debug and command flags are all on, 0 for pending with
        // debug, 1 for command alone, and -1 otherwise.
        int secondary_focus;
        if(FrameManager.pendingEnabled&&FrameManager.debugEnabled&&FrameManager.commandEnabled) secondary_focus = 2;
        else if(FrameManager.pendingEnabled&&FrameManager.debugEnabled) secondary_focus = 0;
        else if(FrameManager.commandEnabled) secondary_focus = 1;
        else secondary_focus = -1;

        pushButton.setMode(secondary_focus);
        if(UiManager.getInstance()!=null) UiManager.getInstance().addListener(pushButton);
        textStyle = com.calvolia.adapter.ui.GraphicsHelper.createTextStyle(0, 0, 0);
        if(Assets.getTopBar()!=null)
        {
            // In landscape the height comes from the top icon and the pressed frames from the
            // bottom set. In portrait the top bar image and the top frames are used.
            if(com.calvolia.display.ScreenConfig.screenWidth>com.calvolia.display.ScreenConfig.screenHeight)
            {
                if(Assets.getTopIcon()!=null)
                {
                    setHeight(com.calvolia.adapter.ui.GraphicsHelper.getDrawableHeight(Assets.getTopIcon()));
                    // The title baseline is centred: a 60-pixel icon and a 20-pixel font give
                    // (60-20)>>1 = 20.
                    titleY = (com.calvolia.adapter.ui.GraphicsHelper.getDrawableHeight(Assets.getTopIcon())-com.calvolia.adapter.ui.GraphicsHelper.getFontSize(textStyle))>>1;
                }
                if(Assets.getBottomIcon()!=null)
                {
                    iconFrames = Assets.getBottomFrames();
                    iconHeight = com.calvolia.adapter.ui.GraphicsHelper.getDrawableHeight(Assets.getBottomIcon());
                }
            }
            else
            {
                setHeight(com.calvolia.adapter.ui.GraphicsHelper.getDrawableHeight(Assets.getTopBar().getImage()));
                iconFrames = Assets.getTopFrames();
            	titleY = (Assets.getTopBar().getHeight()-com.calvolia.adapter.ui.GraphicsHelper.getFontSize(textStyle))>>1;
                iconHeight = Assets.getSideBar().getHeight();
            }
            
        }
        else
        	setHeight(itemHeight);
        setWidth(com.calvolia.display.ScreenConfig.screenWidth);
        setY(0);
        setX(0);
        setOpaque(false);
        if(!com.calvolia.settings.SettingsStore.primaryLeft)
        {
            // Each setter called with false forwards to the other side's setter with true. These
            // two calls therefore leave rightDisplayText on the right and leftDisplayText on the
            // left, and measure both.
            setLeftText(rightDisplayText,com.calvolia.settings.SettingsStore.primaryLeft);
            setRightText(leftDisplayText,com.calvolia.settings.SettingsStore.primaryLeft);
        }
        // The layout is computed only for a visible bar.
        if(isVisible()) refreshLayout3();
        if(FrameManager.preloadEnabled) setupPushButton();
        return;
    }
    /**
     * The coordinates are ignored. The key fires only when the press began on the left side, as
     * recorded by beginTouch.
     */
    private void fireLeftClick(int x,int y)
    {
        if(leftPressed)
        {
            enclosingContainer.activateKey(WidgetContainer.OFFSET_A);
        }
        return;
    }
    private void fireRightClick(int x,int y)
    {
        if(rightPressed)
        {
            enclosingContainer.activateKey(WidgetContainer.OFFSET_B);
        }
        return;
    }
    private void setupPushButton()
    {
        if(pushButton!=null)
        {
            // The button sits ICON_GAP-sized margins from the corner. It is then sized to fit its
            // image and text.
            pushButton.setPosX(com.calvolia.display.ScreenConfig.densityScale*8);
            pushButton.setPosY(com.calvolia.display.ScreenConfig.densityScale*8);
            pushButton.setAlign((byte)4);
            pushButton.imageName = com.calvolia.display.Strings.pushImageName;
            pushButton.margins[0] = com.calvolia.display.ScreenConfig.densityScale*8;
            pushButton.margins[1] = com.calvolia.display.ScreenConfig.densityScale*8;
            pushButton.setAlignment((byte) 0);
            pushButton.setImage(com.calvolia.display.ScreenConfig.imageDirectory+"push.png");
            pushButton.setTextStyle(com.calvolia.adapter.ui.GraphicsHelper.createTextStyle(0, 0, 4));
            pushButton.setTextColor(0xffffff);
        	pushButton.fitWidthToLines();
            pushButton.fitHeight();
            pushButton.fitHeightToContent();
        	pushButton.fitWidth();
        }
        return;
    }

	/**
	 * A null title leaves every title field unchanged. refreshLayout3 passes the current title, so
	 * nothing is placed until the first title is set.
	 */
	public void acceptValue(String s) {
		if (s != null) {
			title = s;
			displayTitle = title;
			int maxWidth = Math.max(rightWidth, leftWidth);
			// The title area is symmetric, sized from the wider key: screen 480 with left 100 and
			// right 60 gives max 100 and titleMaxWidth 280.
			titleMaxWidth = com.calvolia.display.ScreenConfig.screenWidth - (maxWidth * 2);
			if (alignMode == 0) {
				// The title is cut with an ellipsis only when it is wider than the area less
				// PADDING on both sides.
				if (com.calvolia.adapter.ui.GraphicsHelper.getTextWidth(textStyle,
						displayTitle, com.calvolia.adapter.ui.GraphicsHelper.createDefaultPaint()) > titleMaxWidth - (PADDING * 2))
					displayTitle = TextWrapper.create().truncateWithEllipsis(
							title, titleMaxWidth - (PADDING * 2), textStyle, true,
							false, com.calvolia.adapter.ui.GraphicsHelper.createDefaultPaint());
				// When centred, the free space is split evenly: a 180-pixel title in the 280 area
				// above starts at 100 + (280-180)/2 = 150.
				if (alignment == 0)
					titleX = leftWidth + PADDING;
				else if (alignment == 1)
					titleX = maxWidth
							+ ((titleMaxWidth - com.calvolia.adapter.ui.GraphicsHelper.getTextWidth(
									textStyle, displayTitle, com.calvolia.adapter.ui.GraphicsHelper.createDefaultPaint())) / 2);
				else
					titleX = com.calvolia.display.ScreenConfig.screenWidth - rightWidth - PADDING;
			}
		}
	}

	public void setLeftText(String label, boolean delayed) {
		if (label != null) {
			// A target of kind 3 drops the left icon, so paintOverlay takes its close-command path
			// instead.
			if (target != null) {
				if (target.getKind() == 3) {
					leftIcon = null;
				}
			}
			// When delayed is false, the label goes to the right side. This return skips the
			// refreshLayout3 call at the end.
			if (!delayed) {
				setRightText(label, true);
				return;
			} else {
				leftLabel = label;
				leftDisplayText = label;
				if (com.calvolia.adapter.ui.GraphicsHelper.getTextWidth(textStyle, leftDisplayText, com.calvolia.adapter.ui.GraphicsHelper.createDefaultPaint()) > TEXT_MAX_WIDTH)
					leftDisplayText = TextWrapper.create().truncateWithEllipsis(
							leftDisplayText, TEXT_MAX_WIDTH, textStyle, true,
							false, paint);
				// The widths are rebuilt only when the measured width differs from the cached
				// leftTextWidth. New text of the same width keeps the old leftWidth.
				if (com.calvolia.adapter.ui.GraphicsHelper.getTextWidth(textStyle, leftDisplayText,
						com.calvolia.adapter.ui.GraphicsHelper.createDefaultPaint()) != leftTextWidth) {
					leftTextWidth = com.calvolia.adapter.ui.GraphicsHelper.getTextWidth(textStyle,
							leftDisplayText, com.calvolia.adapter.ui.GraphicsHelper.createDefaultPaint());
					if (label.equals("")) {
						leftWidth = 0;
					} else {
						// This uses PADDING, while refreshLayout3 at the end rebuilds leftWidth
						// with ICON_GAP whenever a target is set.
						leftWidth = leftTextWidth
								+ font.getWidth()
								+ (PADDING * 2);
					}
					// The font image sits at the right edge of the left key area.
					iconX = leftWidth
							- font.getWidth();

				}
			}
		}
		refreshLayout3();
	}

	@Override
	public void beginTouch(int x, int y) {
		pressed3 = true;
		super.beginTouch(x, y);
		int mode = 0;
		BasePage pg = null;
		if (enclosingContainer instanceof BasePage) {
			pg = (BasePage) enclosingContainer;
			mode = pg.waitingMode;
		}

		// While the panel is on and the page waits in mode 1, neither side is marked pressed, so
		// onTouchEnd fires no key.
		boolean no_response = false;
		no_response = UiManager.getInstance().mainQueue.panel.getEnabled()
				&& mode == 1;

		// The key areas are tested from y 0 to the top bar height. The left area starts at the
		// bar's screen x and spans leftWidth.
		if (StringUtil.inRect(x, y, getScreenX(), 0, leftWidth,
				Assets.getTopBar().getHeight())) {
			if (no_response) {
				// Which side drops the press depends on primaryLeft: left when it is off, right
				// when it is on.
				if (!com.calvolia.settings.SettingsStore.primaryLeft)
					pressed3 = false;
			} else
				leftPressed = true;
		} else if (StringUtil.inRect(x, y,
				com.calvolia.display.ScreenConfig.screenWidth - rightWidth, 0, rightWidth,
				Assets.getTopBar().getHeight())) {
			if (no_response) {
				if (com.calvolia.settings.SettingsStore.primaryLeft)
					pressed3 = false;
			} else
				rightPressed = true;
		}
	}

	@Override
	public void paintOverlay(Object g) {
		if (isVisible()) {
			int absX = getScreenX();
			int absY = getScreenY();
			int clipWidth = getWidth();
			// The clip covers the bar's width and the top bar height, or the top icon height in
			// landscape. restoreCanvas at the end undoes it.
			int clipHeight = Assets.getTopBar().getHeight();
			if (com.calvolia.display.ScreenConfig.screenWidth > com.calvolia.display.ScreenConfig.screenHeight)
				clipHeight = com.calvolia.adapter.ui.GraphicsHelper.getDrawableHeight(Assets.getTopIcon());
			com.calvolia.adapter.ui.GraphicsHelper.saveAndClip(g,absX, absY, clipWidth, clipHeight);
			if (com.calvolia.display.ScreenConfig.screenWidth > com.calvolia.display.ScreenConfig.screenHeight) {
				if (Assets.getTopIcon() != null)
					Renderer.drawIcon(g, Assets.getTopIcon(),absX, absY, clipWidth, clipHeight);
			} else if (Assets.getTopBar().getImage() != null)
				Renderer.drawIcon(g, Assets.getTopBar().getImage(), absX,
						absY, clipWidth, clipHeight);
			Object[] frames;
			// A pressed side draws iconFrames centred in the clip: a clip of 60 and iconHeight 40
			// give a 10-pixel drop. The frame height is read from frames[1].
			if (leftPressed) {
				frames = iconFrames;
				if (frames == null || frames.length == 0)
					;
				else
					Renderer.drawImageFrames(g, frames, absX, absY
							+ ((clipHeight - iconHeight) / 2), leftWidth,
							com.calvolia.adapter.ui.GraphicsHelper.getDrawableHeight(frames[1]),
							Assets.drawFlags);
			} else {
				frames = Assets.getLeftFrames();
				if (frames == null || frames.length == 0)
					;
				else
					Renderer.drawImageFrames(g, frames, absX, absY,
							leftWidth, clipHeight, Assets.drawFlags);
			}
			// The right background is drawn only when the right key is shown, at rightIconX
			// instead of the bar's x.
			if (rightVisible) {
				if (rightPressed) {
					frames = iconFrames;
					if (frames == null || frames.length == 0)
						;
					else
						Renderer.drawImageFrames(g, frames, rightIconX, absY
								+ ((clipHeight - iconHeight) / 2), rightWidth,
								com.calvolia.adapter.ui.GraphicsHelper.getDrawableHeight(frames[1]),
								Assets.drawFlags);
				} else {
					frames = Assets.getRightFrames();
					if (frames == null || frames.length == 0)
						;
					else
						Renderer.drawImageFrames(g, frames, rightIconX, absY,
								rightWidth, clipHeight, Assets.drawFlags);
				}
			}
			com.calvolia.adapter.ui.GraphicsHelper.applyTextPaint(g,
					com.calvolia.adapter.ui.GraphicsHelper.createTextStyle(0, 0, 8), paint);
			com.calvolia.adapter.ui.GraphicsHelper.setPaintColor(g, Constants.COLOR_BAR,
					paint);
			com.calvolia.adapter.ui.GraphicsHelper.applyTextPaint(g, textStyle, paint);
			// With primaryLeft the left key is always drawn and the right key only when
			// rightVisible. Without it the right key is always drawn and the left key only when
			// rightVisible.
			if (com.calvolia.settings.SettingsStore.primaryLeft) {
				// An icon wins over text. With no icon and no target, the left side draws no
				// label.
				if (leftIcon != null) {
					com.calvolia.adapter.ui.GraphicsHelper.drawImage(g,
							leftIcon,
							(leftIconWidth - com.calvolia.adapter.ui.GraphicsHelper
									.getDrawableWidth(leftIcon)) / 2 + absX, (height - com.calvolia.adapter.ui.GraphicsHelper
									.getDrawableHeight(leftIcon)) / 2 + absY, 0);
				} else if (target != null) {
					// The close command of kind 3 shows the title-bar image, and falls back to the
					// left text when that image is missing.
					if (target.equals(FrameManager.getInstance().closeCommand)
							&& target.getKind() == 3) {
						if (Assets.getTitleBar().getImage() != null) {
							com.calvolia.adapter.ui.GraphicsHelper.drawImage(g,
									Assets.getTitleBar().getImage(), ICON_GAP
											+ absX
											+ com.calvolia.adapter.ui.GraphicsHelper
													.getDrawableWidth(font.getImage()) / 2,
									(height - com.calvolia.adapter.ui.GraphicsHelper
											.getDrawableHeight(Assets
													.getTitleBar().getImage())) / 2 + absY, 0);
						} else {
							com.calvolia.adapter.ui.GraphicsHelper.drawAlignedText(g, leftDisplayText, ICON_GAP
									+ absX
									+ com.calvolia.adapter.ui.GraphicsHelper
											.getDrawableWidth(font.getImage())
									/ 2, absY + titleY, 0, paint);
						}
					} else {
						com.calvolia.adapter.ui.GraphicsHelper.drawAlignedText(g, leftDisplayText, ICON_GAP
								+ absX
								+ com.calvolia.adapter.ui.GraphicsHelper
										.getDrawableWidth(font.getImage())
								/ 2, absY + titleY, 0, paint);
					}
				}
				if (font.getImage() != null) {
					com.calvolia.adapter.ui.GraphicsHelper.drawImage(g, font.getImage(), iconX
							+ absX, TITLE_Y + absY, 0);
				}
				if (rightVisible) {
					if (rightIcon != null) {
						com.calvolia.adapter.ui.GraphicsHelper.drawImage(g,
								rightIcon,
								com.calvolia.display.ScreenConfig.screenWidth + absX
										- com.calvolia.adapter.ui.GraphicsHelper.getDrawableWidth(rightIcon)
										- ICON_GAP, (height - com.calvolia.adapter.ui.GraphicsHelper
										.getDrawableHeight(rightIcon)) / 2 + absY, 0);
					} else {
						com.calvolia.adapter.ui.GraphicsHelper.drawAlignedText(g, rightDisplayText, absX + rightLabelX, absY
								+ titleY, 0, paint);
					}
					if (font.getImage() != null) {
						com.calvolia.adapter.ui.GraphicsHelper.drawImage(g, font.getImage(), rightIconX
								+ absX, TITLE_Y + absY, 0);
					}
					// The owning page is taken from the parent each paint, so its transition type
					// is current when the badge check runs.
					WidgetContainer w = getParent();
					if (w != null && w instanceof BasePage)
						activeScreen = (BasePage) w;
					// The badge is drawn only in the primaryLeft layout, when onPause flagged it,
					// enabled3 is set and the page's transition type is not 13.
					if (badgeShown && enabled3 && activeScreen.transitionType!=13)
						pushButton.drawWithState((android.graphics.Canvas) g);
				}
			} else {
				// This mirrors the branch above with the right key drawn first. The badge is not
				// drawn in this layout.
				if (rightIcon != null) {
					com.calvolia.adapter.ui.GraphicsHelper.drawImage(g,
							rightIcon,
							com.calvolia.display.ScreenConfig.screenWidth + absX
									- com.calvolia.adapter.ui.GraphicsHelper.getDrawableWidth(rightIcon)
									- ICON_GAP, (height - com.calvolia.adapter.ui.GraphicsHelper
									.getDrawableHeight(rightIcon)) / 2 + absY, 0);

				} else {
					com.calvolia.adapter.ui.GraphicsHelper.drawAlignedText(g, rightDisplayText, absX + rightLabelX, absY
							+ titleY, 0, paint);

				}
				if (font.getImage() != null) {
					com.calvolia.adapter.ui.GraphicsHelper.drawImage(g, font.getImage(), rightIconX
							+ absX, TITLE_Y + absY, 0);
				}
				if (rightVisible) {
					if (leftIcon != null) {
						com.calvolia.adapter.ui.GraphicsHelper.drawImage(g,
								leftIcon,
								(leftIconWidth - com.calvolia.adapter.ui.GraphicsHelper
										.getDrawableWidth(leftIcon)) / 2 + absX, (height - com.calvolia.adapter.ui.GraphicsHelper
										.getDrawableHeight(leftIcon)) / 2 + absY, 0);
					} else if (target != null) {
						if (target.equals(FrameManager.getInstance().closeCommand)
								&& target.getKind() == 3) {
							if (Assets.getTitleBar().getImage() != null) {
								com.calvolia.adapter.ui.GraphicsHelper.drawImage(g,
										Assets.getTitleBar().getImage(), ICON_GAP
												+ absX
												+ com.calvolia.adapter.ui.GraphicsHelper
														.getDrawableWidth(font.getImage())
												/ 2,
										(height - com.calvolia.adapter.ui.GraphicsHelper
												.getDrawableHeight(Assets
														.getTitleBar().getImage())) / 2 + absY, 0);
							} else {
								com.calvolia.adapter.ui.GraphicsHelper.drawAlignedText(g, leftDisplayText, ICON_GAP
										+ absX
										+ com.calvolia.adapter.ui.GraphicsHelper
												.getDrawableWidth(font.getImage())
										/ 2, absY + titleY, 0, paint);
							}
						} else {
							com.calvolia.adapter.ui.GraphicsHelper.drawAlignedText(g, leftDisplayText, ICON_GAP
									+ absX
									+ com.calvolia.adapter.ui.GraphicsHelper
											.getDrawableWidth(font.getImage())
									/ 2, absY + titleY, 0, paint);
						}
					}
					if (font.getImage() != null) {
						com.calvolia.adapter.ui.GraphicsHelper.drawImage(g, font.getImage(), iconX
								+ absX, TITLE_Y + absY, 0);
					}
				}
			}
			// The title is drawn last, in the title color, so it lies above the key graphics.
			com.calvolia.adapter.ui.GraphicsHelper.applyTextPaint(g, textStyle, paint);
			com.calvolia.adapter.ui.GraphicsHelper.setPaintColor(g, Constants.COLOR_TITLE,
					paint);
			com.calvolia.adapter.ui.GraphicsHelper.drawAlignedText(g, displayTitle, absX
					+ titleX, absY + titleY, 51, paint);
			com.calvolia.adapter.ui.GraphicsHelper.restoreCanvas(g);
		}
	}

	public void setRightText(String label, boolean delayed) {
		if (label != null) {
			// When delayed is false, the label goes to the left side, matching setLeftText.
			if (!delayed) {
				setLeftText(label, true);
			} else {
				rightLabel = label;
				rightDisplayText = label;
				if (com.calvolia.adapter.ui.GraphicsHelper.getTextWidth(textStyle, rightDisplayText,
						com.calvolia.adapter.ui.GraphicsHelper.createDefaultPaint()) > TEXT_MAX_WIDTH)
					rightDisplayText = TextWrapper.create().truncateWithEllipsis(
							rightDisplayText, TEXT_MAX_WIDTH, textStyle, true,
							false, paint);
				// As on the left, the widths change only when the measured text width changes.
				// Unlike setLeftText, this method does not call refreshLayout3.
				if (com.calvolia.adapter.ui.GraphicsHelper.getTextWidth(textStyle, rightDisplayText,
						com.calvolia.adapter.ui.GraphicsHelper.createDefaultPaint()) != rightTextWidth) {
					rightTextWidth = com.calvolia.adapter.ui.GraphicsHelper.getTextWidth(textStyle,
							rightDisplayText, com.calvolia.adapter.ui.GraphicsHelper.createDefaultPaint());
					if (label.equals("")) {
						rightWidth = 0;
					} else {
						// This is text plus the font image plus ICON_GAP on each side: 60 + 4 + 16
						// = 80.
						rightWidth = rightTextWidth
								+ font.getWidth()
								+ (ICON_GAP * 2);

					}

					// On a 480 screen with rightWidth 80, rightIconX is 400 and the label starts
					// at 400 + 8 + 4 = 412.
					rightLabelX = com.calvolia.display.ScreenConfig.screenWidth - rightWidth + ICON_GAP
							+ font.getWidth();
					rightIconX = com.calvolia.display.ScreenConfig.screenWidth - rightWidth;
					// The title is placed again because a new right width changes titleMaxWidth.
					acceptValue(title);
				}
			}
		}
		return;
	}

    public ArrayList getItems() {
        // The list is created on first use, so callers never get null, even after releaseItems.
        ArrayList collection = items;
        if(collection==null) collection = items = new ArrayList();
        return collection;
    }

    @Override
    public void componentClick(AbstractComponent component, int x, int y, int event)
    {
        return;
    }

    /**
     * It rebuilds both key widths from the current display texts and icons, then places the title
     * again.
     */
    public void refreshLayout3()
    {
        leftTextWidth = com.calvolia.adapter.ui.GraphicsHelper.getTextWidth(textStyle, leftDisplayText, com.calvolia.adapter.ui.GraphicsHelper.createDefaultPaint());
        rightTextWidth = com.calvolia.adapter.ui.GraphicsHelper.getTextWidth(textStyle, rightDisplayText, com.calvolia.adapter.ui.GraphicsHelper.createDefaultPaint());
        // leftWidth changes here only when a target is set. Otherwise it keeps the value
        // setLeftText gave it.
        if(target!=null)
        {
            // Kind 3 sizes the left key from the title-bar image when there is one, matching what
            // paintOverlay draws.
            if (target.getKind() == 3) {
                if (Assets.getTitleBar().getImage() != null) {
                    leftWidth = com.calvolia.adapter.ui.GraphicsHelper.getDrawableWidth(Assets.getTitleBar().getImage())
                            + font.getWidth()
                            + (ICON_GAP * 2);
                } else {
                    leftWidth = leftTextWidth
                            + font.getWidth()
                            + (ICON_GAP * 2);
                }
            }
            else
            {
                if(leftIcon!=null) leftWidth = com.calvolia.adapter.ui.GraphicsHelper.getDrawableWidth(leftIcon)
                                                + font.getWidth()
                                                + (ICON_GAP*2);
                else leftWidth = leftTextWidth
                                 + font.getWidth()
                                 + (ICON_GAP*2);
            }
        }
        // A hidden right key has width 0, which puts rightIconX at the screen edge and the title
        // area's right edge at full width.
        if(rightVisible)
        {
            if (rightIcon != null)
                rightWidth = com.calvolia.adapter.ui.GraphicsHelper.getDrawableWidth(rightIcon)
                        + font.getWidth()
                        + (ICON_GAP * 2);
            else
                rightWidth = rightTextWidth
                        + font.getWidth()
                        + (ICON_GAP * 2);
        }
        else
            rightWidth = 0;
        gap = ICON_GAP;
        rightLabelX = com.calvolia.display.ScreenConfig.screenWidth - rightWidth + ICON_GAP + font.getWidth();
        iconX = leftWidth - font.getWidth();
        rightIconX = com.calvolia.display.ScreenConfig.screenWidth - rightWidth;
        acceptValue(title);
        return;
    }

    @Override
    public void onTouchEnd(int x,int y)
    {
        if (pressed3)
        {
            // in pick mode the two soft keys may be swapped
            boolean reverse=false;
            // Keys swap only inside a FileBrowser, when the current app sets leftPrimary and
            // primaryLeft and the stored primaryLeft is off.
            if(enclosingContainer!=null&&enclosingContainer instanceof FileBrowser&&com.calvolia.app.AppManager.currentApp.leftPrimary)
            {
                if(com.calvolia.app.AppManager.currentApp.primaryLeft) reverse = !com.calvolia.settings.SettingsStore.primaryLeft;
            }
            int absX = getScreenX();
            if(!reverse)
            {
                if(StringUtil.inRect(x, y, absX, 0, leftWidth, Assets.getTopBar().getHeight()))
                {
                    fireLeftClick(x,y);
                }
                else if(StringUtil.inRect(x,y,com.calvolia.display.ScreenConfig.screenWidth-rightWidth,0,rightWidth,Assets.getTopBar().getHeight()))
                {
                    fireRightClick(x,y);
                }
            }
            else
            {
                // When swapped, the left area fires OFFSET_B and the right area OFFSET_A. A key
                // still fires only if its side was pressed and the release lands inside it.
                if(StringUtil.inRect(x, y, absX, 0, leftWidth, Assets.getTopBar().getHeight()))
                {
                    if(leftPressed) enclosingContainer.activateKey(WidgetContainer.OFFSET_B);
                }
                else if(StringUtil.inRect(x,y,com.calvolia.display.ScreenConfig.screenWidth-rightWidth,0,rightWidth,Assets.getTopBar().getHeight()))
                {
                    if(rightPressed) enclosingContainer.activateKey(WidgetContainer.OFFSET_A);
                }
            }
            leftPressed = false;
            rightPressed = false;
        }
        pressed3 = false;
        return;
    }
    public String getTitle()
    {
        return title;
    }
    public void setLeftIcon(Object icon)
    {
        leftIcon = icon;
        // This is the slot width that paintOverlay uses to centre the icon across: the icon plus
        // the font image plus ICON_GAP on each side.
        leftIconWidth = ICON_GAP*2+com.calvolia.adapter.ui.GraphicsHelper.getDrawableWidth(icon)+com.calvolia.adapter.ui.GraphicsHelper.getDrawableWidth(font.getImage());
        refreshLayout3();
        return;
    }
    public int getRightWidth()
    {
        return rightWidth;
    }
    public void setRightIcon(Object icon)
    {
        rightIcon = icon;
        // A null icon leaves the right widths as they were. rightLabelX is not recomputed here.
        if(icon!=null)
        {
            rightIconWidth = ICON_GAP * 2 + com.calvolia.adapter.ui.GraphicsHelper.getDrawableWidth(icon)+com.calvolia.adapter.ui.GraphicsHelper.getDrawableWidth(font.getImage());
            rightWidth = com.calvolia.adapter.ui.GraphicsHelper.getDrawableWidth(icon)+font.getWidth()+ICON_GAP*2;
            rightIconX = com.calvolia.display.ScreenConfig.screenWidth - rightWidth;
        }

        return;
    }
    public int getPosition()
    {
        return position;
    }
    public void setPosition(int pos)
    {
    	position = pos;
        // Position 0 is the top. Any other value docks the bar at screenHeight less the top bar
        // height.
        if(position==0)
        {
            setY(0);
        }
        else
        {
            setY(com.calvolia.display.ScreenConfig.screenHeight - Assets.getTopBar().getHeight());
        }
    }
    public void applyAttributes(Object node)
    {
    	if(node!=null)
    	{
    		String display = XmlUtil.getAttribute(node, "display");
    		if(display!=null)
    		{
    			// Only "false" hides the bar. Other values leave visibility as it is, and unknown
    			// positions are ignored.
    			if("false".equals(display))setVisible(false);
    		}
            String pos = XmlUtil.getAttribute(node, "position");
            if(pos!=null)
            {
                if("top".equals(pos)) setPosition(0);
                else if("bottom".equals(pos)) setPosition(1);
            }
    	}
    }
    public void resetPressed()
    {
        leftPressed = false;
        rightPressed = false;
        pressed3 = false;
        return;
    }
    @Override
    public void onPause()
    {
        // The badge work runs only when enabled3 is set, a current frame exists, that frame is not
        // the current page, preloading is on and pushButton exists.
        if(enabled3&&FrameManager.getCurrentFrame()!=null)
        {
            if(!StringUtil.isSame(FrameManager.getCurrentFrame(), com.calvolia.app.AppManager.getCurrentPage())&&FrameManager.preloadEnabled&&pushButton!=null)
            {
                DownloadCommandManager dcore = DownloadCommandManager.getInstance();
                if(dcore!=null&&dcore.core!=null) badgeCount = dcore.core.getTaskCount();
            	badgeShown = false;
                int value_index = pushButton.getIndex();
                int unread_c_count = InfoCenterScreen.unreadCount;
                int unread_d_count = (dcore!=null&&dcore.core!=null) ? dcore.core.getTaskCount() : 0;
                int unread = unread_c_count+unread_d_count;
                // Index 0 shows the info-center unread count and index 1 the download task count;
                // any other index shows their sum. With 3 unread and 2 tasks, index 0 shows "3"
                // and index 2 shows "5". Other indexes keep the badge hidden.
                switch(value_index)
                {
                    case 0:
                        if(unread_c_count>0)
                        {
                            badgeShown = true;
                            unread = unread_c_count;
                        }
                        break;
                    case 1:
                        if(unread_d_count>0)
                        {
                            badgeShown = true;
                            unread = unread_d_count;
                        }
                        break;
                    case 2:
                        if(unread>0)
                        {
                            badgeShown = true;
                        }
                        break;
                    default:
                        break;
                }
                if(badgeShown) pushButton.setYWithOffset(getScreenY());
                // The text and x position are updated even when the badge stays hidden. The y
                // position moves only for a shown badge.
                pushButton.setText(String.valueOf(unread));
                pushButton.setXWithOffset(getInnerWidth()-pushButton.getOuterWidth());
            }
            // A FileBrowser frame always hides the badge, whatever the counts.
            if(FrameManager.getCurrentFrame() instanceof FileBrowser) badgeShown = false;
        }
        refreshLayout3();
        return;
    }
    /**
     * It re-derives the height, title baseline and pressed frames for the current orientation,
     * then repeats the refreshLayout3 width pass. Unlike the constructor, it reads
     * Assets.getTopBar() without a null check.
     */
    public void relayout()
    {
        if(com.calvolia.display.ScreenConfig.screenWidth>com.calvolia.display.ScreenConfig.screenHeight)
        {
            if(Assets.getTopIcon()!=null)
            {
                setHeight(com.calvolia.adapter.ui.GraphicsHelper.getDrawableHeight(Assets.getTopIcon()));
                titleY = (com.calvolia.adapter.ui.GraphicsHelper.getDrawableHeight(Assets.getTopIcon())-com.calvolia.adapter.ui.GraphicsHelper.getFontSize(textStyle))>>1;
            }
            if(Assets.getBottomIcon()!=null)
            {
                iconFrames = Assets.getBottomFrames();
                iconHeight = com.calvolia.adapter.ui.GraphicsHelper.getDrawableHeight(Assets.getBottomIcon());
            }
        }
        else
        {
            setHeight(com.calvolia.adapter.ui.GraphicsHelper.getDrawableHeight(Assets.getTopBar().getImage()));
            iconFrames = Assets.getTopFrames();
            titleY = (Assets.getTopBar().getHeight()-com.calvolia.adapter.ui.GraphicsHelper.getFontSize(textStyle))>>1;
            iconHeight = Assets.getSideBar().getHeight();
        }
        // The badge is kept flush with the bar's right inner edge.
        pushButton.setXWithOffset(getInnerWidth()-pushButton.getOuterWidth());

        leftTextWidth = com.calvolia.adapter.ui.GraphicsHelper.getTextWidth(textStyle, leftDisplayText, com.calvolia.adapter.ui.GraphicsHelper.createDefaultPaint());
        rightTextWidth = com.calvolia.adapter.ui.GraphicsHelper.getTextWidth(textStyle, rightDisplayText, com.calvolia.adapter.ui.GraphicsHelper.createDefaultPaint());
        if(target!=null)
        {
        	if (target.getKind() == 3)
            {
        		if(Assets.getTitleBar().getImage()!=null)
        		{
        			leftWidth = com.calvolia.adapter.ui.GraphicsHelper.getDrawableWidth(Assets.getTitleBar().getImage()) + font.getWidth() + (ICON_GAP*2);
        		}
        		else
        		{
        			leftWidth = leftTextWidth + font.getWidth() + (ICON_GAP*2);
        		}
        	}
        	else
        	{
        		if(leftIcon!=null) leftWidth = com.calvolia.adapter.ui.GraphicsHelper.getDrawableWidth(leftIcon) + font.getWidth() + (ICON_GAP*2);
        		else leftWidth = leftTextWidth + font.getWidth() + (ICON_GAP*2);
        	}
        }
        if(rightVisible)
        {
            if (rightIcon != null)
                rightWidth = com.calvolia.adapter.ui.GraphicsHelper.getDrawableWidth(rightIcon) + font.getWidth() + (ICON_GAP * 2);
            else
                rightWidth = rightTextWidth + font.getWidth() + (ICON_GAP * 2);
        }
        else
            rightWidth = 0;
        gap = ICON_GAP;
        iconX = leftWidth - font.getWidth();
        rightLabelX = com.calvolia.display.ScreenConfig.screenWidth - rightWidth + ICON_GAP + font.getWidth();
        rightIconX = com.calvolia.display.ScreenConfig.screenWidth - rightWidth;
        acceptValue(title);
        return;
    }
    public void releaseItems()
    {
        // Disposes through the superclass and drops the item list. getItems would then hand out a
        // fresh empty list.
        super.dispose();
        items = null;
        return;
    }
}
