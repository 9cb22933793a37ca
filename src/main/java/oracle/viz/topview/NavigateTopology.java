package oracle.viz.topview;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import oracle.viz.nodenet.Link;
import oracle.viz.nodenet.LinkType;
import oracle.viz.topview.layout.InternalLayoutUtil;
import oracle.viz.topview.layout.LayoutDesc;
import oracle.viz.topview.layout.LayoutManager;
import oracle.viz.topview.layout.LayoutNode;
import oracle.viz.topview.layout.LayoutNodeContainer;
import oracle.viz.topview.types.LinkAttribute;
import oracle.viz.topview.types.LinkDesc;
import oracle.viz.topview.types.NodeAttribute;
import oracle.viz.topview.types.NodeDesc;
import oracle.viz.topview.types.TopologyAttribute;
import oracle.viz.topview.types.TopologyDesc;
import oracle.viz.util.color.ColorPalette;

/**
 *  NavigateTopology.  Contains all information needed to display a thumbnail
 *  view of a topology.  For use with Topology and TopologyWithControls.
 */

public class NavigateTopology {
    // debug
    private static final boolean debug = false;

    private void log(boolean debug, String s) {
        if (debug) {
            System.err.println("NavigateGraph: " + s);
        }
    }  // end of log()

    private void log(String s) {
        log(debug, s);
    }

    // if the navigate diagram has a map, this keeps the hash table
    // of map properties
    Hashtable imageMapProperties = new Hashtable();
    boolean drawGrid = false;

    public static final int GRID = 0; 

    // color for the grid
    Color gridColor = Color.black;

    // color for the pan box
    Color panBoxColor = ColorPalette.ColorsPastel[14];


    // the width of the nav diagram
    int nav_diagram_width;

    // the height of the nav diagram
    int nav_diagram_height;  

    // The number of slots across (on X-axis)
    int num_slots_width;

    // The number of slots across (on Y-axis)
    int num_slots_height;

    // will keep a minimal margin around the nav diagram
    int edgeMargin = 3;

    // The max zoom factor for the nav diagram.
    private static final double MAX_ZOOM_FACTOR = 0.25;

    /******************* public methods ****************************************/

    /**
     * constructor
     @param image_width  width of the image
     @param image_height height of the image
     @param num_slots_width  the number of columns for the grid
     @param num_slots_height  the number of rows for the grid
     */
    public NavigateTopology(int image_width, int image_height, 
            int num_slots_width,  int num_slots_height) {
        this.nav_diagram_width = image_width;
        this.nav_diagram_height = image_height;
        this.num_slots_width = num_slots_width;
        this.num_slots_height = num_slots_height;
    } // end of constructor


    /**
     * get the edge margin
     */
    public int getMargin() {
        return this.edgeMargin;
    }

    /** 
     * set the edge margin. 
     * @param margin the edge margin
     * @see #getMargin()
     */
    public void setMargin(int margin) {
        edgeMargin = margin;
    }


    public void setSize(int image_width, int image_height) {
        nav_diagram_width = image_width;
        nav_diagram_height = image_height;
    }


    public Dimension getSize() {
        return (new Dimension(nav_diagram_width, nav_diagram_height));
    }


    /**
     * get Color of pan box
     */
    public Color getPanBoxColor() {
        return panBoxColor;
    }


    /**
     * Set Color of the pan box.
     @param panBoxColor The color of the pan box
     */
    public void setPanBoxColor(Color panBoxColor) {
        this.panBoxColor = panBoxColor;

    }


    /**
     * get Color of grid
     */
    public Color getGridColor() {
        return gridColor;
    }

    /**
     * Set color of the grid
     @param gridColor The color for the grid.
     */
    public void setGridColor(Color gridColor)  {
        this.gridColor = gridColor;
    }

    /**
     * get if we're supposed to draw the grid
     */   
    public boolean getDrawGrid() {
        return drawGrid;
    }


    /**
     * Set if we are supposed to draw the grid (default is false)
     @param drawGrid Should we draw the grid
     */
    public void setDrawGrid(boolean drawGrid) {
        this.drawGrid = drawGrid;
    }


    /** 
     * this contains the main drawing logic for the nav diagram
     */
    public void drawBuffer(Graphics _g,  LayoutNodeContainer lNodeC, 
            TopologyDesc topD) { 

        Graphics2D g = (Graphics2D)_g;

        // clear the buffer
        g.setColor ((Color)topD.getTopologyAttribute(
                TopologyAttribute.BACKGROUNDCOLOR));
        // Clear out the background
        g.fillRect(0, 0, nav_diagram_width, nav_diagram_height);

        // nothing more to draw without a container and a focus
        if (lNodeC == null
          || lNodeC.getFocus() == null){
          return;  
        }

        // Compute the zoom factor. We are guaranteed to have a focus
        double curZoom = lNodeC.getZoomFactor();
        Rectangle2D.Double boundingRect = 
          Topology.getBoundingTopologyRectangle(lNodeC);
        // Scale that fits the whole layout bounding box into the thumbnail, taking the tighter
        // axis. E.g. a 400x200 thumbnail over a 1600x400 box gives 0.25 and 0.5, so 0.25 is used.
        // A zero-width or zero-height box divides by zero here.
        double zoomWidth = nav_diagram_width/ boundingRect.width;
        double zoomHeight = nav_diagram_height /boundingRect.height;
        double zoomFactor = Math.min(zoomWidth,zoomHeight);
        // The combined scale (layout zoom times thumbnail scale) is capped at MAX_ZOOM_FACTOR, so
        // a small topology is not drawn larger than a quarter of its natural size. E.g. with
        // curZoom 0.5 and a fit of 0.8, the product 0.4 exceeds 0.25, so the scale drops to 0.5.
        if (curZoom*zoomFactor > MAX_ZOOM_FACTOR) {
            zoomFactor = MAX_ZOOM_FACTOR/curZoom;
        }
        // The thumbnail never enlarges the layout; at most it is drawn 1:1.
        if (zoomFactor > 1.0) {
            zoomFactor = 1.0;
        }

        // get the size of the focus node
        LayoutNode ln = 
          (LayoutNode) (lNodeC.getVizData()).get(lNodeC.getFocus());
        NodeDesc nodeD = ln.getLayoutNodeDesc();
        double rootWidth = nodeD.getMeasurement(NodeDesc.MEASUREMENT_FULL_WIDTH,
          curZoom);
        double rootHeight = nodeD.getMeasurement(NodeDesc.MEASUREMENT_FULL_HEIGHT,
          curZoom);
        // rootWidth and rootHeight are scaled but not used later in this method.
        rootWidth = rootWidth * zoomFactor;
        rootHeight = rootHeight * zoomFactor;
 
        // Determine the offset to apply for centering the bounding rectangle.
        LayoutDesc layoutD = topD.getLayoutManager().getLayoutDesc();
        int alignment = layoutD.getAlignment();
 
        // The bounding box is scaled into thumbnail pixels before the alignment offset is worked
        // out, so the offset and the node coordinates use the same scale.
        double boundingX = boundingRect.x * zoomFactor;
        double boundingY = boundingRect.y * zoomFactor;
        double boundingW = boundingRect.width * zoomFactor;
        double boundingH = boundingRect.height * zoomFactor;
 
        // Compute the offset based upon the bounding rectangle and alignment.
        int offsetX = 0;
        int offsetY = 0;
        // ALIGN_CENTER centres the box on both axes; the edge alignments pin it to their edge and
        // centre it on the other axis. Subtracting boundingX/Y moves the box origin, not the layout
        // origin, to that spot. Any other value leaves the offset at 0.
        // getPanFromCoords repeats this same table and must stay in step with it.
        if (alignment == LayoutDesc.ALIGN_CENTER) {
            offsetX = (int) Math.round( (nav_diagram_width - boundingW)/2.0 - 
              boundingX);
            offsetY = (int) Math.round( (nav_diagram_height - boundingH)/2.0 - 
              boundingY);
        }
        else if (alignment == LayoutDesc.ALIGN_LEFT) {
            offsetX = (int) Math.round(-boundingX);
            offsetY = (int) Math.round( (nav_diagram_height - boundingH)/2.0 - 
              boundingY);
        }
        else if (alignment == LayoutDesc.ALIGN_RIGHT) {
            offsetX = (int) Math.round(nav_diagram_width - boundingW - boundingX);
            offsetY = (int) Math.round( (nav_diagram_height - boundingH)/2.0 - 
              boundingY);
        }
        else if (alignment == LayoutDesc.ALIGN_TOP) {
            offsetX = (int) Math.round((nav_diagram_width- boundingW)/2.0 - boundingX);
            offsetY = (int) Math.round(-boundingY);
        }
        else if (alignment == LayoutDesc.ALIGN_BOTTOM) {
            offsetX = (int) Math.round((nav_diagram_width- boundingW)/2.0 - boundingX);
            offsetY = (int) Math.round(nav_diagram_height - boundingH - boundingY);
        }

	// Draw each LayoutNode in the container
        drawNodeContainer(g, topD, lNodeC, zoomFactor,offsetX,offsetY);

        // the grid of the image map's slots, over the picture and under the pan box
        if (drawGrid) {
            g.setColor(gridColor);
            int slotWidth = nav_diagram_width / num_slots_width;
            int slotHeight = nav_diagram_height / num_slots_height;
            for (int i = 0; i < num_slots_width; i++) {
                for (int j = 0; j < num_slots_height; j++) {
                    g.drawRect(slotWidth * i, slotHeight * j, slotWidth, slotHeight);
                }
            }
        }

        // draw the little box, adjusted for the alignment
        Point adjustPoint = Topology.getAlignAdjust(lNodeC,topD);

        // The pan box starts at the alignment anchor, in layout units, minus the current pan
        // offset. It is then scaled like the nodes. Because it is subtracted from the offset, a
        // positive pan moves the box left or up.
        double panX = adjustPoint.x;
        double panY = adjustPoint.y;
        double panW = topD.getMeasurement(TopologyDesc.MEASUREMENT_TOPOLOGYWIDTH);
        double panH = topD.getMeasurement(TopologyDesc.MEASUREMENT_TOPOLOGYHEIGHT);

        // Compute and adjust it by any pan offset and the previous offset.
        panX -= topD.getMeasurement(TopologyDesc.MEASUREMENT_MARGINLEFT);
        panY -= topD.getMeasurement(TopologyDesc.MEASUREMENT_MARGINTOP);

        panX = panX*zoomFactor;
        panY = panY*zoomFactor;
        panW = panW*zoomFactor;
        panH = panH*zoomFactor;

        // Rounding happens only after scaling, so rounding error stays under a pixel in thumbnail
        // space.
        int _panX = offsetX -(int) Math.round(panX);
        int _panY = offsetY -(int) Math.round(panY);
        int _panW = (int) Math.round(panW);
        int _panH = (int) Math.round(panH);

        // draw the  panbox last so it overwrites other objects
        drawPanBox(g, _panX,_panY,_panW,_panH);

        return;

    } // end of drawBuffer()

    
    /**
     * Draw the pan box on the navigation diagram.
     * If the pan box is within the dimensions of the navigation diagram,
     * it is drawn normally.  Otherwise, a circle is drawn on the edge to
     * indicate the direction of the pan box.  The circle helps indicate
     * to the user where to look for it the navigation diagram.
     */
    protected void drawPanBox(Graphics2D g, 
          int panX,int panY, int panWidth, int panHeight) {
       int left_x,top_y,right_x,bot_y;
       boolean dot_left,dot_right,dot_top,dot_bot;
       int i;
        // set the color
        g.setColor(panBoxColor);

        // clip . . .
        if ((panX + panWidth <= 1) ||
            (panY + panHeight <= 1) ||
            (panX >= nav_diagram_width) ||
            (panY >= nav_diagram_height)) {
            // the pan box is completely out of the visible diagram, so
            // draw a circle on the edge of the nav diagram indicating
            // the location

            // figure out where the center of the pan box is
            int pan_center_x = Math.round(panX + (panWidth / 2));
            int pan_center_y = Math.round(panY + (panHeight / 2));

            // figure out the center of the nav. diagram
            int nav_center_x = nav_diagram_width/2;
            int nav_center_y = nav_diagram_height/2;

            // now, so we want to draw a circle that is either
            // against the vert. or horiz. edge?

            int diffx = nav_center_x - pan_center_x;
            int diffy = nav_center_y - pan_center_y;
            // The axis with the larger distance from the diagram centre chooses the edge, so a box
            // mostly off to one side marks the left or right edge even if it is also a little
            // above or below. A tie chooses top or bottom.
            if (Math.abs(diffx) > Math.abs(diffy)) {
                // it's on the left or right edge (close edge
                // is with smaller difference).
                if (diffx > 0) {
                    // close to left
                    g.fillOval(0, nav_diagram_height/2 - 3, 6, 6);
                }
                else {
                    // close to right
                    g.fillOval(nav_diagram_width - 6, nav_diagram_height/2 - 3, 6, 6);
                }
            }
            else {
                // it's on top or bottom edge (close edge
                // is with smaller difference).
                if (diffy > 0) {
                    // close to top
                    g.fillOval(nav_diagram_width/2 - 3, 0, 6, 6);
                }
                else {
                    // close to bottom
                    g.fillOval(nav_diagram_width/2 - 3, nav_diagram_height - 6, 6, 6);
                }
            }
        }
        else {
            // Pan box is in part or all within the navigation diagram dimensions
            // but will in that case be clipped.
          
          
            // Clip down to the edge of the diagram.
            left_x = Math.round(panX);
            dot_left = false;
            if (panX < 0) {
                dot_left = true;
                left_x = 0;
            }
            top_y = Math.round(panY);
            dot_top = false;
            if (panY < 0) {
                dot_top = true;
                top_y = 0;
            }
            dot_right = false;
            // The far edges are drawn 2 pixels inside the width and height because every side is a
            // 2-pixel-thick pair of lines.
            right_x = Math.round(panX + panWidth - 2);
            int rightEdge = Math.round(nav_diagram_width - 1);
            if (right_x > (rightEdge)) {
                dot_right = true;
                right_x = rightEdge;            
            }
            dot_bot = false;
            bot_y = Math.round(panY + panHeight - 2);
            int botEdge = Math.round(nav_diagram_height - 1);
            if (bot_y > botEdge) {
                dot_bot = true;
                bot_y = botEdge;
            }

            // draw the box
            if (dot_left) {
                // A dashed side repeats every 5 pixels as 3 pixels drawn, 2 pixels skipped.
                // Math.min keeps the last dash from running past the corner.
                for (i = top_y; i < bot_y; i+= 5 ) {
                    g.drawLine( left_x, i,left_x, Math.min(i + 2, bot_y));
                    // The second line is placed inward (+1 on the left and top, -1 on the right
                    // and bottom) so the 2-pixel stroke stays inside the clipped box.
                    g.drawLine( left_x + 1, i,left_x + 1, 
                      Math.min(i + 2, bot_y));
                }
            }
            else {
                g.drawLine( left_x, top_y,left_x, bot_y);
                g.drawLine( left_x + 1, top_y,left_x + 1, bot_y);
            }

            if (dot_right) {
                for (i = top_y; i < bot_y; i+= 5) {
                    g.drawLine( right_x, i,right_x, Math.min(i + 2, bot_y));
                    g.drawLine( right_x - 1, i,right_x - 1, 
                      Math.min(i + 2, bot_y));
                }
            }
            else {
                g.drawLine( right_x, top_y,right_x, bot_y);
                g.drawLine( right_x - 1, top_y,right_x - 1, bot_y);
            }

            if (dot_top) {
                for (i = left_x; i < right_x; i += 5) {
                    g.drawLine( i, top_y,Math.min(i + 2,right_x), top_y);
                    g.drawLine( i, top_y + 1, Math.min(i + 2,right_x), 
                      top_y + 1);
                }
            }
            else {
                g.drawLine( left_x, top_y, right_x, top_y);
                g.drawLine( left_x, top_y + 1, right_x, top_y + 1);
            }

            if (dot_bot) {
                for (i = left_x; i < right_x; i += 5) {
                    g.drawLine( i, bot_y,Math.min(i + 2, right_x), bot_y);
                    g.drawLine( i, bot_y - 1, Math.min(i + 2, right_x), 
                      bot_y - 1);
                }
            }
            else {
                g.drawLine( left_x, bot_y, right_x, bot_y);
                g.drawLine( left_x, bot_y - 1, right_x, bot_y - 1);

            }
        }
    } // end of drawPanBox()


    /**
     * draw the links and nodes of the container
     @param buffer The image buffer the that container is drawn into
     @param topD The TopologyDesc that describes this container
     @param lNodeC The layout node container to be drawn.
     @param zoomFactor 0.0 - 1.0 by percents
     @param rootX is the left x coord where this drawing should start.
     @param rootY is the top y coord where this drawing should start.
     @return Nothing
     */
    protected static void drawNodeContainer(     
                            Graphics2D buffer,
                            TopologyDesc topD,
		            LayoutNodeContainer lNodeC, 
		            double zoomFactor,
                            int rootX, int rootY) {
        
        if (lNodeC == null)
            return;
 
        // Node sizes are measured at the layout's own zoom and then multiplied by the thumbnail
        // scale. Positions are multiplied by zoomFactor only, because the layout coordinates
        // already include curZoom.
        double curZoom = lNodeC.getZoomFactor();

        // draw links
        Enumeration nodeEnum = (lNodeC.getVizData()).keys();
        while (nodeEnum.hasMoreElements()) {
            drawLinksFromNode(buffer, topD,
                        nodeEnum.nextElement(),
                        lNodeC, zoomFactor,
                        rootX, rootY);
        }
	// get an enumeration of the obj ids in this LNC
	Vector objVector = new Vector();
	// The key enumeration is fetched again because the link pass used up the first one.
	nodeEnum = (lNodeC.getVizData()).keys();
	

        
        int local_rootX = Math.round(rootX);
	int local_rootY = Math.round(rootY);
	int local_nX,local_nY,local_nWidth,local_nHeight;
        Object nodeId;
	LayoutNode n;
 
        NodeDesc nodeD;
        Integer nodeShape;
        Integer nodeStyle;
        Color nodeColor;
        while (nodeEnum.hasMoreElements()) {
    	    nodeId = nodeEnum.nextElement();
            n = (LayoutNode) (lNodeC.getVizData()).get(nodeId);
	    // skip this node, because it's just a boring dummy node
	    if (n.getIsDummy()) {
	       continue;
	    }

            // get the node descriptor for this node
            nodeD = n.getLayoutNodeDesc();
            
            // apply zoomfactor and roots
            
            local_nX = (int) Math.round(n.getCoordX() * zoomFactor) 
                                                  + local_rootX;
            local_nY = (int) Math.round(n.getCoordY() * zoomFactor) 
                                                  + local_rootY;
            local_nWidth = (int) Math.round(
                  n.getLayoutNodeDesc().getMeasurement(
                   NodeDesc.MEASUREMENT_FULL_WIDTH,curZoom,Boolean.FALSE) * 
                                                  zoomFactor);
	    local_nHeight = (int) Math.round(
                  n.getLayoutNodeDesc().getMeasurement(
                    NodeDesc.MEASUREMENT_FULL_HEIGHT,curZoom,Boolean.FALSE) * 
                                                  zoomFactor);
	    
	    // check the shape/style/color
	    // shape
            nodeShape = (Integer) nodeD.getNodeAttribute(
                                      NodeAttribute.SHAPE);
            // style (has no border?)
	    nodeStyle = (Integer) nodeD.getNodeAttribute(
                                      NodeAttribute.STYLE);
	    // color
	    nodeColor = (Color) nodeD.getNodeAttribute(
                                   NodeAttribute.BACKGROUNDCOLOR);
	    // check the color
	    buffer.setColor(nodeColor);
	    // draw the shape
	    if (nodeShape == NodeAttribute.SHAPE_RECT) {
	        buffer.fillRect(local_nX, local_nY, local_nWidth, local_nHeight);

	    }
            else if (nodeShape == NodeAttribute.SHAPE_ROUNDRECT) {
	        buffer.fillRoundRect(local_nX, local_nY, 
                                        local_nWidth, local_nHeight,
	                                local_nWidth/3, local_nHeight/3);

	    }	    
            else if (nodeShape == NodeAttribute.SHAPE_OVAL) {
	        buffer.fillOval(local_nX, local_nY, local_nWidth, local_nHeight);
	    }
            
            // now let's draw the outline of the thing
            //
            if (nodeStyle != NodeAttribute.STYLE_NO_BORDER) {
       	        nodeColor = (Color) nodeD.getNodeAttribute(
	                               NodeAttribute.OUTLINECOLOR);
  	        buffer.setColor(nodeColor);
                if (nodeShape == NodeAttribute.SHAPE_RECT) {
	            buffer.drawRect(local_nX, local_nY, 
                                   local_nWidth, local_nHeight);
	        }
                else if (nodeShape == NodeAttribute.SHAPE_ROUNDRECT) {
	            buffer.drawRoundRect(local_nX, local_nY, 
                             local_nWidth, local_nHeight,
	                     local_nWidth/3, local_nHeight/3);
	        }
                else if (nodeShape == NodeAttribute.SHAPE_OVAL) {
	            buffer.drawOval(local_nX, local_nY, 
                                    local_nWidth, local_nHeight);
	        }
            }
            
            
        } // end of while

     return;  

    } // end of drawNodeContainer()



    /**
     * draw a line to the destination nodes for all attached links
     */
    protected static void drawLinksFromNode(Graphics2D buffer,TopologyDesc topD,
		       Object nodeId,
		       LayoutNodeContainer lnodeC,
		       double zoomFactor ,
		       int rootX, int rootY) {

	Hashtable linksOut = (Hashtable) lnodeC.getVizlinksOut().
	                                        get(nodeId);
	
	// A node with no outgoing links has no entry, so it is skipped instead of failing.
	if (linksOut == null) {
	    // no links out of this node
	    return;
	}
	
	Enumeration typeEnum = linksOut.keys();
	Enumeration idEnum = null;
	Hashtable idHash = null;
	Object linkNodeId = null;
	LinkType linkType = null;
        Link link;
	// Traverse the linksOut hashtable by:
	// 1. take link type
	// 2. take id hashtable 
	// 3. take an id
	while(typeEnum.hasMoreElements()) { 
	    
	    // 1. take link type
	    linkType = (LinkType) typeEnum.nextElement();
	    
	    // 2. take id hashtable
	    idHash = (Hashtable) linksOut.get(linkType);
	    idEnum = idHash.keys(); 
	    while (idEnum.hasMoreElements()) {
		// 3. take an id
		linkNodeId = idEnum.nextElement();

		// no nodes, so we need to look up the link
		// and then the attached node objects
		link = (Link) idHash.get(linkNodeId);

		// draw a line between the link points of those nodes
		LayoutNode srcNode = (LayoutNode) (lnodeC.getVizData()).get(nodeId);
		// The destination is looked up in the same container, so a link to a node not in the
		// container fails when its coordinates are read.
		LayoutNode destNode = (LayoutNode) (lnodeC.getVizData()).
		                                       get(linkNodeId);
		// Get the link description for this link
		LinkDesc linkD = Topology.getLinkDesc(topD, link);

		// Get the link src and destination locations
		Integer srcLoc = (Integer) linkD.getLinkAttribute(LayoutManager.SRCLOC);
		Integer destLoc = (Integer) linkD.getLinkAttribute(LayoutManager.DESTLOC);	   

		// Get the link coordinates
		Point2D.Double src = srcNode.getLinkCoords(srcLoc);
		Point2D.Double dest = destNode.getLinkCoords(destLoc);

		// Link anchor coordinates are in layout units; they are scaled and then shifted like node
		// positions and rounded only at draw time.
		double x1 = (double)rootX + (zoomFactor*src.x);
		double y1 = (double)rootY + (zoomFactor*src.y);
		double x2 = (double)rootX + (zoomFactor*dest.x);
		double y2 = (double)rootY + (zoomFactor*dest.y);

		// Get the link color
		Color linkColor = (Color) linkD.getLinkAttribute(LinkAttribute.LINKCOLOR);

		buffer.setColor(linkColor);
		buffer.drawLine((int)Math.round(x1),(int)Math.round(y1),
                                (int)Math.round(x2),(int)Math.round(y2));
	    }

	}
	
	return;
    } // end of drawLinksFromNode


    /**
     * "move" the pan box from the mouse coords (IN PIXELS, relative to component
     * upper left)
     @param x X coord to pan from
     @param y Y coord to pan from
     @param lnodeC The layout node container that is being panned.
     @return Nothing
     @see #getPanFromCoords(int,int,LayoutNodeContainer,TopologyDesc)
     */
    public void setPanFromCoords(int x, int y, LayoutNodeContainer lnodeC,
                                 TopologyDesc topD) {
        // This local flag overrides the class-level debug flag for this method only.
        boolean debug = false;
    
        log(debug, "setPanFromCoords( (" + x + "," + y +") )");

        // Get the point
        Point panPoint = getPanFromCoords(x,y,lnodeC,topD);

        log(debug, " pan point = (" + panPoint.x + "," + panPoint.y + ")");
        // Set the offset
        topD.setOffset(Math.round(panPoint.x),Math.round(panPoint.y));

        return;
    } // end of setPanFromCoords

    
    /**
     * Figure out the pan point from x and y coordinates
     * are passed as pixels, relative to the component upper left.
     @param x X coord
     @param y Y coord
     @param _lnodeC The layout node container.
     @return the pan point
     */
    public Point getPanFromCoords(int x, int y,LayoutNodeContainer _lnodeC,
                                  TopologyDesc orig_topD) {

        // The work is done on a private copy of the descriptor and container sized to the
        // thumbnail, so the caller's topology is never changed while hit-testing; setPanFromCoords
        // applies the result on its own.
        TopologyDesc topD = new TopologyDesc(orig_topD.getDataSource());

	// work on a copy sized to the nav diagram
	copyTopDesc(orig_topD,topD);
        topD.setImageSize(this.nav_diagram_width, 
                          this.nav_diagram_height);

        LayoutNodeContainer lNodeC = new LayoutNodeContainer(topD);
        InternalLayoutUtil.copyLNC( _lnodeC, lNodeC);

        double curZoom = lNodeC.getZoomFactor();


        // Compute the zoom factor. We are guaranteed to have a focus
        Rectangle2D.Double boundingRect = 
           Topology.getBoundingTopologyRectangle(lNodeC);
        double zoomWidth = nav_diagram_width/ boundingRect.width;
        double zoomHeight = nav_diagram_height /boundingRect.height;

        double zoomFactor = Math.min(zoomWidth,zoomHeight);
        if (curZoom*zoomFactor > MAX_ZOOM_FACTOR) {
	    zoomFactor = MAX_ZOOM_FACTOR/curZoom;
        }
        if (zoomFactor > 1.0) {
           zoomFactor = 1.0;
        }

        
        // get the size of the focus node
        LayoutNode ln = 
          (LayoutNode) (lNodeC.getVizData()).get(lNodeC.getFocus());
 
        NodeDesc nodeD = ln.getLayoutNodeDesc();
        double rootWidth = nodeD.getMeasurement(NodeDesc.MEASUREMENT_FULL_WIDTH,
          curZoom);
        double rootHeight = nodeD.getMeasurement(NodeDesc.MEASUREMENT_FULL_HEIGHT,
          curZoom);


        // Determine the offset to apply for centering the bounding rectangle.
        LayoutDesc layoutD = topD.getLayoutManager().getLayoutDesc();
        int alignment = layoutD.getAlignment();

        double boundingX = boundingRect.x * zoomFactor;
        double boundingY = boundingRect.y * zoomFactor;
        double boundingW = boundingRect.width * zoomFactor;
        double boundingH = boundingRect.height * zoomFactor;

        // Compute the offset based upon the bounding rectangle and alignment.
        int offsetX = 0;
        int offsetY = 0;
        
        // This is the amount to adjust the coordinate based on the anchor point.
        double adjustX = 0;
        double adjustY = 0;
        if (alignment == LayoutDesc.ALIGN_CENTER) {
            offsetX = (int) Math.round( (nav_diagram_width - boundingW)/2.0 - 
              boundingX);
            offsetY = (int) Math.round( (nav_diagram_height - boundingH)/2.0 - 
              boundingY);
            
	    // With centred alignment the focus node's centre, not its corner, lands on the view
	    // centre, so half the focus node makes up the difference on both axes.
	    adjustX = rootWidth/2.0;
	    adjustY = rootHeight/2.0;
        }
        else if (alignment == LayoutDesc.ALIGN_LEFT) {
            offsetX = (int) Math.round(-boundingX);
            offsetY = (int) Math.round( (nav_diagram_height - boundingH)/2.0 - 
              boundingY);
            
            // With edge alignment the anchor is the focus edge instead of the centre, so half the
            // main view size along the pinned axis, and half the focus node across it, make up the
            // difference. For right and bottom the node size is added back because the anchor is
            // on the far side of the node.
            adjustX = orig_topD.getMeasurement(TopologyDesc.MEASUREMENT_TOPOLOGYWIDTH)/2;
	    adjustY = rootHeight/2.0;
        }
        else if (alignment == LayoutDesc.ALIGN_RIGHT) {
            offsetX = (int) Math.round(nav_diagram_width - boundingW - boundingX);
            offsetY = (int) Math.round( (nav_diagram_height - boundingH)/2.0 - 
              boundingY);
            
            adjustX = -orig_topD.getMeasurement(TopologyDesc.MEASUREMENT_TOPOLOGYWIDTH)/2 
              + rootWidth;
	    adjustY = rootHeight/2.0;
        }
        else if (alignment == LayoutDesc.ALIGN_TOP) {
            offsetX = (int) Math.round((nav_diagram_width- boundingW)/2.0 - 
                    boundingX);
            offsetY = (int) Math.round(-boundingY);

	    adjustX = rootWidth/2.0;
	    adjustY = orig_topD.getMeasurement(TopologyDesc.MEASUREMENT_TOPOLOGYHEIGHT)/2;
            
            
        }
        else if (alignment == LayoutDesc.ALIGN_BOTTOM) {
            offsetX = (int) Math.round((nav_diagram_width- boundingW)/2.0 - 
                    boundingX);
            offsetY = (int) Math.round(nav_diagram_height - boundingH - 
                    boundingY);
            adjustX = rootWidth/2.0;
            
            adjustY = -orig_topD.getMeasurement(TopologyDesc.MEASUREMENT_TOPOLOGYHEIGHT)/2 + 
	                  rootHeight;
        }


        double xCoord = x - offsetX;
        double yCoord = y - offsetY;
 
        // A zoomFactor of 0 would make these infinite; it comes out positive only when the
        // bounding box has a positive size.
        xCoord = xCoord / zoomFactor;
        yCoord = yCoord / zoomFactor;

        
        xCoord = xCoord - adjustX;
        yCoord = yCoord - adjustY;
        
	Point panPoint = new Point();
	// Negated because the offset moves the layout opposite to the direction the view travels over
	// it.
	panPoint.setLocation(-xCoord,-yCoord);
 
        return panPoint;

    } // end of getPanFromCoords()

    
    /**
     * Add image map properties for a given control.  This is a control
     * attached to a grid slot.
     @param control  The id of the control that this is being attached to
     @param imProperties The ImageMapProperties object attached to the
                     control.  This object holds the onMouseOut, onMouseOver,
                     hRef, onClick and alt fields for a given control.
     @return Nothing.
     @see #getImageMapCode(String,int, LayoutNodeContainer, TopologyDesc)
     */
    public void setImageMapProperties(int control, 
            TopologyWithControls.ImageMapProperties imProperties) {
        // There is one entry per control id; setting it again replaces the earlier properties.
        imageMapProperties.put(new Integer(control),imProperties);
    }


    /**
     * get the image map code
     */
    public String getImageMapCode(String imageMapName, int control,
            LayoutNodeContainer lnc, TopologyDesc topD){
        boolean debug = false;
        
        log(debug,  "in getImageMapCode(String imageMapName)");
        log(debug,  "-->imageMapName:" + imageMapName); 

        TopologyWithControls.ImageMapProperties imProp = null;
        imProp = (TopologyWithControls.ImageMapProperties) imageMapProperties.get(
                new Integer(control));

        StringBuffer imageMap = null;
        imageMap = new StringBuffer("<MAP NAME=\"" + imageMapName + "\">");
        imageMap.append("\r\n");

        // One AREA is made per grid slot, column by column. Each slot also builds its own copies
        // of the topology and container, so the cost grows with the slot count times the layout
        // size.
        for (int i = 0; i < num_slots_width; i++) {
            for (int j = 0; j < num_slots_height; j++) {
                imageMap.append(
                        getImageMapCodeForGridSlot(i,j, imProp,lnc,topD));
            }
        }

        imageMap.append("</MAP>");
        imageMap.append("\r\n");

        return imageMap.toString();
    }


    /**
     * @param xslot number of the slot horizontally
     * @param yslot number of the slot vertically
     * @param imProp image map properties (immutable) don't change this
     */
    private String getImageMapCodeForGridSlot(int xslot, int yslot, 
            TopologyWithControls.ImageMapProperties imProp,
            LayoutNodeContainer lnc,
            TopologyDesc graphD){

        // determine starting point and size of the slot
        int begin_x = 
          this.nav_diagram_width / this.num_slots_width * xslot;
        int begin_y = 
          this.nav_diagram_height / this.num_slots_height * yslot;

        int width = 
          this.nav_diagram_width / this.num_slots_width;
        int height = 
          this.nav_diagram_height / this.num_slots_height;

        String coords = "" + begin_x + "," + begin_y + "," 
        + (begin_x + width) + "," + (begin_y + height);

        String imageMap = "<AREA SHAPE=\"Rect\" COORDS=\"" + coords +"\" ";

        if (imProp != null) {
             // we want to get the point from the center of this grid
             // determine the pixel from the center of this grid
             int x = begin_x + (width / 2);
             int y = begin_y + (height / 2);

             Point panPt = 
                getPanFromCoords(x, y,lnc,graphD);

            if (imProp.onMouseOut != null) {
                // this grid slot is active
                imageMap = imageMap + "onMouseOut=\"" + 
                    convertString(imProp.onMouseOut,x, y, panPt.x, panPt.y,lnc,graphD) 
                    + "\" ";
            }

            if (imProp.onMouseOver != null) {
            imageMap = imageMap + "onMouseOver=\"" + 
                  convertString(imProp.onMouseOver,x, y, panPt.x, panPt.y,lnc,graphD) 
                  + "\" ";
            } 

            if (imProp.hRef != null) {
            imageMap = imageMap + "hRef=\"" + 
                convertString(imProp.hRef,x, y, panPt.x, panPt.y,lnc,graphD) 
                + "\" ";
            } 

            if (imProp.onClick != null) {
            imageMap = imageMap + "onClick=\"" + 
                convertString(imProp.onClick,x, y, panPt.x, panPt.y,lnc,graphD) 
                + "\" ";
            }

            if (imProp.alt != null) {
             
            imageMap = imageMap + "alt=\"" + 
                  convertString(imProp.alt,x, y, panPt.x, panPt.y,lnc,graphD) 
                  + "\" ";
            }
        }
        
        imageMap = imageMap  + ">";

        return imageMap;
    }


    /**
     * fill out the replaceable fields
     * @param x               the x value of the topology component
     * @param y               the y value of the topology component
     * @param panPt_x         the x value of the pan point
     * @param panPt_y         the y value of the pan point
     * @param lnc             the LayoutNodeContainer for this topology compo.
     * @param graphD          the TopologyDesc for this topology
     */
    protected String convertString(String inputString, 
                int x, int y, 
                int panPt_x, int panPt_y,
                LayoutNodeContainer lnc, 
                TopologyDesc graphD) {


        String retString = inputString;

        // replace the patterns
        retString = patternReplace(retString, "$X$",String.valueOf(x));
        retString = patternReplace(retString, "$Y$",String.valueOf(y));

        retString = patternReplace(retString, "$PANX$", String.valueOf(panPt_x));
        retString = patternReplace(retString, "$PANY$", String.valueOf(panPt_y));

        retString = patternReplace(retString, "$PANXDELTA$", 
                 String.valueOf(graphD.getHorizontalOffset() - panPt_x));
        retString = patternReplace(retString, "$PANYDELTA$", 
                 String.valueOf(graphD.getVerticalOffset() - panPt_y));

        return retString;
    }

    /**
     * replace occurances
     * @param orig original string to process
     * @param pat  the pattern to match
     * @param rep  the string to use for replacement
     */
    protected String patternReplace(String orig, String pat, String rep) {
        boolean debug = false;
        String retstring = new String(orig);

        String s1,s2;
        int idx;

        idx = retstring.indexOf(pat);
        int patlen = pat.length();;

        while (idx != -1) {
            s1 = retstring.substring(0,idx);
            s2 = retstring.substring(idx + patlen);
            retstring = new StringBuffer(s1).append(rep).append(s2).toString();
            idx = retstring.indexOf(pat);

        }

        return retstring;
    }  // end of patternReplace()



    /**
     * Copies the TopologyDesc in sourceTopD to 
     * destTopD.
     @param sourceTopD The SOURCE TopologyDesc object to copy FROM.
     @param destTopD The DEST TopologyDesc object to copy TO.
     @return Nothing.
     */
    private void copyTopDesc(TopologyDesc sourceTopD,
                             TopologyDesc destTopD) {
        destTopD.setTopologyAttribute(
          TopologyAttribute.MARGIN_LEFT,
          sourceTopD.getTopologyAttribute(
          TopologyAttribute.MARGIN_LEFT));
        destTopD.setTopologyAttribute(
          TopologyAttribute.MARGIN_RIGHT,
          sourceTopD.getTopologyAttribute(
          TopologyAttribute.MARGIN_RIGHT));
        destTopD.setTopologyAttribute(
          TopologyAttribute.MARGIN_TOP,
          sourceTopD.getTopologyAttribute(
          TopologyAttribute.MARGIN_TOP));
        destTopD.setTopologyAttribute(
          TopologyAttribute.MARGIN_BOTTOM,
          sourceTopD.getTopologyAttribute(
          TopologyAttribute.MARGIN_BOTTOM));
        destTopD.setTopologyAttribute(
          TopologyAttribute.ANTIALIAS,
          sourceTopD.getTopologyAttribute(
          TopologyAttribute.ANTIALIAS));
        destTopD.setTopologyAttribute(
          TopologyAttribute.BACKGROUNDCOLOR,
          sourceTopD.getTopologyAttribute(
          TopologyAttribute.BACKGROUNDCOLOR));
        destTopD.setTopologyAttribute(
          TopologyAttribute.CACHENODEPROPERTIES,
          sourceTopD.getTopologyAttribute(
          TopologyAttribute.CACHENODEPROPERTIES));
        
        destTopD.setDataSource(sourceTopD.getDataSource());
        // The caller sets the image size again to the thumbnail size right after this, so these
        // values do not last.
        destTopD.setImageSize(
          sourceTopD.getMeasurement(TopologyDesc.MEASUREMENT_IMAGEWIDTH),
          sourceTopD.getMeasurement(TopologyDesc.MEASUREMENT_IMAGEHEIGHT));

        destTopD.setLayoutManager(sourceTopD.getLayoutManager());
        destTopD.setZoomFactor(sourceTopD.getZoomFactor());

        destTopD.setOffset(sourceTopD.getOffset());
        destTopD.setZoomBestFit(sourceTopD.getZoomBestFit());

    } // end of copyTopDesc()



  } // end of class
