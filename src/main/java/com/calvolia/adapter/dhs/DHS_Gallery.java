/*
 * A script-facing gallery object kept as one lazily created instance. It lets scripts start an
 * image pick, save an image into the camera directory, and register a callback for when picking
 * finishes. Registering the callback also records the window that the runtime reports at that
 * moment. onPickImageFinished runs the callback only while the runtime still reports that same
 * window and the current frame is not being destroyed.
 */
package com.calvolia.adapter.dhs;

import com.calvolia.adapter.MscLogger;
import com.calvolia.adapter.PlatformUtil;
import com.calvolia.adapter.data.FileUtil;
import com.calvolia.widget.UiManager;
import com.calvolia.script.ScriptBridge;
import com.calvolia.script.ScriptHelper;
import com.calvolia.display.ScreenConfig;
import com.calvolia.runtime.StringUtil;
import com.a.b.b.f;
import com.a.b.b.c_2;
import com.a.b.b.e;

import java.io.IOException;

/**
 * 图片库
 */
public class DHS_Gallery extends e {
    public static final int ID_INIT = 500000;
    public static final int ID_PICKIMAGE = ID_INIT + 1;
    public static final int ID_SAVEIMAGE = ID_INIT + 2;
    public static final int ID_ONPICKIMAGEFINISHED = ID_INIT + 3;
    public static final int ID_SET_ONPICKIMAGEFINISHED = ID_INIT + 4;
    public static final e _PROTOTYPE = new e(e.OBJECT_PROTOTYPE);
    private static DHS_Gallery gallery;
    /**
     * The window recorded when the callback was set. It is compared by reference with the current
     * window before the callback runs.
     */
    private Object window;
    private c_2 onPickImageFinished;

    /**
     * 单例,私有默认构造函数，使用默认初始化
     */
    private DHS_Gallery() {
        super(_PROTOTYPE);
    }

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static DHS_Gallery getInstance() {
        if (gallery == null) {
            gallery = new DHS_Gallery();
        }
        return gallery;
    }

    @Override
    public void evalNative(int id, f argStack, int base, int argCount) {
        String path;
        int res = -1;
        switch (id) {
            case ID_PICKIMAGE:
                argStack.set(base, PlatformUtil.pickImage(this));
                break;
            case ID_SAVEIMAGE:// 保存图片到相册
                res = -1;
                path = argStack.getString(base + 2); // 第一个参数
                if (path == null || path.equals("")) {
                    res = -1;
                } else {
                    // A "res:" path names a bundled image. The piece after the colon is appended
                    // to the image directory, and the part from its last slash (slash included) is
                    // appended to the camera directory. For example, "res:icons/a.png" copies
                    // imageDirectory + "icons/a.png" to cameraDirectory + "/a.png".
                    if (path.startsWith("res:")) {
                        final String files = StringUtil.split(path, ":")[1];
                        String imageName = ScreenConfig.imageDirectory + files;
                        String name = imageName.substring(imageName.lastIndexOf("/"),
                                imageName.length());
                        final String fileName = PlatformUtil.cameraDirectory + name;
                        if (PlatformUtil.copyAssetToFile(imageName, fileName)) {
                            res = 1;
                        } else {
                            res = -1;
                        }

                    } else {
                        // Other paths are resolved first, and invalid paths and .gif files keep
                        // res at -1. The file keeps its name under the camera directory, including
                        // the leading slash.
                        path = ScriptHelper.resolvePath(path); // 先转换路径
                        if (StringUtil.isValidPath(path) && !path.endsWith(".gif")) {
                            try {
                                String imageName = path.substring(
                                        path.lastIndexOf("/"), path.length());
                                String targetPath = PlatformUtil.cameraDirectory
                                        + imageName;
                                res = FileUtil.copyFile(path, targetPath);
                            } catch (IOException e) {
                                res = -1;
                                e.printStackTrace();
                            }
                        }
                    }

                }
                // Only a result of exactly 1 becomes true for the script. Every other value
                // becomes false.
                if (res == 1) {
                    argStack.set(base, true);
                } else {
                    argStack.set(base, false);
                }
                break;
            case ID_ONPICKIMAGEFINISHED: // 获取回调函数
                argStack.set(base, onPickImageFinished);
                break;
            case ID_SET_ONPICKIMAGEFINISHED: // 设置回调函数
                // The callback is taken from slot base. The window captured here is the one that
                // onPickImageFinished later compares against.
                window = ScriptBridge.runtime.processSrc((byte) 42, null,
                        null, this, null);
                onPickImageFinished = (c_2) argStack
                        .getObject(base);
                break;
            default:
                super.evalNative(id, argStack, base, argCount);
                break;
        }
    }

    /**
     * 图片路径拾取或拍摄完成的回调事件
     *
     * @param picturePath 图片路径
     */
    public void onPickImageFinished(String picturePath) {
        // processSrc is called with the same arguments as in the setter, so a callback that was
        // registered while another window was current is skipped.
        Object window = ScriptBridge.runtime.processSrc(
                (byte) 42, null, null, this, null);
        if (this.window == window) // 收到注册此回调的Gallery对象，才加回调，否则都不加
        {
            // 当窗口进入销毁流程后，则不能响应事件
            if (!UiManager.getCurrentFrame().destroying) {

                // The call frame holds the registered window in slots 0 and 1, the callback in
                // slot 2, and the picked path in slot 3.
                f functionStack = new f();
                functionStack.set(0, this.window);
                functionStack.set(1, this.window);
                functionStack.set(2, onPickImageFinished);
                functionStack.set(3, picturePath);
                this.onPickImageFinished.call(functionStack, 1, 1);
                MscLogger.logDebug("onPickImageFinished");
            }
        }
    }

}
