/*
 * An IZipHelper implementation whose compress and upZipFile methods return without acting on their
 * arguments.
 */
package gn.com.android.theme.module;

import java.io.File;
import java.util.ArrayList;

public class ZipHelperScheme implements IZipHelper {

    @Override
    public void compress(String srcPath, String basePath,
            String name) {

    }

    @Override
    public void upZipFile(File zipFile, String destPath,
            ArrayList<String> icons) {

    }

}
