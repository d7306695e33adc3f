package com.calvolia.widget;

import android.graphics.Typeface;

import com.calvolia.adapter.TextWrapper;
import com.calvolia.adapter.ui.GraphicsHelper;
import com.calvolia.app.AppManager;
import com.calvolia.display.Dimens;
import com.calvolia.display.ScreenConfig;
import com.calvolia.listener.EventSink;
import com.calvolia.runtime.StringUtil;

/**
 * Button widget drawn in one of three modes chosen by setMode: 5 is a framed text button, 12 is an
 * icon with a label strip below it, and 14 is an image button with normal and active images. Every
 * other mode paints nothing.
 */
public class InputElement extends AbstractComponent implements Bindable, Enableable, ComponentClickListener,
		PlatformTextSink, LinkHolder, EventSink {

	private int mode;
	/**
	 * static variables
	 */
	public static int displayWidth;

	protected byte state = (byte) 0;

    public RemoteImage checkedImage = null;
    
	private Object[] imageData = Assets.getButtonImages();

	private Object[] altImageData = Assets.getButtonFocusedImages();

	/**
	 * input value.
	 */
	String textValue = null;

	String normalSrc = null;

	String activeSrc = null;

	private boolean disabled = false;

	private boolean hasCustomSize = false, hasCustomColor = false;

	private int customSize = Constants.colorButtonText;

	private int customColor = Constants.colorButtonFocusedText;

	String inputType, action = null;

	private String altText;

	private boolean checked = false;

    protected String label = "";

	private String cachedText = null;

	public Object animation = null;

	protected TextCanvas textField;

	private int labelWidth = 0;
	
	private int textOffset;

	public int padding = ScreenConfig.baseLineHeight
			+ Dimens.lineSpacing;
	/**
	 * For label.
	 * 
	 * @param image
	 * @param label
	 * @param drawableWidth
	 * @param widgetwidth
	 * @param displayMode
	 * @param textStyle
	 */
	public InputElement(RemoteImage image, String label, int drawableWidth,
			int widgetwidth, int displayMode, int textStyle) {
		// it's okay to accept a null value;
		// so, no check is needed.
		setMeasuring(true);
		mainImage = image;
		// initPadding runs after setMode, so the top and bottom paddings it sets replace the zeros
		// chosen by setMode for mode 12. The insets setMode cleared stay cleared.
		setMode(displayMode);
		initPadding();

		// textField must exist and have its canvas before setWidthValue, which measures its text
		// in modes 12 and the default branch.
		textField = new TextCanvas(label);
		textField.setCanvas(font);
		setWidthValue(drawableWidth);
		textField.style = Constants.colorText;
		textField.bottom = Constants.colorTextBottom;
	}

	public InputElement(TextCanvas textField) {
		setMode(5);
		initPadding();
		leftInset = Dimens.textSizeLarge;
		rightInset = Dimens.textSizeNormal;
		this.textField = textField;
		// The canvas and insets must be set before acceptValue, because acceptValue measures the
		// text with this canvas and adds the insets to the width.
		this.textField.setCanvas(GraphicsHelper.createTextStyle(0, 0, 8));
		displayWidth = GraphicsHelper.getDrawableHeight(Assets.getStateIcon().getImage());
		displayWidth += paddingTop;
		displayWidth += paddingBottom;
		setHeight(displayWidth);
		acceptValue(textField.getText());
	}

	public InputElement(String label) {
		this(new TextCanvas(label));
	}

	public static void setTextSize(int size) {
		// Integer division truncates first, so odd sizes round down: a size of 15 gives 7 times
		// densityScale.
		Dimens.textSizeLarge = Dimens.textSizeNormal = size / 2
				* ScreenConfig.densityScale;
	}

	private int clampWidth(int width) {
		// A button wider than the screen is narrowed and its label truncated to the space left
		// inside the frame. A button narrower than both frame paddings is widened to 2 *
		// buttonPadding, with the label untouched.
		if (width > ScreenConfig.screenWidth) {
			width = ScreenConfig.screenWidth - Dimens.paddingLarge
					- paddingRight;
			label = TextWrapper.create().truncate(
					textField.getText(),
					width - (Assets.buttonPadding * 2)
							- leftInset - rightInset,
					textField.getCanvas(), paint);
		} else if (width < (Assets.buttonPadding * 2)) {
			width = (Assets.buttonPadding * 2);
		}
		return width;
	}

	private void initPadding() {
		paddingBottom = Dimens.paddingMedium;
		paddingLeft = Dimens.paddingLarge;
		paddingRight = Dimens.paddingXLarge;
		paddingTop = Dimens.paddingSmall;
		setMeasuring(true);
	}

	@Override
	public int getIntSetting() {
		return 0;
	}

	@Override
	public Object getObjectSetting() {
		return null;
	}

	@Override
	public String getStringSetting() {
		return null;
	}

	@Override
	public boolean isEnabled() {
		return disabled;
	}

	public byte setTextValue(String value, boolean picked) {
		// Because && binds tighter than ||, the image is only left as is in mode 14 when textValue
		// is already set, equals value and picked is true. Every other mode always reloads. The
		// return is always -1.
		if (mode != 14 || textValue == null
				|| (textValue != null && !textValue.equals(value) || !picked)) {
			this.textValue = value;
			PageLoader.load(mainImage, textValue, this, 0);
		}
		return -1;
	}

	@Override
	public void setTypeface(Typeface tf) {
	}

	/**
	 * Flags 0, 1 and 2 stand for main, normal and active images, the same numbers passed to
	 * PageLoader.loadImage and received in onEvent. Mode 12 only takes flag 0, as the checked
	 * image. Other modes ignore the call.
	 */
	public void setImage(RemoteImage image, int flag) {
		if (mode == 14) {
			if (flag == 0) {
				mainImage = image;
			} else if (flag == 1) {
				normalImage = image;
			} else if (flag == 2) {
				activeImage = image;
			}
		} else if (mode == 12) {
            if (flag == 0) {
                checkedImage = image;
            } 
        }
	}

	// When you got a image.
	@Override
	public void onEvent(RemoteImage image, Object value, int flag) {
		// A load that delivers no image data changes nothing.
		if (value == null) {
			return;
		}

		// In mode 12 every flag targets checkedImage, and an update is dropped if none is set.
		if (mode == 12) {
			if (checkedImage != null) {
			    checkedImage.image = value;
			    LockEventManager.markRepaint();
			}
        } else if (flag == 0) {
			mainImage = image;
			if (mainImage != null) {
				mainImage.image = value;
				applyImage(image);
			}
		} else if (flag == 1) {
			if(normalImage!=null)
			normalImage.image = value;
		} else if (flag == 2) {
		    if (activeImage != null) {
		        activeImage.image = value;
		    }
		}
	}

	public void setListener(ComponentClickListener listener) {
		previous = null;
		next = null;
		// The second listener of the pair is kept only for a FileBrowser.
		ComponentClickListener runnerListener = listener instanceof FileBrowser ? listener
				: null;
		// While the app is running, a native dialog's button answers through the callback pair
		// stored in animation; the button drawn by the program answers through the click listener.
		if (AppManager.isCurrentRunning()) {
	        animation = GraphicsHelper.createCallbackPair(label, new ClickListener(this, listener, this), runnerListener);
		}
		setClickListener(listener);
	}

	@Override
	public void paintContent(Object canvas) {
		GraphicsHelper.applyTextPaint(canvas, textField.getCanvas(), paint);
		int x = getScreenX();
		int y = getScreenY();
		int width = getWidth();
		int height = getHeight();
		if (isVisibleFlag()) {
			switch (this.mode) {
			case 5:
				drawFace(canvas, y, x, height, width);
				break;
			case 12: 
				super.paintContent(canvas);
				GraphicsHelper.setFontSize(font, 0);
				// outerY is the top of the label strip, which is the bottom padding area. innerY
				// moves the text down by textOffset so it sits centred in the icon frame.
				int innerY = y + height - padding + textOffset;
				int outerY = y + height - padding;
				if (checkedImage != null) {
					// The clip leaves out the label strip so the checked image cannot paint over
					// it. The image is centred in the outer height minus that strip.
					GraphicsHelper.saveAndClip(canvas, x, y, width, height - padding);
					GraphicsHelper.setPaintColor(canvas, Constants.colorIconText, paint);
					GraphicsHelper.drawImage(canvas, checkedImage.getImage(),
							x + (width - checkedImage.getWidth()) / 2, y
									+ (getOuterHeight() - padding - checkedImage.getHeight()) / 2,
							51);
					GraphicsHelper.restoreCanvas(canvas);
				}
				

				if (label != null && label.length() != 0) {
					Object[] iconBackground = Assets
							.getIconSelectedImages();
					Object[] iconFocusedBackground = Assets
							.getIconFocusedImages();
					Object[] iconUnfocusedBackground = Assets
							.getIconImages();
					// Background priority: selected frame when focused and decorated, then focused
					// frame when focused while suppressScroll is set, then the plain frame. Each
					// is centred on labelWidth.
					if (iconBackground != null && iconBackground.length != 0
							&& isFocusedInParent() && isDecorated()) {
						GraphicsHelper.setPaintColor(canvas,
								Constants.colorIconSelectedText, paint);
						Renderer.drawFrame(canvas, iconBackground, x
								+ (width / 2) - (labelWidth / 2), outerY,
										labelWidth, Assets.getIconSelectedFrame()
										.getHeight(), Assets.iconPadding);

					} else if (iconFocusedBackground != null
							&& iconFocusedBackground.length != 0
							&& isFocusedInParent()
							&& UiManager.suppressScroll) {
						GraphicsHelper.setPaintColor(canvas,
								Constants.colorIconFocusedText, paint);

						Renderer.drawFrame(canvas, iconFocusedBackground,
								x + (width / 2) - (labelWidth / 2), outerY,
								labelWidth, Assets
								.getIconFocusedFrame().getHeight(), Assets.iconPadding);

					} else if (iconUnfocusedBackground != null
							&& iconUnfocusedBackground.length != 0) {
						GraphicsHelper.setPaintColor(canvas,
								Constants.colorIconText, paint);
						Renderer.drawFrame(canvas, iconUnfocusedBackground,
								x + (width / 2) - (labelWidth / 2), outerY,
								labelWidth, Assets.getIconFrame()
								.getHeight(), Assets.iconPadding);
					}
				}
				GraphicsHelper.applyTextPaint(canvas, font, paint);
				GraphicsHelper.drawAlignedText(canvas, label, x + (width / 2)
						- 1 * ScreenConfig.densityScale, innerY,
						49, paint);
				break;
			case 14:
			    GraphicsHelper.saveAndClip(canvas, x, y, getWidth(), getHeight());
				if (isDecorated()) {
				    // Image priority is active, then normal, then main. A repaint is requested on
				    // every paint while decorated and interactive.
				    if (isEnabledFlag()) {
				        if (activeImage != null && activeImage.getImage() != null) {
                            GraphicsHelper.drawImage(canvas, activeImage.getImage(), x + (width - GraphicsHelper.getDrawableWidth(activeImage.getImage())) / 2, 
                                    y + (height - GraphicsHelper.getDrawableHeight(activeImage.getImage())) / 2, 51);
                        } else if (normalImage != null && normalImage.getImage() != null) {
                            GraphicsHelper.drawImage(canvas, normalImage.getImage(), x + (width - GraphicsHelper.getDrawableWidth(normalImage.getImage())) / 2, 
                                    y + (height - GraphicsHelper.getDrawableHeight(normalImage.getImage())) / 2, 51);
				        } else if (mainImage != null) {
				            GraphicsHelper.drawImage(canvas, mainImage.getImage(), x + (width - GraphicsHelper.getDrawableWidth(mainImage.getImage())) / 2, 
	                                y + (height - GraphicsHelper.getDrawableHeight(mainImage.getImage())) / 2, 51);
				        }
				        LockEventManager.markRepaint();
				    }
				} else if (isFocusedInParent() && UiManager.suppressScroll) {
				    if (isEnabledFlag()) {
                        if (normalImage != null && normalImage.getImage() != null) {
                            GraphicsHelper.drawImage(canvas, normalImage.getImage(), x + (width - GraphicsHelper.getDrawableWidth(normalImage.getImage())) / 2, 
                                    y + (height - GraphicsHelper.getDrawableHeight(normalImage.getImage())) / 2, 51);
                        } else if (mainImage != null) {
                            GraphicsHelper.drawImage(canvas, mainImage.getImage(), x + (width - GraphicsHelper.getDrawableWidth(mainImage.getImage())) / 2, 
                                    y + (height - GraphicsHelper.getDrawableHeight(mainImage.getImage())) / 2, 51);
                        }
				    }
				} else {
				    if (mainImage != null) {
				        GraphicsHelper.drawImage(canvas, mainImage.getImage(), x + (width - GraphicsHelper.getDrawableWidth(mainImage.getImage())) / 2, 
                                y + (height - GraphicsHelper.getDrawableHeight(mainImage.getImage())) / 2, 51);
				    }
				}
				GraphicsHelper.restoreCanvas(canvas);
			// Case 14 falls through to here, which only breaks.
			default:
				break;
			}
		}
	}

	/**
	 * 
	 * @param y
	 * @param x
	 * @param height
	 * @param width
	 */
	protected void drawFace(Object canvas, int y, int x, int height, int width) {
		// Top offset that centres the font size vertically, e.g. height 40 and font 16 give 12.
		int toppadding = (height - GraphicsHelper.getFontSize(GraphicsHelper
				.createTextStyleFromPaint(canvas, paint))) / 2;

		if (!isEnabledFlag() && Assets.getButtonDisabledImages() != null
				&& Assets.getButtonDisabledImages().length != 0) {
			GraphicsHelper.setPaintColor(canvas, Constants.colorButtonDisabledText,
					paint);
			Renderer.drawFrame(canvas, Assets.getButtonDisabledImages(), x, y, width,
					height, Assets.buttonPadding);
		} else {

			Object[] buttonBackground;
			// Per-instance frames win. setImageData and setAltImageData only accept non-empty
			// arrays, and a null field falls back to the shared asset.
			if (this.imageData != null) {
				buttonBackground = this.imageData;
			} else {
				buttonBackground = null;
			}

			if (buttonBackground == null) {
				buttonBackground = Assets.getButtonImages();
			}

			Object[] buttonFocusedBackground;
			if (this.altImageData != null) {
				buttonFocusedBackground = this.altImageData;
			} else {
				buttonFocusedBackground = null;
			}

			if (buttonFocusedBackground == null) {
				buttonFocusedBackground = Assets.getButtonFocusedImages();
			}

			if (isDecorated()
					&& buttonFocusedBackground != null
					&& buttonFocusedBackground.length != 0) {
				int colorIndex = Constants.colorButtonFocusedText;

				GraphicsHelper.setPaintColor(canvas,
						hasCustomColor ? customColor : colorIndex, paint);

				Renderer.drawFrame(canvas, buttonFocusedBackground, x, y,
						width, height, Assets.buttonPadding);

			} else if (!isDecorated() && isEnabledFlag()
					&& isFocusedInParent()
					&& Assets.getButtonPressedImages() != null
					&& Assets.getButtonPressedImages().length != 0
					&& UiManager.suppressScroll) {

				GraphicsHelper.setPaintColor(canvas, Constants.colorButtonPressedText,
						paint);

				Renderer.drawFrame(canvas, Assets.getButtonPressedImages(), x, y, width,
						height, Assets.buttonPadding);
			} else {
				// A custom size, when set, replaces the text style as the paint colour for the
				// plain frame.
				int colorIndex = textField.style;

				GraphicsHelper.setPaintColor(canvas,
						hasCustomSize ? customSize : colorIndex, paint);

				Renderer.drawFrame(canvas, buttonBackground, x, y, width,
						height, Assets.buttonPadding);
			}
		}
		// The label is drawn after the frame so it lies on top, anchored at the horizontal centre.
		GraphicsHelper.drawAlignedText(canvas, label, x + (width / 2), y
				+ toppadding, 49, paint);
	}

	public void acceptValue(String text) {
		textField.setText(text);
		// label is set before clampWidth, which may replace it with a truncated copy. Width
		// example: text 80 + insets 10 + 10 + 2 * padding 6 = 112.
		label = text;
		setWidth(clampWidth(GraphicsHelper.getTextWidth(
				textField.getCanvas(), label,paint)
				+ leftInset
				+ rightInset
				+ Assets.buttonPadding
				* 2));
	}

	@Override
	public void onDeselected(boolean changed) {
		// Blur handlers fire only for button-like type names. A repaint happens for any non-null
		// inputType.
		if (inputType != null) {
			if ("button".equals(typeName)
					|| "image".equals(typeName)
					|| "submit".equals(typeName)
					|| "reset".equals(typeName)) {
				if (blurScript != null || secondaryPayload != null) {
					fireHandler(blurScript, secondaryPayload);
				}
			}
			LockEventManager.markRepaint();
		}
	}

	public void setImageData(Object[] image) {
		if (image != null && image.length > 0) {
			this.imageData = image;
		}
	}

	@Override
	public boolean filterEvent(boolean changed, Page page) {
		// In mode 14 both images are loaded, then scaled to the component width, keeping aspect
		// ratio. Example: a 200x100 image at width 100 becomes 100x50. startPrefetch runs in every
		// mode.
		if (this.mode == 14) {
			normalImage = PageLoader.load(normalImage, normalSrc, this,
					1);

            if (normalImage != null && normalImage.image != null) {
                int nWidth = normalImage.getWidth();
                int nHeight = normalImage.getHeight();
                if (nWidth != getWidth() || nHeight != getHeight()) {
                    nHeight = (int) ((double) nHeight * ((double) getWidth() / (double) nWidth));
                    Object image = Renderer.scaleImage(normalImage.getImage(), getWidth(), nHeight);
                    normalImage.setImage(image);
                }
            }
				
            activeImage = PageLoader.load(activeImage, activeSrc, this,
                    2);
            
            if (activeImage != null && activeImage.image != null) {
                int nWidth = activeImage.getWidth();
                int nHeight = activeImage.getHeight();
                if (nWidth != getWidth() || nHeight != getHeight()) {
                    nHeight = (int) ((double) nHeight * ((double) getWidth() / (double) nWidth));
                    Object image = Renderer.scaleImage(activeImage.getImage(), getWidth(), nHeight);
                    activeImage.setImage(image);
                }
            }
            
		}
		return startPrefetch(changed, checked, inputType, action);
	}

	@Override
	public void onPress(int x, int y, int key) {
		if (clickScript != null || handler != null) {
			fireHandler(clickScript, handler);
		}
	}

	@Override
	public void setTarget(String target) {
		altText = target;
	}

	public byte fixHttpScheme(String text) {
		boolean isChanged = false;
		// a native dialog's button reads its caption from the callback pair when the dialog is built
		if (text != null && animation != null)
			((Object[]) animation)[0] = text;
		if (text != null && !text.equals(textField.getText())) {
			if ("button".equals(typeName))
				assignValue(text);

			// The old label must be measured before acceptValue replaces it. A new text of equal
			// pixel width still returns -1.
			final int pixelWidth = GraphicsHelper.getTextWidth(
					textField.getCanvas(), label, paint);
			final int pixelSource = GraphicsHelper.getTextWidth(
					textField.getCanvas(), text, paint);
			acceptValue(text);

			if (pixelWidth != pixelSource) {
				isChanged = true;
			}
		}

		return (byte) (isChanged ? 1 : -1);
	}

	@Override
	public Object getValue() {
		return value;
	}

	public void setState(byte state) {

		this.state = state;
		// State 2 makes the button its own click listener, so clicks reach the state-2 branch of
		// componentClick.
		if (this.state == 2) {
			setClickListener(this);
		}
		if (this.state == 2
				|| this.state == 0
				|| this.state == 1) {
			displayWidth = GraphicsHelper
					.getDrawableHeight(Assets.getStateIcon()
							.getImage());

			setHeight(displayWidth);
		}

		// For image mode, the main image height overrides the state-icon height set above.
		if (mode == 14) {
			if (mainImage != null) {
				setHeight(mainImage.getHeight());
			}
		}
	}

	@Override
	public void bindPair(Object canvas, Object wave) {
		if (textField != null) {
			textField.setCanvas(canvas);
		}
	}

	@Override
	public void setEnabled5(boolean enabled) {
		disabled = enabled;
	}

	public void setAltImageData(Object[] altImage) {
		if (altImage != null && altImage.length > 0) {
			this.altImageData = altImage;
		}
	}

	@Override
	public boolean hasKey(String text) {
		return false;
	}

	public void assignValue(Object text) {
		value = (String) text;
	}

	@Override
	public void setAction(String rel) {
		action = rel;
	}

	@Override
	public void setValue(Object text) {
		// Only caches the text. refresh copies it into value.
		cachedText = (String) text;
	}

	@Override
	public void componentClick(AbstractComponent c, int x, int y, int action) {
		if (state == 2) {
			HtmlBuilder.handleClick(this, FrameManager.getCurrentFrame(),
					(AbstractComponent) null);
		} else {
			if (getListener() != null) {
				getListener().componentClick(c, x, y, action);
			}
		}
	}

	@Override
	public void refresh() {
		value = cachedText;
	}

	@Override
	public void setActive(boolean pressed) {
		checked = pressed;
	}

	@Override
	public void dispose() {
		super.dispose();
		textValue = null;
		normalSrc = null;
		activeSrc = null;
		inputType = null;
		action = null;
		altText = null;
		label = null;
		cachedText = null;
		// After dispose, getLabel returns null.
		if (textField != null) {
			textField.release();
			textField = null;
		}
	}

	public String getLabel() {
		return textField != null ? textField.getText() : null;
	}
	
	@Override
	public void setWidthValue(int width) {
	    if (mode == 12) {
			this.width = width;
			// Room left for text beside the icon. Example: width 120 with icon dimensions summing
			// to 40 leaves 80. Text of 50 then gives labelWidth 90, while longer text takes the
			// full width and is truncated to 80.
			int textRoom = this.width
					- Dimens.iconSize
					- Dimens.iconPadding
					- Dimens.iconMargin
					- Dimens.iconGap;
			int fitWidth = GraphicsHelper.getTextWidth(this.textField.getCanvas(),
							textField.getText(), paint);
			
			if (fitWidth < textRoom) {
				labelWidth = Dimens.iconSize + fitWidth
						+ Dimens.iconPadding
						+ Dimens.iconMargin
						+ Dimens.iconGap;
				InputElement.this.label = textField.getText();
			} else {
				labelWidth = this.width;
				this.label = TextWrapper.create().truncate(
					textField.getText(),
					this.width
							- Dimens.iconSize
							- Dimens.iconPadding
							- Dimens.iconMargin
							- Dimens.iconGap, textField.getCanvas(), paint);
			}
		} else if (mode == 14){
			if (mainImage != null && mainImage.getImage() != null) {
                int nWidth = mainImage.getWidth();
                int nHeight = mainImage.getHeight();
                // When both sides are percentages each comes from its own base. With one side
                // only, the other follows the image aspect ratio, e.g. 200x100 at width 150 gives
                // height 75. A percent of -1 keeps the previous spec value.
                if (widthIsPercent &&  heightIsPercent) {
                    if (widthPercent != -1) {
                        specWidth = (int) (widthPercent * HtmlBuilder.getPercentBaseWidth(
                                this) / 100);
                    }
                    setWidth(specWidth);
                    
                    if (heightPercent != -1) {
                        specHeight = (int) (heightPercent * HtmlBuilder.getPercentBaseHeight(this) / 100);
                    }
                    setHeight(specHeight);
                    
                } else if (widthIsPercent) {
                    if (widthPercent != -1) {
                        specWidth = (int) (widthPercent * HtmlBuilder.getPercentBaseWidth(
                                this) / 100);
                    }
                    setWidth(specWidth);
                    setHeight((specWidth * nHeight) / nWidth);
                    
                } else if (heightIsPercent) {
                    if (heightPercent != -1) {
                        specHeight = (int) (heightPercent * HtmlBuilder.getPercentBaseHeight(this) / 100);
                    }
                    setHeight(specHeight);
                    setWidth((specHeight * nWidth) / nHeight);
                }
                // The image is rescaled only when a percentage set the size and it differs from
                // the image size.
                if ((widthIsPercent || heightIsPercent) && (nWidth != getWidth() || nHeight != getHeight())) {
                    Object image = Renderer.scaleImage(mainImage.getImage(), getWidth(), getHeight());
                    mainImage.setImage(image);
                }
            }
		}
		else {
		    int ii = GraphicsHelper
				.getTextWidth(
						this.textField.getCanvas(),

						textField.getText(),paint)
				+ leftInset + rightInset + Assets.buttonPadding
				* 2
				+ paddingLeft + paddingRight;

		// Natural width with all paddings, capped at the width given. The label is truncated to
		// what remains inside them.
		if (ii > width) {
			ii = width;
		}

		setInnerWidth(ii);

		label = TextWrapper.create().truncate(
				textField.getText(),
				ii - (Assets.buttonPadding * 2) - leftInset - rightInset
						- paddingLeft - paddingRight, textField.getCanvas(), paint);
		}
	}

	public String getTextValue() {
		return textValue;
	}

	@Override
	public byte parseByte(String text) {
		return 0;
	}

	public void setBottomColor(int color) {
		// Only -1 resets the bottom colour. Any other value is ignored.
		if (color == -1) {
			textField.bottom = Constants.colorTextBottom;
		}
	}

	@Override
	public ComponentClickListener getListener() {
		return clickListener;
	}

	@Override
	public void setStringValue(String text) {
	}

	@Override
	public void setIntSetting(int color) {
		// -1 resets only the style. Any other colour sets both style and bottom.
		if (color == -1) {
			textField.style = Constants.colorText;
		} else {
			textField.style = color;
			textField.bottom = color;
		}
	}

	@Override
	public String getAction() {
		return action;
	}

	@Override
	public void setFontFamily(String text) {
	}

	public byte setCheckedSrc(String src) {
		RemoteImage previousImage = this.checkedImage;
		int result;
		if (this.checkedImage != null
				&& StringUtil.areEqual(this.checkedImage.getSource(), src)) {
			result = -1;
		} else {
			this.checkedImage = PageLoader.load(this.checkedImage, src, this, 0);
			// Returns -1 for the same source or an empty one. Returns 1 when a new or previous
			// checked image exists, and 0 otherwise.
			result = StringUtil.isEmpty(src) ? -1
					: this.checkedImage != null || previousImage != null ? 1 : 0;
		}
		return (byte) result;
	}

	public void setMode(int mode) {
		this.mode = mode;
		if (this.mode == 12) {
			paddingTop = 0;
			paddingBottom = 0;
			leftInset = 0;
			rightInset = 0;
			setHeight(ScreenConfig.baseLineHeight + paddingTop + paddingBottom);
			GraphicsHelper.setFontSize(font, 0);
			// Centres the font inside the second icon frame element, so getIconImages must hold at
			// least two. Example: a 40-pixel element and font 16 give 12.
			textOffset = (GraphicsHelper.getDrawableHeight(Assets
					.getIconImages()[1]) / 2 - GraphicsHelper
					.getFontSize(font) / 2);
		} else if (this.mode == 14) {
			// only used in image mode
			setWidth(Dimens.titleHeight);
			setHeight(Dimens.titleHeight);
		}
	}

	@Override
	public void onFocusChanged(boolean pressed) {
		if (inputType != null) {
			if ("button".equals(typeName)
					|| "image".equals(typeName)
					|| "submit".equals(typeName)
					|| "reset".equals(typeName)) {
				if (focusScript != null || tertiaryPayload != null) {
					fireHandler(focusScript, tertiaryPayload);
				}
			}
			LockEventManager.markRepaint();
		}
	}

	public void setCustomSize(int size) {
		// Negative values are ignored. Once set, the custom flag stays true.
		if (size >= 0) {
			hasCustomSize = true;
			customSize = size;
		}
	}

	public void setInputType(String inputType) {
		this.inputType = inputType;
	}

	@Override
	public byte getKind() {
		return state;
	}

	public byte setActiveSrc(String value) {
		boolean result = true;
		// Only mode 14 skips a reload for an unchanged source. Returns 1 for a non-empty value, -1
		// otherwise.
		if (mode == 14
				&& activeSrc != null && activeSrc.equals(value)) {
			result = false;
		} else {
			this.activeSrc = value;
			activeImage = PageLoader.load(activeImage, value, this, 2);

			result = !StringUtil.isEmpty(value);
		}
		return (byte) (!result ? -1 : 1);
	}

	public void setCustomColor(int color) {
		if (color >= 0) {
			hasCustomColor = true;
			customColor = color;
		}
	}

	@Override
	public void setPressed(boolean pressed) {
		// Press state changes only while the enabled flag is set.
		if (isEnabledFlag()) {
			super.setPressed(pressed);
		}
	}

	public byte setNormalSrc(String value) {
		boolean result = true;
		if (mode == 14
				&& normalSrc != null && normalSrc.equals(value)) {
			result = false;
		} else {
			this.normalSrc = value;
			normalImage = PageLoader.load(normalImage, value, this, 1);

			result = !StringUtil.isEmpty(value);
		}
		return (byte) (!result ? -1 : 1);
	}

	@Override
	public String getName2() {
		return name;
	}

	public String getActiveSrcValue() {
		return activeSrc;
	}

	public String getNormalSrc() {
		return normalSrc;
	}

	@Override
	public boolean isStretchable() {
		return true;
	}

	@Override
	public String getDataType() {
		return "txt";
	}

	@Override
	public String getHref() {
		return inputType;
	}

	@Override
	public boolean isActive() {
		return checked;
	}

	@Override
	public String getTarget() {
		return altText;
	}

	@Override
	public String getTitle() {
		return null;
	}

	/** Images of mode 14: main (src), normal and active (pressed); flags 0, 1 and 2 of setImage. */
	public RemoteImage mainImage, normalImage, activeImage;
	/** Text insets inside the frame, left and right of the label. */
	int leftInset, rightInset;
	/** The input type of the markup ("button", "image", "submit", "reset"). */
	public String typeName;
	/** Value sent with the form; refresh copies the cached text into it. */
	private String value;
	/** Data carried when a script turns a list row into a button and back. */
	public Object tagData;

	/** The frame padding of every button (control.xml button padding). */
	public static void setDefaultSpacing(int spacing) {
		Assets.buttonPadding = spacing;
	}

	/** The text the button shows. */
	@Override
	public String getDisplayText() {
		return getLabel();
	}

	/** The main image has loaded: size it to the button again and repaint. */
	private void applyImage(RemoteImage image) {
		if (mode == 14 && image.getImage() != null) {
			setWidthValue(getWidth());
		}
		LockEventManager.markRepaint();
	}
}
