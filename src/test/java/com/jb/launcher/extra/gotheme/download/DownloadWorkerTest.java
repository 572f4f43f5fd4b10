/*
 * Runs DownloadWorker against the local StubServer. Each test writes some starting bytes into a
 * temporary file and sets the request's startPos to their length. It then calls onComplete on the
 * test thread and, right after it returns, checks the file's bytes, startPos and the events the
 * listener recorded.
 */
package com.jb.launcher.extra.gotheme.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import gn.com.android.theme.Device;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The theme download's rules: it resumes from the request's start position, and reports failure. */
@RunWith(RobolectricTestRunner.class)
public class DownloadWorkerTest {
	static final String SERVER = "http://gotheme.vendor.example/gothemes/";
	private final List<String> events = new ArrayList<String>();
	private float progress;
	private File file;

	/**
	 * Records start, finish and fail in order; progress keeps only the latest value, and pause and
	 * stop are ignored.
	 */
	private final DownloadListener recorder = new DownloadListener() {
		public void onStart() {
			events.add("start");
		}

		public void onFinish(DownloadRequest request) {
			events.add("finish");
		}

		public void onProgress(DownloadRequest request, float p) {
			progress = p;
		}

		public void onPause() {
		}

		public void onFail(DownloadRequest request) {
			events.add("fail");
		}

		public void onStop() {
		}
	};

	@Before
	public void setUp() throws Exception {
		Device.startServer();
		// A fresh temporary folder for each test; resume creates the nested parent folders before
		// writing.
		file = new File(Files.createTempDirectory("download").toFile(), "air/download/Autumn.apk");
	}

	/** Fetches from the given start position a file that already holds those bytes. */
	private DownloadRequest resume(String url, byte[] start) throws Exception {
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), start);
		DownloadRequest request = new DownloadRequest(url, file.getPath(), recorder);
		// Tells the worker that the file already holds this many bytes, 100 in the first test.
		request.startPos = start.length;
		new DownloadWorker(request).onComplete();
		return request;
	}

	@Test
	public void resumesFromTheStartPosition() throws Exception {
		String url = SERVER + "apk/com.gau.go.launcherex.theme.autumn.apk";
		byte[] whole;
		try (InputStream in = new URL(url).openStream()) {
			whole = in.readAllBytes();
		}
		// the first 100 bytes are kept as they are: only the rest is fetched
		byte[] expected = whole.clone();
		// Overwriting the kept prefix with 'x' makes a refetch from byte 0 visible, because the
		// file would then start with the server's own bytes.
		Arrays.fill(expected, 0, 100, (byte) 'x');
		DownloadRequest request = resume(url, Arrays.copyOf(expected, 100));
		assertArrayEquals(expected, Files.readAllBytes(file.toPath()));
		// startPos ends at the full length and the last progress reported is 1.
		assertEquals(whole.length, request.startPos);
		assertEquals(Arrays.asList("start", "finish"), events);
		assertEquals(1f, progress, 0f);
	}

	@Test
	public void startsAgainWhenTheServerSendsTheWholeFile() throws Exception {
		// the image address answers every request with the whole file
		String url = SERVER + "image/com.gau.go.launcherex.theme.ocean";
		// The 4 junk bytes must be replaced, not kept in front: the file has to equal the image
		// exactly.
		resume(url, "junk".getBytes());
		byte[] image = Files.readAllBytes(new File(Device.STUBS, "gothemes/com.gau.go.launcherex.theme.ocean/preview.png").toPath());
		assertArrayEquals(image, Files.readAllBytes(file.toPath()));
		assertEquals(Arrays.asList("start", "finish"), events);
	}

	@Test
	public void aMissingFileIsAFailure() throws Exception {
		DownloadRequest request = resume(SERVER + "apk/com.example.none.apk", new byte[0]);
		assertEquals(Arrays.asList("start", "fail"), events);
		// A missing file leaves startPos at 0 and reports fail after start.
		assertEquals(0, request.startPos);
	}
}
