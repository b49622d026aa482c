/* Replacement for afinal's HttpHandler, written from this app's calls: the handle of a running
 * FinalHttp.download. The download checks it between chunks: stop() ends it and keeps the
 * partial file (for a later resume); cancel(..) abandons it and deletes the partial file. After
 * either no callback is delivered any more. */
package net.tsz.afinal.http;

public class HttpHandler<T> {

	private volatile boolean cancelled;
	private volatile boolean stopped;

	public boolean isCancelled() {
		return cancelled;
	}

	public boolean isStop() {
		return stopped;
	}

	/**
	 * mayInterruptIfRunning is ignored, so a blocked read is never interrupted. afinal's
	 * AsyncTask-based handler can interrupt the worker thread.
	 */
	public void cancel(boolean mayInterruptIfRunning) {
		cancelled = true;
	}

	public void stop() {
		stopped = true;
	}
}
