/*
 * Handles a mobile print request. It runs optional custom steps around the print, zips the
 * produced spool file, and reports the result through the protocol-specific write. Printing works
 * only in agent mode; the Java engine path fails with code 12005. A failure records status 4 and
 * its message on the request before rethrowing. write runs in the finally block, so the client
 * receives a response on success and on failure.
 */
package m2soft.ers.handler.mobile;

import java.io.File;
import java.io.IOException;
import java.io.OutputStreamWriter;

import m2soft.ers.common.config.ConfigManager;
import m2soft.ers.common.log.Level;
import m2soft.ers.common.log.logger.Log;
import m2soft.ers.common.util.Downloader;
import m2soft.ers.common.util.FileUtil;
import m2soft.ers.common.util.StringUtil;
import m2soft.ers.common.util.Zip;
import m2soft.ers.report.core.RDException;
import m2soft.ers.report.core.RequestInfo;
import m2soft.ers.report.core.ServerConfig;
import m2soft.ers.report.core.ServerInfo;
import m2soft.ers.report.core.handler.AbstractRequestHandler;
import m2soft.ers.report.core.viewer.RDViewerForMobile;
import m2soft.ers.report.core.viewer.Viewer;

public class MobilePrintHandler extends AbstractRequestHandler {
	/**
	 * Set only by print() in agent mode. cancel() uses it.
	 */
	private Viewer viewer;

	public void process() throws RDException {
		try {
			preCustomProcess(info);
			print(info);
			postCustomProcess(info);
		} catch (Exception e) {
			RDException rdException = null;
			if (e instanceof RDException) {
				rdException = (RDException) e;
			} else {
				// Non-RDException failures are wrapped as code 12006, keeping their message.
				rdException = new RDException("12006", e.getMessage(), e);
			}
			info.setStatus(4);
			info.setMessage(rdException.getMessage());
			throw rdException;
		} finally {
			write(info);
		}
	}

	protected void print(RequestInfo info) throws RDException {

		Log.debug("mobile print start: " + info.get("mrd_path"), Level.DEBUG);

		if (useAgent) {
			viewer = new RDViewerForMobile();
			viewer.print(info);
			
			Log.debug("mobile print finished: " + info.get("mrd_path"), Level.DEBUG);
		} else {
			throw new RDException("12005", "Mobile printing is not supported by Java Engine");
		}
	}

	/**
	 * An empty hook for subclasses, run before print.
	 */
	protected void preCustomProcess(RequestInfo info) throws RDException {
	}

	/**
	 * Zips the spool file to "<file_a_path>.zip" and points file_a_path at the zip, so that write
	 * downloads and deletes the archive.
	 */
	protected void postCustomProcess(RequestInfo info) throws RDException {
		try {
			Zip zip = new Zip(info.get("file_a_path"), info.get("file_a_path") + ".zip");
			File zipfile = zip.doZip();
			info.put("file_a_path", zipfile.getAbsolutePath());
		} catch (Exception e) {
			throw new RDException("12105", e);
		}
	}

	protected void write(RequestInfo info) throws RDException {
		String type = StringUtil.takeValid(new String[] { info.get("protocol"), ServerConfig.getProtocolType() });

		String responseCharset = ConfigManager.getConfig("server").getString("server.response.charset", ServerInfo.getSystemCharset());

		// "sync" returns "1|<file_r_path>" or "0|<message>". "file" streams the file itself or
		// sends HTTP 500 with the message. Any other protocol writes nothing.
		if ("sync".equalsIgnoreCase(type)) {

			OutputStreamWriter writer = null;

			try {
				writer = new OutputStreamWriter(response.getOutputStream(), responseCharset);

				// status 4 marks a failed request
				if (info.getStatus() != 4) {
					writer.append("1");
					writer.append("|");
					writer.append(info.get("file_r_path", ""));
				} else {
					writer.append("0");
					writer.append("|");
					writer.append(info.getMessage());
				}
				writer.flush();
			} catch (Throwable e) {
				throw new RDException("11102", e.getClass().getName(), e);
			} finally {
				if (writer != null) {
					try {
						writer.close();
					} catch (Exception e) {
						// skip..
					}
				}
			}
		} else if ("file".equalsIgnoreCase(type)) {
			String export_file = info.get("file_a_path");
			try {
				if (info.getStatus() != 4) {
					Downloader.downloadFile(export_file, response, true);
				} else {
					response.setCharacterEncoding(responseCharset);
					response.sendError(500, info.getMessage());
				}
			} catch (IOException e) {
				throw new RDException("11102", e.getClass().getName(), e);
			} finally {
				// Runs on success and failure. Unless "mobile.print.delete.spool" is false, the
				// file at file_a_path is deleted after the response is sent.
				if (ConfigManager.getConfig("server").getBoolean("mobile.print.delete.spool", true)) {
					FileUtil.delete(export_file);
				}
			}
		}
	}

	public void cancel() {
		viewer.cancel();
	}
}
