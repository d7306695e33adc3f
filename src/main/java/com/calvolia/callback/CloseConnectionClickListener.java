/*
 * On click, tears down a transfer held by the owning DownloadHandler: hides its dialog, sends
 * command 11 for the request, zeroes its size counters, then closes and deletes the output file.
 */
package com.calvolia.callback;

import com.calvolia.adapter.data.FileUtil;
import com.calvolia.request.RequestTask;
import com.calvolia.widget.AbstractComponent;
import com.calvolia.widget.ComponentClickListener;

/**
 * 点击后停止请求,关闭输出并删除目标文件
 * 
 */
class CloseConnectionClickListener implements ComponentClickListener{
	final DownloadHandler owner;
	final RequestTask conn;
	
	CloseConnectionClickListener(DownloadHandler p, RequestTask c){
		owner = p;
		conn = c;
	}
	
	@Override
	public void componentClick(AbstractComponent button, int i, int j, int k) {
		try {
			// Locking the dialog keeps the hide and the null reset together for other code
			// synchronising on the same dialog.
			if(owner.dlg != null) synchronized(owner.dlg){
				owner.dlg.hide();
				owner.dlg = null;
			}
			// The stream is closed and the file deleted even if an earlier step fails.
			try {
				owner.dr.processCmd(null, (byte) 11, conn);
				owner.size = 0;
				owner.totalSize = 0;
				owner.fos.flush();
			} finally {
				try {
					owner.fos.close();
				} finally {
					owner.fos = null;
					FileUtil.delete(owner.downloadFile);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
