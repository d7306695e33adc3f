package com.calvolia.download;

import com.calvolia.widget.AbstractComponent;
import com.calvolia.widget.ComponentClickListener;
import com.calvolia.widget.MessageBox;

/**
 * 点击后关闭对话框并把所点项交给下载管理器处理
 */
class SelectItemListener implements ComponentClickListener{
    final MessageBox dialog;
    final DownloadManager core;
    /**
     * 构造函数
     * @param core   DownloadManager
     * @param dialog MessageBox
     */
    SelectItemListener(final DownloadManager core, final MessageBox dialog){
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
        // The dialog is hidden first, then the clicked component goes to the manager. The action
        // and coordinates are not used.
        dialog.hide();
        core.handleMenuCommand(target);
    }
}
