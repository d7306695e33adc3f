/*
 * Activity lifecycle, key, menu, intent and network-change events that handlers can receive.
 */
package io.dcloud.core;

public enum ActivityEvent {
    OnActivityResult, OnCreateOptionMenu, OnKeyDown, OnKeyUp, onKeyLongPress, onStart, onResume, onStop, onPause, onDeviceNetChanged, onNewIntent
}
