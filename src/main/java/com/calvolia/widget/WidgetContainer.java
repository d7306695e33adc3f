/*
 * Holds child components in a doubly linked chain and routes focus, key, touch, paint and layout
 * calls through them. addChild appends at lastChild, so walking from firstChild along previous
 * visits children in insertion order, while next points back toward firstChild. Key presses reach
 * handleKey through keyPressed. handleKey first tries to scroll with scrollUp, scrollDown,
 * isBlocking or isNestedScroll, and otherwise moves focus with nextFocusable, getFitState and
 * switchFocus; at an end it may hand the key to enclosingContainer or wrap. A touch goes from
 * beginTouch to scheduleHit, which picks a child through handleTouch and sets hitPending, and
 * onTouchEnd then flushes that pending hit into clickAt for each child. Scroll requests climb the
 * enclosingContainer chain, and getFitState measures a child against the band that starts at
 * getInsetTop and is getInsetBottom high.
 */
package com.calvolia.widget;

import com.calvolia.adapter.ui.GraphicsHelper;
import com.calvolia.adapter.ui.androidLayout.LayoutManager;
import com.calvolia.runtime.DrawableCache;
import com.calvolia.runtime.StringUtil;
import com.calvolia.display.ScreenConfig;
import com.calvolia.display.Strings;

import java.util.ArrayList;
import java.util.Vector;

public class WidgetContainer extends AbstractComponent { 
   
    private boolean locked = false;
    /**
     * Set by setDirection, and true for codes -1 and -2. When it is true, moveFocus finds the next
     * child through nextFor instead of nextFocusable.
     */
    public boolean reversed;
    /**
     * Second layout flag, raised together with needsRelayout by setNeedsLayout. switchFocus clears
     * it once it has scrolled an off-screen active child into view, so that scroll happens once
     * per layout.
     */
    public boolean needsRelayout2 =false; 
    /**
     * Last value stored by getFitState: 0 off the visible band, 1 fully inside, 2 partly inside. A
     * failed horizontal fit in a scrolling Paragraph returns 0 without storing it.
     */
    public int fitState = 1;
    /**
     * firstChild is the front of the chain: its next is null and its previous leads on toward
     * lastChild, whose previous is null. Both are null for an empty container, and both name the
     * same child when there is one.
     */
    public AbstractComponent firstChild = null;
    public AbstractComponent lastChild = null; 
    public String text = null; 

  //布局模式
    public int layoutMode = 2; 
    
    /**
     * Read by the parent's handleKey on the select key when this container is its active child: 2
     * moves focus into it (or clicks it when empty), and 1 sends its click listener code 100.
     */
    public int kind = 1; 
    // 到达边缘时的处理方式
    public int edgeAction = 3;
 
    /**
     * Set by moveFocus and nextFocusable: 0 when a next child was found, 1 when the walk ran past
     * lastChild, 2 when it ran past firstChild.
     */
    public int navResult = 0; 
    /**
     * Value 3 makes setText fit the new background to width and height.
     */
    public int mode = 0; 
    long lastTouchTime2 = 0; 
    /**
     * getFitState sets it when the measured child reaches above the visible band; scrollToFocus
     * then aligns the child's top instead of its bottom, and focusOrNext skips scrollPage.
     */
    public boolean clipped = false; //截断， 剪辑
    /**
     * Direction of the last focus move, true toward lastChild. Children read the root's copy
     * through isForward, and focusNext and focusPrevious set it on enclosingContainer.
     */
    public boolean forward = true;//前进
    /**
     * Content height; scrollUp, scrollDown and hasScrollbars compare it with getHeight to tell
     * whether vertical scrolling is possible.
     */
    public int fillHeight = 0;
    /**
     * Holds the content width (see setMaxWidth); isNestedScroll caps scrollOffsetX at this minus
     * width. The default -1 never exceeds a non-negative width, so hasScrollbars ignores it then.
     */
    public int maxHeight = -1;
    public AbstractComponent activeChild = null;
    
    
    protected boolean ready = false;
    /**
     * Raised by scheduleHit on touch down. While it is set, dispatchTouch forwards moves to
     * hitChildAt, and flushHits clears it after clicking the children.
     */
    protected boolean hitPending = false;
    protected int scrollPos = 0;
    /**
     * Views registered through visit, kept without duplicates; removeItem and removeAllItems prune
     * it.
     */
    public Vector entries = new Vector();

    @Override
    public void setY(int y) {
        super.setY(y);
    }
    @Override
    public void setX(int x) { 
        super.setX(x);
    }
    public WidgetContainer(int w, int h) {
        this(w, h, false);
    }
    /**
     * Starts pressed so that a parent's resolveFocus can descend into it, and marks both layout
     * flags. edgeAction 2 makes the container hand keys at its ends to enclosingContainer rather
     * than wrap.
     */
    public WidgetContainer(int w, int h, boolean deep) {
        super();
        super.setWidth(w);
        super.setHeight(h);
        setNeedsLayout(true);
        entries = new Vector();
        pressed = true;
        edgeAction = 2;
    }  
    
    /**
     * Searches from lastChild along next, so a child of another container gives false with nothing
     * changed. Example with chain A, B, C: removing A makes B the first child and clears B.next;
     * removing C makes B the last child; removing B links A and C to each other.
     */
    public boolean removeChild(AbstractComponent child) {
        boolean unlinked = false; 
        AbstractComponent temp = lastChild;
        boolean found = false;

        while (temp != null) {
            if (temp.equals(child)) {
                found = true;
                break;
            }
            temp = temp.next;
        }

        if (found==false)
            return false;
        else {
            // The parent link is cleared as soon as the child is found, before its chain links are
            // checked.
            child.parent = null;
       }
        AbstractComponent oldFirst;

        // An end child is taken off by moving the end pointer; when the chain held one child, both
        // pointers become null.
        if (child == firstChild) {
            unlinked = true;
            oldFirst = firstChild;
            firstChild = firstChild.previous;

            if (firstChild != null) {
                firstChild.next = null;
            }

            oldFirst.previous = null;

            if (firstChild == null) { 
                this.lastChild = null;  
            }
        } else if (child == lastChild) {
            unlinked = true;
            lastChild = lastChild.next;

            if (lastChild != null) {
                lastChild.previous = null;
            }

            if (lastChild == null) {
                firstChild = null;
            }
        } else if (child.next == null) {
            // 链接不完整, 不移除
        } else if (child.previous == null) {
            // 链接不完整, 不移除
        } else {
            unlinked = true;
            child.next.previous = child.previous;
            child.previous.next = child.next;
            child.next = null;
            child.previous = null; 
        }
        return unlinked; 
    }  
 
    /**
     * Walks from lastChild along next, comparing with equals; a child from elsewhere gives false.
     */
    public boolean containsChild(AbstractComponent child) {
        AbstractComponent temp;

        for (temp = lastChild; temp != null; temp = temp.next) {
            if (temp.equals(child))  return true;
           
        }
        return false;
    }
    
    /**
     * Only the chain ends are dropped. The children keep their parent and sibling links, and
     * activeChild and entries stay as they are, so removeAllItems clears activeChild itself.
     */
    public void clearChildren(boolean forLayout) { 
        firstChild = null;
        lastChild = null;
    }  
   
    /**
     * Climbs enclosingContainer to the root, which gives 0 in this class; scrollToFocus adds it to
     * the offset it computes.
     */
    public int getBaseOffset() {
        return (enclosingContainer != null) ? enclosingContainer.getBaseOffset() : 0;
    }
    /**
     * Coordinates are in this container's space, and the target receives them relative to its own
     * origin. A read-only target still takes the click when it is a text-entry type. Only the
     * active child gets onPress (code 12) and the listener call (code 11), but every accepted
     * target gets onTouchEnd. Returns true only for an accepted target.
     */
    public boolean clickAt(AbstractComponent target, int x, int y) {
        boolean flag = false;
         
        // Suppression set by dispatchTouch when a drag left the child is lifted before the hit
        // test.
        if (target != null)     target.setSuppressed(false);
         
        if (HtmlBuilder.isInBounds(x, y, target)) { 
            if ((target.isEnabledFlag()) && target.isVisible()
                    && (!target.isReadOnly() || (target instanceof TextInput) 
                    || (target instanceof EditField) 
                    || (target instanceof TextArea))) {  
                target.setDecorated(false);
                if (target == activeChild) {  
                    if ((!target.isBusy()) && target.clickable) {
                        target.onPress(x - target.getX(), y - target.getY(), 12);
                        if (target.getClickListener() != null)
                            target.getClickListener().componentClick(target, x - target.getX(),
                                    y - target.getY(), 11);
                    }
                }
                target.onTouchEnd(x - target.getX(), y - target.getY());
                flag = true;
            } else {
                target.setDecorated(false);
            }
        } else {
            if (target != null)
                target.setDecorated(false);
        }

        return flag;
    }
    /**
     * -1 and -2 try a vertical scroll first, -3 and -4 let a scrolling Paragraph scroll sideways
     * first, and -5 selects. Focus moves only when that scroll call returns false.
     */
    public void handleKey(int keyCode) {
        // When isFocusableAt is true for this container or for its active child, the key is left
        // alone here.
        if ((isFocusableAt(keyCode))
                || ((activeChild != null) && (activeChild
                        .isFocusableAt(keyCode))))   return;
         
        switch (keyCode) {
        case -1:
            if (!scrollUp()) 
                moveFocus(-1);
            break;
        case -2:
            if (!scrollDown()) 
                moveFocus(1); 
            break;
        case -4:
            if (!isNestedScroll()) 
                moveFocus(1);
            break; 
        case -3:
            if (!isBlocking())
                moveFocus(-1); 
            break;
        // Select: handlesEnter takes the key for a container that has a listener and no focusable
        // child; otherwise the active child is opened according to its type.
        case -5:
            forward = true;

            if (!handlesEnter()) {
                if (activeChild instanceof WidgetContainer) {
                    if (activeChild.isFocusable()) 
                        activeChild.setDecorated(false);

                    WidgetContainer temp = ((WidgetContainer) activeChild);
                    // kind 2: an empty container is clicked with code -5, and a filled one moves
                    // focus into its children through focusNext, since forward was set true above.
                    if (temp.kind == 2) { 
                        if (temp.isEmpty()) {
                            temp.dispatchClick(1, 1, -5);
                        } else {
                            if (forward) {
                                temp.focusNext();
                            } else { 
                                temp.focusPrevious();
                            }
                        }
                    } else if (temp.kind == 1) {
                        if (temp.clickListener != null) {
                            temp.clickListener.componentClick(temp, 0, 0, 100);
                        }
                    }
                } else if ((activeChild instanceof SelectBox) 
                        || (activeChild instanceof TextArea) 
                        || (activeChild instanceof EditField) 
                        || (activeChild instanceof TextInput)) {
                        // Text-entry and select boxes are pressed and clicked with code 4 even
                        // when read-only; the final branch below also requires the child to be
                        // writable.
                        if ((activeChild != null) && activeChild.isEnabledFlag()) {
                            activeChild.setDecorated(false);
                            activeChild.onPress(1, 1, 4);
                            activeChild.dispatchClick(1, 1, 4);
                        }
                } else {
                    if (activeChild != null) {
                        if (activeChild.isEnabledFlag()) {
                            if (!activeChild.isReadOnly()) {
                                activeChild.setDecorated(false);
                                activeChild.onPress(1, 1, 4);
                                activeChild.dispatchClick(1, 1, 4);
                            } 
                        }
                    }
                }
            }
            
            break;
        default:
            break;
        }
    }
    /**
     * Follows pressed active children down to the deepest one, setting the direction on every
     * container passed. A Paragraph with neither an active child nor a scroller hands back its
     * parent instead.
     */
    public AbstractComponent resolveFocus(int direction) {
        AbstractComponent temp = this;

        // Only a pressed active child is followed, and the constructor marks every WidgetContainer
        // pressed.
        if ((activeChild != null) && ((activeChild.pressed))) {
            if (activeChild instanceof WidgetContainer) {
                ((WidgetContainer) activeChild).setDirection(direction);
                temp = ((WidgetContainer) activeChild).resolveFocus(direction);
            } else {
                temp = activeChild;
            }
        } 
        // The direction is also set on the component returned, which is this container when no
        // child was followed.
        if (temp instanceof WidgetContainer)
            ((WidgetContainer) temp).setDirection(direction);  
      
        if ((temp instanceof Paragraph)&& (((Paragraph) temp).activeChild == null)
                && (((Paragraph) temp).primaryBar == null)) {
              temp = ((Paragraph)temp).enclosingContainer;
          }  
        return temp;
    }
    /**
     * Hook nextFocusable uses to choose the child its walk starts from; here it is the child
     * itself.
     */
    protected AbstractComponent adjustChild(AbstractComponent child, int forw) { 
        return child; 
    }
    /**
     * Maps key codes to the two flags: -5 and -4 forward, -3 backward, -2 forward and reversed, -1
     * backward and reversed. Any other code leaves both flags as they are.
     */
    protected void setDirection(int direction) {
        switch (direction) {
        case -5: 
            forward = true;
            reversed = false;
            break;
        case -4:
            forward = true;
            reversed = false;
            break;
        case -3:
            forward = false;
            reversed = false;
            break;
        case -2:
            forward = true;
            reversed = true;
            break;
        case -1:
            forward = false;
            reversed = true;
            break;
        default:  
            break;
        } 
    }
   
    /**
     * Returns -1 when nothing new is kept (the same value, or a reset to -1) and 0 when a new
     * index is stored. Example with index 3: updateIndex(3) gives -1; updateIndex(5) stores 5 and
     * gives 0; updateIndex(-1) stores -1 and gives -1.
     */
    public byte updateIndex(int x) {
        if (x == index) {
          
            return -1;
        } else if (x == -1) { 
            index = x;
            return -1;
        } else {
            index = x;

            return 0;
        }
    }
     /**
      * The direction flags are set on this container first, then resolveFocus sets them down the
      * pressed chain and finds the component that gets the release. On select, the active child is
      * decorated as pressed, and text-entry and select types skip the read-only check.
      */
     public void dispatchKey(int keyCode) { 
        setDirection(keyCode);

        AbstractComponent temp = this.resolveFocus(keyCode);
        
        if (!((activeChild instanceof SelectBox) 
                || (activeChild instanceof TextArea) 
                || (activeChild instanceof EditField) 
                || (activeChild instanceof TextInput))) {
            if ((keyCode == -5) && (activeChild != null)
                    && (activeChild.isEnabledFlag()) && !activeChild.isReadOnly()) {
                if (activeChild.isFocusable())
                    activeChild.setDecorated(true); 
            }
        } else if ((keyCode == -5) && (activeChild != null)
                && (activeChild.isEnabledFlag())) {
            if (activeChild.isFocusable())
                activeChild.setDecorated(true); 
        }

        // Only a ScreenPanel forwards the release, and the two soft-key codes are excluded;
        // LockEventManager.eventEnabled is then turned off.
        if ((this instanceof ScreenPanel) && (keyCode != leftSoftKey)
                && (keyCode != rightSoftKey)) { 
            temp.keyReleased(keyCode);
            LockEventManager.eventEnabled = false;
    
        }
    }  

   
    /**
     * Key-press counterpart of dispatchKey: the resolved component loses its pressed decoration
     * and receives keyPressed, which for a container runs handleKey.
     */
    public void activateKey(int keyCode) {
            AbstractComponent element = this.resolveFocus(keyCode);
            element.setDecorated(false);
            element.keyPressed(keyCode);
        }    
  
    @Override
    public void setActive(boolean active, boolean update) {
        // With nothing active yet, the first focusable child in the root's direction is activated
        // before this container. An extended Paragraph is skipped.
        if ((activeChild == null) && !((this instanceof Paragraph) && (((Paragraph) this).extend))) {
            AbstractComponent child = (this.isForward()) ? nextFocusable(null, 1)
                    : nextFocusable(null, -1);

            if (child != null)     child.setActive(active, update); 
        }
        // The container itself is activated after the child, whether or not a child was found.
        super.setActive(active, update);
    }
 
    @Override
    public void refreshLayout() {
        super.refreshLayout();
        if (this instanceof Page) {
            Page temp = (Page) this;
            // On the page whose location is mod:moreScreen, each ItemList in the body whose active
            // child is a ListItemCell has that cell's native badge updated.
            if ("mod:moreScreen".equals(temp.location))   
                for (AbstractComponent child = temp.body.firstChild; child != null; child = child.previous) 
                    if (child instanceof ItemList 
                            && ((ItemList) child).activeChild instanceof ListItemCell) {
                      ((ListItemCell) ((ItemList) child).activeChild).updateNativeBadge(); 
                }   
        }
        
        if (firstChild != null) {
            for (AbstractComponent child = firstChild; child != null;) {
                // The successor is read before the child refreshes, so a change to the child's
                // links during the refresh does not redirect the walk; the walk also stops at
                // lastChild.
                AbstractComponent next = child.previous;
                 child.refreshLayout(); 
                if (child != null && child.equals(lastChild)) break;
                child = next;
            } 
        }
    }
    
    @Override
    public boolean isBlocking() {

        // A scrolling Paragraph first tries to move focus to the previous child if it is fully
        // visible. Otherwise it scrolls left by smallGap. It returns false only once the offset
        // goes below 0 and is clamped, which lets handleKey fall back to moveFocus. Example:
        // offset 5, gap 8 gives -3, clamped to 0, returns false.
        if ((this instanceof Paragraph) && (((Paragraph) this).primaryBar != null)) { 
            AbstractComponent next = nextFocusable(activeChild, -1);

            // Fit state 1 for a scrolling Paragraph also needs the child to sit within the box
            // horizontally, with 5 pixels of slack.
            if (getFitState(next) == 1) {
                switchFocus(activeChild, next, true);
                return true;
            }

            scrollOffsetX -=  ScreenConfig.smallGap;

            ((Paragraph) this).primaryBar.setOffset(scrollOffsetX);

           if (scrollOffsetX < 0) {
                this.scrollOffsetX = 0;
                ((Paragraph) this).primaryBar.setOffset(scrollOffsetX);
            
            } else { 
                return true;
            }
        }
        return false;
    }
    /**
     * A move that leaves the active child's bounds suppresses it (and, for a container, all of its
     * descendants), and coming back lifts the suppression. Without a pending hit no child sees the
     * move, and two false flags come back.
     */
    protected boolean[] dispatchTouch(int x, int y) {
        boolean[] flags = { false, false};
        
        if (activeChild != null) {
            if (!HtmlBuilder.isInBounds(x , y , activeChild)) {
                 activeChild.setSuppressed(true);
            }else{
                 activeChild.setSuppressed(false);
            }
        } 
       
        if (hitPending) 
            return hitChildAt(x, y); // 延期派发 
        return flags;
    }

    @Override
    public boolean[] checkTouchMove(int x, int y) {
        // 移动超过阈值时通知滚动
        if (Math.abs(getScreenX() + x - downX) > TOUCH_SLOP
                || Math.abs(getScreenY() + y - downY) > TOUCH_SLOP) {
            // A move counts only past TOUCH_SLOP on either axis, measured in screen coordinates.
            // Listeners are notified only if a listener, an action or data is present.
            lastTouchTime = System.currentTimeMillis();
            if (getContainer() != null || !StringUtil.isEmpty(actionImage)
                    || !StringUtil.isEmpty(actionValue)) {
                DrawableCache.getInstance().remove(this);
            }
        }
        // Every move, past the slop or not, is passed on to the children.
        return dispatchTouch(x, y);
    }
    
    /**
     * Only the root's forward flag counts; a nested container's own flag is ignored here.
     */
    public boolean isForward() {
        return (enclosingContainer != null) ? enclosingContainer.isForward() : forward;
    }
    
    /**
     * Step used by scrollUp and scrollDown: the free width for a floating container, and the text
     * font size otherwise.
     */
    public int getStep() {
        return isFloating() ? UiManager.getFreeWidth() : ScreenConfig.fontTextSize;
    }

    /**
     * Descends through active containers while their layoutMode is not 1 and they have an active
     * child of their own. Example: this container's active child P has layoutMode 2 and active
     * text T, so the result is T; with layoutMode 1 it is P. It is null when nothing is active.
     */
    public AbstractComponent getActiveLeaf() {
        return (activeChild instanceof WidgetContainer) ? ((((WidgetContainer) activeChild).layoutMode != 1) && (((WidgetContainer) activeChild).activeChild != null)) ? ((WidgetContainer) activeChild).getActiveLeaf()
                : ((WidgetContainer) activeChild)
                : activeChild;
    }

    /**
     * Integer.toHexString prints negative numbers in two's complement, so the unset index -1 gives
     * ffffffff.
     */
    public String getIndexHex() {
        return Integer.toHexString(index);
    }
 
    /**
     * Lookup moveFocus uses when reversed is set; in this class it gives the same result as
     * nextFocusable.
     */
    public AbstractComponent nextFor(AbstractComponent lastActive, int direction) 
    { 
        return nextFocusable(lastActive, direction);
    } 
    public int getExtra() {
        return 0;
    } 
    public String getLabel() {
        return Strings.defaultLabel;
    }
    
    /**
     * Marks the container decorated, shifts the touch into content coordinates by adding the
     * scroll offsets, and lets scheduleHit pick the child.
     */
    @Override
    public void beginTouch(int tx, int ty) {
        super.setDecorated(true);
 
        scheduleHit(getScrollOffsetX() + tx, scrollOffsetY + ty);
    }

    /**
     * Walks the given container's children in chain order. Bindable children refresh, a SwipeView
     * with entries has them handed to UiManager, and other containers are searched recursively.
     * One entryCommands list is shared by all SwipeViews met at one level, and each recursive call
     * starts its own.
     */
    public void collectEntries(WidgetContainer widgetContainer2) {
       
            ArrayList entryCommands = new ArrayList();
            AbstractComponent temp = widgetContainer2.firstChild;

            while (temp != null) {
                // Bindable is tested first, so a Bindable container is refreshed but not searched.
                if (temp instanceof Bindable) { 
                        ((Bindable) temp).refresh();
                } else if (temp instanceof WidgetContainer) {
                    if (temp instanceof SwipeView) {
                        if (((SwipeView) temp).entries.size() > 0) {
                                UiManager.hasBinaryField(((SwipeView) temp).entries, entryCommands);
                                UiManager.finishAll(entryCommands);
                           }
                    } else { 
                        collectEntries(((WidgetContainer) temp));
                    }
                }

                temp = temp.previous;
            }
       
    }
    /***所有子控件重置 **/
    public void reset() {
        // Only drops the chain ends through clearChildren; the children are not disposed.
        clearChildren(true);
    } 
    /**
     * Returns true when the move hit an end, judged by navResult after nextFocusable has run.
     * Example with children A, B, C, active child B and direction 1: the next child is C,
     * navResult is 0, switchFocus(B, C, true) runs and false is returned. With C active the walk
     * runs past the end and navResult is 1. If content still extends below and clipContent is off,
     * switchFocus(C, null, true) is called; otherwise edgeAction applies.
     */
    public boolean moveFocus(int direction) {
        navResult = 0;

        if (direction < 0) { 
            this.forward = false;
        } else {
            this.forward = true;
        }

        try {
            // End markers for the current child, where a single child counts as the last;
            // nextFocusable below may overwrite them.
            if (this.activeChild == lastChild) {
                navResult = 1;
            } else if (this.activeChild == firstChild) {
                navResult = 2;
            }

            AbstractComponent nextActive = null;
            AbstractComponent curActive = this.activeChild;

            if (reversed) {
                 nextActive = nextFor(this.activeChild, direction);
                if(nextActive instanceof TextItem){
                    
                }
           } else {
                nextActive = nextFocusable(this.activeChild, direction);
            }

            // Not at the start: an active child that is not first, content scrolled down, or a
            // forward move each pass this test.
            if (((this.activeChild != null) && (navResult != 2))
                    || (scrollOffsetY != 0) || (direction >= 0)) {
                // Not at the end: an active child that is not last, unclipped content reaching
                // below the box, or a backward move.
                if (((this.activeChild != null) && (navResult != 1))
                        || (((scrollOffsetY + getHeight()) < fillHeight) && !clipContent)
                        || (direction <= 0)) {
                    switchFocus(curActive, nextActive, (direction > 0));
                } else {
                    // 已到末尾
                    switch (edgeAction) {
                    case 2:
                        if (enclosingContainer != null) {
                            enclosingContainer.handleKey(-4);
                        }
                        break;
                    case 3:
                        focusNext();
                        break;
                    default:
                        break;
                    }
                }
            } else {
                // 已到开头
                switch (edgeAction) {
                case 2:
                    if (enclosingContainer != null) {
                        enclosingContainer.handleKey(-3);
                    }
                    break;
                case 3:
                    focusPrevious();
                    break;
                default:
                    break;
                }
            }
        } catch (Exception e) {
            // Exceptions during the move are printed and swallowed, so none leaves this method.
            e.printStackTrace();
        }

        return (navResult == 1) || (navResult == 2);
    }
     @Override
     public void dispose() {

        // The base is disposed first. Then each child is unlinked and disposed in chain order,
        // with its successor read before its links are cleared; entries is kept.
        super.dispose();
       
        if (firstChild !=null) {
            for (AbstractComponent child = this.firstChild; child != null;) {
                AbstractComponent next = child.previous;
                child.next = null;
                child.previous = null;
                child.dispose();
                child.parent = null;
                child = next;
            }
        }
        
        firstChild = null;
        lastChild = null;
        activeChild = null;
        clickListener = null;
        parent = null;
        paint = null;
        font = null;
    }  
    /**
     * Direction below 0 walks along next toward firstChild; otherwise the walk goes along previous
     * toward lastChild. With no lastActive, the matching end is used when it is visible and
     * focusable, and the search starts from it otherwise. Example with A, B, C where B is not
     * focusable: nextFocusable(A, 1) skips B and returns C, and nextFocusable(C, 1) returns null
     * with navResult 1.
     */
    public AbstractComponent nextFocusable(AbstractComponent lastActive, int direction) {
        AbstractComponent next = null;

        if (firstChild == null) return null;
          if (lastActive != null) {
            next = adjustChild(lastActive, direction);
            do {
                next = (direction < 0) ? next.next : next.previous;
            } while ((next != null) && (!next.isFocusable()));//跳过不可获得焦点的元素

            if (next == null) {
                navResult = (direction > 0) ? 1 : 2;
                return null;
            } else if (next.isFocusable() && ((next.isVisible()))) {
                navResult = 0;
                return next;
            } else {
                navResult = 0;
                return nextFocusable(next, direction);
            }
        } else if (direction < 0) {
            next = (((lastChild.isVisible())) && lastChild
                    .isFocusable()) ? lastChild
                            : nextFocusable( lastChild, direction);
        } else {
            next = (((firstChild.isVisible())) && firstChild
                    .isFocusable()) ? firstChild
                            : nextFocusable(firstChild,direction);
        } 
        return next;
    }  
    /**
     * Null is ignored and the result is 0 either way; the child goes to the end of the chain.
     */
    public int appendChild(final AbstractComponent child) { 
        if (child != null)
            addChild(child, false);

       return 0;
    } 
    /**
     * Each child, in chain order, is painted under the same clip rectangle, built from this
     * container's inner origin shifted by x and y. A child lying outside its top parent's outer
     * box on either axis is skipped.
     */
    public void paintChildren(Object g, int x, int y, int w, int h) { 
        int top;

        for (AbstractComponent child = this.firstChild; child != null; child = child.previous) {
            AbstractComponent parent = LayoutManager.getTopParent(child);
            int bottom = child.getClipY() + child.getOuterHeight();
            // top first holds the parent's vertical clip edge and is reused below for the
            // horizontal one.
            top = parent.getClipY();

            if ((child.getClipY() > parent.getOuterHeight())
                    || (bottom < top)) { // 绘图无效, 跳过
                
            } else {
                int left = child.getClipX();
                int right = left + child.getOuterWidth();
                top = parent.getClipX();

                if ((left >= parent.getOuterWidth()) || (right <= top)) { // 绘图无效, 跳过
                } else {
                    // A child that throws is printed, and the loop goes on with the next child.
                    try{
                        GraphicsHelper.saveAndClip(g, getInnerX() - getX() + x,
                                getInnerY() - getY() + y, w, h);
                        child.paintContent(g);

                        GraphicsHelper.restoreCanvas(g);
                    }catch(Exception er){
                        er.printStackTrace();
                    }
                }
            }
        }
    }
    /**
     * Delegates to insertChild with shift on. With oldChild null the new child goes to the front
     * and the later children move down by its height; otherwise it goes right after oldChild.
     */
    public boolean swapChildren(AbstractComponent oldChild, AbstractComponent newChild, boolean adjust) {
        return insertChild(oldChild, newChild, adjust, true);
    } 
    public void insertChildAfter(AbstractComponent oldChild, AbstractComponent newChild) {
        // The parent is set here and again inside insertChild; newChild lands after oldChild in
        // chain order.
        newChild.setParent(this);
        insertChild(oldChild, newChild, true, true);
    }
    /**
     * Hook switchFocus calls when the target child is fully visible; it does nothing here.
     */
    public void onChildSelected(AbstractComponent child, boolean forward) { 
     
    }
    /**
     * Every child gets clickAt with the same content coordinates, so the child under the point is
     * clicked and each child's decoration is cleared. Nothing happens without a pending hit.
     */
    public void flushHits(int x, int y) {
        if (hitPending) {
            for (AbstractComponent child = this.firstChild;child != null; child = child.previous) {
                clickAt(child, x, y);
            }

            hitPending = false;
        }
    }
    
    /**
     * Appends at the lastChild end, so chain order is insertion order. Example: adding A then B
     * leaves firstChild A, lastChild B, A.previous B and B.next A. A focusable child marks the
     * container for a new layout.
     */
    public void addChild(AbstractComponent child, boolean invalid) { 
        if(child.isFocusable())
            setNeedsLayout(true);
        if (child != null) { 
            child.setParent(this);
            // Old sibling links are cleared, so a child moved from another chain keeps no pointers
            // into it.
            child.previous = null;
            child.next = null;
            if (firstChild == null) {
                firstChild = child;
                lastChild = firstChild;
            } else { 
                lastChild.previous = child;
                child.next = lastChild;
                lastChild = child;
            }
            
            child.onParentChanged(this);
       }
    } 
    /**
     * Returns the flags of the first child in chain order that contains the point and is visible
     * and enabled, after passing it the move in its own coordinates; with no such child, both
     * flags are false.
     */
    protected boolean[] hitChildAt(int x, int y) {
        boolean[] flags;
        for (AbstractComponent child = this.firstChild; child != null;) {
            if (HtmlBuilder.isInBounds(x, y, child) && child.isVisible()
                    && child.isEnabledFlag()) {
                
                if (activeChild == child) {
                    flags = activeChild.checkTouchMove(x - child.getX(), y
                            - child.getY());
                } else {
                    flags = child.checkTouchMove(x - child.getX(), y
                            - child.getY());
                }
                
               
                return flags;
            } 
            child = child.previous;
        }
        return new boolean[]{false,false};
    }
    
     
    public byte setText(String t) {
        // Returns -1 for null or unchanged text. Otherwise the text is loaded as the background image, and in mode 3 the
        // bounds are reapplied.
        if ((t == null) || t.equals(text))  return -1;

        text = t;
        normalBackground = PageLoader.reuse(normalBackground, text);
        if (mode == 3) {
            HtmlBuilder.applyBounds(width , height , normalBackground);
        }
        return 0;
    } 
    
    /**
     * Registers a view once; entries is created again if it was set to null. Vector.contains
     * compares with equals, so an equal view is not added twice.
     */
    public void visit(final StyledView e) {
        if (e != null) {
            if (entries == null)   entries = new Vector();
           
            if (!entries.contains(e))  entries.add(e); 
        }
    } 
    
    /**
     * Rejects a null newChild, an oldChild equal to newChild, or a newChild already in this chain,
     * returning false. With oldChild null the new child becomes firstChild; otherwise it goes
     * between oldChild and the child after it, and becomes lastChild when oldChild was last.
     */
    public boolean insertChild(AbstractComponent oldChild, AbstractComponent newChild, boolean adjust,
            boolean shift) {
        if ((newChild == null)   ||  (oldChild == newChild) )
            return false; 
        AbstractComponent temp = this.firstChild;
        boolean flag = false;

        while (temp != null) {
            if (newChild.equals(temp)) { 
                flag = true;
                break;
            }

            temp = temp.previous;
        }

        if (flag) 
            return false;
         
        if (oldChild == null) {
            if (this.firstChild == null) {
                this.firstChild = newChild;
                this.lastChild = newChild;
            } else {
                if (newChild == firstChild) 
                    return false;
                 
                this.firstChild.next = newChild;
                newChild.previous = this.firstChild;
                newChild.next = null;
                this.firstChild = newChild;
            }

            // The front child starts at y 0, and with shift each later child moves down by its
            // height. Example: children at 0 and 30 with a new child 20 high move to 20 and 50.
            newChild.setY(0);
            newChild.setParent(this);
            if (shift) {
                // 后面的元素整体下移
                temp = newChild.previous;

                while (temp != null) {
                    temp.setY(temp.getY() + newChild.height);
                    temp = temp.previous;
                }
            }
            newChild.onParentChanged(this);
        } else {
            newChild.previous = null;
            newChild.next = null;
            newChild.setParent(this);

            // oldPrevious is the child after oldChild in chain order; the new child is wired
            // between the two.
            AbstractComponent oldPrevious = oldChild.previous;

            // An oldChild with no next is the front of the chain, so firstChild is pointed at it.
            if (oldChild.next == null) { 
                   firstChild = oldChild;
            }

            oldChild.previous = null;

            if (oldPrevious != null)  
                oldPrevious.next = newChild;
            
            oldChild.previous = newChild;
            newChild.previous = oldPrevious;

            if (newChild.previous == null) 
                lastChild = newChild;
            
            newChild.next = oldChild;
            newChild.onParentChanged(this);
        }

        return true;
    }
    
   
    /**
     * Deactivates the current child, tells enclosingContainer the direction is backward, and
     * activates lastChild when it is visible and focusable. Otherwise the first focusable child
     * from the end is taken only when fully in view; if it is not, activeChild keeps its old value
     * and is activated again by the final step.
     */
    protected void focusPrevious() {
        if (activeChild != null)  activeChild.setActive(false, false);
        
        if (enclosingContainer != null) {
            enclosingContainer.forward = false;
        }

        if (lastChild.isVisible() && lastChild.isFocusable()) {
            activeChild = lastChild;
        } else {
            AbstractComponent child = nextFocusable(null, -1);
            if (getFitState(child) == 1)
                activeChild = child;
        }
        
        if (activeChild != null)
            activeChild.setActive(true, false);
    }
    /**
     * Called by switchFocus for a partly visible target (fit state 2). A non-container wider than
     * the screen scrolls the page unless it lies above the band. A container passes focus to its
     * own active child, or, with none, becomes active while the page scrolls. A splittable child
     * is scrolled into view.
     */
    public void focusOrNext(AbstractComponent curActiveChild, boolean forward) {
        if ((!(curActiveChild instanceof WidgetContainer))
                && (HtmlBuilder.isWiderThanScreen(curActiveChild))) {
            // 同时处于开始和结束
            if (!clipped) {
                scrollPage(forward);
            }
        } else if (curActiveChild instanceof WidgetContainer) {
            if (((WidgetContainer) curActiveChild).activeChild != null) {
                ((WidgetContainer) curActiveChild).switchFocus(null,
                        ((WidgetContainer) curActiveChild).activeChild, forward);
            } else {
                this.activeChild = curActiveChild;

                scrollPage(forward);
            }
        } else if (HtmlBuilder.isSplittable(curActiveChild)) { 
            scrollToFocus();
        }
    }
    /**
     * Threads the flag through the children in chain order, each receiving the previous child's
     * result and a null page; with no children the argument comes back unchanged.
     */
    @Override
    public boolean filterEvent(boolean flag, Page pa) {
        for (AbstractComponent child = this.firstChild; child != null; child = child.previous) 
          flag = child.filterEvent(flag, null);
        
        return flag;
    }
    /**
     * Deactivates the current child, marks enclosingContainer as moving forward, and activates
     * firstChild when it is visible and focusable. Otherwise the search starts after firstChild,
     * and the child found is kept only when fully in view. An empty container does nothing beyond
     * the deactivation.
     */
    public void focusNext() {
        if (activeChild != null)  activeChild.setActive(false, false);
        
        if (firstChild != null) {
            if (enclosingContainer != null)  
                enclosingContainer.forward = true;
            if (firstChild.isVisible() && firstChild.isFocusable()) {
                activeChild = firstChild;
            } else {
                AbstractComponent child = nextFocusable(firstChild, 1);
                if (getFitState(child) == 1)
                    activeChild = child;
            }

            if (activeChild != null) 
                activeChild.setActive(true, false);
        } 
    }
    @Override
    public void onDeselected(boolean doAnim) {
        super.onDeselected(doAnim);

        // The layoutMode test comes down to layoutMode == 2; the active child is then deactivated
        // without an update.
        if ((layoutMode != 1)  && (layoutMode == 2) && !isEmpty() 
                && (activeChild != null) && activeChild.isFocusable()) {
            activeChild.setActive(false, false);
        } 
    }
        
    /**
     * Called by switchFocus for fit state 0; it ignores child and asks the container chain to
     * scroll a page in the given direction.
     */
    public void propagateState(boolean forward, AbstractComponent child) {
        scrollPage(forward);
    }
    
    public void onPositionChanged(int newPosition) { 
    }

    /**
     * Children are offered the touch in chain order until one's handleTouch returns true.
     * hitPending stays set even when none accepts, so flushHits still runs clickAt on touch end.
     */
    public void scheduleHit(int x, int y) {
        hitPending = true;
        
        AbstractComponent child = this.firstChild;

        while ((child != null) && !handleTouch(child, x, y)) {
            child = child.previous;
        }
    }

    // 触摸时更新焦点
    private void focusLastChild(AbstractComponent child) {
        // Two TextItems with the same owner keep the current one selected; the touched one is
        // activated either way.
        if (child instanceof TextItem && activeChild instanceof TextItem) {
            LinkComponent run = ((TextItem) child).owner;
            if (((TextItem) activeChild).owner != run) {
                activeChild.setActive(false, true);
            }
            child.setActive(true, true);
        } else if (child != activeChild) {
            if (activeChild == null && child.isFocusable()) {
                child.setActive(true, true);
            } else if (activeChild != null && child.isFocusable()) {
                activeChild.setActive(false, true);
                child.setActive(true, true);
            }
        } else if (activeChild != null && !activeChild.isSelected() && activeChild != null) {
            activeChild.setActive(true, true);
        }
        // The pressed decoration is shown unless UiManager reports the cursor moving.
        if ((child.isFocusable() || child instanceof ClickableItem) && !UiManager.cursorMoving) {
            child.setDecorated(true);
        }
    }

    public boolean handleTouch(AbstractComponent stabChild, int x, int y) {
        
        if ((stabChild == null)
                || !HtmlBuilder.isInBounds(x, y, stabChild)) {
           return false;
        }

        if (stabChild.isEnabledFlag() && stabChild.isVisible()) {
            // Children of an extended Paragraph refuse the touch so the group can take it.
            // Disabled or invisible children also return false, letting scheduleHit try the next
            // child.
            if ((stabChild.parent instanceof Paragraph)
                    && (((Paragraph) stabChild.parent).extend)) {
                return false;
           } else if ((stabChild instanceof ListItemCell)) {
                focusLastChild(stabChild);
                stabChild.beginTouch(x - stabChild.getX(), y - stabChild.getY());
            } else if ((stabChild instanceof WidgetContainer)) {

                // acceptsTouch is true in this class. For a new container, findChildAt looks for a
                // focusable descendant under the point. The old active child is deactivated only
                // when one is found, and a Paragraph with an href selects itself when nothing was
                // active.
                if (((WidgetContainer) stabChild).acceptsTouch(x, y)) {
                    if (stabChild != activeChild) {
                        AbstractComponent destStabChild = ((WidgetContainer) stabChild).findChildAt(x
                                - stabChild.getX(), y - stabChild.getY());

                        if (activeChild != null) {//  如果选到空白区域，退化成正常操作效果
                            if(destStabChild !=null)
                                activeChild.setActive(false, true);
                        } else if ((stabChild instanceof Paragraph)
                                && (((Paragraph) stabChild).getHref() != null)) {
                            this.activeChild = stabChild;
                            // 有href 的分组， 自身具备选中效果
                            activeChild.setActive(true, true);
                        } 
                        //激活的是新东西
                        if (destStabChild != null) {
                            activeChild = stabChild;
                            activeChild.focused = true;
                        }
                    } else {
                        if ((activeChild != null) && !activeChild.isSelected() 
                                && (activeChild != null)) {
                            activeChild.setActive(true, true);
                        }
                    }
                }
                // Whatever the branch above decided, the touched container ends up as activeChild
                // and gets the touch in its own coordinates.
                activeChild = stabChild;
                stabChild.beginTouch(x - stabChild.getX(),
                    y - stabChild.getY());
            } else { 
                focusLastChild(stabChild);
                stabChild.beginTouch(x - stabChild.getX(),
                        y - stabChild.getY());
            }
           // true stops scheduleHit from offering the touch to later children.
           return true;
        }
        
        
        return false;
    }
    @Override
    public void onFocusChanged(boolean focused) {
        super.onFocusChanged(focused);

        // Acts only when focus is lost (focused false) on a non-empty layoutMode 2 container. The
        // first focusable child in enclosingContainer's direction, forward for the root, becomes
        // active.
        if ((layoutMode != 1) && (layoutMode == 2)
                && !isEmpty()
                && !focused) {
            // 容器获取焦点时，应该以用户期望为准 
            AbstractComponent aitem = ((enclosingContainer != null) ? enclosingContainer.forward : true)
                    ? nextFor(null, 1) : nextFocusable(null, -1);  
            
            int state = getFitState(aitem);


            // A partly visible child (state 2) is accepted here too, unlike focusNext and
            // focusPrevious, which want full visibility.
            if ((state == 1) || (state == 2)) {
                this.activeChild = aitem;
                if ((activeChild != null) && activeChild.isFocusable()) {
                    activeChild.setActive(true, false);
                }
            } 
        }
    }
    /**
     * Hook handleTouch asks before routing a touch into a container child; every point is accepted
     * here.
     */
    public boolean acceptsTouch(int x, int y) {
        return true;
    }
    // 查找坐标处可获得焦点的子元素
    private AbstractComponent findChildAt(int x, int y) { 

        // A container hit does not end the search: its result, null included, is replaced by any
        // later child under the point, while the first focusable non-container under the point
        // ends it. Coordinates are shifted into each container's own space on the way down.
        AbstractComponent tmp = firstChild;
        AbstractComponent child = null;

        // An empty container matches itself if focusable. A focusable extended Paragraph always
        // matches itself.
        if (tmp == null) {
            return isFocusable() ? this : null;
        } else if ((this instanceof Paragraph)
                && isFocusable() && ((Paragraph) this).extend) {
            return this;
        }

        while (tmp != null) { 
            if (HtmlBuilder.isInBounds(x, y, tmp)) {
                if ((tmp instanceof WidgetContainer)) {
                    child = ((WidgetContainer) tmp).findChildAt(x - tmp.getX(), y
                            - tmp.getY());
                } else if (tmp.isFocusable()) {
                    child = tmp;
                    break;
                }
            }
            tmp = tmp.previous;
        }
        return child;
    }

    @Override
    public void paintOverlay(Object g) {
        // Applies this container's font and paint, clips to the visible box from its screen
        // position and inner top, and paints its children. A SwipeView with scrollbars widens the
        // clip: to fillHeight when its header scrolls or it has a primary bar, and to the content
        // width kept in maxHeight when it has a primary bar.
        super.paintOverlay(g);

        if ((isVisible())) {
            int left = getScreenX();
            int top = getScreenY();
            int w = getWidth();
            int h = getInnerHeight();
            if (hasScrollbars() && ((this instanceof SwipeView))) {
                SwipeView swipeView = (SwipeView)this;
              if (swipeView.headerScrollable || swipeView.primaryBar != null) {
                    h = fillHeight;
                }
             
                if(swipeView.hasPrimaryBar())
                    w = maxHeight; 
                
               int x =  getInnerY() - getY() + top;
               GraphicsHelper.applyTextPaint(g, font, paint);
               
               GraphicsHelper.saveAndClip(g,
                    left, x, w, h);
                
                
            }else{
                GraphicsHelper.applyTextPaint(g, font, paint);

                GraphicsHelper.saveAndClip(g, left,
                        getInnerY() - getY() + top, w, h);
            }

            paintChildren(g, left, top, w, h);
            // restoreCanvas pairs with the saveAndClip of either branch.
            GraphicsHelper.restoreCanvas(g);
            
        }
    }

    public void updateSelection(AbstractComponent child, int state) {
        // A fit state other than 0, or any state in a SelectionPanel, allows the switch, and the
        // target must be a different non-null child or a SelectableItem. A SelectableItem that is
        // already active is deactivated and then activated again.
        if ((state != 0 || this instanceof SelectionPanel)
                && ((activeChild != null && child != activeChild && child != null)
                        || child instanceof SelectableItem)) {
            if (activeChild != null)
                activeChild.setActive(false, false);
            child.setActive(true, false);
        }
    }

    /**
     * When the active child is off screen and a layout is pending, the call only scrolls that
     * child into view and clears the flag, and targetChild is left alone. Otherwise the target's
     * fit state picks the action: 0 scrolls a page, 1 calls onChildSelected and 2 goes to
     * focusOrNext. A null or unfocusable target counts as 0.
     */
    public void switchFocus(AbstractComponent curActiveChild, AbstractComponent targetChild, boolean forward) {
        // getFitState runs before the flag is checked, so it refreshes fitState and clipped even
        // when no scroll follows.
        if ((activeChild != null) && (getFitState(activeChild) == 0) && needsRelayout2) {
            scrollToFocus();
            needsRelayout2 = false;
        } else {
            int state;

            if ((targetChild != null) && targetChild.isFocusable()) {
                state = getFitState(targetChild);
                // updateSelection runs before the action below, so the selection changes even when
                // the page then scrolls.
                updateSelection(targetChild, state);
            } else {
                state = 0;
            }

            switch (state) { 
            case 0:
                propagateState(forward, targetChild);
                break;
            case 1:
                onChildSelected(targetChild, forward);
                break;
            case 2:
                focusOrNext(targetChild, forward);
                break;
            default:
                break;
            }
        }
    } 
      
    @Override
    public void dispatchEvent( byte evtType) {
        // Delivers the event to this container, then to each child in chain order, reading the
        // successor first and stopping at lastChild.
        super.dispatchEvent(evtType); 
        if (firstChild != null) {
            for (AbstractComponent child = this.firstChild; child != null;) {
                AbstractComponent previous = child.previous;
                child.dispatchEvent(evtType);
                if (child != null && child.equals(lastChild))  break;
                
                child = previous;
              }
        }
    }

    @Override
    public void keyPressed(int keyCode) {
        handleKey(keyCode);
    }

    @Override
    public void onTouchEnd(int x, int y) {
        // The pending hit is flushed in content coordinates, a TextInput closes its input panel
        // popup, and the pressed decoration is cleared here and, through setDecorated, on every
        // descendant.
        super.onTouchEnd(x, y);
        setTouchDown(false);
        flushHits(getScrollOffsetX() + x, scrollOffsetY + y);
        if (this instanceof TextInput && ((TextInput) this).inputPanel != null) {
            ((TextInput) this).inputPanel.closePopup();
        }
        setDecorated(false);
    }

    /**
     * Top edge of the visible band used by getFitState and scrollToFocus.
     */
    public int getInsetTop() {
        return isFloating() ? UiManager.getFrameOffset() : ScreenConfig.contentTop;
    }

    /**
     * Height of the band, not its bottom edge: the band runs from getInsetTop to getInsetTop plus
     * this value.
     */
    public int getInsetBottom() {
        return isFloating() ? UiManager.getFreeHeight() : ScreenConfig.contentHeight;
    }

    // Passes up the enclosingContainer chain (the base components have no scrollStep to override).
    public void scrollStep(int amount) {
        if (enclosingContainer != null) {
            enclosingContainer.scrollStep(amount);
        }
    }

    /**
     * Passed up to the root like scrollStep; switchFocus reaches it through propagateState and
     * focusOrNext.
     */
    public void scrollPage(boolean forward) {
        if (enclosingContainer != null) {
            enclosingContainer.scrollPage(forward);
        }
    }

    /**
     * scrollToFocus sends the offset it computes here, and it climbs to the root the same way.
     */
    public void scrollTo(int offset) {
        if (enclosingContainer != null) {
            enclosingContainer.scrollTo(offset);
        }
    }

    @Override
    public void setDecorated(boolean decorated) {
        // Clearing spreads to every child and, through nested containers, to every descendant;
        // setting decorates only this container.
        super.setDecorated(decorated);
        if (!decorated) {
            for (AbstractComponent child = this.firstChild; child != null; child = child.previous) {
                child.setDecorated(false);
            }
        }
    }

    @Override
    public void setSuppressed(boolean suppressed) {
        // Mirror of setDecorated: suppression spreads to all descendants, while lifting it affects
        // this container only, so clickAt lifts it on each target separately.
        super.setSuppressed(suppressed);
        if (suppressed) {
            for (AbstractComponent child = this.firstChild; child != null; child = child.previous) {
                child.setSuppressed(true);
            }
        }
    }

    /**
     * Puts the active child's top at the band top when clipped, and otherwise its bottom at the
     * band bottom, plus getBaseOffset. Example when not clipped: band top 40, band height 600,
     * child at screen y 700 and 50 high, base 0 gives 700 - (40 + 600 - 50) = 110. When clipped, a
     * child at 10 with base 100 gives 100 - (40 - 10) = 70. With no active child the offset is 0.
     */
    public void scrollToFocus() {    
        int delta = 0;
        if (activeChild != null) {
            int curOffset = activeChild.getScreenY();
            int topOffset = getInsetTop();
            int bottomOffset = getInsetBottom();
            int childHeight;

            if (activeChild.enclosingContainer.clipContent) {
                // Inside a clipping container only the part within its height counts: a child at y
                // 80, 50 high, in a container 100 high counts as 20.
                childHeight = (activeChild.getY() + activeChild.getHeight() > activeChild.enclosingContainer
                        .getHeight()) ? (activeChild.enclosingContainer.getHeight() - activeChild
                        .getY()) : activeChild.getHeight();
            } else {
                childHeight = activeChild.getHeight();
            }

            if ((activeChild instanceof TextItem)) {
                // 高度只对单独文本节点有效
                childHeight *= ((TextItem) activeChild).getLineCount();
                curOffset = ((TextItem) activeChild).getIndex2();
            }

            delta = clipped ? (getBaseOffset() - (topOffset - curOffset))
                    : (curOffset - (topOffset + bottomOffset - childHeight) + getBaseOffset());
        }

        scrollTo(delta);

       // The secondary bar of a SwipeView parent is recomputed from the new base offset and the
       // view's effective length.
       if (parent != null) { 
            Slider bar = (parent instanceof SwipeView) ? ((SwipeView) parent).getSecondaryBar() : null;

            if (bar != null) { 
                bar.computeOffset(getBaseOffset(),((SwipeView) parent).getEffectiveLength());
            }
        }
    }
    
    public void setLocked(boolean flag) {
        locked = flag;
    } 
  
    public boolean getLocked() {
        return locked;
    }
  
    public boolean isEmpty() {
        return (firstChild == null);
    }
  
    @Override
    public boolean isNestedScroll() {
        // Counterpart of isBlocking in the other direction. It moves focus to the next child if
        // that child fits; otherwise it scrolls by smallGap and clamps at maxHeight - width,
        // returning false only when clamped. Example: maxHeight 500, width 320, offset 175 and gap
        // 8 give 183, clamped to 180, so false.
        if ((this instanceof Paragraph) && (((Paragraph) this).primaryBar != null)) { 
            AbstractComponent next = nextFocusable(activeChild, 1);

            if (getFitState(next) == 1) {
                switchFocus(activeChild, next, true);
                return true;
            }

            scrollOffsetX += ScreenConfig.smallGap;

            ((Paragraph) this).primaryBar.setOffset(scrollOffsetX);

            if (scrollOffsetX > (maxHeight - width)) {
                this.scrollOffsetX = this.maxHeight - this.width;
                ((Paragraph) this).primaryBar.setOffset(scrollOffsetX);
                return false;
            }
            return true;
        }
        return false;
    }
   
    /**
     * Measures the child against the band and stores the result in fitState; a non-floating
     * container counts as fully visible without being measured. Example with band top 40 and
     * height 600: a child at 100, 50 high, gives 1; one at 700 gives 0; one at 20, 50 high,
     * crosses the top, sets clipped and gives 2; one at 620, 50 high, crosses the bottom and gives
     * 2 with clipped false.
     */
    public int getFitState(AbstractComponent activeChild) {
        if (activeChild == null) {
            return fitState = 0;
        } else if ((activeChild instanceof WidgetContainer)
                && !activeChild.isFloating()) {
            return fitState = 1;
        }

        // clipped is reset before each measurement, so it reflects only the latest child measured.
        clipped = false;

        int h;
        int t = activeChild.getScreenY();

        if ((activeChild.enclosingContainer != null)
                && activeChild.enclosingContainer.clipContent) {
            h = (activeChild.getY() + activeChild.getHeight() > activeChild.enclosingContainer
                    .getHeight()) ? (activeChild.enclosingContainer.getHeight() - activeChild
                    .getY()) : activeChild.getHeight();
        } else {
            h = activeChild.getHeight();
        }

        if (activeChild instanceof TextItem) {
            h *= ((TextItem) activeChild).getLineCount();
            t = ((TextItem) activeChild).getIndex2();
        }

        int topOffset = getInsetTop();
        int bottomOffset = getInsetBottom();
        if (((t + h) <= topOffset)
                || (t >= (bottomOffset + topOffset))) { // 在显示区域之上 或 在显示区域之下

            // A child entirely above the band sets clipped, and one entirely below clears it.
            if (t >= (topOffset + bottomOffset))
                clipped = false;
            else if ((t + h) <= topOffset)
                clipped = true; 
            return fitState = 0;
        } else if ((t >= topOffset)
                && ((t + h) <= (topOffset + bottomOffset))) {
            if ((this instanceof Paragraph)
                    && (((Paragraph) this).primaryBar != null)) {
                // A scrolling Paragraph also needs horizontal fit, with 5 pixels of slack. This
                // failure returns 0 without updating fitState.
                if (activeChild.getScreenX() >= getScreenX()
                        && (activeChild.getScreenX() + activeChild.width) <= (getScreenX() + width + 5)) {
                    return fitState = 1;
                }
                return 0;
            } else {
                return fitState = 1;
            }
        } else { 
            if ((h + t) < (topOffset + bottomOffset))
                this.clipped = true;
            return fitState = 2;
        }
    }   

    /** Soft-key codes: OFFSET_A is the left key, OFFSET_B the right one. */
    public static int OFFSET_A = AbstractComponent.LEFT_SOFT_KEY;
    public static int OFFSET_B = AbstractComponent.RIGHT_SOFT_KEY;
    /** What a soft key means to a command listener: the left key selects, the right one opens the menu. */
    public static int ACTION_SELECT = OFFSET_A;
    public static int ACTION_MENU = OFFSET_B;
    /**
     * dispatchKey compares key codes with these two, so soft keys are not forwarded as releases.
     */
    protected int leftSoftKey = OFFSET_A;
    protected int rightSoftKey = OFFSET_B;
    /** Index stored by updateIndex, -1 when none. */
    public int index = -1;
    /** Children are cut to this container's box. */
    public boolean clipContent = false;
    /** Children are laid out from the bottom edge up. */
    public boolean bottomAligned = false;
    private boolean touchDown = false;

    /**
     * Marks the container for a new layout of its children on the next refresh.
     */
    public void setNeedsLayout(boolean flag) {
        needsRelayout = flag;
        // needsRelayout2 is the copy that switchFocus consumes.
        needsRelayout2 = flag;
    }

    public void setTouchDown(boolean down) {
        touchDown = down;
    }

    public boolean isTouchDown() {
        return touchDown;
    }

    /** Content longer than the box on either axis. */
    public boolean hasScrollbars() {
        return fillHeight > getHeight() || maxHeight > getWidth();
    }

    /**
     * Scrolls up one step when content lies above and the previous focusable child is not fully
     * in view; false lets the key move focus instead.
     */
    public boolean scrollUp() {
        // Example: offset 10 and step 24 give max(0, -14) = 0, so the top is not overshot.
        if (fillHeight <= getHeight() || scrollOffsetY <= 0) {
            return false;
        }
        AbstractComponent next = nextFocusable(activeChild, -1);
        // A fully visible previous child means focus can move without scrolling.
        if (next != null && getFitState(next) == 1) {
            return false;
        }
        scrollOffsetY = Math.max(0, scrollOffsetY - getStep());
        LockEventManager.markRepaint();
        return true;
    }

    /**
     * Scrolls down one step when content lies below and the next focusable child is not fully in
     * view; false lets the key move focus instead.
     */
    public boolean scrollDown() {
        // limit is the furthest offset. Example: fillHeight 1000 and height 600 give a limit of
        // 400, and offset 390 plus step 24 is capped at 400.
        int limit = fillHeight - getHeight();
        if (limit <= 0 || scrollOffsetY >= limit) {
            return false;
        }
        AbstractComponent next = nextFocusable(activeChild, 1);
        if (next != null && getFitState(next) == 1) {
            return false;
        }
        scrollOffsetY = Math.min(limit, scrollOffsetY + getStep());
        LockEventManager.markRepaint();
        return true;
    }

    /**
     * A container without focusable children that has a click listener takes the select key as a
     * click on itself.
     */
    public boolean handlesEnter() {
        // nextFocusable(null, 1) is null for an empty container or one without a visible focusable
        // child, so only such a container takes the key; the click carries code -5.
        if (clickListener == null || nextFocusable(null, 1) != null) {
            return false;
        }
        dispatchClick(0, 0, -5);
        return true;
    }

    /** Scrolling passes up to the root, like scrollStep. */
    public void scrollParent(int offset) {
        if (enclosingContainer != null) {
            enclosingContainer.scrollParent(offset);
        }
    }

    public void setScrollPosition(int y) {
        setScrollOffsetY(y);
        LockEventManager.markRepaint();
    }

    /**
     * Same as addChild without relayout; the child is appended at the end of the chain.
     */
    public void add(AbstractComponent child) {
        addChild(child, false);
    }

    public void addSubComponent(AbstractComponent child) {
        addChild(child, false);
    }

    /**
     * With relayout, addChild receives the flag and the container is also marked for layout.
     */
    public void addSubComponent(AbstractComponent child, boolean relayout) {
        addChild(child, relayout);
        if (relayout) {
            setNeedsLayout(true);
        }
    }

    /**
     * Takes child out of this container; with dispose its resources are released too.
     */
    public void detachChild(AbstractComponent child, boolean dispose) {
        if (child == null) {
            return;
        }
        // activeChild is cleared first, so focus does not point at a removed child. The result of
        // removeChild is not checked, so enclosingContainer is cleared and dispose runs even for a
        // child not in this chain.
        if (activeChild == child) {
            activeChild = null;
        }
        removeChild(child);
        child.enclosingContainer = null;
        if (dispose) {
            child.dispose();
        }
    }

    /** Returns -1 when the plain colour is already set, else 1. */
    public byte setBackgroundColor(int color) {
        // -1 in both gradient ends marks a plain colour. Example: setting the current colour again
        // with no gradient gives -1; if either gradient end is set, the gradient is cleared and 1
        // is returned.
        if (bgColor == color && bgGradientStart == -1 && bgGradientEnd == -1) {
            return -1;
        }
        bgColor = color;
        bgGradientStart = -1;
        bgGradientEnd = -1;
        return 1;
    }

    /**
     * Loads url as the normal background in place of current; returns 1 when an image was asked
     * for, 0 when the url is empty.
     */
    public byte setBackgroundImage(String url, RemoteImage current) {
        if (StringUtil.isEmpty(url)) {
            return 0;
        }
        normalBackground = PageLoader.reuseOrLoad(current, url, this, 1);
        LockEventManager.markRepaint();
        return 1;
    }

    /** The content width the container scrolls over (kept in maxHeight, see isNestedScroll). */
    public void setMaxWidth(int width) {
        maxHeight = width;
    }

    /**
     * Lays the container out again: a page through Navigator, a dialog frame through its window,
     * anything else through refreshLayout; then repaints.
     */
    public void relayout() {
        if (this instanceof Page) {
            Navigator.relayout((Page) this);
        } else if (enclosingContainer instanceof MapStatusSink) {
            ((MapStatusSink) enclosingContainer).layoutContent();
        } else {
            refreshLayout();
        }
        LockEventManager.markRepaint();
    }

    /** Takes a view out of the entries and, when it is a child, out of the children. */
    public void removeItem(StyledView view) {
        if (entries != null) {
            entries.remove(view);
        }
        if (view instanceof AbstractComponent) {
            removeChild((AbstractComponent) view);
        }
    }

    /**
     * Empties entries and the child chain and drops the active child; the children themselves are
     * neither unlinked nor disposed.
     */
    public void removeAllItems() {
        if (entries != null) {
            entries.removeAllElements();
        }
        clearChildren(false);
        activeChild = null;
    }
}
