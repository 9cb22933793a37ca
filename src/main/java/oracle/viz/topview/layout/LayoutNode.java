package oracle.viz.topview.layout;

import java.awt.geom.Point2D;

import oracle.viz.nodenet.Node;
import oracle.viz.topview.Topology;
import oracle.viz.topview.types.LayoutNodeDesc;
import oracle.viz.topview.types.NodeDesc;
import oracle.viz.util.DoubleDimension;

/**
 * LayoutNode class represents a node and its position in a layout
 */

public class LayoutNode {

    private Object vizId;
    private double x;
    private double y;
    private Node dataNode;
    private boolean isDummy;
    private double zoomFactor;
    protected NodeDesc myNodeDesc;

    protected LayoutNodeContainer lnodeC;

    public LayoutNode(LayoutNodeContainer lnodeC, Node dataNode) {
	this.lnodeC = lnodeC;
	
	this.dataNode = dataNode;
	zoomFactor = 1.0;
	// the container may be null; no NodeDesc is created then.
	if (lnodeC != null){
	  // The desc is wrapped from the topology's NodeDesc for this data node and tagged with this
	  // LayoutNode so it can be found from the desc.
	  myNodeDesc = new LayoutNodeDesc(Topology.getNodeDesc(this.lnodeC.topD,this.dataNode));
	  if (myNodeDesc != null) myNodeDesc.setNodeAttribute(LayoutManager.LAYOUTNODE, this); 
	}
    }

    /**
     * Copies position, id, dummy flag and zoom, and wraps a new desc around the original's, so the
     * copy can be moved without touching the source node.
     */
    protected LayoutNode(LayoutNodeContainer lnodeC, LayoutNode origNode) {
	this.lnodeC = lnodeC;
	dataNode = origNode.getDataNode();
	vizId = origNode.getVizId();
	x = origNode.getCoordX();
	y = origNode.getCoordY();
	isDummy = origNode.getIsDummy();
	zoomFactor = origNode.getZoomFactor();
	if (lnodeC != null){
	  myNodeDesc = new LayoutNodeDesc(origNode.getLayoutNodeDesc());
	  if (myNodeDesc != null) myNodeDesc.setNodeAttribute(LayoutManager.LAYOUTNODE, this);	
	}
    }
    
    boolean debug = false;
    private void log (String s) {
	log (debug, s);		
    }
    
    private void log (boolean debug, String s) {
	if (debug) {
	    System.out.println ("LayoutNode: " + s);						
	}
    }
    /**
     * sets the id for this LayoutNode
     * @param vizId id of this LayoutNode 
     */

    public void setVizId(Object vizId) {
	this.vizId = vizId;
    }
    
    /**
     * sets the coordinates of this LayoutNode
     * @param x the X coordinate of the LayoutNode
     * @param y the Y coordinate of the LayoutNode
     */

     public void setCoords(double x, double y) {
	this.x = x;
	this.y = y;
    }
     
     /**
      * sets the coordinates of this LayoutNode, records it as changed in its
      * LayoutNodeContainer and, if asked, updates the container's bounding rect.
      */    
     public void setCoords(double x, double y, boolean setBounding) {
	 // we add ourself to the lnc's changedNodes
	 lnodeC.addToChangedNodes(this);
	 this.x = x;
	 this.y = y;
	 if (setBounding) {
	     // the whole container is scanned, so every edge is right after the move.
	     lnodeC.computeBoundingRect();
	 }
    }

    /**
     * sets the Node for this LayoutNode
     * @param dataNode node for this LayoutNode
     */

    public void setDataNode(Node dataNode) {
	this.dataNode = dataNode;
    }
    /**
     * sets the isDummy status for this LayoutNode
     * @param isDummy isDummy status of this LayoutNode
     */

    public void setIsDummy(boolean isDummy) {
	this.isDummy = isDummy;
    }
    /**
     * gets the id for this LayoutNode
     * @return the id of this LayoutNode
     */

    public Object getVizId() {
	return vizId;
    }
    /**
     * gets the X coordinates of this LayoutNode
     * @return the X coordinate location of this LayoutNode
     */

    public double getCoordX() {
	return x;
    }
    /**
     * gets the Y coordinates of this LayoutNode
     * @return the Y coordinate location of this LayoutNode
     */

    public double getCoordY() {
	return y;
    }

    /**
     * gets the data node for this LayoutNode
     * @return the data node of this LayoutNode
     */

    public Node getDataNode() {
	return dataNode;
    }

    public Point2D.Double getLinkCoords(Integer linkLoc){
      return (getLinkCoords(linkLoc,true));
    }

    /**
     * gets the link coordinates of this LayoutNode
     * @return the link coordinates of this LayoutNode
     */

    public Point2D.Double getLinkCoords(Integer linkLoc, boolean addNodeCoords){
      Point2D.Double p = new Point2D.Double();
      double zoomFactor = lnodeC.getZoomFactor();
      // The measurement indexes 0,1,2,4,5,6 are passed to NodeDesc.getMeasurement as they stand.
      // Offsets are relative to the node's x,y, so edges left or above it come out negative.
      if (linkLoc == LayoutManager.CENTER_FULL){
	p.x = myNodeDesc.getMeasurement(NodeDesc.MEASUREMENT_FULL_WIDTH,zoomFactor,Boolean.FALSE)/2.0;
	p.y = myNodeDesc.getMeasurement(NodeDesc.MEASUREMENT_FULL_HEIGHT,zoomFactor,Boolean.FALSE)/2.0;
      } else if (linkLoc == LayoutManager.CENTER_INNER){
	p.x = myNodeDesc.getMeasurement(NodeDesc.MEASUREMENT_WIDTH,zoomFactor,Boolean.FALSE)/2.0;
	p.y = myNodeDesc.getMeasurement(NodeDesc.MEASUREMENT_HEIGHT,zoomFactor,Boolean.FALSE)/2.0;
      } else if (linkLoc == LayoutManager.TOP_CENTER_FULLWIDTH){
	p.x = myNodeDesc.getMeasurement(NodeDesc.MEASUREMENT_FULL_WIDTH,zoomFactor,Boolean.FALSE)/2.0;
	p.y = -1.0 * myNodeDesc.getMeasurement(NodeDesc.MEASUREMENT_OUTER_NORTH_HEIGHT,zoomFactor,Boolean.FALSE);
      } else if (linkLoc == LayoutManager.TOP_CENTER_INNERWIDTH){
	p.x = myNodeDesc.getMeasurement(NodeDesc.MEASUREMENT_WIDTH,zoomFactor,Boolean.FALSE)/2.0;
	p.y = -1.0 * myNodeDesc.getMeasurement(NodeDesc.MEASUREMENT_OUTER_NORTH_HEIGHT,zoomFactor,Boolean.FALSE);
      } else if (linkLoc == LayoutManager.LEFT_CENTER_FULLHEIGHT){
	p.x = -1.0 * myNodeDesc.getMeasurement(NodeDesc.MEASUREMENT_OUTER_WEST_WIDTH,zoomFactor,Boolean.FALSE);
	p.y = myNodeDesc.getMeasurement(NodeDesc.MEASUREMENT_FULL_HEIGHT,zoomFactor,Boolean.FALSE)/2.0;
      } else if (linkLoc == LayoutManager.LEFT_CENTER_INNERHEIGHT){
	p.x = -1.0 * myNodeDesc.getMeasurement(NodeDesc.MEASUREMENT_OUTER_WEST_WIDTH,zoomFactor,Boolean.FALSE);
	p.y = myNodeDesc.getMeasurement(NodeDesc.MEASUREMENT_HEIGHT,zoomFactor,Boolean.FALSE)/2.0;
      } else if (linkLoc == LayoutManager.RIGHT_CENTER_FULLHEIGHT){
	p.x = myNodeDesc.getMeasurement(NodeDesc.MEASUREMENT_FULL_WIDTH,zoomFactor,Boolean.FALSE)-
			       myNodeDesc.getMeasurement(NodeDesc.MEASUREMENT_OUTER_WEST_WIDTH,zoomFactor,Boolean.FALSE);
	p.y = myNodeDesc.getMeasurement(NodeDesc.MEASUREMENT_FULL_HEIGHT,zoomFactor,Boolean.FALSE)/2.0;
      } else if (linkLoc == LayoutManager.RIGHT_CENTER_INNERHEIGHT){
	p.x = myNodeDesc.getMeasurement(NodeDesc.MEASUREMENT_FULL_WIDTH,zoomFactor,Boolean.FALSE)-
	                       myNodeDesc.getMeasurement(NodeDesc.MEASUREMENT_OUTER_WEST_WIDTH,zoomFactor,Boolean.FALSE);
	p.y = myNodeDesc.getMeasurement(NodeDesc.MEASUREMENT_HEIGHT,zoomFactor,Boolean.FALSE)/2.0;
      } else if (linkLoc == LayoutManager.BOTTOM_CENTER_FULLWIDTH){
	p.x = myNodeDesc.getMeasurement(NodeDesc.MEASUREMENT_FULL_WIDTH,zoomFactor,Boolean.FALSE)/2.0;
	p.y = myNodeDesc.getMeasurement(NodeDesc.MEASUREMENT_FULL_HEIGHT,zoomFactor,Boolean.FALSE)-
				myNodeDesc.getMeasurement(NodeDesc.MEASUREMENT_OUTER_NORTH_HEIGHT,zoomFactor,Boolean.FALSE);
      } else if (linkLoc == LayoutManager.BOTTOM_CENTER_INNERWIDTH){
	p.x = myNodeDesc.getMeasurement(NodeDesc.MEASUREMENT_WIDTH,zoomFactor,Boolean.FALSE)/2.0;
	p.y = myNodeDesc.getMeasurement(NodeDesc.MEASUREMENT_FULL_HEIGHT,zoomFactor,Boolean.FALSE)-
		 myNodeDesc.getMeasurement(NodeDesc.MEASUREMENT_OUTER_NORTH_HEIGHT,zoomFactor,Boolean.FALSE);
      } else if (linkLoc == LayoutManager.TOP_LEFT){
	p.x = -1.0 * myNodeDesc.getMeasurement(NodeDesc.MEASUREMENT_OUTER_WEST_WIDTH,zoomFactor,Boolean.FALSE);
	p.y = -1.0 * myNodeDesc.getMeasurement(NodeDesc.MEASUREMENT_OUTER_NORTH_HEIGHT,zoomFactor,Boolean.FALSE); 
      } else if (linkLoc == LayoutManager.TOP_RIGHT){
	p.x = myNodeDesc.getMeasurement(NodeDesc.MEASUREMENT_FULL_WIDTH,zoomFactor,Boolean.FALSE)-
			       myNodeDesc.getMeasurement(NodeDesc.MEASUREMENT_OUTER_WEST_WIDTH,zoomFactor,Boolean.FALSE);
	p.y = -1.0 * myNodeDesc.getMeasurement(NodeDesc.MEASUREMENT_OUTER_NORTH_HEIGHT,zoomFactor,Boolean.FALSE);
      } else if (linkLoc == LayoutManager.BOTTOM_LEFT){
	p.x = -1.0 * myNodeDesc.getMeasurement(NodeDesc.MEASUREMENT_OUTER_WEST_WIDTH,zoomFactor,Boolean.FALSE);
	p.y = myNodeDesc.getMeasurement(NodeDesc.MEASUREMENT_FULL_HEIGHT,zoomFactor,Boolean.FALSE)-
			       myNodeDesc.getMeasurement(NodeDesc.MEASUREMENT_OUTER_NORTH_HEIGHT,zoomFactor,Boolean.FALSE); 
      } else if (linkLoc == LayoutManager.BOTTOM_RIGHT){
	p.x = myNodeDesc.getMeasurement(NodeDesc.MEASUREMENT_FULL_WIDTH,zoomFactor,Boolean.FALSE)-
			       myNodeDesc.getMeasurement(NodeDesc.MEASUREMENT_OUTER_WEST_WIDTH,zoomFactor,Boolean.FALSE);
	p.y = myNodeDesc.getMeasurement(NodeDesc.MEASUREMENT_FULL_HEIGHT,zoomFactor,Boolean.FALSE)-
			       myNodeDesc.getMeasurement(NodeDesc.MEASUREMENT_OUTER_NORTH_HEIGHT,zoomFactor,Boolean.FALSE);
		     
      }
      // If addNodeCoords is false the offset stays local to the node; with it true, e.g. offset
      // (15,-4) at node (100,50) gives (115,46).
      if (addNodeCoords){
	 p.x += x;
	 p.y += y;
      }
      return p;
      
    }

    /**
     * returns a Boolean value indicating that this node is a dummy node or not.
     * a dummy node is one that appears in the layout phase of the algorithm as a 
     * means of shepherding an edge through other layers.
     * @return a boolean indicating whether this node is dummy.
     */

    public boolean getIsDummy() {
	return isDummy;
    }

    /**
     * sets the zoom factor of the LayoutNode
     * @param zoomFactor zoom factor of the LayoutNode
     */

    public void setZoomFactor(double zoomFactor) {
	this.zoomFactor = zoomFactor;
    }

    /**
     * gets the zoom factor of the LayoutNode
     * @return the zoom factor of the LayoutNode
     */

    public double getZoomFactor() {
	return zoomFactor;
    }

    /**
     * get the NodeDesc for the LayoutNode
     * @return the NodeDesc of the LayoutNode
     */

    public NodeDesc getLayoutNodeDesc() {
	return myNodeDesc;
    }

    /**
     * get the LayoutNodeContainer for this LayoutNode
     * @return the LayoutNodeContainer 
     */

    public LayoutNodeContainer getLayoutNodeContainer() {
	return lnodeC;
    }

    public DoubleDimension getNodeDims(double zoomFactor ){
	// The base class always answers (-1,-1), whatever the zoom.
	return new DoubleDimension(-1.0,-1.0);
    }
}
