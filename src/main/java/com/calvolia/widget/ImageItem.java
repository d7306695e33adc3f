/*
 * Panel holding a final reference to its owning SelectBox, set at construction.
 */
package com.calvolia.widget;

class ImageItem extends ScreenPanel {

  final SelectBox owner;
  ImageItem(SelectBox selectBox, int w, AbstractComponent newFlag) {
    super(w,newFlag);
   owner = selectBox;
  }

}
