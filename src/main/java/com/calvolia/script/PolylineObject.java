/*
 * Script object for a map polyline. The init id builds the overlay from an array of MapPosition
 * objects. Other ids get or set the color, opacity and width, replace the points from a flat
 * number array, or append one point. Setters store the script-visible value and push it to the
 * overlay, and out-of-range coordinates are replaced with 0.
 */
package com.calvolia.script;

import com.a.b.b.e;
import com.a.b.b.f;
import com.calvolia.adapter.map.PolylineOverlay;
import com.calvolia.runtime.StringUtil;
import com.calvolia.widget.MapPoint;

import java.util.ArrayList;

/** 脚本中折线对象实例 */
public class PolylineObject extends com.a.b.b.e
{
	/** 原型对象 */
	public static final e PROTOTYPE = new e(e.OBJECT_PROTOTYPE)
	.addNative("strokeStyle", 520001, -1)
	.addNative("strokeOpacity", 520003, -1)
	.addNative("lineWidth", 520005, -1)
	.addNative("setPath", 520007, 1)
	.addNative("addPoint", 520008, 2);

	/** 折线句柄 */
	PolylineOverlay polyline;
	/** 线颜色 */
	private String strokeColor = "#000000";
	/** 线透明度 */
	private double strokeOpacity = 1.0;
	/** 线宽 */
	private double lineWidth = 5;

	public PolylineObject()
	{
		super(PROTOTYPE);
	}

	/** 获取折线句柄 */
	public PolylineOverlay getPolyline()
	{
		return polyline;
	}

	public void evalNative(int name, f param, int jsIndex, int argc)
	{
		switch (name)
		{
		case 520000:
		{
			// The first script argument sits at jsIndex+2. Elements that are not MapPosition are
			// skipped, so a non-array argument yields an empty path.
			Object pathObj = param.e(jsIndex + 2);
			ArrayList path = new ArrayList();
			if (pathObj instanceof f)
			{
				f array = (f)pathObj;
				for (int i = 0; i < array.a(); i++)
				{
					Object obj = array.e(i);
					if (obj instanceof MapPosition)
					{
						path.add(((MapPoint)((MapPosition)obj).handle).getMapPoint());
					}
				}
			}
			polyline = new PolylineOverlay(path);
			break;
		}
		case 520001:
			// 返回线颜色
			param.a(jsIndex, strokeColor);
			break;
		case 520002:
			if (polyline != null)
			{
				// 取实参值
				String color = param.f(jsIndex);
				if (color != null)
				{
					// Only colors beginning with # or 0x are parsed and stored; other strings
					// leave the current color. Nothing changes before the overlay exists.
					if (color.startsWith("#") || color.startsWith("0x"))
					{
						int colorNum = StringUtil.parseColor(color);
						polyline.setColor(colorNum);
						strokeColor = color;
					}
				}

			}
			break;
		case 520003:
			param.a(jsIndex, new Double(strokeOpacity));
			break;
		case 520004:
			// 取实参值
			double opacity = param.d(jsIndex);
			// Values outside 0 to 1 are ignored, and NaN fails the range comparisons, so it is
			// ignored too.
			if (opacity != Double.NaN && opacity >= 0 && opacity <= 1)
			{
				strokeOpacity = opacity;
				polyline.setAlpha((float)strokeOpacity);
			}
			break;
		case 520005:
			param.a(jsIndex, new Double(lineWidth));
			break;
		case 520006:
			// 取实参值
			double width = param.d(jsIndex);
			if (width != Double.NaN && width >= 0)
			{
				lineWidth = width;
				polyline.setWidth((float)lineWidth);
			}
			break;
		case 520007:
		{
			Object pathObj = param.e(jsIndex + 2);
			ArrayList path = new ArrayList();
			if (pathObj instanceof f)
			{
				f array = (f)pathObj;
				for (int i = 0; i < array.a(); i++)
				{
					Object obj = array.e(i);
					// Elements are read as longitude, latitude pairs by index: even indices are
					// checked against ±180 and odd ones against ±90. Any out-of-range or
					// non-number element becomes 0, so for example [200, 45] becomes [0, 45].
					if ((obj instanceof Double) && !Double.isNaN(((Double)obj).doubleValue()))
					{
						// 下标按2来模
						if ((i % 2 != 0) && ((((Double)obj).doubleValue() < -90) || (((Double)obj)
										.doubleValue() > 90)))
						{
							// 纬度
							path.add(new Double(0));
						}
						else if ((i % 2 == 0)
										&& ((((Double)obj).doubleValue() < -180) || (((Double)obj)
														.doubleValue() > 180)))
						{
							// 经度
							path.add(new Double(0));
						}
						else
						{
							path.add(obj);
						}
					}
					else
					{
						path.add(new Double(0));
					}
				}
			}
			polyline.setPoints(path);
			break;
		}
		case 520008:
		{
			// 获取经纬度参数
			double longitude = param.d(jsIndex + 2);
			double latitude = param.d(jsIndex + 3);
			// The same range rule applies to a single point, so (120, 95) is added as (120, 0).
			if (Double.isNaN(longitude) || (longitude < -180) || (longitude > 180))
			{
				longitude = 0;
			}
			if (Double.isNaN(latitude) || (latitude < -90) || (latitude > 90))
			{
				latitude = 0;
			}
			// 将经纬度添加到折线中
			polyline.addPoint(longitude, latitude);
			break;
		}
		default:
			super.evalNative(name, param, jsIndex, argc);
		}
	}

	public String toString()
	{
		return "[object " + "Polyline" + "]";
	}
}
