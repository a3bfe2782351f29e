package m2soft.ers.report.core.viewer;

/**
 * STAND-IN for the in-process ("Java engine") mobile viewer: does the work of Viewer.
 */
public class MultiViewerForMobile extends Viewer {
}
