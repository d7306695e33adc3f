/*
 * An interface with no methods, usable only as a type marker.
 */
package com.calvolia.widget;

public interface EmptyMarker {
}
