/*
 * Builds the script global scope and serves as the object factory for native script types.
 * createGlobals starts from the engine's base scope and registers named constructor functions.
 * Each NativeFunction gets INSTANCE, a type id and a prototype, and INSTANCE's a(functionId,
 * thisArg) maps each type id to a Java object. runScript, runScriptFile and callScript pass script
 * text or a script file to the engine together with a scope.
 */
package com.calvolia.script;

import com.calvolia.adapter.dhs.AdapterDHS_System;
import com.calvolia.adapter.dhs.DHS_DataBase;
import com.calvolia.adapter.dhs.DHS_STT;
import com.calvolia.adapter.dhs.DHS_Senser;
import com.calvolia.adapter.mail.MailObject;

import java.io.IOException;

/**
 *  Builds the global scope of the script engine and creates the native script objects by type id.
 *
 */
public class ScriptGlobals extends com.a.b.b.b_2 implements com.a.b.b.a_2{
	/**
	 * The shared factory handed to every NativeFunction that createGlobals registers.
	 */
	public static ScriptGlobals INSTANCE = new ScriptGlobals();

    public ScriptGlobals() {
    }

    public static com.a.b.b.e getGlobals(){
    	// Builds a new scope on each call; nothing is cached.
    	return createGlobals();
    }
    
    /**
     * The stack trace is printed first. An IOException is rethrown as is, and any other exception
     * is wrapped in an IOException that keeps it as the cause, with String.valueOf turning a null
     * message into "null".
     */
    public static Object runScript(String js, com.a.b.b.e x) throws IOException {
    	Object result=null;
    	try {
			 result = com.a.b.a.b_2.a(js, x); 
		} catch (Exception e) {
			e.printStackTrace();
			if (e instanceof IOException) {
				throw (IOException) e;
			}
			IOException ioe = new IOException(String.valueOf(e.getMessage()));
			ioe.initCause(e);
			throw ioe;
		}   	
		return result;
    }
    
	public static void runScriptFile(String path, String name,com.a.b.b.e x) throws com.a.b.a.f,
			IOException {
		// Unlike runScript, engine exceptions are not wrapped here; they propagate under their
		// declared types.
		com.a.b.a.b_2.a(path, name, x);
	}
    
    public static Object callScript(String js, com.a.b.b.e x) throws IOException {
    	// Unlike runScript, no exception is caught or wrapped here.
    	return com.a.b.a.b_2.b(js, x);
    }
    /**
     * Creates a new Globals object
     */
    public static com.a.b.b.e createGlobals(){
        // Starts from the engine's base scope, and the native constructors are layered on top of
        // it.
        com.a.b.b.e _Globals = com.a.b.a.b_2.a();

        //create a DOMParser Object
        _Globals.addVar("DOMParser", new NativeFunction(INSTANCE,140000,DomParserObject.domParserPrototype, 140000, 0));
        
        _Globals.addVar("RegExp", new NativeFunction(INSTANCE,120000,RegExpObject.PROTOTYPE, 120000, 2));

        
        _Globals.addVar(	"XMLHttpRequest",	new NativeFunction(INSTANCE,100000,XmlHttpRequest.XHR_PROTOTYPE,100000,0));

        //create a Fso Object 
		_Globals.addVar(
			"Fso",
			new NativeFunction(INSTANCE,110000,FsoObject.PROTOTYPE,110000, 0)
				.addVar("SORTBY_FILENAME_DES",new Double(110002))
				.addVar("SORTBY_FILENAME_ASC",new Double(110001))
		);
		
		 //create a SMSHandler Object 
		_Globals.addVar(
			"SMSHandler",
			new NativeFunction(INSTANCE,150000,SMSHandler.smsPrototype,150000,0)
			.addNative("sendSmsInSys", 150007, 2)		
		);
		
		 //create a Login Object 
		_Globals.addVar(
			"Login",
			new NativeFunction(INSTANCE,190000,LoginApi.nativeMethods,190000,0)
		);
		
		_Globals.addVar(
				"Calendar",
				new NativeFunction(INSTANCE,180000,CalendarApi.nativeMethods,180000,0)
					.addNative("insert", 180001, 1)
					.addNative("del", 180002, 1)
					
			);
		
		// GPS and PositionInfo share type id 220000 and the same prototype, so constructing either
		// one creates a new GpsObject.
		_Globals.addVar(
				"GPS",
				new NativeFunction(INSTANCE,220000,GpsObject.PROTOTYPE,220000,0)
		);
		_Globals.addVar(
				"PositionInfo",
				new NativeFunction(INSTANCE,220000,GpsObject.PROTOTYPE,220000,0)
		);
		
		_Globals.addVar(
				"Search",
				new NativeFunction(INSTANCE,350000,SearchObject.prototype,350000,0)
		);
		
		 //create a MapPosition Object 
		_Globals.addVar(
			"Position",
			new NativeFunction(INSTANCE,320000,MapPosition.positionPrototype,320000,0)
		);
		
		//create a Line Object 
		_Globals.addVar(
			"Line",
			new NativeFunction(INSTANCE,330000,LineObject.linePrototype,330000,2)
		);
		
		_Globals.addVar(
				"Circle",
				new NativeFunction(INSTANCE,380000,Circle.CIRCLE_PROTOTYPE,380000,2)
			);
		
		_Globals.addVar(
				"Polyline",
				new NativeFunction(INSTANCE,520000,PolylineObject.PROTOTYPE,520000,1)
			);
		_Globals.addVar(
				"Polygon",
				new NativeFunction(INSTANCE,530000,PolygonObject.polygonPrototype,530000,1)
			);
		
		_Globals.addVar(
				"Camera",
				new NativeFunction(INSTANCE,240000,CameraObject.prototype,240000,0)
			);
		
		_Globals.addVar(
				"Recorder",
				new NativeFunction(INSTANCE,250000,Recorder.recorderPrototype,250000,0)
			);
		
		_Globals.addVar(
				"SUSManager",
				new NativeFunction(INSTANCE,260000,SUSManager.susPrototype,260000,0)
			);

		// Hands the scope to AdapterDHS_System so it can add its own globals before the remaining
		// registrations.
		AdapterDHS_System.initAdapterDhsGlobal(_Globals);

		_Globals.addVar(
				"CallManager",
				new NativeFunction(INSTANCE,230000,CallManagerObject.PROTOTYPE,230000,0)
			);
		
		// Telephony reuses CallManager's id 230000 and prototype, so both names construct a
		// CallManagerObject.
		_Globals.addVar(
				"Telephony",
				new NativeFunction(INSTANCE,230000,CallManagerObject.PROTOTYPE,230000,0)
			);
		
		// These addNative calls put the contact operations directly on the constructor, so scripts
		// call them as Contact.insert and so on, without creating an instance.
		_Globals.addVar(
				"Contact",
				new NativeFunction(INSTANCE,300000,ContactObject.prototype,300000,0)
				.addNative("insert", 300002, 1)
				.addNative("exist", 300003, 1)
				.addNative("query", 300004, 2)
				.addNative("del", 300007, 1)
				.addNative("openSysContactList", 300005, 0)
			);
		
		_Globals.addVar(
				"FileManager",
				new NativeFunction(INSTANCE,340000,FileManagerObject.fileManagerPrototype,340000,0)
				.addNative("openSysFileManager", 3400004, 0)
			);
		_Globals.addVar("Library", new NativeFunction(INSTANCE,360000,ScriptLibrary.PROTOTYPE,360000,0));
		
		// Log and Trace are registered as ready-made objects rather than constructors, so scripts
		// call their methods directly.
		_Globals.addVar("Log", 
					new LogObject()
					.addNative("write", 370001, 0)
					.addNative("turnon", 370002, 0)
					.addNative("turnoff", 370003, 0)
					.addNative("isturnon", 370004, 0)
				);
		
		_Globals.addVar("Trace", new TraceObject()
			.addNative("verbose", 400001, 0)
			.addNative("debug", 400002, 0)
			.addNative("inf", 400003, 0)
			.addNative("warn", 400004, 0)
			.addNative("error", 400005, 0)
		);
		
		_Globals. addVar("Mail",	new NativeFunction(INSTANCE,470000,MailObject.PROTOTYPE,470000,3));

		_Globals.addVar("Accelerometer",	new NativeFunction(INSTANCE,540000,DHS_Senser._PROTOTYPE,540000,0));
		
		_Globals.addVar("DataBase",	new NativeFunction(INSTANCE,550000,DHS_DataBase._PROTOTYPE,550000,0));
		
		return _Globals;
    }
    
	/**
	 * Maps a type id to the object that backs it. Ids 150000 and 440000 return getInstance
	 * results, and every other handled id builds a new object. Only XmlHttpRequest receives
	 * thisArg, and ids not handled here go to the superclass.
	 */
	public com.a.b.b.e a(int functionId, com.a.b.b.e thisArg) {
		switch (functionId) {
		case 100000:
			return new XmlHttpRequest(thisArg);
		case 110000:
			return new FsoObject();
		case 120000:
			return new RegExpObject();
		case 140000:
			return new DomParserObject();
		case 150000:
			return SMSHandler.getInstance();
		case 180000:
			return new CalendarApi();
		case 190000:
			return new LoginApi();
		case 220000:
			return new GpsObject();
		case 230000:
			return new CallManagerObject();
		case 240000:
			return new CameraObject();
		case 250000:
			return new Recorder();
		case 260000:
			return new SUSManager();
		case 300000:
			return new ContactObject();
		case 320000:
			return new MapPosition();
		case 330000:
			return new LineObject();
		case 340000:
			return new FileManagerObject();
		case 360000:
			return new ScriptLibrary();
		case 380000:
			return new Circle();
		case 350000:
			// Each SearchObject gets its own new EventRouter.
			return new SearchObject(new com.calvolia.widget.EventRouter());
		case 440000:
			return DHS_STT.getInstance();
		case 470000:
			return new MailObject();
		case 510000:
			return new StyleSheetObject();
		case 520000:
			return new PolylineObject();
		case 530000:
			return new PolygonObject();
		case 540000:
			return new DHS_Senser();
		case 550000:
			return new DHS_DataBase();
		 }
		return super.a(functionId, thisArg);
	}
	
}
