package io.dcloud.net;

import io.dcloud.adapter.util.FileLogger;
import io.dcloud.core.ResultHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * One download run by a TaskManager on its own thread: the file at url is saved to filePath,
 * then the handler gets handle(0, filePath).
 */
public class NetTask implements Runnable {
    /**
     * Smaller runs first.
     */
    public int priority = 0;
    TaskManager taskManager;
    final String url;
    final String filePath;
    ResultHandler handler;
    volatile boolean cancelled = false;
    HttpURLConnection connection;

    public NetTask(String url, String filePath, ResultHandler handler) {
        this.url = url;
        this.filePath = filePath;
        this.handler = handler;
    }

    public void start() {
        new Thread(this).start();
    }

    @Override
    public void run() {
        File file = new File(filePath);
        try {
            file.getParentFile().mkdirs();
            connection = (HttpURLConnection) new URL(url).openConnection();
            InputStream in = connection.getInputStream();
            OutputStream out;
            try {
                out = new FileOutputStream(file);
            } catch (IOException e) {
                in.close();
                throw e;
            }
            try {
                byte[] buf = new byte[8192];
                int n;
                while (!cancelled && (n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                }
            } finally {
                out.close();
                in.close();
            }
            ResultHandler h = handler;
            if (cancelled) {
                file.delete();
            } else if (h != null) {
                h.handle(0, filePath);
            }
        } catch (IOException e) {
            file.delete();
            FileLogger.warn("NetTask " + url, e);
        } finally {
            if (taskManager != null) {
                taskManager.removeTask(this);
            }
        }
    }

    public void cancel() {
        cancelled = true;
        if (connection != null) {
            connection.disconnect();
        }
    }

    public void release() {
        cancel();
        handler = null;
    }
}
