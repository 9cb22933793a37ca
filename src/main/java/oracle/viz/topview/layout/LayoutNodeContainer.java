package oracle.viz.topview.layout;

import java.awt.geom.Rectangle2D;
import java.util.Enumeration;
import java.util.Vector;

import oracle.viz.topview.ds.NodeContainer;
import oracle.viz.topview.types.NodeDesc;
import oracle.viz.topview.types.TopologyDesc;

/**
 * The layout node container contains the necessary information for
 * performing the layout.  An instance of this class is returned
 * by all implementors of the layout manager.
 *
 * It extends the NodeContainer, but simply defines a few extra variables.
 */

public class LayoutNodeContainer extends NodeContainer {
    // warning: once you add data to the basic structure, you must add in
    // a corresponding copy line in InternalLayoutUtil.copyLNC();  
    boolean debug = false;
    /**
     * The zoom starts at 1.0 and is used for every measurement in computeBoundingRect and
     * LayoutNode.
     */
    double zoomfactor = 1.0;

    Rectangle2D.Double boundingRect = null;
    Vector changedNodes = null;

    private void log (String s) {
	log (debug, s);		
    }

    private void log (boolean debug, String s) {
	if (debug) {
	    System.out.println ("LayoutNodeContainer: " + s);						
	    System.err.println ("LayoutNodeContainer: " + s);						

	}
    }

    protected TopologyDesc topD = null;
    
    public LayoutNodeContainer(TopologyDesc topD) {
	// changedNodes must exist before any LayoutNode.setCoords with bounding, which appends to it.
	changedNodes = new Vector();
	this.topD = topD;
    }

    public void setZoomFactor(double zoomfactor) {
	this.zoomfactor = zoomfactor;	
    }

    public void setBoundingRect(Rectangle2D.Double boundingRect) {
	this.boundingRect = boundingRect;
    }
    
    public void addToChangedNodes(LayoutNode ln) {
	changedNodes.addElement(ln);
    }
    
    public void clearChangedNodes() {
	changedNodes.clear();
    }

    public double getZoomFactor() {
	return zoomfactor;	
    }

    public Rectangle2D.Double getBoundingRect() {
	return boundingRect;
    }

    public Vector getChangedNodes() {
	return changedNodes;
    }
    
    public void computeBoundingRect() {
      	boolean debug = false;
	Enumeration nodeEnum = getVizData().elements();
	double zoomFactor = getZoomFactor();        
	LayoutNode ln = null;
	// start the bounds from the focus node
	ln = (LayoutNode)getVizData().get(getFocus());
	double left = ln.getCoordX();
	double width = ln.myNodeDesc.getMeasurement(NodeDesc.MEASUREMENT_FULL_WIDTH,zoomFactor,Boolean.FALSE);
	double height = ln.myNodeDesc.getMeasurement(NodeDesc.MEASUREMENT_FULL_HEIGHT,zoomFactor,Boolean.FALSE);
	double right = ln.getCoordX()+width;
	double top = ln.getCoordY();
	double bottom = ln.getCoordY()+height;	
	int outerNorthernHeight = 0;
	int outerWesternWidth = 0;
	NodeDesc nodeD = ln.myNodeDesc;
	// The outer north and west parts are rounded to whole ints before they shift top and left
	// outward.
	outerNorthernHeight = (int)Math.round(nodeD.getMeasurement(NodeDesc.MEASUREMENT_OUTER_NORTH_HEIGHT,zoomFactor));
	outerWesternWidth = (int)Math.round(nodeD.getMeasurement(NodeDesc.MEASUREMENT_OUTER_WEST_WIDTH,zoomFactor));
	log (debug,"for root, top:" + top);
	log (debug,"for root, outerNorthernHeight:" + outerNorthernHeight);		
	left -= outerWesternWidth;
	top -= outerNorthernHeight;
	log (debug,"for root, final top:" + top);
       while(nodeEnum.hasMoreElements()) {
	    ln = (LayoutNode)nodeEnum.nextElement();
	    double local_left = ln.getCoordX();
	    width = ln.myNodeDesc.getMeasurement(NodeDesc.MEASUREMENT_FULL_WIDTH,zoomFactor,Boolean.FALSE);
	    height = ln.myNodeDesc.getMeasurement(NodeDesc.MEASUREMENT_FULL_HEIGHT,zoomFactor,Boolean.FALSE);
	    double local_right = ln.getCoordX() + width;
	    double local_top = ln.getCoordY();
	    double local_bottom = ln.getCoordY() + height;	    
	
	    nodeD = ln.myNodeDesc;
	    outerNorthernHeight = (int)Math.round(nodeD.getMeasurement(NodeDesc.MEASUREMENT_OUTER_NORTH_HEIGHT,zoomFactor));
	    outerWesternWidth = (int)Math.round(nodeD.getMeasurement(NodeDesc.MEASUREMENT_OUTER_WEST_WIDTH,zoomFactor));
			
	    local_left -= outerWesternWidth;
	    local_top -= outerNorthernHeight;
	    
	    left = Math.min(local_left,left);
	    // As for the focus, the right and bottom edges are the unshifted corner plus the full
	    // width and height.
	    right = Math.max(local_right, right);
	    top = Math.min(local_top,top);
	    bottom = Math.max(local_bottom, bottom);
	}
       if(boundingRect == null){
	   boundingRect = new Rectangle2D.Double();	
       }
       // An existing rect is reused in place, so holders of getBoundingRect see the new bounds.
       boundingRect.setRect(left,top,right-left,bottom-top);
       log (debug," boundingRect:" + boundingRect);	
    }
}
