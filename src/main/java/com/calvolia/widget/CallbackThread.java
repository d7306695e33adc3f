/*
 * Runs a named call on a StyledView away from the caller's thread. run passes the name, both
 * arguments and the callback to the owner's performCall, then runs the callback on this same
 * thread if it is an Action.
 */
package com.calvolia.widget;

class CallbackThread extends Thread {
    final StyledView owner;
    final String name;
    final Object firstArg;
    final Object secondArg;
    final Object callback;

    CallbackThread(final StyledView owner, final String name, final Object firstArg, final Object secondArg, final Object callback) {
        super();
        this.owner = owner;
        this.name = name;
        this.firstArg = firstArg;
        this.secondArg = secondArg;
        this.callback = callback;
    }

    @Override
    public void run() {
        owner.performCall(name, firstArg, secondArg, callback);

        if (callback instanceof Action) {
            ((Action) callback).run();
        }
    }
}
