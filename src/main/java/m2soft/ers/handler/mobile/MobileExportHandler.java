/*
 * Runs a mobile report export and, for synchronous requests, writes a one-line pipe-delimited
 * status to the HTTP response. With the async protocol, the inherited viewer exports and nothing
 * is written here. Otherwise the status is written before the page files are saved, so the client
 * gets the report id while rendering continues. The cache methods share the cacheKey field:
 * getCachedData sets it and putCacheData stores under it.
 */
package m2soft.ers.handler.mobile;

import java.io.File;
import java.io.OutputStreamWriter;

import m2soft.ers.common.config.ConfigManager;
import m2soft.ers.common.log.Level;
import m2soft.ers.common.log.logger.Log;
import m2soft.ers.common.util.StringUtil;
import m2soft.ers.report.core.RDException;
import m2soft.ers.report.core.RequestInfo;
import m2soft.ers.report.core.ServerConfig;
import m2soft.ers.report.core.ServerInfo;
import m2soft.ers.report.core.cache.CacheUtil;
import m2soft.ers.report.core.handler.ExportHandler;
import m2soft.ers.report.core.viewer.MultiViewerForMobile;
import m2soft.ers.report.core.viewer.RDViewerForMobile;

public class MobileExportHandler extends ExportHandler {

	/**
	 * The protocol comes from the request's "protocol" value, falling back to the server default.
	 * In agent mode the viewer is RDViewerForMobile; otherwise it is MultiViewerForMobile.
	 */
	protected void export(RequestInfo info) throws RDException {

		Log.debug("mobile export start: " + info.get("mrd_path"), Level.DEBUG);

		String protocol = StringUtil.takeValid(new String[] { info.get("protocol"), ServerConfig.getProtocolType() });

		// This match is case-sensitive, while write() matches "sync" ignoring case.
		if ("async".equals(protocol)) {

			if (useAgent) {
				viewer = new RDViewerForMobile();
			} else {
				viewer = new MultiViewerForMobile();
			}
			viewer.export(info);
		} else {
			if (useAgent) {
				write(info);
				viewer = new RDViewerForMobile();
				viewer.export(info);

			} else {
				// This local viewer shadows the inherited field. openFile must run before write so
				// that the response carries the report id, and before saveAsFile produces the page
				// files.
				MultiViewerForMobile viewer = new MultiViewerForMobile();
				viewer.openFile(info);
				write(info);

				// The file type is looked up per User-Agent under "mobile.export.type.<agent>" and
				// lower-cased. It defaults to "png".
				String exportType = ConfigManager.getConfig("server").getString("mobile.export.type." + info.get("User-Agent"), "png").toLowerCase();
				
				info.put("export_type", exportType);
				
				viewer.saveAsFile(info);

			}
			
		}

		Log.debug("mobile export success: " + info.get("file_a_path"), Level.DEBUG);

	}

	/**
	 * Returns true only when an entry exists for the key and its first page file is still in the
	 * report directory. Only then is the cached RequestInfo adopted as this.info; a stale entry
	 * returns false.
	 */
	public boolean getCachedData(RequestInfo info) throws Exception {

		cacheKey = CacheUtil.makeKey(info);
		if (cacheManager.isCached(info, cacheKey)) {
			RequestInfo cachedInfo = cacheManager.getCachedReqeustInfo(cacheKey, info);
			String originalFile = getFirstFileName(cachedInfo.get("file_r_path", ""));
			if (new File(ServerConfig.getReportDir(), originalFile).isFile()) {
				this.info = cachedInfo;
				return true;
			}
		}
		return false;
	}

	protected void putCacheData(RequestInfo info) {
		cacheManager.putCacheRequestInfo(cacheKey, info, false);
	}

	/**
	 * Inserts "_1" before the last dot, for example "a/rpt.png" becomes "a/rpt_1.png". A null
	 * value or a name without a dot gives "".
	 */
	private String getFirstFileName(String fileName) {
		if (fileName == null || fileName.indexOf(".") == -1) {
			return "";
		}
		int idx = fileName.lastIndexOf('.');
		String name = fileName.substring(0, idx) + "_1";
		String ext = fileName.substring(idx);
		return name + ext;
	}

	/**
	 * Writes only for the "sync" protocol. The body is "1|<rdid>" or "1|<rdid>|<export_page>"
	 * unless the status is 4, in which case it is "0|<message>".
	 */
	protected void write(RequestInfo info) throws RDException {

		String protocol = StringUtil.takeValid(new String[] { info.get("protocol"), ServerConfig.getProtocolType() });

		String responseCharset = ConfigManager.getConfig("server").getString("server.response.charset", ServerInfo.getSystemCharset());

		if ("sync".equalsIgnoreCase(protocol)) {

			OutputStreamWriter writer = null;

			try {
				writer = new OutputStreamWriter(response.getOutputStream(), responseCharset);

				// status 4 marks a failed request
				if (info.getStatus() != 4) {

					writer.append("1");
					writer.append("|");
					writer.append(info.getRdid());

					if (info.get("export_page") != null) {
						writer.append("|");
						writer.append(info.get("export_page"));

					}

				} else {

					writer.append("0");
					writer.append("|");
					writer.append(info.getMessage());

				}
				writer.flush();

			} catch (Throwable e) {
				// Any failure, including an Error, is rethrown as code 11102 carrying the
				// exception class name.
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
		}
	}
}
