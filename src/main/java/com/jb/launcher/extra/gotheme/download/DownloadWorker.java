package com.jb.launcher.extra.gotheme.download;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches a request's address into its file, from the request's start position (a "Range" request
 * that resumes a partly written file), reporting start, progress (0..1), finish or failure to the
 * request's listener. Runs on the download executor's thread.
 */
final class DownloadWorker implements CompletionCallback {
	private final DownloadRequest request;

	DownloadWorker(DownloadRequest request) {
		this.request = request;
	}

	public final void onComplete() {
		DownloadListener listener = request.listener;
		listener.onStart();
		HttpURLConnection connection = null;
		try {
			File file = new File(request.filePath);
			file.getParentFile().mkdirs();
			connection = (HttpURLConnection) new URL(request.url).openConnection();
			connection.setConnectTimeout(30 * 1000);
			connection.setReadTimeout(30 * 1000);
			if (request.startPos > 0) {
				connection.setRequestProperty("Range", "bytes=" + request.startPos + "-");
			}
			int code = connection.getResponseCode();
			if (code == HttpURLConnection.HTTP_OK) {
				// the server sent the whole file: start again from the beginning
				request.startPos = 0;
			} else if (code != HttpURLConnection.HTTP_PARTIAL) {
				throw new IOException("HTTP " + code + " for " + request.url);
			}
			long length = connection.getContentLength();
			long total = length < 0 ? -1 : request.startPos + length;
			RandomAccessFile out = new RandomAccessFile(file, "rw");
			try {
				out.setLength(request.startPos);
				out.seek(request.startPos);
				InputStream in = connection.getInputStream();
				byte[] buffer = new byte[8192];
				int lastPercent = -1;
				int n;
				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
					// a failure later resumes from here
					request.startPos += n;
					if (total > 0 && (int) (request.startPos * 100 / total) != lastPercent) {
						lastPercent = (int) (request.startPos * 100 / total);
						listener.onProgress(request, (float) request.startPos / total);
					}
				}
				in.close();
			} finally {
				out.close();
			}
			if (total > 0 && request.startPos < total) {
				throw new IOException("connection closed at " + request.startPos + " of " + total);
			}
		} catch (IOException e) {
			e.printStackTrace();
			listener.onFail(request);
			return;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
		listener.onFinish(request);
	}
}
