/*
 * Implements a single-line text input widget that keeps the raw text, derives a display string
 * from it, and paints a themed background with either that string or a hint. Text arrives through
 * setTag, acceptValue, refresh after setValue, or onTextInput from the native editor, and each
 * path ends in updateDisplayText. That method masks password fields with asterisks, cuts the
 * string to what fits the inner width and, for plain text, reruns the regex check that sets
 * layoutEnabled. paintOverlay caches the on-screen rectangle and clip bounds that showInputDialog
 * later uses to place the native editor, so the field needs at least one paint before it is
 * pressed.
 */
package com.calvolia.widget;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.Typeface;

import com.calvolia.adapter.TextWrapper;
import com.calvolia.adapter.ui.GraphicsHelper;
import com.calvolia.adapter.ui.TextInputListener;
import com.calvolia.adapter.ui.androidLayout.LayoutManager;
import com.calvolia.app.AppManager;
import com.calvolia.display.ScreenConfig;
import com.calvolia.display.Strings;
import com.calvolia.runtime.StringUtil;
import com.calvolia.service.ServiceLocator;
import com.calvolia.settings.SettingsStore;

public class EditField extends AbstractComponent implements TextInputListener, Bindable, OffsetListener, ComponentClickListener, PlatformTextSink {
	/** 格式校验用的正则表达式 */
	public String pattern;
	/**
	 * Screen position and size from the last paintOverlay; drawContent, drawHint and
	 * showInputDialog read these rather than recomputing them.
	 */
	public int left;
	public int top;
	public int paintWidth;
	public int paintHeight;
	public String text = null;
	private int maxLength = 256;
	public int selection = 0;
	public String formatName = null;
	/**
	 *文本框显示光标所在的字节索引 
	 */
	public int cursorIndex = -1;
	/**
	 *是否绘制背景图片，默认是true 
	 */
	public boolean showHint = true;
	public String layoutMode = Strings.DEFAULT_LAYOUT_MODE;
	/** 绘制字符串的x */
	private int textX = 0;
	/** 绘制字符串的y */
	private int textY = 0;
	/**
	 * Clip bounds captured during paintOverlay; showInputDialog copies them into boundsRect only
	 * when their top and bottom are both non-zero.
	 */
	private Rect clipRect = null;
	private Rect boundsRect = null;
	private Object textFont = GraphicsHelper.createTextStyle(0, 0, 0);
	/**
	 * 文本框类型标记
	 */
	public int inputFlags = 0;
	private boolean masked = false;
	/**
	 * Text actually drawn: asterisks for password fields, and cut to one line by formatText once
	 * the width exceeds 4.
	 */
	String displayText = "";
	/**
	 * Holds a value from setValue until refresh applies it through setTag.
	 */
	private String pendingValue = null;
	/**
	 * 提示文本
	 */
	public String hintText = Strings.DEFAULT_HINT_TEXT;
	/**
	 * Hint text after width truncation; setWidth rebuilds it whenever the width changes.
	 */
	private String hintDisplay = "";
    /**
     * Returns the leading part of text that fits the inner width minus padding on both sides; with
     * an inner width of 200 and a padding of 10, the text is fitted to 180.
     */
    public String formatText(String text, Object p) {
        String overTxt = "";
        if (layoutMode.equals(Strings.MODE_FIRST)) {             
            overTxt = TextWrapper.create().firstLine(text, getInnerWidth() - 2 * Assets.firstPadding, p,false,paint);
        } else {
            overTxt = TextWrapper.create().firstLine(text, getInnerWidth() - 2 * Assets.defaultPadding, p,false,paint);
        }
    	return overTxt;
    }

	/**
	 *是否绘制文本，默认为true 
	 */
	public boolean visible = true;
	/**
	 * Last text-size string applied through hasKey; parseByte compares against it to skip repeats,
	 * and setWidthValue uses it to decide whether to resize the height.
	 */
	public String lastValue = null;
	/**
	 * Delegates with a maximum length of 256 and no masking, ending in the four-argument
	 * constructor.
	 */
	public EditField(int width) {
		this(width, 256);
	}

	public EditField(int width, int maxLength) {
		this(width, maxLength, false);
	}

	public EditField(int width, int maxLength, int flags) {
		this(width, maxLength, flags, false);
	}

	/**
	 * Order matters: padding is set before setWidth, and setWidth already builds the display and
	 * hint strings, so text and hintDisplay are then reset to their empty and raw starting values.
	 */
	public EditField(int width, int maxLength, int flags, boolean disabled) {
		setX(0);
		setY(0);
		this.initPadding();
		setWidth(width);
		setOuterHeight(ScreenConfig.baseLineHeight);
		text = "";
		hintDisplay = hintText;
		// The flag value 0x00020000 creates the field hidden and disabled.
		if(flags == 0x00020000){
			setVisibleAndEnabled(false);
		}
		this.inputFlags = flags;
		// Only the exact value 0x00010000 marks a password field; a flags value combining it with
		// other bits falls into "text".
		if(this.inputFlags== 0x00010000){
			input = "password"; 
		}else{
			input = "text";
		}
	}

	/**
	 * Maps the boolean onto the flag word: true becomes 0x00010000, false becomes 0.
	 */
	public EditField(int width, int maxLength, boolean masked) {
		this(width,maxLength,masked?0x00010000:0);
	}

	/**
	 * Returns -1 for null or for the value already applied, otherwise applies it as a text size
	 * through hasKey and returns 1.
	 */
	@Override
	public byte parseByte(String text) {
		if (text == null) {
			return -1;
		}
		if (text.equals(lastValue)) {
			return -1;
		}
		hasKey(text);
		return 1;
	}

	/**
	 * Stores the value, sets it as the text size on textFont, then rebuilds the paint from that
	 * style through bindPair.
	 */
	@Override
	public boolean hasKey(String p) {
		lastValue = p;
		HtmlBuilder.applyTextSize(textFont, p);
		bindPair(textFont, paint);
		return true;
	}

	// 设置文本样式并重新生成画笔
	@Override
	public void bindPair(Object style, Object source) {
		this.textStyle = style;
		// The paint is copied from the source before styling, so the style is applied to the copy
		// and the source paint stays as it was.
		paint = GraphicsHelper.copyPaint(source);
		GraphicsHelper.applyTextPaint(null, this.textStyle, paint);
	}

	/**
	 * Draws displayText, or hintDisplay in the hint color when displayText is empty, vertically
	 * centred in the field and aligned left or right depending on the saved direction.
	 */
	private void drawHint(Object g, int color) {
		if (!visible) {
			return;
		}
		// dy is the inner top on screen. textY then centres the font inside the height and lifts
		// it by 2: with dy 100, height 40 and font size 20, textY = 100 + 10 - 2 = 108.
		int dy = top + (getInnerY() - getY());
		int ty = 0;
		if (layoutMode.equals(Strings.MODE_FIRST)) {
			textX = left + Assets.firstPadding;
		} else {
			textX = left + Assets.defaultPadding;
		}
		GraphicsHelper.applyTextPaint(g, textFont, paint);
		// 坐标矫正
		textY = dy + (getHeight() - GraphicsHelper.getFontSize(textFont)) / 2 - 2;
		ty = textY;
		// Text direction is read from SettingsStore.savedDirection. Only the value "rtl" switches
		// to right-edge drawing.
		String target = SettingsStore.savedDirection;
		// An empty display string means no user text, so the hint is drawn instead and the color
		// argument is ignored.
		if (this.displayText == null || this.displayText.length() == 0) {
			GraphicsHelper.setPaintColor(g, Constants.HINT_COLOR, paint);
			if (StringUtil.isEqual("rtl", target)) {
				int txtW = GraphicsHelper.getTextWidth(textFont, hintDisplay, paint);
				updateTextX(txtW);
				GraphicsHelper.drawAlignedText(g, hintDisplay, textX, ty, 53, paint);
			} else {
				GraphicsHelper.drawAlignedText(g, hintDisplay, textX, ty, 51, paint);
			}
		} else {
			GraphicsHelper.setPaintColor(g, color, paint);
			if (StringUtil.isEqual("rtl", target)) {
				int txtW = GraphicsHelper.getTextWidth(textFont, displayText, paint);
				updateTextX(txtW);
				GraphicsHelper.drawAlignedText(g, displayText, textX, ty, 53, paint);
			} else {
				GraphicsHelper.drawAlignedText(g, displayText, textX, ty, 51, paint);
			}
		}
	}
	/**
	 * rtl文本时更新绘制字符串的x坐标
	 * 
	 * @param txtW
	 *            字符串的绘制长度
	 */
	protected void updateTextX(int txtW) {
		// Right-to-left text anchors at the right edge minus the padding; with left 10, width 200
		// and padding 8, textX becomes 202.
		if (layoutMode.equals(Strings.MODE_FIRST)) {
			textX = left + getWidth() - Assets.firstPadding;
		} else {
			textX =  left + getWidth() - Assets.defaultPadding; 
		}
	}
	/**
	 * Chooses the background image set and text color from layoutEnabled, the layer flag, focus,
	 * scroll suppression and decoration, and each image set comes in first, middle or default
	 * layout mode. When a selected or pressed image set is missing or empty, only the paint color
	 * is changed.
	 */
	private void drawContent(Object g) {
		// layoutEnabled is false only after checkFormat found the text failing its pattern; this
		// branch draws the normal images whatever the focus.
		if (!layoutEnabled) {
			if (layoutMode.equals(Strings.MODE_FIRST)) {
				Object[] normalImagesFirst = Assets.getNormalImagesFirst();
				if (normalImagesFirst != null) {
					Renderer.drawImages(g, normalImagesFirst, left, top, paintWidth, paintHeight);
				}
			} else if (layoutMode.equals(Strings.MODE_MIDDLE)) {
				Object[] normalImagesMiddle = Assets.getNormalImagesMiddle();
				if (normalImagesMiddle != null) {
					Renderer.drawImages(g, normalImagesMiddle, left, top, paintWidth, paintHeight);
				}
			} else {
				Object[] normalImages = Assets.getNormalImages();
				if (normalImages != null) {
					Renderer.drawImages(g, normalImages, left, top, paintWidth, paintHeight);
				}
			}
			GraphicsHelper.setPaintColor(g, Constants.NORMAL_COLOR, paint);
			drawHint(g, Constants.NORMAL_COLOR);
		} else {
			// Each of the three states below ends with its own hint color passed to drawHint.
			if (this.isVisibleFlag()) { // 所处图层是当前图层
				if (focused) {
					// While scrolling is suppressed, a focused field draws the selected images
					// without checking isDecorated.
					if (UiManager.suppressScroll) {
						if (showHint) {
							if (layoutMode.equals(Strings.MODE_FIRST)) {
								Object[] selectImagesFirst = Assets.getSelectImagesFirst();
								if (selectImagesFirst != null && selectImagesFirst.length != 0) {
									Renderer.drawImages(g, selectImagesFirst, left, top, paintWidth, paintHeight);
								} else {
									GraphicsHelper.setPaintColor(g, Constants.SELECT_COLOR, paint);
								}
							} else if (layoutMode.equals(Strings.MODE_MIDDLE)) {
								Object[] selectImagesMiddle = Assets.getSelectImagesMiddle();
								if (selectImagesMiddle != null && selectImagesMiddle.length != 0) {
									Renderer.drawImages(g, selectImagesMiddle, left, top, paintWidth, paintHeight);
								} else {
									GraphicsHelper.setPaintColor(g, Constants.SELECT_COLOR, paint);
								}
							} else {
								Object[] selectImages = Assets.getSelectImages();
								if (selectImages != null && selectImages.length != 0) {
									Renderer.drawImages(g, selectImages, left, top, paintWidth, paintHeight);
								} else {
									GraphicsHelper.setPaintColor(g, Constants.SELECT_COLOR, paint);
								}
							}
						}
					} else {
						// A decorated focused field shows the selected images; an undecorated one
						// falls back to the pressed images.
						if (isDecorated()) {
							if (showHint) {
								if (layoutMode.equals(Strings.MODE_FIRST)) {
									Object[] selectImagesFirst = Assets.getSelectImagesFirst();
									if (selectImagesFirst != null && selectImagesFirst.length != 0) {
										Renderer.drawImages(g, selectImagesFirst, left, top, paintWidth, paintHeight);
									} else {
										GraphicsHelper.setPaintColor(g, Constants.SELECT_COLOR, paint);
									}
								} else if (layoutMode.equals(Strings.MODE_MIDDLE)) {
									Object[] selectImagesMiddle = Assets.getSelectImagesMiddle();
									if (selectImagesMiddle != null && selectImagesMiddle.length != 0) {
										Renderer.drawImages(g, selectImagesMiddle, left, top, paintWidth, paintHeight);
									} else {
										GraphicsHelper.setPaintColor(g, Constants.SELECT_COLOR, paint);
									}
								} else {
									Object[] selectImages = Assets.getSelectImages();
									if (selectImages != null && selectImages.length != 0) {
										Renderer.drawImages(g, selectImages, left, top, paintWidth, paintHeight);
									} else {
										GraphicsHelper.setPaintColor(g, Constants.SELECT_COLOR, paint);
									}
								}
							}
						} else {
							if (showHint) {
								if (layoutMode.equals(Strings.MODE_FIRST)) {
									Object[] pressImagesFirst = Assets.getPressImagesFirst();
									if (pressImagesFirst != null && pressImagesFirst.length != 0) {
										Renderer.drawImages(g, pressImagesFirst, left, top, paintWidth, paintHeight);
									} else {
										GraphicsHelper.setPaintColor(g, Constants.PRESS_COLOR, paint);
									}
								} else if (layoutMode.equals(Strings.MODE_MIDDLE)) {
									Object[] pressImagesMiddle = Assets.getPressImagesMiddle();
									if (pressImagesMiddle != null && pressImagesMiddle.length != 0) {
										Renderer.drawImages(g, pressImagesMiddle, left, top, paintWidth, paintHeight);
									} else {
										GraphicsHelper.setPaintColor(g, Constants.PRESS_COLOR, paint);
									}
								} else {
									Object[] pressImages = Assets.getPressImages();
									if (pressImages != null && pressImages.length != 0) {
										Renderer.drawImages(g, pressImages, left, top, paintWidth, paintHeight);
									} else {
										GraphicsHelper.setPaintColor(g, Constants.PRESS_COLOR, paint);
									}
								}
							}
						}
					}
					// 文本框中文本字符串的显示
					drawHint(g, Constants.SELECT_HINT_COLOR);
				} else {
					// 控件获取不到焦点的时候，绘制未选中图片
					if (showHint) {
						if (layoutMode.equals(Strings.MODE_FIRST)) {
							Object[] pressImagesFirst = Assets.getPressImagesFirst();
							if (pressImagesFirst != null && pressImagesFirst.length != 0) {
								Renderer.drawImages(g, pressImagesFirst, left, top, paintWidth, paintHeight);
							} else {
								GraphicsHelper.setPaintColor(g, Constants.PRESS_COLOR, paint);
							}
						} else if (layoutMode.equals(Strings.MODE_MIDDLE)) {
							Object[] pressImagesMiddle = Assets.getPressImagesMiddle();
							if (pressImagesMiddle != null && pressImagesMiddle.length != 0) {
								Renderer.drawImages(g, pressImagesMiddle, left, top, paintWidth, paintHeight);
							} else {
								GraphicsHelper.setPaintColor(g, Constants.PRESS_COLOR, paint);
							}
						} else {
							Object[] pressImages = Assets.getPressImages();
							if (pressImages != null && pressImages.length != 0) {
								Renderer.drawImages(g, pressImages, left, top, paintWidth, paintHeight);
							} else {
								GraphicsHelper.setPaintColor(g, Constants.PRESS_COLOR, paint);
							}
						}
					}
					// An unfocused field on the current layer uses the disabled colors for its
					// text.
					GraphicsHelper.setPaintColor(g, Constants.DISABLED_COLOR, paint);
					drawHint(g, Constants.DISABLED_HINT_COLOR);
				}
			} else {
				// 所处图层不是当前图层
				if (showHint) {
					// Off the current layer, the focus images and focus colors are used.
					if (layoutMode.equals(Strings.MODE_FIRST)) {
						Object[] focusImagesFirst = Assets.getFocusImagesFirst();
						if (focusImagesFirst != null && focusImagesFirst.length != 0) {
							Renderer.drawImages(g, focusImagesFirst, left, top, paintWidth, paintHeight);
						} else {
							GraphicsHelper.setPaintColor(g, Constants.EMPTY_COLOR, paint);
						}
					} else if (layoutMode.equals(Strings.MODE_MIDDLE)) {
						Object[] focusImagesMiddle = Assets.getFocusImagesMiddle();
						if (focusImagesMiddle != null && focusImagesMiddle.length != 0) {
							Renderer.drawImages(g, focusImagesMiddle, left, top, paintWidth, paintHeight);
						} else {
							GraphicsHelper.setPaintColor(g, Constants.EMPTY_COLOR, paint);
						}
					} else {
						Object[] focusImages = Assets.getFocusImages();
						if (focusImages != null && focusImages.length != 0) {
							Renderer.drawImages(g, focusImages, left, top, paintWidth, paintHeight);
						} else {
							GraphicsHelper.setPaintColor(g, Constants.EMPTY_COLOR, paint);
						}
					}
				}
				GraphicsHelper.setPaintColor(g, Constants.FOCUS_COLOR, paint);
				drawHint(g, Constants.FOCUS_HINT_COLOR);
			}
		}
	}

	/** 更新文本框内要显示的值，因为这个东西可能是加*号的 */
	public void updateDisplayText() {
		// Empty text returns before checkFormat, so layoutEnabled keeps whatever value it had.
		if (text == null || text.equals("")) {
			this.displayText = "";
			return;
		} else if (masked || this.inputFlags == 0x00010000) {
			if(text.length() != 0){
				StringBuffer stringBuffer = new StringBuffer();
				for (int i = 0; i < text.length(); i++) {
					stringBuffer.append('*');
				}
				this.displayText = stringBuffer.toString();
				if (width > 4) {
					this.displayText = formatText(this.displayText, textFont);
				}
				return;
			}
			this.displayText = "";
		} else {
			// At width 4 or less, no truncation is attempted and the full text is shown.
			if(width > 4){
				this.displayText = formatText(this.text, textFont);
			}else{
				this.displayText = this.text;
			}
		}
		// Only unmasked, non-empty text reaches the pattern check.
		checkFormat();
	}

    /**
     * Known names (email, phonenum, numeric, decimal) are matched case-insensitively and mapped to
     * built-in patterns, "any" clears the pattern, and any other string is used as the regex
     * itself. formatName keeps the caller's spelling.
     */
    public void setFormat(String nformat, boolean checkFormat) {
        if (nformat != null && !nformat.equals("")) {
            String lower = nformat.toLowerCase();
            if (lower.equals("email")) {
                pattern = "^\\w+([\\-+.]\\w+)*@\\w+([\\-.]\\w+)*\\.\\w+([\\-.]\\w+)*$";
            } else if (lower.equals("phonenum")) {
                pattern = "^[\\d|*|p|#|\\+]+$";
            } else if (lower.equals("numeric")) {
                pattern = "^\\d+$";
            } else if (lower.equals("decimal")) {
                pattern = "^\\d+\\.?\\d*$";
            } else if (lower.equals("any")) {
                pattern = "";
            } else {
                pattern = nformat;
            }
            formatName = nformat;
            if (checkFormat) {
                checkFormat();
            }
        } else {
            // A null or empty format only sets the name; pattern keeps its previous value.
            formatName = "any";
        }
    }

    /**
     * Sets layoutEnabled to true when there is no pattern, otherwise to whether the service call
     * answers the exact string "true"; a null or any other answer yields false.
     */
    private void checkFormat() {
        if (pattern == null || pattern.equals("")) {
            layoutEnabled = true;
        } else {
            if (text == null) text = "";
            // A null text is stored back as "" so that the service always receives two non-null
            // strings.
            layoutEnabled = "true".equals(ServiceLocator.invoke("isFormat", new String[] { pattern, text }));
        }
    }

    /**
     * Draws only when enabled, inside a saved and clipped canvas state that is restored after
     * drawContent.
     */
    @Override
    public void paintOverlay(Object g) {
        if (getEnabled()) {
            // These cached values are reused by showInputDialog to position the native editor over
            // the field.
            left = getScreenX();
            top = getScreenY();
            paintWidth = getWidth();
            paintHeight = getHeight();
            GraphicsHelper.applyTextPaint(g, textFont, paint);
            GraphicsHelper.saveAndClip(g, left, top, paintWidth, paintHeight);
            // The clip is read after saveAndClip, so it reflects this field's rectangle as limited
            // by any enclosing clip.
            clipRect = ((Canvas)g).getClipBounds();
            drawContent(g);
            GraphicsHelper.restoreCanvas(g);
        }
    }

	/**
	 * Stores the mode used by formatText, drawHint and drawContent, then asks for a repaint.
	 */
	public void setLayoutMode(String layoutMode) {
		this.layoutMode = layoutMode;
		updateLayoutMode(layoutMode);
	}

	/**
	 * A null value clears the text; any non-null value must be a String, or the cast throws
	 * ClassCastException.
	 */
	@Override
	public void setTag(Object data) {
		if (data == null) {
			this.text = "";
		} else {
			this.text = (String) data;
		}
		updateDisplayText();
	}

	/**
	 * Only stores the value; nothing changes until refresh is called.
	 */
	@Override
	public void setValue(Object val) {
		pendingValue = (String) val;
	}
	
	/**
	 * Applies the value stored by setValue; if none was set, the text becomes "".
	 */
	@Override
	public void refresh() {
		setTag(pendingValue);
	}

	/**
	 * Returns false, and leaves the paint untouched, unless the field is focused within its
	 * parent; otherwise it sets the paint color from layoutEnabled.
	 */
	@Override
	public boolean isVisibleIn(Object g) {
		if (!isFocusedInParent()) {
			return false;
		}
		if (!layoutEnabled) {
			GraphicsHelper.setPaintColor(g, Constants.NORMAL_COLOR, paint);
		} else {
			GraphicsHelper.setPaintColor(g, Constants.INVALID_COLOR, paint);
		}
		return true;
	}

	@Override
	public int getIntSetting() {
		return 0;
	}

	/**
	 * Exposes the text style that hasKey and the paint code work on.
	 */
	@Override
	public Object getObjectSetting() {
		return this.textFont;
	}

	@Override
	public String getStringSetting() {
		return null;
	}

	@Override
	public void setIntSetting(int code) {
	}

	@Override
	public void setStringValue(String value) {
	}

	@Override
	public String getName2() {
		return this.fontName;
	}

	/**
	 * Sets the inner width first; once a text size has been applied, the outer height follows the
	 * font's line height before the resulting width goes to the superclass.
	 */
	@Override
	public void setWidthValue(int width) {
		setInnerWidth(width);
		if (lastValue != null) {
			setOuterHeight(GraphicsHelper.getLineHeight(textFont, paint));
		}
		super.setWidthValue(getWidth());
	}

	/**
	 * Returns -1 for null or unchanged text, otherwise stores it, rebuilds the display string and
	 * returns 1.
	 */
	public byte acceptValue(String newval) {
		if (newval == null || newval.equals(text)) {
			return -1;
		} else {
			text = newval;
			updateDisplayText();
		}
		return 1;
	}

	@Override
	public void onPositionChanged(int left, int top) {
	}

	/**
	 * Truncation depends on the width, so both the display string and the hint are rebuilt after
	 * the superclass stores it.
	 */
	@Override
	public void setWidth(int width) {
		super.setWidth(width);
		hintDisplay = hintText;
		updateDisplayText();
		// At width 4 or less, the hint is shown in full.
		if (this.width > 4) {
			hintDisplay = formatText(hintText, textFont);
		}else{
			hintDisplay = hintText;
		}
	}

	/**
	 * After attaching, the style sheet's height and width are applied, then its font style; when
	 * the sheet is null, none of this runs.
	 */
	@Override
	public void onAttached(BasePage p) {
		super.onAttached(p);
		if (this.styleSheet != null) {
			String themeH = this.styleSheet.getAttribute("height");
			if (themeH != null) {
				// An image reference sizes the field to that image: it is loaded, measured and
				// released, and a measured 0 keeps the current size.
				if (StringUtil.isImageRef(themeH)) {
					RemoteImage bgImg = PageLoader.loadImage(themeH);
					if (bgImg != null) {
						int th = bgImg.getHeight();
						PageLoader.releaseImage(bgImg);
						setHeight((th == 0) ? this.height : th);
						this.heightIsPercent = true;
						this.specHeight = this.getHeight();
					}
				} else {
					// Any other value is parsed and applied by HtmlBuilder.
					HtmlBuilder.applyHeight(themeH, this);
				}
			}
			String themeW = this.styleSheet.getAttribute("width");
			if (themeW != null) {
				if (StringUtil.isImageRef(themeW)) {
					RemoteImage bgImg = PageLoader.loadImage(themeW);
					if (bgImg != null) {
						int tW = bgImg.getWidth();
						PageLoader.releaseImage(bgImg);
						setWidth((tW == 0) ? this.width : tW);
						this.widthIsPercent = true;
						this.specWidth = this.getWidth();
					}
				} else {
					HtmlBuilder.applySize(themeW, this);
				}
			}
			HtmlBuilder.applyFontStyle(this.styleSheet, (PlatformTextSink) this);

		}
	}
	
	/**
	 * Margins on all four sides and vertical padding are 2 units scaled by density; with a
	 * densityScale of 2, each becomes 4.
	 */
	public void initPadding() {
		this.marginTop = 2 * ScreenConfig.densityScale;
		this.marginBottom = 2 * ScreenConfig.densityScale;
		this.marginLeft = 2 * ScreenConfig.densityScale;
		this.marginRight = 2 * ScreenConfig.densityScale;

		this.paddingTop = 2 * ScreenConfig.densityScale;
		this.paddingBottom = 2 * ScreenConfig.densityScale;
	}

	@Override
	public Object getValue() {
		return this.text;
	}

	public String getText() {
		return this.text;
	}

	public void setInputFlags( int inputFlags ) {
      this.inputFlags = inputFlags;
	}

	@Override
	public void componentClick( AbstractComponent comp, int mx_, int my_, int state ) {
	}

	/**
	 * Runs the blur action when either the script or its payload is set.
	 */
	public void onBlur() {
	      if( this.blurScript != null || this.secondaryPayload != null ) {
              triggerAction(this.blurScript, this.secondaryPayload, true );
          }
	}
	
	@Override
	public void setTypeface(Typeface typeface) {
    }
	
	/**
	 * Applies a font only when its name appears in AppManager.globalList. The typeface is loaded
	 * from its mapped file once, cached by name in GraphicsHelper.cache, and reused on later
	 * calls.
	 */
	@Override
	public void setFontFamily(String fontStr) {
	      if( AppManager.globalList != null && !StringUtil.isEmpty( fontStr ) && AppManager.globalList.contains( fontStr ) ) {
              String fileName = (String) Strings.fontFiles.get( fontStr );
              if( !GraphicsHelper.cache.containsKey( fontStr ) ) {
                  Typeface t = GraphicsHelper.loadTypeface( fileName );
                  GraphicsHelper.cache.put( fontStr, t );
                  typeface =  t;
                  fontName = fontStr;
              } else {
                  typeface = (Typeface) GraphicsHelper.cache.get( fontStr );
                  fontName = fontStr;
              }
              GraphicsHelper.setPaintTypeface(typeface, paint);
          }
      }
	/**
	 * Callback from the native editor; the type code selects the action, and offset is stored as
	 * the cursor index.
	 */
	@Override
	public void onTextInput(String input, int type, int offset) {
		boolean modified = false;
        // The old text is kept so that the change can be detected after setTag replaces it.
        final String origText = this.text;
        // Only input events of type 3 update the text; type 2 (the editor losing focus) runs the
        // blur action and other types are ignored.
        if (type == 2) {
            onBlur();
        }
        if(type == 3){
        	this.setTag(input);
        	this.setCursorIndex(offset);
        	// Whitespace at the ends is ignored, so "ab " replacing "ab" fires no change script; a
        	// null old text counts as changed only when the new text has non-blank content.
        	modified = (origText == null && this.text != null && !this.text.trim().equals(""))
            || (origText != null && !origText.trim().equals(this.text.trim()));
        	if (modified) {
        		if (this.changeScript != null || this.payload != null) {
        			triggerAction(this.changeScript, this.payload, true);
        		} 
        	}
        }
    }

	public void setCursorIndex(int offset) {
      this.cursorIndex = offset;
	}
	
	/**
	 * After the superclass handles focus, the focus script fires when it or its payload is set,
	 * and a repaint is requested.
	 */
	@Override
	public void onFocusChanged( boolean focused ) {
        super.onFocusChanged( focused );
        if (focusScript != null || tertiaryPayload != null) {
            fireEvent(focusScript, tertiaryPayload);
        }
        LockEventManager.markRepaint();
    }
	
	/**
	 * Fires the enter-click script when it or its handler is set, then requests a repaint.
	 */
	@Override
	public void onDeselected(boolean appearance) {
	      if( this.enterClickScript != null || this.enterClickHandler != null ) {
              fireEvent(this.enterClickScript, this.enterClickHandler);
          }
	      LockEventManager.markRepaint();
	}
	
	/**
	 * Key events are ignored when the field is not on the current layer.
	 */
	@Override
	public void onPress(int keyCode, int sourceIdentifier, int eventType) {
        if (!this.isVisibleFlag()) {// 控件不在当前层，直接返回
            return;
        }
        // A positive key code or event type 4 opens the editor.
        if (keyCode > 0 || eventType == 4) {
        	showInputDialog();
        }

	}

	/**
	 * Opens the native editor over the field's last painted rectangle, shifted by the scroll
	 * offsets when the top parent is a SwipeView.
	 */
	public void showInputDialog() {
	      if( this.isVisibleFlag() ) {
	          AbstractComponent preNode = LayoutManager.getTopParent( this );
	          int lx = 0;
	          int ly = 0;
	          boolean preNodeFlag = false;
	          // The scroll offsets are added so that the editor lines up with the scrolled
	          // content.
	          if( preNode != null && preNode instanceof SwipeView ) {
	              SwipeView par = (SwipeView) preNode;
	              lx = par.scrollOffsetX;
	              ly = par.scrollOffsetY;
	              preNodeFlag = true;
	          }
	          // 根据格式选择输入法键盘类型
	          int inputType = 0;
	          // Keyboard type from the format name: 1 for email, 2 for phonenum or decimal, 4 for
	          // numeric, and 0 otherwise.
	          if(formatName != null){
	              String format = formatName.toLowerCase();
	              if( format.equals( "email" ) ) {
	                  inputType = 1;
	              } else if( format.equals( "phonenum" ) || format.equals( "decimal" ) ) {
	                  inputType = 2; 
	              } else if( format.equals( "numeric" ) ) {
	                  inputType = 4;
	              }
	          }
	          // A clip whose top or bottom is 0 leaves boundsRect as it was, which is null before
	          // the first usable clip.
	          if(clipRect != null){
	        	  if(clipRect.top != 0 && clipRect.bottom != 0){
	        		  boundsRect = clipRect;
	        	  }
	          }
	          // Password fields pass type 3 in place of the format-based keyboard type.
	          if(this.masked || this.inputFlags == 0x00010000){
	              GraphicsHelper.drawTextLayout(boundsRect, this, null, 3, this.text, lx + left, top + ly, paintWidth, paintHeight, this, false, isFocusableFlag(), this.text.length(), preNodeFlag, 0f );
	          }else{
	              GraphicsHelper.drawTextLayout(boundsRect, this, null, inputType, this.text, lx + left, top + ly, paintWidth, paintHeight, this, false, isFocusableFlag(), this.text.length(), preNodeFlag, 0f );
	          }
	      }

	}

	@Override
	public String getTitle() {
		return null;
	}
	/**
	 * Reports the data type of this field as "txt".
	 */
	@Override
	public String getDataType() {
		return "txt";
	}

	/** Kind of the native input: "password" or "text". */
	String input = "text";

	/** The text shows in the new layout mode on the next paint. */
	public void updateLayoutMode(String mode) {
		// The mode is not read here; only a repaint is requested, so the next paint picks up
		// layoutMode.
		LockEventManager.markRepaint();
	}

	/**
	 * Returns the raw text, not the masked or truncated displayText.
	 */
	@Override
	public String getDisplayText() {
		return text;
	}
}
