/*
 * Runs one background thread that takes WorkItems from a Vector in FIFO order under one lock and
 * hands each to the subclass's process. post appends an item and can first clear the queue. quit
 * queues a quit item behind pending work, joins the thread, then marks it not running.
 */
package com.zalbenor.mediacreator.engine;

import java.util.Vector;

public abstract class TaskQueueThread extends Thread {

	public static class WorkPayload {

	}

	public static class WorkItem {
		public int type;
		public WorkPayload payload;
		public boolean quit;
	}

	protected Object lock = new Object();
	protected Vector<WorkItem> queue = new Vector<WorkItem>();

	boolean running = false;

	/**
	 * The thread starts inside this constructor, before a subclass's fields are assigned. It
	 * blocks on the empty queue until the first post.
	 */
	public TaskQueueThread() {
		// 建立子线程
		this.start();

		running = true;
	}

	public boolean isRunning() {
		return running;
	}

	public abstract void process(int what, WorkPayload data)
			throws InterruptedException;

	public void post(int type, WorkPayload payload, boolean reset)
			throws InterruptedException {
		WorkItem item = new WorkItem();
		item.type = type;
		item.payload = payload;
		item.quit = false;
		enqueue(item, reset);
	}

	protected void enqueue(WorkItem item, boolean clear) {
		synchronized (lock) {
			if (clear) {
				queue.clear();
			}
			queue.add(item);
			lock.notify();
		}
	}

	public void quit() throws InterruptedException {
		WorkItem item = new WorkItem();
		item.type = 0;
		item.payload = null;
		item.quit = true;
		enqueue(item, false);

		this.join();

		running = false;
	}

	@Override
	public void run() {
		while (true) {
			try {
				WorkItem item;
				synchronized (lock) {
					while (queue.size() == 0) {
						lock.wait();
					}

					item = queue.firstElement();
					queue.remove(item);
				}

				if (item.quit) {
					break;
				}
				process(item.type, item.payload);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
}
