/*
 * A lazily created shared listener turns component clicks into actions. componentClick first
 * offers a MenuEntry to handleButton, which compares it with the frame manager's standard
 * commands, hides any popup and forwards a fixed command code to the UI command handler. Anything
 * handleButton does not consume, and any other LinkHolder, goes to HtmlBuilder.handleClick against
 * the current frame. route and open are entry points for a given screen, and dispose clears the
 * shared instance so the next getInstance builds a new one.
 */
package com.calvolia.widget;

import com.calvolia.app.AppManager;
import com.calvolia.display.Strings;
import com.calvolia.listener.Disposable;
import com.calvolia.settings.SettingsStore;

public class ClickDispatcher implements ComponentClickListener, Disposable {

    /**
     * Null until the first getInstance call, and null again after dispose.
     */
    private static ClickDispatcher instance = null;

    private ClickDispatcher() {
    }

    /**
     * Returns the same object on every call until dispose clears the static reference.
     */
    public static ClickDispatcher getInstance() {
        if (instance == null) {
            instance = new ClickDispatcher();
        }
        return instance;
    }

    /**
     * Returns true when the button equals one of six frame-manager commands, checked in the order
     * menu, help, option, select, info, quit; the caller then skips generic link handling.
     * Otherwise it returns false. Each of the first five hides the current popup before
     * dispatching its code, and only select also passes the shortcut text.
     */
    protected static boolean handleButton(MenuEntry button) {
        boolean consumed = false;
        if (FrameManager.getInstance().menuCommand.equals(button)) {
            PopupManager.hideCurrent();
            UiManager.getInstance().commandHandler.processCmd(null,
                    (byte) 103, null);
            consumed = true;
        } else if (FrameManager.getInstance().helpCommand.equals(button)) {
            PopupManager.hideCurrent();
            UiManager.getInstance().commandHandler.processCmd(null,
                    (byte) 102, null);
            consumed = true;
        } else if (FrameManager.getInstance().optionCommand.equals(button)) {
            PopupManager.hideCurrent();
            UiManager.getInstance().commandHandler.processCmd(null,
                    (byte) 101, null);
            consumed = true;
        } else if (FrameManager.getInstance().selectCommand.equals(button)) {
            PopupManager.hideCurrent();
            UiManager.getInstance().commandHandler.processCmd(null,
                    (byte) 2, Strings.shortcutCommandText);
            consumed = true;
        } else if (FrameManager.getInstance().infoCommand.equals(button)) {
            PopupManager.hideCurrent();
            UiManager.getInstance().commandHandler.processCmd(null,
                    (byte) 15, null);
            consumed = true;
        } else if (FrameManager.getInstance().quitCommand.equals(button)) {
            // Quit is consumed either way, but it only hides the popup and shows the screen layout
            // when the current frame's transitionType is not 6.
            if (FrameManager.getCurrentFrame().transitionType != 6) {
                PopupManager.hideCurrent();
                FrameManager.getInstance().showScreenLayout();
                consumed = true;
            } else {
                consumed = true;
            }
        }
        return consumed;
    }

    /**
     * With a holder, this resets the screen's commands and normally delegates to HtmlBuilder. The
     * one exception is a nested screen whose body has more than one page, with the holder as its
     * left item: a holder without an href opens that nested screen as a popup if commands are
     * enabled, and one with an href still goes to HtmlBuilder. Without a holder, enabled commands
     * open the nested screen as a popup.
     */
    protected void route(ScreenView screen, LinkHolder holder, AbstractComponent owner) {
        if (holder != null) {
            screen.commands.reset();
            if (screen.screen == null
                    || ((CalendarDayCell) screen.screen.body).pageCount <= 1
                    || !holder.equals(screen.commands.getLeftItem())) {
                HtmlBuilder.handleClick(holder, screen, owner);
            } else {
                if (holder.getHref() == null) {
                    if (screen.commands.getEnabled()) {
                        PopupManager.show(screen.screen);
                    }
                } else {
                    HtmlBuilder.handleClick(holder, screen, owner);
                }
            }
        } else if (screen.commands.getEnabled()) {
            screen.commands.reset();
            boolean explorerSync = false;
            // For a FileBrowser whose app has leftPrimary set and a primaryLeft that differs from
            // the stored setting, the nested body moves to the right edge or to x 0 before
            // showing. For example, screen width 480 and body width 200 put it at x 280.
            if (screen != null
                    && (screen instanceof FileBrowser)
                    && AppManager.currentApp.leftPrimary
                    && AppManager.currentApp.primaryLeft != SettingsStore.primaryLeft) {
                if (AppManager.currentApp.primaryLeft) {
                    screen.screen.body.setX(com.calvolia.display.ScreenConfig.screenWidth - screen.screen.body.getWidth());
                    ((CalendarDayCell) screen.screen.body).animating = true;
                    explorerSync = true;
                } else {
                    screen.screen.body.setX(0);
                    ((CalendarDayCell) screen.screen.body).animating = false;
                    explorerSync = true;
                }
            }
            PopupManager.show(screen.screen);
            // After the popup shows, setActive is called on the nested screen's commands with
            // primaryLeft, first with true and then with false as the second argument.
            if (explorerSync) {
                screen.screen.commands.setActive(AppManager.currentApp.primaryLeft, true);
                screen.screen.commands.setActive(AppManager.currentApp.primaryLeft, false);
            }
        }
    }

    /**
     * Always hands the click to HtmlBuilder first, then flags a repaint.
     */
    public void open(ScreenView screen, LinkHolder holder, AbstractComponent owner) {
        HtmlBuilder.handleClick(holder, screen, owner);
        LockEventManager.markRepaint();
    }

    /**
     * Only LinkHolder sources cause any action; the event and coordinate arguments are not read.
     */
    @Override
    public void componentClick(AbstractComponent source, int event, int x, int y) {
        // source is declared as AbstractComponent, so this check only fails when source is null.
        if (source instanceof AbstractComponent) {
            if (source instanceof LinkHolder) {
                if (!(source instanceof MenuEntry)
                        || !handleButton((MenuEntry) source)) {
                    HtmlBuilder.handleClick((LinkHolder) source,
                            (WidgetContainer) FrameManager.getCurrentFrame(),
                            source);
                }
            }
        }
    }

    @Override
    public void dispose() {
        // The next getInstance builds a fresh dispatcher, while objects that already hold this one
        // keep using it.
        instance = null;
    }

}
