/*
 * Builds the map screen for a MapPage model and serves its script calls. The constructor creates
 * the map view, re-initialises it with the model and makes it fill this layout. It then adds a
 * transparent absolute container inside the map view and places the model's visible Paragraph
 * layer items in it, with positions and sizes resolved from screen percentages. Later, handleEvent
 * dispatches named map operations by string. It reads and writes the model's mapParams, positions,
 * overlays and layer, and drives the shared BaiduMapView instance.
 */
package com.calvolia.adapter.ui.androidLayout;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.LinearLayout;

import com.baidu.mapapi.MapView;
import com.baidu.mapapi.Overlay;
import com.calvolia.adapter.MscLogger;
import com.calvolia.adapter.PlatformUtil;
import com.calvolia.adapter.map.BaiduMapView;
import com.calvolia.adapter.map.CircleOverlay;
import com.calvolia.adapter.map.RouteLineOverlay;
import com.calvolia.display.ScreenConfig;
import com.calvolia.listener.BackProcessor;
import com.calvolia.mscapp.MscMain;
import com.calvolia.runtime.StringUtil;
import com.calvolia.script.SearchObject;
import com.calvolia.widget.AbstractComponent;
import com.calvolia.widget.EventRouter;
import com.calvolia.widget.HtmlBuilder;
import com.calvolia.widget.MapPoint;
import com.calvolia.widget.MapPage;
import com.calvolia.widget.ObjectProxy;
import com.calvolia.widget.Paragraph;
import com.calvolia.widget.StyledView;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * Hosts the map for a MapPage model, with a transparent absolute layout above it that holds
 * positioned overlay elements.
 */
public class MapViewLayout extends BaseView {
	/**
	 * Main-looper handler. MapMessageHandler removes pending messages through this field, which
	 * refers to that same handler.
	 */
	MapMessageHandler handler = new MapMessageHandler(this, Looper.getMainLooper());
	/**
	 * Stays null unless the model is a MapPage and create returned a view.
	 */
	private BaiduMapView mapView;
	/**
	 * Container for positioned overlay elements, returned by getContentLayout. It stays null when
	 * no map was set up.
	 */
	private AbsoluteLayout absoluteLayout;


	public MapViewLayout(Context c, AbstractComponent element) {
		super(c, element);
		setupMapView(c, element);
	}

	/**
	 * Prepares a possibly reused map view for this model. It removes all children of whatever
	 * parent still holds the map, not only the map itself, and then removes the map's own
	 * children. Finally it marks the map initialised and calls init with the model. Detaching
	 * first matters because addView throws when a view already has a parent.
	 */
	private void resetView(Context context, BaiduMapView v, MapPage mapview) {
		if (v == null) {
			return;
		}
		if (v.getParent() != null) {
			ViewGroup p = (ViewGroup) v.getParent();
			p.removeAllViews();
		}
		v.removeAllViews();
		v.setInitialized(true);
		v.init(mapview, v);
	}

	/**
	 * Only MapPage models get a map. For any other model, or when create returns null, the
	 * layout stays empty and getContentLayout returns null.
	 */
	private void setupMapView(Context context, AbstractComponent openmap) {
		// 如果不是属于地图模式
		if (!(openmap instanceof MapPage)) {
			return;
		}
		// Creation needs the current activity and the app signature. A null result leaves this
		// layout empty.
		mapView = BaiduMapView.create(MscMain.getActivity(),PlatformUtil.appSignature);
		if (mapView == null) {
			return;
		}
		resetView(context, mapView, (MapPage) openmap);
		// Clears this layout so the map becomes its only child.
		removeAllViews();
		MapView.LayoutParams param = new MapView.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, 0, 0, 3);
		addView(mapView, param);
		mapView.setVisibility(View.VISIBLE);
		mapView.requestFocus();

		// Adding the container after the map is initialised places it after the map's existing
		// children in drawing order.
		attachContainer(context, openmap);
	}


	/**
	 * Turns each visible Paragraph in the model's layer items into an ElementLayout inside the
	 * container. Hidden items and items that are not Paragraphs are skipped, but every item must
	 * be a StyledView or the cast fails. A percent value of -1 skips recomputation and keeps the
	 * stored pixel value.
	 */
	private void addPositionViews(Context context, MapPage mapView) {
		Vector items = mapView.getLayerItems();
		int size = items.size();
		for (int index = 0; index < size; index++) {
			StyledView element = (StyledView) items.elementAt(index);
			if (!(element instanceof Paragraph) || !element.isVisible()) {
				continue;
			}
			Paragraph sliderElement = (Paragraph) element;

			// Example: percentX 25 on a 720-pixel-wide screen gives posX 25 * 720 / 100 = 180. The
			// x position is gated by needsRelayout, while the y position below is gated by
			// needsRedraw.
			if (sliderElement.needsRelayout()
					&& sliderElement.percentX != -1) {

				sliderElement.posX = (int) (sliderElement.percentX
						* ScreenConfig.screenWidth / 100);
			}
			if (sliderElement.needsRedraw
					&& sliderElement.percentY != -1) {

				sliderElement.posY = (int) (sliderElement.percentY
						* ScreenConfig.screenHeight / 100);
			}

			// 如果是相对屏幕设置的是百分比则对宽度和高度重新设置，通过百分比计算真实宽度和高度。
			if (sliderElement.widthIsPercent
					&& sliderElement.widthPercent != -1) {

				// 宽度是百分比
				int parentWidth = HtmlBuilder.getPercentBaseWidth((StyledView) sliderElement);
				// The base width comes from HtmlBuilder for this element; a base of 600 at 50
				// percent gives an inner width of 300. Height follows the same rule with the
				// percent base height.
				sliderElement.setInnerWidth((int) (parentWidth
						* sliderElement.widthPercent / 100));
			}

			if (sliderElement.heightIsPercent
					&& sliderElement.heightPercent != -1) {

				int parentHeight = HtmlBuilder.getPercentBaseHeight(sliderElement);
				// 高度是百分比
				sliderElement.setInnerHeight((int) (parentHeight
						* sliderElement.heightPercent / 100));
			}

			// Percent-width elements lay out at their resolved inner width. Others lay out at the
			// screen width minus their horizontal extra: with a 720 screen, outer width 220 and
			// inner width 200, the call is layout(700).
			if (sliderElement.widthIsPercent
					&& sliderElement.widthPercent != -1) {

				sliderElement.layout(sliderElement.getInnerWidth());
			} else {

				sliderElement
						.layout((ScreenConfig.screenWidth - (sliderElement
										.getOuterWidth() - sliderElement
										.getInnerWidth())));
			}


			sliderElement.setWrapped(true);
			ElementLayout layout = new ElementLayout(context, sliderElement);
			layout.setBackgroundColor(Color.alpha(0));
			// Size is read after layout, and position comes from posX and posY, so the percent
			// steps above must run first.
			AbsoluteLayout.LayoutParams param2 = new AbsoluteLayout.LayoutParams(
					sliderElement.getWidth(), sliderElement.getHeight(),
					sliderElement.posX, sliderElement.posY);
			absoluteLayout.addView(layout, param2);
			// The element paints into its layout only after that layout has been added to the
			// container.
			sliderElement.paintContent(layout);
		}
	}

	/**
	 * Creates the transparent container and adds it to the map view at wrap-content size. This
	 * class calls it only from setupMapView, after mapView is known to be non-null, so on that
	 * path the check passes.
	 */
	private void attachContainer(Context context, AbstractComponent openmap) {

		absoluteLayout = new MapContainerLayout(this, context);
		absoluteLayout.setBackgroundColor(Color.alpha(0));
		LinearLayout.LayoutParams absolutePara = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		if (mapView != null) {
			mapView.addView(absoluteLayout, absolutePara);
			if (openmap instanceof MapPage) {
				addPositionViews(context, (MapPage) openmap);
			}
		}
	}

	@Override
	public AbsoluteLayout getContentLayout() {
		return absoluteLayout;
	}

	/**
	 * Performs one script-level map operation chosen by method name and returns its result. It
	 * returns null for setters, for unknown names, and when the model or the shared BaiduMapView
	 * instance is missing. It uses the static BaiduMapView.getInstance, not this layout's mapView
	 * field. args is cast per method: a String for the string setters, a String[] whose first two
	 * entries are used for createPosition and moveto, and the matching object type for draw and
	 * clear calls.
	 */
	public Object handleEvent(BackProcessor processor, String method, int eventType, Object args) {

		if (getModel() == null || BaiduMapView.getInstance() == null) {
			MscLogger.log("DHMapViewLayout",
					"HandleEvent return null because Frame_MapView or DHMapView is null ");
			return null;
		}
		MapPage mapFrame = (MapPage) getModel();
		BaiduMapView dhMapView = BaiduMapView.getInstance();
		if (method.equals("longitude")) {
			// A blank stored value is filled once from the map's current longitude, and the stored
			// string is returned from then on. The latitude getter works the same way.
			if (StringUtil.isEmpty(mapFrame.mapParams.get("longitude"))) {
				mapFrame.mapParams.put("longitude",
						String.valueOf(dhMapView.longitude));
			}
			return mapFrame.mapParams.get("longitude");
		} else if (method.equals("setLongitude")) {
			// The new longitude is paired with the stored latitude; setLatitude does the reverse.
			dhMapView.moveTo((String) args,
					(String) mapFrame.mapParams.get("latitude"));
		} else if (method.equals("latitude")) {
			if (StringUtil.isEmpty(mapFrame.mapParams.get("latitude"))) {
				mapFrame.mapParams.put("latitude",
						String.valueOf(dhMapView.latitude));
			}
			return mapFrame.mapParams.get("latitude");
		} else if (method.equals("setLatitude")) {
			dhMapView.moveTo((String) mapFrame.mapParams.get("longitude"),
					(String) args);
		} else if (method.equals("createPosition")) {
			// Only builds the point. It is registered and shown by drawPosition.
			return new MapPoint(((String[]) args)[0], ((String[]) args)[1]);
		} else if (method.equals("drawPosition")) {
			if(args != null){
				MapPoint mapPoint = (MapPoint) args;
				// Registers the point under its id in positions and overlays, draws it by id, and
				// adds it to the layer when there is one.
				mapFrame.positions.put(mapPoint.getPointId(),
						mapPoint.getMapPoint());
				mapFrame.getOverlays().put(mapPoint.getPointId(), mapPoint);
				dhMapView.drawPosition(mapPoint.getPointId());
				if (mapFrame.getLayer() != null) {
					mapFrame.getLayer().addPoint(mapPoint);
				}
			}
		} else if (method.equals("clearPosition")) {
			MapPoint mapPoint = (MapPoint) args;
			mapFrame.getOverlays().remove(mapPoint.getPointId());
			dhMapView.clearPosition(mapPoint.getPointId());
			if (mapFrame.getLayer() != null)
				mapFrame.getLayer().removePoint(mapPoint);
		} else if (method.equals("drawRoute")) {
			if(args != null){
				ObjectProxy mapProxy = (ObjectProxy)args;
				// The proxy is cached by title in the static mapCache, and drawRoute is given only
				// the title. clearRoute caches it the same way before clearing.
				MapPage.mapCache.put(mapProxy.getTitle(), mapProxy);
				dhMapView.drawRoute(mapProxy.getTitle());
			}
			
		} else if (method.equals("clearRoute")) {
			ObjectProxy mapProxy = (ObjectProxy)args;
			MapPage.mapCache.put(mapProxy.getTitle(), mapProxy);
			dhMapView.clearRoute(mapProxy.getTitle());
		} else if (method.equals("snapshot")) {
			// 设置截屏的Snapshot文件路径
			Bitmap bm = dhMapView.captureBitmap();
			// Without a bitmap the method returns null and writes no file.
			if (bm == null) {
				return null;
			}
			FileOutputStream out = null;
			try {
				out = new FileOutputStream("/sdcard/snapshot.png");
				// PNG is lossless, so the quality value 90 has no effect. On success the file path
				// is returned. Any exception is printed, and null is returned after the stream is
				// closed in finally.
				bm.compress(Bitmap.CompressFormat.PNG, 90, out);
				return "/sdcard/snapshot.png";
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					if (null != out) {
						out.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			return null;
		} else if (method.equals("moveto")) {
			dhMapView.moveTo(((String[]) args)[0], ((String[]) args)[1]);
		} else if (method.equals("scale")) {
			// Returns whatever refreshZoomLevel gives. setScale applies a new scale and records it
			// under "scale" in mapParams.
			return dhMapView.refreshZoomLevel();
		} else if (method.equals("setScale")) {
			dhMapView.setScale((String) args);
			mapFrame.mapParams.put("scale", (String) args);
		} else if (method.equals("clearObject")) {
			dhMapView.reset(false);
		} else if (method.equals("createSearch")) {
			return new SearchObject(new EventRouter());
		} else if (method.equals("drawLine")) {
			if(args != null){
				dhMapView.addOverlay((RouteLineOverlay) args);
			}
		} else if (method.equals("drawCircle")) {
			if(args != null){
				dhMapView.addOverlay((CircleOverlay) args);
			}
		} else if (method.equals("clearLine")) {
			if(args != null){
				dhMapView.removeOverlay((RouteLineOverlay) args);
			}
		} else if (method.equals("clearCircle")) {
			if(args != null){
				dhMapView.removeOverlay((CircleOverlay) args);
			}
		} else if (method.equals("setshowlocation")) {
			if(args != null){
				// Boolean.valueOf gives true only for "true" in any letter case, so any other
				// string turns location display off.
				mapFrame.setShowLocation(Boolean.valueOf((String) args));
				dhMapView.enableLocation(mapFrame.getShowLocation());
			}
		} else if (method.equals("showlocation")) {
			return mapFrame.getShowLocation();
		} else if (method.equals("setClick")) {
			// args must be a Boolean. The lock state is returned after it is set.
			mapFrame.setMapLocked(((Boolean) args));
			return mapFrame.getMapLocked();
		} else if (method.equals("mode")) {
			return dhMapView.getMapId();
		} else if (method.equals("setMode")) {
			dhMapView.setMode((String) args);
			mapFrame.mapParams.put("mode", (String) args);
		}
		else if (method.equals("drawOverlay")) {
			// The instanceof test makes any other object a silent no-op; drawLine and drawCircle
			// cast directly instead.
			if(args != null && (args instanceof Overlay)){
				dhMapView.addOverlay((Overlay) args);
			}
		}else if (method.equals("clearOverlay")) {
			if(args != null && (args instanceof Overlay)){
				dhMapView.removeOverlay((Overlay) args);
			}
		}
		return null;
	}

	
}
