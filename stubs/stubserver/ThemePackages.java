/*
 * Stand-in helper for the theme server (not part of the app): builds a theme package (.gnz, a zip)
 * from a folder of plain files. Written for the stand-in server and the start/test helpers.
 */
package stubserver;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ThemePackages {

	/** Zips every file under srcDir into destZip, with paths relative to srcDir. */
	public static void pack(File srcDir, File destZip) {
		File parent = destZip.getAbsoluteFile().getParentFile();
		if (parent != null) {
			parent.mkdirs();
		}
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(destZip))) {
			add(out, srcDir, "");
		} catch (IOException e) {
			throw new java.io.UncheckedIOException(e);
		}
	}

	private static void add(ZipOutputStream out, File dir, String prefix) throws IOException {
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		java.util.Arrays.sort(files);
		byte[] buf = new byte[8192];
		for (File f : files) {
			String name = prefix + f.getName();
			if (f.isDirectory()) {
				add(out, f, name + "/");
				continue;
			}
			out.putNextEntry(new ZipEntry(name));
			try (InputStream in = new FileInputStream(f)) {
				int n;
				while ((n = in.read(buf)) > 0) {
					out.write(buf, 0, n);
				}
			}
			out.closeEntry();
		}
	}
}
