/*
 * Accelerometer listener for one Bound. Each event stores the three axis values on the Bound as
 * ints, calls DHS_Senser.callback with the Bound's senser, then records the event time in
 * lastTime.
 */
package com.calvolia.adapter.sensor;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

import com.calvolia.adapter.dhs.DHS_Senser;

	/**
	 * 重力感应监听器
	 */
	class SensorListener implements SensorEventListener {

		Bound bound;
		
		SensorListener(Bound bound) {
			this.bound = bound;
		}

		// 重力感应器感应获得变化数据
		public void onSensorChanged(SensorEvent event) {
			// 获取三轴坐标
			// 获取x轴坐标
			float x = event.values[0];
			// 获取y轴坐标
			float y = event.values[1];
			// 获取z轴坐标
			float z = event.values[2];
			// The int cast truncates toward zero, e.g. 9.81 becomes 9 and -0.7 becomes 0.
			this.bound.setX((int) x);
			this.bound.setY((int) y);
			this.bound.setZ((int) z);
			DHS_Senser.callback(bound.senser);
			System.out.println(" <<<<<<<<<" + (System.currentTimeMillis() - bound.lastTime));
			bound.lastTime = System.currentTimeMillis();
			// 这里可以设置一个对x、y、z坐标敏感度的范围，然后用if添加语句，进行不同情况下的语句实现。
			System.out.println("ztxxxxx x轴方向的重力加速度" + x + "；y轴方向的重力加速度" + y + "；z轴方向的重力加速度" + z);
		}

		public void onAccuracyChanged(Sensor sensor, int accuracy) {
			
		}

	}
