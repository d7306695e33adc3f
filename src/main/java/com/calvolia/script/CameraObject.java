/*
 * Gives scripts access to the camera. evalNative switches on the ids registered in prototype. The
 * photograph and videoCapture ids pass the settings stored so far to PlatformUtil.execute and
 * write its reply as an integer, or -1 when that fails. The setter ids check their input before
 * they store photoSize, videoPath, quality or videoType, so each capture uses whatever the last
 * setter left. processBack only starts a ScopeThread with the result. fireCallback hands a result
 * to the stored callback together with the context captured when that callback was set.
 */
package com.calvolia.script;

import com.a.b.b.c_2;
import com.a.b.b.f;
import com.calvolia.adapter.PlatformInfo;
import com.calvolia.adapter.PlatformUtil;
import com.calvolia.listener.BackProcessor;
import com.calvolia.runtime.StringUtil;

public class CameraObject extends com.a.b.b.e implements BackProcessor {
    /**
     * Each script name maps to the id that evalNative switches on. photograph/captureImage share
     * one id and videoCapture/startVideoCapture share another, so each pair runs the same case.
     */
    public static final com.a.b.b.e prototype = new com.a.b.b.e(com.a.b.b.e.OBJECT_PROTOTYPE)
            .addNative("photograph", 240001, 0).addNative("captureImage", 240001, 0)
            .addNative("videoCapture", 240002, 0).addNative("startVideoCapture", 240002, 0)
            .addNative("onPhotographEnd", 240003, -1).addNative("photoQuality", 240005, -1)
            .addNative("enumSupportedSize", 240007, 0).addNative("setPhotoSize", 240008, 1)
            .addNative("setCameraSize", 240009, 1).addNative("setQuality", 2400010, 1)
            .addNative("setVideoFormat", 240011, 1).addNative("getCameras", 240000, 0);
    /**
     * Set through id 240004; while it is null, fireCallback returns without doing anything.
     */
    private c_2 callback = null;
    /**
     * Replaced by processSrc every time the callback is set, so fireCallback pairs each callback
     * with the context made at that moment.
     */
    Object context = null;
    /**
     * Null until setQuality runs; after that it holds a number from 1 to 100 as text, with "100"
     * when the input was rejected.
     */
    private String quality = null;
    /**
     * Kept only when it contains "*" and equals an entry of PlatformUtil.getPhotoSizes();
     * otherwise it is reset to null.
     */
    private String photoSize = null;
    /**
     * Set by setCameraSize to text of the form A*B whose two parts both pass isValidDimension, or
     * to null. When isSdkAtLeast3 is false the setter leaves it unchanged. videoCapture passes it
     * as its first argument.
     */
    private String videoPath = null;

    /**
     * Read by photoQuality (240005) and replaced by 240006, which also switches photoOperation
     * back to "photoQuality", while a successful setPhotoSize switches it to "photoSize".
     */
    private String photoMode = "M";
    private String photoOperation = "photoQuality";       //photoQuality:图片质量 | photoSize:图片尺寸
    private String videoType = PlatformInfo.videoType_mp4;
    private String videoOutput = null;

    public CameraObject() {
        super(prototype);
    }

    @Override
    public String toString() {
        return "[object Camera]";
    }

    /**
     * Builds a fresh f holding the context at 0 and 1, the callback at 2 and result at 3, then
     * passes it to callback.a.
     */
    public void fireCallback(Object result) {
        if (callback == null)
            return;

        f scope = new f();
        scope.a(0, this.context);
        scope.a(1, this.context);
        scope.a(2, callback);
        scope.a(3, result);
        callback.a(scope, 1, 1);
    }

    public void evalNative(int index, f scope, int base, int nargs) {
        Object obj = null;
        switch(index) {
            case 240000:
                //getCameras:
                break;
            case 240001:
                //photograph:
                try {
                    // The order is size, mode, operation, quality. Size and quality may still be
                    // null if their setters never ran or failed. Only NumberFormatException is
                    // caught, so a non-numeric reply gives -1.
                    obj = PlatformUtil.execute(this, "photograph", new String[] { photoSize, photoMode, photoOperation ,quality});
                    scope.a(base, Integer.parseInt(String.valueOf(obj)));
                } catch (NumberFormatException e1) {
                    e1.printStackTrace();
                    scope.a(base, -1);
                }
                break;
            case 240002:
                //videoCapture:
                try{
                    // Every Exception is caught here, not only parse failures, so any failure
                    // inside execute also gives -1.
                    obj = PlatformUtil.execute(this, "videoCapture", new String[] { videoPath, videoType,videoOutput});
                    scope.a(base, Integer.parseInt(String.valueOf(obj)));
                }catch(Exception e){
                    e.printStackTrace();
                    scope.a(base, -1);
                }
                break;
            case 240003:
                //onPhotographEnd:
                scope.a(base, this.callback);
                break;
            case 240004:
                //onPhotographEnd=function(responseCode){};
                this.context = ScriptBridge.runtime.processSrc((byte) 42, null, null, this, null);
                this.callback = (c_2) scope.e(base);
                break;
            case 240005:
                //photoQuality
                scope.a(base, this.photoMode);
                break;
            case 240006:
                //set photoQuality
                this.photoMode = scope.f(base);
                this.photoOperation = "photoQuality";
                break;
            case 240007: {
                //enumSupportedSize:int(0:Photo|1:Video)
                String[] list = null;
                // kind is read from base + 2: 0 lists photo sizes, 1 lists video sizes, and any
                // other number writes null. When the platform returns no list, null is written
                // instead of an empty array.
                double kind = scope.d(base + 2);
                if (kind == 0) {
                    list = (String[]) PlatformUtil.getPhotoSizes();
                    f array_size = null;
                    if (list != null) {
                        array_size = new f();
                        for (int i = 0; i < list.length; i++) {
                            array_size.a(array_size.a(), list[i]);
                        }
                    }
                    scope.a(base, array_size);
                    break;
                } else if (kind == 1) {
                    //得到视频尺寸列表
                    list = (String[]) PlatformUtil.getVideoSizes();
                    f array_size = null;
                    if (list != null) {
                        array_size = new f();
                        for (int i = 0; i < list.length; i++) {
                            array_size.a(array_size.a(), list[i]);
                        }
                    }
                    scope.a(base, array_size);
                    break;
                } else
                    scope.a(base, null);
            }
            break;
            case 240008:
                //setPhotoSize
                this.photoSize = scope.f(base + 2);
                boolean bPhotoSucc = false;
                // A size is accepted only if it contains "*" and exactly matches one of the
                // platform's photo sizes. For example, "640*480" is kept only when getPhotoSizes()
                // lists that same text. On failure photoSize is cleared, so photograph receives
                // null.
                if (this.photoSize.indexOf("*") != -1) {
                    String[] list = (String[]) PlatformUtil.getPhotoSizes();
                    for (int i = 0; list != null && i < list.length; i++) {
                        if (this.photoSize.equals(list[i])) {
                            bPhotoSucc = true;
                            this.photoOperation = "photoSize";
                            break;
                        }
                    }
                }
                if (!bPhotoSucc)
                    this.photoSize = null;
                scope.a(base, bPhotoSucc);
                break;
            case 240009:
                //setCameraSize
                boolean bVideoSucc = false;
                if (PlatformUtil.isSdkAtLeast3())
                    while (true) {
                        this.videoPath = scope.f(base + 2);
                        int pos = this.videoPath.indexOf("*");
                        if (pos == -1) {
                            videoPath = null;
                            break;
                        }
                        if (!PlatformUtil.isValidDimension(this.videoPath.substring(0, pos))) {
                            videoPath = null;
                            break;
                        }

                        if (!PlatformUtil.isValidDimension(this.videoPath.substring(pos + 1))) {
                            videoPath = null;
                            break;
                        }

                        bVideoSucc = true;
                        break;
                    }
                scope.a(base, bVideoSucc);
                break;
            case 2400010:
                //setQuality
                boolean bQualitySucc = false;
                // Numeric input is clamped, so 0 becomes 1 and 150 becomes 100. Non-numeric input,
                // or an SDK below 8, sets quality to "100" and writes false.
                if (PlatformUtil.isSdkAtLeast8()) try {
                    String str = scope.e(base + 2).toString();
                    if (StringUtil.isNumeric(str)) {
                        int value = StringUtil.parseInt(str, 100);
                        if (value < 1)
                            value = 1;
                        else if (value > 100)
                            value = 100;
                        this.quality = value + "";
                        bQualitySucc = true;
                    }
                } catch (NumberFormatException ignored) {
                }
                if (bQualitySucc == false) {
                    this.quality = "100";
                }
                scope.a(base, bQualitySucc);
                break;
            case 240011:
                //setVideoFormat
                String type = scope.f(base + 2);
                // The value is compared in lower case against the two PlatformInfo constants. A
                // null type writes nothing at base.
                if (type != null) {
                    type = type.toLowerCase();
                    boolean setSucc = false;
                    if (type.equals(PlatformInfo.videoType_3gp)
                            || type.equals(PlatformInfo.videoType_mp4)) {
                        this.videoType = type;
                        setSucc = true;
                    }
                    scope.a(base, setSucc);
                }
                break;
            default:
                super.evalNative(index, scope, base, nargs);
        }
    }

    public Object processBack(Object result) {
        // Returns null at once, so the caller is not held up by the work the thread does.
        ScopeThread thread = new ScopeThread(this, result);
        thread.start();
        return null;
    }
}
