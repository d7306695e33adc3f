/*
 * Callback that removes the widget view for a paragraph through the layout manager, then primes
 * the paragraph's footer.
 */
package com.calvolia.adapter.ui.androidLayout;

import com.calvolia.listener.BackProcessor;
import com.calvolia.widget.Paragraph;
import com.calvolia.widget.ProgressComponent;

class PostAction implements BackProcessor {
    final LayoutManager owner;
    final Paragraph item;
    final ProgressComponent callback;

    PostAction(LayoutManager owner, Paragraph item, ProgressComponent callback) {
        this.owner = owner;
        this.item = item;
        this.callback = callback;
    }

    public Object processBack(Object value) {
        // The removal runs before primeFooter; the value passed in is ignored and null is
        // returned.
        this.owner.removeWidgetView(this.item, this.callback);
        this.item.primeFooter();
        return null;
    }
}
