/*
 * When processBack is called, a context menu opens as a MapStatusSink the size of the
 * ScrollLayout, centred on screen. It picks multi-select or single-select from flag, hides any
 * popup already shown and marks the layout's menu open. It then fills in data and title and shows
 * the menu in one of two ways: through GraphicsHelper as an animated view when the layout clips,
 * otherwise through DialogManager.
 */
package com.calvolia.widget;

import com.calvolia.adapter.MscLogger;
import com.calvolia.adapter.ui.GraphicsHelper;
import com.calvolia.listener.BackProcessor;
import com.calvolia.display.ScreenConfig;

final class ContextMenuCallback implements BackProcessor {
    final ScrollLayout layout;
    final Boolean flag;
    final Object data;
    final String  title;
    
    ContextMenuCallback(ScrollLayout p, Boolean b, Object o, String t) {
        layout = p; flag = b; data = o; title = t;
    }

    @Override
    public Object processBack(Object f) {
        
        // centre the menu on screen
        int x = (ScreenConfig.screenWidth - (layout.width)) >> 1;
        int y = (ScreenConfig.screenHeight - (layout.height)) >> 1;
        MapStatusSink menuDisplay = new MapStatusSink(null,
                x,
                y,
                layout.width,
                layout.height,
                "msc");
        menuDisplay.dialogType = 3;
            // flag is unboxed here, so a null Boolean throws NullPointerException; single-select
            // also hides the scroll bar.
            if (flag) {
                menuDisplay.multiSelect = true;
        } else {
            menuDisplay.multiSelect = false;
            menuDisplay.scrollBarVisible = false;
        }

        menuDisplay.autoHide = false;
        PopupManager.hideCurrent();
        menuDisplay.initLayout();
        layout.setMenuOpen(true);
        menuDisplay.owner = layout;

        menuDisplay.setContent(data, layout.clipping,title);
        menuDisplay.setActive(true, false);

        menuDisplay.setAnchor(layout);
        // The clipping value that setContent receives also decides how the menu is shown.
        if (layout.clipping) {
            GraphicsHelper.flushAnimations();
            if (menuDisplay != null) {
                MscLogger.logAtLevel("UITools", "dev In UITools.showContextMenuDialog() call DHCanvas.showDilog( " + menuDisplay.hashCode() + " ) 111", "D");
            } else {
                MscLogger.logAtLevel("UITools", "dev In UITools.showContextMenuDialog() call DHCanvas.showDilog is failed because selectWin is null 111 ", "E");
            }
            GraphicsHelper.showAnimatedView(menuDisplay);
        } else {
            // When updateTailRange reports true, the open dialogs are refreshed before this menu
            // is shown.
            if (layout.updateTailRange())
                DialogManager.refreshDialogs();
            // Alignment 2 is set only when describe() is false and a position exists.
            if(!layout.describe() && menuDisplay.getPosition()!=null)
            menuDisplay.getPosition().align = 2;
            if (menuDisplay != null) {
                MscLogger.logAtLevel("UITools", "dev In UITools.showContextMenuDialog() call UI_Layer_Dialog.showDilog( " + menuDisplay.hashCode() + " ) 222", "D");
            } else {
                MscLogger.logAtLevel("UITools", "dev In UITools.showContextMenuDialog() call UI_Layer_Dialog.showDilog is failed because selectWin is null 222 ", "E");
            }
            DialogManager.showDialog(menuDisplay);
        }

        return null;
    }
}
