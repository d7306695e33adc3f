/*
 * Empty interface with no methods or constants.
 */
package com.calvolia.widget;

public interface MarkerInterface {
}
