/*
 * Holds the style, box-model, background and script-hook state of a view, and turns markup
 * attributes and CSS into that state. applyAttributes reads a node's attributes into fields and
 * then calls attachStyle. attachStyle merges the page's stylesheets and the inline style into
 * styleSheet, and only then copies the merged values into margins, borders, padding, colors and
 * backgrounds through applyStyleSheet. Background images are loaded with an event id of 1, 2 or 3
 * for the normal, focus and down states, and onEvent later uses the same ids to size each image to
 * the component once it has loaded. Script hooks pass through fireEvent and evaluate to the script
 * bridge, either inline or on a CallbackThread, while runAction follows a link instead when one is
 * given.
 */
package com.calvolia.widget;

import android.graphics.Typeface;

import com.calvolia.adapter.PlatformUtil;
import com.calvolia.css.StyleNode;
import com.calvolia.css.CssUtils;
import com.calvolia.css.StyleSource;
import com.calvolia.display.Strings;
import com.calvolia.listener.Disposable;
import com.calvolia.listener.EventSink;
import com.calvolia.request.RequestTask;
import com.calvolia.runtime.StringUtil;
import com.calvolia.runtime.XmlUtil;
import com.calvolia.script.MSCDocument;
import com.calvolia.script.ScriptBridge;
import com.calvolia.script.UIElement;

import java.util.ArrayList;

/**
 * Is its own EventSink, so every background load started here reports back to onEvent on this same
 * view.
 */
public class StyledView extends AbstractPage implements StyleNode, Disposable, EventSink, Cloneable{
	/**
	 * Inline style text last given to applyStyle or setStyleText; loadStyle parses it again.
	 */
	public String styleText;
	public String fontFace;
	public String fontStyleName;
	public String fontSizeName;
	/**
	 * Images for the three states, set by applyAttributes, applyStyleSheet or acceptValue and
	 * sized to the component in onEvent once loaded.
	 */
	public RemoteImage normalBackground;
	public RemoteImage focusBackground;
	public RemoteImage downBackground;
	protected Object[] normalArgs;
	protected Object[] focusArgs;
	protected Object[] downArgs;
	/**
	 * Drawing mode for each state, taken by acceptValue from the second value of the background
	 * property; the apply*Background methods switch on it.
	 */
	protected String normalMode;
	protected String focusMode;
	protected String downMode;
	public String textAlign;
	/**
	 * Pixel amounts that the getters report. applyStyleSheet writes them only for non-percentage
	 * lengths, so a percentage leaves the earlier pixel value in place.
	 */
	int marginTop = 0;
	int marginBottom = 0;
	int marginLeft = 0;
	int marginRight = 0;
	int borderTopWidth = 0;
	int borderBottomWidth = 0;
	int borderLeftWidth = 0;
	int borderRightWidth = 0;
	/**
	 * Percentage flags for each shorthand and side. parseLength raises them and applyStyleSheet
	 * lowers them again when it reads a plain length.
	 */
	public boolean marginPercent = false;
	public boolean marginTopPercent = false;
	public boolean marginBottomPercent = false;
	public boolean marginLeftPercent = false;
	public boolean marginRightPercent = false;
	public boolean paddingPercent = false;
	public boolean paddingTopPercent = false;
	public boolean paddingBottomPercent = false;
	public boolean paddingLeftPercent = false;
	public boolean paddingRightPercent = false;
	public boolean borderPercent = false;
	public boolean borderTopPercent = false;
	public boolean borderBottomPercent = false;
	public boolean borderLeftPercent = false;
	public boolean borderRightPercent = false;
	/**
	 * Last number parsed for each length, whether it was a percentage or pixels; it is meant to be
	 * read together with the matching flag.
	 */
	public float marginAll = 0;
	public float marginTopValue = 0;
	public float marginBottomValue = 0;
	public float marginRightValue = 0;
	public float marginLeftValue = 0;
	public float paddingAll = 0;
	public float paddingTopValue = 0;
	public float paddingBottomValue = 0;
	public float paddingLeftValue = 0;
	public float paddingRightValue = 0;
	public float borderAll = 0;
	public float borderTopValue = 0;
	public float borderBottomValue = 0;
	public float borderLeftValue = 0;
	public float borderRightValue = 0;
	int paddingTop = 0;
	int paddingBottom = 0;
	int paddingLeft = 0;
	int paddingRight = 0;
	/**
	 * Border colors, -1 until set; setBorderWidth writes all four at once.
	 */
	int borderLeftColor = -1;
	int borderRightColor = -1;
	int borderTopColor = -1;
	int borderBottomColor= -1;
	/**
	 * Raised once any border property carries a width token, whether that width is in pixels or a
	 * percentage.
	 */
	boolean hasBorder = false;
	public String labelText;
	public String hintText;
	public Object valueObject;
	public Object extraObject;
	public Object leftObject;
	public Object rightObject;
	public Object topObject;
	public Object bottomObject;
	/**
	 * Merged stylesheet for this view, built up by mergeStyleSheets and applyStyle and read by
	 * applyStyleSheet and acceptValue; null until the first merge.
	 */
	StyleSource styleSheet;
	private float parseLength(AbstractComponent comp, String len, int setter) {
		// A trailing percent sign marks the length as relative. setter picks which flag to raise:
		// 1 for the margin shorthand, 2 to 5 for the top, bottom, left and right margins, 6 to 10
		// for padding and 11 to 15 for border in the same order. Flags are only raised here, never
		// lowered.
		if (len.endsWith("%")) {
			switch (setter) {
			case 1:
				marginPercent = true;
				break;
			case 2:
				marginTopPercent = true;
				break;
			case 3:
				marginBottomPercent = true;
				break;
			case 4:
				marginLeftPercent = true;
				break;
			case 5:
				marginRightPercent = true;
				break;
			case 6:
				paddingPercent = true;
				break;
			case 7:
				paddingTopPercent = true;
				break;
			case 8:
				paddingBottomPercent = true;
				break;
			case 9:
				paddingLeftPercent = true;
				break;
			case 10:
				paddingRightPercent = true;
				break;
			case 11:
				borderPercent = true;
				break;
			case 12:
				borderTopPercent = true;
				break;
			case 13:
				borderBottomPercent = true;
				break;
			case 14:
				borderLeftPercent = true;
				break;
			case 15:
				borderRightPercent = true;
				break;
			default:
				break;
			}
			// Example: "12%" with setter 2 raises marginTopPercent and parses "12", with 0 as the
			// fallback.
			return HtmlBuilder.parseNumber(len.substring(0, len.length() - 1), 0);
		} else {
			// A px suffix is cut off, so "8px" parses as "8"; any other text is parsed whole, with
			// 0 as the fallback.
			if (StringUtil.hasSuffix(len, "px")) {
				return HtmlBuilder.parseNumber(len.substring(0, len.length() - 2), 0);
			} else {
				return HtmlBuilder.parseNumber(len, 0);
			}
		}
	}

	public void setPaddingLeft(int value) {
		this.paddingLeft = value;
	}
	
	public void setPaddingRight(int value) {
		this.paddingRight = value;
	}
	
	/**
	 * Writes all four border colors, not widths; applyStyleSheet and applyAttributes pass it a
	 * parsed color.
	 */
	public void setBorderWidth(int value) {
		this.borderLeftColor = value;
		this.borderBottomColor = value;
		this.borderRightColor = value;
		this.borderTopColor = value;
	}
	
	public void setBorderRadius(int radius) {
	}

	/**
	 * Sets all four pixel border widths at once, as the border shorthand needs.
	 */
	public void setBorderWidthAll(int value) {
		this.borderBottomWidth = value;
		this.borderLeftWidth = value;
		this.borderTopWidth = value;
		this.borderRightWidth = value;
	}

	public void setMarginAll(int all) {
		this.marginLeft = all;
		this.marginRight = all;
		this.marginBottom = all;
		this.marginTop = all;
	}
	
	public void setPaddingAll(int all) {
		this.paddingRight = all;
		this.paddingLeft = all;
		this.paddingBottom = all;
		this.paddingTop = all;
	}
	
	protected String name = "";
	public String displayText = "";
	/**
	 * Base views report -1.
	 */
	public byte getWeight(Object obj, Object world) {
	    return -1;
	}
	
	/**
	 * Picks the script scope. With no parameter list it uses the current frame's handle, and
	 * nothing runs when there is no current frame. Trimmed non-empty text is executed as a script;
	 * empty or null text falls back to wrapping tagName as a call. With neither, the result is
	 * null.
	 */
	private Object evaluateExpression(String str, Object tagName, Object parameterList, Object evaluator) {
		Object retValue = null;
		if (parameterList == null) {
			if (UiManager.getCurrentFrame() != null) {
				Object handle = UiManager.getCurrentFrame().handle;
				if (str != null) {
					str = str.trim();
					if (!str.equals("")) {
						retValue = ScriptBridge.executeScript(str, handle);
					} else if (tagName != null) {
						retValue = ScriptBridge.createCallWrapper(tagName, handle, evaluator);
					}
				} else if (tagName != null) {
					retValue = ScriptBridge.createCallWrapper(tagName, handle, evaluator);
				}
			}
		} else {
			if (str != null){
				str = str.trim();
				if (!str.equals("")){
					retValue = ScriptBridge.executeScript(str, parameterList);
		    	}else if (tagName != null) {
		    		retValue = ScriptBridge.createCallWrapper(tagName, parameterList, evaluator);
		    	}
			}else if (tagName != null) {
				retValue = ScriptBridge.createCallWrapper(tagName, parameterList, evaluator);
			}
		}
		return retValue;
	}
	
	/**
	 * Creates the UIElement on the first call only. Later calls return that same element whatever
	 * doc is given, but always point it back at this view.
	 */
	public UIElement bindDocument(MSCDocument doc) {
		if(uiElement == null) {
			uiElement = new UIElement(doc);
		}
		uiElement.element = this;
		return uiElement;
	}
	
	/**
	 * Since async is true, the work goes to a CallbackThread and the result is always null; only
	 * exceptions raised while handing it over are printed here.
	 */
	public Object evaluateSafe(String str, Object evaluator) {
		Object retValue = null;
		try {
			retValue = evaluate(str, evaluator, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return retValue;
	}
	
	public Object evaluateWith(String str, Object tagName, Object parameterList, boolean async, Object evaluator) {
		if (async) {
			// The thread is started and null is returned at once, so no result of the script
			// reaches the caller.
			new CallbackThread(this, str, tagName, evaluator, parameterList).start();
			return null;
		} else {
			return evaluateExpression(str, tagName, evaluator, parameterList);
		}
	}
	
	public Object evaluate(String str, Object evaluator, boolean async) {
		// For an AbstractComponent attached to a page, that page's handle is passed as the last
		// argument; otherwise null is passed.
		return evaluateScoped(str, evaluator, async, this instanceof AbstractComponent && ((AbstractComponent) this).getPage()!=null ? ((AbstractComponent) this).getPage().handle : null);
	}
	
	public Object evaluateWithArgs(String str, Object evaluator, boolean async, Object parameterList) {
		return evaluateWith(str, evaluator, parameterList, async, null);
	}
	
	public void handleIndex(int index, Object value) {
	}

	/**
	 * Copies the merged sheet into fields in a fixed order: margins, borders, padding and text
	 * colors, then backgrounds and display except on a MarkupPage. Each shorthand is read before
	 * its sides, so a side overrides it. Example: margin "4px" then margin-top "10%" leaves all
	 * four pixel margins at 4, with marginTopValue 10, marginTopPercent true and marginPercent
	 * false. Nothing happens without a sheet.
	 */
	public void applyStyleSheet(BasePage page) {
		if(styleSheet != null){
			String value = styleSheet.getValue("margin");
			if (value != null) {
				marginAll = parseLength((AbstractComponent) this, value, 1);
				// The shorthand number is copied to every side value, whether it is a percentage
				// or not.
				marginTopValue = marginLeftValue = marginBottomValue = marginRightValue = marginAll;
				if (!value.endsWith("%")) {
					marginPercent = false;
					setMarginAll((int) marginAll);
				}
			}
			value = styleSheet.getValue("margin-top");
			if (value != null) {
				marginTopValue = parseLength((AbstractComponent) this, value, 2);
				if (!value.endsWith("%")) {
					marginTopPercent = false;
					marginPercent = false;
					setMarginTop((int) marginTopValue);
				}
			}
			value = styleSheet.getValue("margin-bottom");
			if (value != null) {
				marginBottomValue = parseLength((AbstractComponent) this, value, 3);
				if (!value.endsWith("%")) {
					marginBottomPercent = false;
					marginPercent = false;
					setMarginBottom((int) marginBottomValue);
				}
			}
			value = styleSheet.getValue("margin-left");
			if (value != null) {
				marginLeftValue = parseLength((AbstractComponent) this, value, 4);
				if (!value.endsWith("%")) {
					marginLeftPercent = false;
					marginPercent = false;
					setMarginLeft((int) marginLeftValue);
				}
			}
			value = styleSheet.getValue("margin-right");
			if (value != null) {
				marginRightValue = parseLength((AbstractComponent) this, value, 5);
				if (!value.endsWith("%")) {
					marginRightPercent = false;
					marginPercent = false;
					setMarginRight((int) marginRightValue);
				}
			}
			value = styleSheet.getValue("border");
			if(value != null) {
				// Only the first token of the border value is taken as the width. The color is
				// searched for in the whole value and written to all four sides, or -1 when none
				// parses.
				String border = CssUtils.firstToken(value);
				if(border != null) {
					borderAll = parseLength((AbstractComponent) this, border, 11);
					borderTopValue = borderLeftValue = borderBottomValue = borderRightValue = borderAll;
					if (!border.endsWith("%")) {
						borderPercent = false;
						setBorderWidthAll((int) borderAll);
					}
					this.hasBorder = true;
				}
				setBorderWidth(StringUtil.parseColor(CssUtils.findColor(value), -1));
			}
			value = styleSheet.getValue("border-top");
			if(value != null) {
				String border = CssUtils.firstToken(value);
				if(border != null) {
					borderTopValue = parseLength((AbstractComponent) this, border, 12);
					if (!border.endsWith("%")) {
						borderTopPercent = false;
						borderPercent = false;
						setBorderTopWidth((int) borderTopValue);
					}
					this.hasBorder = true;
				}
				// A side's color replaces only that side, so border-top read after border changes
				// the top color alone.
				borderTopColor = StringUtil.parseColor(CssUtils.findColor(value), -1);
			}
			value = styleSheet.getValue("border-bottom");
			if(value != null) {
				String border = CssUtils.firstToken(value);
				if(border !=null ) {
					borderBottomValue = parseLength((AbstractComponent) this, border, 13);
					if (!border.endsWith("%")) {
						borderBottomPercent = false;
						borderPercent = false;
						setBorderBottomWidth((int) borderBottomValue);
					}
					this.hasBorder = true;
				}
				borderBottomColor = StringUtil.parseColor(CssUtils.findColor(value), -1);
			}
			value = styleSheet.getValue("border-left");
			if(value != null) {
				String border = CssUtils.firstToken(value);
				if(border != null) {
					borderLeftValue = parseLength((AbstractComponent) this, border, 14);
					if (!border.endsWith("%")) {
						borderLeftPercent = false;
						borderPercent = false;
						setBorderLeftWidth((int) borderLeftValue);
					}
					this.hasBorder = true;
				}
				borderLeftColor = StringUtil.parseColor(CssUtils.findColor(value), -1);
			}
			value = styleSheet.getValue("border-right");
			if(value != null) {
				String border = CssUtils.firstToken(value);
				if(border != null) {
					borderRightValue = parseLength((AbstractComponent) this, border, 15);
					if (!border.endsWith("%")) {
						borderRightPercent = false;
						borderPercent = false;
						setBorderRightWidth((int) borderRightValue);
					}
					this.hasBorder = true;
				}
				borderRightColor = StringUtil.parseColor(CssUtils.findColor(value), -1);
			}
			value = styleSheet.getValue("padding");
			if (value != null) {
				// The padding shorthand fills paddingAll and all four side values in one chained
				// assignment.
				paddingAll = paddingTopValue = paddingLeftValue = paddingBottomValue = paddingRightValue = parseLength((AbstractComponent) this,
						value, 6);
				if (!value.endsWith("%")) {
					paddingPercent = false;
					setPaddingAll((int) paddingAll);
				}
			}
			value = styleSheet.getValue("padding-top");
			if (value != null) {
				paddingTopValue = parseLength((AbstractComponent) this, value, 7);
				if (!value.endsWith("%")) {
					paddingTopPercent = false;
					paddingPercent = false;
					setPaddingTop((int) paddingTopValue);
				}
			}
			value = styleSheet.getValue("padding-bottom");
			if (value != null) {
				paddingBottomValue = parseLength((AbstractComponent) this, value, 8);
				if (!value.endsWith("%")) {
					paddingBottomPercent = false;
					paddingPercent = false;
					setPaddingBottom((int) paddingBottomValue);
				}
			}
			value = styleSheet.getValue("padding-left");
			if (value != null) {
				paddingLeftValue = parseLength((AbstractComponent) this, value, 9);
				if (!value.endsWith("%")) {
					paddingLeftPercent = false;
					paddingPercent = false;
					setPaddingLeft((int) paddingLeftValue);
				}
			}
			value = styleSheet.getValue("padding-right");
			if (value != null) {
				paddingRightValue = parseLength((AbstractComponent) this, value, 10);
				if (!value.endsWith("%")) {
					paddingRightPercent = false;
					paddingPercent = false;
					setPaddingRight((int) paddingRightValue);
				}
			}
			// bordercolor is read after all the border properties, so when it is present it
			// replaces every side color set above.
			value = styleSheet.getValue("bordercolor");
			if (value != null) {
				setBorderWidth(StringUtil.parseColor(value, -1));
			}
			value = styleSheet.getValue("color"); // font-color
			if (value != null) {
				textColor = StringUtil.toColor(value);
			}
			
			value = styleSheet.getValue("FONT-COLOR_FOCUS");
			if(value != null) {
				focusTextColor = StringUtil.toColor(value);
			}
			
			// The same FONT-COLOR_DOWN key feeds both downTextColor here and pressTextColor below.
			value = styleSheet.getValue("FONT-COLOR_DOWN");
			if(value != null) {
				downTextColor = StringUtil.toColor(value);
			}
			
			value = styleSheet.getValue("FONT-COLOR_DOWN");
			if(value != null) {
				pressTextColor = StringUtil.toColor(value);
			}
			
			// A MarkupPage takes no background, bgcolor or display values from the sheet.
			if(!(this instanceof MarkupPage)) {
				// bgcolor
				value = styleSheet.getValue("bgcolor"); 
				if (value != null) {
					bgColor = StringUtil.toColor(value);
				}
				value = styleSheet.getValue("background");
				if (value != null) {
					// For a color value starting with # or 0x, two comma-separated colors make a
					// gradient and set bgColor to -1. Any other count uses the whole value as one
					// color for both ends and for bgColor. In either case a loaded normal image is
					// released and dropped, so the color replaces an earlier image.
					if (value.startsWith("#") || value.startsWith("0x")) {
						String[] colors = StringUtil.split(value, ",");
						if (colors.length == 2) {
							bgGradientStart = StringUtil.toColor(colors[0]);
							bgGradientEnd = StringUtil.toColor(colors[1]);
							bgColor = -1;
						} else {
							bgGradientStart = StringUtil.toColor(value);
							bgGradientEnd = bgGradientStart;
							bgColor = bgGradientStart;
						}
						PageLoader.release(normalBackground);
						normalBackground = null;
	                }else if (value.startsWith("url")) {
						acceptValue("background");
					} else
	                	normalBackground = PageLoader.loadNamed(normalBackground, value);						
				}
				
				value = styleSheet.getValue("background_focus");
				if (value != null) {
					// The focus gradient is reset before each parse, so an image value leaves no
					// earlier focus color behind.
					focusGradientStart = -1;
					focusGradientEnd = -1;
					if (value.startsWith("#") || value.startsWith("0x")) {
						String[] colors = StringUtil.split(value, ",");
						if (colors.length == 2) {
							focusGradientStart = StringUtil.toColor(colors[0]);
							focusGradientEnd = StringUtil.toColor(colors[1]);
						} else {
							focusGradientStart = StringUtil.toColor(value);
							focusGradientEnd = focusGradientStart;
						}
						PageLoader.release(focusBackground);
						focusBackground = null;
	                }else if (value.startsWith("url")) {
						acceptValue("background_focus");
					} else
	                	focusBackground = PageLoader.loadNamed(focusBackground, value);						
				}

				value = styleSheet.getValue("background_down");
				if (value != null) {
					// The down gradient is reset in the same way before its value is parsed.
					downGradientStart = -1;
					downGradientEnd = -1;
					if (value.startsWith("#") || value.startsWith("0x")) {
						String[] colors = StringUtil.split(value, ",");
						if (colors.length == 2) {
							downGradientStart = StringUtil.toColor(colors[0]);
							downGradientEnd = StringUtil.toColor(colors[1]);
						} else {
							downGradientStart = StringUtil.toColor(value);
							downGradientEnd = downGradientStart;
						}
						PageLoader.release(downBackground);
						downBackground = null;
	                }else if (value.startsWith("url")) {
						acceptValue("background_down");
					} else
	                	downBackground = PageLoader.loadNamed(downBackground, value);						
				}

				value = styleSheet.getValue("display");					
				if (value != null) {
					// Only the exact value none disables the view; any other display value enables
					// it.
					if("none".equals(value)){
						this.setEnabled(false);
					}else {
						this.setEnabled(true);
					}
				}
			}
		}
	}

	/**
	 * Loads one state's image from the name-url property and reads its drawing mode from the
	 * second value of name, keeping lefttop when fewer than two values are present.
	 */
	private void acceptValue(String name) {
		String url = styleSheet.getValue(name + '-' + "url");
		int[] parsed = null;
		String[] state = styleSheet.getValues(name);
		String sizeType = "lefttop";
		if(state.length >= 2) {
			sizeType = state[1];
			// A mode holding patch after at least one character is cut to that character plus
			// patch. Its numbers then come from the name-mode property, split on commas and each
			// parsed to an int with 0 as the fallback.
			int index = sizeType.indexOf("patch");
			if(index>0){
				// keep the one character before "patch" as part of the mode name
				sizeType = sizeType.substring(index-1,index+"patch".length());
				String value = styleSheet.getValue(name + '-' + sizeType);
				String[] sizes = StringUtil.split(value, ",");
				if(sizes!= null){
					parsed = new int[sizes.length];
					for(int i = 0 ; i < sizes.length; i++){
						parsed[i] = StringUtil.parseInt(sizes[i],0);						
					}
					
				}
			}else if(sizeType.startsWith("selfadapt")){
				sizeType = styleSheet.getValue(name + '-' + "selfadapt");
			}

			
		}
		
		// The reload ids 1, 2 and 3 match the event codes that onEvent checks for the normal,
		// focus and down states.
		if("background".equals(name)) {
			normalBackground = PageLoader.reload(normalBackground, url, this, 1);
			normalMode = sizeType;
			if (Strings.OFFSET.equals(normalMode)) {
				// Offsets keep the parsed array itself, which is null when no patch numbers were
				// read.
				backgroundOffsets = parsed;
			} else if (Strings.PATCH.equals(normalMode) && parsed != null) {
				// Patch numbers are copied into the fixed four-slot array, so at most four numbers
				// fit.
				System.arraycopy(parsed, 0, backgroundPatch, 0, parsed.length);
			}
		} else if("background_focus".equals(name)) {
			focusBackground = PageLoader.reload(focusBackground, url,
					this, 2);
			focusMode = sizeType;
			if (Strings.OFFSET.equals(focusMode)) {
				focusOffsets = parsed;
			} else if (Strings.PATCH.equals(focusMode) && parsed != null) {
				System.arraycopy(parsed, 0, focusPatch, 0, parsed.length);
			}

		} else if("background_down".equals(name)) {
			downBackground = PageLoader.reload(downBackground, url,
					this, 3);
			downMode = sizeType;
			if (Strings.OFFSET.equals(downMode)) {
				downOffsets = parsed;
			} else if (Strings.PATCH.equals(downMode) && parsed != null) {
				System.arraycopy(parsed, 0, downPatch, 0, parsed.length);
			}
			
		}
	}

	private String fixHttpScheme(String style) {
		if (style != null && style.contains("http://")) {
			return style.replace("http://", "http:\\\\");
		}
		return style;
	}

	public String getName() {
		return name;
	}

	/** Drawing mode of the normal-state background (stretch, repeat, patch ...); null when none. */
	public String getBackgroundMode() {
		return normalMode;
	}

	/**
	 * Reads markup attributes into fields, each falling back to the current value when the
	 * attribute is absent, and then attaches style. Stylesheet and inline style values applied
	 * there therefore override the attribute values set here.
	 */
	protected void applyAttributes(Object node, BasePage page) {
		// visible
		String value = XmlUtil.getAttributeOrDefault(node, "visible", "true");
		// A blank visible attribute counts as true.
		setEnabled(PlatformUtil.parseBoolean(value.trim().equals("")? "true" : value,true));
		children = XmlUtil.getAttributes(node);
		id = XmlUtil.getAttributeOrDefault(node, "id", id);
		// A disabled attribute of any value clears both the visible and the enabled flags.
		if (XmlUtil.getAttribute(node, "disabled") != null) {
			setVisibleAndEnabled(false);
		}
		cssClass = XmlUtil.getAttribute(node, "class");
		dataSource = XmlUtil.getTagName(node);
		setName(XmlUtil.getAttributeOrDefault(node, "name", name));
		// The value attribute defaults to the current value as a string, or to empty text when
		// there is no value.
		setTag(XmlUtil.getAttributeOrDefault(node, "value", getValue() != null ? getValue().toString() : ""));
		marginTop = XmlUtil.getIntAttribute(node, "margin-top", marginTop);
		marginBottom = XmlUtil.getIntAttribute(node, "margin-bottom", marginBottom);
		marginLeft = XmlUtil.getIntAttribute(node, "margin-left", marginLeft);
		marginRight = XmlUtil.getIntAttribute(node, "margin-right", marginRight);
		borderTopWidth = XmlUtil.getIntAttribute(node, "border-top", borderTopWidth);
		borderBottomWidth = XmlUtil.getIntAttribute(node, "border-bottom", borderBottomWidth);
		borderLeftWidth = XmlUtil.getIntAttribute(node, "border-left", borderLeftWidth);
		borderRightWidth = XmlUtil.getIntAttribute(node, "border-right", borderRightWidth);
		paddingTop = XmlUtil.getIntAttribute(node, "padding-top", paddingTop);
		paddingBottom = XmlUtil.getIntAttribute(node, "padding-bottom", paddingBottom);
		paddingLeft = XmlUtil.getIntAttribute(node, "padding-left", paddingLeft); 
		paddingRight = XmlUtil.getIntAttribute( node, "padding-right", paddingRight);		
		// A missing bordercolor is parsed from "-1" with -1 as the fallback, and the result is
		// still written to all four side colors.
		setBorderWidth(StringUtil.parseColor(XmlUtil.getAttributeOrDefault(node,
				"bordercolor", "-1"), -1));
		if(!(this instanceof MarkupPage)) {
			String background = XmlUtil.getAttributeOrDefault(node, "background", null);
			if(background != null) {
				// Event ids 1, 2 and 3 tie each image to the state that onEvent sizes once the
				// image has loaded.
				normalBackground = PageLoader.load(background, this instanceof EventSink ? (EventSink)this : null, 1);
			}
			background = XmlUtil.getAttributeOrDefault(node, "background_focus", null);
			if(background != null) {
				focusBackground = PageLoader.load(background, this instanceof EventSink ? (EventSink)this : null, 2);
			}
			background = XmlUtil.getAttributeOrDefault(node, "background_down", null);
			if(background != null) {
				downBackground = PageLoader.load(background, this instanceof EventSink ? (EventSink)this : null, 3);
			}
			background = XmlUtil.getAttribute(node, "bgcolor");
			if(background != null) {
				// A bgcolor that fails to parse keeps the current bgColor.
				bgColor = StringUtil.parseColor(background, bgColor);
			}
		}
		// The style attribute falls back to the style text already held.
		attachStyle(page,XmlUtil.getAttributeOrDefault(node, "style", styleText));
	}

	public void handleAttribute(String name, String value) {
	}
	
	@Override
	public StyleNode getParentNode() {
		return parent;
	}

	/**
	 * The order is page sheets, then the inline style, then the application of fields;
	 * applyStyleSheet reads the merged sheet and so must run last, and each kind of widget then
	 * takes its own properties from it (onAttached: sizes, fonts, positions ...).
	 */
	public void attachStyle(BasePage page, String style) {
		mergeStyleSheets(page);
		applyStyle(style);
		applyStyleSheet(page);
		onAttached(page);
	}

	public Paragraph findGroupParent() {
		// Walks up the ancestors and returns the nearest Paragraph whose isPrimaryTailOver is
		// true; other GroupItems are passed over, and null comes back at the root.
		StyledView parentObj = parent;
		if (parentObj != null) {
			if (parentObj instanceof Paragraph) {
				if (((Paragraph) parentObj)
						.isPrimaryTailOver()) {
					return ((Paragraph) parentObj);
				}else{
					return parentObj.findGroupParent();
				}
			} else {
				return parentObj.findGroupParent();
			}
		} else {
			return null;
		}
	}
	
	public void setFocusBackground(RemoteImage focusBg) {
		focusBackground = focusBg;
	}
	
	public int getMarginTop() {
		return marginTop;
	}
	
	public int getMarginLeft() {
		return marginLeft;
	}
	
	public int getMarginRight() {
		return marginRight;
	}
	
	public int getBorderTopWidth() {
		return borderTopWidth;
	}

	public int getBorderBottomWidth() {
		return borderBottomWidth;
	}

	public int getBorderLeftWidth() {
		return borderLeftWidth;
	}

	public int getBorderRightWidth() {
		return borderRightWidth;
	}
	
	public int getPaddingTop() {
		return paddingTop;
	}

	public int getPaddingBottom() {
		return paddingBottom;
	}

	public int getPaddingLeft() {
		return paddingLeft;
	}

	public int getPaddingRight() {
		return paddingRight;
	}

	public RemoteImage getNormalBackground() {
		return normalBackground;
	}

	/**
	 * Called when a background image load reports back. The event code picks the state (1 normal,
	 * 2 focus, 3 down), and that state's image is sized only once it has valid data or reports
	 * itself loaded. A repaint is requested for every code, unless p or dara is null.
	 */
	@Override
	public void onEvent(RemoteImage p, Object dara, int event) {
		if(p == null || dara == null || this == null) {
			return;
		}
		AbstractComponent bc = (this instanceof AbstractComponent) ? (AbstractComponent) this : null;
		if(event == 1) {
			if(normalBackground != null && (StringUtil.isValid(normalBackground.getData()) ||
					normalBackground.isLoaded())) {
				applyNormalBackground(bc);
			}
		} else if(event == 2) {
			if(focusBackground != null && (StringUtil.isValid(focusBackground.getData()) ||
					focusBackground.isLoaded()) ) {
				applyFocusBackground(bc);
			}
		} else if(event == 3) {
			if(downBackground != null && (StringUtil.isValid(downBackground.getData()) ||
					downBackground.isLoaded())) {
				applyDownBackground(bc);
			}
		}
		LockEventManager.markRepaint();
	}
	
	/**
	 * Null when there is no parent or the parent is not an AbstractComponent.
	 */
	public AbstractComponent getParentContainer() {
		return parent instanceof AbstractComponent ? (AbstractComponent) parent
				: null;
	}
	
	protected void applyDownBackground(AbstractComponent bc) {
		if(bc == null) {
			return;
		}
		// The mode decides how the image is sized to the component. Modes not listed leave it as
		// loaded, and a null component (one that is not an AbstractComponent) does nothing.
		if(Strings.STRETCH.equals(
				downMode)
				|| Strings.STRETCH_FILL.equals(downMode)) {
			HtmlBuilder.applyBounds(bc.getWidth(), bc.getHeight(),
					downBackground);
		} else if (Strings.FIT_HEIGHT.equals(
				downMode)
				|| Strings.FIT_HEIGHT_LEFT.equals(downMode)
				|| Strings.FIT_HEIGHT_RIGHT.equals(downMode)) {
			bc.fitHeight(downBackground);
		} else if (Strings.FIT_WIDTH.equals(
				downMode)
				|| Strings.FIT_WIDTH_TOP.equals(downMode)
				|| Strings.FIT_WIDTH_BOTTOM.equals(downMode)) {
			bc.fitWidth(downBackground);
		}
	}
	
	protected void applyFocusBackground(AbstractComponent bc) {
		if(bc == null) {
			return;
		}
		if(Strings.STRETCH.equals(
				focusMode)
				|| Strings.STRETCH_FILL.equals(focusMode)) {
			HtmlBuilder.applyBounds(bc.getWidth(), bc.getHeight(),
					focusBackground);
		} else if (Strings.FIT_HEIGHT.equals(
				focusMode)
				|| Strings.FIT_HEIGHT_LEFT.equals(focusMode)
				|| Strings.FIT_HEIGHT_RIGHT.equals(focusMode)) {
			bc.fitHeight(focusBackground);
		} else if (Strings.FIT_WIDTH.equals(
				focusMode)
				|| Strings.FIT_WIDTH_TOP.equals(focusMode)
				|| Strings.FIT_WIDTH_BOTTOM.equals(focusMode)) {
			bc.fitWidth(focusBackground);
		}
		
	}
	
	/**
	 * Unlike the focus and down variants, the normal state also handles the aspect-fit mode.
	 */
	protected void applyNormalBackground(AbstractComponent bc) {
		if(bc == null) {
			return;
		}
		if (Strings.STRETCH.equals(normalMode)
				|| Strings.STRETCH_FILL.equals(normalMode)) {
			HtmlBuilder.applyBounds(bc.getWidth(), bc.getHeight(),
					normalBackground);
		} else if (Strings.FIT_HEIGHT.equals(normalMode)
				|| Strings.FIT_HEIGHT_LEFT.equals(normalMode)
				|| Strings.FIT_HEIGHT_RIGHT.equals(normalMode)) {
			bc.fitHeight(normalBackground);
		} else if (Strings.FIT_WIDTH.equals(normalMode)
				|| Strings.FIT_WIDTH_TOP.equals(normalMode)
				|| Strings.FIT_WIDTH_BOTTOM.equals(normalMode)) {
			bc.fitWidth(normalBackground);
		} else if (StringUtil.equal(normalMode, Strings.ASPECT_FIT)) {
			bc.fitToAspect(normalBackground);
		}
		
	}
	
	/**
	 * Null until some sheet has been merged.
	 */
	public String getStyleSheetText() {
		return styleSheet != null ? styleSheet.toString() : null;
	}
	
	@Override
	public String getId() {
		return id;
	}
	
	public boolean isVisibleFlag() {
		return visibleFlag;
	}
	public boolean isEnabledFlag() {
		return enabledFlag;
	}
	
	public boolean isFocusableFlag() {
		return focusableFlag;
	}

	@Override
	public String getDataSource() {
		return dataSource;
	}

	@Override
	public ArrayList getChildren() {
		return children;
	}

	@Override
	public String getCssClass() {
		return cssClass;
	}
	
	public Object getValue() {
		return tag;
	}
	
	/**
	 * Forwards to evaluateWith with a null parameter list.
	 */
	public Object evaluateScoped(String str,Object tagName,boolean async,Object evaluator){
		return evaluateWith(str, tagName, null, async, evaluator);
	}
	
	public String resolveStyle(String key){return null;}
	
	public void mergeStyleSheets(BasePage scope) {
		if (scope != null) {
			int count = -1;
			// Without a panel or a url list, only the page's own sheet is merged.
			if(scope.panel != null && scope.panel.loadedUrls != null){
				count = scope.panel.loadedUrls.size();
				// Each of the page's stylesheets (cached by url) is selected for this view on every
				// call, then merged into the existing sheet.
				for (int i = 0; i < count; i++) {
					String css = (String) scope.panel.loadedUrls.get(i);
					Object cs = CssUtils.getSheet(css);
					if (cs == null) continue;
					StyleSource selected = CssUtils.apply(cs, this);
					styleSheet = CssUtils.merge(selected, styleSheet);
				}
			}
			// The page's own sheet is merged last, after every loaded url sheet.
			StyleSource cs = CssUtils.apply(scope.nativeHandle, this);
			styleSheet =  CssUtils.merge(cs, styleSheet);
		}
	}
	
	public void setTag(Object tag){
		this.tag = tag;
	}
	
	@Override
	public Object clone() {
        StyledView o = null;
        try {
            o = (StyledView)super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return o;
    }
	
	public void setName(String name){
		this.name = name;
	}
	
	@Override
	public void dispose(){
		uiElement = null;
	}
	
	/**
	 * Unlike setStyleText, this passes the text through fixHttpScheme before parsing. Either way
	 * the new style is merged into the current sheet, and fields change only when applyStyleSheet
	 * runs next, as it does in attachStyle and loadStyle.
	 */
	public void applyStyle(String style) {
		styleText = fixHttpScheme(style);
		StyleSource newStyleSheet =  CssUtils.merge(CssUtils.parse(styleText), styleSheet);
		styleSheet = newStyleSheet;
	}

	public void setStyleText(String style) {
		styleText = style;
		StyleSource newStyleSheet =  CssUtils.merge(CssUtils.parse(styleText), styleSheet);
		styleSheet = newStyleSheet;
	}
	
	public void setVisibleAndEnabled(boolean b){
		visibleFlag = b;
		enabledFlag = b;
	}
	
	public void setEnabledFlag(boolean b) {
		enabledFlag = b;
	}
	
	public void setFocusableFlag(boolean b) {
		focusableFlag = b;
	}

	public void setMarginTop(int marginTop) {
		this.marginTop = marginTop;
	}

	public void setMarginBottom(int marginBottom) {
		this.marginBottom = marginBottom;
	}

	public void setMarginLeft(int marginLeft) {
		this.marginLeft = marginLeft;
	}

	public void setMarginRight(int marginRight) {
		this.marginRight = marginRight;
	}

	public void setBorderTopWidth(int borderTopWidth) {
		this.borderTopWidth = borderTopWidth;
	}

	public void setBorderBottomWidth(int borderBottomWidth) {
		this.borderBottomWidth = borderBottomWidth;
	}

	public void setBorderLeftWidth(int borderLeftWidth) {
		this.borderLeftWidth = borderLeftWidth;
	}

	public void setBorderRightWidth(int borderRightWidth) {
		this.borderRightWidth = borderRightWidth;
	}

	public void setPaddingTop(int paddingTop) {
		this.paddingTop = paddingTop;
	}

	public void setPaddingBottom(int paddingBottom) {
		this.paddingBottom = paddingBottom;
	}

	public String id = null;
	public String cssClass = null;
	public String dataSource = null;
    private boolean enabledFlag = true;
    private boolean focusableFlag = false;
	public StyledView() {}
	public static Typeface DEFAULT_TYPEFACE = Typeface.DEFAULT;
	boolean flagSet = false;

	public String defaultText = "0";
	/**
	 * Default text colors; applyStyleSheet replaces them from the color key and the FONT-COLOR
	 * keys.
	 */
	int textColor = 0x00333333;
	int pressTextColor = 0x00FFFFFF;
	int focusTextColor = 0x001876B9;
	int downTextColor = 0x001876B9;

	public String titleText = null;
	public Typeface typeface = Typeface.DEFAULT;
	int fontSize = 8;
	/**
	 * Background colors for each state, -1 when unset; a two-color background sets the gradient
	 * ends and resets bgColor to -1.
	 */
	public int bgColor = -1;
	public int bgGradientStart = -1;
	public int bgGradientEnd = -1;
	public int downColor = -1;
	public int downGradientStart = -1;
	public int downGradientEnd = -1;
	public int focusColor = -1;
	public int focusGradientStart = -1;
	public int focusGradientEnd = -1;
    /**
     * Offsets hold two numbers and patches four. acceptValue swaps in a new offset array but
     * copies values into the existing patch array.
     */
    protected int[] backgroundOffsets = new int[2];
    protected int[] focusOffsets = new int[2];
    protected int[] downOffsets = new int[2];
    protected int[] backgroundPatch = new int[4];
    protected int[] focusPatch = new int[4];
    protected int[] downPatch = new int[4];

	/**
	 * Parent in the view tree; getParentNode, getParentContainer and findGroupParent read it.
	 */
	public StyledView parent = null;
	/**
	 * Set by applyAttributes from the attribute list XmlUtil returns for the node.
	 */
	protected ArrayList children = null;
	
	public RequestTask request = null;
	/**
	 * Created on demand by bindDocument, replaced by setBinding and cleared by dispose.
	 */
	private UIElement uiElement = null;
	
	public Object userData = null;
	Object tag = null;
    private boolean visibleFlag = true;

	/** Script data held for the element (set and read back through the script bindings). */
	/** Markup event scripts (onclick, onfocus, onblur, onchange), set by HtmlBuilder.bindEvents. */
	public String clickScript;
	public String focusScript;
	public String blurScript;
	public String changeScript;
	/** Links followed on the same events (runAction), opened in linkTarget. */
	public String clickHref;
	public String focusHref;
	public String blurHref;
	public String pressHref;
	public String pressScript;
	public String linkTarget = "_self";
	/** Text settings of a text sink (PlatformTextSink): style, colour, font family, anchor name. */
	public Object objectSetting = com.calvolia.adapter.ui.GraphicsHelper.createTextStyle(0, 0, 8);
	public int intSetting = -1;
	public String name2 = null;
	/** Text style of a text control, and the font family it was given. */
	public Object textStyle = com.calvolia.adapter.ui.GraphicsHelper.createTextStyle(0, 0, 8);
	public String fontName = null;
	public String anchor = null;
	/** The text style this view draws its text with. */
	public Object canvas = com.calvolia.adapter.ui.GraphicsHelper.createTextStyle(0, 0, 8);
	/** Script functions of the same events: payload onchange, secondaryPayload onblur, tertiaryPayload onfocus, handler onclick. */
	public Object payload;
	public String payloadText;
	public Object secondaryPayload;
	public Object tertiaryPayload;
	public Object handler;
	public Object longClickHandler;
	public String enterClickScript;
	public Object enterClickHandler;
	/**
	 * Maps lower-cased attribute names to values; created on the first setAttribute.
	 */
	private java.util.Hashtable attributes;

	/**
	 * Visible only when the visible flag is set and getEnabled also reports true.
	 */
	public boolean isVisible() {
		return visibleFlag && getEnabled();
	}

	public void setVisible(boolean visible) {
		visibleFlag = visible;
	}

	public boolean isEnabled() {
		return enabledFlag;
	}

	/**
	 * The read-only state is kept in the focusable flag (DateTimePicker stores "readonly" there).
	 */
	public boolean isReadOnly() {
		return focusableFlag;
	}

	public void setReadOnly(boolean readOnly) {
		setFocusableFlag(readOnly);
	}

	public String getStyle() {
		return styleText;
	}

	public void setStyle(String style) {
		setStyleText(style);
	}

	/**
	 * A Bindable view takes the text as its value; any other view keeps it as its tag.
	 */
	public void setValue(String value) {
		if (this instanceof Bindable) {
			((Bindable) this).setValue(value);
		} else {
			setTag(value);
		}
	}

	public String getAttribute(String name) {
		// Lookup ignores case because names are stored lower-cased; a null name or an absent table
		// gives null.
		return (attributes == null || name == null) ? null : (String) attributes.get(name.toLowerCase());
	}

	public void setAttribute(String name, String value) {
		// A null name is ignored and a null value removes the entry; handleAttribute then gets the
		// name in its original case, also on removal.
		if (name == null) {
			return;
		}
		if (attributes == null) {
			attributes = new java.util.Hashtable();
		}
		if (value == null) {
			attributes.remove(name.toLowerCase());
		} else {
			attributes.put(name.toLowerCase(), value);
		}
		handleAttribute(name, value);
	}

	/**
	 * Puts value (a view) at position index among this container's children, replacing the child
	 * there; an index past the end appends it.
	 */
	public void setProperty(int index, Object value) {
		// Only a WidgetContainer accepts, and only an AbstractComponent value; anything else is
		// ignored.
		if (!(this instanceof WidgetContainer) || !(value instanceof AbstractComponent)) {
			return;
		}
		WidgetContainer box = (WidgetContainer) this;
		AbstractComponent item = (AbstractComponent) value;
		// Children are reached from firstChild through previous links, so index 2 means
		// firstChild.previous.previous.
		AbstractComponent old = box.firstChild;
		for (int i = 0; old != null && i < index; i++) {
			old = old.previous;
		}
		// An index past the last child appends the item. The same item already at that spot is
		// left in place; otherwise the new item is inserted at that spot and the old child
		// removed.
		if (old == null) {
			box.addChild(item, true);
		} else if (old != item) {
			box.insertChild(old, item, true, true);
			box.removeChild(old);
		}
		// The parent is set in every case, including when the item already sat at that index.
		item.parent = this;
	}

	/**
	 * Moves this view to position index among its container's children.
	 */
	public void setChildIndex(int index) {
		// Does nothing unless this is an AbstractComponent held in a container.
		if (!(this instanceof AbstractComponent) || ((AbstractComponent) this).enclosingContainer == null) {
			return;
		}
		AbstractComponent self = (AbstractComponent) this;
		WidgetContainer box = self.enclosingContainer;
		// Removing first means index counts among the other siblings, without this view.
		box.removeChild(self);
		AbstractComponent at = box.firstChild;
		for (int i = 0; at != null && i < index; i++) {
			at = at.previous;
		}
		// An index past the end appends the view.
		if (at == null) {
			box.addChild(self, true);
		} else {
			box.insertChild(at, self, true, true);
		}
	}

	/** Applies the page's stylesheets and this view's own style again. */
	public void loadStyle(BasePage page) {
		attachStyle(page, styleText);
	}

	public void setBinding(UIElement element) {
		uiElement = element;
	}

	/**
	 * The form CallbackThread uses to run a hook off the calling thread.
	 */
	public Object performCall(String script, Object handler, Object scope, Object arg) {
		return evaluateExpression(script, handler, scope, arg);
	}

	/**
	 * Runs an event hook: the script text in the page scope or, without text, the script
	 * function handler. Nothing runs when both are empty.
	 */
	public Object fireEvent(Object script, Object handler, boolean async) {
		// A String script is treated as text; any other non-null script stands in as the handler
		// when none is given. Example: fireEvent(fn, null, false) runs evaluate(null, fn, false).
		String text = script instanceof String ? (String) script : null;
		if (text == null && script != null && handler == null) {
			handler = script;
		}
		// Whitespace-only text counts as empty.
		if ((text == null || text.trim().length() == 0) && handler == null) {
			return null;
		}
		return evaluate(text, handler, async);
	}

	public Object fireEvent(Object script, Object handler) {
		return fireEvent(script, handler, false);
	}

	public Object runHandler(Object script, Object handler) {
		return fireEvent(script, handler, false);
	}

	public Object fireHandler(Object script, Object handler) {
		return fireEvent(script, handler, false);
	}

	public Object triggerAction(Object script, Object handler, boolean async) {
		return fireEvent(script, handler, async);
	}

	/**
	 * Follows href when it is given (app links as page requests, others as plain requests, in
	 * this view's link target); otherwise runs script.
	 */
	public void runAction(String href, String script) {
		if (!StringUtil.isEmpty(href)) {
			com.calvolia.request.BaseRequest request;
			// Both kinds of request carry the account alias from SettingsStore; an app link
			// becomes a RequestTask named by the href, and any other link becomes a simple task
			// for it.
			if (StringUtil.isAppLink(href)) {
				RequestTask task = com.calvolia.request.RequestFactory.createTask(com.calvolia.settings.SettingsStore.accountAlias);
				task.setName(href);
				request = task;
			} else {
				request = com.calvolia.request.RequestFactory.createSimpleTask(href, com.calvolia.settings.SettingsStore.accountAlias);
			}
			// linkTarget defaults to _self.
			request.setTarget(linkTarget);
			UiManager.getInstance().navigate(request);
		} else {
			// With no href, the script runs synchronously and without a handler.
			fireEvent(script, null, false);
		}
	}

	public Object runAction(Object script, Object handler, boolean async) {
		return fireEvent(script, handler, async);
	}

	public Object notifyChange(Object script, Object handler) {
		return fireEvent(script, handler, false);
	}

	public Object notifyChange(Object script, Object handler, boolean async) {
		return fireEvent(script, handler, async);
	}
}
