/*
 * Page that shows a tree view taken from a host panel, built from a module layout with the host
 * panel as its body. The constructor fits the body between the title bar and the screen edge, adds
 * the components in screen order, and gives the commands bar a close command on the right and one
 * menu entry on the left. Clicks on menu entries come back to componentClick, which expands or
 * collapses nodes or passes the tree's result to the back processor.
 */
package com.calvolia.widget;

import com.calvolia.display.ScreenConfig;
import com.calvolia.display.Strings;

public class TreeDocPage extends BasePage implements Bindable, EventHandler, ComponentClickListener {

    private TreeView contentView = null;
    private ListItemPanel hostPage = null;
    /** Band of the screen the tree fills, between the title bar and the screen edge. */
    int bodyTop;
    int bodyBottom;
    /** The menu data of the combo tree that opened this page. */
    public Object source;

    public TreeDocPage(String url, ListItemPanel hostPanel) {
        super("mod:comtree.xml", (byte) 13);
        transitionType = 0xD;
        panel.titleBar = titleBar;
        commands.label = titleBar;
        hostPage = hostPanel;
        contentView = hostPage.getContent();
        panel.acceptValue(url);
        contentView.setWidth(ScreenConfig.screenWidth);
        // Example: an enabled title bar at position 0 with y 0 and height 40 on an 800-pixel
        // screen gives the band 40 to 800, a height of 760; at position 1 it gives 0 to 760. Any
        // other enabled position also takes the bottom band, but the title bar is then not added.
        if(titleBar.getEnabled()) {
            if(titleBar.getPosition() == 0) {
                bodyTop = titleBar.getY() + titleBar.getHeight();
                bodyBottom = ScreenConfig.screenHeight;
            } else {
                bodyTop = 0;
                bodyBottom = ScreenConfig.screenHeight - titleBar.getHeight();
            }
        } else {
            bodyTop = 0;
            bodyBottom = ScreenConfig.screenHeight;
        }
        hostPage.layout(contentView.getWidth(), bodyBottom - bodyTop);
        hostPage.setY(bodyTop);
        body = hostPage;
        panel.setEnabled(false);
        // The title bar goes before the body at position 0 and after it at position 1, so
        // component order follows its place on screen.
        if(titleBar.getPosition() == 0)
            addComponent(titleBar);

        addComponent((AbstractComponent) body);
        if(titleBar.getPosition() == 1)
            addComponent(titleBar);
        addComponent(commands);
        commands.setEnabled(false);
        screen.setPageListener((EventHandler) this);
        titleBar.acceptValue(panel.getTitle());
        initButtons();
    }

    public void initButtons() {
        // The commands bar's children are replaced by a one-entry array holding the left entry,
        // whose clicks come back to this page.
        commands.updateRightItem(FrameManager.getInstance().closeCommand);
        commands.label.enabled = true;
        MenuEntry item = new MenuEntry();
        item.setCaption(Strings.ACTION_HEAD);
        item.expanded = true;
        item.setMode((byte) 4);
        commands.children = new MenuEntry[1];
        commands.children[0] = item;
        commands.updateLeftItem(item);
        item.setClickListener(this);
    }

    @Override
    public void onEvent(AbstractComponent component) {
        if(contentView.activeChild != null) {
            if(contentView.layoutPrimaryBar().size() > 0);
            int childCount = contentView.updateTailRange().getChildCount();
            for(int i = 0; i < childCount && contentView.updateTailRange().getChild(i).isSelected(); i++);
        }
    }

    /** The result (the checked nodes) goes back through processor when the page closes. */
    public void setBackProcessor(com.calvolia.listener.BackProcessor processor) {
        // Stored as the page's event handler, which componentClick reads through getEventHandler.
        eventHandler = processor;
    }

    @Override
    public void setValue(Object value) {
    }

    @Override
    public void componentClick(AbstractComponent target, int xPos, int yPos, int buttonMask) {
        if(isBusy())
            return;
        if(target instanceof MenuEntry) {
            MenuEntry menuItem = (MenuEntry) target;
            if(menuItem.getKind() == 9) {
                PopupManager.hideCurrent();
                if(activeChild != null)
                    contentView.updateTailRange().setExpandedAll(true);
            } else if(menuItem.getKind() == 8) {
                PopupManager.hideCurrent();
                if(contentView.activeChild != null)
                    ((MenuNode)contentView.activeChild).setExpandedAll(false);
            } else if(menuItem.getKind() == 7) {
                PopupManager.hideCurrent();
                if(contentView.activeChild != null)
                    ((MenuNode)contentView.activeChild).setExpandedAll(true);
            } else if(menuItem.getKind() == 10) {
                PopupManager.hideCurrent();
                if(activeChild != null)
                    contentView.updateTailRange().setExpandedAll(false);
            } else if(menuItem.getCaption().equals(Strings.ACTION_HEAD)) {
                UiManager.getInstance();
                UiManager.clearTransitions();
                contentView.isHeadOverscroll();
                if(getEventHandler() != null)
                    getEventHandler().processBack(contentView.layoutPrimaryBar());
            } else if(menuItem.getCaption().equals(Strings.ACTION_TAIL)) {
                UiManager.getInstance();
                UiManager.clearTransitions();
                contentView.isTailOverscroll();
                if(getEventHandler() != null)
                    getEventHandler().processBack(contentView.layoutPrimaryBar());
            } else if(menuItem.getCaption().equals(Strings.ACTION_CLOSE)) {
                UiManager.getInstance();
                UiManager.clearTransitions();
                contentView.isTailOverscroll();
                PopupManager.hideCurrent();
            }
            return;
        } else {
            return;
        }
    }

    @Override
    public void refresh() {
    }

    @Override
    public void dispose() {
        disposeLayer();
        disposeCore();
        releasePrefetch();
    }

    @Override
    public String getDataType() {
        return "txt";
    }

    /** The titles of the nodes checked in the tree. */
    public String getDisplayText() {
        return contentView.getDisplayText();
    }
}
