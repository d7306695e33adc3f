package com.calvolia.callback;

import com.calvolia.adapter.data.FileUtil;
import com.calvolia.request.RequestTask;
import com.calvolia.widget.BaseComponent2;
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
	public void componentClick(BaseComponent2 button, int i, int j, int k) {
		try {
			// The field is nulled under its lock, so later callers skip hiding it.
			if(owner.progressDialog != null) synchronized(owner.progressDialog){
				owner.progressDialog.hide();
				owner.progressDialog = null;
			}
			// One try covers every step; a failure skips the rest, including deleting the file.
			owner.dispatcher.processCmd(null, (byte) 11, conn);
			owner.received = 0;
			owner.totalSize = 0;
			owner.output.flush();
			owner.output.close();
			owner.output = null;
			FileUtil.delete(owner.targetFile);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
