/*
 * Gives scripts a map object. Names in mapPrototype map script reads and calls to numeric ids that
 * arrive in evalNative. Most ids forward by name to the map view through Dispatcher.invoke and
 * write any result to the stack slot sp. Property setters read their value at sp, while calls read
 * arguments from sp + 2 onward. Map points come back wrapped in MapPosition, and shapes are drawn
 * or cleared according to their script type. The script click handler is stored through ids
 * 310015/310016 and called by notifyPosition.
 */
package com.calvolia.script;

import com.a.b.b.c_2;
import com.a.b.b.e;
import com.a.b.b.f;
import com.calvolia.adapter.MscLogger;
import com.calvolia.listener.Disposable;
import com.calvolia.listener.Dispatcher;
import com.calvolia.widget.MapPoint;
import com.calvolia.widget.StyledView;

import java.util.Enumeration;

public class MapObject extends WindowObject {
   /**
    * Each entry binds a script name to a native id and a count. Property-like names (longitude,
    * latitude, onclick, scale, mode, showlocation) carry -1, while calls carry their argument
    * count, e.g. createPosition takes 2. The setter ids handled in evalNative (310003, 310005,
    * 310016 and so on) are not listed here.
    */
   private static final e mapPrototype =
      new e(_PROTOTYPE)
         .addNative("createPosition", 310006, 2)
         .addNative("drawPosition", 310007, 1)
         .addNative("clearPosition", 310008, 1)
         .addNative("getElementById", 310012, 1)
         .addNative("getElementsByName", 310013, 1)
         .addNative("snapshot", 310014, 0)
         .addNative("onclick", 310015, -1)
         .addNative("longitude", 310002, -1)
         .addNative("latitude", 310004, -1)
         .addNative("addObject", 310022, 1)
         .addNative("delObject", 310023, 1)
         .addNative("clearObject", 310024, 0)
         .addNative("moveto", 310025, 2)
         .addNative("scale", 310020, -1)
         .addNative("mode", 310030, -1)
         .addNative("searchPOI", 310026, 1)
         .addNative("createSearch", 310027, 0)
         .addNative("showlocation", 310028, -1);
   /**
    * Stays null when the constructor's view is not a Dispatcher; every view-backed id in
    * evalNative then does nothing or returns only the cached field.
    */
   Dispatcher mapView = null;
   /**
    * Written by id 310016 and read by id 310015; notifyPosition calls it only when it is non-null.
    */
   c_2 clickHandler = null;
   /**
    * longitude, latitude and scale are refreshed from the view on each read and keep their last
    * value (0.0 at first) when there is no view.
    */
   double longitude = 0.0D;
   double latitude = 0.0D;
   double scale;

   public MapObject(e application, Object view, Object extra) {
      super(application, view, extra);
      // Replaces the prototype set by the superclass, so script lookups reach mapPrototype first
      // and then its parent _PROTOTYPE.
      this.__proto__ = mapPrototype;
      this.addVar("application", application);
      if (view instanceof Dispatcher) {
         this.mapView = (Dispatcher)view;
      }

   }

   // Calls the script click handler with a position built from the given coordinates.
   public void notifyPosition(Object coordinates) {
      // Needs a handler and a String[] holding longitude at index 0 and latitude at index 1. A
      // shorter array or non-numeric text makes this throw rather than skip.
      if (this.clickHandler != null && coordinates instanceof String[]) {
         String[] values = (String[])coordinates;
         MapPoint point = new MapPoint(values[0], values[1]);
         MapPosition position = new MapPosition(point);
         position.longitude = Double.parseDouble(values[0]);
         position.latitude = Double.parseDouble(values[1]);
         // Frame layout: slots 0 and 1 hold this map, slot 2 the handler and slot 3 the new
         // position. MapPosition.fireCallback builds the same frame without the extra slot.
         f args = new f();
         args.a(0, this);
         args.a(1, this);
         args.a(2, this.clickHandler);
         args.a(3, position);
         this.clickHandler.a(args, 1, 1);
      }
   }

   @Override
   public void dispose() {
      if (this.data != null) {
         // Each stored element is disposed when it is a Disposable or a LoginApi. Other kinds are
         // only dropped by the clear below.
         Enumeration elements = this.data.elements();

         while(elements.hasMoreElements()) {
            Object element = elements.nextElement();
            if (element instanceof Disposable) {
               ((Disposable)element).dispose();
            } else if (element instanceof LoginApi) {
               ((LoginApi)element).dispose();
            }
         }

         this.data.clear();
         // Setting data to null makes a second dispose skip this block.
         this.data = null;
      }

      if (this.scopeChain != null) {
         this.scopeChain.dispose();
      }

      // Dropping the view and handler makes later evalNative calls fall back to cached values and
      // no-ops.
      this.mapView = null;
      this.clickHandler = null;
   }

   @Override
   public void evalNative(int id, f stack, int sp, int argCount) {
      Object obj;
      switch(id) {
      case 310001:
         return;
      case 310002:
         if (this.mapView != null) {
            // The view replies with text that is parsed here. A null or non-numeric reply makes
            // parseDouble throw.
            this.longitude = Double.parseDouble((String)this.mapView.invoke(null, "longitude", -1, null));
         }

         stack.a(sp, this.longitude);
         return;
      case 310003:
         if (this.mapView != null) {
            // The new value is read as a string from sp, not from sp + 2 as call arguments are.
            this.mapView.invoke(null, "setLongitude", -1, stack.f(sp));
         }

         return;
      case 310004:
         if (this.mapView != null) {
            this.latitude = Double.parseDouble((String)this.mapView.invoke(null, "latitude", -1, null));
         }

         stack.a(sp, this.latitude);
         return;
      case 310005:
         if (this.mapView != null) {
            this.mapView.invoke(null, "setLatitude", -1, stack.f(sp));
         }

         return;
      case 310006:
         if (this.mapView != null) {
            // Concatenating with "" turns the doubles from stack.d into text, e.g. 116.4 becomes
            // "116.4". The view receives {longitude, latitude} in that order.
            String longitudeText = "" + stack.d(sp + 2);
            String latitudeText = "" + stack.d(sp + 3);
            Object point = this.mapView.invoke(null, "createPosition", -1, new String[]{longitudeText, latitudeText});
            // Whatever the view returns is wrapped. MapPosition keeps it as its handle only if it
            // is a Dispatcher.
            stack.a(sp, new MapPosition(point));
         }

         return;
      case 310007:
         if (this.mapView != null) {
            obj = stack.e(sp + 2);
            // Only MapPosition arguments are drawn; anything else is ignored without error.
            if (obj != null && obj instanceof MapPosition) {
               this.mapView.invoke(null, "drawPosition", -1, ((MapPosition)obj).handle);
            }
         }

         return;
      case 310008:
         if (this.mapView != null) {
            obj = stack.e(sp + 2);
            // This id clears a UIElement whose element is a MapPoint, whereas delObject (310023)
            // clears through a MapPosition's handle.
            if (obj != null && obj instanceof UIElement) {
               StyledView view = ((UIElement)obj).element;
               if (view != null && view instanceof MapPoint) {
                  this.mapView.invoke(null, "clearPosition", -1, view);
               }
            }
         }

         return;
      case 310012:
         if (this.mapView != null) {
            obj = this.mapView.invoke(null, "getElementById", -1, stack.f(sp + 2));
            // The view reply is expected as [typeName, object]. Only a "MapPoint" type is wrapped;
            // otherwise nothing is written to sp.
            if (obj instanceof Object[] && "MapPoint".equals((String)((Object[])obj)[0])) {
               stack.a(sp, new MapPosition(((Object[])obj)[1]));
            }
         }

         return;
      case 310013:
         if (this.mapView != null) {
            obj = this.mapView.invoke(null, "getElementsByName", -1, stack.f(sp + 2));
            // Indexes follow the view's array, so skipped non-MapPoint entries leave gaps, e.g. a
            // reply [MapPoint, other, MapPoint] fills indexes 0 and 2 only.
            f points = new f();
            if (obj instanceof Object[]) {
               for(int i = 0; i < ((Object[])obj).length; ++i) {
                  Object[] entry = (Object[])((Object[])obj)[i];
                  if ("MapPoint".equals((String)entry[0])) {
                     points.a(i, new MapPosition(entry[1]));
                  }
               }
            }

            // Written even when the reply is not an array, giving the script an empty list.
            stack.a(sp, points);
         }

         return;
      case 310014:
         if (this.mapView != null) {
            String snapshot = (String)this.mapView.invoke(null, "snapshot", -1, null);
            stack.a(sp, snapshot);
         }

         return;
      case 310015:
         stack.a(sp, this.clickHandler);
         return;
      case 310016:
         // The cast throws if the script assigns something that is not a c_2. Click reporting on
         // the view is switched on at every assignment, including an assignment of null.
         this.clickHandler = (c_2)stack.e(sp);
         if (this.mapView != null) {
            Dispatcher view = this.mapView;
            Boolean clickEnabled = Boolean.TRUE;
            view.invoke(null, "setClick", -1, clickEnabled);
         }

         return;
      case 310020:
         if (this.mapView != null) {
            // The view is expected to answer with an Integer, which is stored widened into the
            // double field.
            this.scale = ((Integer)this.mapView.invoke(null, "scale", -1, null)).intValue();
         }

         stack.a(sp, this.scale);
         return;
      case 310021:
         if (this.mapView != null) {
            this.mapView.invoke(null, "setScale", -1, stack.f(sp));
         }

         return;
      case 310022:
         if (this.mapView != null) {
            obj = stack.e(sp + 2);
            // Routing goes by type: positions and routes pass their handle or source, and line,
            // circle, polyline and polygon pass their shape objects. Polylines and polygons both
            // use drawOverlay. Unrecognised types are ignored.
            if (obj != null && obj instanceof MapPosition) {
               this.mapView.invoke(null, "drawPosition", -1, ((MapPosition)obj).handle);
            } else if (obj != null && obj instanceof RouteObject) {
               this.mapView.invoke(null, "drawRoute", -1, ((RouteObject)obj).routeSource);
            } else if (obj != null && obj instanceof LineObject) {
               this.mapView.invoke(null, "drawLine", -1, ((LineObject)obj).getLine());
            } else if (obj != null && obj instanceof Circle) {
               this.mapView.invoke(null, "drawCircle", -1, ((Circle)obj).getShape());
            } else if (obj != null && obj instanceof PolylineObject) {
               this.mapView.invoke(null, "drawOverlay", -1, ((PolylineObject)obj).getPolyline());
            } else if (obj != null && obj instanceof PolygonObject) {
               this.mapView.invoke(null, "drawOverlay", -1, ((PolygonObject)obj).getPolygon());
            }
         }

         return;
      case 310023:
         if (this.mapView != null) {
            obj = stack.e(sp + 2);
            // Mirrors addObject (310022) with the matching clear* names, so whatever addObject
            // drew can be removed by passing the same object.
            if (obj != null) {
               if (obj instanceof MapPosition) {
                  this.mapView.invoke(null, "clearPosition", -1, ((MapPosition)obj).handle);
               } else if (obj instanceof RouteObject) {
                  this.mapView.invoke(null, "clearRoute", -1, ((RouteObject)obj).routeSource);
               } else if (obj instanceof LineObject) {
                  this.mapView.invoke(null, "clearLine", -1, ((LineObject)obj).getLine());
               } else if (obj instanceof Circle) {
                  this.mapView.invoke(null, "clearCircle", -1, ((Circle)obj).getShape());
               } else if (obj instanceof PolylineObject) {
                  this.mapView.invoke(null, "clearOverlay", -1, ((PolylineObject)obj).getPolyline());
               } else if (obj instanceof PolygonObject) {
                  this.mapView.invoke(null, "clearOverlay", -1, ((PolygonObject)obj).getPolygon());
               }
            }
         }

         return;
      case 310024:
         if (this.mapView != null) {
            this.mapView.invoke(null, "clearObject", -1, null);
         }

         return;
      case 310025:
         MscLogger.logDebug("DHS----moveto-----------");
         if (this.mapView != null) {
            // Same text conversion and {longitude, latitude} order as createPosition (310006).
            String longitudeText = "" + stack.d(sp + 2);
            String latitudeText = "" + stack.d(sp + 3);
            this.mapView.invoke(null, "moveto", -1, new String[]{longitudeText, latitudeText});
         }

         return;
      case 310026:
         if (this.mapView != null) {
            this.mapView.invoke(null, "searchPOI", -1, stack.f(sp + 2));
         }

         return;
      case 310027:
         if (this.mapView != null) {
            stack.a(sp, this.mapView.invoke(null, "createSearch", -1, null));
         }

         return;
      case 310028:
         if (this.mapView != null) {
            Dispatcher view = this.mapView;
            // The reply is unboxed, so the view must return a non-null Boolean.
            Boolean showing = (Boolean)view.invoke(null, "showlocation", -1, null);
            stack.a(sp, showing.booleanValue());
         }

         return;
      case 310029:
         if (this.mapView != null) {
            Dispatcher view = this.mapView;
            Object showLocation = stack.f(sp);
            view.invoke(null, "setshowlocation", -1, showLocation);
         }

         return;
      case 310030:
         if (this.mapView != null) {
            obj = this.mapView.invoke(null, "mode", -1, null);
         } else {
            obj = null;
         }

         // Pushes null when there is no view, instead of leaving sp untouched as most other
         // getters do.
         stack.a(sp, (String)obj);
         return;
      case 310031:
         if (this.mapView != null) {
            this.mapView.invoke(null, "setMode", -1, stack.f(sp));
         }

         return;
      default:
         // Unknown ids fall through to WindowObject.
         super.evalNative(id, stack, sp, argCount);
         return;
      }
   }

   @Override
   public String toString() {
      return "[object Map]";
   }
}
