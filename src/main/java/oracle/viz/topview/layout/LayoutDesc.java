package oracle.viz.topview.layout;

import java.awt.Point;

/**
 * the abstract layout description for a topology.  a LayoutDesc captures
 * the hidden graphical aspects of a layout that will be used by the LayoutManager.
 */

public class LayoutDesc {
    /**
     * Indicates the root node is to be placed at a point on the DataVisualizer
     * surface.
     */
    public static final int ALIGN_POINT = 0;
    /**
     * Indicates the root node is to be centered on the DataVisualizer
     * surface.
     */
    public static final int ALIGN_CENTER = 1;
    /**
     * Indicates the root node and the layout are to be aligned on the left
     * position of the DataVisualizer surface.
     */
    public static final int ALIGN_LEFT = 2;
    /**
     * Indicates the root node and the layout are to be aligned on the right
     * position of the DataVisualizer surface.
     */
    public static final int ALIGN_RIGHT = 3;
    /**
     * Indicates the root node and the layout are to be aligned on the top
     * position of the DataVisualizer surface.
     */
    public static final int ALIGN_TOP = 4;
    /**
     * Indicates the root node and the layout are to be aligned on the bottom
     * position of the DataVisualizer surface.
     */
    public static final int ALIGN_BOTTOM = 5;
    
    /**
     * A new LayoutDesc starts as ALIGN_POINT at (0,0); setAlignment does no range check, so any
     * int is stored and relayed.
     */
    protected int alignment = ALIGN_POINT;
    protected Point alignPoint = new Point (0,0);
    
    /**
     * Returns the alignment policy for the layout.
     * @return one of ALIGN_POINT, ALIGN_CENTER, ALIGN_LEFT, ALIGN_RIGHT, ALIGN_TOP, ALIGN_BOTTOM
     */
    
    public int getAlignment() {
	return alignment;
    }
    
    /**
     * Sets the alignment policy for the layout.  The LayoutDesc basically
     * honors this property and relays it to the layout manager.  The manager
     * then assumes the responsibility of positioning the layout.
     * @param align one of ALIGN_POINT, ALIGN_CENTER, ALIGN_LEFT, ALIGN_RIGHT, ALIGN_TOP, ALIGN_BOTTOM
     */
    
    public void setAlignment(int align) {
	alignment = align;
    }
    
    /**
     * Sets the alignment point for the layout.  By default, the alignment point
     * is (0,0).  Setting this point resets the
     * alignment property to ALIGN_POINT.  This Point is in the same coordinate
     * system as the drawing area at zoom 1, and scales with the zoom.
     * @param x the x coordinate of the point.
     * @param y the y coordinate of the point.
     */
     
    public void setAlignmentPoint(int x, int y) {
	// The existing Point is moved in place, so callers holding the result of getAlignmentPoint see
	// the change.
	alignPoint.setLocation(x,y);
	// Giving a point always switches the policy back to ALIGN_POINT, even if another alignment was
	// set before.
	alignment = ALIGN_POINT;
    }
    
    /** 
     * Returns the Point currently being used as the alignment position for the layout.
     * @return the alignment point.
     */
     
    public Point getAlignmentPoint() {
	// The live Point is returned, not a copy; moving it changes this layout's alignment point.
	return alignPoint;
    }
}
