/*
 * Wraps a Dispatcher that describes one route and exposes its values to scripts. Each registered
 * id calls routeSource.invoke with the matching name and writes the reply. mode, range and
 * routeTime arrive as text and are converted to double. After dispose, or when the constructor got
 * something other than a Dispatcher, every route id returns without writing a value.
 */
package com.calvolia.script;

import com.a.b.b.f;
import com.calvolia.listener.Dispatcher;
import com.calvolia.runtime.StringUtil;

public class RouteObject extends com.a.b.b.e {
    public static final com.a.b.b.e prototype = new com.a.b.b.e(com.a.b.b.e.OBJECT_PROTOTYPE).addNative(
            "mode", 390000, -1).addNative("description", 390002, -1).addNative("range", 390004, -1).addNative(
            "routeTime", 390006, -1).addNative("getRoutesTraffic", 390008, 0);
    public Dispatcher routeSource = null;

    public RouteObject(Object routeSource) {
        super(prototype);
        // Any other argument, including null, is ignored and leaves routeSource null.
        if (routeSource instanceof Dispatcher)
            this.routeSource = (Dispatcher) routeSource;
    }

    public void dispose() {
        super.dispose();
        this.routeSource = null;
    }

    @Override
    public String toString() {
        return "[object Route]";
    }

    public void evalNative(int index, f scope, int base, int nargs) {
        switch (index) {
        case 390000:
            if (routeSource != null) {
                String mode = (String) routeSource.invoke(null, "mode", -1, null);
                // Empty text writes nothing, while non-numeric text such as "fast" makes
                // Double.parseDouble throw NumberFormatException.
                if (!StringUtil.isEmpty(mode))
                    scope.a(base, Double.parseDouble(mode));
            }
            break;
        case 390002:
            if (routeSource != null) {
                String description = (String) routeSource.invoke(null, "description", -1, null);
                // Unlike the numeric ids, a missing description becomes an empty string, so
                // scripts always receive text here.
                scope.a(base, description == null ? "" : description);
            }
            break;
        case 390004:
            if (routeSource != null) {
                String range = (String) routeSource.invoke(null, "range", -1, null);
                if (!StringUtil.isEmpty(range))
                    scope.a(base, Double.parseDouble(range));
            }
            break;
        case 390006:
            if (routeSource != null) {
                String rTime = (String) routeSource.invoke(null, "routeTime", -1, null);
                if (!StringUtil.isEmpty(rTime))
                    scope.a(base, Double.parseDouble(rTime));
            }
            break;
        case 390008:
            if (routeSource != null) {
                // The traffic data is written unchanged, whatever type the Dispatcher returns.
                Object trafficInfo = routeSource.invoke(null, "getRoutesTraffic", -1, null);
                scope.a(base, trafficInfo);
            }
            break;
        default:
            super.evalNative(index, scope, base, nargs);
        }
    }
}
