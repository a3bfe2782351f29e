package m2soft.ers.report.core.handler;

import javax.servlet.http.HttpServletResponse;

import m2soft.ers.common.config.ConfigManager;
import m2soft.ers.report.core.RDException;
import m2soft.ers.report.core.RequestInfo;
import m2soft.ers.report.core.ServerConfig;

/**
 * A handler of one request; MobileServlet sets info and response, then calls process.
 */
public abstract class AbstractRequestHandler {
	protected RequestInfo info;
	protected HttpServletResponse response;
	/**
	 * Read at construction, so a change to server.use.agent applies to handlers made afterwards.
	 */
	protected boolean useAgent = ConfigManager.getConfig("server").getBoolean("server.use.agent", false);

	public abstract void process() throws RDException;

	/**
	 * The export folder, relative to the report directory.
	 */
	protected String getRelativeExportPath() {
		// Subclasses may override this. The default setting is "export/".
		return ServerConfig.getExportPath();
	}
}
