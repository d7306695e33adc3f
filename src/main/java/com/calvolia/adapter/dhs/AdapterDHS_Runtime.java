/*
 * Builds a DHS_WebView from the engine, cast to e, together with the source value and the
 * reference data.
 */
package com.calvolia.adapter.dhs;

import com.a.b.b.e;

public class AdapterDHS_Runtime {

    /**
     * 创建DHS.Webview.Window窗口
     *
     * @return 返回DHS_WebView
     */
    public static Object createDHS_WebviewWindow(Object engine, Object srcString, Object refData) {
        return new DHS_WebView((e) engine, srcString, refData);
    }
}
