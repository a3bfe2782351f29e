/*
 * Picks a handler from the path after /mobile, answering 404 for any other path, then fills a
 * RequestInfo from the request and lets the handler write the reply. An RDException is logged with
 * its code and becomes a 500 carrying its message, unless the reply is already committed.
 */
package m2soft.ers.report.core.handler;

import java.io.IOException;
import java.util.Map;
import java.util.UUID;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import m2soft.ers.common.log.Level;
import m2soft.ers.common.log.logger.Log;
import m2soft.ers.handler.mobile.MobileExportHandler;
import m2soft.ers.handler.mobile.MobilePageHandler;
import m2soft.ers.handler.mobile.MobilePrintHandler;
import m2soft.ers.handler.mobile.MobileStopHandler;
import m2soft.ers.report.core.RDException;
import m2soft.ers.report.core.RequestInfo;

/**
 * Routes /mobile/export, /page, /stop and /print to their handlers.
 */
@WebServlet("/mobile/*")
public class MobileServlet extends HttpServlet {

	protected void service(HttpServletRequest request, HttpServletResponse response) throws IOException {
		AbstractRequestHandler handler;
		// String.valueOf turns a null path info into "null", which reaches default instead of
		// throwing in the switch.
		switch (String.valueOf(request.getPathInfo())) {
			case "/export":
				handler = new MobileExportHandler();
				break;
			case "/page":
				handler = new MobilePageHandler();
				break;
			case "/stop":
				handler = new MobileStopHandler();
				break;
			case "/print":
				handler = new MobilePrintHandler();
				break;
			default:
				response.sendError(404);
				return;
		}
		RequestInfo info = new RequestInfo();
		for (Map.Entry<String, String[]> parameter : request.getParameterMap().entrySet()) {
			// Only the first value of a repeated parameter is kept.
			info.put(parameter.getKey(), parameter.getValue()[0]);
		}
		// The header becomes a value too, so it enters the cache key.
		info.put("User-Agent", request.getHeader("User-Agent"));
		if (info.getRdid() == null) {
			// Random 32 hex digits when no rdid was sent.
			info.put("rdid", UUID.randomUUID().toString().replace("-", ""));
		}
		handler.info = info;
		handler.response = response;
		try {
			handler.process();
		} catch (RDException e) {
			Log.error(e.getCode() + " " + e.getMessage(), Level.ERROR);
			if (!response.isCommitted()) {
				response.sendError(500, e.getMessage());
			}
		}
	}
}
