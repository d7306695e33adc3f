/*
 * Mutable record for one task owned by an ImageCache, starting with code 0 and done false.
 */
package com.calvolia.runtime;

class PendingTask {

    final ImageCache owner;
    String tag;
    Object payload;
    int code;
    boolean done;

    PendingTask(ImageCache owner) {
        this.owner = owner;
        code = 0;
        done = false;
    }
}
