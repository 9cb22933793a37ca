/*
 * Computes grid positions for a node network, layer by layer from the focus node, and returns them
 * as a LayoutNodeContainer. layoutNodes places the best-ranked out-link path from the focus on
 * layer 0. It then drains a FIFO Queue of placed BoardNodes: nodes flagged first grow their own
 * path, and unplaced neighbors drop onto later layers. The Board, its Layer tables and each
 * BoardNode's layer and grid indices are the shared state, kept in step by pushLayersDown.
 * handleCycles then reroutes same-layer links through dummy nodes, an optional transform mirrors
 * or rotates the grid, and cells become pixel coordinates sized by node widths and heights.
 */
package oracle.viz.topview.layout;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import oracle.viz.nodenet.Link;
import oracle.viz.nodenet.LinkType;
import oracle.viz.nodenet.Node;
import oracle.viz.topview.Topology;
import oracle.viz.topview.ds.NodeContainer;
import oracle.viz.topview.types.ContentType;
import oracle.viz.topview.types.NodeDesc;
import oracle.viz.topview.types.TopologyDesc;

/**
 * A board node's layer index becomes its y and its grid index its x. The other styles are produced
 * by remapping the board before any coordinate is computed.
 */
public class FlowLayout extends LayoutManager {

    /**
     * While false, log discards every message, so the many log calls below only cost their string
     * building.
     */
    private boolean debug =false;
    private void log (String s ) {
        if (debug) System.out.println("FlowLayout: "+s);
    }

    /**
     * Instance initializers, including layoutD = null at its declaration, run before this body, so
     * the assignments here stick. The inherited field and the field declared in this class end up
     * referring to the same FlowLayoutDesc, which supplies the spacing and style read by
     * transformX, transformY and layoutNodes.
     */
    public FlowLayout(TopologyDesc graphD) {
        super(graphD);

        layoutD = new FlowLayoutDesc();
        super.layoutD=layoutD;

    }

    
    /**
     * Fractions of one level taken off the layer index of every layer from a dummy-only layer
     * onward. The first layer in a run of such layers takes off 0.2 and each further one 0.7,
     * which pulls dummy rows closer to their neighbors.
     */
    protected double firstYOffset = .2;
    protected double nextYOffset = .7;
    
    /**
     * Zoom passed to getMeasurement by adjustNodeWidth and adjustNodeStartPoints; layoutNodes
     * measures with its own local value of 1.
     */
    private double zoomFactor=1.0;

    /**
     * Logs each element of v under a heading for x, or NULL when v is null.
     */
    protected void print(Object x, Vector v) {

        if (v == null)  {
            log ("NULL");
            return;
        }


        log("@@@@@@@@@neigh of "+x+" @@@@@@@@@@@@");
        for (int i = 0; i < v.size(); i++) {
            log(v.elementAt(i)+"");
        }

        log("@@@@@@@@@@@@@@@@@@@@@");
    }
    

    /**
     * Hides the inherited field of the same name; the constructor points both at one
     * FlowLayoutDesc.
     */
    protected FlowLayoutDesc layoutD=null;

    /**
     * Returns a container with one LayoutNode per board cell, dummies included, keyed by vizId. It
     * also carries either nc's own link tables or the rerouted copies made by handleCycles. As a
     * side effect, the focus node's final coordinates become layoutD's alignment point. When nc
     * has no focus, an empty container comes back.
     */
    public LayoutNodeContainer layoutNodes(NodeContainer nc) {

        /*
          Places the start node and its longest path on the first layer,
          then processes the queued board nodes breadth first, placing
          their unplaced neighbors on following layers.
        */

        graphD.getDefaultLinkDesc()
        .setLinkAttribute(
        LayoutManager.SRCLOC,
        LayoutManager.CENTER_FULL);

        // Together with the statement above, makes every link drawn from graphD attach at the full
        // center of both its ends by default.
        graphD.getDefaultLinkDesc()
        .setLinkAttribute(
        LayoutManager.DESTLOC,
        LayoutManager.CENTER_FULL);

        Board b = new Board();

        log("Board size: "+b.layers.size());

        Queue q = new Queue();

        log("queue size: "+ q.nodes.size());

        // The focus is both the start node and the occupant of layer 0, grid 0. It is placed
        // before the path search so that the search's on-board checks already see it.
        Node n = getStartNode(nc);
        Object vizId = getStartVizId(nc);
        // put starting point in gridLayout
        b.populateLayer(q,0, 0, vizId, n, true);

        b.print();
        // find longest path for start
        Vector v = computeLongestOptimalPath(b, vizId, nc,-1);

        // The path excludes the focus, so its members start at grid 1 on layer 0. If any cell from
        // 1 to the path length is taken, an empty layer is inserted below and the path goes there
        // instead. ret_li reports the layer used, and every member is enqueued with isFirst false.
        int ret_li = b.populateLayer(nc, q, 0,1, v, false);

        b.print();

        // Breadth-first walk: the loop ends once no placed node is waiting, since both fillUpLayer
        // variants enqueue what they place.
        while (q.isNotEmpty()) {
            // -1 means no path was placed for this node, so its neighbors are counted from the
            // node's own layer.
            ret_li = -1;

            BoardNode bn = q.deQueue();


            // Only nodes placed as first, by the single-node populateLayer or insertNodeInlayer,
            // grow a path here, and the focus is excluded because its path was laid out before the
            // loop.
            if (bn.isFirst() && bn.getNode() != getStartNode(nc)) {

                // Example: a node at grid 2 with other nodes at grids 5 and 7 on its layer gives
                // 3. With nothing to its right the result is -1, which turns off the fit check in
                // computeLongestOptimalPath.
                int rightSpaceAvailable =
                b.findRightSpaceAvailable(bn.getVizId(), bn.getLayerIndex());

                v  = computeLongestOptimalPath(b, bn.getVizId(), nc,
                rightSpaceAvailable);

                log("START LONGEST PATH: vizId "+bn.getVizId()
                +"dataid"+bn.getNode().getDataId());


                log("b.populateLayer(q,"+bn.getLayerIndex() +","
                +bn.getGridIndex()
                +1+", "+ " , "+bn.getNode().getDataId()+" , " +" true) ");
                log("path members: ");
                print(bn.getVizId(), v );
                log("END LONGEST PATH: vizId "+bn.getVizId());
                if (v != null) {
                    // The path goes to the right of bn from the next grid index. ret_li is the
                    // layer actually used, one below bn's layer when a new layer had to be
                    // inserted.
                    ret_li = b.populateLayer(nc, q, bn.getLayerIndex(),
                    (bn.getGridIndex()+1),
                    v, false);
                }

                b.print();

            }

            // Direct out-link targets. A target reached under more than one link type appears once
            // per type, and the result is null when bn has no out-links.
            Vector neighbors = getNeighbors(bn.getVizId(), nc);



            print(bn.getVizId(), neighbors);

            // v still belongs to bn here: the focus is dequeued first, while v holds its initial
            // path, and other first nodes recomputed v above. Its first member already sits next
            // to bn, so it is dropped.
            if (bn.isFirst() && v != null && v.size() > 0) {
                neighbors.remove(v.elementAt(0));      
            }

            print(bn.getVizId(), neighbors);
            log("ret_li : "+ret_li);

            if (neighbors != null) {
            
                // lI is the layer after which the next unconnected neighbor goes; it advances once
                // per such neighbor, so they stack on successive layers.
                int lI = 0;
                if (ret_li > -1) lI = ret_li;
                else lI = bn.getLayerIndex();
            
            
                for (int i = 0; i < neighbors.size(); i++) {
                    vizId = neighbors.elementAt(i);
                    n = (Node)nc.getVizData().get(vizId);

                    // check if it is in board
                    // if in board ignore
                    if (b.isInBoard(vizId)) {
                        // A neighbor already on the board stays where it is.
                        log("isInBoard: "+vizId);
                        log("gridIndex: "+bn.getGridIndex());
                        log("layerIndex: "+bn.getLayerIndex());
                    } else {
                        log("is NOTTTTT InBoard: "+vizId);
                        //check if it connects to any of the nodes in the board
                        if (b.connectsTo(vizId, nc)) {
                            // A neighbor that already reaches the board through out-links goes one
                            // layer below the first layer holding the most nodes it can reach,
                            // close to the columns of those nodes.
                            int maxLI = b.findMaxConnectionLayer(vizId, nc);

                            // Example: if the neighbor reaches nodes at grids 2 and 5 of layer
                            // maxLI, insertNodeInlayer first tries grids 2 to 5 of layer maxLI+1.
                            Vector vi = b.findGridConnectivityIndex(vizId, maxLI, nc);

                            log("INSERT NODE: vizId : "+ vizId+" layer : "+maxLI);
                            print(vizId, vi);
                            log("INSERT NODE: vizId : "+ vizId+" layer : "+maxLI);

                            b.insertNodeInlayer(q, vizId, nc, maxLI+1, vi);

                        } else {
                            // otherwise place it in the next layer
                            log("b.populateLayer(q,"+lI+1+","+bn.getGridIndex()
                            +1+", "+vizId+" , "+n.getDataId()+" , " +" true) ");
                            // Example: bn at grid 3 with lI 2 asks for layer 3, grid 4, and the
                            // next unconnected neighbor asks for layer 4, grid 4. An occupied cell
                            // makes populateLayer insert an empty layer at that index and use it.
                            b.populateLayer(q, (lI+1),
                            (bn.getGridIndex()+1),
                            vizId, n,  true);
                            lI++;
                        }
                    }
                }
            }
        }

        // handleCycles fills this with the out-link copy and then the in-link copy, and only when
        // some link was rerouted.
        Vector linksHTVect = new Vector();

        //handle CYCLES
        handleCycles(b, nc, linksHTVect);

        Hashtable lo = null;
        Hashtable li = null;

        // Any other size means no copy was made, and nc's tables stay in use.
        if (linksHTVect.size() == 2) {
            lo = (Hashtable)linksHTVect.elementAt(0);
            li = (Hashtable)linksHTVect.elementAt(1);
        }

        //transform dimensions
        if (layoutD != null ) {
            // LAYOUT_HORIZONTAL_FROM_LEFT keeps the board as built. The other styles remap layer
            // and grid indices here, after the dummy layers exist and before any coordinate is
            // computed.
            if (layoutD.getLayoutStyle()==FlowLayoutDesc.LAYOUT_HORIZONTAL_FROM_RIGHT)
                rightToLeftTransform(b);
            else if (layoutD.getLayoutStyle()==FlowLayoutDesc.LAYOUT_VERTICAL_FROM_TOP)
                topDownTransform(b);
            else if (layoutD.getLayoutStyle()==FlowLayoutDesc.LAYOUT_VERTICAL_FROM_BOTTOM)
                bottomUpTransform(b);


        }


        // Length of the current run of dummy-only layers, so the first layer of a run and the
        // later ones get different reductions.
        int consecutiveDummyLayers = 0;

        // Running total, in levels, taken off each later layer index. Example at spacing 70: for
        // real, dummy and real layers, yOffset becomes 0.2 at layer 1, giving y values 56 and 126
        // before image offsets are added.
        double yOffset =0;
        LayoutNodeContainer retNodeC = new LayoutNodeContainer(graphD);
        Hashtable retNodes = new Hashtable();

        // Returns before any LayoutNode is made, so the container has no nodes or links.
        if (nc.getFocus()==null) return retNodeC;

        retNodeC.setFocus(nc.getFocus());//itis same vizid
        retNodeC.setDepth(nc.getDepth());

        int xCoord = 0;
        int yCoord =0;
        // imageYOffset adds the tallest node height of every earlier layer to each layer's y, so
        // rows do not overlap. bestImageOffset collects the tallest height within the layer being
        // processed.
        int imageYOffset = 0;
        int bestImageOffset =0;

        double zoomFactor=1;

        // Maps each Integer grid index to the widest full node width seen in that column across
        // all layers.
        Hashtable biggestColumnWidth = new Hashtable();

        if (b.layers != null) {
            for (int i = 0; i < b.layers.size(); i++) {
                Layer l = (Layer)b.layers.elementAt(i);
                boolean isDummyLayer=isDummyLayer(l);
                log("Layer "+i+" is "+isDummyLayer);
                if(isDummyLayer)consecutiveDummyLayers++;
                else consecutiveDummyLayers=0;
                if (isDummyLayer) {
                    double tempYOffset = 0;
                    if (consecutiveDummyLayers == 1) {
                        tempYOffset = firstYOffset;
                    } else {
                        tempYOffset = nextYOffset;                            
                    }
                    yOffset=yOffset+tempYOffset;
                }


                // Hashtable keys come in no defined order, so the layer's nodes are
                // insertion-sorted by grid index before widths are accumulated from left to right.
                Enumeration e = l.nodes.keys();

                Vector sortedNodesInLayer = new Vector();

                while (e.hasMoreElements()) {
                    Object vId = e.nextElement();
                    BoardNode bn = (BoardNode)l.nodes.get(vId);   
                    int gridIndex = bn.getGridIndex();
                    boolean added = false;
                    for (int z = 0; z < sortedNodesInLayer.size(); z++) {
                        BoardNode temp = (BoardNode)sortedNodesInLayer.elementAt(z);
                        if (temp.getGridIndex() > gridIndex) {
                            sortedNodesInLayer.insertElementAt(bn, z);
                            added = true;
                            break;
                        }
                    }
                    if (!added) {
                        sortedNodesInLayer.add(bn);
                    }
                }

                int xOffset=0;
                int tempxOffset=0;
                // Added at the start of each layer, so it holds the sum of the maxima of all
                // earlier layers.
                imageYOffset=imageYOffset+bestImageOffset;
                bestImageOffset = 0;

                for (int ind = 0; ind < sortedNodesInLayer.size(); ind++) {

                    BoardNode bn = (BoardNode)sortedNodesInLayer.elementAt(ind);

                    LayoutNode ln = new LayoutNode(retNodeC, bn.getNode());
                    ln.setVizId(bn.getVizId());

                    NodeDesc nodeD=ln.myNodeDesc;
                    zoomFactor=1;
                    // Measurements in this method use zoom 1 and Boolean.FALSE as their last
                    // argument.
                    if (ln.myNodeDesc.getMeasurement(NodeDesc.MEASUREMENT_FULL_HEIGHT, zoomFactor, Boolean.FALSE) > bestImageOffset) {
                        bestImageOffset =
                        (int)ln.myNodeDesc.getMeasurement(NodeDesc.MEASUREMENT_FULL_HEIGHT, zoomFactor, Boolean.FALSE);
                    }

                    xOffset=xOffset+tempxOffset;
                
                    log(" YOFFSET == "+yOffset);

                    // The column pass below replaces this x. Only the y and the width recorded for
                    // the column survive from here.
                    xCoord = transformX(bn.getGridIndex())+xOffset;
                    // Nodes on layer 0 keep yCoord as it stands, which is 0 because layer 0 is
                    // processed first.
                    if (bn.getLayerIndex()!=0) {
                        double yToTransform = ((double)bn.getLayerIndex())-yOffset;
                        yCoord = transformY(yToTransform)+imageYOffset;
                    }

                    ln.setCoords(xCoord, yCoord);

                    tempxOffset =
                    (int)ln.myNodeDesc.getMeasurement(NodeDesc.MEASUREMENT_FULL_WIDTH, zoomFactor, Boolean.FALSE);
                    Integer key = new Integer(bn.getGridIndex());
                    if (biggestColumnWidth.containsKey(key) == true) {
                        if (((Integer)biggestColumnWidth.get(key)).intValue() < tempxOffset) {
                            biggestColumnWidth.put(key, new Integer(tempxOffset));
                        }
                    } else {
                        biggestColumnWidth.put(key, new Integer(tempxOffset));
                    }
                
                    // Dummy board nodes from handleCycles keep their dummy mark on the layout
                    // node.
                    if (bn.isDummy) {
                        ln.setIsDummy(true);
                    }

                    retNodes.put(ln.getVizId(), ln);

                }
            }
        }

        Hashtable xOffsetHt = new Hashtable();

        Enumeration enumeration = biggestColumnWidth.keys();

        // Insertion-sorts [gridIndex, width] pairs by grid index so the offsets can be summed from
        // the leftmost column.
        Vector sortedBCW = new Vector();

        while (enumeration.hasMoreElements()) {
            Integer[] element = new Integer[2];
            Integer gridIndex = (Integer)enumeration.nextElement();
            element[0] = gridIndex;
            element[1] = (Integer)biggestColumnWidth.get(gridIndex);

            boolean added = false;
            for (int m = 0; m < sortedBCW.size(); m++) {
                Integer[] temp = (Integer[])sortedBCW.elementAt(m);
                if (temp[0].intValue() > gridIndex.intValue()) {
                    sortedBCW.insertElementAt(element, m);
                    added = true;
                    break;
                }
            }
            if (!added) {
                sortedBCW.add(element);
            }
        }

        int totalXOffset = 0;
        // Each column's offset is the sum of the widest widths of all columns with smaller grid
        // indices. Example: columns 0, 1 and 3 with widths 40, 60 and 50 get offsets 0, 40 and
        // 100, so at spacing 70 column 3 lands at x 310.
        for (int m = 0; m < sortedBCW.size(); m++) {

            Integer[] element = (Integer[])sortedBCW.elementAt(m);

            Integer gridIndex = element[0];
            xOffsetHt.put(gridIndex, new Integer(totalXOffset));
            int tOffset = element[1].intValue();
            totalXOffset = totalXOffset + tOffset;


        }

        // readjust the x values using the column offsets in xOffsetHt
        if (b.layers != null) {
            // retNodes and xOffsetHt were both filled from these same layers above, so each board
            // node finds its layout node and its column offset.
            for (int qb = 0; qb < b.layers.size(); qb++) {
                Layer l = (Layer)b.layers.elementAt(qb);

                Enumeration e = l.nodes.keys();

                while (e.hasMoreElements()) {
                    Object vId = e.nextElement();
                    BoardNode bn = (BoardNode)l.nodes.get(vId);   
                    LayoutNode ln = (LayoutNode)retNodes.get(bn.getVizId());
                    int xCoordinate =
                    transformX(bn.getGridIndex())
                    +((Integer)xOffsetHt.get(new Integer(bn.getGridIndex()))).intValue();
                    ln.setCoords(xCoordinate, ln.getCoordY());

                }
            }
        }

        // Centering runs after the column pass. It adds to y half the gap to the tallest node in
        // the layer, and to x half the gap to the widest node in the column.
        adjustNodeStartPoints(b, retNodes);

        adjustNodeWidth(b, retNodes);


        retNodeC.setVizData(retNodes);


        // The two copies are set together or not at all, because handleCycles adds them as a pair.
        if (lo == null && li == null) {
            retNodeC.setVizlinksIn(nc.getVizlinksIn());
            retNodeC.setVizlinksOut(nc.getVizlinksOut()); // uses vizid's

        } else {
            retNodeC.setVizlinksIn(li);
            retNodeC.setVizlinksOut(lo);        
        }

        Hashtable ht = nc.getVizData();

        // Debug output only; nothing in these loops changes the result apart from locating the
        // focus below.
        for (Enumeration e = ht.keys(); e.hasMoreElements();) {
            Object vId = e.nextElement();
            String label =
            (String)Topology.getNodeDesc(graphD,
            (Node)ht.get(vId)).getNodeContent(ContentType.LABEL);
            log("vId: "+vId+" nId : "+((Node)ht.get(vId)).getDataId()+" label :"
            +label);
        }

        log("##################################");

        double rootX=0;
        double rootY=0;

        // Finds the focus node's final coordinates; if the focus has no entry they stay 0.
        for(Enumeration e = retNodes.keys(); e.hasMoreElements(); ){
            Object vId= e.nextElement();
            double x = ((LayoutNode)retNodes.get(vId)).getCoordX();
            double y = ((LayoutNode)retNodes.get(vId)).getCoordY();

            if ( vId.equals(retNodeC.getFocus()))  {  
                rootX=x;
                rootY=y;
            }
            log("********************");
            log(vId+"" );
            log("X: "+x+"Y: "+y);
            log("********************");
            Node node = ((LayoutNode)retNodes.get(vId)).getDataNode();
            if (node != null) {
                String label =
                (String)Topology.getNodeDesc(graphD,
                node).getNodeContent(ContentType.LABEL);
            }
        }

        // Rounds the focus position to whole pixels for the alignment point.
        layoutD.setAlignmentPoint((int)Math.round(rootX), (int)Math.round(rootY));

        log("Out OF FLOW LAYOUT");

        retNodeC.setZoomFactor(1);
        return retNodeC;


    }

    /**
     * True when every node in the layer is a dummy; a layer with no nodes also counts as dummy.
     */
    protected boolean isDummyLayer(Layer l){
        Enumeration e=l.nodes.keys();
        while(e.hasMoreElements()){
            Object vId = e.nextElement();                    
            BoardNode bn=(BoardNode)l.nodes.get(vId);
            if(!bn.isDummy)return false;
        }
        return true;
    }
    // find the max grid index in the layers
    protected int getBoardWidth(Board b) {

        // Keys are Integer grid indices; -1 results when the board holds no node.
        int largestWidth = -1;

        if (b.layers != null) {
            for (int i = 0; i < b.layers.size(); i++) {
                Layer l = (Layer)b.layers.elementAt(i);

                Enumeration e = l.nodes.keys();

                while (e.hasMoreElements()) {
                    Integer x = (Integer)e.nextElement();
                    if (x.intValue() > largestWidth) largestWidth = x.intValue();
                }
            }

            return largestWidth;

        } else return largestWidth;
    }


      
    /**
     * Mirrors grid indices around the widest column: with width 3, grid 0 becomes 3 and grid 3
     * becomes 0. Each layer gets a new table because the keys change.
     */
    protected void rightToLeftTransform(Board b) {

        int width = getBoardWidth(b);
        if (b.layers != null) {
            for (int i = 0; i < b.layers.size(); i++) {
                Layer l = (Layer)b.layers.elementAt(i);
                Enumeration e = l.nodes.keys();
                Hashtable newNodes = new Hashtable();

                while (e.hasMoreElements()) {
                    Integer x = (Integer)e.nextElement();
                    int intX = x.intValue();
                    BoardNode bn = (BoardNode)l.nodes.get(x);
                    // The stored grid index must match the new key, since later passes read both.
                    bn.gridIndex = width - intX;
                    newNodes.put(new Integer(width - intX), bn);
                }
                l.nodes = newNodes;
            }
        }
    }

    /**
     * Swaps the axes: the node at layer i, grid x moves to layer x, grid i, so old columns become
     * layers. width+1 layers are created so that every grid index has a destination.
     */
    protected void topDownTransform(Board b) {

        int width = getBoardWidth(b);

        Vector layers = new Vector(width);

        Hashtable firstChildInLayer = new Hashtable();

        for (int i = 0; i <= width; i++) {
            layers.add(new Layer());
            firstChildInLayer.put(new Integer(i), new Integer(0));
        }

        if (b.layers != null) {
            for (int i = 0; i < b.layers.size(); i++) {
                Layer l = (Layer)b.layers.elementAt(i);
                Enumeration e = l.nodes.keys();

                while (e.hasMoreElements()) {
                    Integer x = (Integer)e.nextElement();
                    int intX = x.intValue();
                    BoardNode bn = (BoardNode)l.nodes.get(x);
                    bn.layerIndex = intX;
                    bn.gridIndex = i;
                    bn.isFirstChildInNewLayer = false;
                    // firstChildInLayer holds 0 or 1 per new layer; the first node enumerated into
                    // each layer is flagged as first, and all others are cleared.
                    if (((Integer)firstChildInLayer.get(new Integer(intX))).intValue() == 0) {
                        bn.isFirstChildInNewLayer = true;
                        firstChildInLayer.put(new Integer(intX), new Integer(1));
                    }
                    Layer nLayer = (Layer)layers.elementAt(intX);
                    nLayer.nodes.put(new Integer(i), bn);
                }
            }
        }

        b.layers = layers;
    }

    /**
     * Same swap as topDownTransform, but layers are numbered from the far side: with width 3, grid
     * 0 goes to layer 3 and grid 3 to layer 0, each keeping its old layer index as its new grid
     * index.
     */
    protected void bottomUpTransform(Board b) {

        int width = getBoardWidth(b);

        Vector layers = new Vector(width);

        Hashtable firstChildInLayer = new Hashtable();

        for (int i = 0; i <= width; i++) {
            layers.add(new Layer());
            firstChildInLayer.put(new Integer(i), new Integer(0));
        }

        if (b.layers != null) {
            for (int i = 0; i < b.layers.size(); i++) {
                Layer l = (Layer)b.layers.elementAt(i);
                Enumeration e = l.nodes.keys();

                while (e.hasMoreElements()) {
                    Integer x = (Integer)e.nextElement();
                    int intX = x.intValue();
                    BoardNode bn = (BoardNode)l.nodes.get(x);
                    // Layer and key use width - intX, so the stored index again matches the layer
                    // position.
                    bn.layerIndex = width - intX;
                    bn.gridIndex = i;
                    bn.isFirstChildInNewLayer = false;
                    if (((Integer)firstChildInLayer.get(new Integer(width - intX))).intValue() == 0) {
                        bn.isFirstChildInNewLayer = true;
                        firstChildInLayer.put(new Integer(width - intX), new Integer(1));
                    }
                    Layer nLayer = (Layer)layers.elementAt(width - intX);
                    nLayer.nodes.put(new Integer(i), bn);
                }
            }
        }

        b.layers = layers;
    }

    // Handle links between non-adjacent nodes of the same layer: dummy nodes are inserted
    // into a new adjacent layer and the link is rerouted through them.
    protected void handleCycles(Board b, NodeContainer nc, Vector linksHTVec) {

        // lo and li stay null until the first rerouting, so a layout with no rerouting keeps using
        // nc's own tables.
        Hashtable lo = null;
        Hashtable li = null;

        // A snapshot is needed because insertDummyNodes inserts layers while the loop below runs.
        // Dummy nodes added meanwhile are not in the snapshot, so they are never examined
        // themselves.
        Vector boardNodes = new Vector();

        // put all board nodes in a vector.
        if (b.layers != null) {
            for (int i = 0; i < b.layers.size(); i++) {
                Layer l = (Layer)b.layers.elementAt(i);
                Enumeration e = l.nodes.keys();

                while (e.hasMoreElements()) {
                    Object vId = e.nextElement();
                    BoardNode bn = (BoardNode)l.nodes.get(vId);                
                    boardNodes.add(bn);
                }
            }
        }

        for (int j = 0; j < boardNodes.size(); j++) {
            BoardNode bn = (BoardNode)boardNodes.elementAt(j);
            // Read at this node's turn, after any earlier pushLayersDown has updated it, so it
            // still names the node's current layer.
            int i = bn.getLayerIndex();


            // see which board nodes have outlinks to non-adjacent nodes in the same layer

            if (hasSameLayerConnection(bn, b, i, nc)) {

                log(bn.getNode().getDataId()+"");

                //findConnectingNodes and edges to them
                Vector bnLinkNodes = findConnectingNodes(bn, b, i, nc);



                // make a copy of the hashtable for in and out links

                if (lo == null && li == null) {
                    // Copies are taken from nc's tables, while hasSameLayerConnection and
                    // findConnectingNodes keep reading the originals.
                    lo = makeNewVizLinks(nc.getVizlinksOut());
                    li = makeNewVizLinks(nc.getVizlinksIn());
                }

                {
                    // special case of 0th layer..
                    if (i == 0) {
                        // On layer 0 the dummy layer goes above, at index 0, moving the whole
                        // board down by one. Elsewhere it goes directly below bn's layer.
                        insertDummyNodes(nc, bn, bnLinkNodes, b, i, lo, li, true);
                    } else {
                        insertDummyNodes(nc, bn, bnLinkNodes, b, i, lo, li, false);
                    }
                }

            }
        }

        if (b.layers != null) {
            for (int i = 0; i < b.layers.size(); i++) {
                Layer l = (Layer)b.layers.elementAt(i);
                Enumeration e = l.nodes.keys();

                while (e.hasMoreElements()) {
                    Object vId = e.nextElement();
                    BoardNode bn = (BoardNode)l.nodes.get(vId);                
                    log(bn.getLayerIndex()+";"+bn.getGridIndex()+";"+vId);
                }
            }
        }

        if (lo != null && li != null) {
            linksHTVec.add(lo);
            linksHTVec.add(li);
        }
    }

    // find if the BoardNode has an outlink to a non-adjacent node in the same layer
    protected boolean hasSameLayerConnection(BoardNode bn, Board b,int layerIndex, NodeContainer nc) {
        // Scans every link type of bn's out-links in nc's tables. Self-links are ignored, as are
        // targets on the same layer at grid distance exactly 1, and any farther same-layer target
        // returns true.
        Hashtable ht = nc.getVizlinksOut();

        Hashtable ht1 = (Hashtable)ht.get(bn.getVizId());
        if (ht1 == null) return false;

        Enumeration e = ht1.keys();
        
        while (e.hasMoreElements()) {
            Hashtable ht2 = (Hashtable)ht1.get(e.nextElement());
            
            Enumeration e1 = ht2.keys();
        
            while (e1.hasMoreElements()) {
                Object vId = e1.nextElement();
            
                // if they are another node in same layer as current node
                if (!vId.equals(bn.getVizId()) && isInLayer(b, layerIndex, vId)) {

                    //and if vId is not directly beside this node
                    int bnGridIndex = bn.getGridIndex();

                    int vIdGridIndex = getBoardNode(b,layerIndex,vId).getGridIndex();

                    // Example: bn at grid 2 is adjacent to targets at grids 1 and 3, while a
                    // target at grid 4 counts.
                    if (!(((bnGridIndex+1) == vIdGridIndex) || ((bnGridIndex-1) == vIdGridIndex))) return true;

                }                
            };
        
        }

        return false;


    }

    // get back the board node corresponding to vizId in layerIndex

    protected BoardNode getBoardNode(Board b, int layerIndex, Object vId) {


        // Linear scan of the layer; returns null when vId is not in it.
        Layer layer = (Layer)b.layers.elementAt(layerIndex);

        Enumeration e2 =layer.nodes.keys();

        while (e2.hasMoreElements()) {
            BoardNode curr_bn = (BoardNode)layer.nodes.get(e2.nextElement());

            if (vId.equals(curr_bn.getVizId())) {
                return curr_bn;
            }
        }
        return null;
    }


    // see if the vizId is in the layerIndex of the board
    protected boolean isInLayer(Board b, int layerIndex, Object vId) {

        // Same scan as getBoardNode, reporting only whether a match exists.
        Layer layer = (Layer)b.layers.elementAt(layerIndex);

        Enumeration e2 =layer.nodes.keys();

        while (e2.hasMoreElements()) {
            BoardNode curr_bn = (BoardNode)layer.nodes.get(e2.nextElement());

            if (vId.equals(curr_bn.getVizId())) {
                return true;
            }
        }
        return false;
    }

    // find the nodes that are conencted to BoardNode bn on layerIndex layer
    // return the nodes , and the link

    protected Vector findConnectingNodes(BoardNode bn, Board b, int layerIndex, NodeContainer nc) {

        // Applies the test of hasSameLayerConnection but collects one LinkBoardNode per qualifying
        // target, pairing the Link from nc's table with the target's BoardNode. Returns null when
        // nothing qualifies.
        Vector v = null;

        Hashtable ht = nc.getVizlinksOut();

        Hashtable ht1 = (Hashtable)ht.get(bn.getVizId());
        if (ht1 == null) return null;

        Enumeration e = ht1.keys();
        
        while (e.hasMoreElements()) {
            Hashtable ht2 = (Hashtable)ht1.get(e.nextElement());
            
            Enumeration e1 = ht2.keys();
        
            while (e1.hasMoreElements()) {
                Object vId = e1.nextElement();
            
                // if they are another node in same layer as current node
                if (!vId.equals(bn.getVizId()) && isInLayer(b, layerIndex, vId)) {

                    //and if vId is not directly beside this node
                    int bnGridIndex = bn.getGridIndex();

                    BoardNode curr_bn = getBoardNode(b,layerIndex, vId);

                    int curr_bnGridIndex = curr_bn.getGridIndex();

                    if (!(((bnGridIndex+1) == curr_bnGridIndex) || ((bnGridIndex-1) == curr_bnGridIndex))) {

                        if (v ==null) {
                            v = new Vector();
                        }

                        v.add(new LinkBoardNode((Link)ht2.get(vId), curr_bn));

                    }

                }                
            };
        
        }

        return v;
    
    }


    /**
     * Pairs a link with the board node at its far end, for insertDummyNodes.
     */
    protected class LinkBoardNode {

        Link  l  = null;
        BoardNode bn = null;


        LinkBoardNode(Link link, BoardNode bnode) {
            l = link;
            bn=bnode;
        }
    }


    /**
     * Inserts one empty layer holding a dummy under bn's column and a dummy under each target's
     * column. Each bn-to-target link is then rerouted as bn, source dummy, target dummy, target,
     * reusing the same Link object and link type. The dummies carry the focus node's data Node and
     * fresh ids from genVizId.
     */
    protected void insertDummyNodes(NodeContainer nc, BoardNode bn, Vector bnNodesAndlink, Board b, 
                                    int layerIndex, Hashtable lo, Hashtable li, boolean placeAbove) {

        // find the layer to insert the node
        int lI = 0;

        if (placeAbove) {

            // pushLayersDown(0) moves bn's own layer to index 1, so the new layer 0 sits above it.
            b.pushLayersDown(0);
            lI=0;

        } else {

            // insert dummynodes into layer
            b.pushLayersDown(layerIndex+1);
            lI=layerIndex+1;

        }


        BoardNode bni_s=null;

        BoardNode bni_d=null;

        // The dummies are keyed by the grid indices of bn and of its targets; these differ because
        // bn and its targets share one layer.
        Layer l = (Layer)b.layers.elementAt(lI);

        bni_s = new BoardNode( genVizId(),
                               (Node)nc.getVizData().get(nc.getFocus()),
                               false, lI, bn.getGridIndex());
        bni_s.setDummy();

        // insert copy of bn
        l.nodes.put(new Integer(bn.getGridIndex()), bni_s);

        // find all links from bn to nodes in bnNodes

        for (int i = 0; i < bnNodesAndlink.size(); i++) {

            BoardNode destBn =
            ((LinkBoardNode)bnNodesAndlink.elementAt(i)).bn;

            Link link = 
            ((LinkBoardNode)bnNodesAndlink.elementAt(i)).l;

            bni_d = new BoardNode( genVizId(),
                                   (Node)nc.getVizData().get(nc.getFocus()),
                                   false, lI, destBn.getGridIndex());

            bni_d.setDummy();

            l.nodes.put(new Integer(destBn.getGridIndex()), bni_d);

            // add link bni_s -bni_d
            // add link bn_i_d -> destBn 
            // delete link bn -> destBn 


            if (i == 0) {
                // The link from bn to its source dummy is added once, for the first target, and
                // later targets branch from that same dummy.
                insertLink(lo, li, link, bn, bni_s);
            }

            insertLink(lo, li, link, bni_s, bni_d);

            insertLink(lo, li, link, bni_d, destBn);

            // Removes the direct entry from both tables; each inserted segment keeps the original
            // Link object and therefore its type.
            deleteLink(lo, li, link, bn, destBn);

        }
    }

    /**
     * Shared by all FlowLayout instances and never reset, so the ids stay distinct for as long as
     * the class is loaded.
     */
    protected static int dummyVizId = 0;

    /**
     * synchronized keeps concurrent calls from reading the same counter value; ids come out as
     * dummy$1, dummy$2 and so on.
     */
    protected static synchronized Object genVizId() {
        dummyVizId++;
        return "dummy$" + dummyVizId;
    }

    //deletel links for srcand dest in the hashtables

    protected void deleteLink(Hashtable lo, Hashtable li,  Link l,
                              BoardNode src, BoardNode dest) {

        // The out table is lo[srcId][linkType][destId] and the in table is
        // li[destId][linkType][srcId]. A missing level on the out side returns before the in side
        // is touched.
        Hashtable ht = (Hashtable) lo.get(src.getVizId());
        if (ht == null) return ;

        Hashtable ht2 = (Hashtable)ht.get(l.getLinkType());
        if (ht2 == null) return ;

        ht2.remove(dest.getVizId());

        ht  =(Hashtable) li.get(dest.getVizId());
        if (ht == null) return ;

        ht2 = (Hashtable)ht.get(l.getLinkType());
        if (ht2 == null) return ;

        ht2.remove(src.getVizId());

    }


    // insert links for srcand dest in the hashtables

    protected void insertLink(Hashtable lo, Hashtable li,  Link l,
                           BoardNode src, BoardNode dest) {

        Hashtable ht1=null;
        Hashtable ht;

        // Creates each missing level of both tables as needed.
        if (lo.get(src.getVizId()) == null) {
            ht = new Hashtable();
            lo.put(src.getVizId(), ht);
        } else ht = (Hashtable)lo.get(src.getVizId());


        if (ht.get(l.getLinkType()) == null) {
            ht1 = new Hashtable();
            ht.put(l.getLinkType(), ht1);
        } else ht1 = (Hashtable)ht.get(l.getLinkType());



        // An existing entry for the same pair and link type is kept, not overwritten.
        if (ht1.get(dest.getVizId()) == null) {
            ht1.put(dest.getVizId(), l);
        }


        if (li.get(dest.getVizId())  == null) {
            ht = new Hashtable();
            li.put(dest.getVizId(), ht);
        } else ht = (Hashtable)li.get(dest.getVizId());

        if (ht.get(l.getLinkType()) == null) {
            ht1 = new Hashtable();
            ht.put(l.getLinkType(), ht1);
        } else ht1 = (Hashtable)ht.get(l.getLinkType());

        if (ht1.get(src.getVizId()) == null) {
            ht1.put(src.getVizId(), l);
        }


    }

    /**
     * Copies the three-level table, source to link type to target to Link, level by level. Later
     * inserts and removals therefore do not reach nc's tables, though the Link objects themselves
     * are shared. Keys and values are paired by advancing keys() and elements() of the same table
     * in step.
     */
    protected Hashtable makeNewVizLinks(Hashtable vizLinks) {
        boolean debug = false;
        log("makeNewVizLinks");
        log("vizLinks:"+vizLinks);

        Hashtable NEW_vizLinks = new Hashtable();
        Enumeration srcIdToHashKeys = vizLinks.keys();
        Enumeration srcIdToHashValues = vizLinks.elements();

        while (srcIdToHashValues.hasMoreElements()) {

            Hashtable NEW_linkTypeToHash = new Hashtable();

            Hashtable linkTypeToHash = (Hashtable)srcIdToHashValues.nextElement();
            Enumeration linkTypeToHashKeys = linkTypeToHash.keys();
            Enumeration linkTypeToHashValues = linkTypeToHash.elements();

            while (linkTypeToHashValues.hasMoreElements()) {
                Hashtable NEW_destIdToLink = new Hashtable();

                Hashtable destIdToLink = (Hashtable)linkTypeToHashValues.nextElement();
                Enumeration destIdToLinkKeys = destIdToLink.keys();
                Enumeration destIdToLinkValues = destIdToLink.elements();

                while (destIdToLinkValues.hasMoreElements()) {
                    NEW_destIdToLink.put(destIdToLinkKeys.nextElement(), destIdToLinkValues.nextElement());                
                }

                NEW_linkTypeToHash.put(linkTypeToHashKeys.nextElement(), NEW_destIdToLink);

            }

            NEW_vizLinks.put(srcIdToHashKeys.nextElement(), NEW_linkTypeToHash);

        }

        log("NEW_vizLinks:"+NEW_vizLinks);
        
        return NEW_vizLinks;
    }


    // center each node horizontally within the widest node of its column
    protected void adjustNodeWidth(Board b, Hashtable ht) {

        // Column maxima are keyed by the column index as a String. Example: if the widest node in
        // a column is 80 wide, a node 40 wide moves right by 20.
        Hashtable lhmax = new Hashtable();

        for (Enumeration e1 = ht.keys(); e1.hasMoreElements();) {
            Object vId = e1.nextElement();
            double width =((LayoutNode)ht.get(vId)).myNodeDesc.getMeasurement(NodeDesc.MEASUREMENT_FULL_WIDTH, zoomFactor, Boolean.FALSE);
            int columnIndex = findColumn(b, vId);
            if (columnIndex >= 0) {

                if (lhmax.get("" + columnIndex) == null) {
                    lhmax.put("" + columnIndex, new Double(width));
                } else {

                    double curr = ((Double)lhmax.get("" + columnIndex)).doubleValue();
                    if (width > curr) {
                        lhmax.put("" + columnIndex, new Double(width));
                    }
                }
            }
        }

        for (Enumeration e1 = ht.keys(); e1.hasMoreElements();) {
            Object vId = e1.nextElement();
            LayoutNode ln = (LayoutNode)ht.get(vId);
            double y = ((LayoutNode)ht.get(vId)).getCoordY();
            double width =((LayoutNode)ht.get(vId)).myNodeDesc.getMeasurement(NodeDesc.MEASUREMENT_FULL_WIDTH, zoomFactor, Boolean.FALSE);
            int columnIndex = findColumn(b, vId);

            double maxWidth =
            ((Double)lhmax.get("" + columnIndex)).doubleValue();
            ln.setCoords(ln.getCoordX()+(maxWidth-width)/2, ln.getCoordY());
        }

    }

    // center each node vertically within the tallest node of its layer
    protected void adjustNodeStartPoints(Board b, Hashtable ht) {
        // The first pass keys the tallest full height per layer by the layer index as a String.
        // The second pass moves each node down by half its gap, so a node 30 high in a layer whose
        // tallest node is 50 moves down 10.
        Hashtable lhmax = new Hashtable();

        for (Enumeration e1 = ht.keys(); e1.hasMoreElements();) {
            Object vId = e1.nextElement();
            double height =((LayoutNode)ht.get(vId)).myNodeDesc.getMeasurement(NodeDesc.MEASUREMENT_FULL_HEIGHT, zoomFactor, Boolean.FALSE);
            int layerIndex = findLayer(b, vId);
            if (layerIndex >= 0) {

                if (lhmax.get("" + layerIndex) == null) {
                    lhmax.put("" + layerIndex, new Double(height));
                } else {

                    double curr = ((Double)lhmax.get("" + layerIndex)).doubleValue();
                    if (height > curr) {
                        lhmax.put("" + layerIndex, new Double(height));
                    }
                }
            }
        }

        for (Enumeration e1 = ht.keys(); e1.hasMoreElements();) {
            Object vId = e1.nextElement();
            LayoutNode ln = (LayoutNode)ht.get(vId);
            double x = ((LayoutNode)ht.get(vId)).getCoordX();
            double height =((LayoutNode)ht.get(vId)).myNodeDesc.getMeasurement(NodeDesc.MEASUREMENT_FULL_HEIGHT, zoomFactor, Boolean.FALSE);

            int layerIndex = findLayer(b, vId);

            double maxHeight =
            ((Double)lhmax.get("" + layerIndex)).doubleValue();
            ln.setCoords(ln.getCoordX(), ln.getCoordY()+(maxHeight-height)/2);
        }

    }
        


    // find which column a vizid falls into
    protected int findColumn(Board b, Object vId) {
        // Returns the grid key of the first cell holding vId, or -1.
        for (int i = 0; i < b.layers.size(); i++) {
            Layer l = (Layer)b.layers.elementAt(i);
            Enumeration e = l.nodes.keys();

            while (e.hasMoreElements()) {
                Integer columnIndex = (Integer)e.nextElement();
                Object v = ((BoardNode)l.nodes.get(columnIndex)).getVizId();
            

                if (vId.equals(v)) {
                    return columnIndex.intValue();
                }
            }
        }
        return -1;
    }
    // find which layer a vizid falls into    
    protected int findLayer(Board b, Object vId) {

        // Returns the position in b.layers, which pushLayersDown and the transforms keep equal to
        // each node's stored layerIndex.
        for (int i = 0; i < b.layers.size(); i++) {
            Layer l = (Layer)b.layers.elementAt(i);
            Enumeration e = l.nodes.keys();

            while (e.hasMoreElements()) {

                Object v = ((BoardNode)l.nodes.get(e.nextElement())).getVizId();

                if (vId.equals(v)) {
                    return i;
                }
            }
        }
        return -1;


    }



    /**
     * Scales a grid index by the node spacing, using 70 when layoutD is null, and truncates toward
     * zero; grid 3 at spacing 70 gives 210.
     */
    protected int transformX(double x) {
        int intx = -1;
        if (layoutD==null) intx =(int)(x*70);
        else intx =(int)(x*(double)layoutD.getNodeSpacing());
        return intx;
    }
      
    /**
     * Scales by the between-level spacing; fractional inputs from the dummy-layer offset truncate,
     * so 0.8 gives 56 at spacing 70.
     */
    protected  int transformY(double y) {
        int inty = -1;
        if (layoutD==null) inty =(int)(y*70);
        else inty = (int)(y*(double)layoutD.getBetweenLevelSpacing());
        log("int y : " +inty);
        return inty;
    }
      



    /**
     * The layout starts from nc's focus vizId; getStartNode maps it to its data Node.
     */
    protected  Object getStartVizId(NodeContainer nc) {
        return nc.getFocus();
    }

    protected  Node getStartNode(NodeContainer nc) {
        return (Node)nc.getVizData().get(nc.getFocus());
    }

    // collect the vizIds of all outlink targets of vizId, or null if there are none
    protected Vector getNeighbors(Object vizId, NodeContainer nc) {
        // The table maps link type to target vizId to Link; targets are gathered across all types
        // without removing duplicates.
        Hashtable ht = (Hashtable)nc.getVizlinksOut().get(vizId);
        Vector v = null;
        if (ht != null) {
            Enumeration e = ht.keys();
            while (e.hasMoreElements()) {
                LinkType lt = (LinkType)e.nextElement();
                Hashtable ltht = (Hashtable)ht.get(lt);
                Enumeration e1 = ltht.keys();
                while (e1.hasMoreElements()) {
                    Object vId = e1.nextElement();
                    if (v == null) v = new Vector();
                    v.add(vId);
                }
            }
        }
        return v;
    }

    /**
     * FIFO of placed BoardNodes that drives the breadth-first walk in layoutNodes. It only keeps
     * out duplicates when a caller checks isInQueue first.
     */
    protected class Queue {
        Vector nodes = new Vector();

        /**
         * Matches by vizId, not by object identity, using a linear scan.
         */
        boolean isInQueue(BoardNode n) {
            for (int i = 0; i < nodes.size(); i++) {
                if (n.getVizId().equals(((BoardNode)nodes.elementAt(i)).getVizId())) return true;
            }
          
            return false ;
      
        }
      
      
        protected  void enQueue(BoardNode n) {
            if (nodes == null)  nodes = new Vector();
            nodes.add (n);
        }
      

        /**
         * Takes from the head; returns null when the queue is empty.
         */
        protected BoardNode deQueue() {
            if (nodes  == null) return null;
            if (nodes.size() == 0) return null;
            BoardNode bn = (BoardNode)nodes.elementAt(0);
            nodes.remove(0);
            return bn;
        }
      
        protected boolean isNotEmpty () {
            if (nodes  == null) return false;
            if (nodes.size() == 0) return false;
            return true;

        }
      
    
    }

    /**
     * layers is a Vector of Layer whose positions equal each contained BoardNode's layerIndex;
     * each Layer maps an Integer grid index to at most one BoardNode.
     */
    protected class Board {

        protected   Vector layers = new Vector();

        /**
         * Finds vizId's grid key in the layer, then the smallest positive distance to any occupied
         * key to its right. The node's own key is excluded because a key must exceed it, and -1
         * means nothing lies to the right.
         */
        protected int findRightSpaceAvailable(Object vizId, int layerIndex) {

            // find the column in which the vizId resides
            int min = -1;

            Enumeration e = (((Layer)layers.elementAt(layerIndex)).nodes.keys());
            Object index = null;
            while (e.hasMoreElements()) {
                index = e.nextElement();

                if (vizId.equals((((BoardNode)((Layer)layers.elementAt(layerIndex)).nodes.get(index))).getVizId()))
                    break;
            }

            int ind = ((Integer)index).intValue();
            // find the nearest non-empty column that is in layer
            // or find the farthest column

            e = (((Layer)layers.elementAt(layerIndex)).nodes.keys());

            while (e.hasMoreElements()) {
                int currindex = ((Integer)e.nextElement()).intValue();
                if (currindex > ind) {
                    if (min == -1) min = currindex-ind;
                    else if(currindex - ind < min) min = currindex - ind;
                }
            }
            return min;        
        }
        
        protected void print() {
            if (layers != null) {
                log("$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$");
                for (int i = 0; i < layers.size(); i++) {
                    Layer l = (Layer)layers.elementAt(i);
                    Enumeration e = l.nodes.keys();

                    while (e.hasMoreElements()) {
                        Object vId = e.nextElement();
                        BoardNode bn = (BoardNode)l.nodes.get(vId);
                        String label = (String)Topology.getNodeDesc(graphD,
                                                                    bn.getNode()).getNodeContent(ContentType.LABEL);
                        log("x: "+transformX(bn.getGridIndex())+" y: "+transformY(bn.getLayerIndex())
                            +"vizId : "+bn.getVizId()+" nId : "+bn.getNode().getDataId()
                            +" label : " +label);
                    }
                }
            }
            log("$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$");
        }
        
        /**
         * Tests only the single cell at gridIndex; a layer index past the end counts as free.
         */
        protected boolean isLeftOccupied(int layerIndex, int gridIndex) {
            Integer gI = new Integer(gridIndex);
            if (layers != null) {
    
                if (layerIndex < layers.size()) {
                
                    // if location at gridIndex is filled in layerIndex then return true
                    // else false
                    Layer l = (Layer)layers.elementAt(layerIndex);
                    if (l.nodes.get(gI) == null) {
                        return false;
                    } else {
                        return true;
                    }
                }
            
                else return false;
            }
        
            return false;
        }

        /**
         * True when any cell from gridIndex to gridIndex+length-1 is taken; with length 0 only the
         * cell at gridIndex is tested. Example: grid 1 with length 3 checks cells 1, 2 and 3.
         */
        protected boolean isRightOccupied(int layerIndex, int gridIndex, int length) {
            Integer gI = new Integer(gridIndex);
            if (layers != null) {

                if (layerIndex < layers.size()) {

                    // true if any location from gridIndex to gridIndex+length-1 is filled in layerIndex
                    Layer l = (Layer)layers.elementAt(layerIndex);
                    if (l.nodes.get(gI) == null) {
                      
                        for (Enumeration e = l.nodes.keys(); e.hasMoreElements(); ) {
                            Object s = e.nextElement();
                            int i = ((Integer)s).intValue();
                            if (i >= gridIndex && i <= (gridIndex+length -1)) {
                                return true;
                            }
                        }
                        return false;
                    } else {
                        return true;
                    }
                }
                else return false;
            }

            return false;
        }
  
        // return layerindex
        protected int populateLayer(NodeContainer nc,Queue q,  int layerIndex, int gridIndex, Vector vizIds, boolean isFirst) {

            // The number of cells the path needs; a null vizIds needs none.
            int li_size=0;
            if(vizIds==null) li_size=0;
            else li_size=vizIds.size();
            // A collision inserts an empty layer directly below and recurses into it. The new
            // layer is empty, so the recursion places the path there and returns layerIndex+1.
            if (isRightOccupied(layerIndex, gridIndex, li_size)) {
                log("RIGHT OCUPIED");
                //push layers down
                pushLayersDown(layerIndex+1);
                return populateLayer(nc,q,layerIndex+1, gridIndex, vizIds, isFirst);
            } else {
                log("RIGHT NOT OCUPIED");
                fillUpLayer(nc, q, layerIndex, gridIndex, vizIds, isFirst);
            }

            return layerIndex;

        } 

        /**
         * Appends at most one layer, so layerIndex must not exceed layers.size(). The first id
         * goes at gridIndex with the given isFirst flag, the rest at gridIndex+1, gridIndex+2 and
         * on with isFirst false. Each node is enqueued unless a node with the same vizId is
         * already queued.
         */
        protected void fillUpLayer(NodeContainer nc, Queue q, int layerIndex, int gridIndex, Vector vizIds, boolean isFirst)  {

            if (layers.size() <= layerIndex) {
                layers.add(new Layer());
            }
            Layer l = (Layer)layers.elementAt(layerIndex);
            BoardNode bn = null;

            int gI = gridIndex+1;
            if (vizIds != null) {
                for (int i = 0; i < vizIds.size(); i++) {

                    if (i==0)  {
                        bn = new BoardNode(vizIds.elementAt(i),
                                           (Node)nc.getVizData().get(vizIds.elementAt(i)),
                                           isFirst, layerIndex, gridIndex);

                        l.nodes.put(new Integer(gridIndex), bn);
                    } else {
                        bn = new BoardNode(vizIds.elementAt(i),
                                           (Node)nc.getVizData().get(vizIds.elementAt(i)),
                                           false, layerIndex, gI);
                        l.nodes.put(new Integer(gI), bn);
                        gI++;
                    }

                    if (!q.isInQueue(bn))
                        q.enQueue(bn);
                }
            }
        }

        /**
         * If the cell is taken, an empty layer is inserted at layerIndex, moving that layer and
         * all below it down by one, and the node goes into the new layer. Otherwise it goes
         * straight into the cell, with a layer appended when layerIndex equals the layer count.
         */
        protected void populateLayer(Queue q,  int layerIndex, int gridIndex, Object vizId, Node node, boolean isFirst) {

            if (isLeftOccupied(layerIndex, gridIndex)) {
                pushLayersDown(layerIndex);
                fillUpLayer(q, layerIndex, gridIndex, vizId, node, isFirst);
            } else if (isRightOccupied(layerIndex, gridIndex, 1)) {
                populateLayer( q, layerIndex+1, gridIndex, vizId, node, isFirst);
            } else {
                fillUpLayer(q, layerIndex, gridIndex, vizId, node, isFirst);
            }
        } 

        /**
         * Unlike the path version, this enqueues without checking for a queued duplicate and
         * replaces any node already in the cell.
         */
        protected  void fillUpLayer(Queue q, int layerIndex, int gridIndex, Object vizId, Node node, boolean isFirst)  {

            if (layers.size() <= layerIndex) {
                layers.add(new Layer());
            }
            Layer l = (Layer)layers.elementAt(layerIndex);
            BoardNode bn=null;
            bn = new BoardNode( vizId, node , isFirst, layerIndex, gridIndex);
            l.nodes.put(new Integer(gridIndex), bn);
            q.enQueue(bn);

        }

        /**
         * Inserts an empty layer at layerIndex and increments layerIndex of every node after it,
         * so stored indices keep matching positions. layerIndex may equal layers.size(), which
         * appends.
         */
        protected  void pushLayersDown(int layerIndex) {

            layers.add(layerIndex, new Layer());
            Hashtable ht =null;
            for(int i =layerIndex+1; i< layers.size(); i++){
                ht =((Layer)layers.elementAt(i)).nodes;
                Enumeration e=ht.keys();
                while(e.hasMoreElements()){
                    BoardNode bn = (BoardNode)ht.get(e.nextElement());
                    bn.layerIndex++;
                }
            }
        }
       
        // count the nodes in layer layerIndex that are reachable from vizId
        
        protected int findNumOfConnections(Object vizId, int layerIndex, NodeContainer nc) {
            // Reachability comes from isConnected over out-links, so each cell may cost a walk of
            // the whole graph.
            int num =0;
            Layer l = (Layer)layers.elementAt(layerIndex);
            Enumeration e1 = l.nodes.keys();
            while (e1.hasMoreElements()) {
                Object vId =((BoardNode)l.nodes.get(e1.nextElement())).getVizId();
                if (isConnected(vizId, vId, nc)) {
                    num++;
                }
            }


            return num;
        }

        // returns the first layer with the most nodes reachable from vizId
        
        protected int findMaxConnectionLayer(Object vizId, NodeContainer nc) {

            // max starts at -1, so layer 0 wins when no layer holds a reachable node; ties keep
            // the earlier layer, and a board with no layers returns -1.
            int max = -1;
            int maxLayer =-1;

            for (int i = 0; i < layers.size(); i++) {
                int curr = findNumOfConnections(vizId, i, nc);
                if (curr >max) {
                    max = curr;
                    maxLayer = i;
                }
            }

            return maxLayer;

        }
        
        /**
         * v holds vizIds on layer layerIndex-1, and min and max are their smallest and largest
         * grid positions there; any missing layers are appended first. The node is placed with
         * isFirst true, so it grows its own path when dequeued.
         */
        protected void insertNodeInlayer(Queue q, Object vizId, NodeContainer nc, int layerIndex, Vector v) {

            //if you have empty space between min and max then
            //  find out if any space in between.. if it is vacant then place it there, otherwise keep on searching
            // go down from min to first position..
            // if you do not find everything empty, then try and do same from max to end ...
            
            
            int min = findMinGridIndex(v, layerIndex-1);
            int max = findMaxGridIndex(v, layerIndex-1);
            log("MINNNNNNNNNNNNNNNNN: "+min);
            log("MAXXXXXXXXXXXXXXXXX: "+max);

            boolean inserted = false;

            int i = -1;

            log("Size of the layers is : "+layers.size());
            while (layers.size() <= layerIndex) {
                layers.add(new Layer());
            }

            // Search order: the first empty cell from min to max, then from min-1 down to 0, then
            // from max+1 rightward without bound until a free cell turns up.
            if (max-min >=1) {
                for (i = min; i <= max && !inserted; i++) {
                    if (isEmpty(layerIndex, i)) {
                        fillUpLayer(q, layerIndex, i, vizId, (Node)nc.getVizData().get(vizId), true);
                        inserted = true;
                    }
                }

                //search near min not including min
                for (i=min-1; i>=0 && !inserted; i--) {
                    if (isEmpty(layerIndex, i)) {
                        fillUpLayer(q, layerIndex, i, vizId, (Node)nc.getVizData().get(vizId), true);
                        inserted = true;
                    }
                }

                // A layer holds finitely many nodes, so this rightward search reaches an empty
                // cell.
                i=max+1;
                while (!inserted) {  
                    if (isEmpty(layerIndex, i)) {
                        fillUpLayer(q, layerIndex, i, vizId, (Node)nc.getVizData().get(vizId), true);
                        inserted = true;
                    }
                    i++;
                }
            
            }

            // A single reached column, or none, when both are -1: search from min down to 0, then
            // rightward from max+1. With v null the first loop does not run and the search starts
            // at grid 0.
            if (max==min) {
                for (i=min; i>=0 && !inserted; i--) {
                    if (isEmpty(layerIndex, i)) {
                        fillUpLayer(q, layerIndex, i, vizId, (Node)nc.getVizData().get(vizId), true);
                        inserted = true;
                    }
                }
                i=max+1;
                while (!inserted) {  
                    if (isEmpty(layerIndex, i)) {
                        fillUpLayer(q, layerIndex, i, vizId, (Node)nc.getVizData().get(vizId), true);
                        inserted = true;
                    }
                    i++;
                }

                return;
            }

        }

        /**
         * True when no node occupies gridIndex in that layer.
         */
        protected boolean isEmpty(int layerIndex, int gridIndex) {
            Layer l = (Layer)layers.elementAt(layerIndex);

            if(l == null) return true;
            if(l.nodes == null) return true;
            if(l.nodes.get( new Integer(gridIndex)) == null ) return true;
            else return false;

        }

        /**
         * Grid key of vizId in the layer, or -1 when it is absent or the layer index is past the
         * end.
         */
        protected int findGridPos(Object vizId, int layerIndex) {
            log("In findGridPos");

            if(layerIndex >= layers.size()) return -1;

            Enumeration e = (((Layer)layers.elementAt(layerIndex)).nodes.keys());
            while (e.hasMoreElements()) {
                Object s = e.nextElement();
	      
                log("In findGridPos: "+s+" vizId : "+
                    (((BoardNode)((Layer)layers.elementAt(layerIndex)).nodes.get(s))).getVizId());

                if (vizId.equals((((BoardNode)((Layer)layers.elementAt(layerIndex)).nodes.get(s))).getVizId())) 
                    return ((Integer)s).intValue();
            }

            return -1;
        }

        /**
         * Smallest grid position among v's ids on the layer, looked up through findGridPos; -1 for
         * a null v.
         */
        protected int findMinGridIndex(Vector v, int layerIndex) {
            int min = -1;
      
            if (v == null) {
                return min;
            }

            for (int i = 0; i < v.size(); i++) {

                log("In findMinGridIndex("+v.elementAt(i)+","+layerIndex+")");
                int curr = findGridPos(v.elementAt(i), layerIndex);

                log("curr Min : "+curr);
                if (min == -1) {
                    min = curr;
                    continue;
                }

                if (curr < min) min = curr;
            }
      
            return min;
        }

        /**
         * Largest grid position among v's ids on the layer, looked up through findGridPos; -1 for
         * a null v.
         */
        protected int findMaxGridIndex(Vector v, int layerIndex) {
            int max = -1;
      
            if (v == null) {
                return max;
            }

            for (int i = 0; i < v.size(); i++) {
                log("In findMaxGridIndex("+v.elementAt(i)+","+layerIndex+")");
                int curr = findGridPos(v.elementAt(i), layerIndex);

                log("curr Max : "+curr);
                if (max == -1) {
                    max = curr;
                    continue;
                }
         
                if (curr > max) max = curr;
            }
      
            return max;  
        }
        

        // find the nodes in a particular layer that are reachable from vizId
        
        protected Vector findGridConnectivityIndex(Object vizId, int layerIndex, NodeContainer nc) {

            // Returns vizIds rather than grid indices; null when none is reachable or the layer
            // index is negative.
            Vector v =null;

            if (layerIndex < 0 || layerIndex > layers.size())
                return null;

            Layer l = (Layer)layers.elementAt(layerIndex);
            Enumeration e1 = l.nodes.keys();
            while (e1.hasMoreElements()) {
                Object vId =((BoardNode)l.nodes.get(e1.nextElement())).getVizId();
                if (isConnected(vizId, vId, nc)) {

                    if (v==null) {
                        v= new Vector();
                    }
                    v.add(vId);
                }
            }

            return v;
        }
        

        // find out if vizid links out to any of the nodes in the current board
        // return true if it does

        protected boolean connectsTo(Object vizId, NodeContainer nc) {
            // load all vizid's in the board into hashtable

            Hashtable  nodesInLayers = new  Hashtable();
            // Only vizId's direct out-link targets are tested against this set; in-links and
            // longer routes do not count.
            for (int i = 0; i < layers.size(); i++) {
                Layer layer = (Layer)layers.elementAt(i);
		
                Hashtable nodes = layer.nodes;
		
                for (Enumeration gridIndexKeys = nodes.keys(); gridIndexKeys.hasMoreElements(); ) {
                    Object gridIndex = gridIndexKeys.nextElement();
                    BoardNode bn = (BoardNode)nodes.get(gridIndex);

                    nodesInLayers.put(bn.vizId, bn.vizId);
                    
                }
            }

            Hashtable vizLinksOut = nc.getVizlinksOut();

            Hashtable linksOut = (Hashtable)vizLinksOut.get(vizId);
            if (linksOut != null) {

                if (connectsTo(vizId, linksOut, nodesInLayers)) {
                    return true;
                }
            }

            return false;
        }

        /**
         * Returns true at the first target found among the board's vizIds, whatever its link type.
         */
        protected boolean connectsTo(Object vizId, Hashtable links, Hashtable nodesInLayers) {

            for (Enumeration linkTypesE = links.keys();linkTypesE.hasMoreElements();) {
                LinkType lt = (LinkType)linkTypesE.nextElement();
                Hashtable ht = (Hashtable)links.get(lt);
                for (Enumeration neighbors = ht.keys(); neighbors.hasMoreElements();) {
                    Object nVizId = neighbors.nextElement();
                    if (nodesInLayers.containsKey(nVizId)) {
                        return true;
                    }
                }
            }

            return false;
        }

        /**
         * Breadth-first search over out-links. tobeProcessed grows while the loop reads it, and
         * inQueue lets each id in only once, so the search ends after every reachable id is
         * expanded. srcVizId counts as connected to itself only if some path leads back to it.
         */
        protected  boolean isConnected(Object srcVizId, Object destVizId, NodeContainer nc) {

            Vector tobeProcessed = new Vector();
            tobeProcessed.add(srcVizId);

            for (int i = 0; i < tobeProcessed.size(); i++) {

                if (processNode(tobeProcessed.elementAt(i), destVizId, tobeProcessed, nc)) {
                    return true;
                }


            }
    
            return false;
        }

        /**
         * Expands one vizId: returns true on a direct link to destVizId, otherwise appends each
         * unseen target for later expansion.
         */
        protected boolean processNode(Object vizId, Object destVizId, Vector tobeProcessed, NodeContainer nc) {

            Hashtable vizLinksOut = nc.getVizlinksOut();
    
            Hashtable linksOut = (Hashtable)vizLinksOut.get(vizId);

    
            // go through al outlink types and all outlinks and see if destVizId found anywhere
    
            if (linksOut == null) return false;

    
            for (Enumeration linksTypeE = linksOut.keys(); linksTypeE.hasMoreElements();) {
                Object key = linksTypeE.nextElement();

                Hashtable ht  = (Hashtable)linksOut.get(key);
                for (Enumeration neighborsE = ht.keys(); neighborsE.hasMoreElements();) {
                    Object nVizId = neighborsE.nextElement();

                    if (nVizId.equals(destVizId)) return true;
                    else {
                        if  (!inQueue(nVizId, tobeProcessed))
                            tobeProcessed.add(nVizId);
                    }

                }
            }
    
            return false;
        }


        /**
         * Linear equals scan over the work list.
         */
        protected boolean inQueue(Object vizId, Vector queue) {
            for (int i = 0; i < queue.size(); i++) {
      
                if (queue.elementAt(i).equals(vizId)) return true;
            }
            return false;
        }
        
        // find out if a particular vizid is in the board

        protected boolean isInBoard(Object vizId) {
            // Linear scan of every layer by vizId; it runs per neighbor and per path step, so its
            // cost grows with the board.
            if (layers != null) {
                for (int i = 0; i < layers.size(); i++) {
                    Layer l = (Layer)layers.elementAt(i);
                    Enumeration e = l.nodes.keys();

                    while (e.hasMoreElements()) {

                        Object vId = ((BoardNode)l.nodes.get(e.nextElement())).getVizId();

                        if (vizId.equals(vId)) {
                            return true;
                        }
                    }
                }
            }

            return false;
        }

    }



 
    
    /**
     * Maps an Integer grid index to the BoardNode in that cell; rightToLeftTransform replaces the
     * whole table.
     */
    protected class Layer {
    
        protected Hashtable nodes = new Hashtable();
    }


    /**
     * One placed cell. layerIndex and gridIndex must match the node's Layer position and key,
     * which pushLayersDown and the transforms maintain. isFirstChildInNewLayer marks nodes that
     * grow their own path when dequeued.
     */
    protected  class BoardNode {

        protected  Object vizId = null;
        protected  Node node = null;
        protected  boolean isFirstChildInNewLayer = false;
        protected  int gridIndex = -1;
        protected  int layerIndex = -1;
        protected  boolean isDummy = false;

        protected void setDummy() {
            isDummy = true;
        }

        protected BoardNode(Object vId, Node n , boolean isFirst, int lI, int gI) {
            vizId = vId;
            node = n;
            isFirstChildInNewLayer = isFirst;
            layerIndex = lI;
            gridIndex = gI;
        }
    
        protected boolean isFirst() {
            return isFirstChildInNewLayer;
        }
    
        protected Object getVizId() {return vizId;};
    
        protected Node getNode() {return node;};

        protected int getLayerIndex() {return layerIndex;};
        
        protected int getGridIndex() {return gridIndex;};
        


    }

    protected static final boolean LONGEST_OF_SHORTEST = false;

    protected static final  int NUMBER_OF_PATHS_TO_SAVE =-1;

    protected static final boolean COMPUTE_VALUE = true;

    /**
     * A sequence of vizIds with a cached score. A value of -1 means not yet computed, and every
     * edit through insertElementAt or removeElementAt resets it so that comparePaths recomputes.
     */
    protected class Path {
        protected int size = -1;
        protected int numberOfFowardCycles=0;
        protected int numberOfReverseCycles=0;
        protected Vector path =null;
        protected int value =-1;
        protected Path(Vector path) {
            this.path = path;
        }

        protected void insertElementAt(Object vizId, int index) {
            path.insertElementAt(vizId, index);
            value=-1;
        }


        protected void removeElementAt(int index) {
            path.removeElementAt(index);
            value=-1;            
        }


        protected int size() {
            return path.size();        
        }

        protected Vector getPath() {
            return path;
        }

        protected int getValue() {
            return value;
        }

        protected void setValue(int value) {
            this.value=value;
        }
    } 

    /**
     * Returns the members to place right of vizId, with vizId removed, or null when nothing
     * follows it. Every maximal path from vizId is ranked by orderPaths and the top one is taken.
     * With a space limit, the best path from each off-board out-neighbor may replace the top one,
     * prefixed with vizId.
     */
    protected Vector computeLongestOptimalPath(Board b, Object vizId,
                                               NodeContainer nc,
                                               int rightSpacesAvailable) {
        // for vizId, find the relations path that is longest
        // longest path will also be one where least number of
        // nodes have to be reinserted due to cycles
      
        Hashtable seenParents = new Hashtable();

        Vector allPaths = computeLongestPath(vizId, nc, seenParents, b);

        if (allPaths == null) return null;
      
        for (int i = 0; i < allPaths.size(); i++) {
            Path p = (Path)allPaths.elementAt(i);

            log("Before Ordering"+p.size());

            Vector actualPath = p.getPath();

            for (int z = 0; z < actualPath.size(); z++) {
                log("-"+actualPath.elementAt(z)+"-");
            }
        }

        orderPaths(allPaths, nc, b);

        // orderPaths sorts best first, so index 0 holds the top-ranked path.
        Path optimalPath = (Path)allPaths.elementAt(0);

        for (int i = 0; i < allPaths.size(); i++) {
            Path p = (Path)allPaths.elementAt(i);
              
            log(computePathValue(p, nc,b)+"");
        }
      
        // -1, passed for the focus or when nothing lies to the right, skips the comparison with
        // neighbor paths.
        if (rightSpacesAvailable != -1) {
            //see if path is too long to fit the oprtimal path in board
            // then maybe we can branch out and optimize on what fits
            Hashtable linktypes = (Hashtable)nc.getVizlinksOut().get(vizId);
          
            if (linktypes != null) {
                Hashtable neighbors = getNeighborVizIds(linktypes);
              
                Enumeration allNeighborsE = neighbors.keys();
              
                Path bestPath = null;
                while (allNeighborsE.hasMoreElements()) {
                    Object nVizId = allNeighborsE.nextElement();
                    // Neighbors already on the board are skipped.
                    if (b.isInBoard(nVizId)) continue;

                    Hashtable ht = new Hashtable();
                    // Each neighbor gets a fresh seen set; vizId is already on the board, so these
                    // paths cannot pass through it.
                    Vector tPaths = computeLongestPath(nVizId, nc, ht, b);

                    log("Printing temporary Paths");
                      
                    for (int i = 0; i < tPaths.size(); i++) {
                        Path p = (Path)tPaths.elementAt(i);

                        log("Before Ordering"+p.size());

                        Vector actualPath = p.getPath();

                        for (int z = 0; z < actualPath.size(); z++) {
                            log("-"+actualPath.elementAt(z)+"-");
                        }
                    }
                      
                      
                    if (tPaths != null) {
                        orderPaths(tPaths, nc, b);

                        Path tOptimalPath = (Path)tPaths.elementAt(0);

                        if (bestPath == null) {
                            bestPath = tOptimalPath;
                        } else {
                            // order
                            if (comparePaths(tOptimalPath, bestPath, nc,b) > 0) {
                                bestPath = tOptimalPath;
                            }
                        }
                    }
                }

                if (bestPath != null) {
                    // compare the decided optimal path with the best path through a neighbor
                    if (optimalPath.size()-1 > rightSpacesAvailable) {
                        // Example: with space 2, a top path [A,B,C,D] needs 3 cells. A neighbor
                        // path [E,F,G] of size 3 also exceeds 2, so [A,E,F,G] is used and [E,F,G]
                        // is returned.
                        if (bestPath.size() > rightSpacesAvailable) {
                            bestPath.insertElementAt(vizId, 0);
                            optimalPath = bestPath;
                        }
                    } else if (bestPath.size() > rightSpacesAvailable) {
                        if (comparePaths(bestPath, optimalPath, nc,b) > 0) {
                            bestPath.insertElementAt(vizId, 0);
                            optimalPath = bestPath;
                        }
                    }
                }
            }
        }

        if (optimalPath.size() < 2)
            return null;

        // Drops vizId, which is already on the board.
        optimalPath.removeElementAt(0);

        log ("Returning");

        for (int i = 0; i < optimalPath.getPath().size(); i++) {
            log("-"+optimalPath.getPath().elementAt(i)+"-");
        }

        return optimalPath.getPath();
    }

    
    /**
     * For each member but the last, finds the farthest later member, beyond the next one, that it
     * links to (out-links in the first loop, in-links in the second), and marks every member in
     * between. Example: path [A,B,C,D] with a link from A to C marks A, B and C.
     */
    protected Hashtable getNodesInCycle(Path path, NodeContainer nc) {

        int size = path.size();

        if (size < 2) return new Hashtable();

        Hashtable nodesInCycle = new Hashtable();



        Vector actualPath = path.getPath();

        // find links going forward

        for (int i = 0; i < actualPath.size()-1; i++ ) {
            Object startingVizId = actualPath.elementAt(i);
            Hashtable ltypes = (Hashtable)nc.getVizlinksOut().get(startingVizId);

            if (ltypes != null) {
                Hashtable neighbors = getNeighborVizIds(ltypes);
                for (int j = actualPath.size()-1; j > i+1; j--) {  
                    Object endingVizId = actualPath.elementAt(j);
                    if (neighbors.containsKey(endingVizId)) {
                        // mark all items from i to j
                        for (int k = i; k <= j; k++) {
                            nodesInCycle.put(actualPath.elementAt(k),
                                             "TRUE");
                        }
                        break;
                    }
                }
            }
        }

        for (int i = 0; i < actualPath.size()-1; i++ ) {
            Object startingVizId = actualPath.elementAt(i);
            Hashtable ltypes = (Hashtable)nc.getVizlinksIn().get(startingVizId);

            if (ltypes != null) {
                Hashtable neighbors = getNeighborVizIds(ltypes);
                for (int j = actualPath.size()-1; j > i+1; j--) {  
                    Object endingVizId = actualPath.elementAt(j);
                    if (neighbors.containsKey(endingVizId)) {
                        for (int k = i; k <= j; k++) {
                            nodesInCycle.put(actualPath.elementAt(k), "TRUE");
                        }
                        break;
                    }
                }
            }
        }

        return nodesInCycle;

    }

    /**
     * Counts members that have such a link, at most once per member for each direction, using the
     * same scan as getNodesInCycle.
     */
    protected int getNumberOfCycles(Path path, NodeContainer nc) {
        int size = path.size();

        if (size < 2) return 0;

        Vector actualPath = path.getPath();

        int numberOfCycles=0;

        // find links going forward

        for (int i = 0; i < actualPath.size()-1; i++ ) {
            Object startingVizId = actualPath.elementAt(i);
            Hashtable ltypes = (Hashtable)nc.getVizlinksOut().get(startingVizId);

            if (ltypes != null) {
                Hashtable neighbors = getNeighborVizIds(ltypes);
                for (int j = actualPath.size()-1; j > i+1; j--) {  
                    Object endingVizId = actualPath.elementAt(j);
                    if (neighbors.containsKey(endingVizId)) {
                        numberOfCycles++;
                        break;
                    }
                }
            }
        }

        for (int i = 0; i < actualPath.size()-1; i++ ) {
            Object startingVizId = actualPath.elementAt(i);
            Hashtable ltypes = (Hashtable)nc.getVizlinksIn().get(startingVizId);

            if (ltypes != null) {
                Hashtable neighbors = getNeighborVizIds(ltypes);
                for (int j = actualPath.size()-1; j > i+1; j--) {  
                    Object endingVizId = actualPath.elementAt(j);
                    if (neighbors.containsKey(endingVizId)) {
                        numberOfCycles++;
                        break;
                    }
                }
            }
        }

        return numberOfCycles;
    }


    /**
     * Flattens a link type to target table into a set of target vizIds, each mapped to the string
     * TRUE; a null input gives null.
     */
    protected Hashtable getNeighborVizIds(Hashtable linkTypes) {
        if (linkTypes == null) return null;

        Enumeration ltypeKeys = linkTypes.keys();
        Hashtable toRet = new Hashtable();
        while (ltypeKeys.hasMoreElements()) {

            Hashtable vizIdsHt  =(Hashtable) linkTypes.get(ltypeKeys.nextElement());
            Enumeration vizIdsKeys = vizIdsHt.keys();

            while (vizIdsKeys.hasMoreElements()) {
                toRet.put(vizIdsKeys.nextElement(), "TRUE");
            }
        }
        return toRet;
    }

    /**
     * Sorts in place, best first: position i swaps with any later path that comparePaths ranks
     * above its current holder. Scores are cached in each Path, so each is computed once per sort.
     */
    protected void orderPaths(Vector allPaths, NodeContainer nc, Board b) {
        Vector toRet = new Vector();

        Path bestPath = null;

        log("size of paths is: "+allPaths.size());

        for (int i = 0; i < allPaths.size(); i++) {
            bestPath = (Path)allPaths.elementAt(i);
            for (int j = i+1; j < allPaths.size(); j++) {
                Path tPath = (Path)allPaths.elementAt(j);

                if (comparePaths(tPath, bestPath, nc,b) > 0) {
                    allPaths.setElementAt(tPath, i);
                    allPaths.setElementAt(bestPath, j);
                    bestPath = tPath;
                }
            }

            log("Done : "+i);
        }

    }

    /**
     * Positive when thisPath ranks higher. Stored values of -1 mean not yet computed, so the first
     * comparison computes and caches them.
     */
    protected int comparePaths(Path thisPath, Path anotherPath, NodeContainer nc, Board b) {
        int thisPathValue=thisPath.getValue();
        int anotherPathValue= anotherPath.getValue();

        if(thisPathValue == -1) {
            thisPathValue = computePathValue(thisPath, nc, b);
            thisPath.setValue(thisPathValue);
        }

        if (anotherPathValue == -1) {
            anotherPathValue = computePathValue(anotherPath, nc, b);
            anotherPath.setValue(anotherPathValue);
        }

        // if thisPath is greater than anotherPath.. return 1
        // if equal, decide by compareEqualPaths
        // if less than return -1
        if (thisPathValue > anotherPathValue) return 1;
        else if (thisPathValue == anotherPathValue){
            return compareEqualPaths(thisPath, anotherPath);
        } else {
            return -1;
        }
    }


    /**
     * Identical paths return -1, so neither displaces the other in orderPaths. For differing paths
     * of equal size, the one whose first differing element has the greater toString ranks higher,
     * so b ranks above a.
     */
    int compareEqualPaths(Path thisPath, Path anotherPath) {
        // equal values: the shorter path wins, equal sizes are compared lexicographically

        Vector tpath = thisPath.getPath();
        Vector apath = anotherPath.getPath();
        if (tpath.size() < apath.size()) return 1;
        else if (tpath.size()==apath.size()) {
            for(int i=0; i < tpath.size(); i++){
                Object anode=tpath.elementAt(i);
                Object bnode=apath.elementAt(i);
                String  astr = bnode.toString();
                String  tstr = anode.toString();
                if (!astr.equals(tstr)) {
                    return tstr.compareTo(astr);
                }
                    
            }
            return -1;
        } else return -1;
    }

    /**
     * Example: in a path of 4 where A links to C, A, B and C are in a cycle. If B has an in-link
     * from an X that is neither on the board nor in the path, B is deducted, and with no other
     * deduction the value is 3. Paths under 2 members score their size.
     */
    protected int computePathValue(Path p, NodeContainer nc, Board b) {
        // the value is the path size minus one for each node in a cycle that
        // links to a node neither on the board nor in the path, or whose cycle
        // crosses another cycle of the path
        int size = p.size();
        if (p.size() < 2) return size;
      
        Vector path = p.getPath();
      
        int numberToDeduct=0;
      
        Hashtable nodesInCycle = getNodesInCycle(p, nc);
      
        for (int i =0; i < path.size(); i++) {
            boolean shouldDeduct=false;
            Object vizId = path.elementAt(i);
            Object nextVizId = null; 
          
            // Only cycle members can be deducted, and each at most once, since the checks stop at
            // the first reason found.
            if (nodesInCycle.containsKey(vizId)) {
              
                if (i+1 < path.size()) {
                    nextVizId = path.elementAt(i+1);
                }
                Hashtable linksInNodes = getNeighborVizIds((Hashtable)nc.getVizlinksIn().get(vizId));
              
                if (linksInNodes != null) {
                  
                    for (Enumeration e = linksInNodes.keys(); e.hasMoreElements();) {
                        Object tVizId = e.nextElement();
                        // deduct if the in-link source is neither on the board nor in the path
                        if (!b.isInBoard(tVizId) && !isInPath(p,tVizId)) {
                            shouldDeduct = true;
                            break;
                        }
                    }
                  
                }

                // The out-link check and the cycle crossing check run only when the in-links gave
                // no reason.
                if (shouldDeduct) {
                  
                    numberToDeduct++;
              
                } else {
                    Hashtable linksOutNodes = getNeighborVizIds((Hashtable)nc.getVizlinksOut().get(vizId));
                
              
                    if (linksOutNodes != null) {
                        for (Enumeration e = linksOutNodes.keys(); e.hasMoreElements();) {
                            Object tVizId = e.nextElement();
                            if (!b.isInBoard(tVizId) && !isInPath(p,tVizId)) {
                                shouldDeduct = true;
                                break;
                            }
                        }
                    }

                    if (shouldDeduct) {
                        numberToDeduct++;                    
                    } else {
                        if (cycleIntersection(p, nc, b, vizId, i)) {
                            numberToDeduct++;
                        }
                    }

                }
            }
        }
      

        return size-numberToDeduct;
    }
  

    /**
     * Cycles are [start, end] index pairs from getAllCycles, recomputed on every call. Example:
     * with pairs [0,2] and [1,3] and index 3, pair [1,3] is selected; [0,2] starts before 1 and
     * ends between 1 and 3, so the result is true.
     */
    protected boolean cycleIntersection(Path p, NodeContainer nc, Board b,
                                        Object vizId, int index) {

        // true if a cycle starting or ending at index is crossed by another
        // cycle of the path that starts before it and ends inside it

        Vector v = getAllCycles(p, nc);

        for (int i = 0; i < v.size(); i++ ) {

            int aPath[] = (int[])v.elementAt(i);

            if (aPath[0] == index || aPath[1] == index) {

                for (int j = 0; j < v.size(); j++) {

                    int tempPath[] = (int[])v.elementAt(j);

                    if (tempPath[0] < aPath[0] &&
                        tempPath[1] > aPath[0] &&
                        tempPath[1] > aPath[0] &&
                        tempPath[1] < aPath[1]) {
                        return true;
                    }
                }
            }
        }

        return false;    
    }


    /**
     * Same scan as getNodesInCycle, returning int[]{i, j} pairs: out-link pairs first, then
     * in-link pairs, at most one per member per direction.
     */
    protected Vector getAllCycles(Path path, NodeContainer nc) {

        int size = path.size();

        if (size < 2) return new Vector();

        Vector actualPath = path.getPath();

        Vector allCycles = new Vector();

        // find links going forward

        for (int i = 0; i < actualPath.size()-1; i++ ) {
            Object startingVizId = actualPath.elementAt(i);
            Hashtable ltypes = (Hashtable)nc.getVizlinksOut().get(startingVizId);

            if (ltypes != null) {
                Hashtable neighbors = getNeighborVizIds(ltypes);
                for (int j = actualPath.size()-1; j > i+1; j--) {  
                    Object endingVizId = actualPath.elementAt(j);
                    if (neighbors.containsKey(endingVizId)) {
                        int[] aPath = new int[2];
                        aPath[0] = i;
                        aPath[1] = j;

                        allCycles.add(aPath);
                        break;
                    }
                }
            }
        }

        for (int i = 0; i < actualPath.size()-1; i++ ) {
            Object startingVizId = actualPath.elementAt(i);
            Hashtable ltypes = (Hashtable)nc.getVizlinksIn().get(startingVizId);

            if (ltypes != null) {
                Hashtable neighbors = getNeighborVizIds(ltypes);
                for (int j = actualPath.size()-1; j > i+1; j--) {  
                    Object endingVizId = actualPath.elementAt(j);
                    if (neighbors.containsKey(endingVizId)) {

                        int[] aPath = new int[2];
                        aPath[0] = i;
                        aPath[1] = j;
                        allCycles.add(aPath);
                        break;
                    }
                }
            }
        }

        return allCycles;
    }

    /**
     * Linear equals scan of the path's vizIds.
     */
    protected boolean isInPath(Path p, Object vizId) {

        Vector path = p.getPath();

        for (int i =0; i < path.size(); i++) {
            if (vizId.equals(path.elementAt(i))) return true;
        }
    
        return false;

    }

    /**
     * Enumerates every maximal simple path that starts at vizId and follows out-links, as Path
     * objects. A step goes only to targets that are neither already on this branch nor on the
     * board. The result is never empty, and the number of paths can grow exponentially with
     * branching.
     */
    protected  Vector computeLongestPath(Object vizId, NodeContainer nc,
                                         Hashtable seenParents, Board b) {

        Vector allPaths =null;
        Hashtable linksOut =
        (Hashtable)nc.getVizlinksOut().get(vizId);

        boolean terminalNode=true;

        if (linksOut !=null) {

            // Each call copies the seen set, so marks made in one branch never block a sibling
            // branch, and siblings may share nodes.
            Hashtable mySeenParents = new Hashtable(seenParents);
            mySeenParents.put(vizId, vizId);
            Enumeration linkTypes = linksOut.keys();

            while (linkTypes.hasMoreElements()) {
                LinkType lt= (LinkType)linkTypes.nextElement();
                Hashtable neighborsHT = (Hashtable)linksOut.get(lt);

                Enumeration neighbors = neighborsHT.keys();

                while (neighbors.hasMoreElements()) {
                    terminalNode = false;

                    Object nVizId = neighbors.nextElement();

                    if (!mySeenParents.containsKey(nVizId) &&
                        !b.isInBoard(nVizId)) {
                        Vector tempLongestPath = computeLongestPath(nVizId, nc,
                                                                    mySeenParents, b);

                        if (tempLongestPath != null) {

                            if (allPaths == null)
                                allPaths = new Vector();

                            for (int i = 0; i < tempLongestPath.size(); i++) {
                                allPaths.add(tempLongestPath.elementAt(i));
                            }
                        }
                    }
                }

            }

        } 

        Vector pathsToReturn = new Vector();

        if (allPaths != null) {
            for (int i = 0; i < allPaths.size(); i++) {
                Path aPath = (Path)allPaths.elementAt(i);
                // Children return their paths without vizId, so prepending it here builds each
                // path from this node down.
                aPath.insertElementAt(vizId, 0);
            }
            pathsToReturn = allPaths;

            return pathsToReturn;
        
        } else {
            // With no eligible out-neighbor, the path ends here with vizId alone.
            Vector pathNodes = new Vector();
            pathNodes.add(vizId);
            Path p = new Path(pathNodes);
            pathsToReturn.add(p);
            return pathsToReturn;
        }
    

    }



    /**
     * Settings read by FlowLayout: a layout style plus pixel spacings between columns and between
     * layers, both 70 by default.
     */
    public static class FlowLayoutDesc extends LayoutDesc {

        public static final int  LAYOUT_HORIZONTAL_FROM_LEFT=0;
        public static final int  LAYOUT_HORIZONTAL_FROM_RIGHT=1;
        public static final int  LAYOUT_VERTICAL_FROM_TOP=2;
        public static final int  LAYOUT_VERTICAL_FROM_BOTTOM=3;


        protected int betweenLevelSpacing=70;

        protected int betweenNodeSpacing=70;

        protected int layoutStyle=LAYOUT_HORIZONTAL_FROM_LEFT;

        public int getLayoutStyle() {
            return layoutStyle;
        }

        /**
         * Negative spacing is ignored and the current value kept.
         */
        public void setNodeSpacing(int betweenNodeSpacing) {
            if (betweenNodeSpacing >= 0)
                this.betweenNodeSpacing=betweenNodeSpacing;
        }

        public int getNodeSpacing() {
            return betweenNodeSpacing;
        }

        /**
         * Accepts any value, negative ones included.
         */
        public void setBetweenLevelSpacing(int betweenLevelSpacing) {
            this.betweenLevelSpacing=betweenLevelSpacing;
        }
        
        public int getBetweenLevelSpacing() {
            return betweenLevelSpacing;
        }
        
        /**
         * Values other than the four style constants leave the current style unchanged.
         */
        public  void setLayoutStyle(int layoutStyle) {
            switch(layoutStyle) {
            case LAYOUT_HORIZONTAL_FROM_LEFT:
                this.layoutStyle=layoutStyle;
                break;

            case LAYOUT_HORIZONTAL_FROM_RIGHT:
                this.layoutStyle=layoutStyle;
                break;

            case LAYOUT_VERTICAL_FROM_TOP:
                this.layoutStyle=layoutStyle;
                break;

            case LAYOUT_VERTICAL_FROM_BOTTOM:
                this.layoutStyle=layoutStyle;
                break;
            }
        }
    }

}
