package com.calvolia.adapter.versionlevel;

/**
 * One carrier's fixed APN settings, as APNManager.getPresetApn fills them.
 */
class ApnPreset {
    String apn;
    String proxy;
    String port;
    String mmsProxy;
    String mmsPort;
    String mmsc;
    String user;
    String password;
    String type;
    String numeric;
}
