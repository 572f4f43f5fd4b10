/*
 * Stand-in helper for the theme server (not part of the app): builds a theme package (.gnz, a zip)
 * from a folder of plain files. Written for the stand-in server and the start/test helpers.
 */
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ThemePackages {

	/** Zips every file under srcDir into destZip, with paths relative to srcDir. */
	public static void pack(File srcDir, File destZip) {
		File parent = destZip.getAbsoluteFile().getParentFile();
		if (parent != null) {
			parent.mkdirs();
		}
		try {
			Files.write(destZip.toPath(), zip(srcDir));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/**
	 * Every file under srcDir as a zip, with paths relative to srcDir; entries carry the files'
	 * times, so the same folder always gives the same bytes (a download can resume).
	 */
	public static byte[] zip(File srcDir) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream out = new ZipOutputStream(bytes)) {
			add(out, srcDir, "");
		}
		return bytes.toByteArray();
	}

	private static void add(ZipOutputStream out, File dir, String prefix) throws IOException {
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		Arrays.sort(files);
		for (File f : files) {
			String name = prefix + f.getName();
			if (f.isDirectory()) {
				add(out, f, name + "/");
				continue;
			}
			ZipEntry entry = new ZipEntry(name);
			entry.setTime(f.lastModified());
			out.putNextEntry(entry);
			out.write(Files.readAllBytes(f.toPath()));
			out.closeEntry();
		}
	}
}
