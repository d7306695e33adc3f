/*
 * Read-only script view of one route segment. Each property id asks the wrapped Dispatcher for a
 * named field. Numeric fields are parsed with Double.parseDouble and left unset when empty, and
 * text fields default to the empty string. stationPosition returns the end point set through
 * setPosition. After dispose, or when the constructor received something other than a Dispatcher,
 * the dispatcher-backed properties set no result.
 */
package com.calvolia.script;

import com.a.b.b.e;
import com.a.b.b.f;
import com.calvolia.listener.Dispatcher;
import com.calvolia.runtime.StringUtil;

/**
 * 脚本中路径实例对象
 */
public class RouteItemObject extends e {
	
	/*
	 * 所有API：
	 * mode
	 * description
	 * traffic
	 * range
	 * station
	 * stationCount
	 * stationPosition
	 */
	
	/** 路线描述句柄 */
	private Dispatcher routeData;
	/** 路段终止点 */
	private MapPosition position;
	/** 原型对象 */
	public static final e PROTOTYPE = new e(e.OBJECT_PROTOTYPE)
		.addNative("mode", 540000, -1)
		.addNative("description", 540002, -1)
		.addNative("traffic", 540004, -1)
		.addNative("range", 540006, -1)
		.addNative("station", 540008, -1)
		.addNative("stationCount", 540010, -1)
		.addNative("stationPosition", 540012, -1);

	public RouteItemObject(Object _routeData) {
		super(PROTOTYPE);
		// Any other argument leaves routeData null, which turns every dispatcher-backed property
		// into a no-op.
		if (_routeData instanceof Dispatcher) {
			routeData = (Dispatcher) _routeData; 
		}
	}

	/** 设置路段终止点 */
	public void setPosition(MapPosition position) {
		this.position = position;
	}

	/** 析构方法 */
	public void dispose() {
		super.dispose();
		routeData = null;
	}

	/** 执行本地方法 */
	public void evalNative(int name, f param, int jsIndex, int argc) {
		switch (name) {
		case 540000: {
			if (routeData != null) {
				String mode = (String) routeData.invoke(null, "mode", -1, null);
				// Empty values leave the result slot untouched, while a non-numeric string makes
				// parseDouble throw NumberFormatException.
				if (!StringUtil.isEmptyValue(mode))
					param.a(jsIndex, Double.parseDouble(mode));
			}
			break;
		}
		case 540002: {
			if (routeData != null) {
				String description = (String) routeData.invoke(null,
						"description", -1, null);
				// A missing description becomes "" so scripts get a string.
				if (description == null)
					description = "";
				param.a(jsIndex, description);
			}
			break;
		}
		case 540004: {
			if (routeData != null) {
				String traffic = (String) routeData.invoke(null, "traffic", -1,
						null);
				if (traffic == null)
					traffic = "";
				param.a(jsIndex, traffic);
			}
			break;
		}
		case 540006: {
			if (routeData != null) {
				String range = (String) routeData
						.invoke(null, "range", -1, null);
				if (!StringUtil.isEmptyValue(range))
					param.a(jsIndex, Double.parseDouble(range));
			}
			break;
		}
		case 540008: {
			if (routeData != null) {
				String station = (String) routeData.invoke(null, "station", -1,
						null);
				if (station == null)
					station = "";
				param.a(jsIndex, station);
			}
			break;
		}
		case 540010: {
			if (routeData != null) {
				String stationCount = (String) routeData.invoke(null,
						"stationCount", -1, null);
				if (!StringUtil.isEmptyValue(stationCount))
					param.a(jsIndex, Double.parseDouble(stationCount));
			}
			break;
		}
		case 540012: {
			// The position stays unset until setPosition is called.
			if (position != null) {
				param.a(jsIndex, position);
			}
			break;
		}
		default:
			super.evalNative(name, param, jsIndex, argc);
		}
	}

	/** 获得对象字符串表达形式 */
	public String toString() {
		return "[object " + "RouteItem" + "]";
	}
}
