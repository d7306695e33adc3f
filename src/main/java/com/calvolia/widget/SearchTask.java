/*
 * CheckBoxGroup that only keeps a reference to its owning InfoCenterScreen.
 */
package com.calvolia.widget;

class SearchTask extends CheckBoxGroup {
   final InfoCenterScreen owner;

   SearchTask(InfoCenterScreen owner, int type, final boolean flag) {
      super(type, flag);
      this.owner = owner;
   }
}
