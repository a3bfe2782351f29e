package m2soft.ers.common.util;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import javax.servlet.http.HttpServletResponse;

/**
 * Sends a file as the response body.
 */
public class Downloader {

	/**
	 * @param attachment true to have the client save it under its own name
	 */
	public static void downloadFile(String path, HttpServletResponse response, boolean attachment) throws IOException {
		File file = new File(path);
		response.setContentType("application/octet-stream");
		// The length is taken before the copy. A missing file gives length 0, then Files.copy
		// throws NoSuchFileException.
		response.setContentLengthLong(file.length());
		if (attachment) {
			response.setHeader("Content-Disposition", "attachment; filename=\"" + file.getName() + "\"");
		}
		Files.copy(file.toPath(), response.getOutputStream());
		// Flushing commits the response, so headers can no longer change.
		response.flushBuffer();
	}
}
