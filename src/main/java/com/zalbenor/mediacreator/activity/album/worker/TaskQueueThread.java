/*
 * Single worker thread that takes queued tasks one at a time and hands each to the subclass's
 * process method. Submitters and the worker share a set guarded by one lock: enqueue adds a task
 * and notifies, and run waits while the set is empty. shutdown drops the pending tasks, queues a
 * stop token and joins the thread.
 */
package com.zalbenor.mediacreator.activity.album.worker;

import java.util.HashSet;
import java.util.Set;

public abstract class TaskQueueThread extends Thread {
    boolean running = false;
    protected Object lock = new Object();
    /**
     * Because this is a set, a task already pending is not queued twice. Tasks leave in the set's
     * iteration order, not in submission order.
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
        this.enqueue(new TaskQueueThread.StopToken(), true);
        this.join();
        this.running = false;
    }

    public abstract void process(java.lang.Object task) throws java.lang.InterruptedException;

    protected void enqueue(final java.lang.Object task, final boolean clearOld) {
        synchronized(this.lock) {
            if(clearOld) {
                this.queue.clear();
            }

            this.queue.add(task);
            this.lock.notify();
        }
    }

    public void submit(final java.lang.Object task, final boolean clearOld) throws java.lang.InterruptedException {
        this.enqueue(task, clearOld);
    }

    public void run() {
        while(true) {
            try {
                Object task = null;
                synchronized(this.lock) {
                    // The size is checked again after each wakeup, so a wakeup with nothing queued
                    // goes back to waiting.
                    while(this.queue.size() == 0) {
                        this.lock.wait();
                    }

                    task = this.queue.iterator().next();
                    this.queue.remove(task);
                }
                if(task instanceof TaskQueueThread.StopToken) {
                    break;
                }

                // Called outside the lock, so submitters are not blocked while a task runs.
                this.process(task);

            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

    }
}
