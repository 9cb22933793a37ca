package oracle.viz.topview.layout;

import java.awt.Point;
import java.awt.geom.Rectangle2D;
import java.util.Enumeration;
import java.util.Hashtable;

import oracle.viz.nodenet.Node;
import oracle.viz.topview.ds.NodeContainer;
import oracle.viz.topview.types.NodeDesc;
import oracle.viz.topview.types.TopologyDesc;

/**
 * This class implements a Manual (unordered) Node layout.  This layout
 * preserves the nodes layout seen previously.
 * <p>
 * @see oracle.viz.topview.ds.NodeContainer
 * @see oracle.viz.topview.layout.LayoutNodeContainer
 */
public class ManualLayout extends LayoutManager
{
  private boolean debug = false;
  private void log(String txt)
  {
    log(debug, txt);
  }
  private void log(boolean _debug, String txt)
  {
    if (_debug)
      System.out.println("ManualLayout: " + txt);
  }

  /**
   * Saved positions keyed by node data id, not viz id, so a position survives across layouts of
   * the same data node.
   */
  Hashtable nodePositions = null;
  /**
   * Shared fallback for nodes with no saved position; it is a mutable Point, so changing its
   * fields would move every unplaced node.
   */
  protected static Point defaultPoint = new Point(0,0);

 /**
  * create manual layout
  * <p>
  * @param topD  topology descriptor currently bound to topologyView
  * @see oracle.viz.topview.types.TopologyDesc
  */
  public ManualLayout(TopologyDesc topD)
  {
    super(topD);
    nodePositions = new Hashtable();
  }

 /**
  * layout the nodes
  * <p>
  * @param nodeC  contains nodes to be laid out
  * @return LayoutNodeContainer containing list of laid out nodes
  * @see oracle.viz.topview.layout.LayoutNodeContainer
  */
  public LayoutNodeContainer layoutNodes(NodeContainer nodeC)
  {
    log("layoutNodes()");
    double zoomFactor = 1.0;
    LayoutNode ln;
    LayoutNodeContainer retNodeC = new LayoutNodeContainer(graphD);
    Hashtable retNodes = new Hashtable();

    // With no focus the container comes back empty, with no nodes, links or bounding rectangle.
    if (nodeC.getFocus() == null)
      return retNodeC;
    retNodeC.setFocus(nodeC.getFocus());
    retNodeC.setDepth(nodeC.getDepth());
    log("focus = " + retNodeC.getFocus() + ", depth = " + retNodeC.getDepth());

    Rectangle2D.Double boundingRect = new Rectangle2D.Double();
    double minXAcrossAllLvls, maxXAcrossAllLvls, minYAcrossAllLvls, maxYAcrossAllLvls;
    // Extents start at zero, so the bounding rectangle always includes the origin. For example,
    // nodes only at (50,50) of size 20x10 give x=0, y=0, width=70, height=60.
    minXAcrossAllLvls = maxXAcrossAllLvls = minYAcrossAllLvls = maxYAcrossAllLvls = 0.0;

    Hashtable nodes = nodeC.getVizData();
    Enumeration nodeIdEnum = nodes.keys();
    Object vizId;
    Node n;
    Point p;
    while (nodeIdEnum.hasMoreElements())
    {
      vizId = nodeIdEnum.nextElement();
      n = (Node)(nodes.get(vizId));
      ln = new LayoutNode(retNodeC, n);
      // Lookup uses the data id while the result is keyed by viz id below.
      p = (Point)nodePositions.get(n.getDataId());
      if (p == null)
        p = defaultPoint;
      log("node: " + n.getDataId());
      ln.setVizId(vizId);
      ln.setCoords(p.x, p.y);
      // Called before the measurements so that myNodeDesc is set up for this node.
      ln.getLayoutNodeDesc();
      double lnWidth = ln.myNodeDesc.getMeasurement(NodeDesc.MEASUREMENT_FULL_WIDTH, zoomFactor, Boolean.FALSE);
      double lnHeight = ln.myNodeDesc.getMeasurement(NodeDesc.MEASUREMENT_FULL_HEIGHT, zoomFactor, Boolean.FALSE);

      // Min tracks the top-left corner while max adds the node size, so the rectangle covers whole
      // nodes and not just their corners.
      if (p.x < minXAcrossAllLvls)
        minXAcrossAllLvls = p.x;
      if ((p.x + lnWidth) > maxXAcrossAllLvls)
        maxXAcrossAllLvls = p.x + lnWidth;
      if (p.y < minYAcrossAllLvls)
        minYAcrossAllLvls = p.y;
      if ((p.y + lnHeight) > maxYAcrossAllLvls)
        maxYAcrossAllLvls = p.y + lnHeight;
      retNodes.put(vizId, ln);
    }
    // Links in a manual layout attach at node centres at both ends; this changes the shared
    // default link descriptor.
    graphD.getDefaultLinkDesc().setLinkAttribute(LayoutManager.SRCLOC, LayoutManager.CENTER_FULL);
    graphD.getDefaultLinkDesc().setLinkAttribute(LayoutManager.DESTLOC, LayoutManager.CENTER_FULL);
    retNodeC.setVizData(retNodes);
    retNodeC.setVizlinksIn(nodeC.getVizlinksIn());
    retNodeC.setVizlinksOut(nodeC.getVizlinksOut());
    // Positions are used unscaled, matching the zoom of 1.0 used for the measurements.
    retNodeC.setZoomFactor(1.0);
    boundingRect.x = minXAcrossAllLvls;
    boundingRect.y = minYAcrossAllLvls;
    boundingRect.width = maxXAcrossAllLvls - minXAcrossAllLvls;
    boundingRect.height = maxYAcrossAllLvls - minYAcrossAllLvls;
    retNodeC.setBoundingRect(boundingRect);
    return retNodeC;
  }

 /**
  * initialize the node positions
  * <p>
  */
  public void clearNodePositions()
  {
    nodePositions.clear();
  }

 /**
  * get saved position of node
  * <p>
  * @param nodeId  node id
  * @return Point  position of node
  * @see java.awt.Point
  */
  public Point getNodePosition(Object nodeId)
  {
    return (Point)nodePositions.get(nodeId);
  }

 /**
  * set node position for the given node
  * <p>
  * @param n       node
  * @param nodePos node position
  */
  public void setNodePosition(Node n, Point nodePos)
  {
    nodePositions.put(n.getDataId(), nodePos);
  }

 /**
  * set node position for node associated with node id
  * <p>
  * @param nodeId  node id
  * @param nodePos node position
  */
  public void setNodePosition(Object nodeId, Point nodePos)
  {
    nodePositions.put(nodeId, nodePos);
  }
}
