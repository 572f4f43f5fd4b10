package gn.com.android.theme.bitmap.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * A bounded disk cache of entries, each a fixed number of files named "key.index" in one
 * directory. An entry is written through an Editor into temporary files and becomes readable only
 * when committed; the least recently used entries are removed once the total size passes the
 * limit. The index is rebuilt from the directory when the cache is opened.
 */
public final class DiskLruCache {
	private static final String TMP = ".tmp";

	private final File mDirectory;
	private final int mValueCount;
	private final long mMaxSize;
	private long mSize;
	/** key to entry size in bytes, in access order */
	private final LinkedHashMap<String, Long> mEntries = new LinkedHashMap<String, Long>(16, 0.75f, true);
	private final Set<String> mEditing = new HashSet<String>();

	private DiskLruCache(File directory, int valueCount, long maxSize) {
		mDirectory = directory;
		mValueCount = valueCount;
		mMaxSize = maxSize;
	}

	public static DiskLruCache open(File directory, int valueCount, long maxSize) throws IOException {
		if (!directory.isDirectory() && !directory.mkdirs()) {
			throw new IOException("cannot create " + directory);
		}
		DiskLruCache cache = new DiskLruCache(directory, valueCount, maxSize);
		File[] files = directory.listFiles();
		Arrays.sort(files, new Comparator<File>() {
			@Override
			public int compare(File a, File b) {
				return Long.compare(a.lastModified(), b.lastModified());
			}
		});
		for (File f : files) {
			String name = f.getName();
			if (name.endsWith(TMP)) {
				f.delete();
			} else if (name.endsWith(".0")) {
				String key = name.substring(0, name.length() - 2);
				long size = cache.sizeOf(key);
				if (size >= 0) {
					cache.mEntries.put(key, size);
					cache.mSize += size;
				}
			}
		}
		cache.trimToSize();
		return cache;
	}

	/** Returns the committed entry for key, or null when there is none. */
	public synchronized Snapshot get(String key) throws IOException {
		if (mEntries.get(key) == null) {
			return null;
		}
		return new Snapshot(key);
	}

	/** Returns an editor for key, or null while another edit of the same key is open. */
	public synchronized Editor edit(String key) throws IOException {
		if (!mEditing.add(key)) {
			return null;
		}
		return new Editor(key);
	}

	private File file(String key, int index) {
		return new File(mDirectory, key + "." + index);
	}

	/** Total length of the entry's files, or -1 when one of them is missing. */
	private long sizeOf(String key) {
		long size = 0;
		for (int i = 0; i < mValueCount; i++) {
			File f = file(key, i);
			if (!f.isFile()) {
				return -1;
			}
			size += f.length();
		}
		return size;
	}

	private void remove(String key) {
		Long size = mEntries.remove(key);
		if (size != null) {
			mSize -= size;
		}
		for (int i = 0; i < mValueCount; i++) {
			file(key, i).delete();
		}
	}

	private void trimToSize() {
		Iterator<Map.Entry<String, Long>> it = mEntries.entrySet().iterator();
		while (mSize > mMaxSize && it.hasNext()) {
			Map.Entry<String, Long> eldest = it.next();
			it.remove();
			mSize -= eldest.getValue();
			for (int i = 0; i < mValueCount; i++) {
				file(eldest.getKey(), i).delete();
			}
		}
	}

	private synchronized void complete(String key, boolean success) {
		mEditing.remove(key);
		for (int i = 0; i < mValueCount; i++) {
			File tmp = new File(mDirectory, key + "." + i + TMP);
			if (success && !tmp.renameTo(file(key, i))) {
				success = false;
			}
			tmp.delete();
		}
		if (!success) {
			remove(key);
			return;
		}
		long size = sizeOf(key);
		Long old = mEntries.put(key, size);
		mSize += size - (old == null ? 0 : old);
		trimToSize();
	}

	/** A committed entry; each value is read from its own file. */
	public final class Snapshot {
		private final String mKey;

		private Snapshot(String key) {
			mKey = key;
		}

		/** A FileInputStream on the value's file; the caller closes it. */
		public InputStream getInputStream(int index) throws IOException {
			return new FileInputStream(file(mKey, index));
		}
	}

	/** Writes the values of one entry; commit or abort ends the edit. */
	public final class Editor {
		private final String mKey;

		private Editor(String key) {
			mKey = key;
		}

		public OutputStream newOutputStream(int index) throws IOException {
			if (index < 0 || index >= mValueCount) {
				throw new IllegalStateException("no value " + index);
			}
			return new FileOutputStream(new File(mDirectory, mKey + "." + index + TMP));
		}

		/** Makes the entry readable; a value that was never written makes it fail. */
		public void commit() throws IOException {
			complete(mKey, true);
		}

		public void abort() throws IOException {
			complete(mKey, false);
		}
	}
}
