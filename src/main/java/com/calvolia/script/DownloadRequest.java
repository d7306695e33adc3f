package com.calvolia.script;

import com.a.b.b.e;
import com.a.b.b.f;

/**
 * The script-side record of one download. Downloader hands it with commands 40, 92 and 94, the
 * download manager and handler keep it up to date, and scripts read it (also in onStateChange).
 */
public class DownloadRequest extends e {

	public static final e PROTOTYPE = new e(e.OBJECT_PROTOTYPE)
		.addNative("url", 171001, -1)
		.addNative("status", 171003, -1)
		.addNative("totalSize", 171005, -1)
		.addNative("currentSize", 171007, -1)
		.addNative("path", 171009, -1)
		.addNative("fileType", 171011, -1)
		.addNative("finished", 171013, -1);

	private String url;
	private String key;
	private boolean silent = false;
	/** Progress in percent, or -1 after an error. */
	private int status = 0;
	private long totalSize = 0;
	private long currentSize = 0;
	private String path;
	private String fileType;
	private boolean finished = false;

	public DownloadRequest() {
		super(PROTOTYPE);
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getUrl() {
		return key != null ? key : url;
	}

	public void setSilent(boolean silent) {
		this.silent = silent;
	}

	public boolean isSilent() {
		return silent;
	}

	/** The name shown for the download: the last part of its path, else of its address. */
	public String getText() {
		String name = path != null ? path : getUrl();
		return name == null ? null : name.substring(name.lastIndexOf('/') + 1);
	}

	public void setStatus(int status) {
		this.status = status;
	}

	/** The download manager hands the file size here. */
	public void setStartTime(long size) {
		this.totalSize = size;
	}

	/** The download manager and dialog hand the downloaded size here. */
	public void setEndTime(long size) {
		this.currentSize = size;
	}

	public boolean isReady() {
		return finished;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public void setPath(String path) {
		this.path = path;
	}

	/** The download manager hands the file type here. */
	public void setValue(String value) {
		this.fileType = value;
	}

	public void setFinished(boolean finished) {
		this.finished = finished;
	}

	public void evalNative(int id, f frame, int sp, int argCount) {
		switch (id) {
		case 171001:
			frame.a(sp, getUrl());
			break;
		case 171003:
			frame.a(sp, status);
			break;
		case 171005:
			frame.a(sp, (double) totalSize);
			break;
		case 171007:
			frame.a(sp, (double) currentSize);
			break;
		case 171009:
			frame.a(sp, path);
			break;
		case 171011:
			frame.a(sp, fileType);
			break;
		case 171013:
			frame.a(sp, finished);
			break;
		default:
			super.evalNative(id, frame, sp, argCount);
		}
	}

	public String toString() {
		return "[object DownloadRequest]";
	}
}
