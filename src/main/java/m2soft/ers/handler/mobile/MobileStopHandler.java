/*
 * Stops a running mobile report. It cancels the executor for the request's rdid, then answers
 * "1|<n>", where n counts the page files already in the session's export directory that the rdid
 * filter accepts. The directory is the part of the first ';'-separated file_r_path entry up to its
 * last '/'.
 */
package m2soft.ers.handler.mobile;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;

import m2soft.ers.report.core.RDException;
import m2soft.ers.report.core.RequestInfo;
import m2soft.ers.report.core.ServerConfig;
import m2soft.ers.report.core.executer.ExecuterManager;
import m2soft.ers.report.core.handler.AbstractRequestHandler;
import m2soft.ers.report.core.session.SessionController;
import m2soft.ers.report.core.util.FileListFilter;

public class MobileStopHandler extends AbstractRequestHandler {

	private static final String SUCCESS = "1";
	private static final String SEPARATOR = "|";
	
	public void process() throws RDException {
		String rdid = info.getRdid();
		
		ExecuterManager manager = ExecuterManager.getInstance();
		// Cancelling comes first, so the count reflects the pages written before the stop.
		manager.cancel(rdid);

		RequestInfo sessionInfo = SessionController.getSession(rdid);
		String relativePath = sessionInfo.get("file_r_path");
		String tmp = relativePath.split(";")[0];
		relativePath = tmp.substring(0, tmp.lastIndexOf("/") + 1);
		
		PrintWriter writer;
		try {
			writer = response.getWriter();
			String pageCount = getPageCount(rdid, relativePath);
			
			writer.write(SUCCESS);
			writer.write(SEPARATOR);
			writer.write(pageCount);
			
			writer.flush();

		} catch (IOException e) {
			throw new RDException("11102", e);
		}
	}
	
	/**
	 * Returns "0" when the directory does not exist, so the response is then "1|0".
	 */
	private String getPageCount(String rdid, String relativePath){
		String ret = "0";

		File f = new File(ServerConfig.getReportDir(), relativePath);
		
		if( f.exists() && f.isDirectory()){
			ret = Integer.toString(f.list(new FileListFilter(rdid)).length);
		}

		return ret;
	}
	
}
