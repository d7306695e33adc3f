/*
 * Consumer thread that runs the owner's animation while eventQueue holds events and waits on it
 * otherwise, with the queue's lock held. It exits once syncThread is null; an exception is printed
 * and the loop restarts.
 */
package com.calvolia.widget;

class QueueWorker extends Thread {
		final TabContainer queue;
	
	    QueueWorker(TabContainer owner) {
	        
	        this.queue = owner;
	    }
	    
	    @Override
	    public void run() {
	        while(true) {
	        	try
	        	{
	            while(this.queue.syncThread != null) {
	                synchronized(this.queue.eventQueue) {
	                    if(this.queue.eventQueue.isEmpty()) {
	                        // wait releases the lock, and only a notify on eventQueue wakes it.
	                        this.queue.eventQueue.wait();
	                    } else {
	                        this.queue.runAnimation();
	                    }
	                }
	            }
	
	            return;
	        	}
	        	catch(Exception e)
	        	{
	        		e.printStackTrace();
	        	}
	        }
	
	    }
	}
