/*
 * Matches exactly the literal rdid, "_", digits, a dot and a dot-free extension: for rdid x,
 * "x_2.png" passes but "x.png" fails.
 */
package m2soft.ers.report.core.util;

import java.io.File;
import java.io.FilenameFilter;
import java.util.regex.Pattern;

/**
 * Accepts the page files of one report, "rdid_n.ext".
 */
public class FileListFilter implements FilenameFilter {
	private final Pattern pattern;

	public FileListFilter(String rdid) {
		pattern = Pattern.compile(Pattern.quote(rdid) + "_\\d+\\.[^.]+");
	}

	public boolean accept(File dir, String name) {
		return pattern.matcher(name).matches();
	}
}
