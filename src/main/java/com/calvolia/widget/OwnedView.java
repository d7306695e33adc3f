package com.calvolia.widget;

/**
 * Text item tied to the ListItemCell passed at construction. ownerCell never changes.
 */
class OwnedView extends TextItem
{
   final ListItemCell ownerCell;

   OwnedView(ListItemCell listItemCell)
   {
      super();
      ownerCell = listItemCell;
   }
}
