/*
 * Demo host that builds two named layouts, each holding a PageWebView. A show button is wired to
 * SlideInClickListener with the second layout, and a close button to SlideOutClickListener.
 * attachTo must be called before buildDemo, because buildDemo reads the stored context and
 * container. The public position fields and animState are shared state that the scroll listeners
 * read and write.
 */
package io.dcloud.window;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.Button;

import io.dcloud.adapter.util.NetworkUtils;

public class WindowHost {
    Context context = null;
    ViewGroup container = null;
    ContainerLayout root;
    public int screenWidth = 0;
    public int startX = 0;
    public int startY = 0;
    public int endX = 0;

    int animDuration = 300;
    /**
     * ScrollRestoreListener sets this to 1 when its animation ends.
     */
    byte animState = 0;

    public void buildDemo() {
        // Overwrites the shared screen size, which other views such as the splash spinner and the
        // debug badge read for layout.
        NetworkUtils.screenWidth = 720;
        NetworkUtils.screenHeight = 1280;

        root = new ContainerLayout(this, context);
        NamedLayout rlayout = new NamedLayout(this, context);
        NamedLayout rlayout2 = new NamedLayout(this, context);
        PageWebView wv = new PageWebView(this, context);
        wv.loadUrl("http://www.baidu.com");

        screenWidth = NetworkUtils.screenWidth;

        Button btn = new Button(context);
        btn.setText("show");
        btn.setOnClickListener(new SlideInClickListener(this, wv, rlayout2));
        rlayout.addView(btn);
        rlayout.viewName = "mFrameView";
        // Each web view is screen-sized and placed at x 100, y 50.
        rlayout.addView(wv, new AbsoluteLayout.LayoutParams(NetworkUtils.screenWidth, NetworkUtils.screenHeight, 100, 50));
        root.addView(rlayout);

        PageWebView wv2 = new PageWebView(this, context);
        wv2.loadUrl("http://www.csdn.net");

        btn = new Button(context);
        btn.setText("close");
        btn.setOnClickListener(new SlideOutClickListener(this, rlayout2));
        rlayout2.addView(btn);
        rlayout2.viewName = "mFrameView1";
        rlayout2.addView(wv2, new AbsoluteLayout.LayoutParams(NetworkUtils.screenWidth, NetworkUtils.screenHeight, 100, 50));
        // Only the first layout joins root; the second is built but left detached here and is
        // handed to the click listeners.
        container.addView(root);
    }

    public void attachTo(ViewGroup container) {
        this.context = container.getContext();
        this.container = container;
    }
}
