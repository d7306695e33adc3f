/*
 * Turns an Integer index from the popup list into the owner's pending selection. When nothing is
 * selected yet, or the index equals the selected entry's depth, the child at that index becomes
 * pendingItem. Otherwise the entry whose depth matches is checked and becomes the owner's value
 * and tag, and every other entry is unchecked.
 */
package com.calvolia.widget;

import java.util.ArrayList;

import com.calvolia.listener.BackProcessor;

/**
 * Same index handling as SelectionHandler. For a non-negative index it finishes by passing the
 * popup's apply button to the owner's click handler.
 */
class PopupSelectionHandler implements BackProcessor {

  final SelectBox owner;

  PopupSelectionHandler(SelectBox selectBox) {
    owner = selectBox;
  }

 @Override
 public Object processBack( Object object ) {
   // With no list body or no first child there is nothing to select, so it returns without
   // touching the owner.
   if(owner.listView==null||owner.listView.body==null||owner.listView.body.firstChild==null){
     return null;
   }
   CalendarDayCell calendar = (CalendarDayCell)owner.listView.body;
   if(object!=null&&object instanceof Integer){
     Integer index = (Integer)object;
     if(owner.selected == null||owner.selected.depth==((Integer)object).intValue()){
       ArrayList children = UiManager.getFrameChildren(owner.listView.body);
       // A negative index skips this lookup and never reaches the apply step below.
       if(children !=null &&index.intValue()>=0){
         StyledView item = (StyledView)children.get(index.intValue());
         if(item instanceof MenuEntry){
           owner.pendingItem =  (MenuEntry)item;
         }
       }
     }else if(owner.selected!=null&&owner.selected.depth!=index.intValue()){
       AbstractComponent temp = owner.listView.body.firstChild;
       while(temp!=null){
         if(((MenuEntry)temp).depth==index.intValue()){
           // owner.items is indexed by the depth value, so depths must stay within its bounds.
           owner.setValue(owner.items[index.intValue()]);
           owner.setTag(((MenuEntry)temp).getValue());
           ((MenuEntry)temp).setChecked(true);
           owner.pendingItem = (MenuEntry)temp;
         }else{
           ((MenuEntry)temp).setChecked(false);
         }
         temp=temp.previous;
       }
     }
   }
   if(object instanceof Integer&&(Integer)object>=0){
     owner.componentClick(owner.popup.applyButton, 0, 0, 0);
     LockEventManager.markRepaint();
   }
    return null;
 }

}
