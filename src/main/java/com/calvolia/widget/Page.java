/*
 * Builds a full-screen page from a markup element. attach reads the root attributes, then the head
 * (title, inline scripts, styles), then the body into a MarkupPage, then the foot into the command
 * bar, with fixed command setups for a few mod: action URLs. Script hooks from the markup are kept
 * as strings and run later: isScrollable2 runs onunload until it returns something other than
 * false, shouldSubmit runs onsubmit, and onShow runs onreset. The dispatched flag limits the
 * auto-login scan in notifyHandler to the first pause, and dispose releases the page's lists and
 * platform caches.
 */
package com.calvolia.widget;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

import com.calvolia.adapter.MscLogger;
import com.calvolia.adapter.PlatformUtil;
import com.calvolia.adapter.ui.GraphicsHelper;
import com.calvolia.script.ScriptBridge;
import com.calvolia.widget.StyledView;
import com.calvolia.css.CssUtils;
import com.calvolia.listener.BackProcessor;
import com.calvolia.settings.SettingsStore;
import com.calvolia.runtime.StringUtil;
import com.calvolia.runtime.XmlUtil;
import com.calvolia.display.ScreenConfig;
import com.calvolia.display.Strings;

public class Page extends BasePage{
	protected ArrayList items;
	protected AbstractComponent owner;
	byte[] cacheBytes=null;	
	MarkupPage contentPanel=null;
	protected ArrayList subItems=null;
	protected Vector actions=null;
	protected SwipeView handler=null;
	boolean loaded2=false;
	protected LoginForm pullHandler=null;
	
	boolean submitting=false;
	boolean dispatched=false;
	/**
	 * Filled by clearPending with the fields UiManager.hasBinaryField finds, and handed to
	 * UiManager.finishAll by onShow when there is no onreset script.
	 */
	Vector scratch=new Vector();
	/** Script of the body's onreset attribute, run by DataCheckThread each time the page shows. */
	String loadedPath=null;
	/** Commands from scripts reach the page while this is set. */
	boolean commandsEnabled=true;
	/** The form's enctype: "text/plain" sends its values unescaped. */
	String encoding=null;
	/**
	 * The attributes table is later shared with the body's input handler as its radio groups, and
	 * actions becomes the body's pending item list.
	 */
	Page(String key,byte c) {
		super(key,c);
		setEnabled3(false);
		this.edgeAction=4;
		layoutMode=2;
		 widthIsPercent=true;
		heightIsPercent=true;
		attributes=new Hashtable();
		this.actions=new Vector();
	}
	
	
	private void initBody(Object item,int bodyHeight)
	{
		// Margin in pixels with an optional px suffix, halved and then scaled: "24px" gives 24,
		// then 12, then 12 times ScreenConfig.scaleMode; unparsable text gives 0.
		String v=XmlUtil.getAttributeOrDefault(item, "margin", "10");
		 {
			 v=StringUtil.endsWith(v, "px")?
					 v.substring(0, v.length()-2):
						 v;
		 }
		 int p=StringUtil.parseInt(v, 0);
		p/=2;
		p*=ScreenConfig.scaleMode;
		body=contentPanel=new MarkupPage(ScreenConfig.screenWidth,bodyHeight,p
				);
		
		contentPanel.parent=this;
		contentPanel.inputHandler.setRadioGroups(attributes);
		contentPanel.inputHandler.content=this;
		contentPanel.pageWidth=getWidth();
		contentPanel.pendingItems=actions;
		
		if(XmlUtil.getAttribute(item, "bgcolor")!=null)
		{
			HtmlBuilder.setFontName(this, XmlUtil.getAttributeOrDefault(item, "bgcolor", "-1"));
			
		}
		
		String cache=XmlUtil.getAttributeOrDefault(item, "cache", "");
		String al=XmlUtil.getAttributeOrDefault(item, "backgroundalign", "topleft");
		if(Strings.alignAlias.equals(al))
		{
			al=Strings.alignTarget;
		}
		HtmlBuilder.applyBackgroundMode(this, al);
		if(XmlUtil.getAttribute(item, "background")!=null)
		{
			text=XmlUtil.getAttribute(item, "background");
			// A background that is already loaded is kept, so attaching again does not load it
			// twice.
			if(normalBackground==null)
			{
				normalBackground=PageLoader.load(text, cache,this);
			}
		}
		// onLoaded is read only when onload is absent.
		waitingValue=XmlUtil.getAttribute(item, "onload");
		if(waitingValue==null)
		{
			waitingValue=XmlUtil.getAttribute(item, "onLoaded");
		}
		waitingText=XmlUtil.getAttribute(item, "onunload");
		loadedPath=XmlUtil.getAttribute(item, "onreset");
		cacheTag=XmlUtil.getAttribute(item, "onresize");
		contentPanel.leftAction=XmlUtil.getAttribute(item, "onpulltorefresh");
		contentPanel.rightAction=XmlUtil.getAttribute(item, "onpushtorefresh");
		if("false".equals(XmlUtil.getAttributeOrDefault(item, "autoscrollbar", "true")))
		{
			contentPanel.setDecorated(false);
		}
		contentPanel.enclosingContainer=this;
		// the title bar at the top goes before the body (a bottom one is appended after it)
		if(titleBar.getPosition()==0 && titleBar.getEnabled())
		{
			appendChild(titleBar);
		}
		appendChild(contentPanel);
		// Runs only after the body is appended and its parent, input handler and pending items are
		// wired.
		contentPanel.loadFromXml(item); 
	}
	
	@Override
	public boolean isScrollable2()
	{
		// Runs the onunload script, or native call 13 when there is none, until a call returns
		// anything but the string false; loaded is then set and later calls return true without
		// running anything. A script that throws leaves e true but loaded unset, so it runs again
		// on the next call.
		boolean e= true;
		if(waitingText!=null && !loaded)
		{
			try {
				e= !String.valueOf(	ScriptBridge.
						executeScript(waitingText, handle)).equals("false");
				if(e)
				{
					loaded=true;
				}
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
		
		
		else if( !loaded)
		{
			e= !String.valueOf(	ScriptBridge.
					createNativeCall(handle, handle, 13, null)).equals("false");
			if(e)
			{
				loaded=true;
			}
		}	
		return e;
	}

	@Override
	public boolean isModal()
	{
		// True only before loaded is set, and only while an onunload script or a registered unload
		// handler exists.
		boolean m= false;
		
		if(!loaded)
		{
			if(waitingText!=null || ScriptBridge.hasUnloadHandler(handle) )
			{
				m=true;
			}
			if(m)
			{
				MscLogger.logDebug("Exe Onunload!! "+waitingText+m);
			}
			
		}
		return m;
	}
	
	@Override
	public void onShow() {
		// With an onreset script, a DataCheckThread takes over; otherwise the fields collected in
		// scratch are finished right away.
		if(loadedPath!=null)
		{
			new DataCheckThread(this).start();
		}
		
		else{
			UiManager.finishAll(scratch);
		
		}
	}
	public MarkupPage getBody() {
		return this.contentPanel;
	}
	public void reload()
	{
		onShow();
	}

	/**
	 * Rebuilds scratch from both the body's entries and its pending items; the single | makes both
	 * scans run even when the first one finds a field, and the result is true if either did.
	 */
	public boolean clearPending()
	{
		scratch.removeAllElements();		
		return 
		UiManager.hasBinaryField(contentPanel.entries,scratch)|UiManager.hasBinaryField(contentPanel.pendingItems,scratch);
		
	}
	
	@Override
	public int appendChild(AbstractComponent child) {
		// Priority 7 children are hidden rather than added, yet every non-null child is still
		// visited; the returned 0 carries no information.
		if(child!=null)
		{
			if(child.priority!=7)
			{
				addChild(child,false);
			}
			if(child.priority==7)
			{
				child.hidden=true;
			}
			visit(child);
		}
		return 0;
	}
	@Override
	public void attach(Object item,BackProcessor type)
	{
		super.attach(item,type);	
		 id=XmlUtil.getAttribute(item, "id");	
		ScriptBridge.registerName(handle, id);		 
		String discription=XmlUtil.getAttributeOrDefault(item, "title", "");
		applyWaitingStyle(item);
		String action=XmlUtil.getAttribute(item, "action");
		if(action!=null)
		{
			// Drops everything from &dh_cache_control onward, e.g. a?b=1&dh_cache_control=2
			// becomes a?b=1.
			int index=action.indexOf("&dh_cache_control");
			action=index==-1?action:action.substring(0,index);
		}		
		url =action;
		target=UiManager.normalizeTarget(XmlUtil.getAttributeOrDefault(item, "target", "_self"));
		encoding=XmlUtil.getAttribute(item, "enctype");
		String logType=XmlUtil.getAttribute(item, "logtypes");
		PlatformUtil.noop(logType);
		// onSubmit wins and onsubmit is the fallback; cacheKey is null when neither is present.
		this.cacheKey=XmlUtil.getAttributeOrDefault(item, "onSubmit", XmlUtil.getAttribute(item, "onsubmit"));

		int childCount=XmlUtil.getChildCount(item);
		Object headNode=null;
		Object footNode=null;
		Object bodyNode=null;
		// Only element children count; if a tag repeats, the last head, body or foot found is the
		// one used.
		for(int i=0;i<childCount;i++)
		{
			Object node=XmlUtil.getChild(item, i);
			if(!XmlUtil.isElement(node))
			{
				continue;
			}
			String tag=XmlUtil.getTagName(node);
			if (tag.equals("head"))
			{	
				headNode=node;
			} 
			else if (tag.equals("body"))
			{
				bodyNode=node;
			} else if (tag.equals("foot")) {
				footNode=node;
			}
		}
		// Each flag stays true unless its attribute reads false; the title bar is enabled from
		// showHead here, before bodyHeight is computed from it below.
		isStatic=!StringUtil.equalsValue(XmlUtil.getAttributeOrDefault(item, "showHead", "true"),"false");
		isSticky=!StringUtil.equalsValue(XmlUtil.getAttributeOrDefault(item, "showFoot", "true"),"false");
		isLocked=!StringUtil.equalsValue(
				XmlUtil.getAttributeOrDefault(item, "releaseRes", "true")
				,"false");
		 transitionIn=XmlUtil.getAttributeOrDefault(item, "showStyle", "glide"); 
		 this.transitionOut=reverseTransition(transitionIn);
		titleBar.setEnabled(isStatic);
		
		loadFromXml(item);

		panel.titleBar=titleBar;
		commands.label=titleBar;
		if(!discription.equals(""))
		panel.acceptValue(discription);
		
		if(headNode!=null)
		{
			// Head failures are printed and skipped so that the body and foot still load.
			try {
				panel.parseHead(headNode);
				titleBar.applyAttributes(headNode);
				if(titleBar.getTitle()==null ||
						titleBar.getTitle().equals("")  )
				{
					titleBar.acceptValue(panel.getTitle());
				}
				pendingMessage=panel.collectInlineScripts(headNode, new StringResponseReceiver(this));
				waitingHeader=panel.collectStyles(headNode, new ByteBufferReceiver(this));
				// The collected styles are loaded into the native handle at once and the buffer is
				// dropped.
				CssUtils.loadInto(nativeHandle, waitingHeader);
				this.waitingHeader=null;
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		try{
			if(bodyNode!=null)
			{
				// The body fills the screen height less the title bar when the bar is shown, e.g.
				// 800 minus a 60 px bar gives 740.
				int bodyHeight=ScreenConfig.screenHeight;
				if(titleBar.getEnabled())
				{
					bodyHeight-=titleBar.getHeight();
				}
				initBody(bodyNode,bodyHeight);
		}
		}catch(Exception ex){
			ex.printStackTrace();
		}
		try
		{
			if(commands!=null)
			commands.enclosingContainer= this;
			// With transitionType 0, an empty foot element is made so that the command setup below
			// has a node even without a foot in the markup.
			if(transitionType==0)
			{
				if (footNode==null)
					footNode=XmlUtil.createElement(null, "foot");
			}
			// Settings pages build their items from the foot, or fall back to a close command on
			// the right; if the right item is not the close command, the close command is appended
			// after the foot items.
			if(url!=null && (url.equals("mod:syssetting")
					||url.equals("mod:srcsetting")))
			{
				
				MenuEntry[] items=null;
				if(footNode !=null){
					items=HtmlBuilder.buildItems(footNode, commands, this);
					
				} else {
					if (commands!=null)
					{
						commands.updateRightItem(FrameManager.getInstance().closeCommand);
						commands.fixHttpScheme(Strings.closeCaption);
					}
				}
			
					boolean isClose=true;
				if(commands!=null)
				{	
					commands.label.setRightIcon((Object)null);
					isClose=commands.getRightItem().equals(
					FrameManager.getInstance().closeCommand);
				}
				
				FrameManager.getInstance().infoCommand.next=null;
				FrameManager.getInstance().infoCommand.previous=null;
				FrameManager.getInstance().menuCommand.next=null;
				FrameManager.getInstance().menuCommand.previous=null;
				if(!isClose)
				{
					MenuEntry[] item2=new MenuEntry[1];
					item2[0]=FrameManager.getInstance().closeCommand;
					if(items==null)
					{
						commands.children=new MenuEntry[item2.length];
						System.arraycopy(item2, 0,
								commands.children, 0, item2.length);			
						
					}
					else{
						
					// e.g. three foot items give four children, with the close command last.
					commands.children=new MenuEntry[items.length+item2.length];
					System.arraycopy(items, 0,
							commands.children, 0, items.length);
					System.arraycopy(item2, 0,
							commands.children, items.length, item2.length);			}
				}
			}
			else if(url!=null && url.equals("mod:moreScreen"))
			{
				
				// The more screen keeps only a close command, with no children and a hidden label.
				commands.updateRightItem(FrameManager.getInstance().closeCommand);
				commands.children=null;
				commands.layoutTexts(true,false);
				commands.label.setVisible(false);
			}
			else if(url!=null && url.equals("mod:detail"))
			{
				// The detail page gets an empty right item and a detail-caption left item, both in
				// mode 4; clicks on the left item go to a ComponentClickHandler for this page.
				MenuEntry detailItem=new MenuEntry("");
				detailItem.setMode((byte) 4);
				 commands.updateRightItem(detailItem);
				 
				 detailItem=new MenuEntry(Strings.detailCaption);
				 detailItem.setMode((byte) 4);
				 commands.updateLeftItem(detailItem);
				 detailItem.setClickListener(new ComponentClickHandler(this));
			}
			else{
			// Any other page gets its tabs from the foot node, which is null when transitionType
			// is not 0 and the markup has no foot.
			HtmlBuilder.buildTabs(footNode, commands, this);
				if(FrameManager.getInstance().menuCommand!=null)
				{
					GraphicsHelper.setPaintTypeface(StyledView.DEFAULT_TYPEFACE, FrameManager.getInstance().menuCommand.paint);
					FrameManager.getInstance().menuCommand.setCaption(Strings.menuCaption);
				}
			}
			
		}catch(Exception ex)
		{
			ex.printStackTrace();
		}
		if(screen!=null)
		{
			screen.setInputHandler(this);
		}
		
		if(screen!=null
				&& screen.commands!=null
				)
		{
			// The screen's command bar follows showFoot, while this page's own commands are
			// disabled and reset just below.
			screen.commands.setEnabled(isSticky);
		}
		titleBar.setEnabled(isStatic);
		if(titleBar.getPosition()==1
				&& titleBar.getEnabled()
				)
		{
			appendChild(titleBar);
		}		
		commands.setEnabled(false);
		commands.reset();
		if(screen!=null
				&& screen.commands!=null
				&& screen.body.firstChild==null)
		{
				// An empty screen body gets a blank left item.
				commands.updateLeftItem(new MenuEntry(""));
		}
	if(screen!=null && screen.body instanceof ItemList)
		{
			if(((ItemList)screen.body).itemCount==0)
			{
				// An empty item list hides the title bar.
				this.titleBar.setVisible(false);
			}
			// A lone MenuEntry with no subcommands is promoted into this page's commands and
			// sets the title icon.
			if(((ItemList)screen.body).itemCount==1
					&& screen.body.firstChild!=null
					&& screen.body.firstChild instanceof MenuEntry)
			{
				MenuEntry firstItem=(MenuEntry)
				screen.body.firstChild;
				if(firstItem.children!=null)
				{
				if(firstItem.children.size()==0)
				{
					commands.updateLeftItem(firstItem);
					titleBar.setRightIcon((Object)null);
					// The menu command shows the primary icon and any other item shows its own
					// icon; an icon-less close command shows the secondary icon while logging is
					// on, and anything else shows its caption as text.
					if(firstItem.icon!=null)
					{
						if(firstItem.equals( FrameManager.getInstance().menuCommand))
						{
							titleBar.setRightIcon(Assets.getPrimaryIcon().getImage());
						}
						else
						titleBar.setRightIcon(firstItem.icon.getImage());
					}
					else if(firstItem.equals( FrameManager.getInstance().closeCommand)
							&& FrameManager.logEnabled)
					{
						titleBar.setRightIcon(Assets.getSecondaryIcon().getImage());
					}
					else{
						titleBar.setRightText(firstItem.getCaption(), SettingsStore.primaryLeft);
					}
					commands.updateLeftItem(firstItem);
				}
				}
			}
		}
		commands.refreshItems();
		// Runs last, so the panel's title replaces any title bar text set earlier in attach.
		titleBar.acceptValue(panel.getTitle());
	}
	
	/**
	 * Page attributes of the root element that the base page does not read: the screen
	 * orientation the page asks for.
	 */
	void loadFromXml(Object item)
	{
		setOrientationFrom(item);
		applyOrientation();
	}

	public boolean isRawEncoding()
	{
		// A null enctype gives false.
		return "text/plain".equalsIgnoreCase(encoding);
	}

	@Override
	public boolean filterEvent(boolean continued,Page node)
	{
			// Threads the flag through each child along previous links from firstChild, so each
			// child sees the result of the one before it; the walk stops after lastChild even if
			// further links exist.
			if(this.firstChild!=null)
			{
				for(AbstractComponent child=this.firstChild	;child!=null;child=child.previous)
				{
					continued=child.filterEvent(continued,this);			

					if(child !=null
							&& child.equals(this.lastChild))
					{
						break;
					}
				
				}
			}	
	
		return continued;
	}

	public boolean shouldSubmit() {
		String ok = "";
		// Runs the onsubmit script, or native call 16 when there is none. Only the exact string
		// false blocks submission, so a script that throws leaves ok empty and the submit goes
		// ahead.
		if (cacheKey != null && !"".equals(cacheKey)) {
			try {
				ok = String.valueOf(ScriptBridge.executeScript(cacheKey,
						handle));
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			ok = String
					.valueOf(ScriptBridge
							.createNativeCall(
									handle,
									handle,
									16,
									null));
		}

		return !ok.equals("false");

	}		
	
		public void notifyHandler()	
		{
			try{
		// Runs once per page: only the first login form found may log in automatically.
		if(!dispatched)
		{
			// dispatched is set before the scan, so a page with no body or no LoginForm never
			// scans again either.
			dispatched=true;
			if(body!=null)
			{
			Vector entries=body.entries;
			if(entries!=null)
			{
			int size=entries.size();
			for(int i=0;i<size;i++)
			{
				 Object entry=entries.elementAt(i);
				 if(entry instanceof LoginForm)
				 {
					 ((LoginForm)entry).tryAutoLogin(this);
					 break;
				 }
			}
			}
		}
		}
			}catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	@Override
	public void dispose()
	{
		// Transition types 2, 4 and 5 skip the superclass dispose, but the page's own lists and
		// the platform caches are released in every case.
		if(transitionType!=5
				&& transitionType!=4
				&& transitionType!=2 )
		{
		super.dispose();
		}

		cacheBytes=null;
		actions=null;
		items=null;
		subItems=null;
		attributes=null;
		PlatformUtil.clearCaches();
	}
	@Override
	public void onPause()
	{
		super.onPause();
		// Pausing is what triggers the one-time auto-login scan.
		notifyHandler();
	}
	@Override
	public void sendCommand(String arg1) {
		if(commandsEnabled)
		{
			super.sendCommand(arg1);
		}
	}
}
