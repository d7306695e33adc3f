package com.calvolia.widget;

import com.calvolia.adapter.MscLogger;
import com.calvolia.adapter.ui.GraphicsHelper;
import com.calvolia.css.StyleSource;
import com.calvolia.display.ScreenConfig;
import com.calvolia.display.Strings;
import com.calvolia.listener.EventSink;
import com.calvolia.request.BaseRequest;
import com.calvolia.request.RequestFactory;
import com.calvolia.request.RequestTask;
import com.calvolia.runtime.DrawableCache;
import com.calvolia.runtime.StringUtil;
import com.calvolia.settings.SettingsStore;

public class TabItem extends WidgetContainer implements LinkHolder, EventSink {

	public final static int marginLeft2 = ScreenConfig.densityScale*0;
	public final static int marginTop2 = ScreenConfig.densityScale*0;
	public final static int marginRight2 = ScreenConfig.densityScale*0;
	public final static int marginBottom2 = ScreenConfig.screenWidth*1/100;
	public final static int paddingTop3 = ScreenConfig.densityScale*0;
	

	public final static int normalWidth =ScreenConfig.densityScale*8;
	public final static int focusWidth =  ScreenConfig.densityScale*8;		 
	public final static Object pushNormalImage =GraphicsHelper.createTextStyle(0, 0, 4);
	public final static Object pushFocusImage =  GraphicsHelper.createTextStyle(0, 0, 4);

	public final static int labelOffsetX = ScreenConfig.densityScale*0;
	public final static int labelOffsetY = ScreenConfig.densityScale*0;
	
	
	
	public final static int pushWidth =ScreenConfig.densityScale*8;
	public final static int pushHeight =  ScreenConfig.densityScale*8;		 
	public final static int pushPadding = ScreenConfig.densityScale*0;
	
	
	public Object normalBackground2 = GraphicsHelper.createTextStyle(0, 0, 8);
	public final static Object normalLabelBackground =
	GraphicsHelper.createTextStyle(0, 0, 8);
	
	public final static Object pushBackground =
		GraphicsHelper.createTextStyle(0, 0, 4);
	
	public final static Object focusLabelBackground =
		GraphicsHelper.createTextStyle(0, 0, 4);
		
		
	
	String linkUrl = null;
	String title = null;
	boolean selected = false;
	String target = "_self";
	String normalText;
	TextItem normalLabel = null;
	String focusText;
	TextItem focusLabel = null;
	String pushText;
	TextItem pushButton = null;
	int fontStyle = GraphicsHelper.SYSTEM_NORMAL;
	
	RemoteImage normalImage = null;
	RemoteImage downImage = null;
	RemoteImage focusImage = null;
	
	int padLeft = 0;
	int padTop = 0;
	int padRight = 0;
	int padBottom = 0;
	
	int normalIconLeft = -1;
	int normalIconTop = -1;
	int normalIconRight = -1;
	int normalIconBottom = -1;
	
	public TabItem(int baseRefWidth, int baseRefHeight) {
		super(baseRefWidth, baseRefHeight);
		setEnabledFlag(false);
		normalLabel = new TextItem();
		focusLabel = new TextItem();
		pushButton = new TextItem();  
		pushButton.setPadding(0);
		normalLabel.setLayoutWidth(0);
		focusLabel.setLayoutWidth(0);
		pushButton.setLayoutWidth(0);
		normalLabel.setInnerSpacing(0);		
		focusLabel.setInnerSpacing(0);
		pushButton.setInnerSpacing(0);
		appendChild(normalLabel);
		appendChild(focusLabel);
		appendChild(pushButton);
	}
	
	private boolean isPushMode() {
		return parent == null || ((TabContainer)parent).isTopPosition();
	}

	public String getNormalUrl() {
		return normalImage!=null?normalImage.getUrl():"";
	}
	public String getFocusUrl() {
		return focusImage!=null?focusImage.getUrl():"";
	}
	public byte acceptValue(String content) {
		normalText = content;
		normalLabel.setText(content);
		return 1;
	}
	@Override
	public void onAttached(BasePage page) {
		initStyle(page);
		
		super.onAttached(page);
		if (parent != null && ((TabContainer)parent).styleSheet != null) {
			applyStyleAttributes(((TabContainer)parent).styleSheet);
		}
		applyStyleAttributes(styleSheet);
	}

	@Override
	public void onEvent(RemoteImage event, Object source, int eventId) {
		switch (eventId) {
		case 1:
			LockEventManager.markRepaint();
			break;
		}
	}

	protected void applyStyleAttributes(StyleSource style) {
		if(style == null || isPushMode() == false) return;
		String color = style.getProperty("color");
		if (color != null) {
			colorNormal = colorFocus = colorDown = StringUtil.parseColor(color);
		}
		
		String str = style.getProperty("color_focus");
		if (str != null) {
			colorFocus = StringUtil.parseColor(str);
		}
		str = style.getProperty("color_down");
		if (str != null) {
			colorDown = StringUtil.parseColor(str);
		}
		str = style.getProperty("font-size");
		if(str != null)
		{
			fontSizeValue = str;
		}
		applyStyle();
	}
	
	void layout(int w) {
		if(((TabContainer)parent).useNativeMenu) {
			setInnerHeight(((TabContainer)parent).scroller.getOuterHeight());
		} else if(isPushMode() == false) {
			setInnerHeight(tabBottomNormalImage.getHeight() +
					getBorderBottomWidth() + 
					getBorderTopWidth() +
					this.getPaddingBottom() + 
					this.getPaddingTop());
		} else if(StringUtil.isEmpty(normalLabel.text) == false && StringUtil.isEmpty(focusLabel.text) == false) {
			setHeight(this.focusLabel.getOuterHeight() + 
					this.normalLabel.getOuterHeight() +
					getBorderBottomWidth() + 
					getBorderTopWidth() +
					this.getPaddingBottom() + 
					this.getPaddingTop() +
					marginTop2 + marginBottom2);
		}else {
			setHeight(this.focusLabel.getOuterHeight() + 
					this.normalLabel.getOuterHeight() +
					getBorderBottomWidth() + 
					getBorderTopWidth() +
					this.getPaddingBottom() + 
					this.getPaddingTop());
		}
		setInnerWidth(w); 
		if(pushButton.enclosingContainer == null)
			appendChild(pushButton);
		int contentX = getInnerX() - getOuterX();
		int contentY = getInnerY() - getOuterY();
		
		if(StringUtil.isEmpty(normalText) == false) {
			normalLabel.setTextWithWidth(normalText, getInnerWidth());
		}
		if(StringUtil.isEmpty(pushText) == false) {
			if(isPushMode())
				pushButton.setTextWithWidth(pushText, getInnerWidth());
			else
				pushButton.setTextWithWidth(pushText, getInnerWidth());
		}
		if(StringUtil.isEmpty(focusText) == false) {
			focusLabel.setTextWithWidth(focusText, getInnerWidth());
		}
		
		int x = contentX + (getInnerWidth() - normalLabel.getOuterWidth()) / 2;
		normalLabel.setXWithOffset(x);
		x = contentX + (getInnerWidth() - focusLabel.getOuterWidth()) / 2;
		focusLabel.setXWithOffset(x);
		pushButton.setVisible(true);
		focusLabel.setVisible(true);	
		int normalY;
		int focusY;
		if(StringUtil.isEmpty(normalLabel.text) == false && StringUtil.isEmpty(focusLabel.text) == false) {
			normalY = contentY + (getInnerHeight() - GraphicsHelper.getFontSize(normalBackground2) - this.focusLabel.getOuterHeight()) / 2;
			if(normalImage != null && normalImage.getImage() != null) {
				focusY = contentY + (getInnerHeight() - normalImage.getHeight() - this.focusLabel.getOuterHeight()) / 2 + normalImage.getHeight();
			}else if(isPushMode()) {
				focusY = normalY + GraphicsHelper.getFontSize(normalBackground2) + marginTop2 + marginBottom2;
			} else {
				focusY = normalY + GraphicsHelper.getFontSize(normalBackground2);
			}
		}
		else {
			if(StringUtil.isEmpty(normalLabel.text) == false){
				normalY = contentY + (getInnerHeight() - GraphicsHelper.getFontSize(normalBackground2)) / 2;
			} else {
				normalY = 0;
			}
			if(StringUtil.isEmpty(focusLabel.text) == false){
				if(normalImage != null && normalImage.getImage() != null) {
					focusY = contentY + (getInnerHeight() - normalImage.getHeight() - this.focusLabel.getOuterHeight()) / 2 + normalImage.getHeight();
				}else {
					focusY = contentY + (getInnerHeight() - this.focusLabel.getOuterHeight()) / 2;
				}
			} else {
				focusY = 0;
			}
		}
		focusLabel.setYWithOffset(focusY);
		normalLabel.setYWithOffset(normalY);
		
		pushButton.fitWidthToLines();
		pushButton.fitHeightToContent();
		x = contentX + (getInnerWidth() - pushButton.getOuterWidth());
		pushButton.setXWithOffset(x);
		pushButton.setYWithOffset(contentY);
		if(StringUtil.isEmpty(pushButton.text)) {
			pushButton.setVisible(false);
		}
	}
	
	@Override
	protected void drawLayers(Object g, int x, int y, int width, int height) {

	}
	
	@Override
	public void paintContent(Object g) {
		if(isDisplayed()) {
			int x = getScreenX();
			int y = getScreenY();
			int width = getWidth();
			int height = getHeight();
			drawFrameAt(g);
			drawBase(g, x, y, width, height);

			x += getWidth()/2;
			y += getHeight()/2;
			if(StringUtil.isEmpty(focusLabel.text) == false)
				y -= focusLabel.getOuterHeight()/2;
			if(isPushMode() == false) {
				if(isDecorated()) {
					if(focusImage != null)
					GraphicsHelper.drawImage(g, focusImage.getImage(), x, y, 17);
					else if(normalImage != null)
						GraphicsHelper.drawImage(g, normalImage.getImage(), x, y, 17);
				} else if(((TabContainer)parent).currentTab.equals(this)) {
					if(downImage != null )
						GraphicsHelper.drawImage(g, downImage.getImage(), x, y, 17);
					else if(normalImage != null)
						GraphicsHelper.drawImage(g, normalImage.getImage(), x, y, 17);
				} else if(normalImage != null)
					GraphicsHelper.drawImage(g, normalImage.getImage(), x, y, 17);
			}
			
			((TabContainer)this.parent).drawSelectionIndicator(g, this);
			super.paintContent(g);
			drawPending(g);
		}
		
	}

	@Override
	protected void drawDecorations(Object g, int decoratedX, int decoratedY, int decoratedWidth, int decoratedHeight) {
		if(isPushMode() == false)
			super.drawDecorations(g, decoratedX, decoratedY, decoratedWidth, decoratedHeight);
		else {
			if(((TabContainer)parent).currentTab.equals(this) == false || (borderTopWidth <= 0 && borderBottomWidth <= 0 && borderLeftWidth <= 0 && borderRightWidth <= 0)) {
				return;
			}
			if (borderTopColor != -1) {
				GraphicsHelper.setPaintColor(g, borderTopColor, paint);				
				GraphicsHelper.fillRect(g, decoratedX, decoratedY, 
						decoratedWidth, borderTopWidth, paint);
			}
			if (borderBottomColor != -1) {
				GraphicsHelper.setPaintColor(g, borderBottomColor, paint);
				GraphicsHelper.fillRect(g, decoratedX, decoratedY + decoratedHeight - borderBottomWidth, 
						decoratedWidth, borderBottomWidth, paint);
			}
			if (borderLeftColor != -1) {
				GraphicsHelper.setPaintColor(g, borderLeftColor, paint);
				GraphicsHelper.fillRect(g, decoratedX, decoratedY, 
						borderLeftWidth, decoratedHeight, paint);
			}
			if (borderRightColor != -1) {
				GraphicsHelper.setPaintColor(g, borderRightColor, paint);
				GraphicsHelper.fillRect(g, decoratedX + decoratedWidth - borderRightWidth, decoratedY, 
						borderRightWidth, decoratedHeight, paint);
			}
		}
	}
	

	
	
	public void setBackgroundImage(Object image, Object p) {
		font = image;
		paint = GraphicsHelper.copyPaint(p);
		GraphicsHelper.applyTextPaint(null, font, paint);
	}
	@Override
	public void setTarget(String value) {
		target = value;
	}
	
	@Override
	public void setAction(String value) {
		title = value;
	}
	
	@Override
	public String getAction() {
		return title;
	}
	
	public void setHref(String value) {
		linkUrl = value;
	}
	
	@Override
	public String getHref() {
		return linkUrl;
	}
	
	
	@Override
	public String getTarget() {
		return target;
	}
	@Override
	public byte getKind() {
		return 0;
	}

	@Override
	public ComponentClickListener getListener() {
		return null;
	}

	@Override
	public void setEventConsumed(boolean flagEventConsumed) {
		super.setEventConsumed(flagEventConsumed);
		if (flagEventConsumed) {
			navigating = true;
		}
	}

	@Override
	public boolean filterEvent(boolean clearHistory, Page page) {
		return startPrefetch(clearHistory, selected, linkUrl, title);
	}

	// records when and where a press started so that a held press can be tracked
	@Override
	public void beginTouch(int x, int y) {
		if (getContainer() != null || StringUtil.isEmpty(actionValue) == false || StringUtil.isEmpty(pressScript) == false) {
			lastTouchTime = System.currentTimeMillis();
			DrawableCache.getPending().add(this);
			downX = getScreenX() + x;
			downY = getScreenY() + y;
		}
		super.setDecorated(true);
		scheduleHit(getScrollOffsetX() + x, scrollOffsetY + y);
	}

	private boolean navigating = false;
	
	public void navigate() {
		if (!navigating) {
			if (clickScript != null || handler != null) {
				fireEvent(clickScript, handler, false);
			}
			String cstr = linkUrl;
			if (StringUtil.isEmpty(cstr) == false) {
				BaseRequest request;
				if (StringUtil.isAppLink(cstr)) {
					RequestTask rt = RequestFactory.createTask(SettingsStore.accountAlias);
					rt.setName(cstr);
					String cacheControl = this.title;
					if (RequestTask.isNoCacheDirective(cacheControl)) {
						rt.cacheControl = cacheControl;
					}
					request = rt;
				} else {
					request = RequestFactory.createSimpleTask(cstr, SettingsStore.accountAlias);
				}
				request.setTarget(target);
				UiManager.getInstance().navigate(request);
			}
		}
		navigating = false;
	}

	@Override
	public void setSelected(boolean active) {
		this.selected = active;
	}

	@Override
	public boolean isSelected() {
		return selected;
	}
	
	public void enable() {
		setDecorated(true);
		normalLabel.setDecorated(true);
		focusLabel.setDecorated(true);
		pushButton.setDecorated(true);
		isDecorated();
	}
	
	public void disable() {
		setDecorated(false);
		normalLabel.setDecorated(false);		
		focusLabel.setDecorated(false);
		pushButton.setDecorated(false);
	}
	
	@Override
	public void dispose() {
		super.dispose();

		normalLabel.dispose();
		focusLabel.dispose();
		pushButton.dispose();
		{
			PageLoader.release(normalImage);
			normalImage = null;
		}
		{
			PageLoader.release(downImage);
			downImage = null;
		}
		{
			PageLoader.release(focusImage);
			focusImage = null;
		}
	}
	String fontSizeValue = null;
	
	int colorNormal=-1;
	int colorFocus=-1;
	int colorDown=-1;

	
	public final static RemoteImage tabBottomNormalImage = PageLoader.loadImage(ScreenConfig.imageDirectory+"tab-bottom-normal.png");
	public final static RemoteImage tabBottomFocusImage = PageLoader.loadImage(ScreenConfig.imageDirectory+"tab-bottom-focus.png");
	public final static RemoteImage tabBottomDownImage = PageLoader.loadImage(ScreenConfig.imageDirectory+"tab-bottom-down.png");

	
	public void initStyle(BasePage page) {

		if(isPushMode()) {
			paddingTop = (ScreenConfig.screenWidth*1/100)/2*ScreenConfig.densityScale;
			paddingBottom = (ScreenConfig.screenWidth*1/100)/2*ScreenConfig.densityScale;
			borderBottomWidth = marginBottom2;
			this.setBorderBottomWidth(borderBottomWidth);
			normalLabel.setBorderStyle((byte) 4);
			normalLabel.setBackground(this.normalBackground2);
			normalLabel.setColorNormal(0x333333);
			normalLabel.setColorFocus(0x333333);
			normalLabel.setColorDown(0x333333);
			normalLabel.setPadding(this.paddingTop3);
			
			focusLabel.setBorderStyle((byte) 4);
			focusLabel.setBackground(this.pushFocusImage);
			focusLabel.setColorNormal(0xB2B2B2);
			focusLabel.setColorFocus(0xB2B2B2);
			focusLabel.setColorDown(0xB2B2B2);
			pushButton.paddingLeft3 = normalWidth;
			pushButton.paddingTop4 = focusWidth;
			pushButton.setBorderStyle((byte) 4);

			{
				pushButton.image = Strings.iconStyle;
				pushButton.normalImageSize[0] = ScreenConfig.densityScale*8;
				pushButton.normalImageSize[1] = ScreenConfig.densityScale*8;
				pushButton.setPushImagePath(ScreenConfig.imageDirectory+"push.png");
				pushButton.setColorNormal(0xFFFFFF);
				pushButton.setColorDown(0xFFFFFF);
				pushButton.setColorFocus(0xFFFFFF);
				pushButton.setBackground(pushNormalImage);
			}
			
		} else {
			normalBackground = PageLoader.loadImage(tabBottomNormalImage.getUrl());
			downBackground = PageLoader.loadImage(tabBottomDownImage.getUrl());
			focusBackground = PageLoader.loadImage(tabBottomFocusImage.getUrl());
			normalMode = Strings.plainStyle;
			downMode = Strings.plainStyle;
			focusMode = Strings.plainStyle;
			backgroundOffsets[0] = 0;
			backgroundOffsets[1] = 0;
			downOffsets[0] = 0;
			downOffsets[1] = 0;
			focusOffsets[0] = 0;
			focusOffsets[1] = 0;
			marginLeft = 0;
			marginRight = 0;
			setPaddingAll(labelOffsetY);
			
			this.setBorderBottomWidth(labelOffsetX);
			

			pushButton.paddingLeft3 = pushWidth;
			pushButton.paddingTop4 = pushHeight;
			pushButton.setBorderStyle((byte) 4);
					
			pushButton.image = Strings.iconStyle;
			pushButton.normalImageSize[0] = ScreenConfig.densityScale*8;
			pushButton.normalImageSize[1] = ScreenConfig.densityScale*8;
			pushButton.setPushImagePath(ScreenConfig.imageDirectory+"push.png");
			pushButton.setBackground(pushBackground);
			
			pushButton.setColorNormal(0xFFFFFF);
			pushButton.setColorFocus(0xFFFFFF);
			pushButton.setColorDown(0xFFFFFF);
			
			MscLogger.logDebug("" + pushButton.getOuterHeight());
			normalLabel.setBorderStyle((byte) 4);
			normalLabel.setColorNormal(0xCCCCCC);
			normalLabel.setColorFocus(0xCCCCCC);
			normalLabel.setColorDown(0xCCCCCC);
			normalLabel.setBackground(this.normalLabelBackground);
			normalLabel.setPadding(this.pushPadding);
			
			focusLabel.setBorderStyle((byte) 4);
			focusLabel.setBackground(this.focusLabelBackground);
			focusLabel.setColorNormal(0xCCCCCC);
			focusLabel.setColorFocus(0xFFFFFF);
			focusLabel.setColorDown(0xFFFFFF);
		}
	}

	protected void drawBase(Object g, int x, int y, int width, int height) {
		super.drawLayers(g, x, y, width, height);
	}
	

	
	@Override
	public void setWidthValue(int percent) {
		int wi = ((TabContainer)parent).tabWidth;
		layout(wi);
 	}
	
	private void applyStyle() {
		if(colorNormal != -1)
			normalLabel.setColorNormal(colorNormal);
		if(colorFocus != -1)
			normalLabel.setColorFocus(colorFocus);
		if(colorDown != -1) 
			normalLabel.setColorDown(colorDown);
		if(fontSizeValue != null)
		{
			setPushImage(fontSizeValue);
		}
	}
	
	
	
	public void setActive2(boolean activate) {
		setActive(true, true);
		normalLabel.focused = true;
		focusLabel.focused = true;
		pushButton.focused = true;
		if (activate) {
			if (focusScript != null || tertiaryPayload != null) {
				fireEvent(focusScript, tertiaryPayload);
			}
		}
	}
	public void setInactive(boolean inactivate) {
		setActive(false, true);
		normalLabel.focused = false;
		focusLabel.focused = false;
		pushButton.focused = false;
		if (inactivate) {
			if (blurScript != null || secondaryPayload != null) {
				fireEvent(blurScript, secondaryPayload);
			}
		}
	}
	
	public byte setFocusText(String value) {
		focusText = value;
		focusLabel.setText(value);
		return 1;
	}
	
	public byte setPushText(String value) {
		pushText = value;
		pushButton.setText(value);
		return 1;
	}


	public String getNormalText() {
		return normalLabel.text;
	}


	public String getFocusText() {
		return focusLabel.text;
	}


	public String getPushText() {
		return pushButton.text;
	}
	

	
	public boolean setPushImage(String url) {
		HtmlBuilder.applyTextSize(normalBackground2, url);
		setBackgroundImage(normalBackground2, paint);
		return true;
	}

	public byte setNormalImage(String value) {
		if(isPushMode() == false)
			normalImage = PageLoader.reloadImage(normalImage, value, this, 1);
		return 1;
	}
	public byte setDownImage(String value) {
		if(isPushMode() == false)
			downImage = PageLoader.reloadImage(downImage,value, this, 2);
		return 1;
	}

	public byte setFocusImage(String value) {
		if(isPushMode() == false)
			focusImage = PageLoader.reloadImage(focusImage, value,  this, 3);
		return 1;
	}

	/** LinkHolder state: the tab is selected. */
	public boolean isActive() {
		return selected;
	}

	public void setActive(boolean active) {
		selected = active;
	}

	/** Position among the bar's tabs (TabContainer.entries). */
	public int getIndex() {
		return parent instanceof TabContainer ? ((TabContainer) parent).entries.indexOf(this) : -1;
	}

	/** Colour of the tab's selection bar; TabContainer assigns one unless colorLocked keeps it. */
	int customColor = -1;
	boolean colorLocked = false;

	public String getDownUrl() {
		return downImage!=null?downImage.getUrl():"";
	}

}
