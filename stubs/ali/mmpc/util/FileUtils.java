/* Stand-in for the conferencing SDK's file helper (stubs/). */
package ali.mmpc.util;

import java.io.File;

public class FileUtils {
    public static boolean isFileExist(String path) {
        return path != null && new File(path).isFile();
    }
}
