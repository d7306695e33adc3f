/*
 * Turns an Integer index from the owner's list into its pending selection, by the same depth
 * matching as the popup variant. For a non-negative index it then closes the popup before applying
 * the selection, so the apply step runs after the list is gone.
 */
package com.calvolia.widget;

import java.util.ArrayList;

import com.calvolia.listener.BackProcessor;

class SelectionHandler implements BackProcessor {

  final SelectBox owner;

  SelectionHandler(SelectBox selectBox) {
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
       // A negative index skips this lookup and also never closes the popup below.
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
     owner.closePopup();
     owner.applySelection();
     LockEventManager.markRepaint();
   }
    return null;
 }

}
