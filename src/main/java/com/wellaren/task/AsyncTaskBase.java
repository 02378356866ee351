/*
 * Base for background work. execute runs onPreExecute on the calling thread and then queues
 * doInBackground on one shared background thread. It posts the result back to the main looper,
 * where status becomes FINISHED and onPostExecute runs. Because the thread is single, a slow
 * request delays every task queued after it.
 */
package com.wellaren.task;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * A task whose doInBackground runs on one background thread shared by all tasks, in the order
 * they were started, and whose onPostExecute runs on the main thread.
 */
public abstract class AsyncTaskBase {
	public enum Status {
		PENDING, RUNNING, FINISHED
	}

	/**
	 * A single thread, so tasks from all screens run one at a time in submission order, never in
	 * parallel.
	 */
	private static final Executor	BACKGROUND	= Executors.newSingleThreadExecutor();

	/**
	 * Volatile, because it is written on the caller's thread and then on the main thread while
	 * other threads may read it.
	 */
	public volatile Status			status		= Status.PENDING;

	protected abstract void onPreExecute();

	protected abstract Object doInBackground();

	protected abstract void onPostExecute(Object result);

	protected abstract void onCancelled();

	public final void execute() {
		status = Status.RUNNING;
		// Runs on the calling thread, before the task is queued.
		onPreExecute();
		final Handler main = new Handler(Looper.getMainLooper());
		BACKGROUND.execute(() -> {
			// An exception thrown here is not caught by this class, so onPostExecute never runs
			// for it; the subclasses in this code catch their own exceptions.
			final Object result = doInBackground();
			main.post(() -> {
				status = Status.FINISHED;
				onPostExecute(result);
			});
		});
	}
}
