/*
 * Copies a file by memory-mapping the whole source read-only and writing the mapped bytes into the
 * destination channel, then opens the copy to read and write by all users. A missing source is
 * skipped without output; IOExceptions are printed, not thrown.
 */
package gn.com.android.theme.module;

import gn.com.android.theme.utils.DebugUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;

public class CopyThemeChannel implements ICopyTheme{

	/**
	 * 使用nio内存映射复制文件
	 */
	@Override
	public void copyFile(String oldPath, String newPath) {
		try {
			DebugUtil.debug("themetag", "path"+newPath);
			File inFile = new File(oldPath);
			if (inFile.exists() ) {
				File outFile = new File(newPath);
				// The output is opened before the input, so the finally block closes it even when
				// opening or mapping the source fails.
				FileChannel output = new FileOutputStream(outFile).getChannel();
				FileInputStream input = null;
				try {
					input = new FileInputStream(inFile);
					MappedByteBuffer mapBuffer = input.getChannel().map(FileChannel.MapMode.READ_ONLY, 0, inFile.length());
					mapBuffer.load();
					output.write(mapBuffer);
				} finally {
					output.close();
					if (input != null) {
						input.close();
					}
				}
				outFile.setReadable(true, false);
				outFile.setWritable(true, false);
				DebugUtil.debug("themetag", "path"+newPath);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
