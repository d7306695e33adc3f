/*
 * Itemized overlay that owns the map's marker list, draws each marker's name beside it and opens
 * the shared info window on tap. Every change to items goes through addItem or removeItem, which
 * call populate() so the base class rereads size() and createItem(). The list is locked on this
 * overlay. draw relies on the owning BaiduMapView's projection, and onTap on its activity and
 * buttons, all set in init.
 */
package com.calvolia.adapter.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.ItemizedOverlay;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.OverlayItem;
import com.calvolia.adapter.FontSizes;
import com.calvolia.adapter.ui.GraphicsHelper;
import com.calvolia.mscapp.ResourceIds;

import java.util.ArrayList;
import java.util.List;

class MarkerOverlay extends ItemizedOverlay {

    final BaiduMapView owner;

    /**
     * Every element must be a MarkerItem, since draw and onTap cast them.
     */
    List items=new ArrayList();

    /**
     * Toggle state: while true, the next tap hides the window whatever marker is tapped.
     */
    private boolean infoVisible=false;

    Paint paint=new Paint();

    public MarkerOverlay(BaiduMapView owner, Drawable marker, Context context) {

        // boundCenterBottom anchors the default icon's bottom centre on each point, and populate()
        // on the empty list readies the base class.
        super(boundCenterBottom(marker));
        this.owner=owner;
        paint.set(GraphicsHelper.defaultPaint);
        paint.setTextSize(FontSizes.getFontSizeNormal());
        populate();

    }

    /**
     * Resetting the focus index before populate keeps the base class from pointing at the removed
     * slot.
     */
    public synchronized void removeItem(OverlayItem item) {
        if(items.contains(item)) {
            items.remove(item);
            setLastFocusedIndex(-1);
            populate();
        }
    }

    /**
     * Duplicates, judged by contains, are skipped; populate runs outside the lock.
     */
    public void addItem(String key, OverlayItem item) {
        synchronized(this) {
            if(!items.contains(item)) {
                items.add(item);
            }
        }
        populate();
    }

    @Override
    protected OverlayItem createItem(int i) {
        synchronized(this) {
            return (OverlayItem)items.get(i);
        }
    }

    /**
     * Names are drawn after the icons, at each point's pixel position, in a colour picked from
     * iconIndex; unnamed items get no label.
     */
    @Override
    public void draw(android.graphics.Canvas canvas,  MapView mapView, boolean shadow) {
        super.draw(canvas, mapView, shadow);
        synchronized(this) {
            for (int i=0; i < size(); i++) {
                MarkerItem ooi=(MarkerItem)items.get(i);
                GeoPoint gp=ooi.getPoint();
                Point p=owner.projection.toPixels(gp, null);
                GraphicsHelper.setPaintColor(canvas, ooi.iconIndex, paint);
                if(ooi.name!=null) {
                    GraphicsHelper.drawAlignedText(canvas, ooi.name, p.x, p.y, 49, paint);
                }
            }
        }
    }


    /**
     * Returns false for an index past the list. Otherwise it binds click and long-click listeners
     * to the tapped item, moves the window to its point, and fills the description and phone
     * fields. Phone values "" and "null" count as absent, which hides both buttons. The first tap
     * on a marker with text shows the window, and the next tap hides it even on another marker. A
     * marker with neither description nor phone always hides it.
     */
    @Override
    protected synchronized boolean onTap(int i) {
        boolean handled=false;
        System.out.println("index:"+i);
        if((items!=null)&&(items.size()>i)) {
            MarkerItem ooi=(MarkerItem)items.get(i);
            // Normally addInfoWindow in init has built the window. This fallback inflates one that
            // does not contain the two buttons.
            if(owner.infoWindow==null) {
               LayoutInflater inflater=(LayoutInflater)owner.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
               owner.infoWindow=inflater.inflate(ResourceIds.layoutInfoWindow, null);
               owner.infoWindow.setVisibility(View.GONE);
               BaiduMapView.instance.addView(owner.infoWindow, new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT,
                       MapView.LayoutParams.WRAP_CONTENT, (ooi!=null)?ooi.getPoint():null, android.view.Gravity.BOTTOM|android.view.Gravity.CENTER_HORIZONTAL));
            }
            if(ooi!=null) {
               owner.infoWindow.setOnLongClickListener(new MarkerLongClickListener(this, ooi));
               owner.infoWindow.setOnClickListener(new MarkerClickListener(this, ooi));
               MapView.LayoutParams lp=(MapView.LayoutParams)owner.infoWindow.getLayoutParams();
               lp.point=ooi.getPoint();
               TextView textP=(TextView)owner.infoWindow.findViewById(ResourceIds.textDescription); 
               if(ooi.description!=null&&(ooi.description.length()!=0)) {
                  textP.setVisibility(View.VISIBLE);
                  textP.setText(ooi.description);
               }
               else {
                  textP.setVisibility(View.GONE);
               }
               if((ooi.phone!=null)&&(!ooi.phone.equals(""))&&(!ooi.phone.equals("null"))) {
                   TextView textR=(TextView)owner.infoWindow.findViewById(ResourceIds.textPhone);
                   textR.setText(ooi.phone);
                   owner.zoomInButton.setVisibility(View.VISIBLE);
                   owner.zoomInButton.setOnClickListener(new PhoneClickListener(this, ooi));
                   owner.zoomOutButton.setVisibility(View.VISIBLE);
                   owner.zoomOutButton.setOnClickListener(new SmsClickListener(this, ooi));
               }
               else {
                   owner.zoomInButton.setVisibility(View.GONE);
                   owner.zoomOutButton.setVisibility(View.GONE);
               }
               BaiduMapView.instance.updateViewLayout(owner.infoWindow, lp);
               // The call button's visibility stands for "has a phone number" here.
               if(((owner.zoomInButton.getVisibility()==View.GONE)&&(textP.getVisibility()==View.GONE))||infoVisible) {
                  owner.infoWindow.setVisibility(View.GONE);
                  infoVisible=false;
               }
               else {
                  owner.infoWindow.setVisibility(View.VISIBLE);
                  infoVisible=true;
               }
            }
            handled=true;
        }
        return handled;
    }

    /**
     * Read by the base class after populate(), without taking the lock.
     */
    @Override
    public int size() {
        return items.size();
    }}
