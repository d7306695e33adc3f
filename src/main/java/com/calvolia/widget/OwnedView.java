package com.calvolia.widget;

/**
 * Text item tied to the ListItemCell passed at construction. owner3 never changes.
 */
class OwnedView extends TextItem
{
   final ListItemCell owner3;

   OwnedView(ListItemCell listItemCell)
   {
      super();
      owner3 = listItemCell;
   }
}
