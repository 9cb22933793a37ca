/*
 * Computes a radial layout around a focus node and draws its guide rings. layoutNodes walks
 * out-links breadth-first from the focus to sort nodes into levels, then calls
 * getRadialSubtreeSize to weight each node. Each child gets a wedge of its parent's angle in
 * proportion to its weight and is centred on an ellipse whose radii are its level times the
 * horizontal and vertical spacing. The placed boxes are tracked as a bounding rectangle, and the
 * level spacing can optionally be refitted to the topology size before the coordinates are
 * recomputed. numRingsToDraw and layoutD are shared with drawBufferBeforeNodes, so rings reflect
 * the most recent layoutNodes call.
 */
package oracle.viz.topview.layout;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Rectangle2D;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.Vector;

import oracle.viz.nodenet.Node;
import oracle.viz.topview.ds.NodeContainer;
import oracle.viz.topview.ds.VizAttributes;
import oracle.viz.topview.types.ContentType;
import oracle.viz.topview.types.NodeDesc;
import oracle.viz.topview.types.TopologyDesc;

/**
* EllipticalLayout 
*/

public class EllipticalLayout extends LayoutManager
{

	/**
	 * Instance-wide log switch read by log(String); layoutNodes assigns false to it part way
	 * through, so switching it on only affects the level-building phase there.
	 */
	boolean debug = false;  
	int XPad = 8;

	//?? need another pointer to LayoutDesc since 
	//   it is defined in the parent class as well...keep them in synch??
	EllipticalLayoutDesc layoutD = null;

	/**
	 * Set to depth+1 by calculateBeforeLayout; drawBufferBeforeNodes draws numRingsToDraw-1 ovals,
	 * so it draws none before any layout has run.
	 */
	int numRingsToDraw = 0;


	
	/**
	 * Angles are kept in degrees on the nodes and converted only for Math.cos/sin; e.g. 90 becomes
	 * PI/2.
	 */
	static double toRadians(double deg) {
	   return deg/180.0 * Math.PI;
	}

	static double toDegrees(double rad) {
	   return rad*180.0/Math.PI;
	}

	/**
	 * The subclass descriptor is stored in both this field and the parent's field so both point to
	 * one object; replacing only one would split the settings.
	 */
	public EllipticalLayout(TopologyDesc topD)
	{
		super(topD);

		layoutD = new EllipticalLayoutDesc();
		//?? need another pointer to LayoutDesc since 
		//   it is defined in the parent class as well...keep them in synch??
		super.layoutD = layoutD;

	}


	/**
	 * Uses the instance debug flag; the two-argument form lets methods pass a local flag that
	 * shadows it.
	 */
	private void log(String s) {
	    log(debug, s);
	}

	private void log(boolean debug, String s) {
	    if (debug) {
			System.out.println("EllipticalLayout: " + s);
		}
	}

	/**
	 * One ring per level including the focus; e.g. depth 2 gives 3, and the draw loop then draws
	 * rings 1 and 2 around the centre.
	 */
	private void calculateBeforeLayout(NodeContainer nodeC)
	{
		int drawLevels = nodeC.getDepth() + 1;
		numRingsToDraw = drawLevels;
		
		log(debug, "-> drawLevels = " + drawLevels);		
	} //method

	// Description:
	// This method allows the layout object to draw anything
	// onto the graph world in the buffer passed in
	// before the nodes are drawn on top of any work the
	// layout object does
	public void drawBufferBeforeNodes(Graphics2D buffer, LayoutNodeContainer lnodeC, int rootX, int rootY, double zoomFactor) {
		// This local shadows the field, so logging in this method stays off whatever the field
		// holds.
		boolean debug = false;
		log(debug, "drawBufferBeforeNodes");

		// Nothing is drawn without a container, without a focus node, or with rings turned off.
		if (lnodeC == null) {
			return;
		}

		if (lnodeC.getFocus() == null) {
			return;
		}

		if (!layoutD.getDrawRings()) {
			return;
		}

        // The hint stays set on the buffer for whatever is drawn after the rings.
        if (layoutD.getAntiAliasRings()) {
			buffer.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
	                        RenderingHints.VALUE_ANTIALIAS_ON);
		} else {
			buffer.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
	                        RenderingHints.VALUE_ANTIALIAS_OFF);
		}

		buffer.setColor(layoutD.getRingColor());

		log(debug, " root = (" + rootX + "," + rootY + "), zoom=" + zoomFactor);


		// Rings are centred on the focus node's box at the current zoom: e.g. rootX 100 and width
		// 40 give a centre x of 120.
		LayoutNode ln = (LayoutNode) lnodeC.getVizData().get(lnodeC.getFocus());
		double lnWidth = ln.myNodeDesc.getMeasurement(NodeDesc.MEASUREMENT_FULL_WIDTH, zoomFactor, Boolean.FALSE);
		double lnHeight = ln.myNodeDesc.getMeasurement(NodeDesc.MEASUREMENT_FULL_HEIGHT, zoomFactor, Boolean.FALSE);

		log(debug, "layoutnode" + " [" + lnWidth + "," + lnHeight + "]");

		// find the center etc
		int halfWidth = (int)Math.round((double)rootX + lnWidth/2.0);
		int halfHeight = (int)Math.round((double)rootY + lnHeight/2.0);
		
		// Spacing is stored at zoom 1.0 and scaled here; e.g. 20 at zoom 1.5 gives 30 per ring.
		int radiusWidth = (int)Math.round(layoutD.getHorzLevelSpacing() * zoomFactor);
		int radiusHeight = (int)Math.round(layoutD.getVertLevelSpacing() * zoomFactor);
		// drawOval takes the top-left corner and full size, hence centre minus radius and twice
		// the radius; e.g. ring 2, radius 30, centre 120 gives x 60 and width 120.
		for (int i = 1; i < numRingsToDraw; i++) {
		   buffer.drawOval(halfWidth - (radiusWidth*i), halfHeight - (radiusHeight*i), radiusWidth*i*2, radiusHeight*i*2);
		}
	} // method


	/**
	 * Sets the default link descriptor shared by the topology so that links start and end at the
	 * centres of the full node boxes.
	 */
	private void setInOutLinkCoords() {
		boolean debug = false;
		log(debug, "setInOutLinkCoords()");

		graphD.getDefaultLinkDesc().setLinkAttribute(LayoutManager.SRCLOC, LayoutManager.CENTER_FULL);
		graphD.getDefaultLinkDesc().setLinkAttribute(LayoutManager.DESTLOC, LayoutManager.CENTER_FULL);
	} //method


	/**
	 * Per-node layout state: level is the breadth-first distance from the focus, theta the angle
	 * in degrees of the node centre, allottedAngle the width of its wedge, and subtreeSize the
	 * weight from getRadialSubtreeSize.
	 */
	static class EllipticalLayoutNode extends LayoutNode {
		int level;
		double theta;
		double allottedAngle;
		/**
		 * Checked in the placement loop so that a node linked from several nodes is placed only by
		 * the first that reaches it.
		 */
		boolean alreadyProcessed;  //indicates that node is already placed
		double subtreeSize;
		/**
		 * subtreeProcessed makes a second visit return 0; subtreePlaced is set by the caller
		 * before recursing, so a node is weighed under only one parent.
		 */
		boolean subtreeProcessed;  //indicates that subtree has already been calculated 
		boolean subtreePlaced;  //indicates that subtree has already been laid out 
		
		private final EllipticalLayout owner;

		
		public EllipticalLayoutNode(EllipticalLayout owner, LayoutNodeContainer lnodeC, Node dataNode) {
			super(lnodeC, dataNode);
			this.owner = owner;

			level = 0;
			theta = 0.0;
			allottedAngle = 0.0;
			alreadyProcessed = false;
			subtreeSize = 0.0; 
			subtreeProcessed = false;
			subtreePlaced = false;
		}
	}

	/**
	 * Ring and spacing settings; the spacings are in units at zoom 1.0, and layoutNodes overwrites
	 * both when autoAdjustRadii is set.
	 */
	public static class EllipticalLayoutDesc extends LayoutDesc {
		boolean antiAliasRings = false;
		Color ringColor = new Color(125,125,125);
		protected int betweenHorzLevelSpacing = 20;
		protected int betweenVertLevelSpacing = 20;
		boolean autoAdjustRadii = false;
		boolean drawRings = true;
		/**
		 * Count of outer rings left out when autoAdjustRadii fits the spacing to the topology
		 * size; the counted rings never drop below 1.
		 */
		int autoRadiusNotCount = 0;

		/**
		 * Centre alignment is set here so every new descriptor starts centred.
		 */
		EllipticalLayoutDesc()
		{
			setAlignment(ALIGN_CENTER);
		}


		public void setAutoRadiusNotCount(int autoRadiusNotCount) {
			this.autoRadiusNotCount = autoRadiusNotCount;
		}

		public int getAutoRadiusNotCount() {
			return autoRadiusNotCount;
		}

		public void setDrawRings(boolean drawRings) {
			this.drawRings = drawRings;
		}

		public boolean getDrawRings() {
			return drawRings;
		}

		public void setAntiAliasRings(boolean antiAliasRings) {	
			this.antiAliasRings = antiAliasRings;
		}	

		public void setRingColor(Color ringColor) {	
			this.ringColor = ringColor;
		}	

		public void setHorzLevelSpacing(int horzSpacing) {	
			this.betweenHorzLevelSpacing = horzSpacing;
		}	

		public void setVertLevelSpacing(int vertSpacing) {	
			this.betweenVertLevelSpacing = vertSpacing;
		}	

		public void setAutoAdjustRadii(boolean autoAdjustRadii) {
			this.autoAdjustRadii = autoAdjustRadii;
		}

		public boolean getAntiAliasRings() {
			return antiAliasRings;
		}

		public Color getRingColor() {
			return ringColor;
		}

		public int getHorzLevelSpacing() {
			return betweenHorzLevelSpacing;
		}

		public int getVertLevelSpacing() {
			return betweenVertLevelSpacing;
		}

		public boolean getAutoAdjustRadii() {
			return autoAdjustRadii;
		}
	}


	// 1:- create new layout node container
	// 2:- for each node 
	//		get the measurements
	//		call setCoords on each
	// 3:- copy viz assoc
	
	public LayoutNodeContainer layoutNodes(NodeContainer nodeC)
	{
		// Builds level sets, weights the subtree, assigns angles and places nodes level by level,
		// then optionally refits the spacing. The returned container holds every reached node
		// keyed by vizId.
		log("layoutNodes");
		// Runs before the focus check, so the ring count is updated even when an empty container
		// is returned.
		calculateBeforeLayout(nodeC);

		LayoutNodeContainer retNodeC = new LayoutNodeContainer(graphD);

		// Maps vizId to its EllipticalLayoutNode and doubles as the visited set of the
		// breadth-first walk, so each id gets one node and keeps the level where it was first
		// reached.
		Hashtable retNodes = new Hashtable();


		// Without a focus the container is returned with no focus, data or links set.
		if (nodeC.getFocus() == null) {
			return retNodeC;
		}

		retNodeC.setFocus(nodeC.getFocus());
		retNodeC.setDepth(nodeC.getDepth());

		EllipticalLayoutNode lnode;
		log("focus = " + retNodeC.getFocus() + ", depth = " + retNodeC.getDepth());


		//------ create lists of nodes, by level
		log(debug, "creating level bucket, starting at node " + nodeC.getFocus());
		// Index is the level; each element is a set sorted by EllipticalLayoutNodeComparator, and
		// that order fixes the angular order of siblings.
		Vector levelBucket = new Vector();

		// thisLevel is a TREESET
		SortedSet thisLevel = Collections.synchronizedSortedSet(
			new TreeSet(new EllipticalLayoutNodeComparator()));
		SortedSet nextLevel = null;

		int curLevel = 0;
		// The focus is level 0 and is the only member of the first set.
		lnode = new EllipticalLayoutNode(this, retNodeC, (Node)nodeC.getVizData().get(nodeC.getFocus() ));
		lnode.setVizId(nodeC.getFocus());
		lnode.level = curLevel;
		thisLevel.add(lnode);

		retNodes.put(lnode.getVizId(), lnode);
		
		int i = 0;
		Iterator iter = null;

		// curLevel is incremented before expansion, so new nodes get parent level + 1; the loop
		// stops when a level finds no unseen nodes, and that empty set is not kept.
		while (thisLevel.size() > 0) {
			log(debug, "curLevel = " + curLevel + ", nodes in level = " + thisLevel.size());
			curLevel++;

			nextLevel = Collections.synchronizedSortedSet(				
				new TreeSet(new EllipticalLayoutNodeComparator()));

            iter = thisLevel.iterator(); 
			while (iter.hasNext()) {
				lnode = (EllipticalLayoutNode) iter.next();
			
				log(debug, "-> pulled node " + lnode.getVizId());

				// Out-links are a table of link type to a table keyed by target id; only the keys
				// are read, and a node without an entry adds nothing.
				Hashtable linksOut = (Hashtable) nodeC.getVizlinksOut().get(lnode.getVizId());
				if (linksOut == null) {
					continue;
				}
				
				Enumeration typeEnum = linksOut.elements();
				Enumeration idEnum = null;
				Hashtable idHash = null;
				Object linkNodeId = null;
				
				while (typeEnum.hasMoreElements()) {
					idHash = (Hashtable) typeEnum.nextElement();

					idEnum = idHash.keys();
					while (idEnum.hasMoreElements()) {
						linkNodeId = idEnum.nextElement();

						log(debug, "--> linked to node " + linkNodeId);
						// With A->B, A->C and B->C, C gets level 1 from A and B's link to C is
						// ignored.
						if (! retNodes.containsKey(linkNodeId)) {
						    EllipticalLayoutNode linkNode = new EllipticalLayoutNode(this, retNodeC, (Node)nodeC.getVizData().get(linkNodeId));
				
							//---- some defaults -----//
							linkNode.setVizId(linkNodeId);
							linkNode.setCoords(0.0, 0.0);
							linkNode.level = curLevel;

							nextLevel.add(linkNode);

							retNodes.put(linkNode.getVizId(), linkNode);
							log(debug, "---> added to next level");
						} else {
							log(debug, "---> already contains '" + linkNodeId + "'");
						}
					}
				}
			}

			levelBucket.addElement(thisLevel);

			thisLevel = nextLevel;
		}


		log(debug, "level bucket created, number of levels = " + levelBucket.size() );
		if (debug) { 
			for (i = 0; i < levelBucket.size(); i++) {
				log(debug, "Level " + i);
			
				SortedSet lev = (SortedSet) levelBucket.elementAt(i);
				iter = lev.iterator();
				while (iter.hasNext()) {
					EllipticalLayoutNode ln = (EllipticalLayoutNode) iter.next();
					log(debug, "-> id = " + ln.getVizId() + ", level = " + ln.level);
				}
			}
		} // if

		// Must run after the levels are set, because it follows only links to deeper levels.
		getRadialSubtreeSize( nodeC.getFocus(), nodeC, retNodes, new Hashtable(), new Hashtable() );

		// This assigns the field, so log(String) calls are silent from here on.
		debug = false;
		if (debug) { 
			log(debug, "=== after subtree calculation ===" );
			for (i = 0; i < levelBucket.size(); i++) {
				log(debug, "Level " + i);
				
				SortedSet lev = (SortedSet) levelBucket.elementAt(i);
				iter = lev.iterator();
				while (iter.hasNext()) {
					EllipticalLayoutNode ln = (EllipticalLayoutNode) iter.next();
					log(debug, "-> id = " + ln.getVizId() + ", subtreesize = " + ln.subtreeSize);
					if (ln.getDataNode() != null) {	
						VizAttributes vattr = graphD.getDataSource().getAttribute(ln.getDataNode());

						log(debug, "   with name:" + vattr.nodeD.getNodeContent(ContentType.LABEL) );
					}
				}
				log(debug, "=== after subtree calculation ===" );
			}
		} // if

		debug = false;
		log(debug, "=== laying out nodes ===" );

		setInOutLinkCoords();

		double xCoord = 0.0;
		double yCoord = 0.0;
		double rootxCoord = 0.0;
		double rootyCoord = 0.0;

		Rectangle2D.Double boundingRect = new Rectangle2D.Double();
		
		// the root is centered and owns the full circle
		lnode = (EllipticalLayoutNode) retNodes.get(nodeC.getFocus());
		lnode.alreadyProcessed = true;
		lnode.theta = 0.0;
		lnode.allottedAngle = 360.0;
	

		// Layout is computed at zoom 1.0; the ring drawing scales by zoom separately.
		double zoomFactor = 1.0;
		
		double lnodeWidth = lnode.myNodeDesc.getMeasurement(NodeDesc.MEASUREMENT_FULL_WIDTH, zoomFactor, Boolean.FALSE);
		double lnodeHeight = lnode.myNodeDesc.getMeasurement(NodeDesc.MEASUREMENT_FULL_HEIGHT, zoomFactor, Boolean.FALSE);

		// Places the root's top-left corner so that its centre sits at the topology centre; e.g.
		// width 800 and node width 40 give x 380.
		xCoord = graphD.getMeasurement(TopologyDesc.MEASUREMENT_TOPOLOGYWIDTH)/2 - lnodeWidth/2.0;
		yCoord = graphD.getMeasurement(TopologyDesc.MEASUREMENT_TOPOLOGYHEIGHT)/2 - lnodeHeight/2.0;		
		rootxCoord = xCoord;
		rootyCoord = yCoord;
		
		lnode.setCoords(rootxCoord, rootyCoord);

		// The bounding extents start as the root's own box and only grow as nodes are placed.
		double minXAcrossAllLvls = lnode.getCoordX();
		double maxXAcrossAllLvls = lnode.getCoordX() + lnodeWidth;

		double minYAcrossAllLvls = lnode.getCoordY();
		double maxYAcrossAllLvls = lnode.getCoordY() + lnodeHeight;
		
		double lastNodesTheta;
		double lastAllottedAngle;
		double allottedAngleUsedSoFar;

		double lnodeMaxX;
		double lnodeMaxY;

		iter = null;
		Iterator iter2 = null;


		// Levels run in order, so a parent's theta and wedge are set before its children use them.
		// Nodes of the same or a shallower level were already placed and are skipped.
		for (i = 0; i < levelBucket.size(); i++) {
			log(debug, "Laying out level " +  i);
			lastNodesTheta = 0.0;
			lastAllottedAngle = 0.0;

		    // should be a TREESET
			thisLevel = (SortedSet) levelBucket.elementAt(i);

			iter = thisLevel.iterator();
			while (iter.hasNext()) {
			   EllipticalLayoutNode curNode = (EllipticalLayoutNode) iter.next();
			   // Reset for each parent so its children tile that parent's wedge from its start.
			   allottedAngleUsedSoFar = 0.0;

			 	log(debug, "-> node " + curNode.getVizId());

				Hashtable linksOut = (Hashtable) nodeC.getVizlinksOut().get(curNode.getVizId());
				if (linksOut == null) { 
					continue;
				}

				SortedSet nodeSet = useComparatorToGetNodes(linksOut, retNodes);
				iter2 = nodeSet.iterator();

				while (iter2.hasNext()) {
		            EllipticalLayoutNode linkNode = (EllipticalLayoutNode) iter2.next();
			        if (linkNode.alreadyProcessed)  {
						continue;
			        }

					log(debug, "    > subtree = " + linkNode.subtreeSize);

					//----- ANGLE CALCULATION -----//
					// angle allotment is angle of parent * relative size to parent

					linkNode.allottedAngle = (curNode.allottedAngle * linkNode.subtreeSize/curNode.subtreeSize);
					
					// A child weighed under another parent keeps subtreeSize 0; it then gets one
					// unit's share, e.g. parent wedge 90 over weight 3 gives 30.
					if (linkNode.allottedAngle == 0.0) {
					    linkNode.allottedAngle = (curNode.allottedAngle / curNode.subtreeSize);
					}

					// alloted angle "centers" on parents allotted angle, 
					// to accomplish this the alloted angle needs to be 
					// divided by 2 on each side of the parent
					linkNode.theta = curNode.theta - curNode.allottedAngle/2.0 + allottedAngleUsedSoFar + linkNode.allottedAngle/2.0;
					log(debug, "lastNodesTheta:" + lastNodesTheta );
					log(debug, "lastAllottedAngle:" + lastAllottedAngle );
					
					log(debug, "linkNode.theta" + linkNode.theta );
					log(debug, "linkNode.allottedAngle:" + linkNode.allottedAngle );

					// find the coord position based on angle
					double linkNodeWidth = linkNode.myNodeDesc.getMeasurement(NodeDesc.MEASUREMENT_FULL_WIDTH, zoomFactor, Boolean.FALSE);
					double linkNodeHeight = linkNode.myNodeDesc.getMeasurement(NodeDesc.MEASUREMENT_FULL_HEIGHT, zoomFactor, Boolean.FALSE);

					// Centre on the ellipse, truncated to int, then shifted by half the box; e.g.
					// width 800, level 1, spacing 20, theta -135 gives 385 minus half width.
					// Negative sine moves the node up, since y grows downward.
					xCoord = 
						(int)(graphD.getMeasurement(TopologyDesc.MEASUREMENT_TOPOLOGYWIDTH)/2 + (linkNode.level * layoutD.getHorzLevelSpacing()) * Math.cos(toRadians(linkNode.theta))) 
							- linkNodeWidth/2.0;
					yCoord = 
						(int)(graphD.getMeasurement(TopologyDesc.MEASUREMENT_TOPOLOGYHEIGHT)/2 + (linkNode.level * layoutD.getVertLevelSpacing()) * Math.sin(toRadians(linkNode.theta))) 
							- linkNodeHeight/2.0;

					linkNode.setCoords(xCoord, yCoord);

					// Only allottedAngleUsedSoFar affects the next sibling; the other two are kept
					// for logging.
					lastNodesTheta = linkNode.theta;
					lastAllottedAngle = linkNode.allottedAngle;
					allottedAngleUsedSoFar += lastAllottedAngle;
					
					// makes the rectangle the size of all the nodes placed                                                            
					if (xCoord < minXAcrossAllLvls) {		
						log(debug, xCoord + " < minXAcrossAllLvls");
						minXAcrossAllLvls = xCoord;
						log(debug, "minXAcrossAllLvls:" + minXAcrossAllLvls);
					}
					
					lnodeMaxX = xCoord + linkNodeWidth;
					if (lnodeMaxX > maxXAcrossAllLvls) {
						log(debug, lnodeMaxX + " > maxXAcrossAllLvls");
						maxXAcrossAllLvls = lnodeMaxX;
						log(debug, "maxXAcrossAllLvls:" + maxXAcrossAllLvls);
					}
					
					if (yCoord < minYAcrossAllLvls) {		
						log(debug, yCoord + " < minYAcrossAllLvls");
						minYAcrossAllLvls = yCoord;
						log(debug, "minYAcrossAllLvls:" + minYAcrossAllLvls);
					}
					
					lnodeMaxY = yCoord + linkNodeHeight;
					if (lnodeMaxY > maxYAcrossAllLvls) {
						log(debug, lnodeMaxX + " > maxYAcrossAllLvls");
						maxYAcrossAllLvls = lnodeMaxY;	
						log(debug, "maxYAcrossAllLvls:" + maxYAcrossAllLvls);
					}
					// Keeps the field-based logs silent for the remaining placements.
					debug = false;

					linkNode.alreadyProcessed = true;
					log(debug, "    > placed at (" + xCoord + "," + yCoord + ")" );
					
				} //while linksOut
			} //while thisLevel
		} //for each level in levelbucket

		log(debug, "=== done laying out nodes ===" );	


		// Measures how far boxes stick out past the outermost ring, picks spacing so the counted
		// rings plus that overhang on both sides fill the topology size, then re-places every node
		// with its level and theta unchanged.
		if (layoutD.autoAdjustRadii) {
			log(debug, "   auto adjust radii kicking in..." );

			// 1. get max in horizontal and vertical dimension in the nodeC
			double halfWidth = (int)Math.round(rootxCoord + lnodeWidth/2.0);
			double halfHeight = (int)Math.round(rootyCoord + lnodeHeight/2.0);
			double radiusWidth = Math.round(layoutD.getHorzLevelSpacing());
			double radiusHeight = Math.round(layoutD.getVertLevelSpacing());

			double minRingX = halfWidth - (radiusWidth * (numRingsToDraw-1));
			double maxRingX = minRingX + (radiusWidth*2*(numRingsToDraw-1));

			double minRingY = halfHeight - (radiusHeight * (numRingsToDraw-1));
			double maxRingY = minRingY + (radiusHeight*2*(numRingsToDraw-1));
		
			double maxHorzDistancePastLastRing = 0;
			double otherCandidate = 0;

			log(debug, "minRingX:" + minRingX );
			log(debug, "maxRingX:" + maxRingX );
			
			// Overhang is the larger of the left and right overshoot, and stays 0 when all boxes
			// fall inside the ring.
			if (minRingX > minXAcrossAllLvls) {
				maxHorzDistancePastLastRing = minRingX - minXAcrossAllLvls;
			}


			if (maxXAcrossAllLvls > maxRingX) {
				otherCandidate = maxXAcrossAllLvls - maxRingX;
			}

			if (otherCandidate > maxHorzDistancePastLastRing) {
				maxHorzDistancePastLastRing = otherCandidate;
			}

			log(debug, "maxHorzDistancePastLastRing:" + maxHorzDistancePastLastRing );


			double maxVertDistancePastLastRing = 0.0;
			otherCandidate = 0.0;

			log(debug, "minRingY:" + minRingY );
			log(debug, "minRingY:" + minRingY );

			if (minRingY > minYAcrossAllLvls) {
				maxVertDistancePastLastRing = minRingY - minYAcrossAllLvls;
			}

			if (maxYAcrossAllLvls > maxRingY) {
				otherCandidate = maxYAcrossAllLvls - maxRingY;
			}

			if (otherCandidate > maxVertDistancePastLastRing) {
				maxVertDistancePastLastRing = otherCandidate;
			}

			// Adds a 2-unit margin on the vertical overhang only.
			maxVertDistancePastLastRing += 2;

			log(debug, "maxVertDistancePastLastRing:" + maxVertDistancePastLastRing );

			// 2. compute the level spacing so the rings fit in the window

			if (numRingsToDraw > 1) {
				log(debug, " numRingsToDraw (before) = " + numRingsToDraw + ", not count = " + layoutD.getAutoRadiusNotCount());
				// e.g. 4 rings and a not-count of 1 give 2 counted rings.
				int numRingsToCount = numRingsToDraw - layoutD.getAutoRadiusNotCount() - 1;

				if (numRingsToCount < 1) {
					numRingsToCount = 1;
				}

				log(debug, " numRingsToCount (after) = " + numRingsToCount);

				// Solves 2*count*spacing + 2*overhang = width; e.g. width 800, overhang 30 and 2
				// rings give 185.
				double newHorzLevelSpacing = (graphD.getMeasurement(TopologyDesc.MEASUREMENT_TOPOLOGYWIDTH) - (maxHorzDistancePastLastRing*2)) / (2*numRingsToCount);

				log(debug, "newHorzLevelSpacing:" + newHorzLevelSpacing);
				layoutD.setHorzLevelSpacing((int) Math.round(newHorzLevelSpacing));

				double newVertLevelSpacing = (graphD.getMeasurement(TopologyDesc.MEASUREMENT_TOPOLOGYHEIGHT) - (maxVertDistancePastLastRing*2)) / (2*numRingsToCount);
				log(debug, "newVertLevelSpacing:" + newVertLevelSpacing);
				layoutD.setVertLevelSpacing( (int) Math.round(newVertLevelSpacing));


				// 3. loop over all levels again and recalculate all coords
				iter = null;
				// Same formula as the first pass; the root's level 0 keeps it centred. Extents are
				// not updated here.
				for (i = 0; i < levelBucket.size(); i++) {
		            // should be a TREESET
					thisLevel = (SortedSet) levelBucket.elementAt(i);

					iter = thisLevel.iterator();
					while (iter.hasNext()) {
					  EllipticalLayoutNode curNode = (EllipticalLayoutNode)iter.next();
					  double curNodeWidth = curNode.myNodeDesc.getMeasurement(NodeDesc.MEASUREMENT_FULL_WIDTH, zoomFactor, Boolean.FALSE);
					  double curNodeHeight = curNode.myNodeDesc.getMeasurement(NodeDesc.MEASUREMENT_FULL_HEIGHT, zoomFactor, Boolean.FALSE);
					  curNode.setCoords(
						 (int)(graphD.getMeasurement(TopologyDesc.MEASUREMENT_TOPOLOGYWIDTH)/2 + (curNode.level * layoutD.getHorzLevelSpacing()) * Math.cos(toRadians(curNode.theta))) 
							- curNodeWidth/2.0,
						(int)(graphD.getMeasurement(TopologyDesc.MEASUREMENT_TOPOLOGYHEIGHT)/2 + (curNode.level * layoutD.getVertLevelSpacing()) * Math.sin(toRadians(curNode.theta))) 
							- curNodeHeight/2.0
					  );
					}
				}
			} //if
		} //if


		// The returned container receives the link tables taken from the input container.
		retNodeC.setVizData(retNodes);
		retNodeC.setVizlinksIn(nodeC.getVizlinksIn());
		retNodeC.setVizlinksOut(nodeC.getVizlinksOut());
		// Coordinates were computed at zoom 1.0, so the container is marked with that zoom.
		retNodeC.setZoomFactor(1.0);

		// Built from the first-pass extents.
		boundingRect.x = minXAcrossAllLvls;
		boundingRect.y = minYAcrossAllLvls;
		boundingRect.width = maxXAcrossAllLvls - minXAcrossAllLvls;
		boundingRect.height = maxYAcrossAllLvls - minYAcrossAllLvls;

		log(debug, "EllipticalLayout: about to set boundingrect:" + boundingRect);
		
		retNodeC.setBoundingRect( boundingRect );
		// The auto-adjust pass moved the nodes after the first pass measured them.
		if (layoutD.autoAdjustRadii) {
			retNodeC.computeBoundingRect();
		}

		return retNodeC;
	}


	/**
	 * Depth-first weight of a node: the sum of its deeper-level children's weights, or 1 when none
	 * are counted. e.g. root->A,B and A->C,D gives A 2, B 1 and root 3, and each node stores its
	 * result in subtreeSize.
	 */
	private double getRadialSubtreeSize(Object nodeId, NodeContainer nodeC, Hashtable retNodes, Hashtable alreadyProcessed, Hashtable placed) { 
		boolean debug = false;
	    double subtreeSize = 0.0;
		log(debug, "getRadialSubtreeSize(" + nodeId  + ")");

		EllipticalLayoutNode curNode = (EllipticalLayoutNode) retNodes.get(nodeId);
		EllipticalLayoutNode linkNode = null;

		Iterator iter2 = null;
		Object linkNodeId = null;

		// A second visit adds 0, so a shared descendant is counted only once.
		if (curNode.subtreeProcessed) {
			log(debug, "-> node already seen, returning 0" );
			return 0.0;
		} else {
			log(debug, "-> node " + nodeId + " not seen yet");
			curNode.subtreeProcessed = true;
		}
    
		Hashtable linksOut = (Hashtable) nodeC.getVizlinksOut().get(nodeId);
		if (linksOut != null) {
			// Only links out to deeper levels add to the subtree size

			log(debug, "-> node has " + linksOut.size() + " TYPES of links out from it");
			SortedSet nodeSet = useComparatorToGetNodes(linksOut, retNodes);
			iter2 = nodeSet.iterator();

			while (iter2.hasNext()) {
				linkNode = (EllipticalLayoutNode) iter2.next();
				linkNodeId = linkNode.getVizId();
				
				if (linkNode == null) {
				log(true, 
				  "linkNode is null, linkNodeId = " + "'" + linkNodeId + "'" +
				  ", curNodeId = " + "'" + nodeId + "'" + ", curNode is null = " + 
							  (curNode == null) );
				}
				
				// Only links to a deeper level are followed, so links back to the parent or
				// sideways cannot cause cycles.
				if (linkNode.level > curNode.level) {
					if (linkNode.subtreePlaced) {
						continue;
					}

					log(debug, "--> recursing on " + linkNodeId );
					// Marked before the recursion so that no other parent recurses into this node.
					linkNode.subtreePlaced = true;
					subtreeSize += getRadialSubtreeSize(linkNodeId, nodeC, retNodes, alreadyProcessed, placed);
				}
			}
		} else {
			log(debug, "-> node has NULL linksOut" );
		}
		
		// Leaves, and nodes whose children were all counted elsewhere, weigh 1, so every wedge is
		// non-zero.
		if (subtreeSize == 0.0) {
			log(debug, "-> at end, subtreesize = 0, setting to 1");
			subtreeSize = 1.0;
		}
		
		curNode.subtreeSize = subtreeSize;

		log(debug, "getRadialSubtreeSize(" + nodeId  + ") returns " + subtreeSize);
		return subtreeSize;
	}


	/**
	 * Gathers the targets of every link type into one set sorted by the same order as the level
	 * sets, so the placement loop visits siblings in a stable order.
	 */
	private SortedSet useComparatorToGetNodes(Hashtable linksOut, Hashtable vizData) {
		SortedSet sortedNodes = 
			Collections.synchronizedSortedSet(
				new TreeSet(new EllipticalLayoutNodeComparator()));
		
		if (linksOut == null) {
		   return sortedNodes;
		}
		
		log(debug, "-> node has " + linksOut.size() + " TYPES of links out from it");
		Enumeration typeEnum = linksOut.elements();
		Enumeration idEnum;
		Hashtable idHash;
		EllipticalLayoutNode linkNode;
		Object linkNodeId = null;

		while (typeEnum.hasMoreElements()) {
			idHash = (Hashtable) typeEnum.nextElement();

			log(debug, "-> node has " + idHash.size() + " LINKS of this type");
			idEnum = idHash.keys();

			while (idEnum.hasMoreElements()) {
				linkNodeId = idEnum.nextElement();

				log(debug, "-> linkNode = " + linkNodeId );

				// Looks up the layout node built during the breadth-first walk, so flags set on it
				// are visible to every caller.
				linkNode = (EllipticalLayoutNode) vizData.get(linkNodeId);
				sortedNodes.add(linkNode);
			}    
		}
		return sortedNodes;
	}


	/**
	 * Ordering for the level sets: data nodes by the data source's comparator, nodes without a data node sort
	 * last, ties broken by vizId hash. Returning 0 makes a TreeSet drop one of the two nodes, so
	 * ties are reported on the console.
	 */
	private class EllipticalLayoutNodeComparator implements Comparator {

		/**
		 * Node order supplied by the data source, fetched once when the comparator is built.
		 */
		Comparator dc;

		public EllipticalLayoutNodeComparator() {
			this.dc = graphD.getDataSource().getNodeComparator();
		}

		public int compare(Object o1, Object o2) {
			boolean debug = false;
			if (debug) {
				System.out.println("EllipticalLayoutNodeComparator compare..." );
			}

			EllipticalLayoutNode eln1 = (EllipticalLayoutNode)o1;
			EllipticalLayoutNode eln2 = (EllipticalLayoutNode)o2;

			Node o1DataNode = eln1.getDataNode();
			Node o2DataNode = eln2.getDataNode();

			int ret;
			
			// Nodes without a data node sort after those that have one.
			if (o1DataNode == null) {
				ret = 1;
			} else if (o2DataNode == null) {
				ret = -1;
			} else {
				ret = dc.compare( o1DataNode, o2DataNode );
			}

			// When the data order ties and the vizIds are different objects, the order falls back
			// to comparing their hashCodes.
			if (ret == 0) {
				if (eln1.getVizId() != eln2.getVizId()) {

					if ((eln1.getVizId()).hashCode() < (eln2.getVizId()).hashCode()) {
						ret = -1;
					} else {
						ret = 1;
					}
				}
			}

			if (ret == 0) {
				System.out.println("comparator found nodes to be equal");
				System.out.println(" '" + eln1.getVizId() + "' =?= " + "'" + eln2.getVizId() + "'");
			}
			return ret;
		}

		/**
		 * True only when both nodes have data nodes that the data source's comparator finds equal.
		 */
		public boolean equals(Object o1, Object o2) {
			System.out.println("EllipticalLayoutNodeComparator equals..." );

			EllipticalLayoutNode eln1 = (EllipticalLayoutNode)o1;
			EllipticalLayoutNode eln2 = (EllipticalLayoutNode)o2;

			Node o1DataNode = eln1.getDataNode();
			Node o2DataNode = eln2.getDataNode();


			if ((o1DataNode == null) || (o2DataNode == null)) {
				return false;
			} else 

			if ( dc.compare( o1DataNode, o2DataNode ) == 0 ) {
				return true;
			} else {
				return false;	
			}
		}
	}

}
