package io.dcloud.app;

import io.dcloud.adapter.util.FileLogger;
import io.dcloud.common.Constants;
import io.dcloud.core.ActivityEvent;
import io.dcloud.core.AppRuntime;
import io.dcloud.core.FeatureContext;
import io.dcloud.core.FeatureHandler;
import io.dcloud.core.ManagerType;

import java.util.ArrayList;

/**
 * App manager of the web-app container. Actions: 0 {app name, arguments} sets the launch
 * arguments and shows the app in its own window stack the first time; 1 {ActivityEvent, param}
 * hands the event to every app's registered handlers (Boolean: taken); 6 app id -> AppConfig;
 * 8 {id, package name, launch address, type} -> a new AppConfig; 9 AppConfig -> its AppRuntime
 * (a window on its launch address, made on first use).
 */
public class AppMgr extends FeatureHandler {
	final ArrayList<WebApp> apps = new ArrayList<WebApp>();

	public AppMgr(FeatureContext fc) {
		super(fc, "appmgr", ManagerType.AppMgr);
	}

	@Override
	public Object dispatch(ManagerType type, int action, Object args) {
		try {
			if (!isType(type)) {
				return owner.invoke(type, action, args);
			}
			switch (action) {
				case 0 : {
					String[] p = (String[]) args;
					WebApp app = find(p[0], false);
					app.arguments = p[1];
					if (Boolean.TRUE.equals(owner.invoke(ManagerType.WindowMgr, 4, new Object[] { app, app.getAppName() }))) {
						owner.invoke(ManagerType.WindowMgr, 5, new Object[] { app, app.getHomePage() });
					}
					break;
				}
				case 1 : {
					Object[] p = (Object[]) args;
					boolean handled = false;
					for (WebApp app : new ArrayList<WebApp>(apps)) {
						handled |= app.fire((ActivityEvent) p[0], p[1]);
					}
					return handled;
				}
				case 6 :
					return find(String.valueOf(args), true);
				case 8 : {
					String[] p = (String[]) args;
					WebApp app = new WebApp(p[0], p[2], Byte.parseByte(p[3]));
					apps.add(app);
					if (Constants.appId == null) {
						Constants.appId = app.getAppId();
					}
					return app;
				}
				case 9 : {
					WebApp app = (WebApp) args;
					if (app.runtime == null) {
						app.runtime = (AppRuntime) owner.invoke(ManagerType.WindowMgr, 17, new Object[] { app, app.getHomePage() });
					}
					return app.runtime;
				}
			}
		} catch (Throwable t) {
			FileLogger.warn("AppMgr.processEvent", t);
		}
		return null;
	}

	WebApp find(String key, boolean byId) {
		for (WebApp app : apps) {
			if (key.equals(byId ? app.getAppId() : app.getAppName())) {
				return app;
			}
		}
		return null;
	}

	@Override
	public void onRelease() {
		apps.clear();
	}
}
