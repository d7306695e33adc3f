/*
 * Installs a payment plugin bundled in the app's assets. On a click from an AlertDialog it copies
 * UPPayPlugin.apk into the host context's cache directory, then opens the copy with an ACTION_VIEW
 * intent as an Android package.
 */
package com.calvolia.adapter.payment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

class InstallPluginClickListener implements android.content.DialogInterface.OnClickListener {
	final PaymentFlow host;
	
	InstallPluginClickListener(PaymentFlow host) {
		this.host = host;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if(dialog instanceof AlertDialog){
			try {
				String strFilePath = host.context.getCacheDir().getAbsolutePath() + "/UPPayPlugin.apk";
				InputStream is = host.context.getAssets().open("UPPayPlugin.apk");
				File file = new File(strFilePath);
				try {
				// Removes any earlier copy so the asset is written out afresh.
				if (file.exists()) {
					file.delete();
				}

				FileOutputStream fos = new FileOutputStream(file);
				try {
				byte[] temp = new byte[1024];
				int i = 0;
				while ((i = is.read(temp)) > 0) {
					fos.write(temp, 0, i);
				}
				} finally {
					fos.close();
				}
				} finally {
					is.close();
				}
				// The cache directory is private to the app, so the copy is made readable by
				// everyone; otherwise the installer could not open it.
				file.setReadable(true, false);

				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(file),
						"application/vnd.android.package-archive");
				host.context.startActivity(intent);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
