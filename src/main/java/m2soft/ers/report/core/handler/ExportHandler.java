package m2soft.ers.report.core.handler;

import m2soft.ers.report.core.RDException;
import m2soft.ers.report.core.RequestInfo;
import m2soft.ers.report.core.cache.CacheManager;
import m2soft.ers.report.core.viewer.Viewer;

/**
 * Answers an export from the cache when it can, else exports and caches the result.
 */
public abstract class ExportHandler extends AbstractRequestHandler {
	protected Viewer viewer;
	protected String cacheKey;
	protected CacheManager cacheManager = CacheManager.getInstance();

	public void process() throws RDException {
		boolean cached;
		try {
			// Only the cache lookup is wrapped: any exception there becomes code 11001 with the
			// cause's text.
			cached = getCachedData(info);
		} catch (Exception e) {
			throw new RDException("11001", e);
		}
		if (cached) {
			write(info);
		} else {
			// The result is cached after export returns. If export throws, nothing is cached.
			export(info);
			putCacheData(info);
		}
	}

	protected abstract void export(RequestInfo info) throws RDException;

	/**
	 * Puts the cached info in this.info and returns true when the request is cached.
	 */
	public abstract boolean getCachedData(RequestInfo info) throws Exception;

	protected abstract void putCacheData(RequestInfo info);

	protected abstract void write(RequestInfo info) throws RDException;
}
