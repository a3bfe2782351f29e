package m2soft.ers.common.util;

import java.io.File;

/**
 * File helpers.
 */
public class FileUtil {

	/**
	 * Deletes the file; a null path deletes nothing.
	 */
	public static void delete(String path) {
		if (path != null) {
			// The result of delete is ignored, so a missing file raises no error.
			new File(path).delete();
		}
	}
}
