/*
 * Holds a value and its index together with the GifDecoder they belong to.
 */
package com.calvolia.widget;

class PendingItem
{
   final GifDecoder owner;
   public Object value;
   public int index;

   public PendingItem(GifDecoder owner, Object value, int index)
   {
      this.owner = owner;
      this.value = value;
      this.index = index;

   }
}
