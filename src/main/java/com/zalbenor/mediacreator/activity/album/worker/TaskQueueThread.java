package com.zalbenor.mediacreator.activity.album.worker;

import java.util.HashSet;
import java.util.Set;

/**
 * Single worker thread that drains a set of pending tasks. Subclasses handle each task in
 * process().
 */
public abstract class TaskQueueThread extends Thread {
    boolean running = false;
    protected Object lock = new Object();
    /**
     * Because this is a HashSet, submitting an item that is already pending adds nothing. Tasks
     * come out in no particular order.
     */
    protected Set queue = new HashSet();

    public TaskQueueThread() {
        super();
        this.start();
        this.running = true;
    }

    // Queued to make the worker loop end.
    private static class StopToken {
    }

    public void shutdown() throws java.lang.InterruptedException {
        // clearOld drops every pending task, so the stop token is the only entry and the loop ends
        // after the current task.
        this.enqueue(new TaskQueueThread.StopToken(), true);
        this.join();
        this.running = false;
    }

    public abstract void process(java.lang.Object item) throws java.lang.InterruptedException;

    protected void enqueue(final java.lang.Object _actor, final boolean clearOld) {
        synchronized(this.lock) {
            if(clearOld) {
                this.queue.clear();
            }

            this.queue.add(_actor);
            this.lock.notify();
        }
    }

    public void submit(final java.lang.Object _actor, final boolean clearOld) throws java.lang.InterruptedException {
        this.enqueue(_actor, clearOld);
    }

    public void run() {
        while(true) {
            try {
                Object actor = null;
                synchronized(this.lock) {
                    // Loops to guard against spurious wakeups.
                    while(this.queue.size() == 0) {
                        this.lock.wait();
                    }

                    actor = this.queue.iterator().next();
                    this.queue.remove(actor);
                }
                // The token check and process() run outside the lock, so submit() never waits on a
                // slow task.
                if(actor instanceof TaskQueueThread.StopToken) {
                    break;
                }

                this.process(actor);

            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

    }
}
