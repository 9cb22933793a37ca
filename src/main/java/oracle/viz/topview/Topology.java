package oracle.viz.topview;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.Rectangle2D;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import oracle.viz.nodenet.Link;
import oracle.viz.nodenet.LinkType;
import oracle.viz.nodenet.Node;
import oracle.viz.nodenet.NodeType;
import oracle.viz.topview.ds.DefaultDataSource;
import oracle.viz.topview.ds.NodeContainer;
import oracle.viz.topview.ds.TopologyDataSource;
import oracle.viz.topview.ds.VizAttributes;
import oracle.viz.topview.layout.InternalLayoutUtil;
import oracle.viz.topview.layout.LayoutDesc;
import oracle.viz.topview.layout.LayoutManager;
import oracle.viz.topview.layout.LayoutNode;
import oracle.viz.topview.layout.LayoutNodeContainer;
import oracle.viz.topview.types.InternalDescUtil;
import oracle.viz.topview.types.LinkAttribute;
import oracle.viz.topview.types.LinkDesc;
import oracle.viz.topview.types.NodeAttribute;
import oracle.viz.topview.types.NodeDesc;
import oracle.viz.topview.types.TopologyAttribute;
import oracle.viz.topview.types.TopologyDesc;

/*
 * The Topology class is the controller between the topology data source 
 * and the topology data descriptor classes.  Whenever action is needed
 * to take place, it communicates with either the data sources 
 * or descriptors in order to decide what the state of
 * the topology should be, what it should look like, what objects are 
 * selected, and so forth.
 *
 * It drives an instance of a RenderTopology.
 */

public class Topology 
{
    public Topology()
    {
        graphD = new TopologyDesc(new DefaultDataSource());
    }
      
  public Topology(TopologyDataSource ds)
  {
      graphD = new TopologyDesc(ds);
  }
  
    NodeContainer lastNodeContainer = null;
    LayoutNodeContainer  lastLayoutNodeContainer = null;
    boolean          newDataSource = true;
    RenderTopology   renderGraph = new RenderTopology();

    private static final boolean debug  = false;
    private static void log(String s) 
    {
	System.out.println("Topology: "+s);
    }
  
    // Max expand and contract levels
    int MaxLevels = 0;


    // The following are all of the logical pieces that make up a topology
    //    They are set by the caller and do not change during rendering
    //    They enable things like 'mouse down' to be easily associated
    //    with the item clicked on
  
    protected TopologyDesc graphD = null;
  
    public TopologyDesc getTopologyDesc()
    {
      return graphD;
    }
    /**
     * sets the topology descriptor, which can control many aspects of the graph.  <br>
     */
    public void setGraphDesc(TopologyDesc graphD)
    {
      this.graphD = graphD;
    }

    /**
     * Get Version string
     */
    public static String getVersion()
    {
      return "Topology Viewer Beta 0.1";
    }
    
    /**
     * Get the merged node descriptor for a given node. <br>
     * By calling this method, you'll get the node descriptor corresponding to the combination
     * of the default node descriptor, the type descriptor corresponding to this node,
     * and the node descriptor for this node.<br>
     * @param topD The topology descriptor
     * @param n The node that you want to find an attribute for.
     * @return The NodeDesc for this node 
     */
    public static NodeDesc getNodeDesc(TopologyDesc topD, Node n)
    {
      return Topology.getNodeDesc(topD.getDataSource(), topD.getDefaultNodeDesc(),n);
    }
    
    /*
     * Assumes that you have attached this topology to a topologyDesc
     */
    public NodeDesc getNodeDesc(Node n)
    {
      return Topology.getNodeDesc(graphD.getDataSource(),graphD.getDefaultNodeDesc(),n);
    }
  
  /*
   * get the merged node desc for a node type
   */
  public NodeDesc getNodeDesc(NodeType nodeType)
  {
    return Topology.getNodeDesc(graphD.getDataSource(),graphD.getDefaultNodeDesc(),nodeType);
  }
  
   
  /**
   *  Get the merged node descriptor for a given node.<br>
   *  The highest-priority attribute is that specifically set on the node.
   *
   *  The second-highest priority is the NodeDesc for the NodeType of 
   *  the node.  If that property is not set, then the second-highest 
   *  priority is a recursive search up the ancestry of NodeTypes to see
   *  if one of them has the NodeDesc set.
   *
   *  The lowest priority is the default NodeDesc for the entire topology.
   *
   *  @param ds  The data source for this entire topology.  Usually is topology.getDataSource()
   *  @param defNodeD The default node descriptor for this topology.  This is usually obtained
   *                  from graphD.getDefaultNodeDesc()
   *  @param n   The Node that we desire the attribute for.
   */
    public static NodeDesc getNodeDesc(TopologyDataSource ds, NodeDesc defNodeD, Node n)
    {
	// A null node or data source yields null. After this check, a data source that returns no
	// VizAttributes for the node still leads to a NullPointerException on vattr.nodeD, because the
	// message is printed but execution continues.
	if (n == null || ds == null) 
	{
	    return null;
	}

	VizAttributes vattr = null;
	NodeDesc nodeD = null;
	NodeDesc parNodeD = null;

	vattr = ds.getAttribute(n);
	if (vattr == null) 
	{
		System.out.println("getNodeDesc(): vattr == null");
		System.out.println("THIS SHOULD NEVER HAPPEN.  WE DO NOT PROVIDE A SETATTRIBUTE() CALL SINCE WE RELY ON DS TO CREATE VIZATTRIBUTES");
	}

	// The merged descriptor is built once and cached on the node's VizAttributes; later changes to
	// the type or default descriptors do not reach a node that is already cached.
	if (vattr.nodeD == null) 
	{
	    if (n.getType() != null) 
	    {
		NodeDesc parNodeDesc = getNodeDesc(ds, defNodeD, n.getType());
		// The new NodeDesc wraps the type's merged descriptor, so the node's own settings take
		// priority over it while unset values come from the type chain.
		vattr.nodeD = new NodeDesc(parNodeDesc);
	    } 
	    else 
	    {
		vattr.nodeD = new NodeDesc(defNodeD);
	    }
	}
	return vattr.nodeD;
    }
  
    /**
     * Get the merged node descriptor for a node type <br>
     * The highest-priority attribute is that specifically set on the topologydesc.<br>
     * Each succeeding optional lower priority attribute is that set on the parent type, great 
     * parent type, and so forth.  Lower priority to it, lowest priority is the default node
     *  descriptor.<br>
     *
     * @param ds  The data source for this entire topology.  Usually is topology.getDataSource()
     * @param defNodeD The default node descriptor for this topology.  This is usually obtained
     *               from graphD.getDefaultNodeDesc()
     * @param nodeType   The NodeType that we desire the attribute for.
     */

  public static NodeDesc getNodeDesc(TopologyDataSource ds, NodeDesc defNodeD, NodeType nodeType)
  {

	// Unlike the Node overload, a null nodeType or data source is not checked here and causes an
	// exception.
	VizAttributes vattr = null;
  

	vattr = ds.getAttribute(nodeType);

	if (vattr == null) 
	{
		System.out.println("getNodeDesc(): vattr == null");
		System.out.println("THIS SHOULD NEVER HAPPEN.  WE DO NOT PROVIDE A SETATTRIBUTE() CALL SINCE WE RELY ON DS TO CREATE VIZATTRIBUTES");
	}

	if (vattr.nodeD == null) 
	{
	    if (nodeType.getParent() != null) 
	    {
		// Recursion up getParent() ends at a type with no parent, which wraps the topology
		// default; a cycle in the parent chain would never end.
		vattr.nodeD = new NodeDesc(Topology.getNodeDesc(ds, defNodeD, nodeType.getParent()));
	    } 
	    else 
	    {
		vattr.nodeD = new NodeDesc(defNodeD);
	    }
	}
	return vattr.nodeD;
  }


  /*
   *  get the merged link desc for a link type
   */
  public LinkDesc getLinkDesc(LinkType linkType)
  {
    return Topology.getLinkDesc(graphD.getDataSource(), graphD.getDefaultLinkDesc(),linkType);
  }
    

    public static LinkDesc getLinkDesc(TopologyDesc topD, LinkType linkType)
    {
      if (topD == null)
        return null;
      return Topology.getLinkDesc(topD.getDataSource(),topD.getDefaultLinkDesc(),linkType);
    }

    public static LinkDesc getLinkDesc(TopologyDataSource ds, LinkDesc defLinkD, LinkType linkType)
    {

	if (ds == null || linkType == null) 
	{
	    return null;
	}
        
	VizAttributes vattr = null;

 	vattr = ds.getAttribute(linkType);
	if (vattr == null) 
	{
		System.out.println("getLinkDesc(): vattr == null");
		System.out.println("THIS SHOULD NEVER HAPPEN.  WE DO NOT PROVIDE A SETATTRIBUTE() CALL SINCE WE RELY ON DS TO CREATE VIZATTRIBUTES");
	}

	// As with nodes, the merged LinkDesc is cached on the link type's VizAttributes on first
	// request.
	if (vattr.linkD == null) 
	{
	    /*
	     * Look for property values for the LinkType 
	     * (and all its ancestors);  defaulting to the
	     * value specified in the default LinkDesc otherwise 
	     */
	    String[] labels = null;
	    if (linkType.getParent() != null) 
	    {
		vattr.linkD = new LinkDesc(Topology.getLinkDesc(ds, defLinkD, linkType.getParent()));
		if (labels == null) 
		{
		    labels = (String[])vattr.linkD.getLinkAttribute(LinkAttribute.LABELS);
		}
	    } 
	    else 
	    {
		vattr.linkD = new LinkDesc(defLinkD);
		if (labels == null) 
		{
		    labels = (String[])vattr.linkD.getLinkAttribute(LinkAttribute.LABELS);
		}
	    }

	    // The labels are read from the freshly wrapped descriptor and set back on it, which copies
	    // the inherited label array onto this descriptor's own attribute.
	    vattr.linkD.setLinkAttribute(LinkAttribute.LABELS, labels);
	}

	return vattr.linkD;
    }
  
    /*
     * Assumes that you have already attached this graph to a topologyDesc.
     */
    public LinkDesc getLinkDesc(Link link)
    {
      return Topology.getLinkDesc(graphD.getDataSource(),graphD.getDefaultLinkDesc(),link);
    }
    
    public static LinkDesc getLinkDesc(TopologyDesc topD, Link link)
    {
      return Topology.getLinkDesc(topD.getDataSource(),topD.getDefaultLinkDesc(),link);
    }
 
    public static LinkDesc getLinkDesc(TopologyDataSource ds, LinkDesc defLinkD, Link link)
    {

	if (ds == null || link == null) 
	{
	    return null;
	}
  
	VizAttributes vattr = null;
  

	vattr = ds.getAttribute(link);
  
	if (vattr == null) 
	{
		System.out.println("getLinkDesc(): vattr == null");
		System.out.println("THIS SHOULD NEVER HAPPEN.  WE DO NOT PROVIDE A SETATTRIBUTE() CALL SINCE WE RELY ON DS TO CREATE VIZATTRIBUTES");
	}

	// A link without a link type wraps the topology default LinkDesc directly.
	if (vattr.linkD == null) 
	{
	    /*
	     * Look for property values for the LinkType 
	     * (and all its ancestors);  defaulting to the
	     * value specified in the default LinkDesc otherwise 
	     */
	    String[] labels = null;
	    if (link.getLinkType() != null) 
	    {
		vattr.linkD = new LinkDesc(Topology.getLinkDesc(ds, defLinkD, link.getLinkType()));
		if (labels == null) 
		{
		    labels = (String[])vattr.linkD.getLinkAttribute(LinkAttribute.LABELS);
		}
	    } 
	    else 
	    {
		vattr.linkD = new LinkDesc(defLinkD);
		if (labels == null) 
		{
		    labels = (String[])vattr.linkD.getLinkAttribute(LinkAttribute.LABELS);
		}
	    }

	    vattr.linkD.setLinkAttribute(LinkAttribute.LABELS, labels);
	}

	return vattr.linkD;
    }
 
    /**
     * Debugging hook for a node container; currently does nothing.<br>
     */
    public void printNodeContainer(boolean debug_, NodeContainer nodeC, String name)
    {
    }

  /*
   * (re)set the size of the display
   */
    public void setSize(int width, int height)
    {
	if (width <= 0 || height <= 0) {
    return;
	}

	graphD.setImageSize(width, height);
	redrawNoNewData();
    }
    
    /*
     * small utility function which will move everything so that the focus node
     * is at the top-left.  It simplifies the getAlignAdjust function.
     */
    protected void fixNodeC(LayoutNodeContainer lnodeC) 
    {
	// sanity checks
	if ( lnodeC == null || lnodeC.getFocus() == null ) 
	{
      return;
	}

	// The enumeration is taken before the focus lookup; both read the same Hashtable, which is not
	// changed until after the loop.
	Enumeration    nodeEnum = lnodeC.getVizData().elements();
	LayoutNode     ln = null;

	// get the root node offset
	ln = (LayoutNode)( lnodeC.getVizData().get(lnodeC.getFocus()) );
	double rootX = ln.getCoordX();
	double rootY = ln.getCoordY();

	while ( nodeEnum.hasMoreElements() ) 
	{
	    ln = (LayoutNode)(nodeEnum.nextElement());
	    // Every node, the focus included, is shifted by the focus node's position, so the focus
	    // ends up at 0,0.
	    ln.setCoords(ln.getCoordX() - rootX, ln.getCoordY() - rootY);
	}

	Rectangle2D.Double boundingRect = lnodeC.getBoundingRect();
	if (boundingRect == null) 
	{
	    // When no rectangle exists yet, it is computed from the already-shifted coordinates, so no
	    // further shift is needed.
	    lnodeC.computeBoundingRect();
	} 
	else 
	{
	    boundingRect.x -= rootX;
	    boundingRect.y -= rootY;
	}
  }

  /*
   * get the amount that everything is moved while being rendered
   * to align it properly
   */
  protected java.awt.Point getAlignAdjust() 
  {
      return getAlignAdjust(getLastLayoutNodeContainer(), graphD);
  }


   /**
    * get the amount that everything is moved while being rendered
    * to align it properly.<br>
    * This takes the given layout node container into consideration based
    * on the existing layout manager.  It will also take into account
    * whether or not horizontal and/or vertical offset has been assigned.<br>
    */
    protected java.awt.Point getAlignAdjust(LayoutNodeContainer lnodeC) 
    {
      return getAlignAdjust(lnodeC, graphD);
    }
    
    /**
     * get the amount that everything is moved while being rendered
     * to align it properly.<br>
     * This requires a topDesc to determine alignment, and layoutnodecontainer to determine
     * the dimensions of the layed out topology.<br>
     */
    public static java.awt.Point getAlignAdjust(LayoutNodeContainer lnodeC, TopologyDesc graphD)
    {

      if (lnodeC == null)
      {
        return new Point(0,0);
      }
      
      double rootWidth = 0.0;
      double rootHeight = 0.0;
      NodeDesc 	 nodeD = null;
      // The root's size is measured at the container's own zoom, which can differ from the
      // TopologyDesc zoom.
      double zoomFactor = lnodeC.getZoomFactor();

      if (lnodeC.getFocus() == null) {
         return new java.awt.Point(0, 0);
      }
  
      LayoutNode root = (LayoutNode)lnodeC.getVizData().get(lnodeC.getFocus());
      rootWidth = root.getLayoutNodeDesc().getMeasurement(NodeDesc.MEASUREMENT_FULL_WIDTH, zoomFactor, Boolean.FALSE);
      rootHeight = root.getLayoutNodeDesc().getMeasurement(NodeDesc.MEASUREMENT_FULL_HEIGHT, zoomFactor, Boolean.FALSE);


      // nodeD stays null for a focus node with no data node; ALIGN_LEFT and ALIGN_TOP then throw
      // a NullPointerException when they read it.
      if (root.getDataNode() != null)
      {
	  nodeD = root.getLayoutNodeDesc();
      }
  


      int adjustX = 0;
      int adjustY = 0;

      LayoutDesc layoutD = graphD.getLayoutManager().getLayoutDesc();
	

      int alignment = layoutD.getAlignment();

  
      // ALIGN_CENTER centres the root, ALIGN_LEFT and ALIGN_RIGHT pin it to the west and east
      // edges, ALIGN_TOP and ALIGN_BOTTOM to the north and south edges, and ALIGN_POINT uses the
      // layout's explicit alignment point. Any other value gives only the margins.
      if ( alignment == LayoutDesc.ALIGN_CENTER )
      {
	  // For example, with a 400-wide graph area, offset 0 and a 60-wide root, adjustX = 200 - 30 =
	  // 170, which centres the root horizontally.
	  adjustX = graphD.getMeasurement(TopologyDesc.MEASUREMENT_TOPOLOGYWIDTH) / 2 +
	    graphD.getHorizontalOffset() - (int)Math.round(rootWidth / 2);
	  adjustY = graphD.getMeasurement(TopologyDesc.MEASUREMENT_TOPOLOGYHEIGHT) / 2 + 
	    graphD.getVerticalOffset() - (int)Math.round(rootHeight / 2);
      }
      else if ( alignment == LayoutDesc.ALIGN_LEFT )
      {
	  int outerWesternWidth = (int)Math.round(nodeD.getMeasurement(NodeDesc.MEASUREMENT_OUTER_WEST_WIDTH, zoomFactor));
	  adjustX = graphD.getHorizontalOffset() + outerWesternWidth;
	  adjustY = graphD.getMeasurement(TopologyDesc.MEASUREMENT_TOPOLOGYHEIGHT) / 2 + 
	    graphD.getVerticalOffset() - (int)Math.round(rootHeight / 2);
      }
      else if ( alignment == LayoutDesc.ALIGN_RIGHT )
      {
	// The extra 2 pixels keep the east-aligned root just inside the right edge; the same applies
	// to the south edge below.
	adjustX = graphD.getMeasurement(TopologyDesc.MEASUREMENT_TOPOLOGYWIDTH) + 
	        graphD.getHorizontalOffset() - (int)Math.round(rootWidth) - 2;
	adjustY = graphD.getMeasurement(TopologyDesc.MEASUREMENT_TOPOLOGYHEIGHT) / 2 + 
		graphD.getVerticalOffset() - (int)Math.round(rootHeight / 2);
      }
      else if ( alignment == LayoutDesc.ALIGN_TOP )
      {
	  int outerNorthernHeight = (int)Math.round(nodeD.getMeasurement(NodeDesc.MEASUREMENT_OUTER_NORTH_HEIGHT, zoomFactor));
	  adjustX = graphD.getMeasurement(TopologyDesc.MEASUREMENT_TOPOLOGYWIDTH) / 2 +
	    graphD.getHorizontalOffset() - (int)Math.round(rootWidth / 2);
	  adjustY = graphD.getVerticalOffset() + outerNorthernHeight;
      }
      else if ( alignment == LayoutDesc.ALIGN_BOTTOM )
      {
	adjustX = graphD.getMeasurement(TopologyDesc.MEASUREMENT_TOPOLOGYWIDTH) / 2 +
		graphD.getHorizontalOffset() - (int)Math.round(rootWidth / 2);
	adjustY = graphD.getMeasurement(TopologyDesc.MEASUREMENT_TOPOLOGYHEIGHT) + 
		graphD.getVerticalOffset() - (int)Math.round(rootHeight) - 2;
      }
      else if ( alignment == LayoutDesc.ALIGN_POINT )
      {
	  // The point is taken at zoom 1 and scales with the picture, so a layout's own point keeps
	  // its place in the picture at any zoom.
	  Point alignPoint = layoutD.getAlignmentPoint();
	  adjustX = (int)Math.round(alignPoint.x * zoomFactor) + graphD.getHorizontalOffset();
	  adjustY = (int)Math.round(alignPoint.y * zoomFactor) + graphD.getVerticalOffset();
      }



      // The graph-area margins are always added last, whatever the alignment, so every result is
      // in full-image coordinates.
      adjustX += graphD.getMeasurement(TopologyDesc.MEASUREMENT_MARGINLEFT);
      adjustY += graphD.getMeasurement(TopologyDesc.MEASUREMENT_MARGINTOP);
  
      return new java.awt.Point(adjustX, adjustY);
    }
  
    /*
     * Gets the optimal image size for the entire layout
     */
  
    public Dimension getOptimalImageSize()
    {
      return getOptimalImageSize(lastLayoutNodeContainer,graphD.getZoomFactor());
    }
  
    /**
     * Gets the optimal image size for the entire layout.<br>
     * Since the TopologyDesc information is not taken into 
     * account, only delta values of graphic elements outside the masterbounding
     * rect are taken into account.  This does NOT presume that the underlying
     * graphDesc properties (zoomFactor, offset, etc) match the lnodeC properties
     * @param lnodeC the layout node container
     * @param zoomFactor the zoomfactor to multiply everything by
     */
    protected Dimension getOptimalImageSize(LayoutNodeContainer lnodeC, double zoomFactor) 
    {

      // Clone node container
      LayoutNodeContainer lnodeC_local = new LayoutNodeContainer(graphD);
      // The copy is zoomed and measured, so the caller's container keeps its zoom.
      InternalLayoutUtil.copyLNC(lnodeC, lnodeC_local);
      
      // Zoom to desired factor
      zoomNC(lnodeC_local,zoomFactor);
      
      Rectangle2D.Double boundingRect = getBoundingTopologyRectangle(lnodeC_local);
      
      double width = boundingRect.width;
      double height = boundingRect.height;
      
      // The optimal size is the bounding box plus the margins on both sides, truncated toward
      // zero.
      int optimal_width = new java.lang.Double(width).intValue() + graphD.getMeasurement(TopologyDesc.MEASUREMENT_MARGINRIGHT) + graphD.getMeasurement(TopologyDesc.MEASUREMENT_MARGINLEFT);
      int optimal_height = new java.lang.Double(height).intValue() + graphD.getMeasurement(TopologyDesc.MEASUREMENT_MARGINBOTTOM) + graphD.getMeasurement(TopologyDesc.MEASUREMENT_MARGINTOP);
      
      Dimension retdim = new java.awt.Dimension(optimal_width,optimal_height);
      return retdim;
 
    }
  
    /*
     * draw a node container onto a buffer
     */
    protected void drawNodeContainer(Graphics2D buffer,
		    LayoutNodeContainer lnodeC,
		    TopologyDesc graphD) 
    {
  
	renderGraph.setGraphDesc(graphD);
  
	double zoom = lnodeC.getZoomFactor();
	// The alignment is recomputed on every draw, so a change to the offset or image size shows
	// without a relayout.
	java.awt.Point adjust = getAlignAdjust(lnodeC);
	int adjx = adjust.x;
	int adjy = adjust.y;

	// before drawing the graph,
	// draw any custom shapes
	renderGraph.drawPreNodes(buffer, lnodeC, adjx, adjy, zoom);
	renderGraph.drawNodeContainer(buffer, lnodeC, adjx, adjy, zoom);
	renderGraph.drawPostNodes(buffer, lnodeC, adjx, adjy, zoom);
    }
  
    /**
     * allow external setting of the layout node container.<br>
     * Setting this does not trigger a redraw.<br>
     */
    public void setLayoutNodeContainer(LayoutNodeContainer lnodeC)
    {
      lastLayoutNodeContainer = lnodeC;
    }

    /*
     * Allow external setting of the node container.
     */
    protected void setNodeContainer(NodeContainer nodeC)
    {
      lastNodeContainer = nodeC;
    }
    
    /**
     * Used to control whether a node group should 'expand' that node,
     * thus creating either an aggregate view, or a view where all
     * children are present.
     *<br>
     * This sets the showChildren flag on the node's VizAttributes
     * in the datasource; it does not redraw.
     */  
    public void setExpandNode(Node n, boolean expand)
    {
      VizAttributes va = null;
      
      va = graphD.getDataSource().getAttribute(n);
      // Throws a NullPointerException if the data source returns no attributes for the node.
      va.showChildren = expand;
    }

    /**
     * Used to determine whether a node group has expanded a node.<br>
     * This can be used to compute things like 'expand up' button colors on inner groups<br>
     * <br>
     * Returns true if show children is on, false if off<br>
     */
    public boolean getExpandNode(Node n)
    {
      VizAttributes va = null;
      
      va = graphD.getDataSource().getAttribute(n);
      return va.showChildren;
    }
    
    public boolean getHasChildren(Node n)
    {
      if (n != null)
      {
        // Only outgoing links count as children; a node with incoming links only reports false.
        Hashtable linksOut = n.getLinksOut();
        if (linksOut != null)
          return (linksOut.size()>0);
      }
      return false;
    }

    /*
     * This should completely refresh the internally maintained
     * node container and layout node container based on the
     * current datasource.
     */
    public void redraw()
    {
      // reset our dirty flag
      newDataSource = false;

      NodeContainer nodeC = graphD.getDataSource().getNodes();
      lastNodeContainer = nodeC;
 
      // The attribute must be a non-null Boolean; a missing value throws here.
      if (((Boolean)graphD.getTopologyAttribute(TopologyAttribute.CACHENODEPROPERTIES)).booleanValue())
      {
        // ok, now iterate, and update each node
        Enumeration nodesEnum = nodeC.getVizData().elements();
        while (nodesEnum.hasMoreElements())
	{
          
          NodeDesc nodeD = getNodeDesc((Node)nodesEnum.nextElement());
		  InternalDescUtil.updateCache(nodeD);
        }
        // Timing is switched to non-user time for the cache refresh and layout, and switched back
        // only at the end of a successful redraw.
        InternalDescUtil.timer.setIsUserTime(false);
      }
      
      LayoutManager lm = graphD.getLayoutManager();
      
      LayoutNodeContainer newLayoutNodeContainer = lm.layoutNodes(nodeC);
      // Shift all coordinates to preserve root node at top-left
      fixNodeC(newLayoutNodeContainer);
      // Best fit overrides the TopologyDesc zoom and also rewrites its zoom factor and offset.
      if (graphD.getZoomBestFit())
      {
        _zoomBestFit(newLayoutNodeContainer,graphD);
      }
      else
      {
        zoomNC(newLayoutNodeContainer);
      }
      setLayoutNodeContainer(newLayoutNodeContainer);
      InternalDescUtil.timer.setIsUserTime(true);
    }


    /*
     * This redoes the layout of the last node container without
     * fetching new nodes from the data source, unless there is
     * undrawn new data, in which case it does a full redraw.
     */
    public void redrawNoNewData()
    {
      // If there is undrawn new data, go ahead and draw it
      if (newDataSource)
      {
        redraw();
      }
      else  // otherwise, lay out the last node container again
      {
        if (((Boolean)graphD.getTopologyAttribute(TopologyAttribute.CACHENODEPROPERTIES)).booleanValue())
        {
          // ok, now iterate, and update each node
          Enumeration nodesEnum = lastNodeContainer.getVizData().elements();
          while (nodesEnum.hasMoreElements())
  	      {
            NodeDesc nodeD = getNodeDesc((Node)nodesEnum.nextElement());
		    InternalDescUtil.updateCache(nodeD);
          }
          InternalDescUtil.timer.setIsUserTime(false);
        }
      
        LayoutManager lm = graphD.getLayoutManager();
      
        LayoutNodeContainer newLayoutNodeContainer = lm.layoutNodes(lastNodeContainer);
        // Shift all coordinates to preserve root node at top-left
        fixNodeC(newLayoutNodeContainer);
        if (graphD.getZoomBestFit())
        {
          _zoomBestFit(newLayoutNodeContainer,graphD);
        }
        else
        {
          zoomNC(newLayoutNodeContainer);
        }
        setLayoutNodeContainer(newLayoutNodeContainer);
        InternalDescUtil.timer.setIsUserTime(true);
      }
    }


    /*
     * The most performant call: keeps the existing layout and only
     * updates the zoom state.  If there is new data, it
     * will be responsible and redo the entire layout
     * and positioning.
     */
    public void redrawNoLayout()
    {

      // If there is undrawn new data, go ahead and draw it
      if (newDataSource)
      {
        redraw();
      }
      else  // otherwise, go ahead and recompute node size and thats it
      {
        if (((Boolean)graphD.getTopologyAttribute(TopologyAttribute.CACHENODEPROPERTIES)).booleanValue())
        {
          // ok, now iterate, and update each node
          Enumeration nodesEnum = lastNodeContainer.getVizData().elements();
          while (nodesEnum.hasMoreElements())
  	      {
            NodeDesc nodeD = getNodeDesc((Node)nodesEnum.nextElement());
		    InternalDescUtil.updateCache(nodeD);
          }
          InternalDescUtil.timer.setIsUserTime(false);
        }

        // update zoom state only, unless zooming to best fit
        if (!graphD.getZoomBestFit() && lastLayoutNodeContainer.getZoomFactor() != graphD.getZoomFactor())
        {
          zoomNC(lastLayoutNodeContainer);
        }
        InternalDescUtil.timer.setIsUserTime(true);
      }
    }
    
    
      
   /**
    * Draws an arbitrary node.  This is useful for doing things like node dragging.
    */
    public void drawNode(Graphics g, Object nodeId,
	      LayoutNodeContainer lnodeC,
	      int xOffset, int yOffset, double zoomFactor) 
    {
     
      // This is quite a hack.  We need to figure out a better
      // way to do this
      LayoutNode n = (LayoutNode)lnodeC.getVizData().get(nodeId);
      // Dummy nodes are placeholders in the layout and are never drawn.
      if (n.getIsDummy())
      {
	return;
      }

      int outerNorthernHeight = 0;
      int outerWesternWidth = 0;
      
      if (n.getDataNode() != null)
      {
        NodeDesc nodeD = n.getLayoutNodeDesc();
        outerNorthernHeight = (int)Math.round(nodeD.getMeasurement(NodeDesc.MEASUREMENT_OUTER_NORTH_HEIGHT, zoomFactor));
        outerWesternWidth = (int)Math.round(nodeD.getMeasurement(NodeDesc.MEASUREMENT_OUTER_WEST_WIDTH, zoomFactor));
      }
      // The node's outer western and northern decoration is added so that the offsets refer to the
      // node's outer top-left corner.
      renderGraph.drawNode((Graphics2D)g, nodeId,  lnodeC, 
			     (outerWesternWidth+xOffset), 
			     (outerNorthernHeight+yOffset), zoomFactor);
    }
  
  
    /*
     * Redraws and then paints onto the given graphics context.
     */
    public void drawBuffer(Graphics g) 
    {
	redraw();
	paint(g);
    }
  
  
  
    /*
     * Allow a call to paint directly on some caller-provided area
     * This does not have to correspond with the dimension
     * width x height of the topologyDesc
     */
    public void paint(Graphics g) 
    {
      long startTime = System.currentTimeMillis();
      long drawBaseTime = 0;
      long drawWorkTime = 0;

      if (((Boolean)graphD.getTopologyAttribute(TopologyAttribute.CACHENODEPROPERTIES)).booleanValue())
      {
        InternalDescUtil.timer.setIsUserTime(false);
      }
  
      int left = graphD.getMeasurement(TopologyDesc.MEASUREMENT_MARGINLEFT);
      int top  = graphD.getMeasurement(TopologyDesc.MEASUREMENT_MARGINTOP);

      int full_width = graphD.getMeasurement(TopologyDesc.MEASUREMENT_IMAGEWIDTH);
     int full_height = graphD.getMeasurement(TopologyDesc.MEASUREMENT_IMAGEHEIGHT);
      g.setColor((java.awt.Color)graphD.getTopologyAttribute(TopologyAttribute.BACKGROUNDCOLOR));
      g.fillRect(0, 0, full_width, full_height);
      
      // set clipping
      int graph_width = graphD.getMeasurement(TopologyDesc.MEASUREMENT_TOPOLOGYWIDTH);
      int graph_height= graphD.getMeasurement(TopologyDesc.MEASUREMENT_TOPOLOGYHEIGHT);
      Shape oldClip = g.getClip();
      // Drawing is clipped to the graph area inside the margins; the background above fills the
      // full image.
      g.setClip(left, top, graph_width, graph_height);

      drawBaseTime = System.currentTimeMillis();
      // Throws if no layout exists yet; call redraw or setLayoutNodeContainer first.
      drawNodeContainer((Graphics2D)g, lastLayoutNodeContainer, graphD);
      drawWorkTime = System.currentTimeMillis();
  
      
      g.setClip(oldClip);
      InternalDescUtil.timer.setIsUserTime(true);
    }
  
  
    /**
     * Set a new RenderTopology object for this graph
     */
    public void setRenderer(RenderTopology renderer) 
    {
	renderGraph = renderer;
    }
  
    /**
     * Get the current RenderTopology object used for this graph
     */
    public RenderTopology getRenderer() 
    {
	return renderGraph;
    }


    /**
     * Gets the id of a node at an x,y coord.  This is useful for things like 
     * mouse clicks and drags<br>
     * If multiple nodes are overlapping / intersected, the highlighted and/or
     * drawOnTop attributes are observed first.  If there are no highlighted
     * or drawOnTop items in the set of nodes overlapped, then the first node
     * that intersects will win.
     *
     * @return the vizId at x,y, null if nothing at x,y
     */
    public Object getVizIdByCoords(int xpos, int ypos)
    {
      Object ret = null;

      // Screen coordinates are turned into layout coordinates by undoing the alignment shift.
      // getAlignAdjust already handles a null container, which is why that check can come after
      // it.
      java.awt.Point adjust = getAlignAdjust(lastLayoutNodeContainer);
      double adjx = xpos - adjust.x;
      double adjy = ypos - adjust.y;

      
      int x = (int)adjx;
      int y = (int)adjy;
    
      if (lastLayoutNodeContainer == null) return ret;

      double zoomFactor = lastLayoutNodeContainer.getZoomFactor();

      // Loop through, and return first match
      Hashtable nodes = lastLayoutNodeContainer.getVizData();
      Enumeration idEnum = nodes.keys();
      Object      nodeId = null;
      LayoutNode  ln = null;
      NodeDesc    nodeD = null;
      boolean     highlight;
      boolean     drawOnTop;
      while (idEnum.hasMoreElements())
      {
	  nodeId = idEnum.nextElement();
	  ln = (LayoutNode)nodes.get(nodeId);

	  // check bounds
	  if (x > ln.getCoordX() && 
		  x < ln.getCoordX() + ln.getLayoutNodeDesc().getMeasurement(NodeDesc.MEASUREMENT_FULL_WIDTH, zoomFactor, Boolean.FALSE) && 
		  y > ln.getCoordY() &&
		  y < ln.getCoordY() + ln.getLayoutNodeDesc().getMeasurement(NodeDesc.MEASUREMENT_FULL_HEIGHT, zoomFactor, Boolean.FALSE) ) {
	
	      // Hashtable order is arbitrary, so among plain overlapping nodes, which one is the
	      // "first" hit is not fixed.
	      if (ret == null) 
	      {
		  ret = nodeId;
	      }

	      // OK, now check for option drawOnTop, or highlighted
	      if (ret != null)
	      {
		ln = getLayoutNodeByVizId(nodeId);
  
		// only look at interior nodes
		if (ln.getDataNode() != null)
		{
		  nodeD = ln.getLayoutNodeDesc();
		  highlight = ((Boolean)nodeD.getNodeAttribute(NodeAttribute.HIGHLIGHTED)).booleanValue();
		  // A highlighted node wins at once and ends the search; a drawOnTop node wins only until
		  // a later hit that is highlighted or drawOnTop.
		  if (highlight)
		  {
		    ret = nodeId;
		    break;
		  }
		  drawOnTop = ((Boolean)nodeD.getNodeAttribute(NodeAttribute.DRAWONTOP)).booleanValue();
		  if (drawOnTop)
		  {
		    ret = nodeId;
		  }
		}
	      }
	  }
      }
  
      return ret;
    }
  

  /**
   * This is a convenience function to reduce the amount of
   * coding overlap when createing triangles and other
   * custom shapes.<br>
   * It basically gives you a rectangle for a node, whose coords
   * correspond to the same ones used by drawPreNodes() and 
   * drawPostNodes()
   *
   */
  public Rectangle getNodeBounds( Object vizId ) 
  {
      return getNodeBounds(vizId, lastLayoutNodeContainer);
  }

  public Rectangle getNodeBounds( Object vizId, LayoutNodeContainer lnodeC ) 
  {
      return getNodeBounds(vizId, lnodeC, graphD);
  }


  public Rectangle getNodeBounds( Object vizId, LayoutNodeContainer lnodeC, TopologyDesc topD) 
  {
      Rectangle rect = null;
  
      if (lnodeC != null)
      {
        double zoomFactor = lnodeC.getZoomFactor();
        Hashtable nodes = lnodeC.getVizData();
        LayoutNode ln = (LayoutNode)nodes.get(vizId);
        if (ln != null)
        {
          java.awt.Point adj = getAlignAdjust(lnodeC, topD);
  
          double width = ln.getLayoutNodeDesc().getMeasurement(NodeDesc.MEASUREMENT_FULL_WIDTH, zoomFactor, Boolean.FALSE);
          double height = ln.getLayoutNodeDesc().getMeasurement(NodeDesc.MEASUREMENT_FULL_HEIGHT, zoomFactor, Boolean.FALSE);
          
          rect = new Rectangle( (int)Math.round(ln.getCoordX() + adj.x), 
          					(int)Math.round(ln.getCoordY() + adj.y), 
          					(int)Math.round(width),
          					(int)Math.round(height));
        }
      }
  
      return rect;
    }


  /**
     * This is a convenience function to reduce the amount of
     * coding overlap when createing triangles and other
     * custom shapes.<br>
     */
  public java.awt.Point getNodeCoords( Object vizId )
    {
      java.awt.Point pt = null;
  
      if (lastLayoutNodeContainer != null)
      {
	  Hashtable nodes = lastLayoutNodeContainer.getVizData();
	  LayoutNode ln = (LayoutNode)nodes.get(vizId);
	  if (ln != null)
	  {
	      java.awt.Point adj = getAlignAdjust(lastLayoutNodeContainer);
	      double dx = ln.getCoordX() + adj.x;
	      double dy = ln.getCoordY() + adj.y;
	      pt = new java.awt.Point((int)(Math.round(dx)), (int)(Math.round(dy)));
	  }
      }
      return pt;
  }
  
	public LayoutNodeContainer getLastLayoutNodeContainer()
	{
		return lastLayoutNodeContainer;
	}

	public NodeContainer getLastNodeContainer()
	{
		return lastNodeContainer;
	}

	public LayoutNode getLayoutNodeByVizId(Object vizId)
	{
		return getLayoutNodeByVizId(vizId,lastLayoutNodeContainer);
	}
  
  /*
   * Finds the layout node by vizId.  Returns null if it isnt found
   */
  public LayoutNode getLayoutNodeByVizId(Object vizId, LayoutNodeContainer lnodeC)
  {
    LayoutNode ln = null;
    
    if (lnodeC != null && lnodeC.getVizData() != null)
    {
		ln = (LayoutNode)lnodeC.getVizData().get(vizId);
    }
    
    return ln;
  }

  /*
   * get all layoutnodes that represent a given data id.
   */
  public LayoutNode [] getLayoutNodesByDataId(Object dataId)
  {
	return getLayoutNodesByDataId(dataId,lastLayoutNodeContainer);
  }

  public LayoutNode [] getLayoutNodesByDataId(Object dataId, LayoutNodeContainer lnodeC)
  {
    LayoutNode ln = null;
    Vector v = new Vector();
    
    
    Enumeration lnEnum = lnodeC.getVizData().elements();
    while (lnEnum.hasMoreElements())
    {
      ln = (LayoutNode)lnEnum.nextElement();
      if (ln.getDataNode() != null && ln.getDataNode().getDataId().equals(dataId))
      {
        v.add(ln);
      }
    }
    
    LayoutNode [] retarr = new LayoutNode[0];
    retarr = (LayoutNode [])v.toArray(retarr);
    return retarr;
  }
  
  /*
   * gets the node corresponding to a data id
   */
  public Node getDataNodeByDataId(Object dataId)
  {
	return getDataNodeByDataId(dataId,lastLayoutNodeContainer);
  }
  
  /*
   * gets the node corresponding to a data id
   */
  public Node getDataNodeByDataId(Object dataId, LayoutNodeContainer lnodeC)
  {
    LayoutNode ln = null;
    Node   n = null;
    Vector v = new Vector();
    Enumeration lnEnum = lnodeC.getVizData().elements();
    while (lnEnum.hasMoreElements())
    {
      ln = (LayoutNode)lnEnum.nextElement();
      n = ln.getDataNode();
      if (n != null && n.getDataId().equals(dataId))
      {
        return n;
      }
    }
 
    return null;

  }


  /*
   * gets the node corresponding to a visual id
   */
  public Node getDataNodeByVizId(Object vizId)
  {
	return getDataNodeByVizId(vizId,lastLayoutNodeContainer);
  }
  
  /*
   * gets the node corresponding to a visual id
   */
  public Node getDataNodeByVizId(Object vizId, LayoutNodeContainer lnodeC)
  {
    Node retNode = null;
    LayoutNode ln = null;
   
    LayoutNodeContainer nodeC = lnodeC;
    if (vizId != null && nodeC != null)
    {
	ln = (LayoutNode)nodeC.getVizData().get(vizId);
	if (ln != null)
	{
	    retNode = ln.getDataNode();
        }
    }
    return retNode;
  }
  
    /*
     * Sets the topology offset so that the given node is at the origin.
     */
  public void setOffsetToVizId(Object vizId)
  {
    LayoutNode ln = getLayoutNodeByVizId(vizId);
    if (ln != null)
    {
      // The offset is the negated node position, rounded, so that the node lands on the alignment
      // origin.
      graphD.setOffset( (int)(Math.round(-ln.getCoordX())), 
			(int)(Math.round(-ln.getCoordY())));
    }
    
    
  }
  


    public TopologyDataSource getDataSource() 
    {
	return graphD.getDataSource(); 
    }

    public void setDataSource(TopologyDataSource ds) 
    {
	// Marks the data as undrawn; the next redraw variant will do a full redraw.
	newDataSource = true;
	graphD.setDataSource(ds);
    }


	/**
	 * Take the last layout node container and zoom it by the factor in the TopologyDesc<br>
	 * The container is modified in place and returned<br>
	 */
	public LayoutNodeContainer zoomNC()
	{
		LayoutNodeContainer lnodeC = getLastLayoutNodeContainer();
		double factor = graphD.getZoomFactor();
	    lnodeC = zoomNC(lnodeC, factor);
	    return lnodeC;
	}
	/**
	 * Take the passed NodeContainer and zoom it by the factor in the TopologyDesc<br>
	 * The container is modified in place and returned<br>
	 */
	public LayoutNodeContainer zoomNC(LayoutNodeContainer lnodeC)
	{
	    double factor = graphD.getZoomFactor();
	    lnodeC = zoomNC(lnodeC, factor);
	    return lnodeC;
	}

	/**
	 * Take the last layout node container and zoom it by the factor passed<br>
	 * The container is modified in place and returned<br>
	 */
	public LayoutNodeContainer zoomNC(double factor)
	{
		LayoutNodeContainer lnodeC = getLastLayoutNodeContainer();
	    lnodeC = zoomNC(lnodeC, factor);
	    return lnodeC;
	}

	/**
	 * Zoom a nodecontainer to a desired zoom factor<br>
	 * Returns the LayoutNodeContainer directly, which is the same one passed in<br>
	 */
	public static LayoutNodeContainer zoomNC(LayoutNodeContainer lnodeC, double destZoom)
	{
	    if (lnodeC == null) return null;
	    double ncZoom = lnodeC.getZoomFactor();
	    // Returning early when the zoom is unchanged also avoids recomputing the bounding
	    // rectangle, so a stale rectangle stays stale until the zoom actually changes.
	    if (destZoom == ncZoom)
	    {
	    	return lnodeC;
	    }
	    
	    // Coordinates are scaled relative to the zoom already applied, not from the raw layout;
	    // for example going from zoom 2.0 to 3.0 multiplies every coordinate by 1.5.
	    double newZoom = destZoom / ncZoom;
	    	    
	    double outerWesternWidth = 0;
	    double outerNorthernHeight = 0;
	    NodeDesc nodeD = null;    
	    LayoutNode ln = null;
	    double width = 0;
	    double height = 0;
		double left,right,top,bottom;
		// The extremes start at the int limits so the first node always replaces them; with no
		// nodes, the bounding rectangle keeps these values and gets a negative width and height.
		left = Integer.MAX_VALUE;
		right = Integer.MIN_VALUE;
		top = Integer.MAX_VALUE;
		bottom = Integer.MIN_VALUE;
	    Enumeration nodeEnum = null;
	    nodeEnum = lnodeC.getVizData().elements();
	    while (nodeEnum.hasMoreElements())
	    {
	    	ln = (LayoutNode)nodeEnum.nextElement();
	      
		// Node sizes are measured at the destination zoom, while positions are rescaled by the
		// ratio, so both end up in the coordinate space of destZoom.
		width = ln.getLayoutNodeDesc().getMeasurement(NodeDesc.MEASUREMENT_FULL_WIDTH, destZoom, Boolean.FALSE);
		height = ln.getLayoutNodeDesc().getMeasurement(NodeDesc.MEASUREMENT_FULL_HEIGHT, destZoom, Boolean.FALSE);

	      ln.setCoords(ln.getCoordX() * newZoom, ln.getCoordY() * newZoom);
	      nodeD = ln.getLayoutNodeDesc();
	      if (nodeD != null)
	      {
	      	outerWesternWidth = nodeD.getMeasurement(NodeDesc.MEASUREMENT_OUTER_WEST_WIDTH, destZoom);
	      	outerNorthernHeight = nodeD.getMeasurement(NodeDesc.MEASUREMENT_OUTER_NORTH_HEIGHT, destZoom);
	      }
	      else
	      {
	      	outerWesternWidth = 0;
	      	outerNorthernHeight = 0;
	      }
	      // The left and top edges include each node's outer western and northern decoration, but
	      // the right and bottom edges use only the node's own width and height.
	      if ((ln.getCoordX() - outerWesternWidth) < left) left = ln.getCoordX() - outerWesternWidth;
	      if ((ln.getCoordX() + width) > right) right = ln.getCoordX() + width;
	      if ((ln.getCoordY() - outerNorthernHeight) < top) top = ln.getCoordY() - outerNorthernHeight;
	      if ((ln.getCoordY() + height) > bottom) bottom = ln.getCoordY() + height;
	      
	    }
	    
	    // The zoom factor is stored only after all coordinates are rescaled, so a later call
	    // computes its ratio against the zoom these coordinates now carry.
	    lnodeC.setZoomFactor(destZoom);
	    Rectangle2D.Double boundingRect = lnodeC.getBoundingRect();
	    if (boundingRect == null)
	    {
	    	boundingRect = new Rectangle2D.Double();
		}
		boundingRect.x = left;
		boundingRect.y = top;
		boundingRect.width = right - left;
		boundingRect.height = bottom - top;
		lnodeC.setBoundingRect(boundingRect);
        return lnodeC;
      } 
    
    /**
     * Get the bounding topology rectangle for a lnc this assumes that the internally maintained
     * LayoutNodeContainer's boundingRect property is set, or it was computed via computeBoundingRect()<br>
     * Useful for knowing how big the mashall RECTANGLE is... (but only the rectangle.  does not take into account STATUSBAR heights, etc)
     */
     public Rectangle2D.Double getBoundingTopologyRectangle()
     {
       return getBoundingTopologyRectangle(getLastLayoutNodeContainer());
     }
     
     
    public static Rectangle2D.Double getBoundingTopologyRectangle(LayoutNodeContainer lnodeC) 
    {
      Rectangle2D.Double ret =  lnodeC.getBoundingRect();
      if (ret == null )
      {
  	      // Requires a non-null container; a null one throws here.
  	      lnodeC.computeBoundingRect();
  	      ret = lnodeC.getBoundingRect();
      }
      return ret;
    }
	
	/*
	 * This does the math meat for doing a zoom to fit so we can add it to a layoutmanger
	 */
	protected static void _zoomBestFit(LayoutNodeContainer lNodeC, TopologyDesc topD)
	{    
	    // The fit is relative to the current zoom: for a 400x300 graph area and a 760x280 bounding
	    // box, the factors are 380/760 = 0.5 and 280/280 = 1.0, so the minimum, 0.5, multiplies
	    // curZoom.
	    double curZoom = lNodeC.getZoomFactor();
	    
	    // bounding rectangle of the laid out nodes
	     Rectangle2D.Double boundingRect = getBoundingTopologyRectangle(lNodeC);
	    
	    double topWidth = topD.getMeasurement(TopologyDesc.MEASUREMENT_TOPOLOGYWIDTH);
	    double topHeight = topD.getMeasurement(TopologyDesc.MEASUREMENT_TOPOLOGYHEIGHT);	    
	    
	    // Subtract a margin before computing the fit
	    topWidth -= 20;
	    topHeight -= 20;
	    
	    // A zero-width or zero-height bounding box (for example a single node with no size) makes
	    // this division produce infinity.
	    double zoomWidth = topWidth / boundingRect.width;
	    double zoomHeight = topHeight / boundingRect.height;
	    double zoomFactor = Math.min(zoomWidth,zoomHeight);
	    
	    // Add the margin back in
	    topWidth += 20;
	    topHeight += 20;
	    
	    
	    zoomFactor = curZoom * zoomFactor;
	    // The bounding rectangle read above is the same object that zoomNC rewrites in place, so
	    // from here on boundingRect holds the post-zoom extent.
	    lNodeC = zoomNC(lNodeC,zoomFactor);
	    topD.setZoomFactor(zoomFactor);
	    
	    // Remove any offset
	    topD.setOffset(0,0);
	    
	    // Need to know where it was aligned
	    java.awt.Point adjustPoint = getAlignAdjust(lNodeC, topD);
	    // The graph-area margins that getAlignAdjust adds are removed again, because the offset
	    // set below is relative to the graph area rather than the full image.
	    adjustPoint.translate(-topD.getMeasurement(TopologyDesc.MEASUREMENT_MARGINLEFT), -topD.getMeasurement(TopologyDesc.MEASUREMENT_MARGINTOP));
	    double boundingW = boundingRect.width;
	    double boundingH = boundingRect.height;
	    double boundingX = boundingRect.x;
	    double boundingY = boundingRect.y;
	    
	    LayoutDesc layoutD = topD.getLayoutManager().getLayoutDesc();
	    int alignment = layoutD.getAlignment();
	    int offsetX = 0;
	    int offsetY = 0;
	    double diffDim = 0;
	    double diffCoord = 0;
	    if ( alignment == LayoutDesc.ALIGN_POINT )
	    {
		  	// ALIGN_POINT puts the box's top-left at the graph area's top-left.
		  	offsetX = (int)Math.round(-boundingX - adjustPoint.x);
		  	offsetY = (int)Math.round(-boundingY - adjustPoint.y);
	    }
	    else if ( alignment == LayoutDesc.ALIGN_CENTER )
	      	{
		  	// ALIGN_CENTER centres the bounding box in both directions: the offset moves the box's
		  	// top-left to the alignment origin, then adds half the leftover space.
		  	diffDim = (topHeight - boundingH) / 2;
		  	diffCoord = -boundingY -  adjustPoint.y;
		  	offsetY = (int)Math.round(diffCoord + diffDim);
		  	
		  	diffDim = (topWidth - boundingW) / 2;
		  	diffCoord = -boundingX -  adjustPoint.x;
		  	offsetX = (int)Math.round(diffCoord + diffDim);
		}
		else if (alignment == LayoutDesc.ALIGN_LEFT )
	    {

		  	diffDim = (topHeight - boundingH) / 2;
		  	diffCoord = -boundingY - adjustPoint.y;
		 	offsetX = (int)Math.round(-boundingX);
		  	offsetY = (int)Math.round(diffCoord + diffDim);
	    }
	    else if (alignment == LayoutDesc.ALIGN_RIGHT)
	    {

		  	diffDim = (topHeight - boundingH) / 2;
		  	diffCoord = -boundingY - adjustPoint.y;
		  	// ALIGN_RIGHT and ALIGN_BOTTOM look up the focus node without a null check; they need a
		  	// focus, and the layout must contain it.
		  	LayoutNode root = (LayoutNode)lNodeC.getVizData().get(lNodeC.getFocus());
		  	double rootDim = root.getLayoutNodeDesc().getMeasurement(NodeDesc.MEASUREMENT_FULL_WIDTH, zoomFactor, Boolean.FALSE);
		  	offsetX = (int)Math.round(rootDim - (boundingX + boundingW));
		  	offsetY = (int)Math.round(diffCoord + diffDim);
		}
		else if (alignment == LayoutDesc.ALIGN_TOP)
	    {
		  	diffDim = (topWidth - boundingW) / 2;
		  	diffCoord = -boundingX - adjustPoint.x;
		  	offsetX = (int)Math.round(diffCoord + diffDim);
		  	offsetY = (int)Math.round(-boundingY);
		}
		else if ( alignment == LayoutDesc.ALIGN_BOTTOM )
	    	{
		 	diffDim = (topWidth - boundingW) / 2;
	  		diffCoord = -boundingX -  adjustPoint.x;
		 	
		 	LayoutNode root = (LayoutNode)lNodeC.getVizData().get(lNodeC.getFocus());
		  	double rootDim = root.getLayoutNodeDesc().getMeasurement(NodeDesc.MEASUREMENT_FULL_HEIGHT, zoomFactor, Boolean.FALSE);
		  	offsetX = (int)Math.round(diffCoord + diffDim);
		  	offsetY = (int)Math.round(rootDim - (boundingY + boundingH));
		}
	    topD.setOffset(offsetX, offsetY);
	}	

  /**
   * Resolves a node's descriptor without writing into the data source: unlike getNodeDesc, nothing
   * is cached on the VizAttributes and no new NodeDesc is built, so the result may be the shared
   * default or type descriptor itself.
   */
  public static NodeDesc getNodeDescNoModify(TopologyDataSource ds, NodeDesc defNodeD, Node n)
  {
  	VizAttributes vattr = ds.getAttribute(n);
	NodeDesc nodeD = null;
	if (vattr.nodeD == null)
	{
		NodeType nt = n.getType();
		if (nt != null)
		{
			nodeD = getNodeDescNoModify(ds,defNodeD, n.getType());
		}
		else
		{
			nodeD = defNodeD;
		}
	}
	else
	{
		nodeD = vattr.nodeD;
	}
	return nodeD;
  }

  /**
   * Looks only at the type's own descriptor and does not walk up getParent(); a type with no
   * descriptor of its own falls straight back to the default, even when an ancestor type has one.
   */
  protected static NodeDesc getNodeDescNoModify(TopologyDataSource ds, NodeDesc defNodeD, NodeType nodeType)
  {
  	VizAttributes vattr = ds.getAttribute(nodeType);
	if (vattr.nodeD == null)
	{
		return defNodeD;
	}
	else
	{
		return vattr.nodeD;
	}
  }
  
}
