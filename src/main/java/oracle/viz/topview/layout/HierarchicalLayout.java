package oracle.viz.topview.layout;

import java.awt.geom.Rectangle2D;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.Vector;

import oracle.viz.nodenet.Link;
import oracle.viz.nodenet.LinkType;
import oracle.viz.nodenet.Node;
import oracle.viz.topview.ds.NodeContainer;
import oracle.viz.topview.ds.TopologyDataSource;
import oracle.viz.topview.ds.VizAttributes;
import oracle.viz.topview.types.ContentType;
import oracle.viz.topview.types.NodeDesc;
import oracle.viz.topview.types.TopologyDesc;
import oracle.viz.util.DoubleDimension;

/** Lays out the nodes reachable from the focus node as a tree of levels,
  * inserting dummy nodes for links that span more than one level.
  */
public class HierarchicalLayout extends LayoutManager {

    // ~ Constructor
    public HierarchicalLayout(TopologyDesc topD) {
        super(topD);
        layoutD = new HierarchicalLayoutDesc();
        super.layoutD = layoutD;
    }

    
  // ~ Fields
    boolean debug = false;
    HierarchicalLayoutDesc layoutD;
    int dummyId = -1;
    int blockRows = 1;
    int blockCols = 0;

  // ~ Methods

    // -----------------------------------------------------------------------
    /** prints string only if debugging is set on for this layout
      * 
      * @param   s   the string to print
      */
    private void log(String s) {
        log(debug, s);
    }

    // -----------------------------------------------------------------------
    /** prints string only if debugging is passed in as a parameter
      * 
      * @param   debug   boolean
      * @param   s   the string to print
      */
    private void log(boolean debug, String s) {
        if (debug) System.out.println("HierarchicalLayout: " + s);
    }    

    // -----------------------------------------------------------------------
    /** sets the Link endpts to use for hierarchical layout 
      */
    private void setInOutLinkCoords(){
        boolean debug = false;
        log(debug, "setInOutLinkCoords()");

        switch ( layoutD.getLayoutStyle() ) {
            case HierarchicalLayoutDesc.LAYOUT_VERTICAL_FROM_BOTTOM:
            // want links to start at top of source node, and end at bottom of dest node...
            graphD.getDefaultLinkDesc().setLinkAttribute(SRCLOC, TOP_CENTER_INNERWIDTH);
            graphD.getDefaultLinkDesc().setLinkAttribute(DESTLOC, BOTTOM_CENTER_INNERWIDTH);
              break;

            case HierarchicalLayoutDesc.LAYOUT_VERTICAL_FROM_TOP:
            // want links to start at bottom of source node, and end at top of dest node...
            graphD.getDefaultLinkDesc().setLinkAttribute(SRCLOC, BOTTOM_CENTER_INNERWIDTH);
            graphD.getDefaultLinkDesc().setLinkAttribute(DESTLOC, TOP_CENTER_INNERWIDTH);
              break;

            case HierarchicalLayoutDesc.LAYOUT_HORIZONTAL_FROM_LEFT:
            // want links to start at right of source node, and end at left of dest node...
            graphD.getDefaultLinkDesc().setLinkAttribute(SRCLOC, RIGHT_CENTER_INNERHEIGHT);
            graphD.getDefaultLinkDesc().setLinkAttribute(DESTLOC, LEFT_CENTER_INNERHEIGHT);
                break;
                
            case HierarchicalLayoutDesc.LAYOUT_HORIZONTAL_FROM_RIGHT:
            // want links to start at left of source node, and end at right of dest node...
            graphD.getDefaultLinkDesc().setLinkAttribute(SRCLOC, LEFT_CENTER_INNERHEIGHT);
            graphD.getDefaultLinkDesc().setLinkAttribute(DESTLOC, RIGHT_CENTER_INNERHEIGHT);
                break;
        
        } // end switch
    }    

    // -----------------------------------------------------------------------
    /* getNodeWidthWithTextInNode()
     *   if displaying attrib text in Node, then get width in Node width
     * @param n  -- the HierarchicalLayoutNode
     * @return   -- double in pixels
     */
    private double getNodeWidthWithTextInNode(HierarchicalLayoutNode n){
        boolean debug = false;
        log(debug, "getNodeWidthWithTextInNode");
        double zoomFactor = 1d;

        // With constant width per level, the cached level maximum is used, so this returns a value
        // only after fillInMaxNodeWidthHeight has run.
        if ( layoutD.getConstantNodeWidthInLevel() ) {
            return ( ((Double)levelToMaxNodeWidths.get(new Integer(n.level))).doubleValue() );
        } else {
            return ( n.myNodeDesc.getMeasurement(NodeDesc.MEASUREMENT_FULL_WIDTH, zoomFactor, 
                                                 Boolean.FALSE, Boolean.FALSE) );
        }
    }

    // -----------------------------------------------------------------------
    /* getNodeHeightWithTextInNode()
     *   if displaying attrib text in Node, then get height in Node height
     * @param n  -- the HierarchicalLayoutNode
     * @return   -- double in pixels
     */
    private double getNodeHeightWithTextInNode(HierarchicalLayoutNode n){
        boolean debug = false;
        log(debug, "getNodeHeightWithTextInNode");
        double zoomFactor = 1d;

        return ( n.myNodeDesc.getMeasurement(NodeDesc.MEASUREMENT_FULL_HEIGHT, zoomFactor, 
                                             Boolean.FALSE, Boolean.FALSE) );
    }

    // -----------------------------------------------------------------------------
    /** an Extent is our internal data structure...
      *
      * The Extent is a list of lists.  The Extent stores information about the 
      * flattened tree: specifically the bounding box of every Node (ellipse, etc.)
      * in the tree.  Created and used by layoutNodes()
      *
      */
    class Extent {
        int[] leftEdge;  // left edge for level
        int[] rightEdge; // right edge for level
        Vector[] nodes;  // nodes in level
        int maxNodesInExtentRow;  // currently sets the maximum # of hierarchical 
                                  //nodes that can fit in a single row
        int intermediateRightEdge; // keeps track of farthest right that anything
                                   // going from left-to-right, top-to-bottom can go
        int maxRightEdge;  // keeps track of farthest right that anything does go
        int lastRowNum;  // for knowing whether or not to start a brand new row
        boolean hasMoreRows;    // keeps track of whether or not there are more rows

        public Extent(int maxDepthOfExtent) {
            leftEdge = new int[maxDepthOfExtent];
            rightEdge = new int[maxDepthOfExtent];
            nodes = new Vector[maxDepthOfExtent];
            // maxNodesInExtentRow is set here but never read; row width comes from
            // getClusterLeafNodesMaxWidth.
            maxNodesInExtentRow = 3;
            lastRowNum = 0;
            hasMoreRows = false;
            for (int i=0; i < maxDepthOfExtent; i++) {
                nodes[i] = new Vector();
            }
        }
    }  // end class Extent

    // -----------------------------------------------------------------------------
    /** the hierarchicallayout node.
      *
      * note that this is internal data structure -- it does not appear in the
      * input or output
      */

    static class HierarchicalLayoutNode extends LayoutNode {
        int level;      // the level of the node in the hierarchy
        int highestParentLevel;  // the level of the highest parent of this node.
        int numChildren; // number of children descending from this node
        int subtreeSize;  // size of subtree
        boolean subtreeProcessed; //used per node
        boolean subtreePlaced;  //used per node
        String rank;
        int siblingNumber;
        Set ancestors;   // for keeping track of parents..., so that we can be 
                         // sure about not making cycles
                         // when adding dummy nodes
        int offset;  //used to keep track of x (or y) position offset from root 
                     // node for level.  x or y depends on whether HORIZONTAL 
                     // or VERTICAL is set
        HierarchicalLayoutNode parent;
        boolean firstElement;  // is this the first element at this level?
        boolean lastElement;   // is this the last element at this level?

        // these are for layout algorithm specifically, not geometric placement
        boolean inExtent;      // used to store whether or not node appears in an
                               // extent
        int extentRowNum; // used for tracking extent row
        private final HierarchicalLayout layout; // the enclosing layout

        // ~ Constructor
        public HierarchicalLayoutNode( HierarchicalLayout layout, 
                LayoutNodeContainer lnodeC, Node dataNode ) {
            super( lnodeC, dataNode );

            this.layout = layout;
            this.level = 0;
            highestParentLevel = -1;
            this.firstElement = false;
            this.lastElement = false;
            rank = null;
            subtreeSize = 0;
            subtreeProcessed = false;
            subtreePlaced = false;
            siblingNumber = 0;
            numChildren = 0;
            // ancestors holds viz ids, not nodes. It is checked when raising levels so that
            // dummies and level moves never create a cycle.
            ancestors = Collections.synchronizedSet( new HashSet() );
            parent = null;
            offset = 0;

            inExtent = false;
            extentRowNum = 0;
        }

      // ~ Methods 

        // -----------------------------------------------------------------------
        /* getNodeDims()
         * @return DoubleDimension of bounds for given hierarchical level
         */
        public DoubleDimension getNodeDims(double zoomFactor) {
            // Takes the largest width and height among all nodes sharing this node's level, so a
            // level is measured as one uniform slot.
            Hashtable vizLayoutNodes = lnodeC.getVizData();
            java.util.Enumeration layoutNodesEnum = vizLayoutNodes.elements();
            HierarchicalLayoutNode ln = null;
            double maxWidth = myNodeDesc.getMeasurement(NodeDesc.MEASUREMENT_WIDTH, zoomFactor, 
                                                        Boolean.FALSE, Boolean.FALSE);
            double maxHeight = myNodeDesc.getMeasurement(NodeDesc.MEASUREMENT_HEIGHT, zoomFactor, 
                                                         Boolean.FALSE, Boolean.FALSE);
            while (layoutNodesEnum.hasMoreElements()) {
                Object nextLayoutNode = layoutNodesEnum.nextElement();
                if (nextLayoutNode instanceof HierarchicalLayoutNode){
                  ln = (HierarchicalLayoutNode) nextLayoutNode;
                  if (ln.level == this.level){
                    double tempWidth = ln.myNodeDesc.getMeasurement(NodeDesc.MEASUREMENT_WIDTH, zoomFactor, 
                                                                 Boolean.FALSE, Boolean.FALSE);
                    double tempHeight = ln.myNodeDesc.getMeasurement(NodeDesc.MEASUREMENT_HEIGHT, zoomFactor, 
                                                                 Boolean.FALSE, Boolean.FALSE);
                    if (tempWidth > maxWidth){
                      maxWidth = tempWidth;
                    }
                    if (tempHeight > maxHeight){
                      maxHeight = tempHeight;
                    }
                  }
                }
            } // end while()
            return (new DoubleDimension(maxWidth, maxHeight));
        }
    } // end class HierarchicalLayoutNode

    // -----------------------------------------------------------------------
    /**  printAncestors(retNodes, n)
      */
    private void printAncestors(Hashtable retNodes, 
                                HierarchicalLayoutNode n){
        boolean debug = false;
        VizAttributes vattr = null;

        if (n.getDataNode() != null) {
            vattr = graphD.getDataSource().getAttribute(n.getDataNode());
            log(debug, "^^^^^^^^^^printAncestors:" +
                        vattr.nodeD.getNodeContent(ContentType.LABEL) +
                        "(" + n.getVizId() + ")^^^^^^^^^");
        } else {
            log(debug, "^^^^^^^^^^printAncestors:(" + n.getVizId() +
                        ")^^^^^^^^^");
        }
        if (n.ancestors == null){
            return;
        }
        Iterator iter = n.ancestors.iterator();
        while (iter.hasNext()) {
            Object id = iter.next();
            HierarchicalLayoutNode t = (HierarchicalLayoutNode) retNodes.get(id);
            if (t.getDataNode() != null){
                vattr = graphD.getDataSource().getAttribute(t.getDataNode());
                log(debug, vattr.nodeD.getNodeContent(ContentType.LABEL) +
                            "(" + id + ")");
            } else {
                log(debug, "no label associated with this id:" + id);
            }                
        }
        log(debug, "^^^^^^^^^^end printAncestors");
    } // end

    // -----------------------------------------------------------------------
    /** A LayoutDesc Object keeps information about the desired layout of the 
      * hierarchy.  These are the API parameters that the client with set on 
      * the LayoutManager
      */
    public static class HierarchicalLayoutDesc extends LayoutDesc {

      // ~ Constants
      // layoutMode
        /** Constant for setting the layout direction. Layout will be from left
          * to right. This is the default.
          */
        public static final int LAYOUT_HORIZONTAL_FROM_LEFT = 0;
        public static final int LAYOUT_HORIZONTAL = LAYOUT_HORIZONTAL_FROM_LEFT;

        /** Constant for setting the layout direction. Layout will be from right 
          * to left.
          */
        public static final int LAYOUT_HORIZONTAL_FROM_RIGHT = 1;

        /** Constant for setting the layout direction. Layout will be from top 
          * to bottom.
          */
        public static final int LAYOUT_VERTICAL_FROM_TOP = 2;
        public static final int LAYOUT_VERTICAL = LAYOUT_VERTICAL_FROM_TOP;

        /** Constant for setting the layout direction.  Layout will be from 
          * bottom to top
          */
        public static final int LAYOUT_VERTICAL_FROM_BOTTOM = 3;

        protected static final int AXIS_HORIZONTAL = 0;
        protected static final int AXIS_VERTICAL = 1;

      // ~ Fields
        /** If true node width is set equal to maximum width in a level. Otherwise
          * each node in the level can have different width. Default is false
          */
        boolean constantNodeWidthInLevel;

        /** A level in the layout is considered to be a set of nodes that have the
          * same depth. This variable stores the distance in pixels between two 
          * different levels
          */
        int betweenLevelSpacing;

        /** Distance in pixels between two nodes in the same level */
        int betweenNodeSpacing;

        /** Distance in pixels between two clusters. */
        int betweenClusterSpacing;

        /** When an edge spans more than one level, a series of dummy nodes are 
          * inserted to connect the edge between the source and target level. If 
          * it's true then some extra appropriate dummies are generated 
          * (Default is true)
          */
        boolean generateDummies;

        /** ClusterAllLeafNodes.
          */
        boolean clusterLeafNodes;

        /** the max width of a set of leaf-node children.
          */
        int clusterLeafNodesMaxWidth;

        /** if set to true then, each level is treated separately
          */
        boolean isCompact;

        int axis;
        
        int layoutStyle;

        /** Set the spacing between two nodes in the same level.
          * @param betweenNodeSpacing distance in pixels; negative values are ignored
          */
        public void setNodeSpacing (int betweenNodeSpacing) {
            if (betweenNodeSpacing >= 0) this.betweenNodeSpacing = betweenNodeSpacing;
        }

        /** Set the clustering spacing.
          * @param betweenClusterSpacing cluster between two clusters
          */
        public void setClusterSpacing(int betweenClusterSpacing) {
            if (betweenClusterSpacing >= 0) this.betweenClusterSpacing = betweenClusterSpacing;
        }        
       
        /** If its param is true then node width is set equal to maximum width in the level.
          * Otherwise different nodes in the same level can have their own size. Default is false
          */
        public void setConstantNodeWidthInLevel( boolean constNodeWidth ) {
            constantNodeWidthInLevel = constNodeWidth; 
        }

        /** If it's true then some appropriate dummy nodes are generated to span more than one
          * level edges
          */
        public void setGenerateDummies (boolean generateDummies) { 
            this.generateDummies = generateDummies; 
        }
        
        /** Set the betweenLevelSpacing = how much space between two different levels
          * (in the direction of the layout style)
          */
        public void setBetweenLevelSpacing (int betweenLevelSpacing) {
            if (betweenLevelSpacing >= 0) this.betweenLevelSpacing = betweenLevelSpacing; 
        }

        /** Set the layout style 
          * the direction nodes are laid out for the new addition.
          * @param layout style -- LAYOUT_HORIZONTAL_FROM_LEFT
          * @param layout style -- LAYOUT_HORIZONTAL_FROM_RIGHT
          * @param layout style -- LAYOUT_VERTICAL_FROM_TOP
          * @param layout style -- LAYOUT_VERTICAL_FROM_BOTTOM
          */
        public void setLayoutStyle(int layoutStyle) {
          // Each style sets a matching alignment and axis. An unknown value changes nothing.
          switch (layoutStyle) {
            case LAYOUT_HORIZONTAL_FROM_LEFT:
              setAlignment(ALIGN_LEFT);
              this.layoutStyle = layoutStyle;
              this.axis = HierarchicalLayoutDesc.AXIS_HORIZONTAL;
              break;
            case LAYOUT_HORIZONTAL_FROM_RIGHT:
              setAlignment(ALIGN_RIGHT);
              this.layoutStyle = layoutStyle;
              this.axis = HierarchicalLayoutDesc.AXIS_HORIZONTAL;
              break;
            case LAYOUT_VERTICAL_FROM_TOP:
              setAlignment(ALIGN_TOP);
              this.layoutStyle = layoutStyle;
              this.axis = HierarchicalLayoutDesc.AXIS_VERTICAL;
              break;
            case LAYOUT_VERTICAL_FROM_BOTTOM:
              setAlignment(ALIGN_BOTTOM);
              this.layoutStyle = layoutStyle;
              this.axis = HierarchicalLayoutDesc.AXIS_VERTICAL;
              break;
          } // end switch
        }

        /** set cluster leaf nodes
          */
        public void setClusterLeafNodes(boolean enabled){
          this.clusterLeafNodes = enabled;
        }

        /** setClusterLeafNodesMaxWidth
          */
        public void setClusterLeafNodesMaxWidth(int width){
          this.clusterLeafNodesMaxWidth = width;
        }

        /** setIsCompact
          * if set to true then, each level is treated separately
          */
        public void setIsCompact( boolean isCompact){
          this.isCompact = isCompact;
        }

      // ~ Query methods
        /** Returns this.clusterLeafNodes
          */
        public boolean getClusterLeafNodes(){
          return clusterLeafNodes;
        }
        
        /** Returns this.betweenNodeSpacing
          */
        public int getNodeSpacing() {
            return betweenNodeSpacing;
        }

        /** Returns this.betweenClusterSpacing
          */
        public int getClusterSpacing() {
            return betweenClusterSpacing;
        }
        
        /** Returns value of this.constantNodeWidthInLevel
          */
        public boolean getConstantNodeWidthInLevel() {
            return constantNodeWidthInLevel; 
        }

        /** It returns the value of generateDummies variable
          */
        public boolean getGenerateDummies() { 
            return generateDummies; 
        }

        /** It returns the distance in pixels between two different levels
          */
        public int getBetweenLevelSpacing() { 
            return betweenLevelSpacing; 
        }

        /** It returns the layout style -- LAYOUT_HORIZONTAL_FROM_LEFT,
          * LAYOUT_HORIZONTAL_FROM_RIGHT, LAYOUT_VERTICAL_FROM_TOP, or
          * LAYOUT_VERTICAL_FROM_BOTTOM
          */

        public int getLayoutStyle () {
            return this.layoutStyle;
        }

        /** It returns the axis (HORIZONTAL or VERTICAL)
          */
        public int getAxis() {
            return this.axis;
        }

        /** get the max width of leaf nodes cluster
          */
        public int getClusterLeafNodesMaxWidth(){
          return clusterLeafNodesMaxWidth;
        }

        /** get the value of the compact variable
          */
        public boolean getIsCompact() { 
            return isCompact; 
        }

      // ~ Constructor
        public HierarchicalLayoutDesc () 
        {
            setNodeSpacing(5);
            setClusterSpacing(10);
            setAlignment(ALIGN_LEFT);
            setGenerateDummies(true);
            setBetweenLevelSpacing(40);
            setClusterLeafNodesMaxWidth(200);
            setIsCompact(false);
            setLayoutStyle(LAYOUT_HORIZONTAL_FROM_LEFT);
            setConstantNodeWidthInLevel(false);
        }
    }


    // -------------------------------------------------------------------------
    /** makeNewVizLinks(vizLinks)
      *  utility function to copy vizlinks.  nec. because of Dummy generation
      */
    private Hashtable makeNewVizLinks(Hashtable vizLinks) {
        // Makes a deep copy three levels down (source id -> link type -> destination id -> Link)
        // so that rerouting dummies never changes the caller's maps. The Link objects themselves
        // are shared, not copied.
        boolean debug = false;
        java.util.Enumeration linkTypeToHashKeys;   
        java.util.Enumeration linkTypeToHashValues;   
        java.util.Enumeration srcIdToHashKeys;
        java.util.Enumeration srcIdToHashValues;
        java.util.Enumeration destIdToLinkKeys;
        java.util.Enumeration destIdToLinkValues;
        Hashtable linkTypeToHash;
        Hashtable destIdToLink;

        log(debug, "makeNewVizLinks");
        log(debug, "vizLinks:" + vizLinks);

        Hashtable NEW_vizLinks = new Hashtable();
        srcIdToHashKeys = vizLinks.keys();
        srcIdToHashValues = vizLinks.elements();
        while (srcIdToHashValues.hasMoreElements()) {
          
            Hashtable NEW_linkTypeToHash = new Hashtable();

            linkTypeToHash = (Hashtable) srcIdToHashValues.nextElement();    
            linkTypeToHashKeys = linkTypeToHash.keys();
            linkTypeToHashValues = linkTypeToHash.elements();
            while (linkTypeToHashValues.hasMoreElements()) {

                Hashtable NEW_destIdToLink = new Hashtable();

                destIdToLink = (Hashtable) linkTypeToHashValues.nextElement();
                destIdToLinkKeys = destIdToLink.keys();
                destIdToLinkValues = destIdToLink.elements();
                while (destIdToLinkValues.hasMoreElements()) {

                    // keys() and elements() of one Hashtable are enumerated in the same order, so
                    // pairing them step by step keeps each key with its value.
                    NEW_destIdToLink.put(destIdToLinkKeys.nextElement(), destIdToLinkValues.nextElement());

                } // end while()
                NEW_linkTypeToHash.put(linkTypeToHashKeys.nextElement(), NEW_destIdToLink);
            } // end while()
            NEW_vizLinks.put(srcIdToHashKeys.nextElement(), NEW_linkTypeToHash);
        } // end while()
        log(debug, "NEW_vizLinks:" + NEW_vizLinks);
        return NEW_vizLinks;
    }

  /** looked up by VizIdComparator */
  Hashtable retNodes = null;
  Hashtable vizNodes = null;
  public LayoutNodeContainer layoutNodes(NodeContainer nodeC) {

        boolean debug = false;
        log(debug, "layoutNodesNC -- BEGIN LAYOUTNODES() == HierarchicalWithOrder");

        log(debug, "layoutNodesNC -- " +
                    "nc:" + nodeC);

        LayoutNodeContainer retNodeC = new LayoutNodeContainer(graphD);

        Rectangle2D tempBounds = new Rectangle2D.Double();
        Hashtable retNodes = new Hashtable();  // stores lnodes at their respective 
                                               // level -- for retNodeC
        this.retNodes = retNodes;

        // This reads nodeC before the null check below, so a null nodeC fails here.
        vizNodes = nodeC.getVizData();        

        if (nodeC != null && nodeC.getFocus() != null) {
            log(debug, "layoutNodesNC: nodeC is not null...");

            log(debug, "layoutNodesNC -- about to makenewvizlinks");
            Hashtable retLinksIn = makeNewVizLinks(nodeC.getVizlinksIn());
            Hashtable retLinksOut = makeNewVizLinks(nodeC.getVizlinksOut());

            // keep track of the focus and depth
            retNodeC.setFocus(nodeC.getFocus());
            retNodeC.setDepth(nodeC.getDepth());

            log(debug, "focus = " + retNodeC.getFocus() + 
                       ", depth = " + retNodeC.getDepth());

            Vector levelBucket = new Vector();

            // Set the node dimension calc flag
            NodeDesc defNodeD = graphD.getDefaultNodeDesc();
            // The flag tells node measurement whether to use the per-level maximum width. It must
            // be set before any measurements are taken.
            defNodeD.setNodeAttribute(CALLOUT_LN_FOR_DIMS, 
                                      new Boolean(layoutD.getConstantNodeWidthInLevel()));
            
            // step 1: assign level to each node and place in nodes hash, 
            // and place node in levelbucket.
            levelizeNodes(nodeC, retNodeC, retNodes, retLinksIn, retLinksOut, 
                          levelBucket);

            // step 2: move nodes below their highest parent and add dummy
            // (connector) nodes for edges that span more than 1 level.
            if (layoutD.getGenerateDummies()) {
                addDummies_alt(retNodeC, retNodes, retLinksIn, retLinksOut, 
                               levelBucket, 
                               nodeC.getVizlinksOut());
            }

            // The containing map is published before measurement steps, presumably so node sizing
            // can see every node in the level.
            retNodeC.setVizData(retNodes);

            // step 3: for each level the max node width/height is determined,
            // and the x (or y) value where the level starts is computed.
            computeRootRelativePos(levelBucket);

            // step 4: merge the extents into one, bigger extent... 
            Extent bigExtent = createBigExtent(nodeC, retNodeC, retNodes, 
                                               retLinksIn, retLinksOut);

            // step 5: transfer the coords from the extent back to the nodes
            // by level.
            computeCoordsFromExtent(bigExtent);

            /* ----- * * ----- * * ----- * * ----- * * ----- * */

            debug = false;
            // print levelbucket out
            if (debug) {
              for (int i=0; i < levelBucket.size(); i++) {
                log(debug, "Level " + i);
                log(debug, "-------");

                Vector sortedLevel = (Vector) levelBucket.elementAt(i);
                Iterator iter = sortedLevel.iterator();
                while (iter.hasNext()) {
                  HierarchicalLayoutNode ln = (HierarchicalLayoutNode) iter.next();
                    log(debug, "-> id = " + ln.getVizId() + ", level = " + ln.level);
                    log(debug, "isDummy:" + ln.getIsDummy());
                    if (ln.getIsDummy() == false) {
                        VizAttributes vattr = graphD.getDataSource().getAttribute(ln.getDataNode());
                        log(debug, "   with name:" + vattr.nodeD.getNodeContent(ContentType.LABEL));
                        log(debug, "   and timestamp:" + ln.getDataNode().getAttribute(TopologyDataSource.TIMESTAMP_KEY));
                    }
                    log(debug, "-> subtreeSize = " + ln.subtreeSize);
                    if (ln.parent != null) {
                        log(debug, "   parent:" + ln.parent.getVizId());
                    }
                }
              }
            } // end if

            debug = false;
            // -----------------------------------------------------------
            // -----------------------------------------------------------
            // set the link type for connecting the links appropriately
            setInOutLinkCoords();
            
            retNodeC.setVizData(retNodes);
            retNodeC.setVizlinksIn(retLinksIn);
            retNodeC.setVizlinksOut(retLinksOut);

            retNodeC.setZoomFactor(1d);
        } // end if
        return retNodeC;
    }    

    // -----------------------------------------------------------------------
    /** fillInMaxNodeWidthHeight
      * @param levelBucket
      * @param levelToMaxNodeWidths
      * @param levelToMaxNodeHeights
      */
    private void fillInMaxNodeWidthHeight( Vector levelBucket,
                                           Hashtable levelToMaxNodeWidths,
                                           Hashtable levelToMaxNodeHeights  ){
        double maxWidth = 0d;
        double maxHeight = 0d;
        double zoomFactor = 1d;

        for (int i=0; i < levelBucket.size(); i++) {
          maxWidth = 0d;
          maxHeight = 0d;
          Vector sortedLevel = (Vector) levelBucket.elementAt(i);
          Iterator iter = sortedLevel.iterator();

          while (iter.hasNext()) {
            HierarchicalLayoutNode ln = (HierarchicalLayoutNode) iter.next();
            double width = 
                    ln.myNodeDesc.getMeasurement(NodeDesc.MEASUREMENT_FULL_WIDTH, zoomFactor, 
                                                 Boolean.FALSE, null);
            double height = 
                    ln.myNodeDesc.getMeasurement(NodeDesc.MEASUREMENT_FULL_HEIGHT, zoomFactor, 
                                                 Boolean.FALSE, null);
            if ( width > maxWidth ){
              maxWidth = width;
            }
            if ( height > maxHeight ) {
              maxHeight = height;
            }
          } // end while()

          levelToMaxNodeWidths.put(new Integer(i), new Double(maxWidth));
          levelToMaxNodeHeights.put(new Integer(i), new Double(maxHeight));

        } // end for

    } // end fillInMaxNodeWidthHeight

    // -----------------------------------------------------------------------
    /** isLeafBlockParent(HierarchicalLayoutNode parentNode)
      * determines whether the passed-in Node has all leaf-nodes for child nodes
      * @param parentNode -- HierarchicalLayoutNode to test
      */
    private boolean isLeafBlockParent(HierarchicalLayoutNode parentNode){

      // A node counts as a leaf-block parent when its subtree size equals its number of direct
      // children.
      if ( parentNode.numChildren == parentNode.subtreeSize ) {
        return true;

      } else {
        return false;
      }
    } // end isLeafBlockParent

    // -----------------------------------------------------------------------
    /** getLeafBlockRow(int blockCounter)
      * @param blockCounter -- is the child count
      */
    private int getLeafBlockRow(int blockCounter){

      // This uses blockRows and blockCols; blockCols is 0 by default, so getLeafBlockCol divides
      // by zero unless it is set.
      return blockCounter%blockRows;
    } // end getLeafBlockRow

    // -----------------------------------------------------------------------
    /** getLeafBlockCol(int blockCounter)
      * @param blockCounter -- is the child count
      */
    private int getLeafBlockCol(int blockCounter){

      return blockCounter/blockCols;
    } // end getLeafBlockCol

    // -----------------------------------------------------------------------
    /** levelizeNodes -- step 1 of converting NodeContainer
      * desc into LayoutNodes.  Creates the root node and calls assignLevels,
      * which is responsible for figuring out the levels of the nodes...
      * @param nodeC         desc of input -- to be converted to LayoutNodeC
      * @param retNodeC      LayoutNodeContainer that is returned at the end of
      *                      the layoutNodes function call
      * @param retNodes      map of vizId to layout node
      * @param retLinksIn    hash for in-links of LayoutNodeC 
      * @param retLinksOut   hash for out-links of LayoutNodeC
      * @param levelBucket   receives the nodes of each level
      */
    private void levelizeNodes(NodeContainer nodeC, LayoutNodeContainer retNodeC,
                               Hashtable retNodes, Hashtable retLinksIn, 
                               Hashtable retLinksOut, Vector levelBucket){
        boolean debug = false;
        int curLevel = 0;
        // The focus node is the root at level 0. Every other node is placed by depth-first
        // traversal of out-links.
        Object rootVizId = nodeC.getFocus();
        Node rootDataNode = (Node) nodeC.getVizData().get(rootVizId);
        HierarchicalLayoutNode root = new HierarchicalLayoutNode(this, retNodeC,
                                                                 rootDataNode);
        root.setVizId(rootVizId);
        root.level = curLevel;
        retNodes.put(root.getVizId(), root);

        Hashtable nodesToAdd = new Hashtable();
        addNodeIntoLevelHash(nodesToAdd, 0, root);

        assignLevels(curLevel+1, root, nodeC, retNodeC, retLinksIn,
                           retLinksOut, retNodes, nodesToAdd);
        addNodesToLevelBucket(levelBucket, nodesToAdd);
    } // end levelizeNodes()

    // -----------------------------------------------------------------------
    /** assignLevels ---  
      * step 1.1 of converting NodeContainer desc into LayoutNodes
      * @param curLevel      current level we're working at...
      * @param n             pointer to current node
      * @param nodeC         desc of input -- to be converted to LayoutNodeC
      * @param retNodeC      LayoutNodeContainer that is returned at the end of
      *                      the layoutNodes function call
      * @param retLinksIn    hash for in-links of LayoutNodeC 
      * @param retLinksOut   hash for out-links of LayoutNodeC
      * @param retNodes      map of vizId to layout node
      * @param nodesToAdd    map of level to sorted set of nodes
      */
    private void assignLevels(int curLevel, HierarchicalLayoutNode n, 
                              NodeContainer nodeC, LayoutNodeContainer retNodeC, 
                              Hashtable retLinksIn, 
                              Hashtable retLinksOut, Hashtable retNodes,
                              Hashtable nodesToAdd){
        boolean debug = false;

        log(debug, "assignLevels -- node vizId:" + n.getVizId());

        /* retLinksOut is a Hashtable with:
                keys are link types, values are relnHash
                relnHash has keys:id, values:linkVizData */
        Hashtable linksOut = (Hashtable) retLinksOut.get(n.getVizId());
        log(debug, "node vizid:" + n.getVizId() + ", linksOut is:" + linksOut);

        n.numChildren = 0;
        java.util.Enumeration typeEnum = null;
        java.util.Enumeration idEnum = null;
        Hashtable idHash = null;
        if (linksOut != null) {
            Object linkNodeId = null;
            Node dataNode = null;
            SortedSet nodeSet = null;
            Iterator iter = null;
            HierarchicalLayoutNode linkNode = null;
            boolean firstElement = true;

            // there can sometimes be no linksout...
            typeEnum = linksOut.elements();
            idEnum = null;
            idHash = null;

            while (typeEnum.hasMoreElements()) {

                idHash = (Hashtable) typeEnum.nextElement();
                idEnum = idHash.keys();
                // numChildren counts every out-link, including targets already placed elsewhere.
                n.numChildren += idHash.size();

                while (idEnum.hasMoreElements()) {

                    linkNodeId = idEnum.nextElement();
                    dataNode = (Node) nodeC.getVizData().get(linkNodeId);

                    // check to see whether or not node is already in nodes hash
                    if (!retNodes.containsKey(linkNodeId)) {

                        linkNode = new HierarchicalLayoutNode(this, retNodeC, 
                                                              dataNode);
                        linkNode.setVizId(linkNodeId);
                        linkNode.parent = n;
                        linkNode.highestParentLevel = n.level; // lvl of parent.

                        linkNode.level = curLevel;
                        
                        linkNode.firstElement = true;
                        firstElement = false;

                        linkNode.ancestors.addAll(n.ancestors);
                        linkNode.ancestors.add(n.getVizId());
        
                        retNodes.put(linkNodeId, linkNode);
                        addNodeIntoLevelHash(nodesToAdd, curLevel, linkNode);
                        assignLevels(curLevel+1, linkNode, 
                                           nodeC, retNodeC,
                                           retLinksIn, retLinksOut, retNodes,
                                           nodesToAdd);
                    } else {
                        // we've already got this node, so we want to adjust the
                        // level, keeping track of the highest parent...

                        linkNode = (HierarchicalLayoutNode) retNodes.get(linkNodeId);
                        if ((n.level > linkNode.highestParentLevel) && linkNode != n &&
                                    !n.ancestors.contains(linkNode.getVizId())){
                            linkNode.highestParentLevel = n.level;
                        }
                    }
                } // end while (idEnum)
            } // end while (typeEnum)
        } // end if linksOut != null
    } // end assignLevels

    // -------------------------------------------------------------------------
    /* printExtent(ext)
     * for debugging the extent structure
     * @param  ext   the extent
     */
    private void printExtent(Extent ext) {
        boolean debug = false;

        log(debug, "printExtents");
        for (int i=0; i < ext.nodes.length; i++) {
            log(debug, "Level " + i);
            log(debug, "-------");
            log(debug, "  leftEdge:" + ext.leftEdge[i]);
            log(debug, "  rightEdge:" + ext.rightEdge[i]);
            log(debug, "  nodes");
            Vector nodeVect = ext.nodes[i];
            for (int j=0; j < nodeVect.size(); j++) {
                HierarchicalLayoutNode curNode = (HierarchicalLayoutNode) nodeVect.elementAt(j);
                NodeDesc nodeD = curNode.getLayoutNodeDesc();
                log(debug, "     name:" + nodeD.getNodeContent(ContentType.LABEL));
                log(debug, "     row:" + curNode.extentRowNum);
                
                int finalCoord = ext.leftEdge[i] + curNode.offset;
            }
        }
    } // end printExtent()

    // ------------------------------------------------------------------------
    /** computeCoordsFromExtent
      * @param ext   -- the final Extent to use to retrieve coords from
      */
    private void computeCoordsFromExtent(Extent ext){
      boolean debug = false;
      double x, y = 0d;

      log(debug, "computeCoordsFromExtent");

      double lastWidth = 0d;
      double lastHeight = 0d;
      for (int i=0; i < ext.nodes.length; i++) {
          int leftEdge = ext.leftEdge[i];
          // for each level...
          Vector nodeVect = ext.nodes[i];

          // even if we are going left-to-right, this will still point
          // at the left edge...
          for (int j=0; j < nodeVect.size(); j++) {

              HierarchicalLayoutNode curNode = (HierarchicalLayoutNode) nodeVect.elementAt(j);
              double xmin = 0d;
              double xmax = 0d;
              double ymin = 0d;
              double ymax = 0d;
              
              // Need to adjust the position of the node using offset and
              //  the extentRowNum
              switch (layoutD.getLayoutStyle()) {
                  case HierarchicalLayoutDesc.LAYOUT_HORIZONTAL_FROM_LEFT:
                        // Along the layout axis a node starts at its level's position. Across it,
                        // the position is the extent left edge plus the node offset. Packed leaf
                        // rows step outward one node-size per row.
                        x = ((Double) levelToInitialXValue.get(new Integer(curNode.level))).doubleValue();
                        lastWidth = getNodeWidthWithTextInNode(curNode);
                        y = leftEdge + curNode.offset;
                        if (curNode.extentRowNum > 0) {
                            x += curNode.extentRowNum * lastWidth;
                        }
                        curNode.setCoords(x, y);
                      break;

                  case HierarchicalLayoutDesc.LAYOUT_HORIZONTAL_FROM_RIGHT:
                        x = ((Double) levelToInitialXValue.get(new Integer(curNode.level))).doubleValue();
                        lastWidth = getNodeWidthWithTextInNode(curNode);
                        y = leftEdge + curNode.offset;
                        if (curNode.extentRowNum > 0) {
                            x -= curNode.extentRowNum * lastWidth;
                        }
                        curNode.setCoords(x, y);
                      break;

                  case HierarchicalLayoutDesc.LAYOUT_VERTICAL_FROM_TOP:
                        x = leftEdge + curNode.offset;
                        lastHeight = getNodeHeightWithTextInNode(curNode);
                        y = ((Double) levelToInitialYValue.get(new Integer(curNode.level))).doubleValue();
                        if (curNode.extentRowNum > 0) {
                            y += curNode.extentRowNum * lastHeight;
                        }
                        curNode.setCoords(x, y);
                      break;

                  case HierarchicalLayoutDesc.LAYOUT_VERTICAL_FROM_BOTTOM:
                        x = leftEdge + curNode.offset;
                        lastHeight = getNodeHeightWithTextInNode(curNode);
                        y = ((Double) levelToInitialYValue.get(new Integer(curNode.level))).doubleValue();
                        if (curNode.extentRowNum > 0) {
                            y -= curNode.extentRowNum * lastHeight;
                        }
                        curNode.setCoords(x, y);
                      break;

              } // end switch
          } // end for j
      } // end for i

    } // end computeCoordsFromExtent

    Hashtable levelToInitialXValue = new Hashtable();
    Hashtable levelToInitialYValue = new Hashtable();
    Hashtable levelToMaxNodeWidths = new Hashtable();
    Hashtable levelToMaxNodeHeights = new Hashtable();
    /** computeRootRelativePos -- compute the x or y start of the level for
      * horizontal or vertical layout
      * @param levelBucket -- Vector buckets of HierarchicalLayoutNodes per level
      */
    private void computeRootRelativePos(Vector levelBucket){
      int minSpaceBetweenLevels = layoutD.getBetweenLevelSpacing();
      int leftAlignmentPadding = layoutD.getNodeSpacing();
      int rightAlignmentPadding = layoutD.getNodeSpacing();
      int topAlignmentPadding = layoutD.getClusterSpacing();
      
      fillInMaxNodeWidthHeight(levelBucket, levelToMaxNodeWidths,
                               levelToMaxNodeHeights);

      switch (layoutD.getLayoutStyle()) {
        case HierarchicalLayoutDesc.LAYOUT_HORIZONTAL_FROM_LEFT:
            // base case.
            levelToInitialXValue.put(new Integer(0), new Double(0));
            // Levels along the axis are spaced cumulatively: each level starts after the previous
            // one's start, plus that level's widest node, plus the spacing. Example: widths 80 and
            // 60, spacing 40 gives starts 0, 120 and 220.
            for (int w = 1; w < levelToMaxNodeWidths.size(); w++){  // each level
                levelToInitialXValue.put(new Integer(w), 
                                new Double(minSpaceBetweenLevels +
                                ((Double) levelToMaxNodeWidths.get(new Integer(w-1))).doubleValue() +
                                ((Double) levelToInitialXValue.get(new Integer(w-1))).doubleValue()));
            }
          break;

        case HierarchicalLayoutDesc.LAYOUT_HORIZONTAL_FROM_RIGHT:
            // base case...
            levelToInitialXValue.put(new Integer(0), new Double(0));
            // Right-to-left subtracts the current level's width, so each level's right side sits
            // the spacing away from the previous level's start.
            for (int w = 1; w < levelToMaxNodeWidths.size(); w++){  // each level
                levelToInitialXValue.put(new Integer(w), 
                              new Double(((Double) levelToInitialXValue.get(new Integer(w-1))).doubleValue() - 
                              minSpaceBetweenLevels -
                              ((Double) levelToMaxNodeWidths.get(new Integer(w))).doubleValue() ) );
            }
          break;

        case HierarchicalLayoutDesc.LAYOUT_VERTICAL_FROM_TOP:
            // base case...
            levelToInitialYValue.put(new Integer(0), new Double(0));
            for (int w = 1; w < levelToMaxNodeHeights.size(); w++){  // each level
                levelToInitialYValue.put(new Integer(w),
                                         new Double(minSpaceBetweenLevels +
                                ((Double) levelToMaxNodeHeights.get(new Integer(w-1))).doubleValue() +
                                ((Double) levelToInitialYValue.get(new Integer(w-1))).doubleValue()));
            }
          break;

        case HierarchicalLayoutDesc.LAYOUT_VERTICAL_FROM_BOTTOM:
            // base case...
            levelToInitialYValue.put(new Integer(0), new Double(0));
            for (int w = 1; w < levelToMaxNodeHeights.size(); w++){  // each level
                levelToInitialYValue.put(new Integer(w),
                                         new Double(((Double) levelToInitialYValue.get(new Integer(w-1))).doubleValue() - 
                              minSpaceBetweenLevels -
                              ((Double) levelToMaxNodeHeights.get(new Integer(w))).doubleValue() ) );
            }
          break;
      } // end switch

      debug = false;
      log(debug, "levelToInitialXValue:" + levelToInitialXValue);
      log(debug, "levelToInitialYValue:" + levelToInitialYValue);
      debug = false;
    } // end computeRootRelativePos()

    // -----------------------------------------------------------------------
    /**  createBigExtent(nodeC, retNodeC, retNodes, retLinksIn, retLinksOut)
      *
      *  calls createExtents(), which creates extents for all nodes in the
      *  root-node's tree.
      *
      * @param nodeC         desc of input -- to be converted to LayoutNodeC
      * @param retNodeC      LayoutNodeContainer that is returned at the end of
      *                      the layoutNodes function call
      * @param retNodes      map of vizId to layout node
      * @param retLinksIn    hash for in-links of LayoutNodeC 
      * @param retLinksOut   hash for out-links of LayoutNodeC
      */
     private Extent createBigExtent(NodeContainer nodeC, 
                                   LayoutNodeContainer retNodeC, 
                                   Hashtable retNodes, 
                                   Hashtable retLinksIn, Hashtable retLinksOut){
        boolean debug = false;

     log(debug, "------------------------------");
     log(debug, "createBigExtent");

        int curLevel = 0;
        Object rootVizId = nodeC.getFocus();
     log(debug, "rootVizId:" + rootVizId);
        Node rootDataNode = (Node) nodeC.getVizData().get(rootVizId);
        HierarchicalLayoutNode root = (HierarchicalLayoutNode) retNodes.get(rootVizId);
        Extent myExtent = createExtents(curLevel+1, root, nodeC, retNodeC, 
                                    retLinksIn, retLinksOut, retNodes);
        return myExtent;
     } // end createBigExtent

    // ----------------------------------------------------------------------------
    /** creates a new extent for the given node, and merges its children
      * bounding boxes into the extent, recursively.
      *
      * @param  curLevel     from which level we are starting to look...
      * @param  n            the node to find extent of.
      * @param  nodeC        desc of input -- to be converted to LayoutNodeC
      * @param  retNodeC     LayoutNodeContainer that is returned at the end of
      *                      the layoutNodes function call
      * @param  retLinksIn   hash for in-links of LayoutNodeC 
      * @param  retLinksOut  hash for out-links of LayoutNodeC
      * @return ext          the extent of the given node layed out in a tree.
      *
      */
    private Extent createExtents(int curLevel, HierarchicalLayoutNode n, 
                              NodeContainer nodeC, LayoutNodeContainer retNodeC, 
                              Hashtable retLinksIn, Hashtable retLinksOut, 
                              Hashtable retNodes) {
        boolean debug = false;

        log(debug, "createExtents");
        log(debug, "node vizId:" + n.getVizId());

        Hashtable linksOut = (Hashtable) retLinksOut.get(n.getVizId());
        log(debug, " linksOut is:" + linksOut);

        Vector sortedNodes = new Vector();
        Extent myExtent = null; 
        
        if (linksOut != null) {
            Object nodeVizId = null;
            Node dataNode = null;
            SortedSet nodeSet = null;
            Iterator iter = null;

            Extent myChildExtent = null;  // current PARENT node's extent
            Extent tempExtent = null;  // for temp storage for child nodes' extent

            nodeSet = useComparatorToGetNodes(linksOut, nodeC.getVizData());
            HierarchicalLayoutNode linkNode = null;
            boolean firstElement = true;

            // put this lns in sorted order so that in creating the extent
            // it will already be sorted....
            iter = nodeSet.iterator();
            while (iter.hasNext()) {  // lnNode at curLevel+1
                nodeVizId = iter.next();
                dataNode = (Node) nodeC.getVizData().get(nodeVizId);
                linkNode = (HierarchicalLayoutNode) retNodes.get(nodeVizId);

                // A child is laid out only once, the first time it is reached, and only on the
                // level just below its parent. Nodes with several parents, or links going back up
                // a level or down several, are not counted twice.
                if ( linkNode.inExtent == false && linkNode.level == n.level + 1) {
                        log(debug, "about to call createExtents on child");
                        tempExtent = createExtents(curLevel+1, linkNode, nodeC, retNodeC,
                                          retLinksIn, retLinksOut, retNodes);
                        log(debug, "about to merge the newly created child extent w" +
                                   "ith the tempExtent..");
                        myChildExtent = mergeExtents(myChildExtent, tempExtent);    
                }
            } // end while
            debug = false;
            // now myChildExtent represents all of current node's children...
            log(debug, "adding parent in...");
            // Every child was already in an extent or sat at a level not below n, so n is handled
            // as a leaf.
            if ( myChildExtent == null ) {
                // leaf node...
                myChildExtent = new Extent(n.level+1);
                myChildExtent.nodes[n.level].addElement(n);
                n.inExtent = true;

                myChildExtent.leftEdge[n.level] = 0;
                log(debug, "leaf node, leftEdge = 0");

                switch ( layoutD.getAxis() ) {
                    case HierarchicalLayoutDesc.AXIS_HORIZONTAL:
                        myChildExtent.rightEdge[n.level] = 
                            (int) Math.round(getNodeHeightWithTextInNode(n));
                        break;
                    case HierarchicalLayoutDesc.AXIS_VERTICAL:
                        myChildExtent.rightEdge[n.level] = 
                            (int) Math.round(getNodeWidthWithTextInNode(n));
                        break;
                }
                myExtent = myChildExtent;
            } else {
                // figure out how to shift the extent that's coming up 
                // from the tree...
                myChildExtent.nodes[n.level].addElement(n);
                n.inExtent = true;

                // you're a very special case if you have only 1 child at the next
                // level down...
                // thus, if we have more than 1, center over the children
                if (myChildExtent.nodes[n.level+1].size() > 1) {

                    log(debug, "myChildExtent.nodes[" +
                                (n.level+1) + "].size() > 1");
                    // The parent is centred over the span of its children: the midpoint of the
                    // child level, minus half the parent's own size. Example: children from 0 to
                    // 100, parent width 40 gives leftEdge 30.
                    myChildExtent.leftEdge[n.level] = (int) Math.round((myChildExtent.rightEdge[n.level+1] + 
                                myChildExtent.leftEdge[n.level+1])/2d);
                    
                    // When the child level was wrapped into rows and is the deepest level,
                    // maxRightEdge is included so the parent centres over the widest row. The
                    // formula adds leftEdge twice because maxRightEdge is measured from the left
                    // edge.
                    if ((myChildExtent.hasMoreRows == true) 
                            && (myChildExtent.nodes.length == (n.level+2))){
                        myChildExtent.leftEdge[n.level] = (int) Math.round((myChildExtent.leftEdge[n.level+1] + 
                                myChildExtent.maxRightEdge + 
                                myChildExtent.leftEdge[n.level+1])/2d);
                    }
                                  
                    switch ( layoutD.getAxis() ) {
                        case HierarchicalLayoutDesc.AXIS_HORIZONTAL:
                            myChildExtent.leftEdge[n.level] = myChildExtent.leftEdge[n.level] - 
                                (int) Math.round(getNodeHeightWithTextInNode(n)/2d);
                            break;
                        case HierarchicalLayoutDesc.AXIS_VERTICAL:
                            myChildExtent.leftEdge[n.level] = myChildExtent.leftEdge[n.level] - 
                                (int) Math.round(getNodeWidthWithTextInNode(n)/2d);
                            break;
                    }

                } else {
                    log(debug, "myChildExtent.nodes[" + 
                                (n.level+1) + "].size() == 1");
                    // grab the only child
                    HierarchicalLayoutNode childNode = (HierarchicalLayoutNode) 
                                                myChildExtent.nodes[n.level+1].elementAt(0);

                    switch ( layoutD.getAxis() ) {
                        case HierarchicalLayoutDesc.AXIS_HORIZONTAL:
                            // With a single child, both centres line up: the parent's left edge
                            // sits half the size difference left of the child's.
                            myChildExtent.leftEdge[n.level] = myChildExtent.leftEdge[n.level+1] -
                                (int) Math.round((getNodeHeightWithTextInNode(n) - 
                                   getNodeHeightWithTextInNode(childNode))/2d);
                            break;
                        case HierarchicalLayoutDesc.AXIS_VERTICAL:
                            myChildExtent.leftEdge[n.level] = myChildExtent.leftEdge[n.level+1] -
                                (int) Math.round((getNodeWidthWithTextInNode(n) - 
                                   getNodeWidthWithTextInNode(childNode))/2d);
                            // just in case it's negative.
                            if (myChildExtent.leftEdge[n.level] < 0){
                                int delta = -1 * myChildExtent.leftEdge[n.level];
                                for (int i=n.level; i < myChildExtent.leftEdge.length; i++) {
                                    myChildExtent.leftEdge[i] = myChildExtent.leftEdge[i] +
                                                  delta;
                                }
                            }
                            break;
                    }
                }
                
                switch ( layoutD.getAxis() ) {
                    case HierarchicalLayoutDesc.AXIS_HORIZONTAL:
                        myChildExtent.rightEdge[n.level] = myChildExtent.leftEdge[n.level] +
                                (int) Math.round(getNodeHeightWithTextInNode(n));
                        break;
                    case HierarchicalLayoutDesc.AXIS_VERTICAL:
                        myChildExtent.rightEdge[n.level] = myChildExtent.leftEdge[n.level] +
                        (int) Math.round(getNodeWidthWithTextInNode(n));
                        break;
                }

                log(debug, "myChildExtent.leftEdge[" + n.level +
                            "] = " + myChildExtent.leftEdge[n.level]);
                log(debug, "myChildExtent.rightEdge[" + n.level +
                            "] = " + myChildExtent.rightEdge[n.level]);
                myExtent = myChildExtent;
            }
        } else {
            // leaf node...
            debug = false;
            log(debug, "this is a leaf node.  about to create extent of depth:" + (n.level+1));
            myExtent = new Extent((n.level+1));
            myExtent.nodes[n.level].addElement(n);
            n.inExtent = true;

            myExtent.leftEdge[n.level] = 0; // start at 0
            log(debug, "leaf node, leftEdge = 0");
            
            switch ( layoutD.getAxis() ) {
                case HierarchicalLayoutDesc.AXIS_HORIZONTAL:
                    myExtent.rightEdge[n.level] = (int) Math.round(getNodeHeightWithTextInNode(n));
                    break;
                case HierarchicalLayoutDesc.AXIS_VERTICAL:
                    myExtent.rightEdge[n.level] = (int) Math.round(getNodeWidthWithTextInNode(n));
                    break;
            }
            
            log(debug, "leftEdge: " + myExtent.leftEdge[n.level] + 
                ", rightEdge:" + myExtent.rightEdge[n.level]);
        } 
        
        debug = false;

        return myExtent;
    } // end createExtents()

    // -----------------------------------------------------------------------
    /** for a given Hash of links out of some parent, this function returns a
      * sorted set of the child vizIds, ordered by their data nodes
      * @param linksOut    current Hash of children to some parent
      * @param vizData    current nodes of the tree
      *
      */
    private SortedSet useComparatorToGetNodes(Hashtable linksOut, Hashtable vizData) {
        boolean debug = false;
        SortedSet sortedNodes = 
                Collections.synchronizedSortedSet(new TreeSet((Comparator) new VizIdComparator()));

        Node n = null;
        if (linksOut != null) {
            log(debug, "-> node has " + linksOut.size() + " TYPES of links out from it");
            java.util.Enumeration typeEnum = linksOut.elements();
            java.util.Enumeration idEnum = null;
            Hashtable idHash = null;
            Object linkNodeId = null;

            // add all the nodes at the next level down to the sorted set
            while (typeEnum.hasMoreElements()) {
                idHash = (Hashtable) typeEnum.nextElement();
                log(debug, "-> node has " + idHash.size() + " LINKS of this type");
                idEnum = idHash.keys();
                while (idEnum.hasMoreElements()) {
                    linkNodeId = idEnum.nextElement();
                    log(debug, "-> linkNode = " + linkNodeId);
                    sortedNodes.add(linkNodeId);
                } // end while
            } // end while
            return sortedNodes;
        } else {
            return sortedNodes;
        }
    } // end useComparatorToGetNodes

    // ----------------------------------------------------------------------------
    /** moveExtent
      *  child can be an entire tree.  doesn't change the offsets of the nodes within
      *  the tree.  Modifies the edges, not offsets.
      * @param  curExtent   the extent of the child
      * @param  d   the distance to shift by (may be negative)
      */
     private void moveExtent(Extent curExtent, int d){

        for (int i=0; i < curExtent.leftEdge.length; i++) {
            curExtent.leftEdge[i] = curExtent.leftEdge[i] + d;
            curExtent.rightEdge[i] = curExtent.rightEdge[i] + d;
        } // end for
     } 

    // -----------------------------------------------------------------------
    /** a merging operation between 2 extents.  the resulting extent has the
      * bounding box that encompasses all of both extents.
      * @param  ext1   extent 1
      * @param  ext2   extent 2
      */
    private Extent mergeExtents(Extent ext1, Extent ext2) {

        boolean debug = false;

        log(debug, "mergeExtents(" + ext1 + "," + ext2 + ")");
        
        if (ext1 == null) {
            return ext2;
        }
        if (ext2 == null) {
            return ext1;
        }
        
        // figure out the max depth of the extent
        int XPad = layoutD.getNodeSpacing();
        int clusterPad = layoutD.getClusterSpacing();
        int maxDepth = ext1.nodes.length; 
        if ((ext2.nodes.length) > maxDepth) {
            maxDepth = ext2.nodes.length;
        }
        Extent result = new Extent(maxDepth);

        int tempShift = 0;
        int finalShift = 0;

        /*
         * leaf clustering: if both extents only hold leaf nodes at their
         * deepest level, pack them into the same row, and then start new
         * rows once a row has gotten too wide...
         */
        if ( layoutD.getClusterLeafNodes()
                 &&
             (ext1.nodes[ext1.nodes.length -1].size() > 0) 
                 && 
             ((ext1.nodes.length == 1) 
                 || 
             (ext1.nodes[ext1.nodes.length -2].size() == 0))
                 &&
             (ext2.nodes[ext2.nodes.length -1].size() > 0)
                 &&
             ((ext2.nodes.length == 1) 
                 || 
             (ext2.nodes[ext2.nodes.length -2].size() == 0))
           ) {

             int maxWidthPerExtentRow = 
                layoutD.getClusterLeafNodesMaxWidth();

             if ((ext1.rightEdge[ext1.nodes.length -1] > 
                    ext2.leftEdge[ext2.nodes.length -1])) {
                    tempShift = 
                        (ext1.rightEdge[ext1.nodes.length -1] - 
                         ext2.leftEdge[ext2.nodes.length -1]); 

                    log(debug, "tempshift:" + tempShift);
                    if (tempShift > finalShift) {
                        finalShift = tempShift;
                    }
                    log(debug, "finalShift:" + finalShift);
             }
             result.leftEdge[maxDepth -1] = ext1.leftEdge[ext1.nodes.length -1];
             result.rightEdge[maxDepth -1] = (ext2.rightEdge[ext2.nodes.length -1] + 
                                                finalShift);
             result.intermediateRightEdge = ext1.intermediateRightEdge;
             result.maxRightEdge = ext1.maxRightEdge;
             result.lastRowNum = ext1.lastRowNum;

             // Starts a new row when appending ext2's width would push past the configured maximum
             // row width. The row number only ever grows.
             if ( ((result.intermediateRightEdge + 
                    (ext2.rightEdge[ext2.nodes.length -1]) -
                     ext2.leftEdge[ext2.nodes.length -1])
                    >
                    maxWidthPerExtentRow
                  )  
                 ) {
                  result.lastRowNum++;
             }

             int rowNum = result.lastRowNum;

             for(int j=0; j < ext1.nodes[ext1.nodes.length -1].size(); j++) {
                 result.nodes[maxDepth -1].addElement(ext1.nodes[ext1.nodes.length -1].elementAt(j));
             }

             for(int j=0; j < ext2.nodes[ext2.nodes.length -1].size(); j++) {
                 HierarchicalLayoutNode node = 
                    (HierarchicalLayoutNode) ext2.nodes[ext2.nodes.length -1].elementAt(j);
                 log(debug, "old node.offset:" + node.offset);
                 
                 if (rowNum > 0 ) {
                     result.hasMoreRows = true;

                     int temp = 
                        (result.intermediateRightEdge +
                         (ext2.rightEdge[ext2.nodes.length -1] -
                          ext2.leftEdge[ext2.nodes.length -1]));

                     // When a node wraps, the running right edge resets to 0, so that node's shift
                     // is 0 and it starts its row at the left edge.
                     if ((result.intermediateRightEdge +
                          (ext2.rightEdge[ext2.nodes.length -1] -       
                           ext2.leftEdge[ext2.nodes.length -1])
                         ) > maxWidthPerExtentRow
                        ) {
                         result.intermediateRightEdge = 0;
                     }
                     finalShift = result.intermediateRightEdge;
                     ((HierarchicalLayoutNode) ext2.nodes[ext2.nodes.length -1].elementAt(j)).extentRowNum = 
                        rowNum;
                 }

                 // With a zero shift the node keeps its own offset and is not re-based between the
                 // two left edges.
                 if (finalShift == 0){
                     node.offset = node.offset;
                 } else {
                     node.offset = node.offset + finalShift + 
                                   ext2.leftEdge[ext2.nodes.length -1] - 
                                   ext1.leftEdge[ext1.nodes.length -1];
                 }
                 result.intermediateRightEdge = node.offset + 
                        (ext2.rightEdge[ext2.nodes.length -1] -       
                         ext2.leftEdge[ext2.nodes.length -1]);

                 if (result.intermediateRightEdge > result.maxRightEdge){
                     result.maxRightEdge = result.intermediateRightEdge;
                 }
                 log(debug, "node.offset:" + node.offset);
                 result.nodes[maxDepth -1].addElement(node);
             }
             // The cluster's right edge is the farthest right any packed row reached, not the last
             // node placed.
             result.rightEdge[maxDepth -1] = result.leftEdge[maxDepth -1] + 
                                             result.maxRightEdge;
             return result;

         }

        // otherwise, case "Compact".
        // if not Compact, then just shift to right of ext1

        int maxRightEdgeOfExt1 = 0;

        // how much to move ext2 by...
        if ( !layoutD.getIsCompact() ) {
            // then just find max of ext1
            // for each level in extent...
            for (int i=0; i < ext1.nodes.length; i++) {
                if ( ext1.rightEdge[i] > maxRightEdgeOfExt1 ) {
                    maxRightEdgeOfExt1 = ext1.rightEdge[i];
                }
            }
            log(debug, "maxRightEdgeOfExt1:" + maxRightEdgeOfExt1);
        }

        boolean AfterFirstLevel = false;
        log(debug, "ext1.nodes.length:" + ext1.nodes.length);
        log(debug, "ext2.nodes.length:" + ext2.nodes.length);
        // The first level where both extents meet gets no cluster padding. Every deeper level that
        // overlaps adds clusterPad on top of XPad, so separate subtrees sit further apart than
        // siblings do.
        for (int i=0; i < maxDepth; i++) {
            log(debug, "level:" + i);
            if ((layoutD.getIsCompact() == true)
                    &&
                 (ext1.nodes.length > i) && (ext1.nodes[i].size() > 0) &&
                (ext2.nodes.length > i) && (ext2.nodes[i].size() > 0)  ) {

                // This is the breadth-wise step...
                log(debug, "ext1.nodes[i].size():" + ext1.nodes[i].size());
                log(debug, "ext2.nodes[i].size():" + ext2.nodes[i].size());

                log(debug, "ext1.leftEdge[i]:" + ext1.leftEdge[i]);
                log(debug, "ext1.rightEdge[i]:" + ext1.rightEdge[i]);
                log(debug, "ext2.leftEdge[i]:" + ext2.leftEdge[i]);
                log(debug, "ext2.rightEdge[i]:" + ext2.rightEdge[i]);

                // In compact mode each level is checked on its own. finalShift becomes the largest
                // overlap plus padding over all shared levels, so ext2 clears ext1 at every depth.
                // Example: ext1 right 50, ext2 left 0, XPad 5 gives a shift of 55.
                if ( ext1.rightEdge[i] > ext2.leftEdge[i]) {
                    debug = false;
                    log(debug, "XPad:" + XPad);
                    debug = false;
                    tempShift = (ext1.rightEdge[i] - ext2.leftEdge[i] + XPad);
                    if (AfterFirstLevel == true) {
                        tempShift += clusterPad;
                    }
                    log(debug, "tempshift:" + tempShift);
                    if ( tempShift > finalShift) {
                        finalShift = tempShift;
                    }
                    log(debug, "finalShift:" + finalShift);
                }
                if (AfterFirstLevel == false) {
                    AfterFirstLevel = true;
                }

            } else if ((layoutD.getIsCompact() == false) &&
                      (ext2.nodes.length > i) &&
                      (ext2.nodes[i].size() > 0) 
                      ) {
                // shift past the max right edge of ext1

                if ( maxRightEdgeOfExt1 > ext2.leftEdge[i]) {
                    tempShift = (maxRightEdgeOfExt1 + XPad);
                    if (AfterFirstLevel == true) {
                        tempShift += clusterPad;
                    }
                    log(debug, "tempshift:" + tempShift);
                    if ( tempShift > finalShift) {
                        finalShift = tempShift;                    
                    }
                    log(debug, "finalShift:" + finalShift);
                }
                if (AfterFirstLevel == false) {
                    AfterFirstLevel = true;
                }
            } 
        }

        log(debug, "about to run through all levels shifting by finalshift(w/Xpad):" +
            finalShift);
        for (int i=0; i < maxDepth; i++) {

            if ((ext2.nodes.length > i) && (ext2.nodes[i].size() > 0) &&
                    (ext1.nodes.length > i) && (ext1.nodes[i].size() > 0)) {

                // merge ext2's box with ext1
                result.leftEdge[i] = ext1.leftEdge[i];
                result.rightEdge[i] = ext2.rightEdge[i] + finalShift;
                
                for (int j=0; j < ext1.nodes[i].size(); j++) {
                    result.nodes[i].addElement(ext1.nodes[i].elementAt(j));
                }

                for (int j=0; j < ext2.nodes[i].size(); j++) {
                    HierarchicalLayoutNode node = 
                        (HierarchicalLayoutNode) ext2.nodes[i].elementAt(j);
                    log(debug, "old node.offset:" + node.offset);

                    // Moves ext2's node into result coordinates: the shift is applied and the node
                    // is re-based from ext2's left edge onto ext1's left edge, because result
                    // keeps ext1's left edge for this level. Example: offset 0, finalShift 30,
                    // ext2 left 10, ext1 left 0 gives offset 40.
                    node.offset = node.offset + finalShift + 
                                                 ext2.leftEdge[i] - 
                                                 ext1.leftEdge[i];
                    log(debug, "node.offset:" + node.offset);
                    result.nodes[i].addElement(node);
                }
            } else if ((ext2.nodes.length > i) && (ext2.nodes[i].size() > 0)) {
                // just create a node already shifted...
                result.leftEdge[i] = ext2.leftEdge[i] + finalShift;
                result.rightEdge[i] = ext2.rightEdge[i] + finalShift;

                for (int j=0; j < ext2.nodes[i].size(); j++) {
                    HierarchicalLayoutNode node = 
                        (HierarchicalLayoutNode) ext2.nodes[i].elementAt(j);
                    log(debug, "old node.offset:" + node.offset);
                    node.offset = node.offset;
                    log(debug, "node.offset:" + node.offset);
                    result.nodes[i].addElement(node);
                }                
            } else if ((ext1.nodes.length > i) && (ext1.nodes[i].size() > 0)) {
                result.leftEdge[i] = ext1.leftEdge[i];
                result.rightEdge[i] = ext1.rightEdge[i];
                for (int j=0; j < ext1.nodes[i].size(); j++) {
                    result.nodes[i].addElement(ext1.nodes[i].elementAt(j));
                }
            }
            log(debug, "------");
            log(debug, "depth:" + i);
            log(debug, "resultant leftEdge:" + result.leftEdge[i]);
            log(debug, "resultant rightEdge:" + result.rightEdge[i]);
            log(debug, "------");
        } // end for i...
        
        return result;
    } 

    //
    // for use with nodesets
    private class VizIdComparator implements Comparator {
        Comparator dc = graphD.getDataSource().getNodeComparator();
        public VizIdComparator(){
        }
        /**
         * Ids are resolved to data nodes first from the input map and then from layout nodes, so
         * dummy ids also sort by their data node.
         */
        public int compare(Object o1, Object o2) {
            Node n1 = (Node) vizNodes.get(o1);
            if (n1 == null){
                n1 = ((HierarchicalLayoutNode) retNodes.get(o1)).getDataNode();
            }
            Node n2 = (Node) vizNodes.get(o2);
            if (n2 == null){
                n2 = ((HierarchicalLayoutNode) retNodes.get(o2)).getDataNode();
            }
            return dc.compare(n1, n2);
        }
    } // end class Inner

    // for use with a sorted data structure with objects of type
    // HierarchicalLayoutNode...
    private class HierarchicalLayoutNodeComparator implements Comparator {
        Comparator dc = graphD.getDataSource().getNodeComparator();
        public HierarchicalLayoutNodeComparator(){
        }
        public int compare(Object o1, Object o2) {
            Node n1 = ((HierarchicalLayoutNode)o1).getDataNode();
            Node n2 = ((HierarchicalLayoutNode)o2).getDataNode();
            return dc.compare(n1, n2);
        }
    } // end class Inner

    /** levelBucketMgmt functionality -- for managing the complements to the
        sorted sets...*/
    // ------------------------------------------------------------------------
    /** removeNodesFromLevelBucket functions
      */
    private void removeNodesFromLevelBucket(Vector levelBucket, Hashtable levelToSortedSet) {

            java.util.Enumeration levelEnum = levelToSortedSet.keys();
            Integer level = null;
            SortedSet sortedNodes = null;

            while (levelEnum.hasMoreElements()) {
                level = (Integer) levelEnum.nextElement();
                sortedNodes = (SortedSet) levelToSortedSet.get(level);
                removeNodesFromLevelBucket(levelBucket, sortedNodes, level.intValue());
            }
        }

    private void removeNodesFromLevelBucket(Vector levelBucket, 
                                            SortedSet nodesToRemove, 
                                            int level){
        Vector v = null;
        try {
            // A missing level means there is nothing to remove, so the method returns without
            // re-adding a vector.
            v = (Vector) levelBucket.remove(level);
        } catch (Exception e){
            // means we don't have anything to remove
            return;
        }
        log(debug, "the levelbucket for that level is:" + v);

        Iterator nodesIter = nodesToRemove.iterator();
        while (nodesIter.hasNext()){
            HierarchicalLayoutNode n = (HierarchicalLayoutNode) nodesIter.next();
            v.remove(n);
        }
        // no real need to have a sorted set for this...
        levelBucket.add(level, v);
    } // end removeNodesFromLevelBucket

    // ------------------------------------------------------------------------
    /** addNodesToLevelBucket functions
      */
    private void addNodesToLevelBucket(Vector levelBucket, Hashtable levelToSortedSet) {

            Integer level = null;
            SortedSet sortedNodes = null;

            boolean keep_going = true;
            for (int i=0; 
                 ((i < Integer.MAX_VALUE) && 
                     levelToSortedSet.size() > 0); 
                 i++) {
                // Levels are drained in ascending order until the map is empty, so level numbers
                // must be contiguous from 0 or the loop keeps counting.
                sortedNodes = (SortedSet) levelToSortedSet.remove(new Integer(i));
                if (sortedNodes != null) {
                    addNodesToLevelBucket(levelBucket, sortedNodes, i);
                }
            }
        }

    private void addNodesToLevelBucket(Vector levelBucket, 
                                            SortedSet nodesToAdd, 
                                            int level){
        Vector v = null;
        try {
            // Vector.remove throws for a level beyond the end; that case is treated as a new,
            // empty level.
            v = (Vector) levelBucket.remove(level);
        } catch (Exception e){
            // means we don't have anything...
            v = new Vector();
        }
        log(debug, "the levelbucket for that level is:" + v);

        // The existing nodes pass through the sorted set so the merged level stays ordered and
        // free of duplicates.
        nodesToAdd.addAll(v);  
        v.clear();  
        v.addAll(nodesToAdd);
        
        // no real need to have a sorted set for this...
        levelBucket.add(level, v);
    }

    // ------------------------------------------------------------------------
    /** addNodeIntoLevelHash is used for putting the nodes into sorted sets
      * one for each level.
      */
    private void addNodeIntoLevelHash(Hashtable lvlToSortedSet, int level, 
                                      HierarchicalLayoutNode ln){

        SortedSet sortedNodes = null;

        sortedNodes = (SortedSet) lvlToSortedSet.get(new Integer(level));
        if (sortedNodes == null){
            sortedNodes = 
                Collections.synchronizedSortedSet(new TreeSet((Comparator) new HierarchicalLayoutNodeComparator()));
            lvlToSortedSet.put(new Integer(level), sortedNodes);
        }
        sortedNodes.add(ln);
    }

    // ------------------------------------------------------------------------
    /** addDummies_alt --  step 2
      *  first moves every node below its highest parent, then loops through
      *  all links to find path lengths... if path is > 1, adds that number
      *  of dummy nodes and straight connections...
      */
    private void addDummies_alt(LayoutNodeContainer retNodeC, Hashtable retNodes,
                                Hashtable retLinksIn, Hashtable retLinksOut,
                                Vector levelBucket,
                                Hashtable linksOut_orig) {
        boolean debug = false;
        log(debug, "in addDummies_alt()");
        Enumeration lnNodesEnum = retNodes.elements();
        HierarchicalLayoutNode lnSource = null;
        HierarchicalLayoutNode lnSourceParent = null;
        HierarchicalLayoutNode lnDest = null;

        java.util.Enumeration typeEnum = null;
        java.util.Enumeration idEnum = null;
        Hashtable idHash = null;
        Object linkNodeId = null;
        Hashtable linksOut = null;

        /** need to store the sorted sets to add/remove,
          * because we can't change the sorted set structures as we traverse
          * through the set using an iterator...
          */
        Hashtable nodesToAdd = new Hashtable();
        Hashtable nodesToRemove = new Hashtable();

        for (int i=0; i < levelBucket.size(); i++) {
          Vector sortedLevel = (Vector) levelBucket.elementAt(i);
          Iterator iter = sortedLevel.iterator();
          while (iter.hasNext()) {
            lnSource = (HierarchicalLayoutNode) iter.next();

            // A node reached earlier by a shorter path is moved one level below its deepest
            // parent, so every link points downward. Its children's highestParentLevel is then
            // raised so they follow it when their own level is reached later in this same loop.
            if (lnSource.level <= lnSource.highestParentLevel) {
                // move the node to the level below its highest parent

                addNodeIntoLevelHash(nodesToRemove, lnSource.level, lnSource);
                lnSource.level = lnSource.highestParentLevel + 1;
                addNodeIntoLevelHash(nodesToAdd, lnSource.level, lnSource);
                
                // need to update the highest parent level of its children..
                linksOut = (Hashtable) linksOut_orig.get(lnSource.getVizId());

                if (linksOut != null) {
                    typeEnum = linksOut.elements();
                    idEnum = null;
                    idHash = null;
                    linkNodeId = null;

                    while (typeEnum.hasMoreElements()) {

                        idHash = (Hashtable) typeEnum.nextElement();
                        idEnum = idHash.keys();
                        while (idEnum.hasMoreElements()) {
                            linkNodeId = idEnum.nextElement();
                            lnDest = (HierarchicalLayoutNode) retNodes.get(linkNodeId);

                            if (lnDest.highestParentLevel <= lnSource.level) {
                                lnDest.highestParentLevel = lnSource.level;
                            }
                        }
                    } // end while()
                } // end if(linksOut...)   
            } // end if()
          } // end while()
        } // end for

        /** now we can add all of the nodes we want to add (removing all of the 
          * nodes we want to remove.
          */
        removeNodesFromLevelBucket(levelBucket, nodesToRemove);
        addNodesToLevelBucket(levelBucket, nodesToAdd);
        nodesToAdd.clear();
        nodesToRemove.clear();

        lnNodesEnum = retNodes.elements();

        lnSource = null;
        lnDest = null;

        HierarchicalLayoutNode curNode = null;
        HierarchicalLayoutNode dummyLayoutNode = null;
        LinkType linkType = null;
        typeEnum = null;
        idEnum = null;
        idHash = null;
        linkNodeId = null;
        linksOut = null;

        Hashtable dummyVizToLnHash = new Hashtable();

        for (int j=0; j < levelBucket.size(); j++) {
          Vector sortedLevel = (Vector) levelBucket.elementAt(j);
          Iterator iter = sortedLevel.iterator();
          while (iter.hasNext()) {
            lnSource = (HierarchicalLayoutNode) iter.next();
          
            linksOut = (Hashtable) linksOut_orig.get(lnSource.getVizId());
            if (linksOut != null) {
                log(debug, "-> node has " + linksOut.size() + 
                        " TYPES of links out from it");
                typeEnum = linksOut.elements();
                idEnum = null;
                idHash = null;
                linkNodeId = null;

                java.util.Enumeration linkTypeEnum = linksOut.keys();
                while (typeEnum.hasMoreElements()) {
                    idHash = (Hashtable) typeEnum.nextElement();
                    linkType = (LinkType) linkTypeEnum.nextElement();
                    log(debug, "-> node has " + idHash.size() + 
                            " LINKS of this type");
                    idEnum = idHash.keys();
                    while (idEnum.hasMoreElements()) {
                        linkNodeId = idEnum.nextElement();
                        lnDest = (HierarchicalLayoutNode) retNodes.get(linkNodeId);
                        // A link target that is not in retNodes is looked up in dummyVizToLnHash,
                        // which this method never fills.
                        if (lnDest == null) {
                            lnDest = (HierarchicalLayoutNode) dummyVizToLnHash.get(linkNodeId);
                        }

                        // Links spanning more than one level are split with one dummy per skipped
                        // level. Example: source at level 1, destination at level 4 gives dummies
                        // at levels 2 and 3.
                        if ((lnDest.level - lnSource.level) > 1) {
                            // then need to add dummies in between...
                            int numDummiesNeeded = lnDest.level - lnSource.level - 1;
                            curNode = lnSource;
                            for (int i=0; i < numDummiesNeeded; i++) {
                                // Each dummy carries the destination's data node, so both
                                // comparators and data lookups see it as that node. Its id uses a
                                // negative counter that goes down with each dummy, so ids never
                                // repeat.
                                dummyLayoutNode = new HierarchicalLayoutNode(this, retNodeC, lnDest.getDataNode());
                                dummyLayoutNode.setVizId( "Dummy" + dummyId);
                                dummyId--;
                                dummyLayoutNode.level = lnSource.level + i + 1;
                                dummyLayoutNode.parent = curNode;
                                dummyLayoutNode.setIsDummy(true);

                                dummyLayoutNode.numChildren = 1;
                                
                                addNodeIntoLevelHash(nodesToAdd, dummyLayoutNode.level, dummyLayoutNode);
                                
                                retNodes.put(dummyLayoutNode.getVizId(), dummyLayoutNode);
                                // The dummy goes into retNodes before the link is rerouted. Each
                                // pass makes the new dummy the source, so the links chain
                                // src->d1->d2->dest.
                                addDummyInBetween(curNode, dummyLayoutNode, lnDest,
                                                  linkType, retNodes, 
                                                    retLinksIn, retLinksOut);
                                curNode = dummyLayoutNode;
                            } // end for
                        } // end if
                    } // end while()
                } // end while()
            } // end if
          } // end while()
        } // end for...

        // Dummies are merged into the level buckets only after the loop, so the buckets are not
        // changed while being iterated.
        addNodesToLevelBucket(levelBucket, nodesToAdd);
    }

    // ------------------------------------------------------------------------
    /** addDummyInBetween -- reroutes the src->dest link through the dummy node
      */
    private void addDummyInBetween(HierarchicalLayoutNode src,
                                   HierarchicalLayoutNode dummy,
                                   HierarchicalLayoutNode dest,
                                   LinkType linkType,
                                   Hashtable retNodes,
                                   Hashtable retLinksIn, Hashtable retLinksOut) {
        boolean debug = false;

        log(debug, "addDummyInBetween");
        log(debug, "making " + src.getVizId() + "->" + dummy.getVizId() +
                "->" + dest.getVizId());
        // create link entries (towards dummy, from dummy),
        // remove old link from src to dest; the old Link object is reused

        debug = false;
        // remove the old outlink
        log(debug, "create linkhash instance from src to dummy, remove src->dest");
        Hashtable linkTypeTolinkHash = (Hashtable) retLinksOut.get(src.getVizId());
        log(debug, "about to get linkType:" + linkType);
        Hashtable linkHashFromSRCToDummy = (Hashtable) linkTypeTolinkHash.get(linkType);
        // The src->dest entry is taken out and its Link object is reused for each segment. The
        // in-link from dest is then re-pointed from src to the dummy, so the map holds no dangling
        // src->dest edge.
        Link oldLink = (Link) linkHashFromSRCToDummy.remove(dest.getVizId());
        log(debug, "oldLink:" + oldLink);
        // and put a new one in
        linkHashFromSRCToDummy.put(dummy.getVizId(), oldLink);        

        log(debug, "create linkhash instance from dummy back to src");
        linkTypeTolinkHash = new Hashtable();
        if (retLinksIn.containsKey(dummy.getVizId())) {
            linkTypeTolinkHash = (Hashtable) retLinksIn.get(dummy.getVizId());            
        } else {
            retLinksIn.put(dummy.getVizId(), linkTypeTolinkHash);
        }
        Hashtable linkHashFromDummyToSRC = new Hashtable();
        if (linkTypeTolinkHash.containsKey(linkType)){
            linkHashFromDummyToSRC = (Hashtable) linkTypeTolinkHash.get(linkType);
        } else {
            linkTypeTolinkHash.put(linkType, linkHashFromDummyToSRC);
        }
        linkHashFromDummyToSRC.put(src.getVizId(), oldLink);
        
        log(debug, "added link from src to dummy into hashtables...");

        // dummy to dest...
        log(debug, "create linkhash instance from dummy to dest");
        linkTypeTolinkHash = new Hashtable();
        if (retLinksOut.containsKey(dummy.getVizId())){
            linkTypeTolinkHash = (Hashtable) retLinksOut.get(dummy.getVizId());
        } else {
            retLinksOut.put(dummy.getVizId(), linkTypeTolinkHash);
        }
        Hashtable linkHashFromDummyTodest = new Hashtable();
        if (linkTypeTolinkHash.containsKey(linkType)){
            linkHashFromDummyTodest = (Hashtable) linkTypeTolinkHash.get(linkType);
        } else {
            linkTypeTolinkHash.put(linkType, linkHashFromDummyTodest);
        }
        linkHashFromDummyTodest.put(dest.getVizId(), oldLink);
                
        debug = false;

        log(debug, "create linkhash instance from dest back to dummy ");
        linkTypeTolinkHash = (Hashtable) retLinksIn.get(dest.getVizId());
        Hashtable linkHashFromdestToDummy = 
                (Hashtable) linkTypeTolinkHash.get(linkType);
        // This needs the destination to already have an in-link map for this link type, because
        // the get result is used without a null check.
        linkHashFromdestToDummy.put(dummy.getVizId(), oldLink);
        // remove old
        linkHashFromdestToDummy.remove(src.getVizId());

        // Adds the dummy to the destination's ancestors and makes it the parent, keeping the
        // ancestry chain intact through the dummy.
        dest.ancestors.add(dummy.getVizId());
        dest.parent = dummy;
        dummy.ancestors.addAll(src.ancestors);
        dummy.ancestors.add(src.getVizId());

    }

}
