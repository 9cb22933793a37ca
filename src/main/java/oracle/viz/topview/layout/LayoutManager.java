package oracle.viz.topview.layout;

import java.awt.Graphics2D;

import oracle.viz.topview.ds.NodeContainer;
import oracle.viz.topview.types.InternalDescUtil;
import oracle.viz.topview.types.LinkAttribute;
import oracle.viz.topview.types.NodeAttribute;
import oracle.viz.topview.types.TopologyDesc;

/**
 * The abstract base interface to be extended for a LayoutManager.
 */

public abstract class LayoutManager {
      protected TopologyDesc graphD = null;
      protected LayoutDesc layoutD = null;
      /**
       * The attributes are created once when the class loads, so every layout shares the same
       * keys; LAYOUTNODE is where each LayoutNode stores itself on its NodeDesc.
       */
      public static final NodeAttribute CALLOUT_LN_FOR_DIMS =
	  InternalDescUtil.createNodeAttribute("CalloutLNForDims");
      public static final NodeAttribute LAYOUTNODE =
	  InternalDescUtil.createNodeAttribute("LayoutNode");
      public static final LinkAttribute SRCLOC =
	  InternalDescUtil.createLinkAttribute("SourceLocation");
      public static final LinkAttribute DESTLOC =
	  InternalDescUtil.createLinkAttribute("DestinationLocation");
      /**
       * These Integer constants are matched in LayoutNode.getLinkCoords with ==, so callers must
       * pass these same instances; an equal Integer built elsewhere matches no branch and gives
       * only the node's own coordinates.
       */
      public static final Integer TOP_CENTER_FULLWIDTH = new Integer(0);
      public static final Integer TOP_CENTER_INNERWIDTH = new Integer(1);
      public static final Integer LEFT_CENTER_FULLHEIGHT = new Integer(2);
      public static final Integer LEFT_CENTER_INNERHEIGHT = new Integer(3);
      public static final Integer RIGHT_CENTER_FULLHEIGHT = new Integer(4);
      public static final Integer RIGHT_CENTER_INNERHEIGHT = new Integer(5);
      public static final Integer BOTTOM_CENTER_FULLWIDTH = new Integer(6);
      public static final Integer BOTTOM_CENTER_INNERWIDTH = new Integer(7);
      public static final Integer TOP_LEFT = new Integer(8);
      public static final Integer TOP_RIGHT = new Integer(9);
      public static final Integer BOTTOM_LEFT = new Integer(10);
      public static final Integer BOTTOM_RIGHT = new Integer(11);
      public static final Integer CENTER_FULL = new Integer(12);
      public static final Integer CENTER_INNER = new Integer(13);

      /**
       * Look up the LayoutDesc for this LayoutManager, to control layout
       * parameters.
       */
      public LayoutDesc getLayoutDesc() {
	  return layoutD;
      }
    
    /** 
     * The main (pure virtual) function of the layout manager initiates layout of the 
     * given topology and returns the resulting LayoutNodeContainer
     * @param nodeC the node container describing the topology
     * @return a LayoutNodeContainer which holds the results of the layout.
     */
    
    public abstract LayoutNodeContainer layoutNodes(NodeContainer nodeC);

    /**
     * Allows a layout to draw stuff on the given buffer, underneath the
     * topology.
     */
    public void drawBufferBeforeNodes(Graphics2D buffer, 
				      LayoutNodeContainer nodeC, 
				      int rootX, int rootY, 
				      double zoomFactor) {
    }

    /**
     * Allows a layout to draw stuff on the given buffer, after the
     * topology has been drawn.
     */
    public void drawBufferAfterNodes(Graphics2D buffer,
				     LayoutNodeContainer nodeC, 
				     int rootX, int rootY,
				     double zoomFactor) {
    }

    public LayoutManager(TopologyDesc topD) {
	this.graphD = topD;
	// Each manager gets its own fresh LayoutDesc, so subclasses can read and tune alignment from
	// the start.
	layoutD = new LayoutDesc();
    }
}
