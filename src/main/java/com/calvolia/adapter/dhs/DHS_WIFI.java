/*
 * Exposes Wi-Fi queries and actions to script code through one shared instance that delegates to
 * the WifiHelper singleton. evalNative maps each handled id to one helper call. States and flags
 * go to the slot at beginIndex, and scanned or remembered networks are each wrapped in a
 * DHS_AccessPoint inside a new f. Monitoring and connect commands write no result. The
 * scan-complete callback is stored together with the window from ScriptBridge.runtime.processSrc,
 * and onScanComplete fires it.
 */
package com.calvolia.adapter.dhs;

import com.a.b.b.c_2;
import com.a.b.b.f;
import com.a.b.b.e;
import com.calvolia.adapter.data.Record;
import com.calvolia.adapter.data.WifiHelper;
import com.calvolia.script.ScriptBridge;

import java.util.List;

public class DHS_WIFI extends e{

	public static final int ID_INIT	 				= 450000;
	public static final int ID_STATE	 				= 450001;
	public static final int ID_SET_STATE			 	= 450002;
	public static final int ID_ISENABLED			 	= 450003;
	public static final int ID_ENABLE				 	= 450004;	
	public static final int ID_DISABLE						= 450005;	
	public static final int ID_GET_SCAN_RESULTS	 			= 450007;
	public static final int ID_START_LISTEN_WIFI_STATE = 450008;
	public static final int ID_STOP_LISTEN_WIFI_STATE = 450009;
	public static final int ID_GET_REMEMBERED_NETWORKS	= 450010;
	public static final int ID_REMEMBER	 			= 450011;
	public static final int ID_CONNECT	 				= 450012;
	public static final int ID_DIS_CONNECT	 				= 450013;
	public static final int ID_GET_CURRENT_NETWORKID	= 450014;
	public static final int ID_GET_CURRENT_SSID		= 450015;
	public static final int ID_SCAN	= 450006;
	public static final int ID_ON_SCANCOMPLELE			= 450016;
	public static final int ID_SET_ON_SCANCOMPLELE		= 450017;
	
	private static DHS_WIFI wifi;
	private WifiHelper wifiManager;
	Object window;
	c_2 onScanComplete = null;
	
	/**
	 * _PROTOTYPE is declared below but is a static final field, so class initialization sets it
	 * before getInstance can run this constructor.
	 */
	private DHS_WIFI(){
		super(_PROTOTYPE);
		wifiManager = WifiHelper.getInstance();		
		
	}
	
	private static final e _PROTOTYPE = new e(e.OBJECT_PROTOTYPE);
	
	public static DHS_WIFI getInstance(){
		
		if (wifi == null) {
			wifi = new DHS_WIFI();
		}	
		return wifi;
	}
	
	@Override
	public void evalNative(int id, f args, int beginIndex, int endIndex) {
		switch (id) {
		case ID_STATE:
			int state = wifiManager.getScanState();
			// The scan state is returned as a double, while the network id further down is
			// returned as an Integer.
			args.put(beginIndex, (double)state);
			break;
		case ID_ISENABLED:
			args.put(beginIndex, wifiManager.isWifiEnabled());	
			break;	
		case ID_GET_SCAN_RESULTS:		
			List<Record> results = wifiManager.getScanResultInfos();
			f list = new f();
		    // Key i of the new list holds the wrapper for element i of the helper's list, starting
		    // at 0; an empty result gives an empty list.
		    int size = results.size();
		    for (int i = 0; i < size; i++) {
		      list.put(i, new DHS_AccessPoint(results.get(i)));
		    }
		    args.put(beginIndex, list);			
			break;
		case ID_START_LISTEN_WIFI_STATE:
			wifiManager.startMonitoring();
			break;	
			
		case ID_STOP_LISTEN_WIFI_STATE:
			wifiManager.stopMonitoring();
			break;	
			
		case ID_GET_REMEMBERED_NETWORKS:
			// Built the same way as the scan results, but from the configured networks.
			List<Record> list1 = wifiManager.getConfiguredNetworkInfos();
			f list2 = new f();
		    int size1 = list1.size();
		    for (int i = 0; i < size1; i++) {
		      list2.put(i, new DHS_AccessPoint(list1.get(i)));
		    }
		    args.put(beginIndex, list2);	
		    break;
		    
		case ID_CONNECT:	    	  
	    	  // The id arrives as a double at beginIndex + 2 and is truncated to int before
	    	  // selectNetwork.
	    	  double networkId = args.getDouble(beginIndex + 2);
	    	  wifiManager.selectNetwork((int) networkId);
	    	  break;
		case ID_GET_CURRENT_NETWORKID:	    		
	    	args.put(beginIndex, Integer.valueOf(wifiManager.getConnectedNetworkId()));
	    	break;
	    case ID_GET_CURRENT_SSID:
	    	args.put(beginIndex, wifiManager.getConnectedSsid());
	    	break;
	    case ID_ON_SCANCOMPLELE:
			args.put(beginIndex, this.onScanComplete);
			break;
		case ID_SET_ON_SCANCOMPLELE:	
			// The window is captured in the same step that sets onScanComplete, so the guarded
			// callback has a window to target.
			window = ScriptBridge.runtime.processSrc((byte) 42, null, null, this, null);
			this.onScanComplete = (c_2) args.getObject(beginIndex);
			break;
		default:
			super.evalNative(id, args, beginIndex, endIndex);
			break;
		
		}
	}
	
	public void onScanComplete() {
		if (onScanComplete != null) {
			// Slots 0 and 1 hold the window and slot 2 the callback; no scan data is placed in
			// args.
			f args =new f();
			args.put(0, window);
			args.put(1, window);
			args.put(2, onScanComplete);
			onScanComplete.invoke(args, 1, 0);
		}
	}
}
