package m2soft.ers.report.core.executer;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import m2soft.ers.report.core.viewer.Viewer;

/**
 * The viewers at work, by rdid; a viewer is here while it works.
 */
public class ExecuterManager {
	private static final ExecuterManager instance = new ExecuterManager();
	private final Map<String, Viewer> viewers = new ConcurrentHashMap<String, Viewer>();

	public static ExecuterManager getInstance() {
		return instance;
	}

	/**
	 * A second viewer under the same rdid replaces the first, which cancel then no longer reaches.
	 */
	public void add(String rdid, Viewer viewer) {
		viewers.put(rdid, viewer);
	}

	public void remove(String rdid) {
		viewers.remove(rdid);
	}

	/**
	 * Cancels the viewer at work on rdid, if any.
	 */
	public void cancel(String rdid) {
		// An rdid with no viewer here does nothing.
		Viewer viewer = viewers.get(rdid);
		if (viewer != null) {
			viewer.cancel();
		}
	}
}
