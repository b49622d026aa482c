/* Replacement for afinal's FinalHttp, written from this app's calls: post(url, params, callback)
 * sends a form (application/x-www-form-urlencoded, UTF-8; multipart/form-data when a File was
 * put) and download(url, target, resume, callback) saves a URL into a file, resuming with a Range
 * header. Both run on a background thread through java.net.HttpURLConnection (so the standard
 * http.proxyHost/http.proxyPort system properties route them) and call back on the main thread. */
package net.tsz.afinal;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;
import net.tsz.afinal.http.HttpHandler;

public class FinalHttp {

	private static final int CONNECT_TIMEOUT = 15000;
	private static final int READ_TIMEOUT = 30000;
	private static final int PROGRESS_STEP = 32 * 1024;

	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public FinalHttp() {
	}

	public void post(final String url, final AjaxParams params,
			final AjaxCallBack<String> callBack) {
		// Each post starts a thread of its own, unlike afinal's FinalHttp, which runs requests
		// through Apache HttpClient on a shared thread pool.
		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpURLConnection conn = null;
				try {
					conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(CONNECT_TIMEOUT);
					conn.setReadTimeout(READ_TIMEOUT);
					conn.setRequestMethod("POST");
					conn.setDoOutput(true);
					byte[] body;
					if (params != null && !params.getFileParams().isEmpty()) {
						String boundary = "----afinal" + System.currentTimeMillis();
						conn.setRequestProperty("Content-Type",
								"multipart/form-data; boundary=" + boundary);
						body = multipartBody(params, boundary);
					} else {
						conn.setRequestProperty("Content-Type",
								"application/x-www-form-urlencoded; charset=UTF-8");
						body = formBody(params).getBytes("UTF-8");
					}
					conn.setFixedLengthStreamingMode(body.length);
					OutputStream out = conn.getOutputStream();
					out.write(body);
					out.close();

					final int code = conn.getResponseCode();
					InputStream in = (code >= 400) ? conn.getErrorStream() : conn.getInputStream();
					final String text = (in == null) ? "" : new String(readAll(in), "UTF-8");
					if (code == HttpURLConnection.HTTP_OK) {
						postToMain(new Runnable() {
							public void run() {
								callBack.onSuccess(text);
							}
						});
					} else {
						final String msg = "HTTP " + code + " " + conn.getResponseMessage();
						postToMain(new Runnable() {
							public void run() {
								callBack.onFailure(new IOException(msg), code, msg);
							}
						});
					}
				} catch (final Throwable t) {
					postToMain(new Runnable() {
						public void run() {
							callBack.onFailure(t, 0, String.valueOf(t));
						}
					});
				} finally {
					if (conn != null)
						conn.disconnect();
				}
			}
		}).start();
	}

	public HttpHandler<File> download(final String url, final String target,
			final boolean isResume, final AjaxCallBack<File> callBack) {
		final HttpHandler<File> handler = new HttpHandler<File>();
		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpURLConnection conn = null;
				File file = new File(target);
				try {
					if (file.getParentFile() != null)
						file.getParentFile().mkdirs();
					long existing = (isResume && file.exists()) ? file.length() : 0;
					conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(CONNECT_TIMEOUT);
					conn.setReadTimeout(READ_TIMEOUT);
					if (existing > 0)
						conn.setRequestProperty("Range", "bytes=" + existing + "-");
					final int code = conn.getResponseCode();
					boolean append;
					if (code == HttpURLConnection.HTTP_PARTIAL && existing > 0) {
						append = true;
					} else if (code == HttpURLConnection.HTTP_OK) {
						append = false;
						existing = 0;
					} else {
						final String msg = "HTTP " + code + " " + conn.getResponseMessage();
						postToMain(handler, new Runnable() {
							public void run() {
								callBack.onFailure(new IOException(msg), code, msg);
							}
						});
						return;
					}
					long length = conn.getContentLength();
					final long total = (length < 0) ? -1 : length + existing;
					long current = existing;
					long lastReported = current;
					InputStream in = conn.getInputStream();
					OutputStream out = new FileOutputStream(file, append);
					try {
						byte[] buffer = new byte[8192];
						int n;
						while (!handler.isCancelled() && !handler.isStop()
								&& (n = in.read(buffer)) != -1) {
							out.write(buffer, 0, n);
							current += n;
							if (current - lastReported >= PROGRESS_STEP) {
								lastReported = current;
								reportLoading(handler, callBack, total, current);
							}
						}
					} finally {
						out.close();
						in.close();
					}
					if (handler.isCancelled()) {
						file.delete();
						return;
					}
					if (handler.isStop())
						return;
					reportLoading(handler, callBack, total < 0 ? current : total, current);
					final File done = file;
					postToMain(handler, new Runnable() {
						public void run() {
							callBack.onSuccess(done);
						}
					});
				} catch (final Throwable t) {
					if (handler.isCancelled())
						file.delete();
					postToMain(handler, new Runnable() {
						public void run() {
							callBack.onFailure(t, 0, String.valueOf(t));
						}
					});
				} finally {
					if (conn != null)
						conn.disconnect();
				}
			}
		}).start();
		return handler;
	}

	private void reportLoading(HttpHandler<File> handler,
			final AjaxCallBack<File> callBack, final long total, final long current) {
		postToMain(handler, new Runnable() {
			public void run() {
				callBack.onLoading(total, current);
			}
		});
	}

	private void postToMain(Runnable r) {
		mainHandler.post(r);
	}

	/** Posts r to the main thread; it is dropped if the download has been stopped or cancelled by then. */
	private void postToMain(final HttpHandler<File> handler, final Runnable r) {
		mainHandler.post(new Runnable() {
			public void run() {
				if (!handler.isCancelled() && !handler.isStop())
					r.run();
			}
		});
	}

	private static String formBody(AjaxParams params) throws IOException {
		StringBuilder sb = new StringBuilder();
		if (params == null)
			return "";
		for (Map.Entry<String, String> e : params.getUrlParams().entrySet()) {
			if (sb.length() > 0)
				sb.append('&');
			sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
					.append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
		}
		return sb.toString();
	}

	private static byte[] multipartBody(AjaxParams params, String boundary)
			throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		for (Map.Entry<String, String> e : params.getUrlParams().entrySet()) {
			out.write(("--" + boundary + "\r\n"
					+ "Content-Disposition: form-data; name=\"" + e.getKey() + "\"\r\n"
					+ "Content-Type: text/plain; charset=UTF-8\r\n\r\n").getBytes("UTF-8"));
			out.write((e.getValue() == null ? "" : e.getValue()).getBytes("UTF-8"));
			out.write("\r\n".getBytes("UTF-8"));
		}
		for (Map.Entry<String, File> e : params.getFileParams().entrySet()) {
			File f = e.getValue();
			out.write(("--" + boundary + "\r\n"
					+ "Content-Disposition: form-data; name=\"" + e.getKey()
					+ "\"; filename=\"" + f.getName() + "\"\r\n"
					+ "Content-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
			FileInputStream in = new FileInputStream(f);
			out.write(readAll(in));
			out.write("\r\n".getBytes("UTF-8"));
		}
		out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
		out.flush();
		return bytes.toByteArray();
	}

	private static byte[] readAll(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1)
				out.write(buffer, 0, n);
			return out.toByteArray();
		} finally {
			in.close();
		}
	}
}
