/*
 * Forwards event-statistics calls from script to StatAgent through one shared instance that holds
 * the activity as its context. Each handled id first checks PlatformInfo.hasUMeng. When that flag
 * is false, nothing is sent and false is written to the slot at beginIndex; otherwise the call is
 * made and true is written. Event ids are read from beginIndex + 2. The optional label is used
 * only when endIndex exceeds the number of required arguments.
 */
package com.calvolia.adapter.dhs;

import android.content.Context;

import com.a.b.b.f;
import com.a.b.b.e;
import com.analytics.agent.StatAgent;
import com.calvolia.adapter.PlatformInfo;
import com.calvolia.mscapp.MscMain;

/**
 * Statistic 统计
 * Statistic 提供使用友盟统计的接口
 */
public class DHS_Statistic extends e {

	/**
	 * 初始化
	 */
	public static final int ID_INIT = 480000;
	/**
	 * 是否已经激活友盟统计
	 */
	public static final int ID_ISVALID = 480001;
	/**
	 * 计数事件
	 * 参数：eventid、label（可选）
	 */
	public static final int ID_EVENTTRIGGER = 480002;
	/**
	 * 计算事件开始
	 * 参数：eventid、label（可选）
	 */
	public static final int ID_EVENTBEGIN = 480003;
	/**
	 * 计算事件结束
	 * 参数：eventid、label（可选）
	 */
	public static final int ID_EVENTEND = 480004;
	/**
	 * 计时事件
	 * 参数：eventid、duration、label（可选）
	 */
	public static final int ID_EVENTDURATION = 480005;
	
	private static DHS_Statistic dhsStatistic = null;
	
	/**
	 * Set only when getInstance first builds the instance, so every StatAgent call uses the
	 * activity captured at that moment.
	 */
	private static Context context = null;
	
	private DHS_Statistic(){
		super(e.OBJECT_PROTOTYPE);
	}
	
	public static DHS_Statistic getInstance(){
		if (dhsStatistic == null) {
			dhsStatistic = new DHS_Statistic();
			context = MscMain.getActivity();
		}
		return dhsStatistic;
	}
	@Override
	public void evalNative(int id, f args, int beginIndex, int endIndex) {
		switch(id){
		case ID_ISVALID:
			if (PlatformInfo.hasUMeng){
				args.put(beginIndex, true);
			}else{
				args.put(beginIndex, false);
			}
			break;
		case ID_EVENTTRIGGER:
			if (PlatformInfo.hasUMeng){
				String _eventid = args.getString(beginIndex + 2);
				// Example: with endIndex 2 the label is read from beginIndex + 3; with endIndex 1
				// or less it stays null and the two-argument trigger is used.
				String _label =  endIndex > 1 ? args.getString(beginIndex + 3) : null;
				if (_label == null){
					StatAgent.trigger(context, _eventid);
				}else{
					StatAgent.trigger(context, _eventid, _label);
				}
				args.put(beginIndex, true);
			}else{
				args.put(beginIndex, false);
			}
			break;
		case ID_EVENTBEGIN:
			if (PlatformInfo.hasUMeng){
				String _eventid = args.getString(beginIndex + 2);
				String _label =  endIndex > 1 ? args.getString(beginIndex + 3) : null;
				// A label slot that holds null also selects the call without a label.
				if (_label == null){
					StatAgent.beginEvent(context, _eventid);
				}else{
					StatAgent.beginEvent(context, _eventid,_label);
				}
				args.put(beginIndex, true);
			}else{
				args.put(beginIndex, false);
			}
			break;
		case ID_EVENTEND:
			if (PlatformInfo.hasUMeng){
				String _eventid = args.getString(beginIndex + 2);
				String _label =  endIndex > 1 ? args.getString(beginIndex + 3) : null;
				if (_label == null){
					StatAgent.endEvent(context, _eventid);
				}else{
					StatAgent.endEvent(context, _eventid,_label );
				}
				args.put(beginIndex, true);
			}else{
				args.put(beginIndex, false);
			}
			break;
		case ID_EVENTDURATION:
			if (PlatformInfo.hasUMeng){
				String _eventid = args.getString(beginIndex + 2);
				// The duration arrives as a double and is cast to long, which drops any fraction:
				// 2.9 becomes 2.
				double duration = args.getDouble(beginIndex + 3);
				// The label follows the duration, so it needs endIndex above 2 and is read from
				// beginIndex + 4.
				String _label =  endIndex > 2 ? args.getString(beginIndex + 4) : null;
				if (_label == null){
					StatAgent.durationEvent(context, _eventid,(long)duration);
				}else{
					StatAgent.durationEvent(context, _eventid,_label,(long)duration);
				}
				args.put(beginIndex, true);
			}else{
				args.put(beginIndex, false);
			}
			break;
		default:
			super.evalNative(id, args, beginIndex, endIndex);
			break;
		}
	}

}
