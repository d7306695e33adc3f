/*
 * Builds a map screen from an msc or html document. attach reads the head's scripts, styles and
 * title, then parseBody collects the onload and onunload scripts, the first map element's settings
 * into mapParams, its positions as MapPoint overlays, and span, div and contextmenu elements as
 * hidden items. Items go onto a MarkupPage layer that attach creates before parsing and adds to
 * the page afterwards. layoutAll creates the map view through LayoutManager, and invoke and
 * handleOverlayEvent route events between that layout and the overlays. dispose tears down the
 * overlays, the map view, the layout link and the shared mapCache.
 */
package com.calvolia.widget;

import com.calvolia.adapter.PlatformUtil;
import com.calvolia.adapter.map.BaiduMapView;
import com.calvolia.adapter.map.MarkerItem;
import com.calvolia.adapter.ui.androidLayout.LayoutManager;
import com.calvolia.adapter.ui.androidLayout.LayoutProvider;
import com.calvolia.adapter.ui.androidLayout.MapViewLayout;
import com.calvolia.display.ScreenConfig;
import com.calvolia.listener.BackProcessor;
import com.calvolia.listener.Disposable;
import com.calvolia.listener.Dispatcher;
import com.calvolia.request.BaseRequest;
import com.calvolia.request.RequestFactory;
import com.calvolia.request.RequestTask;
import com.calvolia.runtime.StringUtil;
import com.calvolia.runtime.XmlUtil;
import com.calvolia.script.ScriptBridge;
import com.calvolia.settings.SettingsStore;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;
import xml.impl.dom.TableData;

public class MapPage extends BasePage implements Dispatcher, Disposable{
	public String title = null;
	private boolean showLocation = false;
	private boolean mapLocked = false; //地图是否被锁定
	/**
	 * Created by attach before the body is parsed, or lazily by getLayerItems; positions and span
	 * or div items are added to it, and attach then adds it to the page.
	 */
	MarkupPage layer = null;
	/** The layer the map's positions and groups are drawn on. */
	MarkupPage currentLayer = null;
	/**
	 * 传第一个map
	 */
	private boolean firstMap = true;
	public MapPage parentMap = null;
	/**
	 * Static, so shared by all MapPage instances; disposing any map page clears it.
	 */
	public static HashMap mapCache = new HashMap();
	/**
	 * Filled by parseMap and parseGps with string values under id, scale, mode, longitude,
	 * latitude, showlocation, open, query and reset.
	 */
	public HashMap mapParams = new HashMap();
	
	public String mapMode;//地图显示模式
	private HashMap overlays = new HashMap();
	/**
	 * Marker items from addPosition, keyed by their key; a repeated key replaces the earlier
	 * entry.
	 */
	public Hashtable positions = new Hashtable();


	public MapPage(String src) {
		super(src, (byte) 16);
	}
	
	/*移除panel容器中优先级不为4的子组件*/
	private void layoutPictureItem(WidgetContainer panel) {
		if (panel.entries != null && panel.entries.size() > 0) {
			int length = panel.entries.size();
			for (int i = 0; i < length; i++) {
				if (panel.entries.get(i) instanceof AbstractComponent) {
					AbstractComponent item = (AbstractComponent) panel.entries.get(i);
					if (item.priority != 4) {
						panel.detachChild(item, false);
					}
				}
			}
		}
	}

	/**
	 * 
	 * @param node   XML元素
	 */
	private void parseBody(Object node){
		waitingValue = XmlUtil.getAttribute(node,"onload");//获取body下的onload属性,并将该属性放入字符串
		waitingText = XmlUtil.getAttribute(node,"onunload");//获取body下的onunload属性，并将该属性放入字符串
		String tagName = XmlUtil.getTagName(node);
		if(tagName.equals("body")){//判断是否为body元素
			id = XmlUtil.getAttribute(node,"id");
			// layer must already exist here, so attach creates it before calling parseBody.
			layer.id = this.id;//将图层的id设置为map的id
			int nChildCount = XmlUtil.getChildCount(node);
			for (int i = 0; i < nChildCount; i++) {//处理子元素
	            Object child = XmlUtil.getChild(node, i);				
				if (XmlUtil.isElement(child)) {
					String name = XmlUtil.getTagName(child).toLowerCase();//以小写形式获取子元素的元素名
					if("map".equals(name) && firstMap){//如果子元素中有map,则继续处理map的内容
						parseMap(child);
						firstMap = false;//将firstMap更新为false，这样可以保证本程序中与地图有关的处理代码只运行一次
					}else if ("span".equals(name) || "div".equals(name)) {//以span或者div为标签的元素
						addElement2(child);
					}else if("contextmenu".equals(name)){
						addContextMenu(child);
					}
				}
			}
		}
	}
	
	private void addContextMenu(Object node) {
		// The context menu panel spans the whole page, starts hidden and clips, and is added to
		// this page rather than to the map layer.
		ScrollLayout e = HtmlBuilder.createPanel(node,getWidth(), getHeight(), (byte) 5, null, this, this);
		e.enclosingContainer = this;
		e.parent = this;
		e.clipping = true;
		e.inputHandler.content = this;
		e.hidden = true;
		this.visit(e);
	}

	private void addElement2(Object source) {
		Paragraph b = HtmlBuilder.createGroupItem(source, this.getWidth(), this.getHeight(), (byte) 5, null, this, this);
		b.layout(b.width);
		b.enclosingContainer = this;
		b.parent = this;
		b.inputHandler.content = this;
		b.hidden = true;
		getLayerItems().addElement(b);
	}
	
	/**
	 * map元素的解析
	 * @param node  传入的地图元素
	 */
	private void parseMap(Object node){
		XmlUtil.getTagName(node).toLowerCase();
		int nChildCount = XmlUtil.getChildCount(node);
		boolean gpsParsed = false;
		// Every position child becomes an overlay, but only the first gps child is read.
		for (int i = 0; i < nChildCount; i++) {//处理子元素
            Object child = XmlUtil.getChild(node, i);				
			if (XmlUtil.isElement(child)) {
				String name = XmlUtil.getTagName(child).toLowerCase();//以小写形式获取子元素的元素名
				if(name.equals("position")){
					addPosition(child);
				}else if(name.equals("gps")){
					if(gpsParsed==false){
						parseGps(child);
						gpsParsed = true;
					}
				}
			}
		}
		String longitude = XmlUtil.getAttribute(node,"longitude");//获取node中longitude属性值
		String latitude = XmlUtil.getAttribute(node,"latitude");//获取node中latitude属性值
		// Example: a map element with only longitude and latitude gives scale 12, mode street and
		// showlocation false.
		String scale = XmlUtil.getAttributeOrDefault(node,"scale","12");//获取node中scale属性值，如果没书写，就赋值为12
		this.mapMode = XmlUtil.getAttributeOrDefault(node,"mode","street");//获取node中mode属性值，如果没书写，就是赋值为street
		String showLocationStr = XmlUtil.getAttributeOrDefault(node,"showlocation","false");//获取node中showlocation属性值，如果没书写，就是赋值为false
		// Only the exact strings true or false change showLocation; any other value leaves it as
		// it was.
		if(showLocationStr != null && (showLocationStr.equals("true") || showLocationStr.equals("false"))){
			this.showLocation = Boolean.valueOf(showLocationStr).booleanValue();
		}
		PlatformUtil.putStringValue(mapParams, "id", id);//将map元素中id,scale,mode,longitude,latitude等信息放入mapParams中
		PlatformUtil.putStringValue(mapParams, "scale", scale);
		PlatformUtil.putStringValue(mapParams, "mode", mapMode);
		PlatformUtil.putStringValue(mapParams, "longitude", longitude);
		PlatformUtil.putStringValue(mapParams, "latitude", latitude);
		mapParams.put("showlocation", String.valueOf(showLocation));
	}
	
	/**
	 * gps公共模块，获取open,query和reset属性
	 * @param node
	 */
	private void parseGps(Object node) {
		String open = XmlUtil.getAttributeOrDefault(node,"open","true");
		String query = XmlUtil.getAttributeOrDefault(node,"query","false");
		String reset = XmlUtil.getAttributeOrDefault(node,"reset","false");
		mapParams.put("open", open);
		mapParams.put("query", query);
		mapParams.put("reset", reset);
	}

	@Override
	public boolean isScrollable2() {
		// Returns true without running anything once loaded is set. Until then it runs the
		// onunload script, or native call 13 when there is none, and blocks only if the value
		// prints as false; any other value, including null, allows and sets loaded. If the script
		// throws, the trace is printed and true is returned without setting loaded.
		boolean result = true;
		if (waitingText != null && !loaded) {
			
			try {
				Object val = ScriptBridge.executeScript(waitingText, handle);//运行onunload属性，并将运行后的结果存放到val中
				result = String.valueOf(val).equals("false") ? false : true;
				if (result) {
					loaded = true;
				}
			} catch (Exception e) {			
				e.printStackTrace();
			}
		} else {
			if (!loaded) {
				Object o = ScriptBridge.createNativeCall(handle, handle, 13,null);//本地调用
				result = String.valueOf(o).equals("false") ? false : true;//判断本地调用的结果
				if (result) {
					loaded = true;
				}
			}			
		}	
		return result;
	}	
	
	/**
	 * 判断是否为模态（阻塞）对话框
	 */
	@Override
	public boolean isModal() {		
		return waitingText != null ? true : super.isModal();
	}	
	
	/**
	 * 地图是否被锁定
	 */
	public boolean getMapLocked(){
		return mapLocked;
	}
	
	/**
	 * 获取地图的覆盖物对象列表
	 */
	public HashMap getOverlays(){
		return overlays;
	}
	
	/**
	 * 得到布局层
	 * @return
	 */
	public MarkupPage getLayer() {
		return layer;
	}
	
	/**
	 * 得到布局层内的内容
	 * @return
	 */
	public Vector getLayerItems() {
		Vector result;
		// When no layer exists yet, a screen-sized one becomes both layer and currentLayer, with a
		// new empty entries vector.
		if (layer != null) {
			if (layer.entries == null) {
				layer.entries = new Vector();
			}
			result = layer.entries;
		} else {
			currentLayer = layer = new MarkupPage(ScreenConfig.screenWidth, ScreenConfig.availableHeight, 0);
			result = layer.entries = new Vector();
		}
		return result;
	}
	
	public void registerMap(){
		LayoutManager.getInstance().createViewFor(this);

	}
	
	public void unregisterMap(){
		LayoutManager.getInstance().createViewFor(this);

	}

	@Override
	public Object invoke(BackProcessor proc, String event, int code, Object data) {
		// Without a layout source the event is dropped and null is returned; otherwise the source
		// must be a MapViewLayout.
		if(getLayoutSource() == null)
			return null;
		
		MapViewLayout layout = (MapViewLayout)getLayoutSource();
			
  		return layout.handleEvent(proc, event, code, data);
	}

	protected void addOverlay(StyledView view) {
		// Only MapPoint views are kept, keyed by point id; a repeated id replaces the earlier
		// overlay.
		if(view != null && view instanceof MapPoint){
			this.overlays.put(((MapPoint)view).getPointId(), (MapPoint)view);
		}
		
	}

	/**
	 * 解析页面节点：head中的脚本、样式与标题，以及body中的内容
	 */
	@Override
	public void attach(Object node, BackProcessor proc) {
		super.attach(node,proc);
		// The layer must exist before parseBody, which sets layer.id and adds items to it.
		currentLayer = layer = new MarkupPage(ScreenConfig.screenWidth, ScreenConfig.availableHeight, 0);		
		// Children are processed only for an msc or html root, matched without regard to case; any
		// other root gets just the id, layer and pruning steps below.
		if (StringUtil.equalsIgnoreCase(XmlUtil.getTagName(node), "msc") || StringUtil.equalsIgnoreCase(XmlUtil.getTagName(node), "html")) {//判断该node节点为根节点
			int childCount = XmlUtil.getChildCount(node);//得到子节点的数量
			for (int i = 0; i < childCount; i++) {//遍历子元素
				Object child = XmlUtil.getChild(node, i);
				if (XmlUtil.isElement(child)) {//如果子元素是一个节点
					// 全部转换为小写处理
					String name = XmlUtil.getTagName(child).toLowerCase();
					if("head".equals(name)){
						pendingMessage = panel.collectInlineScripts(child, null);//收集头部定义的内联功能列表
						waitingHeader = panel.collectStyles(child, null);//收集头部定义的内联样式列表
						TableData titleNode = XmlUtil.getChildElement(child, "title");//获取子节点的标题
						if (titleNode != null) {
							title = XmlUtil.getText(titleNode);
						}
					}else if("body".equals(name)){
						parseBody(child);//处理body中的数据
					}
				}
			}
			setOrientationFrom(node);
		}		
		// The root's id replaces any body id that parseBody stored and is the name registered for
		// the script handle; layer.id keeps the body's value.
		id = XmlUtil.getAttribute(node,"id");//获取该节点的id属性值
		ScriptBridge.registerName(handle, id);		
		// The layer is added only after parsing; then the layer and this page both lose their
		// components whose priority is not 4.
		this.visit(layer);
		
		layoutPictureItem(layer);
		layoutPictureItem(this);		

	}
	
	@Override
	public void layoutAll() {
		super.layoutAll();
		this.registerMap();
	}

	@Override
	public void createHandle(Object node, Object name) {
		handle = UiManager.getInstance().cache.process(
				105, this,
				new Object[] { node, name });
	}

	
	public void handleOverlayEvent(String overlayId, String event ){
		StyledView overlay = (StyledView)overlays.get(overlayId);
		if(overlay != null && overlay instanceof MapPoint){
			MapPoint point = (MapPoint)overlay;
			String onclickUrl = point.getHref();
			// A click with a non-empty href starts navigation: a plain name becomes a named
			// RequestTask and anything else a simple task built from the URL, both under the
			// account alias and aimed at the point's target. A long click fires the point's
			// handler or callback when either is set; unknown ids and other events do nothing.
			if (event.equals("onClick") && !StringUtil.isEmpty((Object) onclickUrl)) {
				BaseRequest req;
				if (StringUtil.isPlainName(onclickUrl)) {
					RequestTask task = RequestFactory.createTask(SettingsStore.accountAlias);
					task.setName(onclickUrl);
					req = task;
				} else {
					req = RequestFactory.createSimpleTask(onclickUrl, SettingsStore.accountAlias);
				}

				req.setTarget(point.getTarget());
				UiManager.getInstance().navigate(req);
			}else if(event.equals("onLongClick") && (!StringUtil.isEmpty(point.onLongClick) || !StringUtil.isEmpty(point.onLongClickCallback))){
				this.fireEvent(point.onLongClick, point.onLongClickCallback);
			}
		}
	}

	
	public boolean getShowLocation() {
		return showLocation;
	}
	
	public void setShowLocation(boolean showLocation){
		this.showLocation = showLocation;
	}

	@Override
	public void dispose() {
		layer = null;
		super.dispose();
		if(overlays != null){
			overlays.clear();
			overlays = null;
		}
		// The map view is disposed only when it is the layout's first child; then the layout and
		// this page are unlinked from each other.
		if(getLayoutSource() != null){
			MapViewLayout layout = (MapViewLayout)getLayoutSource();
			if(layout.getChildAt(0) instanceof BaiduMapView){
				BaiduMapView mapView = (BaiduMapView)layout.getChildAt(0);
				if(mapView != null){
					mapView.dispose();
				}
			}
			layout.setModel((AbstractComponent) null);	
			setLayoutSource((LayoutProvider) null);
		}
		if (mapCache != null) {
			mapCache.clear();
		}
		PlatformUtil.removeHandler("mapactivity");
		StringUtil.reset();
	}

	public void setMapLocked(boolean b) {
		mapLocked = b;
		
	}

	/**
	 * 添加一个地图坐标
	 * @param node
	 */
	protected void addPosition(Object node){
		if (node != null) {
			MapPoint pt = new MapPoint();
			pt.loadAttributes(node);
			MarkerItem point = pt.getMapPoint();
			// The same MapPoint serves as overlay and layer item, while positions holds its marker
			// item; it is visited into the layer only once the layer's entries exist.
			positions.put(point.key, point);
			this.addOverlay(pt);
            if (layer != null) {
            	if (layer.entries != null)
            		layer.visit(pt);
            }
		}
	}
	@Override
	public void sendCommand(String msg){
        // Messages sent while loadingFlag is false are dropped, not queued.
        if (loadingFlag){
        	ScriptBridge.runAsync(msg, handle);
        }
	}
}
