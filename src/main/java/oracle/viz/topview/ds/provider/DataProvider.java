/*
 * Declares a provider that takes a data source and node id and returns nothing.
 */
package oracle.viz.topview.ds.provider;

import oracle.viz.topview.ds.TopologyDataSource;

public interface DataProvider
{
    public void getNodeNeighborInfo(TopologyDataSource ds, Object nodeId);
}
