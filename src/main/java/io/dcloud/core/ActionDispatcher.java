/*
 * Routes a call to a manager by type, integer code and payload.
 */
package io.dcloud.core;

//分发接口的参数和返回值都是Object类型，使用者必要时自行约定相关参数和返回值的含义
public interface ActionDispatcher {
	
	Object dispatch(ManagerType action, int what, Object args);
}
