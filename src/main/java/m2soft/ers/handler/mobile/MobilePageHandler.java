/*
 * Answers a mobile client's poll for export progress with a pipe-delimited line. The first field
 * is the state: "1" when done, "2" when still running, "0" on failure. The second field is the
 * page count, or the message on failure, and the third is the first page's URL path. It prefers
 * the live session's status. Without a session, it compares the number of page files on disk with
 * the request's total_page.
 */
package m2soft.ers.handler.mobile;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;

import m2soft.ers.common.config.ConfigManager;
import m2soft.ers.common.log.Level;
import m2soft.ers.common.log.logger.Log;
import m2soft.ers.report.core.RDException;
import m2soft.ers.report.core.RequestInfo;
import m2soft.ers.report.core.ServerConfig;
import m2soft.ers.report.core.ServerInfo;
import m2soft.ers.report.core.handler.AbstractRequestHandler;
import m2soft.ers.report.core.session.SessionController;
import m2soft.ers.report.core.util.FileListFilter;

public class MobilePageHandler extends AbstractRequestHandler {

	private static final String FAIL = "0";
	private static final String SUCCESS = "1";
	private static final String CONTINUE = "2";
	private static final String SEPARATOR = "|";
	
	public void process() throws RDException {
		String rdid = info.getRdid();
		// A configured type of "html5" maps to the "html" file extension, so the first page is
		// named, for example, "R1_1.html".
		String extension = ConfigManager.getConfig("server").getString("mobile.export.type." + info.get("User-Agent"), "png").toLowerCase();
		if (extension.equalsIgnoreCase("html5")) {
			extension = "html";
		}
		String firstFileName = rdid + "_1." + extension;
		String responseCharset = ConfigManager.getConfig("server").getString("server.response.charset", ServerInfo.getSystemCharset());
		
		// write response
		response.setCharacterEncoding(responseCharset);
		PrintWriter writer = null;
		try {
			writer = response.getWriter();
		} catch (IOException e) {
			throw new RDException("11102", e);
		}
		
		RequestInfo sessionInfo = SessionController.getSession(rdid);
		// Pages are counted as the files in the export directory that the rdid filter accepts.
		int pageCount = getPageCount(rdid);
		String pageCountStr = Integer.toString(pageCount);
		if( sessionInfo != null){
			switch( sessionInfo.getStatus()){
				// Statuses 0 and 1 report zero pages yet ("2|0|path"), status 2 reports the
				// current count, and status 3 reports completion.
				case 0 :
				case 1 : 
					writer.write(CONTINUE);
					writer.write(SEPARATOR);
					writer.write(FAIL);
					writer.write(SEPARATOR);
					writer.write(getRelativePath() + firstFileName);
					break;
				case 2 :
					writer.write(CONTINUE);
					writer.write(SEPARATOR);
					writer.write(pageCountStr);
					writer.write(SEPARATOR);
					writer.write(getRelativePath() + firstFileName);
					break;
				case 3 :
					writer.write(SUCCESS);
					writer.write(SEPARATOR);
					writer.write(pageCountStr);
					writer.write(SEPARATOR);
					writer.write(getRelativePath() + firstFileName);
					break;
				case 4 :
					writer.write(FAIL);
					writer.write(SEPARATOR);
					writer.write(sessionInfo.getMessage());
					break;
				// An unknown status writes nothing, so the client gets an empty body.
				default:
					Log.error("Unknown Status: " + sessionInfo.getStatus(), Level.ERROR);
					break;
			}
		} else {
			int totalPage = 0;
			String reqTotalpage = info.get("total_page");
			if( reqTotalpage != null){
				// A non-numeric total_page throws NumberFormatException.
				totalPage = Integer.parseInt(reqTotalpage);
			}
			if( pageCount == 0){
				writer.write(CONTINUE);
				writer.write(SEPARATOR);
				writer.write(FAIL);
				writer.write(SEPARATOR);
				writer.write(getRelativePath() + firstFileName);
			} else if ( pageCount > 0 && pageCount == totalPage){
				writer.write(SUCCESS);
				writer.write(SEPARATOR);
				writer.write(pageCountStr);
				writer.write(SEPARATOR);
				writer.write(getRelativePath() + firstFileName);
			} else if ( pageCount > 0){
				writer.write(CONTINUE);
				writer.write(SEPARATOR);
				writer.write(pageCountStr);
				writer.write(SEPARATOR);
				writer.write(getRelativePath() + firstFileName);
			} else {
				Log.error("Unknown Error", Level.ERROR);
			}
		}
		writer.flush();
		
		try {
			writer.close();
		} catch (Exception e) {
			// skip
		}
		
		

	}

	/**
	 * Takes the first ';'-separated entry of the session's file_r_path and keeps everything up to
	 * and including its last '/'. For example, "exp/R1_1.png;exp/R1_2.png" gives "exp/"; an entry
	 * with no '/' gives "". Without a session path, it uses the handler's default relative export
	 * path.
	 */
	private String getRelativePath(){
		RequestInfo sessionInfo = SessionController.getSession(info.getRdid());
		String relativePath = null;
		if( sessionInfo != null){
			relativePath = sessionInfo.get("file_r_path");
		}
		
		if( relativePath != null ){
			String tmp = relativePath.split(";")[0];
			relativePath = tmp.substring(0, tmp.lastIndexOf("/") + 1); 
		} else {
			relativePath =  getRelativeExportPath();
		}
		return relativePath;
	}

	private int getPageCount(String rdid){
		
		int ret = 0;
		
		// getRelativePath looks up the session again on each call, so this method looks it up
		// twice.
		if( getRelativePath() == null){
			return ret;
		}
		
		File f = new File(ServerConfig.getReportDir(), getRelativePath());
		
		if( f.exists() && f.isDirectory()){
			ret = f.list(new FileListFilter(rdid)).length;
		}

		return ret;
	}
}
