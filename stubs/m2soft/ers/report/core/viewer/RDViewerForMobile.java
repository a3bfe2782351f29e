package m2soft.ers.report.core.viewer;

/**
 * STAND-IN for the mobile viewer that runs through the agent process: does the work of Viewer.
 */
public class RDViewerForMobile extends Viewer {
}
