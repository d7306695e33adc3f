/*
 * A full-screen menu page is built from an XML node in attach. It registers the node id with the
 * script bridge, builds command items from the node's "menu" child and appends fixed scroll-to-top
 * and scroll-to-bottom entries. It then creates a scrollable Paragraph body under the title bar
 * with a TableView loaded from the node. componentClick hides the popup and either scrolls, clears
 * transitions or turns an entry's href into a request for the UI manager. The scroll methods use
 * body and scrollBar as attach creates them.
 */
package com.calvolia.widget;

import com.calvolia.adapter.ui.androidLayout.LayoutManager;
import com.calvolia.display.ScreenConfig;
import com.calvolia.display.Strings;
import com.calvolia.listener.BackProcessor;
import com.calvolia.request.BaseRequest;
import com.calvolia.request.RequestFactory;
import com.calvolia.request.RequestTask;
import com.calvolia.runtime.StringUtil;
import com.calvolia.runtime.XmlUtil;
import com.calvolia.script.ScriptBridge;
import com.calvolia.settings.SettingsStore;

import xml.impl.dom.TableData;

/**
 * 菜单
 */
public class MenuPage extends BasePage implements ComponentClickListener {

    private TableData menuData = null;
    /**
     * Holds the loaded table; the scroll methods compare its height with viewHeight, which
     * relayout sets to the area below the title bar.
     */
    TableView scrollBar = null;

    /**
     * Commands go to the shared ClickDispatcher and start disabled.
     */
    public MenuPage(String url) {
        super(url, (byte) 15);
        setCommandListener(ClickDispatcher.getInstance());
        this.commands.setEnabled(false);
    }

    private void handleItem(MenuEntry item) {
    }

    /**
     * The offset becomes content height minus view height, for example 900 and 600 give 300.
     * Content that fits leaves the offset unchanged, but a repaint is flagged in both cases.
     */
    public void scrollToBottom() {
        if (scrollBar.getHeight() <= scrollBar.viewHeight) {
            // Nothing change
        } else {
            body.scrollOffsetY = scrollBar.getHeight()
                    - scrollBar.viewHeight;
            if (((SwipeView) body).secondaryBar != null) {
                ((SwipeView) body).secondaryBar.computeOffset(body.scrollOffsetY,
                        scrollBar.getHeight());
            }
        }
        LockEventManager.markRepaint();
    }

    /**
     * Resizes the page to the screen and the body to the area under the title bar, then gives
     * scrollBar the same view size before trimAndReset.
     */
    public void relayout() {

        setWidth(ScreenConfig.screenWidth);
        setHeight(ScreenConfig.screenHeight);

        if (body != null) {
            body.setWidth(ScreenConfig.screenWidth);
            body.setHeight(ScreenConfig.screenHeight - titleBar.getHeight());

            if (scrollBar != null) {
                scrollBar.viewWidth = ScreenConfig.screenWidth;
                scrollBar.viewHeight = ScreenConfig.screenHeight - titleBar.getHeight();
                scrollBar.trimAndReset();
            }

            body.setY(titleBar.getHeight());

            ((SwipeView) body).refreshVisibility();
            LockEventManager.markRepaint();
        }
    }

    @Override
    public void onLayout(ItemList container, BaseComponent child,
                         int axis, int state, int event) {
        // Every child passed here must be a MenuEntry, or the cast throws.
        MenuEntry item = (MenuEntry) child;
        // Event 3 hides the current popup, and event 4 acts only on entries that have no children.
        switch (event) {
            case 3:
                PopupManager.hideCurrent();
                break;
            case 4:
                if (item.children.size() == 0) {
                    handleItem(item);
                    UiManager.resetEventState();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void attach(Object node, BackProcessor back) {
        super.attach(node, back);
        id = XmlUtil.getAttribute(node, "id");
        ScriptBridge.registerName(handle, id);
        commands.label = titleBar;
        menuData = XmlUtil.getChildElement(node, "menu");
        commands.label.rightVisible = true;
        commands.enclosingContainer = this;
        MenuEntry[] builtIn = HtmlBuilder.buildItems(menuData, commands, this);
        // menuData is needed only while the items are built, so it is released right after.
        menuData = null;
        commands.reset();
        // The left item is set to closeCommand here and set again to menuCommand once the children
        // array is filled.
        commands.updateLeftItem(FrameManager.getInstance().closeCommand);
        MenuEntry moveUp = new MenuEntry();
        moveUp.setCaption(Strings.scrollTopText);
        moveUp.setClickListener(this);
        MenuEntry moveDown = new MenuEntry();
        moveDown.setCaption(Strings.scrollBottomText);
        moveDown.setClickListener(this);
        MenuEntry[] topDown = {moveUp, moveDown};
        // Built items come first, then the two scroll entries. For example, 3 built items give an
        // array of 5 with the scroll entries at indexes 3 and 4, and no built items give just the
        // two.
        if (builtIn == null) {
            commands.children = new MenuEntry[topDown.length];
            System.arraycopy(topDown, 0, commands.children, 0, topDown.length);
        } else {
            commands.children = new MenuEntry[builtIn.length + topDown.length];
            System.arraycopy(builtIn, 0, commands.children, 0, builtIn.length);
            System.arraycopy(topDown, 0, commands.children,
                    builtIn.length, topDown.length);
        }
        commands.updateLeftItem(FrameManager.getInstance().menuCommand);
        if (Assets.titleIcon().getImage() != null) {
            commands.label.setRightIcon(Assets.titleIcon().getImage());
        }
        // The caption defaults to an empty string and is applied to the title bar only near the
        // end, through acceptValue.
        String b = XmlUtil.getAttributeOrDefault(node, "caption", "");
        setOrientationFrom(node);
        applyOrientation();
        layoutPictureItem(this);
        body = new Paragraph(ScreenConfig.screenWidth,
                ScreenConfig.screenHeight - titleBar.getHeight());
        ((Paragraph) body).scrollEnabled = true;
        ((Paragraph) body).clipContent = true;
        // The table spans the full width and the height below the title bar, and it is tied to the
        // Paragraph body.
        scrollBar = new TableView(0, 0, ScreenConfig.screenWidth, ScreenConfig.screenHeight
                - titleBar.getHeight(), false, (Paragraph) body);
        scrollBar.loadTable(node);
        addSubComponent(titleBar);
        body.setY(titleBar.getHeight());
        addSubComponent((AbstractComponent) body);
        // The active chain runs from page to body to table, so input reaches the table.
        activeChild = body;
        body.activeChild = scrollBar;
        body.setActive(true, false);

        if (screen != null) {
            screen.setInputHandler(this);
        }

        if (screen != null && screen.commands != null) {
            // The enclosing screen's commands are enabled only when isSticky is set.
            screen.commands.setEnabled(isSticky);
        }

        commands.refreshItems();
        titleBar.acceptValue(b);
        layoutTitle(this);
        LayoutManager.getInstance().createViewFor(this);
    }

    /**
     * Returns the offset to 0; unlike scrollToBottom, no repaint is flagged here.
     */
    public void resetScroll() {
        body.scrollOffsetY = 0;
        if (((SwipeView) body).secondaryBar != null) {
            ((SwipeView) body).secondaryBar.computeOffset(body.scrollOffsetY,
                    scrollBar.getHeight());
        }
    }

    @Override
    public void componentClick(AbstractComponent source, int event, int x, int y
    ) {
        // Entries are told apart by caption text, so a built item whose caption equals one of
        // these strings acts as that entry instead of following its href.
        if (source instanceof MenuEntry) {
            PopupManager.hideCurrent();
            MenuEntry item = (MenuEntry) source;
            if (item.getCaption().equals(Strings.scrollBottomText)) {
                scrollToBottom();
            } else if (item.getCaption().equals(Strings.scrollTopText)) {
                resetScroll();
            } else if (item.getCaption().equals(Strings.clearText)) {
                UiManager.getInstance();
                UiManager.clearTransitions();
            } else {
                String href = item.getHref();
                if (!StringUtil.isEmpty((Object) href)) {
                    BaseRequest link;
                    // A URL href becomes a RequestTask named by the href, and any other href
                    // becomes a simple task; both use the stored account alias.
                    if (StringUtil.isUrl(href)) {
                        RequestTask task = RequestFactory.createTask(SettingsStore.accountAlias);
                        task.setName(href);
                        link = task;
                    } else {
                        link = RequestFactory.createSimpleTask(href, SettingsStore.accountAlias);
                    }
                    UiManager.getInstance().navigate(link);
                }
            }
        }
    }

    /**
     * The argument is not read; this runs layoutTitle and then relayout.
     */
    public void layoutPictureItem(WidgetContainer body) {
        layoutTitle(this);
        relayout();
    }

    @Override
    public void dispose() {
        super.dispose();
    }

    @Override
    public void sendCommand(String cmd) {
        // Scripts run asynchronously against this page's handle.
        ScriptBridge.runAsync(cmd, handle);
    }
}
