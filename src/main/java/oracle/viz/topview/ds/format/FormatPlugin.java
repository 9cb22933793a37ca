/*
 * Declares a plug-in that builds a node container from a topology data source.
 */
package oracle.viz.topview.ds.format;

import oracle.viz.topview.ds.NodeContainer;
import oracle.viz.topview.ds.TopologyDataSource;

public interface FormatPlugin
{
	public NodeContainer getNodes(TopologyDataSource ds);
}
