package com.calvolia.mscapp;

import android.os.FileObserver;

import java.io.File;
import java.nio.file.ClosedWatchServiceException;
import java.nio.file.FileSystems;
import java.nio.file.Path;
import java.nio.file.StandardWatchEventKinds;
import java.nio.file.WatchEvent;
import java.nio.file.WatchKey;
import java.nio.file.WatchService;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * Test stand-in for Android's FileObserver (robolectric.properties): watches a directory only between
 * startWatching and stopWatching, as the device does. Robolectric's own shadow opens an inotify
 * instance for every observer created and never closes it, so a suite that starts many apps (each
 * verification makes observers) runs out of the machine's instances.
 */
@Implements(FileObserver.class)
public class WatchingFileObserver {

	@RealObject
	private FileObserver real;
	private File dir;
	private int mask;
	private WatchService service;

	@Implementation
	protected void __constructor__(String path, int mask) {
		this.dir = new File(path);
		this.mask = mask;
	}

	@Implementation
	protected void __constructor__(List<File> files, int mask) {
		this.dir = files.get(0);
		this.mask = mask;
	}

	@Implementation
	protected synchronized void startWatching() {
		if (service != null || !dir.isDirectory()) {
			return;
		}
		try {
			service = FileSystems.getDefault().newWatchService();
			dir.toPath().register(service, StandardWatchEventKinds.ENTRY_CREATE, StandardWatchEventKinds.ENTRY_DELETE,
					StandardWatchEventKinds.ENTRY_MODIFY);
		} catch (Exception e) {
			stopWatching();
			return;
		}
		final WatchService watched = service;
		Thread thread = new Thread(() -> {
			try {
				while (true) {
					WatchKey key = watched.take();
					for (WatchEvent<?> event : key.pollEvents()) {
						int kind = event.kind() == StandardWatchEventKinds.ENTRY_CREATE ? FileObserver.CREATE
								: event.kind() == StandardWatchEventKinds.ENTRY_DELETE ? FileObserver.DELETE : FileObserver.MODIFY;
						if ((kind & mask) != 0) {
							real.onEvent(kind, String.valueOf((Path) event.context()));
						}
					}
					key.reset();
				}
			} catch (InterruptedException | ClosedWatchServiceException e) {
				// stopped
			}
		}, "file observer " + dir);
		thread.setDaemon(true);
		thread.start();
	}

	@Implementation
	protected synchronized void stopWatching() {
		if (service != null) {
			try {
				service.close();
			} catch (Exception e) {
				// already closed
			}
			service = null;
		}
	}
}
