/*
 * Keeps the latest accelerometer reading as whole numbers for a DHS_Senser. start registers a
 * SensorListener, which writes each reading through the setters and calls DHS_Senser.callback;
 * start also adds this object to the current frame's renderables. stop and release unregister that
 * listener.
 */
package com.calvolia.adapter.sensor;

import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Vibrator;

import com.calvolia.adapter.dhs.DHS_Senser;
import com.calvolia.mscapp.MscMain;
import com.calvolia.widget.UiManager;

/**
 * 重力感应工具类
 */

public class Bound implements Renderable {
	// 震动器
	private Vibrator vibrator;
	private SensorEventListener sensorListener;
	// 定义SensorManager传感器管理器
	private SensorManager sensorManager;

	// 重力感应X方向数值
	private int valueX;
	// 重力感应Y方向数值
	private int valueY;
	// 重力感应Z方向数值
	private int valueZ;
	/**
	 * Time in milliseconds of the previous sensor event, set by the listener; it is 0 before the
	 * first event.
	 */
	long lastTime;
	/**
	 * Passed to DHS_Senser.callback after every reading.
	 */
	DHS_Senser senser;

	public int getX() {
		return valueX;
	}

	public void setX(int x) {
		this.valueX = x;
	}

	public int getY() {
		return valueY;
	}

	public void setY(int y) {
		this.valueY = y;
	}

	public int getZ() {
		return valueZ;
	}

	public void setZ(int z) {
		this.valueZ = z;
	}

	/**
	 * 重力感应构造函数
	 * 
	 * @param senser 回调对象
	 */
	public Bound(DHS_Senser senser) {
		// 获取系统传感器管理器
		sensorManager = (SensorManager) MscMain.getActivity()
				.getSystemService(MscMain.getActivity().SENSOR_SERVICE);
		// 获取系统的震动服务
		vibrator = (Vibrator) MscMain.getActivity().getSystemService(
				MscMain.getActivity().VIBRATOR_SERVICE);
		this.senser = senser;
	}

	/**
	 * Returns false only when an exception is thrown; with no SensorManager it returns true
	 * without registering anything. Each call creates a new listener, so stop unregisters only the
	 * one from the latest start.
	 */
	public boolean start() {
		try {
			// 注册listener，第一个参数是Listener，第二个参数是Sensor的类型，第三个是采样频率
			if (sensorManager != null) {
				sensorListener = new SensorListener(this);

				// 注册重力感应器监听器
				sensorManager.registerListener(sensorListener, sensorManager
						.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
						SensorManager.SENSOR_DELAY_NORMAL);

				UiManager.getCurrentFrame().addRenderable(this);
			}

		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * 取消重力感应监听器
	 */
	public boolean stop() {
		// 取消监听器
		if (sensorManager != null) {
			sensorManager.unregisterListener(sensorListener);
		}
		return true;
	}

	/**
	 * The page that held this watch is suspended: stop listening.
	 */
	public void release() {
		stop();
	}
}
