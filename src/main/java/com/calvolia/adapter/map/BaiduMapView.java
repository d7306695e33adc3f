/*
 * Keeps one shared Baidu map view per process, set up from a MapPage by init() and torn down by
 * dispose() and the static destroy(). Callers use it directly or through processBack, which maps
 * string commands onto methods. Many of those methods only wrap their arguments in a Message for
 * MapHandler on the main looper. createPosition, drawPosition and reset change positions and
 * overlays directly. init() must run before the rest, since it sets config, controller,
 * projection, overlays, markerOverlay and the buttons that MarkerOverlay.onTap later shows.
 * dispose saves the map centre to the "map" preferences, and init reads it back as a fallback
 * position.
 */
package com.calvolia.adapter.map;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.CoordinateConvert;
import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MapActivity;
import com.baidu.mapapi.MapController;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.MyLocationOverlay;
import com.baidu.mapapi.Overlay;
import com.baidu.mapapi.Projection;
import com.baidu.mapapi.RouteOverlay;
import com.baidu.mapapi.TransitOverlay;
import com.calvolia.adapter.MscLogger;
import com.calvolia.adapter.PlatformUtil;
import com.calvolia.adapter.gps.BaiduGpsManager;
import com.calvolia.adapter.ui.androidLayout.TouchLayout;
import com.calvolia.display.ScreenConfig;
import com.calvolia.display.Strings;
import com.calvolia.listener.BackProcessor;
import com.calvolia.listener.Disposable;
import com.calvolia.mscapp.MscMain;
import com.calvolia.mscapp.ResourceIds;
import com.calvolia.runtime.StringUtil;
import com.calvolia.widget.MapStatusSink;
import com.calvolia.widget.MapPage;
import com.calvolia.widget.UiManager;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

/**
 * A single shared map view, made by create()/getInstance() and cleared by destroy(). Most
 * operations only post a message to MapHandler on the main looper, so they take effect after the
 * call returns.
 */
public class BaiduMapView extends MapView implements BackProcessor, Disposable {

    /**
     * Created once by create() and kept after destroy(), so a later create() reuses this manager
     * and the key it was started with.
     */
    public static BMapManager mapManager;

    /**
     * The single view handed out by create()/getInstance(). init() overwrites it with its map
     * argument, and destroy() sets it back to null.
     */
    static volatile BaiduMapView instance=null;

    TransitOverlay transitOverlay;

    GeoPoint centerPoint;

    /**
     * Set in init() and read by MarkerOverlay.draw to turn each marker's point into pixels for its
     * label.
     */
    Projection projection;

    String mapMode;

    private SharedPreferences prefs;

    public double latitude;

    public double longitude;

    /**
     * Static, so it outlives any one view; dispose empties it and sets it to null.
     */
    public static volatile Vector sessionList=null;

    /**
     * Bubble view shown by MarkerOverlay.onTap above a tapped marker. addInfoWindow builds it
     * hidden, or onTap inflates it if it is still null.
     */
    View infoWindow;

    /**
     * Passed to UiManager by releaseToken and then cleared.
     */
    public String token=null;

    /**
     * Fallback centre, used when neither the page parameters nor the saved preferences give a
     * usable position. saveCenter overwrites it with the geo point at the screen centre.
     */
    Double centerLatitude=39.915136;

    Double centerLongitude=116.403865;

    Drawable markerIcon=null;

    List overlays=null;

    /**
     * Holds the markers copied from config.positions. reset() replaces it with an empty overlay.
     */
    MarkerOverlay markerOverlay=null;

    /**
     * Carries the call icon. onTap shows it only for markers with a phone number and makes it dial
     * that number; zoomOutButton does the same with the SMS icon.
     */
    ImageButton zoomInButton=null;

    ImageButton zoomOutButton=null;
    
    /**
     * Set by setCallback and dropped after the first touch in onTouchEvent, so each setCallback
     * leads to one selection notification from touch.
     */
    private TouchLayout callback;

    private MapStatusSink statusSink;

    /**
     * Zoom applied by init and prepareShow. init clamps it to 1–21, while setScale stores it as
     * parsed.
     */
    private int zoomLevel=12;

    /**
     * Read from the page's "open" parameter only when showlocation is true. GPS is started only
     * when both hold.
     */
    boolean gpsOpen=true;

    private boolean queryFlag=false;

    private boolean resetFlag=false;

    private boolean showLocation=false;

    /**
     * Whether GPS was already on at init. dispose stops GPS only if it was off then, reset was
     * requested, and it is on now.
     */
    private boolean gpsEnabled=false;

    /**
     * While true, init calls initMapActivity, and it becomes false once that succeeds. dispose
     * sets it from mapManager.stop(), so a later init can repeat the setup.
     */
    private boolean mapActivityInit=true;

    /**
     * Copy of the last event passed to handleTouchAsync, kept for the CenterQueryThread it starts.
     */
    MotionEvent lastTouchEvent=null;

    private TouchOverlay centerMarkerOverlay;

    MapPage config;

    MapController controller;

    RouteOverlay routeOverlay;

    MyLocationOverlay myLocationOverlay;

    /**
     * Built at construction on the main looper, so posted messages are handled on the UI thread.
     * init rebuilds it if it has been nulled.
     */
    volatile MapHandler handler=new MapHandler(this,Looper.getMainLooper());

    MapActivity activity;

    /**
     * Keeps the context as activity only when it is a MapActivity. The zoom buttons, info window,
     * preferences and GPS dialog all go through activity.
     */
    private BaiduMapView(Context context,String mapKey) {
        super(context);
        if(context instanceof MapActivity) {
            activity=(MapActivity)context;
        }
    }

    /**
     * Builds the map manager and view only on the first call. Later calls return the existing
     * instance and ignore their context and key until destroy() clears it.
     */
    public static BaiduMapView create(Context context, String mapKey) {
        if(instance==null) {
            if(mapManager==null) {
                mapManager=new BMapManager(context);
                mapManager.init(mapKey, new MapGeneralListener());
            }
            instance=new BaiduMapView(context, mapKey);
        }
        return instance;
    }

    /**
     * Converts a WGS84 position to Baidu coordinates, treating x as latitude and y as longitude.
     * For example, "39.9","116.4" become E6 values 39900000 and 116400000 before conversion. The
     * result comes back as {latitude, longitude} in degrees; unparsable input takes
     * StringUtil.parseDouble's fallback of 0.
     */
    public static String[] convertCoordinate(String x, String y) {
        GeoPoint pt=new GeoPoint((int)(StringUtil.parseDouble(x, 0)*1000000), (int)(StringUtil.parseDouble(y, 0)*1000000));
        GeoPoint cpt=CoordinateConvert.bundleDecode(CoordinateConvert.fromWgs84ToBaidu(pt));
        return new String[]{
            String.valueOf(cpt.getLatitudeE6()/1e6),
            String.valueOf(cpt.getLongitudeE6()/1e6)
        };
    }

    /**
     * Creates the instance on demand, using the main activity as context and
     * PlatformUtil.appSignature as the map key.
     */
    public static BaiduMapView getInstance() {
        if(instance==null) {
            instance=create(MscMain.getActivity(), PlatformUtil.appSignature);
        }
        return instance;
    }

    /**
     * Static teardown: empties the overlays and marker items, hides the view and removes its
     * children, then clears instance. The next create() therefore builds a fresh view.
     */
    public static void destroy() {
        BaiduMapView map=BaiduMapView.instance;
        if(map!=null) {
            map.setOnTouchListener(null);
            map.setOnFocusChangeListener(null);
            map.centerMarkerOverlay=null;
            if(map.routeOverlay!=null) {
                map.overlays.remove(map.routeOverlay);
                map.routeOverlay=null;
            }
            if(map.transitOverlay!=null) {
                map.overlays.remove(map.transitOverlay);
                map.transitOverlay=null;
            }
            if(map.overlays!=null) {
                map.overlays.clear();
                map.overlays=null;
            }
            if(map.markerOverlay!=null) {

               if(map.markerOverlay.items!=null) {
                   map.markerOverlay.items.clear();
                   map.markerOverlay.items=null;
               }
               map.markerOverlay=null;
            }
            BaiduMapView.instance.setVisibility(GONE);
            BaiduMapView.instance.removeAllViews();
            BaiduMapView.instance.removeAllViewsInLayout();
            BaiduMapView.instance=null;
        }
    }

    /**
     * Builds the two buttons placed in the info window. It must run before addInfoWindow, which
     * adds them, and before any marker tap, which shows or hides them.
     */
    private void createZoomButtons() {
        zoomInButton=new ImageButton(activity);
        Bitmap zin=BitmapFactory.decodeResource(getResources(), ResourceIds.drawableCall);
        zoomInButton.setImageBitmap(zin);
        zoomInButton.setAdjustViewBounds(true);
        zoomOutButton=new ImageButton(activity);
        Bitmap zout=BitmapFactory.decodeResource(getResources(), ResourceIds.drawableSms);
        zoomOutButton.setImageBitmap(zout);
        zoomOutButton.setAdjustViewBounds(true);
    }

    /**
     * Inflates the info window hidden and anchors it at the bottom centre with no geo point yet;
     * MarkerOverlay.onTap supplies the point later.
     */
    private void addInfoWindow() {
        LayoutInflater inflater=(LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
        infoWindow=inflater.inflate(ResourceIds.layoutInfoWindow, null);
        // Both buttons below are inserted at index 0, zoomOut first, so the final order is zoomIn,
        // zoomOut, then the layout's own children.
        infoWindow.setVisibility(View.GONE);
        ((LinearLayout)infoWindow).addView(zoomOutButton, 0);
        ((LinearLayout)infoWindow).addView(zoomInButton, 0);
        BaiduMapView.instance.addView(infoWindow, new MapView.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, null, Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL));
        infoWindow.setOnTouchListener(new NoOpTouchListener(this));
    }

    /**
     * Copies every stored position into markerOverlay. MarkerOverlay.addItem skips items it
     * already holds, so a repeated init does not duplicate markers.
     */
    private void addSavedMarkers() {
        if(config.positions!=null) {
            Enumeration markers=config.positions.elements();
            while(markers.hasMoreElements()) {
                MarkerItem marker=(MarkerItem)markers.nextElement();
                markerOverlay.addItem(marker.key, marker);
            }
        }
    }

    /**
     * Posts message 10 to MapHandler; init and prepareShow call it.
     */
    private synchronized void requestRefresh() {
        Message ms=Message.obtain();
        ms.what=10;
        handler.sendMessage(ms);
    }

    /**
     * Takes the geo point under the screen centre, for example pixel (360, 640) on a 720x1280
     * screen. It stores the point as strings under "centerLati"/"centerLong" in the "map"
     * preferences, where init reads it back. It needs the projection and activity, so dispose
     * calls it before clearing state.
     */
    private void saveCenter() {
        GeoPoint point=BaiduMapView.instance.getProjection().fromPixels(ScreenConfig.screenWidth/2, ScreenConfig.screenHeight/2);
        this.centerLatitude=point.getLatitudeE6()/1e6;
        this.centerLongitude=point.getLongitudeE6()/1e6;

        prefs=activity.getSharedPreferences("map", android.content.Context.MODE_PRIVATE);
        SharedPreferences.Editor sfeditor=prefs.edit();
        sfeditor.putString("centerLati", this.centerLatitude.toString());
        sfeditor.putString("centerLong", this.centerLongitude.toString());
        sfeditor.commit();
    }

    /**
     * Posts message 14 carrying the current callback.
     */
    private void notifyCallback() {
        Message msg=Message.obtain();
        msg.what=14;
        msg.obj=callback;
        handler.sendMessage(msg);
    }

    /**
     * MotionEvent.obtain copies the event because the framework recycles the original after
     * dispatch. The copy stays in lastTouchEvent for the CenterQueryThread started here.
     */
    synchronized public void handleTouchAsync(MotionEvent event) {
        this.lastTouchEvent=MotionEvent.obtain(event);
        CenterQueryThread ct=new CenterQueryThread(this);
        ct.start();
    }

    /**
     * Null overlays are dropped; any other overlay goes to MapHandler as message 17.
     */
    public synchronized void addOverlay(Overlay ol) {
        if(ol!=null) {
            Message msg=Message.obtain();
            msg.obj=ol;
            msg.what=17;
            handler.sendMessage(msg);
        }
    }

    /**
     * Stores sink and callback before posting, because the posted message carries the callback.
     * init also uses both when a callback is set.
     */
    public void setCallback(TouchLayout cb,MapStatusSink sink) {
        this.statusSink=sink;
        this.callback=cb;
        notifyCallback();
    }

    /**
     * The manager is started and the activity set up before config is read. The fixed mapMode
     * "glide" replaces any value config already had.
     */
    public void init(MapPage config,BaiduMapView map) {
        mapManager.start();
        if(this.mapActivityInit) {
            this.mapActivityInit=!activity.initMapActivity(mapManager);
        }
	this.config=config;
        this.config.mapMode="glide";
        MscLogger.logDebug("The worker thread id = "+Thread.currentThread().getId()+"------myHandler");
        if(handler==null) {
            handler=new MapHandler(this, Looper.getMainLooper());
        }
        markerIcon=getResources().getDrawable(ResourceIds.drawableMarker);
        HashMap map_params=this.config.mapParams;
        String cx=(String)map_params.get("latitude");
        String cy=(String)map_params.get("longitude");
        String scale=(String)map_params.get("scale");
        // scale is parsed with 12 as the fallback, truncated, then clamped to 1–21. For example,
        // "25" gives 21, and "0.5" gives 0 and then 1.
        zoomLevel=(int)StringUtil.parseDouble(scale, 12);
        if(zoomLevel<1) {
            zoomLevel=1;
        }
        else if(zoomLevel>21) {
            zoomLevel=21;
        }
        // The saved centre is read first so any failure below can fall back to it.
        // Double.parseDouble throws on a missing or non-numeric value, and an out-of-range value
        // such as latitude "95" is made to throw. All three cases reach the catch, which uses the
        // saved or default centre.
        try {
            prefs=activity.getSharedPreferences("map", android.content.Context.MODE_PRIVATE);
            centerLatitude=Double.parseDouble(prefs.getString("centerLati", String.valueOf(centerLatitude)));
            centerLongitude=Double.parseDouble(prefs.getString("centerLong", String.valueOf(centerLongitude)));
            latitude=Double.parseDouble(cx);
            longitude=Double.parseDouble(cy);

            if((latitude>90)||(latitude<-90)||(longitude>180)||(longitude<-180)){
                throw new RuntimeException();
            }
        }
        catch(Exception e) {
            latitude=centerLatitude;
            longitude=centerLongitude;
        }
        // Registers this object under "mapview" so that processBack receives commands; dispose
        // removes the registration.
        PlatformUtil.registerHandler("mapview", this);
        try {
            // The map argument replaces the shared instance, and everything below configures that
            // view.
            this.instance=map;
            if(instance!=null) {
                controller=instance.getController();
                projection=instance.getProjection();
                instance.setEnabled(true);
                instance.setClickable(true);
                controller.setZoom(zoomLevel);
                String mode=(String)map_params.get("mode");
                setMode(mode);
                overlays=instance.getOverlays();
                requestRefresh();
                // The default icon needs bounds before MarkerOverlay wraps it with
                // boundCenterBottom.
                markerIcon.setBounds(0, 0, markerIcon.getIntrinsicWidth(), markerIcon.getIntrinsicHeight());		
                if(markerOverlay==null) {
                    markerOverlay=new MarkerOverlay(this, markerIcon, activity);
                }
                addSavedMarkers();
                // These contains checks keep repeated init calls from adding the same overlay
                // twice.
                if(!overlays.contains(markerOverlay)) {
                    overlays.add(markerOverlay);
                }
                if(centerMarkerOverlay==null) {
                    centerMarkerOverlay=new TouchOverlay(this);
                }
		if(!overlays.contains(centerMarkerOverlay)) {
		    overlays.add(centerMarkerOverlay);
		}
		// The buttons must exist before addInfoWindow below puts them into the info window.
		createZoomButtons();
                if(myLocationOverlay==null) {
                    myLocationOverlay=new MyLocationOverlay(activity,this);
                }
                if(!overlays.contains(myLocationOverlay)) {
                    overlays.add(myLocationOverlay);
                }
                // Boolean.parseBoolean gives true only for "true" in any letter case. A missing
                // value disables location, and then open, query and reset keep their previous
                // values.
                showLocation=Boolean.parseBoolean((String)map_params.get("showlocation"));
                if(showLocation) {
                    this.gpsOpen=StringUtil.parseBoolean((String)map_params.get("open"), true);
                    this.queryFlag=StringUtil.parseBoolean((String)map_params.get("query"), false);
                    this.resetFlag=StringUtil.parseBoolean((String)map_params.get("reset"), false);
                }
                // With GPS off, query=true first asks the user through a dialog; otherwise the
                // settings screen opens straight away.
                if(showLocation&&gpsOpen) {
                    PlatformUtil.runGpsCommand(this, "initGPS");
                    gpsEnabled=BaiduGpsManager.isGpsEnabled();
                    if(!gpsEnabled) {
                        if(queryFlag) {
                            new AlertDialog.Builder(activity).setMessage(Strings.gpsQueryMessage).setPositiveButton(Strings.positiveButtonText,
                                    new DialogClickListener(this))
                                    .create().show();
                       }
                       else {
                            BaiduGpsManager.openSettings();
                        }
                    }
                }
                this.enableLocation(showLocation);
		addInfoWindow();
                // A callback set before init gets its selection and callback messages here, with
                // the status sink set to true.
                if(callback!=null) {
                    BaiduMapView.instance.notifySelection();
                    statusSink.setStatus(true);
                    BaiduMapView.instance.notifyCallback();
                }
                MscLogger.logDebug("The worker thread id = "+Thread.currentThread().getId());
                BaiduMapView.instance.postInvalidate();
            }
        }
        catch(Exception e) {
            e.printStackTrace();
            MscLogger.logException(e);
        }
    }

    /**
     * Posts message 12, then rebuilds overlays on the calling thread with a fresh TouchOverlay and
     * an empty MarkerOverlay. Without force, the stored positions are cleared too. With force,
     * they stay in config.positions, so drawPosition can show them again. Other overlays, the
     * location overlay included, are not re-added.
     */
    synchronized public void reset(Boolean isForce) {
        Message msg=Message.obtain();
        msg.what=12;
        msg.obj=isForce;
        handler.sendMessage(msg);
        if(overlays!=null) {
            overlays.clear();
            if(!isForce) {
                config.positions.clear();
            }
	    centerMarkerOverlay=new TouchOverlay(this);
            overlays.add(centerMarkerOverlay);
            markerOverlay=new MarkerOverlay(this, markerIcon, activity);
            overlays.add(markerOverlay);
        }
    }

    /**
     * Queued as message 16; init calls it with the page's mode parameter.
     */
    public void setMode(String md) {
        Message m=Message.obtain();
        m.what=16;
        m.obj=md;
        handler.sendMessage(m);
    }

    /**
     * Both strings go unparsed to MapHandler as message 7.
     */
    synchronized public void moveTo(String x, String y) {
        Message heigh=Message.obtain();
        heigh.what=7;
        heigh.obj=new String[]{x, y};
        handler.sendMessage(heigh);
    }

    /**
     * Stores a marker under key without drawing it; drawPosition shows it. Here x is longitude and
     * y is latitude, so ("116.4", "39.9") gives point (39900000, 116400000). A repeated key
     * replaces the stored marker.
     */
    synchronized public void createPosition(String x, String y, String key) {
        Double xx=Double.parseDouble(x);
        Double yy=Double.parseDouble(y);
        GeoPoint pt=new GeoPoint((int)(yy*1000000), (int)(xx*1000000));
        MarkerItem marker=new MarkerItem(pt,"","");
        marker.key=key;
        marker.latitude=yy;
        marker.longitude=xx;
        config.positions.put(key, marker);
    }

    /**
     * Queued as message 18.
     */
    public void removeOverlay(Overlay overlay) {
        Message m=Message.obtain();
        m.obj=overlay;
        m.what=18;
        handler.sendMessage(m);
    }

    /**
     * zoomLevel changes at once, but the map changes only when MapHandler handles message 13.
     */
    synchronized public void setScale(String scl) {
        zoomLevel=(int)StringUtil.parseDouble(scl, 12);
        Message message=Message.obtain();
        message.what=13;
        handler.sendMessage(message);
    }

    /**
     * Lets callers decide whether the next init calls initMapActivity.
     */
    public void setInitialized(boolean initialized) {
        this.mapActivityInit=initialized;
    }

    /**
     * The XML goes in a one-element array as message 4.
     */
    synchronized public void clearRoute(String xml) {
        Message m=Message.obtain();
        m.what=4;
        m.obj=new String[]{xml};
        handler.sendMessage(m);
    }

    /**
     * The flag travels as the string "true" or "false" in message 11.
     */
    synchronized public void enableLocation(boolean enable) {
        Message ms=Message.obtain();
        ms.what=11;
        ms.obj=new String[]{String.valueOf(enable)};
        handler.sendMessage(ms);
    }

    /**
     * The parameters go in a one-element array as message 3.
     */
    synchronized public void drawRoute(String params) {
        Message m=Message.obtain();
        m.what=3;
        m.obj=new String[]{params};
        handler.sendMessage(m);
    }

    /**
     * Adds a stored marker to markerOverlay and repaints. The key must have been stored by
     * createPosition first.
     */
    synchronized public void drawPosition(String key) {
        MarkerItem mark=(MarkerItem)config.positions.get(key);
        markerOverlay.addItem(key, mark);
        BaiduMapView.instance.postInvalidate();
    }

    /**
     * Posts message 2 once for each MarkerOverlay among the map's overlays, and only when key is a
     * stored position. Nothing is removed here directly.
     */
    synchronized public void clearPosition(String key) {
        List ols=BaiduMapView.instance.getOverlays();
        if(ols.size()>0) {
            for(Object o:ols) {
                if(o instanceof MarkerOverlay) {
                    System.out.print(o.getClass()+":"+o.toString());
                    if(config.positions.containsKey(key)) {
                        Message heigh=Message.obtain();
                        heigh.what=2;
                        heigh.obj=new String[]{key};
                        handler.sendMessage(heigh);
                    }
                }
            }
        }
    }

    /**
     * Leaves the drawing cache enabled, so the returned bitmap shows the view as built by
     * buildDrawingCache.
     */
    public Bitmap captureBitmap() {
        BaiduMapView.instance.setDrawingCacheEnabled(true);
        BaiduMapView.instance.buildDrawingCache();
        Bitmap bmp=BaiduMapView.instance.getDrawingCache();
        return bmp;
    }

    /**
     * Needs init to have set controller; dispose sets it back to null.
     */
    public void prepareShow() {
        BaiduMapView.instance.displayZoomControls(true);
        BaiduMapView.instance.setKeepScreenOn(true);
        requestRefresh();
        controller.setZoom(zoomLevel);
    }

    public String getMapId() {
        return mapMode;
    }

    /**
     * Reads the current zoom back from the view, so later setZoom calls keep the user's zoom.
     */
    synchronized public int refreshZoomLevel() {
        zoomLevel=BaiduMapView.instance.getZoomLevel();
        return zoomLevel;
    }

    /**
     * Dispatch code (1, 3) is queried first. Unless its result reads as "true", the token is
     * passed with code (1, 2), the queues are reset and token is cleared.
     */
    public void releaseToken() {
        Object obj=UiManager.dispatchToManager(1, 3, null, null);
        if(!Boolean.valueOf(String.valueOf(obj)).booleanValue()) {
            UiManager.dispatchToManager(1, 2, null, token);
            UiManager.getInstance().initQueues();
            this.token=null;
        }
    }

    /**
     * The first touch after setCallback sends one selection notification and drops the callback;
     * the map still handles every touch.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(callback!=null){
            this.notifySelection();
            callback=null;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Posts message 15 with the current callback, which may be null.
     */
    public void notifySelection() {
        Message msg=Message.obtain();
        msg.what=15;
        msg.obj=this.callback;
        handler.sendMessage(msg);
    }

    /**
     * saveCenter reads the projection and activity before overlays, controller and config are
     * cleared, and message 5 is posted last.
     */
    @Override
    public void dispose() {
        releaseToken();
        this.mapActivityInit=mapManager.stop();
        PlatformUtil.removeHandler("mapview");
        if(sessionList!=null) {
            sessionList.removeAllElements();
            sessionList=null;
        }
        callback=null;
        if(showLocation&&resetFlag) {
            if(!gpsEnabled) {
                if(BaiduGpsManager.isGpsEnabled()) {
                    PlatformUtil.runGpsCommand(this, "stop");
                }
            }
        }
        this.saveCenter();
        if(routeOverlay!=null) {
            overlays.remove(routeOverlay);
            routeOverlay=null;
        }
        if(transitOverlay!=null) {
            overlays.remove(transitOverlay);
            transitOverlay=null;
        }
        if(overlays!=null) {
            overlays.clear();
        }
        if(markerOverlay!=null) {
            if(markerOverlay.items!=null) {
                markerOverlay.items.clear();
            }
            markerOverlay=null;
        }
        centerPoint=null;
	controller=null;
        config=null;
        zoomInButton=null;
        zoomOutButton=null;
        Message msg=Message.obtain();
        msg.what=5;
        handler.sendMessage(msg);
    }

    /**
     * Dispatches an Object[] command. Element 0 names the method and the rest are its string
     * arguments; for example, {"moveto", "39.9", "116.4"} calls moveTo. Unknown names and
     * non-array input are ignored, and the result is always null.
     */
    @Override
    synchronized public Object processBack(Object t) {
        if(t instanceof Object[]) {
            Object[] param=(Object[])t;
            if((param!=null)&&(param.length>=1)) {
                if(param[0] instanceof String) {
                    if("createPosition".equals(param[0])) {
                        createPosition((String)param[1], (String)param[2], (String)param[3]);
                    }
                    else if("drawPosition".equals(param[0])) {
                        drawPosition((String)param[1]);
                    }
                    else if("clearPosition".equals(param[0])) {
                        clearPosition((String)param[1]);
                    }
                    else if("refresh".equals(param[0])) {
                        BaiduMapView.instance.postInvalidate();
                    }
                    else if("moveto".equals(param[0])) {
                        moveTo((String)param[1], (String)param[2]);
                    }
                    else if("drawRoute".equals(param[0])) {
                        drawRoute((String)param[1]);
                    }
                    else if("clearRoute".equals(param[0])) {
                        clearRoute((String)param[1]);
                    }
                    else if("setScale".equals(param[0])) {
                        setScale((String)param[1]);
                    }
                }
            }
        }
        return null;
    }
}
