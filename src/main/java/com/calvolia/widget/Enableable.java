/*
 * Contract for components whose enabled state can be read and set.
 */
package com.calvolia.widget;

public interface Enableable {
   boolean isEnabled();

   void setEnabled5(boolean enabled);
}
