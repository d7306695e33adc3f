/*
 * Panel that keeps a final reference to the SelectBox it serves.
 */
package com.calvolia.widget;

class FileItem extends ScreenPanel {
  final SelectBox owner;

  FileItem(SelectBox selectBox, int w, AbstractComponent newFlag) {
    super(w,newFlag);
    owner = selectBox;
  }
}
