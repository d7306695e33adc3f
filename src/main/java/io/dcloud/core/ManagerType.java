/*
 * Manager categories that dispatch calls and handler types are keyed by.
 */
package io.dcloud.core;

public enum ManagerType {
	AppMgr, NetMgr, FeatureMgr, WindowMgr
}
