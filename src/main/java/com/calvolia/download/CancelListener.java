package com.calvolia.download;

import com.calvolia.widget.AbstractComponent;
import com.calvolia.widget.ComponentClickListener;
import com.calvolia.widget.MessageBox;

/**
 * 点击后关闭对话框并重置下载管理器的输入状态
 */
class CancelListener implements ComponentClickListener{
    final MessageBox dialog;
    final DownloadManager core;
    /**
     * 构造函数
     * @param core DownloadManager
     * @param dialog MessageBox
     */
    CancelListener(final DownloadManager core, final MessageBox dialog){
        // Both references are final and stored as given. A null value fails only when a click
        // arrives.
        this.core = core;
        this.dialog = dialog;
    }
    /**
     * 点击回调函数
     * @param target AbstractComponent
     * @param action int
     * @param x int
     * @param y int
     */
    @Override
    public void componentClick(final AbstractComponent target, final int action, final int x,final int y){
        // The dialog is hidden first, then the manager's input state is reset. The clicked
        // component is not used.
        dialog.hide();
        core.resetInputState();
    }
}
