package com.calvolia.adapter.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.a.b.b.e;
import com.a.b.b.f;
import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MKRoute;
import com.baidu.mapapi.MKRoutePlan;
import com.baidu.mapapi.MKStep;
import com.baidu.mapapi.MKWalkingRouteResult;
import com.baidu.mapapi.RouteOverlay;
import com.calvolia.mscapp.AndroidAccess;
import com.calvolia.mscapp.Host;
import com.calvolia.mscapp.ResourceIds;
import com.calvolia.script.ScriptBridge;
import com.calvolia.widget.BasePage;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowLog;

/**
 * A "mapview" page of an installed app: its map element and positions, and the page script's map
 * objects (window is the map), drawn by the map view; taps on markers and on the map; searches.
 */
@RunWith(RobolectricTestRunner.class)
public class MapPageTest {
	private static final String GLOBAL = "<msc appid=\"maps\" appname=\"Maps\" appver=\"1.0\"><home href=\"map.xml\"/></msc>";
	private static final String MAP = "<msc type=\"mapview\" id=\"m\"><head><title>Map</title><script>"
			+ "var a, b, c, l;"
			+ "function shapes(){ a = window.createPosition(116.41, 39.91); a.caption = 'Cafe'; window.addObject(a);"
			+ " b = window.createPosition(116.38, 39.89);"
			+ " c = new Circle(a, 1000); c.strokeStyle = '#FF0000'; window.addObject(c);"
			+ " l = new Line(a, b); l.strokeStyle = '#00FF00'; window.addObject(l);"
			+ " window.addObject(new Polyline([a, b]));"
			+ " window.addObject(new Polygon([a, b, window.createPosition(116.40, 39.95)]));"
			+ " Trace.warn(window.longitude + ',' + window.latitude + ',' + window.scale); }"
			+ "</script></head><body onload=\"shapes()\">"
			+ "<map longitude=\"116.4\" latitude=\"39.9\" scale=\"13\">"
			+ "<position id=\"p1\" longitude=\"116.39\" latitude=\"39.905\" label=\"Shop\" phone=\"5550100\" href=\"page2.xml\""
			+ " onLongClick=\"Trace.warn('long ' + window.scale)\">Open late</position>"
			+ "</map></body></msc>";

	private ActivityController<AndroidAccess> host;
	private BasePage page;
	private BaiduMapView map;

	@Before
	public void openMapPage() throws Exception {
		// the shared map view and its manager outlive an Activity; each test starts with new ones
		BaiduMapView.destroy();
		BaiduMapView.mapManager = null;
		Host.prepareStorage();
		Host.installApp("maps", "global.xml", GLOBAL, "map.xml", MAP,
				"page2.xml", "<msc type=\"form\"><body><span>Shop page</span></body></msc>");
		host = Host.launch("maps", null);
		page = Host.awaitFirstScreen();
		// its word over the page would take the taps
		Host.closeLicenceWarning();
		// the onload script has drawn its shapes; the map applies them on the main looper
		awaitTrace(1);
		shadowOf(Looper.getMainLooper()).idle();
		map = BaiduMapView.instance;
	}

	@After
	public void close() {
		Host.stop(host);
	}

	/** What the page scripts wrote with Trace.warn. */
	private static List<String> trace() {
		List<String> lines = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MSC_trace")) {
			lines.add(item.msg);
		}
		return lines;
	}

	/** Runs the main looper until the page scripts (some on threads of their own) have written count trace lines. */
	private static List<String> awaitTrace(int count) throws InterruptedException {
		for (int i = 0; i < 200 && trace().size() < count; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(10);
		}
		return trace();
	}

	private Object run(String script) {
		Object value = ScriptBridge.executeScript(script, page.handle);
		shadowOf(Looper.getMainLooper()).idle();
		return value;
	}

	private ShadowLegacyCanvas drawMap() {
		Canvas canvas = new Canvas(Bitmap.createBitmap(map.getWidth(), map.getHeight(), Bitmap.Config.ARGB_8888));
		map.draw(canvas);
		return Shadow.extract(canvas);
	}

	private Point pixel(double longitude, double latitude) {
		return map.getProjection().toPixels(new GeoPoint((int) Math.round(latitude * 1e6), (int) Math.round(longitude * 1e6)), null);
	}

	/** A finger taps the map at x, y: down and up go to the window, whose views offset them to the map. */
	private void tap(int x, int y) {
		Host.waitUntil(() -> !com.calvolia.widget.LockEventManager.isLockEvent(), "the window to take touches");
		int[] at = new int[2];
		map.getLocationInWindow(at);
		View window = host.get().getWindow().getDecorView();
		long t = SystemClock.uptimeMillis();
		window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at[0] + x, at[1] + y, 0));
		window.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, at[0] + x, at[1] + y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private int count(Class<?> type) {
		int n = 0;
		for (Object overlay : map.getOverlays()) {
			n += type.isInstance(overlay) ? 1 : 0;
		}
		return n;
	}

	@Test
	public void mapPageDrawsItsPositionsAndTheScriptsShapes() throws Exception {
		assertEquals("[116.4,39.9,13]", awaitTrace(1).toString());
		assertEquals(13, map.getZoomLevel());
		assertEquals(new Point(map.getWidth() / 2, map.getHeight() / 2), pixel(116.4, 39.9));
		assertEquals(1, count(CircleOverlay.class));
		assertEquals(1, count(RouteLineOverlay.class));
		assertEquals(1, count(PolylineOverlay.class));
		assertEquals(1, count(PolygonOverlay.class));

		ShadowLegacyCanvas canvas = drawMap();
		Point a = pixel(116.41, 39.91);
		Point b = pixel(116.38, 39.89);
		ShadowCanvas.CirclePaintHistoryEvent circle = canvas.getDrawnCircle(0);
		assertEquals(a.x, circle.centerX, 0.5);
		assertEquals(a.y, circle.centerY, 0.5);
		assertEquals(map.getProjection().metersToEquatorPixels(1000), circle.radius, 0.01);
		assertEquals(Color.RED, circle.paint.getColor());
		ShadowCanvas.LinePaintHistoryEvent line = canvas.getDrawnLine(0);
		assertEquals(new Point(a.x, a.y), new Point((int) line.startX, (int) line.startY));
		assertEquals(new Point(b.x, b.y), new Point((int) line.stopX, (int) line.stopY));
		assertEquals(Color.GREEN, line.paint.getColor());
		// the polyline and the polygon outline
		assertEquals(2, canvas.getPathPaintHistoryCount());

		List<String> labels = new ArrayList<String>();
		for (int i = 0; i < canvas.getTextHistoryCount(); i++) {
			ShadowCanvas.TextHistoryEvent text = canvas.getDrawnTextEvent(i);
			if (!labels.contains(text.text)) {
				labels.add(text.text);
			}
		}
		assertTrue(labels.toString(), labels.contains("Shop") && labels.contains("Cafe"));
	}

	@Test
	public void scriptMovesZoomsAndSwitchesTheMapAndRemovesShapes() throws Exception {
		run("window.moveto(116.5, 40.25); window.scale = 15; window.mode = 'satellite';");
		assertEquals(new Point(map.getWidth() / 2, map.getHeight() / 2), pixel(116.5, 40.25));
		assertEquals(15, map.getZoomLevel());
		assertEquals("116.5,40.25,15,satellite", run("[window.longitude, window.latitude, window.scale, window.mode].join()"));
		// a latitude off the globe is taken as 0
		run("window.moveto(116.5, 95)");
		assertEquals(0.0, (Double) run("window.latitude"), 0);

		run("window.delObject(c); window.delObject(l)");
		assertEquals(0, count(CircleOverlay.class));
		assertEquals(0, count(RouteLineOverlay.class));
		assertEquals(2, map.markerOverlay.size());
		// the page's view has been laid out again since the map took its overlays: each is in its list once
		run("window.addObject(b); window.delObject(a)");
		assertEquals(1, count(MarkerOverlay.class));
		List<Integer> left = new ArrayList<Integer>();
		for (Object item : map.markerOverlay.items) {
			left.add(((MarkerItem) item).getPoint().getLongitudeE6());
		}
		assertEquals("[116390000, 116380000]", left.toString());
		run("window.clearObject()");
		assertEquals(0, map.markerOverlay.size());
		assertTrue(((com.calvolia.widget.MapPage) page).positions.isEmpty());
	}

	@Test
	public void tappedMarkerShowsItsInfoItsClickFollowsTheLinkAndItsLongClickRunsScript() throws Exception {
		Point p = pixel(116.39, 39.905);
		tap(p.x, p.y - 5);
		View info = map.infoWindow;
		assertEquals(View.VISIBLE, info.getVisibility());
		assertEquals("Open late", ((TextView) info.findViewById(ResourceIds.textDescription)).getText().toString());
		assertEquals("5550100", ((TextView) info.findViewById(ResourceIds.textPhone)).getText().toString());
		assertEquals(View.VISIBLE, map.zoomInButton.getVisibility());

		info.performLongClick();
		assertEquals("long 13", awaitTrace(2).get(1));

		info.performClick();
		BasePage shop = Host.awaitFrame(page);
		assertTrue(Host.texts(shop).contains("Shop page"));
	}

	@Test
	public void tapOnTheMapGivesItsPositionToTheClickHandler() throws Exception {
		// a tap with no handler set reports nothing
		tap(map.getWidth() / 2, map.getHeight() / 2);
		run("window.onclick = function(p){ Trace.warn('at ' + p.longitude + ',' + p.latitude); };");
		tap(250, 340);
		GeoPoint at = map.getProjection().fromPixels(250, 340);
		assertEquals("at " + at.getLongitudeE6() / 1e6 + "," + at.getLatitudeE6() / 1e6, awaitTrace(2).get(1));
		assertFalse(map.infoWindow.isShown());
	}

	@Test
	public void searchesAnswerTheirHandlerWithTheServicesResult() throws Exception {
		// The map search service is a stand-in with no server: each search it takes finds nothing.
		run("var s = new Search(); s.onComplete = function(){ Trace.warn('found ' + s.searchResult.length); };"
				+ "s.searchPosition('Beijing', 'cafe'); s.searchPositionInRegion(a, '500', 'bank', 'Beijing');"
				+ "s.searchRoute(a, b, '1', 'Beijing'); s.searchRoute(a, b, '3', 'Beijing');"
				+ "var t = window.createSearch(); t.onComplete = function(){ Trace.warn('t done'); }; t.searchRoute(a, b, '9', 'Beijing');");
		awaitTrace(5);
		// the route search in an unknown mode ("9") is not started, so t never hears back
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[116.4,39.9,13, found 0, found 0, found 0, found 0]", trace().toString());
	}

	private static Object field(Object owner, String name, Object value) throws Exception {
		java.lang.reflect.Field f = owner.getClass().getDeclaredField(name);
		f.setAccessible(true);
		if (value != null) {
			f.set(owner, value);
		}
		return f.get(owner);
	}

	private static void step(MKRoute route, String text, double longitude, double latitude) throws Exception {
		MKStep step = new MKStep();
		field(step, "content", text);
		field(step, "point", new GeoPoint((int) (latitude * 1e6), (int) (longitude * 1e6)));
		((List<MKStep>) field(route, "steps", null)).add(step);
	}

	@Test
	@SuppressWarnings("unchecked")
	public void routeOfASearchIsDrawnAsARouteLine() throws Exception {
		// A walking plan as a map service answers it (the stand-in service finds none), built in the SDK's types.
		MKRoute route = new MKRoute();
		field(route, "routeType", 2);
		step(route, "Walk north", 116.41, 39.91);
		step(route, "\u5230\u8fbe\u7ec8\u70b9", 116.38, 39.89);
		step(route, "past the end", 116.0, 39.0);
		MKRoutePlan plan = new MKRoutePlan();
		field(plan, "distance", 900);
		((List<MKRoute>) field(plan, "routes", null)).add(route);
		MKWalkingRouteResult found = new MKWalkingRouteResult();
		((List<MKRoutePlan>) field(found, "plans", null)).add(plan);
		SearchAdapter search = new SearchAdapter();
		search.result = new f();
		new SearchResultListener(search).onGetWalkingRouteResult(found, 0);
		// what the page's script reads as search.searchResult[0]
		((e) page.handle).addVar("route", search.result.e(0));

		run("var steps = route.getRoutesTraffic();"
				+ "Trace.warn([route.mode, route.range, steps.length, steps[0].description].join()); window.addObject(route);");
		// the steps end at the destination: the one after it is dropped
		assertEquals("1,900,2,Walk north", awaitTrace(2).get(1));
		assertEquals(1, count(RouteOverlay.class));
		// the polyline, the polygon outline and the route
		assertEquals(3, drawMap().getPathPaintHistoryCount());

		run("window.delObject(route)");
		assertEquals(0, count(RouteOverlay.class));
	}
}
