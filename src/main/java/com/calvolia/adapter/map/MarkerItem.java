/*
 * Map marker holding display fields and a position, kept both as a GeoPoint in millionths of a
 * degree and as cached double degrees. The coordinate setters parse strings with a 0 fallback,
 * replace out-of-range values with 0, and update both forms. setIcon loads a remote image and,
 * when it is a bitmap, pins its bottom centre to the point.
 */
package com.calvolia.adapter.map;

import android.graphics.drawable.BitmapDrawable;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.OverlayItem;
import com.calvolia.listener.EventSink;
import com.calvolia.runtime.StringUtil;
import com.calvolia.widget.RemoteImage;
import com.calvolia.widget.LockEventManager;
import com.calvolia.widget.PageLoader;

public class MarkerItem extends OverlayItem implements EventSink {

    public RemoteImage iconHolder;

    public String description;

    public String name;

    public String phone;

    public String snippet;

    public String style;

    public String tag;

    public String key;

    public double latitude;

    public double longitude;

    public int iconIndex;

    /**
     * The cached degrees come from the point; for example, latitudeE6 39915136 becomes 39.915136.
     */
    public MarkerItem(GeoPoint point, String name, String description) {
        super(point, name, description);
        latitude=point.getLatitudeE6()/1e6;
        longitude=point.getLongitudeE6()/1e6;
        this.name=name;
        this.description=description;
    }

    /**
     * Out-of-range longitudes become 0 before scaling, so 116.4 gives 116400000 and 200 gives 0.
     */
    public static int longitudeToE6(Double longitude) {
        return (int)((longitude>180||longitude<-180 ? 0 : longitude)*1e6);
    }

    /**
     * Latitudes beyond ±90 become 0, so 39.9 gives 39900000 and 91 gives 0.
     */
    public static int latitudeToE6(Double latitude) {
        return (int)((latitude>90||latitude<-90 ? 0 : latitude)*1e6);
    }

    /**
     * Reads from the point, not the cached field, so it reflects setLatitude and any direct change
     * to the point.
     */
    public String getLatitude() {
        return String.valueOf(getPoint().getLatitudeE6()/1e6);
    }

    synchronized public void setIconIndex(int index) {
        this.iconIndex=index;
    }

    /**
     * Called back through the sink this item passes to PageLoader in setIcon; it only marks a
     * repaint.
     */
    @Override
    public void onEvent(RemoteImage originalDoc, Object result, int eventId) {
        LockEventManager.markRepaint();
    }

    public void setKey(String key) {
        this.key=key;
    }

    public String getLongitude() {
        return String.valueOf(getPoint().getLongitudeE6()/1e6);
    }

    synchronized public void setDescription(String desc) {
        this.description=desc;
    }

    synchronized public void setSnippet(String snippet) {
        this.snippet=snippet;
    }

    synchronized public void setName(String name) {
        this.name=name;
    }

    /**
     * For example, "190" gives 0, "abc" gives 0 through the parse fallback, and "116.5" sets
     * 116500000 on the point.
     */
    synchronized public void setLongitude(String longitude) {
        Double tmpL=StringUtil.parseDouble(longitude, 0);
        this.longitude=(tmpL>180||tmpL<-180?0:tmpL);
        getPoint().setLongitudeE6((int)(this.longitude*1000000));
    }

    /**
     * Same rule for latitude with ±90, so "-95" gives 0 and "39.9" sets 39900000.
     */
    synchronized public void setLatitude(String latitude) {
        Double tmpL=StringUtil.parseDouble(latitude, 0);
        this.latitude=(tmpL>90||tmpL<-90?0:tmpL);
        getPoint().setLatitudeE6((int)(this.latitude*1000000));
    }

    /**
     * Bounds (-w/2, -h, w/2, 0) put the image's bottom centre on the point; a 32x48 icon spans
     * -16..16 across and -48..0 up. A non-bitmap image clears the item's own marker, and a null
     * holder changes nothing.
     */
    synchronized public void setIcon(String url) {
        iconHolder=PageLoader.loadIcon(url, this, 0);
        if(iconHolder!=null) {
            if((iconHolder.image!=null)&&(iconHolder.image instanceof BitmapDrawable)) {
                BitmapDrawable marker=(BitmapDrawable)iconHolder.image;
                int x=marker.getIntrinsicWidth();
                int y=marker.getIntrinsicHeight();
                marker.setBounds(-(x/2), -y, x/2, 0);
                setMarker(marker);
            }
            else {
                setMarker(null);
            }
        }
    }

    synchronized public void setPhone(String p) {
        this.phone=p;
    }

    synchronized public void setTag(String tag) {
        this.tag=tag;
    }

    synchronized public void setStyle(String style) {
        this.style=style;
    }
}
