package com.calvolia.script;

import com.a.b.b.c_2;
import com.a.b.b.e;
import com.a.b.b.f;
import com.calvolia.adapter.MscLogger;
import com.calvolia.adapter.PlatformInfo;
import com.calvolia.app.AppManager;
import com.calvolia.app.MscApplication;
import com.calvolia.callback.MscCore;
import com.calvolia.listener.NetStateListener;
import com.calvolia.listener.ReceiveListener;
import com.calvolia.net.NetManager;
import com.calvolia.request.RequestTask;
import com.calvolia.runtime.StringUtil;
import com.calvolia.runtime.XmlUtil;
import com.calvolia.settings.SettingsStore;
import com.calvolia.widget.FrameManager;
import com.calvolia.widget.UiManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

public class LoginApi extends e implements ReceiveListener, NetStateListener {
    public static final e nativeMethods;
    protected int status = 0;// -1 login faild, 1 login success, 2logining, 3 login cancled
    protected c_2 callback = null;
    protected RequestTask request = null;
    private String message = "";
    private String script = null;
    private String userName;
    protected Object context;
    ByteArrayOutputStream buffer = null;
    static {
        nativeMethods = new e(e.OBJECT_PROTOTYPE)
            .addNative("login", 190001, 0)
            .addNative("result", 190002, -1)
            .addNative("resultHandler", 190003, -1)
            .addNative("resultMsg", 190005, -1)
            .addNative("execute", 190006, 0)
            .addNative("logout", 190007, 0);
    }

    public LoginApi() {
        super(nativeMethods);
    }

    public void notifyCallback() {
        if (callback != null) {
            MscLogger.logDebug("Login result:" + status);
            f stack = new f();
            stack.a(0, context);
            stack.a(1, context);
            stack.a(2, callback);
            callback.a(stack, 1, 0);
        }
    }

    @Override
    public void dispose() {
        context = null;
        request = null;
        callback = null;
        message = null;

        script = null;
        buffer = null;
        super.dispose();
    }

    @Override
    public void evalNative(int id, f stack, int sp, int size) {
        switch (id) {
        case 190000: // constructor
            status = 0;
            context = ScriptBridge.runtime.processSrc((byte) 42, null, null, this, null);
            return;
        case 190001: // login
            status = 2;
            String username = stack.f(sp + 2);
            String password = stack.f(sp + 3);
            String targetUrl = stack.f(sp + 4);

            if (targetUrl == null || targetUrl.equals("undefined")) {
                targetUrl = "";
            } else {
                targetUrl = stack.f(sp + 4);
            }
            request = (RequestTask) ScriptBridge.runtime.processSrc((byte) 45, new String[] { username, password }, null, this, null);
            request.setCallback(this);
            request.setKeepAlive(false);
            request.setErrorHandler(this);
            request.setTarget("_blank");
            request.setType("USR");
            userName = StringUtil.parseUserName(username);

            if (!stack.i(sp + 3)) {
                if (targetUrl.indexOf('=') > 0) {
                    request.setName(targetUrl);
                } else {
                    request.setName("_temp_=" + targetUrl);
                }
            }
            request.multipart = false;
            request.addParam("loginmode", "background");

            FrameManager.getInstance().ensureScreenLayout();

            ScriptBridge.runtime.processHref(request);
            return;
        case 190002: // result
            stack.a(sp, status);
            return;
        case 190003: // resultHandler getter
            stack.a(sp, callback);
            return;
        case 190004: // resultHandler setter
            this.callback = (c_2) stack.e(sp);
            return;
        case 190005: // resultMsg getter
            stack.a(sp, message);
            return;
        case 190006: // execute
            ScriptBridge.runAsync(script, context);
            break;
        case 190007: // logout
            MscApplication lastApp = AppManager.currentApp;
            if (lastApp != null) {
                lastApp.applyLoginState(false, null);
                MscCore.reInitCookie(lastApp.appId);
            }
            break;
        default:
            super.evalNative(id, stack, sp, size);
            break;
        }
    }

    // net state notification
    @Override
    public void netState(byte message, RequestTask request) {
        boolean abort = false;

        byte state = this.request.getPriority();
        if (state == 11) {
            this.status = -1;
            abort = true;
        } else if (state == 2) {
            this.status = 2;
            abort = true;
        } else if (state == 1 || state == 10) {
            this.status = 3;
            abort = true;
        }
        if (abort) {
            UiManager.getInstance().mainQueue.clear();
            ScriptBridge.createNativeCall(context, this, 4, callback);
        }
    }

    @Override
    public void processReceiveCmd(String[] charset, String[] encoding, int length, int status, RequestTask request) {
        buffer = new ByteArrayOutputStream();
    }

    @Override
    public void processReceiveData(byte[] data, int length) {
        buffer.write(data, 0, length);
    }

    @Override
    public void processReceiveOver(Object v) {
        try {
            UiManager.getInstance().mainQueue.clear();
            ScriptBridge.running = false;
            if (buffer != null) {
                byte[] data = buffer.toByteArray();
                MscLogger.logDebug("Login receive data:" + new String(data, "utf-8"));

                ByteArrayInputStream stream = new ByteArrayInputStream(data);

                Object doc = XmlUtil.parseDocument(stream);

                String rs = ScriptHelper.getServerMsgValue(doc, "requestresult");
                this.message = XmlUtil.getText(XmlUtil.getChildElement(doc, "msg"));
                this.script = XmlUtil.getText(XmlUtil.getChildElement(doc, "script"));
                boolean result = false;
                if (rs == null) {
                    this.status = 4;
                } else if (rs.equals("0")) {
                    this.status = 1;
                    result = true;
                } else if (rs.equals("1")) {
                    this.status = 4;
                } else {
                    int s = StringUtil.parseInt(rs, 4);
                    if (s >= 9000 && s <= 9999) {
                        this.status = s;
                        result = true;
                    } else {
                        this.status = 4;
                    }
                }
                MscApplication app = AppManager.findApp(request.getUrl());
                if (app != null) {
                    app.applyLoginState(result, request);
                }
                if (result) {
                    if (app != null) {
                        app.setLoginFlag(result);
                    }
                    PlatformInfo.setPushUserName(userName);
                    SettingsStore.saveSystemSettings(false);
                    NetManager.loginStartService();
                    ScriptBridge.runtime.processCmd(null, (byte) 93, null);
                }

                ScriptBridge.createNativeCall(context, this, 4, callback);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            this.status = 4;
            ScriptBridge.createNativeCall(context, this, 4, callback);
        }
    }

    @Override
    public String toString() {
        return "[object Login]";
    }
}
