/* Replacement for afinal's AjaxCallBack, written from this app's calls: the result of a
 * FinalHttp request, delivered on the main thread. Every method is an empty default, so a
 * caller may override any of them or none. */
package net.tsz.afinal.http;

public abstract class AjaxCallBack<T> {

	/** Download progress: count = total bytes (-1 when unknown), current = bytes so far. */
	public void onLoading(long count, long current) {
	}

	public void onSuccess(T t) {
	}

	/** errorNo is the HTTP status code, or 0 when no answer was had. */
	public void onFailure(Throwable t, int errorNo, String strMsg) {
	}
}
