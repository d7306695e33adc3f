/*
 * Lets scripts start position, region and route searches through a Dispatcher service and be told
 * when a search ends. Each search id reads its arguments from base + 2 onward and calls
 * searchService.invoke with the method name, adding this object as the last argument so the
 * service can report back to it. notifyCallback calls the script's onComplete function with the
 * shared context. When the service is an EventRouter, that same context is stored in its tag, and
 * searchResult reads the outcome from getResult().
 */
package com.calvolia.script;

import com.a.b.b.c_2;
import com.a.b.b.f;
import com.calvolia.listener.Dispatcher;
import com.calvolia.widget.EventRouter;

public class SearchObject extends com.a.b.b.e {
    public static final com.a.b.b.e prototype = new com.a.b.b.e(com.a.b.b.e.OBJECT_PROTOTYPE).addNative(
            "onComplete", 350001, -1).addNative("searchPosition", 350003, 2).addNative("searchRoute", 350004, 4)
            .addNative("searchPositionInRegion", 350005, 4).addNative("searchResult", 350006, -1);
    public Dispatcher searchService = null;
    /**
     * Read and replaced through onComplete (350001/350002); notifyCallback skips the call while it
     * is null.
     */
    protected c_2 callback = null;
    private Object context = null;

    public SearchObject(Object services) {
        super(prototype);
        // 默认原型SearchObject要改成在创建实例时赋值
        this.__proto__ = prototype;
        // context object passed to the callback
        this.context = ScriptBridge.runtime.processSrc((byte) 42, null, null, this, null);
        // A services value that is not a Dispatcher leaves searchService null, so every search id
        // and searchResult then do nothing.
        if (services instanceof Dispatcher) {
            this.searchService = (Dispatcher) services;
            if (searchService instanceof EventRouter)
                ((EventRouter) searchService).tag = this.context;
        }
    }

    @Override
    public String toString() {
        return "[object Search]";
    }

    /**
     * Only the context and the callback are passed, with no result entry; the outcome is read
     * separately through searchResult.
     */
    public void notifyCallback() {
        if (callback != null) {
            f operandStack = new f();
            operandStack.a(0, this.context);
            operandStack.a(1, this.context);
            operandStack.a(2, callback);
            callback.a(operandStack, 1, 0);
        }
    }

    public void evalNative(int index, f scope, int base, int nargs) {

        switch (index) {
        case 350000:
            break;

        case 350001:// get
            scope.a(base, callback);
            break;

        case 350002://set
            callback = (c_2) scope.e(base);
            break;
        case 350003://searchPosition(city,address)
            if (searchService != null) {
                String city = scope.f(base + 2);
                String address = scope.f(base + 3);
                searchService.invoke(null, "searchPosition", -1, new Object[] { city, address, this });
            }
            break;
        case 350004://searchRoute(origins,destination,mode,cityName)
            if (searchService != null) {
                Object origins = scope.e(base + 2);
                Object destination = scope.e(base + 3);
                String mode = scope.f(base + 4);
                String cityName = scope.f(base + 5);
                searchService.invoke(null, "searchRoute", -1, new Object[] { origins, destination, mode, cityName, this });
            }
            break;
        case 350005://searchPositionInRegion(center,radiusInMeters,keyword,cityName)
            if (searchService != null) {
                Object center = scope.e(base + 2);
                // The radius is read as text and passed on as a String, not as a number.
                String radiusInMeters = scope.f(base + 3);
                String keyword = scope.f(base + 4);
                String cityName = scope.f(base + 5);
                searchService.invoke(null, "searchPositionInRegion", -1, new Object[] { center, radiusInMeters, keyword,
                        cityName, this });
            }
            break;
        case 350006://searchResult
            // Only an EventRouter service provides results; with any other Dispatcher, nothing is
            // written at base.
            if (searchService != null && searchService instanceof EventRouter) {
                EventRouter router = (EventRouter) searchService;
                Object result = router.getResult();
                scope.a(base, result);
            }
            break;
        default:
            super.evalNative(index, scope, base, nargs);
            break;
        }
    }

}
