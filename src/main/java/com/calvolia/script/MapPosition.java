/*
 * Script object for one map marker. evalNative forwards each script property read or write by name
 * to the handle Dispatcher, which MapObject supplies or id 320000 creates as a MapPoint. Getters
 * push the handle's reply, or an empty string or cached number when there is no handle, and
 * setters pass the value found at sp. The one-argument constructor also gets a native proxy from
 * ScriptBridge.runtime. That proxy is the this-value given to the click callback and to
 * reviseToMapview. The callback is stored through id 320030, read through 320029 and run by
 * fireCallback.
 */
package com.calvolia.script;

import com.a.b.b.c_2;
import com.a.b.b.e;
import com.a.b.b.f;
import com.calvolia.adapter.PlatformUtil;
import com.calvolia.listener.Dispatcher;
import com.calvolia.runtime.StringUtil;
import com.calvolia.widget.MapPoint;

public class MapPosition extends e {
   /**
    * Only the getter ids are registered by name; setter ids such as 320002 and the extra ids
    * 320000, 320017 and 320018 are handled in evalNative without an entry here.
    */
   public static final e positionPrototype =
      new e(OBJECT_PROTOTYPE)
         .addNative("longitude", 320003, -1)
         .addNative("latitude", 320005, -1)
         .addNative("img", 320007, -1)
         .addNative("caption", 320009, -1)
         .addNative("onclick", 320022, -1)
         .addNative("colorcaption", 320011, -1)
         .addNative("phone", 320013, -1)
         .addNative("id", 320001, -1)
         .addNative("href", 320015, -1)
         .addNative("target", 320024, -1)
         .addNative("description", 320020, -1)
         .addNative("onLongClick", 320026, -1)
         .addNative("reviseToMapview", 320028, 0)
         .addNative("onRevised", 320029, -1);
   /**
    * Null after the no-argument constructor until id 320000 runs, and again after dispose.
    */
   public Dispatcher handle = null;
   protected c_2 clickCallback = null;
   /**
    * Set only by the one-argument constructor, so a position built with no arguments passes null
    * as the callback's this-values.
    */
   private Object nativeProxy = null;
   double longitude = 0.0D;
   double latitude = 0.0D;

   public MapPosition() {
      super(null);
      this.__proto__ = positionPrototype;
   }

   public MapPosition(Object point) {
      super(null);
      this.__proto__ = positionPrototype;
      // The proxy is requested before the point is checked, so it exists even when point is not a
      // Dispatcher and the handle stays null.
      this.nativeProxy = ScriptBridge.runtime.processSrc((byte)42, null, null, this, null);
      if (point instanceof Dispatcher) {
         this.handle = (Dispatcher)point;
      }

   }

   public void fireCallback() {
      if (this.clickCallback != null) {
         // Frame layout: slots 0 and 1 hold the proxy and slot 2 the callback itself, as in
         // MapObject.notifyPosition but without a position slot.
         f args = new f();
         args.a(0, this.nativeProxy);
         args.a(1, this.nativeProxy);
         args.a(2, this.clickCallback);
         this.clickCallback.a(args, 1, 0);
      }

   }

   @Override
   public void dispose() {
      super.dispose();
      // With the handle gone, later reads return empty strings or cached numbers and writes do
      // nothing.
      this.handle = null;
   }

   @Override
   public void evalNative(int id, f stack, int sp, int argCount) {
      Dispatcher view;
      String text;
      switch(id) {
      case 320000:
         // Reads longitude and latitude text from sp + 2 and sp + 3 and replaces any previous
         // handle with a new MapPoint.
         String longitudeText = stack.f(sp + 2);
         String latitudeText = stack.f(sp + 3);
         this.handle = new MapPoint(longitudeText, latitudeText);
         return;
      case 320001:
         if (this.handle != null) {
            text = (String)this.handle.invoke(null, "id", -1, null);
            // The id is pushed only when non-empty; otherwise sp is left as it was.
            if (text != null && !text.equals("")) {
               stack.a(sp, text);
            }
         }

         return;
      case 320002:
         if (this.handle != null) {
            this.handle.invoke(null, "setID", -1, stack.f(sp));
         }

         return;
      case 320003:
         if (this.handle != null) {
            // A null or non-numeric reply from the handle makes parseDouble throw.
            this.longitude = Double.parseDouble((String)this.handle.invoke(null, "longitude", -1, null));
         }

         stack.a(sp, this.longitude);
         return;
      case 320004:
         if (this.handle != null) {
            this.handle.invoke(null, "setLongitude", -1, stack.f(sp));
         }

         return;
      case 320005:
         if (this.handle != null) {
            this.latitude = Double.parseDouble((String)this.handle.invoke(null, "latitude", -1, null));
         }

         stack.a(sp, this.latitude);
         return;
      case 320006:
         if (this.handle != null) {
            this.handle.invoke(null, "setLatitude", -1, stack.f(sp));
         }

         return;
      case 320007:
         // The empty default applies only when there is no handle. A null reply from the handle is
         // pushed as null.
         text = "";
         if (this.handle != null) {
            text = (String)this.handle.invoke(null, "img", -1, null);
         }

         stack.a(sp, text);
         return;
      case 320008:
         if (this.handle != null) {
            this.handle.invoke(null, "setImg", -1, stack.f(sp));
         }

         return;
      case 320009:
         text = "";
         if (this.handle != null) {
            text = (String)this.handle.invoke(null, "caption", -1, null);
         }

         stack.a(sp, text);
         return;
      case 320010:
         if (this.handle != null) {
            this.handle.invoke(null, "setCaption", -1, stack.f(sp));
         }

         return;
      case 320011:
         text = "";
         if (this.handle != null) {
            text = (String)this.handle.invoke(null, "colorcaption", -1, null);
         }

         stack.a(sp, text);
         return;
      case 320012:
         if (this.handle != null) {
            this.handle.invoke(null, "setColorcaption", -1, stack.f(sp));
         }

         return;
      case 320013:
         text = "";
         if (this.handle != null) {
            text = (String)this.handle.invoke(null, "phone", -1, null);
         }

         stack.a(sp, text);
         return;
      case 320014:
         if (this.handle != null) {
            this.handle.invoke(null, "setPhone", -1, stack.f(sp));
         }

         return;
      case 320015:
         text = "";
         if (this.handle != null) {
            text = (String)this.handle.invoke(null, "href", -1, null);
         }

         stack.a(sp, text);
         return;
      case 320016:
         if (this.handle != null) {
            this.handle.invoke(null, "setHref", -1, stack.f(sp));
         }

         return;
      case 320017:
         boolean bleb = true;
         if (this.handle != null) {
            // The default is true without a handle. With a handle it is true only for the exact
            // reply "true", so a null reply gives false.
            bleb = "true".equals(this.handle.invoke(null, "bleb", -1, null));
         }

         stack.a(sp, bleb);
         return;
      case 320018:
         if (this.handle != null) {
            // The boolean at sp is sent as "true" or "false", the form that id 320017 compares
            // against.
            this.handle.invoke(null, "setBleb", -1, String.valueOf(stack.a(sp)));
         }

         return;
      default:
         // Java selects switch cases by value, so this default placed mid-switch still catches
         // only the ids with no case of their own.
         super.evalNative(id, stack, sp, argCount);
         return;
      case 320020:
         text = "";
         if (this.handle != null) {
            text = (String)this.handle.invoke(null, "description", -1, null);
         }

         stack.a(sp, text);
         return;
      case 320021:
         if (this.handle != null) {
            this.handle.invoke(null, "setDescription", -1, stack.f(sp));
         }

         return;
      case 320022:
         text = "";
         if (this.handle != null) {
            text = (String)this.handle.invoke(null, "onclick", -1, null);
         }

         stack.a(sp, text);
         return;
      case 320023:
         if (this.handle != null) {
            this.handle.invoke(null, "setOnclick", -1, stack.f(sp));
         }

         return;
      case 320024:
         text = "";
         if (this.handle != null) {
            text = (String)this.handle.invoke(null, "target", -1, null);
         }

         stack.a(sp, text);
         return;
      case 320025:
         if (this.handle != null) {
            String target = stack.f(sp);
            // Only "_blank" and "_self" are accepted; anything else falls back to "_self".
            String value = !StringUtil.equalsIgnoreCase("_blank", target) && !StringUtil.equalsIgnoreCase("_self", target) ? "_self" : target;
            this.handle.invoke(null, "setTarget", -1, value);
         }

         return;
      case 320026:
         text = "";
         if (this.handle != null) {
            text = (String)this.handle.invoke(null, "onLongClick", -1, null);
         }

         stack.a(sp, text);
         return;
      case 320027:
         if (this.handle != null) {
            Dispatcher point = this.handle;
            Object handler = stack.e(sp);
            // Unlike the other setters, the handler is passed as the raw stack object, not as a
            // string.
            point.invoke(null, "setOnLongClick", -1, handler);
         }

         return;
      case 320028:
         boolean revised = false;
         if (this.handle != null) {
            view = this.handle;
            // The view gets both the proxy and this position. Its reply must be a non-null Boolean
            // for the unboxing to succeed.
            Object[] args = new Object[]{this.nativeProxy, this};
            revised = ((Boolean)view.invoke(null, "reviseToMapview", -1, args)).booleanValue();
         } else {
            revised = false;
         }

         stack.a(sp, revised);
         return;
      case 320029:
         stack.a(sp, this.clickCallback);
         return;
      case 320030:
         // The cast throws when the script assigns something that is not a c_2. A null value
         // clears the callback, so fireCallback does nothing.
         this.clickCallback = (c_2)stack.e(sp);
         return;
      }
   }

   @Override
   public String toString() {
      return "[object Position]";
   }
}
