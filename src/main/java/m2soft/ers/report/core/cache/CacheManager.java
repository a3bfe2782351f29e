package m2soft.ers.report.core.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import m2soft.ers.report.core.RequestInfo;

/**
 * The in-memory cache of finished requests, by cache key.
 */
public class CacheManager {
	private static final CacheManager instance = new CacheManager();
	/**
	 * ConcurrentHashMap, since request threads share it; a null key or info throws.
	 */
	private final Map<String, RequestInfo> cache = new ConcurrentHashMap<String, RequestInfo>();

	public static CacheManager getInstance() {
		return instance;
	}

	/**
	 * Only key is used; info is ignored here and in getCachedReqeustInfo.
	 */
	public boolean isCached(RequestInfo info, String key) {
		return cache.containsKey(key);
	}

	public RequestInfo getCachedReqeustInfo(String key, RequestInfo info) {
		return cache.get(key);
	}

	/**
	 * @param persist unused: this cache lives in memory only
	 */
	public void putCacheRequestInfo(String key, RequestInfo info, boolean persist) {
		cache.put(key, info);
	}
}
