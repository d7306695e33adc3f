package com.calvolia.runtime;

import java.util.Vector;

/**
 * The program's tick scheduler and object registry. Its TaskRunner thread calls excute() on every
 * registered Task once per tick (interval ms); other objects are only held in the registry. A
 * component added while pressed stays until the press ends or turns into a drag (reset/flush).
 */
public class DrawableCache {

    /** Length of one tick in ms. */
    public static final int TIMER_INTERVAL = 50;
    public static int interval = TIMER_INTERVAL;
    /** Time of the last tick and of the last ten-minute refresh. */
    public static long now = System.currentTimeMillis();
    public static long lastRefresh = now;

    private static DrawableCache instance;

    volatile boolean running;
    final Vector tasks = new Vector();
    private final Vector objects = new Vector();
    private final Vector pressed = new Vector();

    public static synchronized DrawableCache getInstance() {
        if (instance == null) {
            instance = new DrawableCache();
            instance.running = true;
            TaskRunner runner = new TaskRunner(instance);
            runner.setDaemon(true);
            runner.start();
        }
        return instance;
    }

    /** The registry that holds pressed components while their press lasts. */
    public static DrawableCache getPending() {
        return getInstance();
    }

    /** Adds a Task to the ticks or any other object to the registry, once. */
    public synchronized boolean add(Object o) {
        if (o == null || contains(o)) {
            return false;
        }
        if (o instanceof Task) {
            tasks.addElement(o);
            if (o instanceof com.calvolia.widget.AbstractComponent) {
                pressed.addElement(o);
            }
        } else {
            objects.addElement(o);
        }
        return true;
    }

    public synchronized boolean remove(Object o) {
        pressed.removeElement(o);
        return tasks.removeElement(o) | objects.removeElement(o);
    }

    public synchronized boolean contains(Object o) {
        return o != null && (tasks.contains(o) || objects.contains(o));
    }

    /** Drops every task and object. */
    public synchronized void clear() {
        tasks.removeAllElements();
        objects.removeAllElements();
        pressed.removeAllElements();
    }

    /** A press that became a drag: the pressed components leave the ticks. */
    public synchronized void reset() {
        for (int i = 0; i < pressed.size(); i++) {
            tasks.removeElement(pressed.elementAt(i));
        }
        pressed.removeAllElements();
    }

    public void flush() {
        reset();
    }

    public void addTask(Object o) {
        register(o);
    }

    public void removeTask(Object o) {
        remove(o);
    }

    /** Registers a task or object without marking it as pressed. */
    public synchronized void register(Object o) {
        if (o != null && !contains(o)) {
            if (o instanceof Task) {
                tasks.addElement(o);
            } else {
                objects.addElement(o);
            }
        }
    }

    public void unregister(Object o) {
        remove(o);
    }

    public void release(Object o) {
        remove(o);
    }

    public void schedule(Object o) {
        add(o);
    }

    public void cancel(Object o) {
        remove(o);
    }

    public void addAnimation(Object o) {
        register(o);
    }

    public void registerAnimation(Object o) {
        register(o);
    }

    public void removeAnimation(Object o) {
        remove(o);
    }

    public void unregisterAnimation(Object o) {
        remove(o);
    }

    /** A press whose hold has been handled stops ticking. */
    public void handle(Object o) {
        remove(o);
    }

    public void evictCache(Object o) {
        remove(o);
    }
}
