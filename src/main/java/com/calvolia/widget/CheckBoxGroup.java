/*
 * Lists ListItem children either as single-choice items (type 1, with type 4 kept) or as
 * checkboxes (type 2), switched by acceptValue and forced on each appended ListItem. Children form
 * a chain from firstChild through each node's previous link to lastChild, and next points back
 * toward firstChild. appendChild, setProperty and setChildIndex grow, splice or cut that chain and
 * update itemCount. The group becomes the click listener of its items, so options-menu entries
 * reaching componentClick can check, uncheck or clear items. getValue reads the chain back and
 * joins the values of checked type-2 items with ";".
 */
package com.calvolia.widget;

import com.calvolia.display.Strings;
import com.calvolia.listener.ValueCodec;

import java.util.Vector;

public class CheckBoxGroup extends ItemList implements Bindable, OffsetListener, ValueCodec {
    public int defaultIndex;
    /**
     * True when items are shown as checkboxes (type 2). acceptValue changes it, and appendChild
     * and onFocusChanged read it.
     */
    public boolean checkboxMode;
    protected boolean inputDisabled;
    public boolean autoSelect;
    public int selectedCount;
    /**
     * Type and width copied from the first ListItem appended; every later ListItem is given these
     * before the mode rule is applied.
     */
    private int savedState;
    private int savedWidth;
    BaseComponent pendingItem;
    public boolean visibleFlag;

    public CheckBoxGroup(final int n) {
        this(n, false);
    }

    public CheckBoxGroup(final int n, final boolean checkboxMode) {
        super(n, 0);
        this.checkboxMode = false;
        this.inputDisabled = false;
        this.defaultIndex = -1;
        this.autoSelect = false;
        this.selectedCount = 0;
        this.savedState = 1;
        this.savedWidth = 0;
        this.pendingItem = null;
        this.visibleFlag = true;
        this.setKeepFocus(true);
        // updateTailRange runs only after checkboxMode takes the argument, because it acts only in
        // checkbox mode.
        this.checkboxMode = checkboxMode;
        this.ready = true;
        this.updateTailRange();
    }

    @Override
    public void setChildIndex(final int n) {
        // Zero clears the group through reset(). A count not below itemCount leaves the chain as
        // it is, but the page refresh and repaint below still run.
        if (n == 0) {
            this.reset();
        } else if (n < this.itemCount) {
            // Counts every node walked into itemCount, and only non-ActionItem nodes into i. The
            // node where i reaches n becomes lastChild and its forward link is cut. Example: A, B
            // (ActionItem), C, D with n = 2 stops at C, leaving A, B, C and itemCount 3.
            int i = 0;
            this.itemCount = 0;
            AbstractComponent firstChild = this.firstChild;
            while (true) {
                // Reaching the current lastChild ends the walk before it is counted, so the cut
                // never goes past the existing end.
                if (firstChild == this.lastChild) {
                    break;
                }
                ++this.itemCount;
                if (!(firstChild instanceof ActionItem)) {
                    ++i;
                    if (i == n) {
                        this.lastChild = firstChild;
                        firstChild.previous = null;
                        break;
                    }
                }
                firstChild = firstChild.previous;
            }
        }
        this.isInPrimaryBounce();
        if (UiManager.getCurrentFrame() instanceof Page) {
            Navigator.refresh((Page) UiManager.getCurrentFrame());
        }
        LockEventManager.markRepaint();
    }

    /**
     * Activates every child whose index equals n; values below 1 match nothing, and the result is
     * -1 in every case.
     */
    public int setSelectedIndex(final int n) {
        if (n >= 1) {
            for (AbstractComponent child = this.firstChild; child != null; child = child.previous) {
                if (((BaseComponent) child).index == n) {
                    ((BaseComponent) child).setActive(true, false);
                }
            }
        }
        return -1;
    }

    @Override
    public byte acceptValue(final String s) {
        // ListItem type to apply: 2 for checkbox mode, 1 for normal mode.
        int n;
        // Any string other than "checkbox" selects normal mode. -1 means the group was already in
        // the requested mode and nothing changed; 1 means items were retyped.
        if (s.equals("checkbox")) {
            if (this.checkboxMode) {
                return -1;
            }
            this.checkboxMode = true;
            n = 2;
        } else {
            if (!this.checkboxMode) {
                return -1;
            }
            this.checkboxMode = false;
            n = 1;
        }
        final BaseComponent[] layoutPages = this.layoutPages();
        // Items are retyped only when the first child is a ListItem; children of other kinds are
        // skipped.
        if (layoutPages.length > 0 && layoutPages[0] instanceof ListItem) {
            for (int i = 0; i < layoutPages.length; ++i) {
                if (!(layoutPages[i] instanceof ListItem)) {
                    continue;
                }
                ((ListItem) layoutPages[i]).type = n;
                ((ListItem) layoutPages[i]).layout();
            }
        }
        return 1;
    }

    @Override
    public int appendChild(AbstractComponent firstChild) {
        // Only ListItems get the group as click listener, the shared type and width, and an
        // itemCount increase; other components are just visited and linked.
        if (firstChild instanceof ListItem) {
            firstChild = (ListItem) firstChild;
            ((ListItem) firstChild).setClickListener(this);
            // the first item sets the mode and width that later items take over
            if (this.getItemCount() == 0) {
                this.savedState = ((ListItem) firstChild).type;
                this.savedWidth = ((ListItem) firstChild).width;
            } else {
                ((ListItem) firstChild).type = this.savedState;
                ((ListItem) firstChild).width = this.savedWidth;
            }
            // Checkbox mode forces type 2; normal mode keeps types 1 and 4 and turns any other
            // type into 1. layout() runs only when the type actually changes. Example: a first
            // item of type 4 in checkbox mode saves 4 but is shown as type 2.
            if (this.checkboxMode) {
                if (((ListItem) firstChild).type != 2) {
                    ((ListItem) firstChild).type = 2;
                    ((ListItem) firstChild).layout();
                }
            } else if (((ListItem) firstChild).type != 1 && ((ListItem) firstChild).type != 4) {
                ((ListItem) firstChild).type = 1;
                ((ListItem) firstChild).layout();
            }
            this.setActive(true, false);
            ++this.itemCount;
            this.placeItem((ListItem) firstChild, false);
            this.visit((StyledView) firstChild);
            return super.appendChild(firstChild);
        }
        this.visit((StyledView) firstChild);
        return super.appendChild(firstChild);
    }

    @Override
    public void setProperty(final int index, final Object value) {
        // Only BaseComponents can be placed; any other value returns with no repaint.
        if (!(value instanceof BaseComponent)) {
            return;
        }
        final BaseComponent baseComponent = (BaseComponent) value;
        AbstractComponent firstChild = this.firstChild;
        int i = 0;
        // Walks the chain by position. At position index, a different component takes over the old
        // node's x, y, end roles and both links, and gets the group width minus 2.
        for (; firstChild != null; firstChild = firstChild.previous) {
            if (index == i) {
                if (!firstChild.equals(baseComponent)) {
                    baseComponent.setX(firstChild.getX());
                    baseComponent.setY(firstChild.getY());
                    baseComponent.setWidth(this.width - 2);
                    if (this.lastChild == firstChild) {
                        this.lastChild = baseComponent;
                    }
                    if (this.firstChild == firstChild) {
                        this.firstChild = baseComponent;
                    }
                    // Both neighbours are relinked to the replacement, and the old node's links
                    // are cleared.
                    if (firstChild.next != null) {
                        if (this.lastChild == firstChild) {
                            this.lastChild = baseComponent;
                        }
                        baseComponent.next = firstChild.next;
                        firstChild.next.previous = baseComponent;
                        firstChild.next = null;
                    }
                    if (firstChild.previous != null) {
                        if (this.firstChild == firstChild) {
                            this.firstChild = baseComponent;
                        }
                        baseComponent.previous = firstChild.previous;
                        firstChild.previous.next = baseComponent;
                        // Clearing previous also ends the walk here, so i stops at index + 1 and
                        // the append branch below is skipped.
                        firstChild.previous = null;
                    }
                }
            }
            ++i;
        }
        // An index at or past the chain length appends instead. Example: with three items, index 7
        // adds a fourth below the last one, at x 1, and grows the group by its height. A
        // replacement changes neither itemCount nor height.
        if (index >= i) {
            if (this.lastChild == null) {
                this.firstChild = baseComponent;
            } else {
                baseComponent.setY(this.lastChild.getY() + this.lastChild.getHeight());
                this.lastChild.previous = baseComponent;
                baseComponent.next = this.lastChild;
            }
            this.lastChild = baseComponent;
            baseComponent.setX(1);
            baseComponent.setWidth(this.width - 2);
            this.setHeight(this.getHeight() + baseComponent.getHeight());
            ++this.itemCount;
        }
        // Appended, replacing and unchanged components all get the group as parent and click
        // listener.
        baseComponent.setParent(this);
        baseComponent.setClickListener(this);
        if (UiManager.getCurrentFrame() instanceof Page) {
            Navigator.refresh((Page) UiManager.getCurrentFrame());
        }
        LockEventManager.markRepaint();
    }

    @Override
    public void onDeselected(final boolean b) {
        // Clears the active canvas's options-menu items when there is a canvas with a menu.
        if (UiManager.getActiveCanvas() != null && UiManager.getActiveCanvas().optionsMenu != null) {
            UiManager.getActiveCanvas().optionsMenu.items = null;
        }
    }

    @Override
    public boolean[] checkTouchMove(final int x, final int y) {
        return super.checkTouchMove(x, y);
    }

    public void updateTailRange() {
        if (this.checkboxMode) {
            this.isHeadOverscroll();
        }
    }

    /**
     * Index of the first child that is focused within the group, or 0 when none is.
     */
    public int getSelectedIndex() {
        for (AbstractComponent child = this.firstChild; child != null; child = child.previous) {
            if (((BaseComponent) child).isFocusedInParent()) {
                return ((BaseComponent) child).index;
            }
        }
        return 0;
    }

    /**
     * Checked type-2 children in chain order. Returns null, not an empty array, when none are
     * checked.
     */
    public BaseComponent[] layoutPrimaryBar() {
        final Vector vector = new Vector();
        for (AbstractComponent child = this.firstChild; child != null; child = child.previous) {
            final BaseComponent item = (BaseComponent) child;
            if (item.isSelected() && item.type == 2) {
                vector.addElement(item);
            }
        }
        if (vector.isEmpty()) {
            return null;
        }
        final BaseComponent[] array = new BaseComponent[vector.size()];
        vector.copyInto(array);
        return array;
    }

    /**
     * Every child in chain order from firstChild; an empty group gives an empty array.
     */
    public BaseComponent[] layoutPages() {
        final Vector vector = new Vector();
        AbstractComponent child = this.firstChild;
        while (child != null) {
            vector.addElement((BaseComponent) child);
            child = child.previous;
        }
        final BaseComponent[] array = new BaseComponent[vector.size()];
        vector.copyInto(array);
        return array;
    }

    protected void isHeadOverscroll() {
        if (this.activeChild != null) {
            if (this.activeChild != null) {
                final BaseComponent baseComponent = (BaseComponent) this.activeChild;
            }
            for (AbstractComponent child = this.firstChild; child != null; child = child.previous) {
                if (((BaseComponent) child).isSelected()) {
                }
            }
        }
    }

    @Override
    public Object getValue() {
        // Null when no checkbox is checked. Null and empty item values are skipped: values "a", ""
        // and "c" give "a;c", and only empty values give "".
        final BaseComponent[] layoutPrimaryBar = this.layoutPrimaryBar();
        final StringBuffer sb = new StringBuffer();
        if (layoutPrimaryBar == null || layoutPrimaryBar[0].type != 2) {
            return null;
        }
        for (int i = 0; i < layoutPrimaryBar.length; ++i) {
            if (layoutPrimaryBar[i].getValue() != null && !"".equals(layoutPrimaryBar[i].getValue())) {
                sb.append(layoutPrimaryBar[i].getValue()).append(";");
            }
        }
        if (sb.length() > 0) {
            // Drops the trailing ";".
            sb.deleteCharAt(sb.length() - 1);
        }
        return sb.toString();
    }

    @Override
    public String describe() {
        // Returns the name of the mode the group is not in, so passing it to acceptValue toggles
        // the mode.
        return this.checkboxMode ? "normal" : "checkbox";
    }

    @Override
    public void setValue(final Object o) {
    }

    @Override
    public void componentClick(final AbstractComponent component, final int x, final int y, final int action) {
        // Kind 9 shows a dialog whose answer goes to a BackClickListener; 8 unchecks and 7 checks
        // the active child; 10 unchecks every item. Kind 6 goes straight to the superclass.
        if (component instanceof MenuEntry) {
            final MenuEntry menuItem3 = (MenuEntry) component;
            if (menuItem3.getKind() == 9) {
                // Returning here for lack of an active child also skips the superclass handling at
                // the end.
                if (this.activeChild == null) {
                    return;
                }
                UiManager.getInstance().pageQueue.clear();
                UiManager.getInstance().pageQueue.setCallback(new BackClickListener(this));
                UiManager.getInstance().pageQueue.showDialog(MessageBox.title, Strings.confirmMessage, (byte) 2);
            } else if (menuItem3.getKind() != 6) {
                if (menuItem3.getKind() == 9) {
                    PopupManager.hideCurrent();
                    if (this.activeChild == null) {
                        return;
                    }
                    this.settleIfNeeded(true);
                } else if (menuItem3.getKind() == 8) {
                    // Popups are hidden before the active-child check, so they close even when
                    // nothing changes.
                    PopupManager.hideCurrent();
                    if (this.activeChild == null) {
                        return;
                    }
                    ((BaseComponent) this.activeChild).setSelected(false);
                    this.isHeadOverscroll();
                } else if (menuItem3.getKind() == 7) {
                    PopupManager.hideCurrent();
                    if (this.activeChild == null) {
                        return;
                    }
                    ((BaseComponent) this.activeChild).setSelected(true);
                    this.isHeadOverscroll();
                } else if (menuItem3.getKind() == 10) {
                    PopupManager.hideCurrent();
                    if (this.activeChild == null) {
                        return;
                    }
                    this.settleIfNeeded(false);
                }
            }
        }
        super.componentClick(component, x, y, action);
    }

    @Override
    public String getDataType() {
        return "txt";
    }

    public void commitValue() {
        notifyChange(changeScript, payload);
    }

    @Override
    public void onPositionChanged(final int x, final int y) {
    }

    @Override
    public void dispose() {
        super.dispose();
    }

    @Override
    public void setWidthValue(final int innerWidth) {
        // Children receive getInnerWidth() after it is stored, not the raw argument, so they
        // follow whatever setInnerWidth keeps.
        this.setInnerWidth(innerWidth);
        AbstractComponent child = this.firstChild;
        while (child != null) {
            child.setWidthValue(this.getInnerWidth());
            child = child.previous;
        }
    }

    @Override
    public void onFocusChanged(final boolean b) {
        if (FrameManager.getCurrentFrame() != null && FrameManager.getCurrentFrame().optionsMenu != null) {
            // In checkbox mode the current frame's options menu lists the group's children; in
            // normal mode its item list is cleared.
            if (this.checkboxMode) {
                FrameManager.getCurrentFrame().optionsMenu.items = this.children;
            } else {
                FrameManager.getCurrentFrame().optionsMenu.items = null;
            }
        }
        if (this.activeChild != null && this.getFitState(this.activeChild) != 1) {
            this.notifyParent(!this.clipped);
        }
    }

    /**
     * Checks or unchecks all items: BaseComponents through setSelected, and ListItemCells that are
     * not BaseComponents through setChecked.
     */
    public void settleIfNeeded(final boolean checked) {
        for (AbstractComponent child = this.firstChild; child != null; child = child.previous) {
            if (child instanceof BaseComponent) {
                ((BaseComponent) child).setSelected(checked);
            } else if (child instanceof ListItemCell) {
                ((ListItemCell) child).setChecked(checked);
            }
        }
    }

    /** The group keeps no pending value (setValue ignores it): the items are only repainted. */
    @Override
    public void refresh() {
        LockEventManager.markRepaint();
    }

    /** The checked values as shown (joined with ";"). */
    @Override
    public String getDisplayText() {
        return (String) getValue();
    }
}
