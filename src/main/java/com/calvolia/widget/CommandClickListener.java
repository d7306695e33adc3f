/*
 * Handles a click by flushing the owner's main queue and then passing command code 4 to its
 * command processor.
 */
package com.calvolia.widget;

class CommandClickListener implements ComponentClickListener {
    final UiManager owner;

    CommandClickListener(UiManager father) {
        this.owner = father;
    }

    public void componentClick(AbstractComponent c, int did, int x, int y) {
        this.owner.mainQueue.flush();
        this.owner.commandProcessor.processCmd(null, (byte) 4, null);
    }
}
