/*
 * Compresses a path into a named archive, and extracts a zip into a folder.
 */
package gn.com.android.theme.module;

import java.io.File;
import java.util.ArrayList;

public interface IZipHelper {

	public void compress(String filePath,String toPath,String toName);
	
	public void upZipFile(File zipFile, String folderPath, ArrayList<String> printWriterList);
}
