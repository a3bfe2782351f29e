package m2soft.ers.report.core.viewer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import m2soft.ers.common.config.ConfigManager;
import m2soft.ers.common.util.StringUtil;
import m2soft.ers.report.core.RDException;
import m2soft.ers.report.core.RequestInfo;
import m2soft.ers.report.core.ServerConfig;
import m2soft.ers.report.core.executer.ExecuterManager;
import m2soft.ers.report.core.session.SessionController;

/**
 * STAND-IN for the report engine, which this project does not hold. A report file is read as
 * UTF-8 text whose pages are separated by form feeds; each page is written out as its own text.
 */
public class Viewer {
	private String[] pages;
	private volatile boolean cancelled;

	/**
	 * openFile, then saveAsFile, the latter on its own thread when the protocol is async.
	 */
	public void export(final RequestInfo info) throws RDException {
		openFile(info);
		if ("async".equals(StringUtil.takeValid(new String[] { info.get("protocol"), ServerConfig.getProtocolType() }))) {
			new Thread(new Runnable() {
				public void run() {
					saveAsFile(info);
				}
			}).start();
		} else {
			saveAsFile(info);
		}
	}

	/**
	 * Registers the request, sets file_r_path and file_a_path, reads the report and makes its folder:
	 * status 1, or status 4 and a message when it cannot be read.
	 */
	public void openFile(RequestInfo info) {
		SessionController.putSession(info);
		ExecuterManager.getInstance().add(info.getRdid(), this);
		String ext = info.get("export_type", ConfigManager.getConfig("server").getString("mobile.export.type." + info.get("User-Agent"), "png")).toLowerCase();
		if (ext.equals("html5")) {
			ext = "html";
		}
		info.put("file_r_path", ServerConfig.getExportPath() + info.getRdid() + "." + ext);
		info.put("file_a_path", new File(ServerConfig.getReportDir(), info.get("file_r_path")).getAbsolutePath());
		try {
			pages = new String(Files.readAllBytes(Paths.get(info.get("mrd_path"))), StandardCharsets.UTF_8).split("\f");
			new File(info.get("file_a_path")).getParentFile().mkdirs();
			info.setStatus(1);
		} catch (Exception e) {
			info.setStatus(4);
			info.setMessage("Cannot read the report: " + info.get("mrd_path"));
		}
	}

	/**
	 * Writes page n to "rdid_n.ext" beside file_a_path, until the pages end or cancel is called.
	 */
	public void saveAsFile(RequestInfo info) {
		try {
			if (info.getStatus() != 4) {
				String path = info.get("file_a_path");
				int dot = path.lastIndexOf('.');
				for (int n = 1; n <= pages.length && !cancelled; n++) {
					Files.write(Paths.get(path.substring(0, dot) + "_" + n + path.substring(dot)), pages[n - 1].getBytes(StandardCharsets.UTF_8));
					info.setStatus(2);
				}
				info.setStatus(3);
			}
		} catch (IOException e) {
			info.setMessage(e.toString());
			info.setStatus(4);
		} finally {
			ExecuterManager.getInstance().remove(info.getRdid());
		}
	}

	/**
	 * Writes all pages to one spool file, "rdid.prn" in the export folder.
	 */
	public void print(RequestInfo info) throws RDException {
		info.put("export_type", "prn");
		openFile(info);
		try {
			if (info.getStatus() == 4) {
				throw new RDException("12101", info.getMessage());
			}
			OutputStream out = Files.newOutputStream(Paths.get(info.get("file_a_path")));
			try {
				for (int n = 0; n < pages.length && !cancelled; n++) {
					out.write(((n > 0 ? "\f" : "") + pages[n]).getBytes(StandardCharsets.UTF_8));
				}
			} finally {
				out.close();
			}
			info.setStatus(3);
		} catch (IOException e) {
			throw new RDException("12102", e);
		} finally {
			ExecuterManager.getInstance().remove(info.getRdid());
		}
	}

	public void cancel() {
		cancelled = true;
	}
}
