/*
 * Animates a node-and-link topology view from its previous layout to a newly computed one,
 * matching nodes across the two frames by their data ids. redraw and redrawNoNewData take the new
 * frame's container into newPicLNC and call preanimate. preanimate adds temporary nodes and copied
 * links to curPicLNC so the new frame's nodes have counterparts there, places each node at a
 * source position, records each node's destination coordinates and sets animating. A background
 * thread checks that flag every 100 ms and calls animate, which moves every node part of the way
 * toward its destination and grows or shrinks nodes that appear or vanish. After maxsteps steps
 * newPicLNC replaces curPicLNC. animate, redraw, redrawNoNewData and redrawNoLayout share the
 * instance lock, so a step never runs while preanimate is rebuilding the containers.
 */
package oracle.viz.topview;

import java.util.Collection;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import oracle.viz.nodenet.Link;
import oracle.viz.nodenet.LinkType;
import oracle.viz.topview.ds.TopologyDataSource;
import oracle.viz.topview.layout.InternalLayoutUtil;
import oracle.viz.topview.layout.LayoutManager;
import oracle.viz.topview.layout.LayoutNode;
import oracle.viz.topview.layout.LayoutNodeContainer;

public class AnimateTopology extends TopologyComponent implements Runnable {

    /**
     * The log and stack-trace helpers take their own debug flag, and methods below declare locals
     * and parameters with this same name, so those shadow this constant.
     */
    private static final boolean debug = false;

    /**
     * run keeps looping only while this field still refers to the thread running it, so clearing
     * or replacing the field ends the old loop after its current sleep; volatile makes the change
     * visible to that thread.
     */
    volatile Thread animator = null;
    /**
     * Set by preanimate once destinations are ready and cleared by animate on its last step;
     * volatile because run reads it without holding the instance lock.
     */
    volatile boolean animating = false;

    /**
     * Container being moved and drawn while animating; preanimate adds temporary nodes and links
     * to it, and the final animation step replaces it with newPicLNC.
     */
    LayoutNodeContainer curPicLNC = null;
    /**
     * Latest layout taken after gr.redraw or gr.redrawNoNewData; its node coordinates are the
     * destinations and its focus is the fallback destination.
     */
    LayoutNodeContainer newPicLNC = null;

    /**
     * Steps per transition; each step is followed by a 100 ms sleep in run, so ten steps take at
     * least a second.
     */
    int maxsteps = 10;
    /**
     * stepleft counts down from maxsteps to 0, one per animate call; totalsteps keeps the starting
     * count for the fast/slow switch in animate.
     */
    int stepleft = 0;
    int totalsteps = 0;
    /**
     * Zoom at which new temporary nodes start; animate grows them from this value toward 1.
     */
    double smallestZoom = 0.25; 
    /**
     * Maps a vizId in curPicLNC to a two-element array {x, y} read from its destination node in
     * newPicLNC; a node with no entry drifts toward the origin instead.
     */
    Hashtable animateDestHash = new Hashtable();
    /**
     * Holds temporary vizIds added to curPicLNC; cleared at the start of each transition.
     */
    Set appearingNodes = new HashSet();        // ones that are zoomed large
    /**
     * Holds current vizIds whose destination node has a different data node object; cleared at the
     * start of each transition.
     */
    Set disappearingNodes = new HashSet();     // ones that are zoomed down
    
    /**
     * Passes false, so messages sent through this form are never printed.
     */
    private void log(String s) {
        log(false, s);
    }

    /**
     * Prints with an "AnimateGraph: " prefix to standard output only when the given flag is true.
     */
    private void log(boolean debug, String s) {
        if (debug) {
            System.out.println("AnimateGraph: " + s);
        }
    }

    /**
     * Passes false, so this form builds the trace but never prints it.
     */
    private void printStackTrace() {
        printStackTrace(false);
    }

    /**
     * A fresh Throwable captures the caller's stack; it is printed only when the flag is true and
     * is never thrown.
     */
    private void printStackTrace(boolean debug) {
        Throwable t = new Throwable();
        t.fillInStackTrace();
        if (debug) {
            t.printStackTrace();
        }
    }



    /**
     * The animator thread starts immediately; it only sleeps until preanimate sets animating.
     */
    public AnimateTopology() {
        super();
        log("Spawning animating thread...");
        animator = new Thread(this);
        animator.start();
    }       

    /**
     * Same as the no-argument constructor, but hands the data source to the superclass first.
     */
    public AnimateTopology(TopologyDataSource ds) {
        super(ds);
        log("Spawning animating thread...");
        animator = new Thread(this);
        animator.start();
    }
    
    /**
     * Always logs, because true is passed as the flag; links are not printed.
     */
    public void printLayoutNodeContainer(LayoutNodeContainer lnodeC, String name) {
        printLayoutNodeContainerLinks(true, lnodeC, name, false);
    }

    /**
     * Dumps every node with its vizId and data id, and with printLinks also the out and in link
     * tables; nothing is printed when debug is false.
     */
    public void printLayoutNodeContainerLinks(boolean debug, LayoutNodeContainer lnodeC, String name, boolean printLinks) {
        if (debug) {
            log(debug, "printLayoutNodeContainer('" + name + "') +++++++++++++++++++++");
            log(debug, " Nodes (total number = " + lnodeC.getVizData().size() + ")");
            LayoutNode ln;
            for (Enumeration nodeEnum = lnodeC.getVizData().elements(); nodeEnum.hasMoreElements();) {
                ln = (LayoutNode)nodeEnum.nextElement();
                // A layout node with no data node is a dummy node; it is matched between frames by
                // vizId, not by data id.
                if (ln.getDataNode() == null) {
                    log(debug, " - vizId = " + ln.getVizId() + ", dataId = null (DUMMY NODE)");
                } else {
                    log(debug, " - vizId = " + ln.getVizId() + ", dataId = " + ln.getDataNode().getDataId());
                }
            }
            if (printLinks) {
                log(debug, "");
                log(debug, " LinksOut: ");
                // Link tables are nested: a vizId maps to a table keyed by LinkType, which maps
                // the vizId at the link's other end to its Link, the shape addVizLink builds.
                Hashtable linkTypesHash = lnodeC.getVizlinksOut();
                Enumeration linkTypesHashEnum = linkTypesHash.keys();
                Object srcVizId;
                Hashtable linkTypeHash;
                StringBuffer sb;
                Enumeration typeEnum;
                Hashtable idHash;
                Enumeration idEnum;
                while (linkTypesHashEnum.hasMoreElements()) {
                    srcVizId = linkTypesHashEnum.nextElement();
                    linkTypeHash = (Hashtable)linkTypesHash.get(srcVizId); 
                    sb = (new StringBuffer(" - srcVizId: ")).append(srcVizId).append(" [ ");
                    typeEnum = linkTypeHash.elements();
                    while (typeEnum.hasMoreElements()) {
                        idHash = (Hashtable)typeEnum.nextElement();
                        idEnum = idHash.keys();
                        while (idEnum.hasMoreElements()) {
                            sb.append("'").append(idEnum.nextElement()).append("' ");
                        }
                    }
                    sb.append("]");
                    log(debug, sb.toString());
                }

                log(debug, "");
                log(debug, " LinksIn: ");
                // The in-link table has the same nesting, keyed by the node the links arrive at.
                linkTypesHash = lnodeC.getVizlinksIn();
                linkTypesHashEnum = linkTypesHash.keys();
                while (linkTypesHashEnum.hasMoreElements()) {
                    srcVizId = linkTypesHashEnum.nextElement();
                    linkTypeHash = (Hashtable)linkTypesHash.get(srcVizId); 
                    sb = (new StringBuffer(" - srcVizId: ")).append(srcVizId).append(" [ ");
                    typeEnum = linkTypeHash.elements();
                    while (typeEnum.hasMoreElements()) {
                        idHash = (Hashtable)typeEnum.nextElement();
                        idEnum = idHash.keys();
                        while (idEnum.hasMoreElements()) {
                            sb.append("'").append(idEnum.nextElement()).append("' ");
                        }
                    }
                    sb.append("]");
                    log(debug, sb.toString());
                }
            }
            log(debug, "--------------------------------------------------------");
        }
    }

    /**
     * The animating thread stops when the canvas leaves its window and starts again when the
     * canvas is added back.
     */
    public void addNotify() {
        super.addNotify();
        // The constructors already start a thread, so on first addition this is skipped; a new
        // thread is made only after removeNotify has cleared the field.
        if (animator == null) {
            animator = new Thread(this);
            animator.start();
        }
    }

    public void removeNotify() {
        // Clearing the field makes the running loop's identity check fail after its sleep; the
        // thread is not interrupted.
        animator = null;
        super.removeNotify();
    }

    /**
     * Loop body for the animator thread: one animation step at most every 100 ms while animating
     * is set.
     */
    public void run() {
        Thread me = Thread.currentThread();
        // Comparing against the field lets a thread that has been replaced or dropped by
        // removeNotify exit on its own.
        while (me == animator) {
            log("run()");
            // animate() holds the same lock as redraw() and redrawNoNewData(), so a frame never
            // sees the containers half replaced.
            if (animating) {
                animate();
            }
            
            try {
                // The sleep sets the frame rate, about ten steps per second plus the time spent in
                // animate.
                Thread.sleep(100);
            } catch (InterruptedException e) {
                // An interrupt ends the loop and this thread for good.
                break;
            }
            
        }
    }
    
    /*
     * Prior to animation:
     *   The curPicLNC will be augmented with nodes and LinksOut/LinksIn that will be animated.
     *
     *   This function will move the curPicLNC's LayoutNodes to the coords of their source nodes.
     *   It will also set the animateDestHash, which maps the vizIds of curPicLNC to the 
     *   coords that the LayoutNode should move to to reach the newPicLNC.
     */
    private void preanimate() {
	// Local flag shadows the field; every log call in this method is gated by it.
	boolean debug = false;
        // With no current frame there is nothing to animate from, so the else branch simply adopts
        // the new container.
        if (curPicLNC != null) {
            log(debug, "preanimate() - NC's are different");

            // animDests maps a current vizId to the vizId in newPicLNC it moves to; animSrcs maps
            // a current vizId to the current vizId whose coordinates it starts from.
            Hashtable animDests = new Hashtable();
            Hashtable animSrcs = new Hashtable();

            if (debug) {
                printLayoutNodeContainer(curPicLNC, "CURRENT");
                printLayoutNodeContainer(newPicLNC, "NEXT_FRAME");
            }

            log(debug, " generating dataid -> viz id mappings....");
            // initialize the dataToViz mapping structures for the two NodeC's
            Hashtable curDataToViz = generateDataToVectorMapping(curPicLNC);
            Hashtable newDataToViz = generateDataToVectorMapping(newPicLNC);
            
            // newToCurNDViz maps a new-frame dummy vizId to the temporary vizId made for it;
            // newVizToCurTempViz maps a new-frame vizId to the current vizId last paired with it.
            Hashtable newToCurNDViz = new Hashtable();
            Hashtable newVizToCurTempViz = new Hashtable();

            // Initialize the appearing and disappearing node sets
            appearingNodes.clear();
            disappearingNodes.clear();

            if (debug) {
                log(debug, " ************");
                printDataToVectorMapping(debug, curPicLNC, curDataToViz, "Current Frame NodeC");
                log(debug, " ************");
                printDataToVectorMapping(debug, newPicLNC, newDataToViz, "New Frame NodeC");
                log(debug, " ************");
            }
            log(debug, " generating sets of dataIds (both frames & one frame only)...");
            // find dataIds in both frames, only current frame, and only new frame
            HashSet bothDataId = new HashSet();
            HashSet curOnlyDataId = new HashSet();
            HashSet newOnlyDataId = new HashSet();
            HashSet curNonDataVizId = new HashSet();
            HashSet newNonDataVizId = new HashSet();
            Object dataId;
            LayoutNode ln;
            // Sorts the current frame's nodes: a data id is shared when the new frame has any node
            // for it, otherwise current-only, while dummy nodes are kept by vizId.
            for (Enumeration nodeEnum = curPicLNC.getVizData().elements(); nodeEnum.hasMoreElements();) {
                ln = (LayoutNode)nodeEnum.nextElement();
                
                if (ln.getDataNode() != null) {
                    dataId = ln.getDataNode().getDataId();
                    // look for the dataId in the newDataToViz mapping
                    if (getVizIdFromData(dataId, newDataToViz) == null && getVizIdVectorFromData(dataId, newDataToViz) == null) {
                        curOnlyDataId.add(dataId);
                    } else {
                        bothDataId.add(dataId);
                    }
                } else {
                    log(debug, " dummy node in current frame with vizId '" + ln.getVizId());
                    curNonDataVizId.add(ln.getVizId());
                }
                
                // initialize the sources for vizIds in curPic to be themselves initially
                animSrcs.put(ln.getVizId(), ln.getVizId());
            }

            // Any data id of the new frame not already shared must be new-only; the set drops
            // repeats when several new nodes show one data id.
            for (Enumeration nodeEnum = newPicLNC.getVizData().elements(); nodeEnum.hasMoreElements();) {
                ln = (LayoutNode)nodeEnum.nextElement();
                
                if (ln.getDataNode() != null) {
                    dataId = ln.getDataNode().getDataId();
                    if (!bothDataId.contains(dataId)) {
                        newOnlyDataId.add(dataId);
                    }
                } else {
                    log(debug, " dummy node in new frame with vizId '" + ln.getVizId());
                    newNonDataVizId.add(ln.getVizId());
                }
            }
            if (debug) {
                log(debug, " ************");
                printHashSet(debug, "Both Frame", bothDataId);
                printHashSet(debug, "Current Frame ONLY", curOnlyDataId);
                printHashSet(debug, "New Frame ONLY", newOnlyDataId);
                printHashSet(debug, "Current Frame NonData VizId", curNonDataVizId);
                printHashSet(debug, "New Frame NonData VizId", newNonDataVizId);
                log(debug, " ************");
            }

            Object newVizId;
            Object curVizId;
            String tempVizId;
            LayoutNode lnAdding, newLn; // new layout node to add, and the new layout node corresponding to dataId

            // fix current frame NodeC to match new frame
            // handle the ids in both frames first
            Vector curVizIdVector, newVizIdVector = null;
            int curNumVizId, newNumVizId;
            
            // Counts nodes per shared data id in each frame; the count stays 1 when the mapping
            // holds a single vizId instead of a Vector.
            for (Iterator idIter = bothDataId.iterator(); idIter.hasNext();) {
                dataId = idIter.next();
                curVizId = getVizIdFromData(dataId, curDataToViz);
                newVizId = getVizIdFromData(dataId, newDataToViz);
                curNumVizId = 1;
                newNumVizId = 1;
                if (curVizId == null) {
                    curVizIdVector = getVizIdVectorFromData(dataId, curDataToViz);
                    curNumVizId = curVizIdVector.size();
                }
                if (newVizId == null) {
                    newVizIdVector = getVizIdVectorFromData(dataId, newDataToViz);
                    newNumVizId = newVizIdVector.size();
                    // Any new-frame node for this data id serves as the template for nodes added
                    // to the current frame.
                    ln = (LayoutNode)newPicLNC.getVizData().get(newVizIdVector.elementAt(0));
                } else {
                    ln = (LayoutNode)newPicLNC.getVizData().get(newVizId);
                }                

                log(debug, "bothDataId: '" + dataId + "', curNum = " + curNumVizId + ", newNum = " + newNumVizId);


                // handle the case where current dataset has fewer ids that the
                // new data set
                if (newNumVizId > curNumVizId) {
                    log(debug, " must add " + (newNumVizId - curNumVizId) + ", vizIds");
                    for (int i = curNumVizId; i < newNumVizId; i++) {
                        // must add a new node to the curPicLNC corresponding to the appropriate dataId
                        tempVizId = new String("tempId$_" + dataId + "_" + i + "_$." + java.lang.Math.round(java.lang.Math.random()*1000));
                        // create the new LayoutNode and append it to the curPicLNC
                        lnAdding = InternalLayoutUtil.createLayoutNode(curPicLNC, ln);	// pass any LN corresponding to the dataId
                        lnAdding.getLayoutNodeDesc().setNodeAttribute(LayoutManager.CALLOUT_LN_FOR_DIMS, Boolean.FALSE);
                        // fix the viz id and coords, then append to curPicLNC
                        lnAdding.setVizId(tempVizId);
                        // Placeholder position; the source pass near the end of this method moves
                        // the node to its source's coordinates.
                        lnAdding.setCoords(-100.0, -100.0);
                        lnAdding.setZoomFactor(smallestZoom);
                        // Listed as appearing, so animate grows it from smallestZoom toward full
                        // size.
                        appearingNodes.add(tempVizId);
                        curPicLNC.getVizData().put(lnAdding.getVizId(), lnAdding);

                        // finally add the new vizId to the curDataToViz mapping
                        if (ln.getDataNode() != null) {
                            addNodeToMapping(lnAdding, curDataToViz);
                        }
                        
                        // increment the appropriate count
                        curNumVizId++;
                    }
                }
                
                // Add the single (possibly newly created) node to the animation dest map
                if (curNumVizId == 1 && newNumVizId == 1) {
                    animDests.put(curVizId, newVizId);
                    newVizToCurTempViz.put(newVizId, curVizId);
                } else if (curNumVizId > 1) {
                    // Must map each node in curNum to a node in newNum or
                    // to the only node in newNum
                    int nextNewVizId = 1;
                    if (newVizId == null) {
                        // if more than one match for new frame--then pick first
                        newVizId = newVizIdVector.elementAt(0);
                    } else {
                        // newVizIdVector is declared outside the loop; nulling it stops the
                        // pairing below from stepping through a vector left from an earlier data
                        // id when the new side holds a single vizId.
                        newVizIdVector = null;
                    }
                    // Fetched again so the temporary vizIds just added are included in the
                    // pairing.
                    curVizIdVector = getVizIdVectorFromData(dataId, curDataToViz);
                    for (int i = 0; i < newNumVizId && i < curNumVizId; i++) {
                        curVizId = curVizIdVector.elementAt(i);
                        animDests.put(curVizId, newVizId);
                        newVizToCurTempViz.put(newVizId, curVizId);
                        if (newVizIdVector != null && nextNewVizId < newNumVizId) {
                            newVizId = newVizIdVector.elementAt(nextNewVizId);
                            nextNewVizId++;
                        }
                    }
                } else {
                    System.out.println("curNumVizId = " + curNumVizId + "," + "newNumVizId = " + newNumVizId);
                }
            }
            

            boolean isDataNode = false;
            Iterator idIter;
            Iterator vizIdVectIter = null;

            // handle the ids which are only in the new frame
            Vector vizIdVect = null;
            Object lastDataId = null;
            // One loop drains three sources: new-only data ids, the remaining vizIds of a data id
            // that has several new nodes, and new-frame dummy vizIds; data nodes are handled
            // before any dummy node.
            for (Iterator curNDVizIdIter = newNonDataVizId.iterator(), newONVizIdIter = newOnlyDataId.iterator(); newONVizIdIter.hasNext() || curNDVizIdIter.hasNext() || (vizIdVect != null && vizIdVectIter.hasNext());) {

                // Still a data node while data ids remain or a vector of vizIds is part way
                // through.
                isDataNode = newONVizIdIter.hasNext() || (vizIdVect != null && vizIdVectIter.hasNext());

                if (isDataNode) {
                    // A non-null vizIdVect means an earlier data id still has vizIds to place, and
                    // lastDataId keeps that data id for them.
                    if (vizIdVect == null) {
                        dataId = newONVizIdIter.next();
                        newVizId = getVizIdFromData(dataId, newDataToViz);
                        if (newVizId == null) {
                            vizIdVect = getVizIdVectorFromData(dataId, newDataToViz);
                            vizIdVectIter = vizIdVect.iterator();
                            lastDataId = dataId;
                            newVizId = vizIdVectIter.next();
                            // A vector left with nothing more is reset at once so the next pass
                            // takes a fresh data id.
                            if (!vizIdVectIter.hasNext()) {
                                vizIdVect = null;
                            }
                        }
                    } else {
                        dataId = lastDataId;
                        newVizId = vizIdVectIter.next();
                        if (!vizIdVectIter.hasNext()) {
                            vizIdVect = null;
                        }
                    }
                        
                } else {
                    // A dummy node has no data id, so its own vizId stands in as both the id and
                    // the new-frame vizId.
                    dataId = curNDVizIdIter.next();
                    newVizId = dataId;
                }

                log(debug, "next: dataId = '" + dataId + "', vizId = '" + newVizId + "'");

                // The new-frame node serves as the template for the temporary node added to the
                // current frame.
                ln = (LayoutNode)newPicLNC.getVizData().get(newVizId);

                // construct a temp viz id for the node added
                tempVizId = new String("tempId$_" + dataId + "_" + newVizId + "_$." + java.lang.Math.round(java.lang.Math.random()*1000));
                
                // create the new LayoutNode and append it to the curPicLNC
                lnAdding = InternalLayoutUtil.createLayoutNode(curPicLNC, ln);	// pass any LN corresponding to the dataId
                lnAdding.getLayoutNodeDesc().setNodeAttribute(LayoutManager.CALLOUT_LN_FOR_DIMS, Boolean.FALSE);
                // fix the viz id and coords, then append to curPicLNC
                lnAdding.setVizId(tempVizId);
                lnAdding.setCoords(-100.0, -100.0);
                lnAdding.setZoomFactor(smallestZoom);
                appearingNodes.add(tempVizId);
                curPicLNC.getVizData().put(lnAdding.getVizId(), lnAdding);
                
                // finally add the new vizId to the curDataToViz mapping
                if (isDataNode) {
                    addNodeToMapping(lnAdding, curDataToViz);
                } else {
                    // add the new dummy node to the dummy-node mapping
                    newToCurNDViz.put(newVizId, tempVizId);
                }

                // add the temp vizId to the animation dests and the newVizToCurTempViz mapping
                animDests.put(tempVizId, newVizId);
                newVizToCurTempViz.put(newVizId, tempVizId);
            }

            if (debug) {
                printLayoutNodeContainer(curPicLNC, "CURRENT AFTER ADDING");
                log(debug, " ^^^^^^^^^");
                log(debug, " New NonData Viz -> CurNonDataViz: ");
                for (Enumeration idEnum = newToCurNDViz.keys(); idEnum.hasMoreElements();) {
                    curVizId = idEnum.nextElement();
                    log(debug, " cur '" + curVizId + "' ==> '" + newToCurNDViz.get(curVizId).toString() + "'");
                }
                log(debug, " ^^^^^^^^^");
            }

            // information for adding links

            LinkType linkType;
            Hashtable linkTypeHash;
            Link link;
            Enumeration linkTypeEnum, otherVizIdEnum;
            Hashtable newLinks;
            Object newOtherVizId;
            LayoutNode newOtherLn;
            Object curOtherVizId = null;

            // copy the links out of the new frame into the current frame
            for (Enumeration linksEnum = newPicLNC.getVizlinksOut().keys(); linksEnum.hasMoreElements();) {
                newVizId = linksEnum.nextElement();
                newLinks = (Hashtable)newPicLNC.getVizlinksOut().get(newVizId);
                
                for (linkTypeEnum = newLinks.keys(); linkTypeEnum.hasMoreElements();) {
                    linkType = (LinkType)linkTypeEnum.nextElement();
                    linkTypeHash = (Hashtable)newLinks.get(linkType);
                    otherVizIdEnum = linkTypeHash.keys();
                    while (otherVizIdEnum.hasMoreElements()) {
                        newOtherVizId = otherVizIdEnum.nextElement();
                        newLn = (LayoutNode)newPicLNC.getVizData().get(newVizId);
                        if (newLn == null) {
                            log(true, " getting vizId '" + newVizId + "', from NEW returned null");
                            log(true, "" + 5 / Integer.parseInt("0"));
                        }
                        newOtherLn = (LayoutNode)newPicLNC.getVizData().get(newOtherVizId);
                        if (newOtherLn == null) {
                            log(true, " getting other vizId '" + newOtherVizId + "', from NEW returned null");
                            log(true, "" + 5 / Integer.parseInt("0"));
                        }
                        // The exact counterpart recorded for this vizId, preferred over the
                        // data-id lookup below.
                        Object _curVizId = newVizToCurTempViz.get(newVizId);

                        // Fallback counterpart: the single current vizId for the data id or the
                        // first of its Vector, or for a dummy node its temporary vizId.
                        if (newLn.getDataNode() != null) {
                            curVizId = getVizIdFromData(newLn.getDataNode().getDataId(), curDataToViz);
                            if (curVizId == null) {
                                curVizId = getVizIdVectorFromData(newLn.getDataNode().getDataId(), curDataToViz).elementAt(0);
                            }
                        } else {
                            curVizId = newToCurNDViz.get(newVizId);
                        }

                        Object _curOtherVizId = newVizToCurTempViz.get(newOtherVizId);

                        if (newOtherLn.getDataNode() != null) {
                            curOtherVizId = getVizIdFromData(newOtherLn.getDataNode().getDataId(), curDataToViz);
                            if (curOtherVizId == null) {
                                curOtherVizId = getVizIdVectorFromData(newOtherLn.getDataNode().getDataId(), curDataToViz).elementAt(0);
                            }
                        } else {
                            curOtherVizId = newToCurNDViz.get(newOtherVizId);
                        }

                        // The fallback replaces both ends together, so the link never mixes an
                        // exact counterpart with a looked-up one.
                        if (_curVizId == null || _curOtherVizId == null) {
                            log(true, " _'s are null: '" + _curVizId + "'=='" + newVizId + "' , '" + _curOtherVizId + "'=='" + newOtherVizId + "'");
                            _curVizId = curVizId;
                            _curOtherVizId = curOtherVizId;
                        }
                        link = (Link)linkTypeHash.get(newOtherVizId);
                        // Stored twice: once as an out-link keyed by the source, once as an
                        // in-link keyed by the target with the source as the other end.
                        addVizLink(curPicLNC.getVizlinksOut(), _curVizId, _curOtherVizId, linkType, link);
                        addVizLink(curPicLNC.getVizlinksIn(), _curOtherVizId, _curVizId, linkType, link);
                    }
                }
            }

            // copy the links into the new frame's nodes into the current frame
            for (Enumeration linksEnum = newPicLNC.getVizlinksIn().keys(); linksEnum.hasMoreElements();) {
                newVizId = linksEnum.nextElement();
                newLinks = (Hashtable)newPicLNC.getVizlinksIn().get(newVizId);
                for (linkTypeEnum = newLinks.keys(); linkTypeEnum.hasMoreElements();) {
                    linkType = (LinkType)linkTypeEnum.nextElement();
                    linkTypeHash = (Hashtable)newLinks.get(linkType);
                    otherVizIdEnum = linkTypeHash.keys();
                    while (otherVizIdEnum.hasMoreElements()) {
                        newOtherVizId = otherVizIdEnum.nextElement();
                        newLn = (LayoutNode)newPicLNC.getVizData().get(newVizId);
                        if (newLn == null) {
                            log(true, " getting vizId '" + newVizId + "', from NEW returned null");
                            log(true, "" + 5 / Integer.parseInt("0"));
                        }
                        newOtherLn = (LayoutNode)newPicLNC.getVizData().get(newOtherVizId);
                        if (newOtherLn == null) {
                            log(true, " getting other vizId '" + newOtherVizId + "', from NEW returned null");
                            log(true, "" + 5 / Integer.parseInt("0"));
                        }
                        
                        if (newLn.getDataNode() != null) {
                            curVizId = getVizIdFromData(newLn.getDataNode().getDataId(), curDataToViz);
                            if (curVizId == null) {
                                curVizId = getVizIdVectorFromData(newLn.getDataNode().getDataId(), curDataToViz).elementAt(0);
                            }
                        } else {
                            curVizId = newToCurNDViz.get(newVizId);
                        }

                        if (newOtherLn.getDataNode() != null) {
                            curOtherVizId = getVizIdFromData(newOtherLn.getDataNode().getDataId(), curDataToViz);
                            if (curOtherVizId == null) {
                                curOtherVizId = getVizIdVectorFromData(newOtherLn.getDataNode().getDataId(), curDataToViz).elementAt(0);
                            }
                        } else {
                            curOtherVizId = newToCurNDViz.get(newOtherVizId);
                        }
                        // As for the links out, the nodes recorded for these exact vizIds come first.
                        Object _curVizId = newVizToCurTempViz.get(newVizId);
                        Object _curOtherVizId = newVizToCurTempViz.get(newOtherVizId);
                        if (_curVizId != null && _curOtherVizId != null) {
                            curVizId = _curVizId;
                            curOtherVizId = _curOtherVizId;
                        }
                        link = (Link)linkTypeHash.get(newOtherVizId);
                        // Only the in table is written here.
                        addVizLink(curPicLNC.getVizlinksIn(), curVizId, curOtherVizId, linkType, link);
                    }
                }
            }

            if (debug) {
                printLayoutNodeContainerLinks(debug, curPicLNC, "CURRENT FRAME AFTER LINKS ADDED", true);
            }

            /*
             * Now must find destinations to animate to for each Node.
             */
            
            // create the anim dests for nodes in both frames

            for (idIter = bothDataId.iterator(); idIter.hasNext();) {
                dataId = idIter.next();

                curVizId = getVizIdFromData(dataId, curDataToViz);
                if (curVizId == null) {
                    curVizId = getVizIdVectorFromData(dataId, curDataToViz).elementAt(0);
                }

                newVizId = getVizIdFromData(dataId, newDataToViz);
                if (newVizId == null) {
                    newVizId = getVizIdVectorFromData(dataId, newDataToViz).elementAt(0);
                }

                animDests.put(curVizId, newVizId);
            }

            // find the sources for the nodes mapped from the newPic
            findAnimSources(newVizToCurTempViz.values(), animSrcs, curPicLNC, curPicLNC.getFocus());

            // find the destinations for the nodes in the curPic
            // that have none yet
            findAnimDests(curPicLNC.getVizData().keySet(), animDests, curPicLNC, newPicLNC.getFocus());

            if (debug) {
                log(debug, " ************");
                log(debug, "     ### ANIMATION DESTINATIONS ####");
                for (Enumeration destEnum = animDests.keys(); destEnum.hasMoreElements();) {
                    curVizId = destEnum.nextElement();
                    newVizId = animDests.get(curVizId);
                    ln = (LayoutNode)curPicLNC.getVizData().get(curVizId);
                    Object curDataId = null;
                    Object newDataId = null;
                    if (ln.getDataNode() != null) {
                        curDataId = ln.getDataNode().getDataId();
                    }
                    ln = (LayoutNode)newPicLNC.getVizData().get(newVizId);
                    if (ln.getDataNode() != null) {
                        newDataId = ln.getDataNode().getDataId();
                    }
                    log(debug, " current '" + curVizId + "' animating to new-frame '" 
                        + newVizId + "' (dataIds: " + curDataId + " =?= " + newDataId + ")");
                }
                log(debug, " ************");
                log(debug, "     ### ANIMATION SOURCES ####");
                for (Enumeration srcEnum = animSrcs.keys(); srcEnum.hasMoreElements();) {
                    curVizId = srcEnum.nextElement();
                    newVizId = animSrcs.get(curVizId);
                    ln = (LayoutNode)curPicLNC.getVizData().get(curVizId);
                    Object curDataId = null;
                    Object newDataId = null;
                    if (ln.getDataNode() != null) {
                        curDataId = ln.getDataNode().getDataId();
                    }
                    ln = (LayoutNode)curPicLNC.getVizData().get(newVizId);
                    if (ln.getDataNode() != null) {
                        newDataId = ln.getDataNode().getDataId();
                    }
                    log(debug, " current '" + curVizId + "' animating from cur-frame '" 
                        + newVizId + "' (dataIds: " + curDataId + " =?= " + newDataId + ")");
                }
                log(debug, " ************");
            }

            // move all the nodes to their source nodes' location
            Object srcVizId;
            LayoutNode srcLn;
            // Moves each node to its source's coordinates; a node whose source is itself stays
            // put.
            for (Enumeration srcEnum = animSrcs.keys(); srcEnum.hasMoreElements();) {
                curVizId = srcEnum.nextElement();
                srcVizId = animSrcs.get(curVizId);
                ln = (LayoutNode)curPicLNC.getVizData().get(curVizId);
                srcLn = (LayoutNode)curPicLNC.getVizData().get(srcVizId);
                ln.setCoords(srcLn.getCoordX(), srcLn.getCoordY());
            }

            // move the dummy nodes added from the new frame to their sources
            idIter = newToCurNDViz.values().iterator();
            log(debug, " SOURCES FOR DUMMY NODES:");
            for (; idIter.hasNext();) {
                curVizId = idIter.next();

                curOtherVizId = animSrcs.get(curVizId);
                log(debug, " vizId '" + curOtherVizId + "' is the source for '" + curVizId + "'");
                ln = (LayoutNode)curPicLNC.getVizData().get(curVizId);
                newLn = (LayoutNode)curPicLNC.getVizData().get(curOtherVizId);
                ln.setCoords(newLn.getCoordX(), newLn.getCoordY());
            }

            // setup the animateDestHash to map from current vizId
            // to the node's destination coords
            LayoutNode curLn;
            // Builds destination coordinates for animate from the new frame's nodes.
            Enumeration idEnum = animDests.keys();
            animateDestHash.clear();
            for (; idEnum.hasMoreElements();) {
                curVizId = idEnum.nextElement();
                newVizId = animDests.get(curVizId);
                newLn = (LayoutNode)newPicLNC.getVizData().get(newVizId);
                double[] loc = new double[2];
                loc[0] = newLn.getCoordX();
                loc[1] = newLn.getCoordY();
                animateDestHash.put(curVizId, loc);

                // nodes moving to a destination node with a different data node
                // will zoom down while they move
                curLn = (LayoutNode)curPicLNC.getVizData().get(curVizId);
                // Compares data node references: a node heading to a node for other data shrinks
                // as it moves, as does one whose data node is null while its destination's is not.
                if (curLn.getDataNode() != newLn.getDataNode()) {
                    disappearingNodes.add(curVizId);
                }
            }
            
	    // Starts a transition of maxsteps steps; the animator thread picks it up on its next check
	    // of animating.
	    stepleft = maxsteps;
            totalsteps = maxsteps;
	    animating = true;
            debug=false;
            log(debug,"settingRefreshObjectsToRefresh:false");
            // Turned off for the length of the transition; animate turns it back on at its last
            // step.
            super.setRefreshObjectsToRefresh(false);
            debug=false;
        } else {
            log(debug, "preanimate() - curPicLNC is null");
            // First layout: adopted as-is with no animation, and animating stays false.
            curPicLNC = newPicLNC;
        }       
        log(debug, "");
        log(debug, "");
    }

    /**
     * Builds the data id to vizId mapping for one container, skipping dummy nodes.
     */
    private Hashtable generateDataToVectorMapping(LayoutNodeContainer lnodeC) {
        Hashtable mapping = new Hashtable();
        LayoutNode ln;
        for (Enumeration nodeEnum = lnodeC.getVizData().elements(); nodeEnum.hasMoreElements();) {
            ln = (LayoutNode)nodeEnum.nextElement();
            if (ln.getDataNode() != null) {
                addNodeToMapping(ln, mapping);
            }
        }
    
        return mapping;
    }

    /**
     * The first vizId for a data id is stored bare; a second turns the entry into a Vector of
     * both, and later ones are appended; for example v1, then v2 gives [v1, v2], then v3 gives
     * [v1, v2, v3]. The node must have a data node.
     */
    private void addNodeToMapping(LayoutNode ln, Hashtable mapping) {
        Object dataId = ln.getDataNode().getDataId();
        Object value = mapping.get(dataId);
        if (value == null) {
            mapping.put(dataId, ln.getVizId());
        } else {
            Vector v;
            if (value instanceof Vector) {
                v = (Vector)value;
            } else {
                v = new Vector();
                v.addElement(value);
            }
            v.addElement(ln.getVizId());
            mapping.put(dataId, v);
        }
    }

    /**
     * Logs each data id with its single vizId or the vizIds of its Vector.
     */
    private void printDataToVectorMapping(boolean debug, LayoutNodeContainer lnodeC, Hashtable mapping, String name) {
        log(debug, " DataToVectorMapping for " + name + ":");
        Object dataId;
        Object value;
        Vector v;
        for (Enumeration idEnum = mapping.keys(); idEnum.hasMoreElements();) {
            dataId = idEnum.nextElement();
            value = mapping.get(dataId);
	    String s;
            if (value instanceof Vector) {
                v = (Vector)value;
                StringBuffer sb = new StringBuffer("Vector [ ");
                for (Enumeration vizIdEnum = v.elements(); vizIdEnum.hasMoreElements();) {
                    sb.append("'").append(vizIdEnum.nextElement()).append("' ");
                }
                sb.append("]");
		s = sb.toString();
            } else {
		s = value.toString();
            }
	    log(debug, "  -> " + dataId + " ==> " + s);
        }
    }

    /**
     * Logs the elements of the set on one line.
     */
    private void printHashSet(boolean debug, String name, HashSet hs) {
        log(debug, " HashSet contents for " + name + ":");
        StringBuffer sb = new StringBuffer("   [ ");
        for (Iterator idIter = hs.iterator(); idIter.hasNext();) {
            sb.append("'").append(idIter.next()).append("' ");
        }
        sb.append("]");
        log(debug, "   " + sb.toString());
    }

    /**
     * Returns the Vector only when two or more nodes share the data id; gives null for a single
     * vizId or a missing entry.
     */
    private Vector getVizIdVectorFromData(Object dataId, Hashtable mapping) {
        Object value = mapping.get(dataId);
        Vector retVector = null;
        if (value instanceof Vector) {
            retVector = (Vector)value;
        }
        return retVector;
    }

    /**
     * Returns the single vizId, or null when the entry is a Vector or missing; together with
     * getVizIdVectorFromData this tells the three cases apart.
     */
    private Object getVizIdFromData(Object dataId, Hashtable mapping) {
        Object value = mapping.get(dataId);
        Object retVizId;
        if (value instanceof Vector) {
            retVizId = null;
        } else {
            retVizId = value;
        }
        return retVizId;
    }

    /**
     * Creates the vizId-level and LinkType-level tables on demand and stores the link under
     * destVizId, replacing any link already stored there for that type; both tables are put back
     * so new ones get attached.
     */
    private void addVizLink(Hashtable linksHash, Object srcVizId, Object destVizId, LinkType linkType, Link link) {
        boolean debug = false;
        log(debug, " --- addVizLink(src = " + srcVizId + ", dest = " + destVizId + ", linkType = " + linkType + ", link = " + link + ", linkHash = " + linksHash);
        Hashtable destIdHash;
        Hashtable linkTypeHash = (Hashtable)linksHash.get(srcVizId);
        if (linkTypeHash != null) {
            destIdHash = (Hashtable)linkTypeHash.get(linkType);
            if (destIdHash == null) {
                destIdHash = new Hashtable();
            }
        } else {
            linkTypeHash = new Hashtable();
            destIdHash = new Hashtable();
        }
        destIdHash.put(destVizId, link);
        linkTypeHash.put(linkType, destIdHash);
        linksHash.put(srcVizId, linkTypeHash);
    }

    /*
     * Find sources for the vizIds in the the collection, and put them
     * in the animSrcs hashtable referenced to their source
     */
    private void findAnimSources(Collection vizIds, Hashtable animSrcs, LayoutNodeContainer lnodeC, Object defSrcId) {
        boolean debug = false;
        log(debug, "findAnimSources()");
        Object vizId;
        Object srcVizId;
        HashSet sameSrc = new HashSet();
        // Counts recursive calls only for the log line at the end.
        animCallCount = 0;
        for (Iterator idIter = vizIds.iterator(); idIter.hasNext();) {
            vizId = idIter.next();
            // Do nothing with vizIds that are defined in the animSrcs
            if (animSrcs.containsKey(vizId)) {
                // Nodes that already have a source, including every original current node, keep
                // it.
                continue;
            }

            // add the node to the same-source set
            sameSrc.add(vizId);

            srcVizId = _findAnimSource(vizId, animSrcs, lnodeC, sameSrc, 0);
            log(debug, "count of nodes with same source = " + sameSrc.size());
            if (srcVizId == null) {
                log(debug, "source for '" + vizId + "' not found");
                log(debug, "setting source to be '" + defSrcId + "'");
                srcVizId = defSrcId;
            }
            // Visited nodes that lead nowhere share the result, so later iterations skip them.
            for (Iterator setSrcIter = sameSrc.iterator(); setSrcIter.hasNext();) {
                animSrcs.put(setSrcIter.next(), srcVizId);
            }
            sameSrc.clear();

            log(debug, "");
        }
        log(debug, "end of findAnimSources(): called _findAnimSource " + animCallCount + " times for " + vizIds.size() + " nodes");
        log(debug, "");
    }
    
    /* called from findAnimSources: recursively looks for a source for the
     * vizId through its parents, then its children, adding the visited
     * nodes to sameSrc so they get the same source
     */
    
    private Object _findAnimSource(Object vizId, Hashtable animSrcs, LayoutNodeContainer lnodeC, HashSet sameSrc, int depth) {
        animCallCount++;
        boolean debug = false;
        StringBuffer sb = new StringBuffer(" ** ");
        String lead;
        for (int leadcount = 0; leadcount < depth; leadcount++) {
            sb.append("  ");
        }
        lead = sb.toString();

        log(debug, lead + "_findSrc('" + vizId + "', sameSrc.size = " + sameSrc.size() + ")");

        // A node already resolved answers for itself.
        Object srcVizId = animSrcs.get(vizId);
        if (srcVizId != null) {
            // if there is already a link in the animSrcs: use it!:
            log(debug, lead+ "returning '" + srcVizId + "' as src from animSrcs ****** SHOULD REMOVE ??");
            return srcVizId;
        }
        Vector linkedList = null;
        Object[] linkedArr = null;
        Hashtable linkTypeHash, idHash;
        Enumeration linkTypeEnum, idEnum;
        Object linkSrcVizId;

        // first look at parent's for the source
        linkTypeHash = (Hashtable)lnodeC.getVizlinksIn().get(vizId);
        if (linkTypeHash != null) {
            log(debug, lead+ "checking linksIn of '" + vizId + "'");
            linkTypeEnum = linkTypeHash.elements();
            while (srcVizId == null && linkTypeEnum.hasMoreElements()) {
                idHash = (Hashtable)linkTypeEnum.nextElement();
                idEnum = idHash.keys();
                while (srcVizId == null && idEnum.hasMoreElements()) {
                    linkSrcVizId = idEnum.nextElement();
                    srcVizId = animSrcs.get(linkSrcVizId);
                    // Parents not yet visited are kept for the recursive pass in case no direct
                    // parent has a source.
                    if (srcVizId == null && !sameSrc.contains(linkSrcVizId)) {
                        if (linkedList == null) {
                            linkedList = new Vector();
                        }
                        linkedList.addElement(linkSrcVizId);
                    }
                }
            }
            if (srcVizId != null) {
                log(debug, lead+ "returning '" + srcVizId + "' as src (from a parent)");
                return srcVizId;
            }
            // recurse if needed
            if (linkedList != null) {
                log(debug, lead+ "recursing on parents of '" + vizId + "'");
                // Copied to an array and the list cleared, so the same list can collect children
                // below.
                linkedArr = linkedList.toArray();
                linkedList.clear();

                for (int i = 0; srcVizId == null && i < linkedArr.length; i++) {
                    linkSrcVizId = linkedArr[i];
                    // add returns false for a node already visited, which keeps cycles in the link
                    // graph from recursing forever.
                    if (sameSrc.add(linkSrcVizId)) {
                        log(debug, lead+ "recursing on '" + linkSrcVizId + "'");
                        srcVizId = _findAnimSource(linkSrcVizId, animSrcs, lnodeC, sameSrc, depth + 1);
                        log(debug, lead+ "recurse on '" + linkSrcVizId + "' returned '" + srcVizId + "'");
                    } else {
                        log(debug, lead+ "not recursing on '" + linkSrcVizId + "' (already in sameSrc)");
                    }
                }
                if (srcVizId != null) {
                    log(debug, lead+ "returning '" + srcVizId + "' as src (from a parent during recursion)");
                    return srcVizId;
                }
                
                linkedArr = null;
            }

        }
        
        // then look at the children's source
        linkTypeHash = (Hashtable)lnodeC.getVizlinksOut().get(vizId);
        if (linkTypeHash != null) {
            log(debug, lead+ "checking linksOut of '" + vizId + "'");
            linkTypeEnum = linkTypeHash.elements();
            while (srcVizId == null && linkTypeEnum.hasMoreElements()) {
                idHash = (Hashtable)linkTypeEnum.nextElement();
                idEnum = idHash.keys();
                while (srcVizId == null && idEnum.hasMoreElements()) {
                    linkSrcVizId = idEnum.nextElement();
                    srcVizId = animSrcs.get(linkSrcVizId);
                    if (srcVizId == null && !sameSrc.contains(linkSrcVizId)) {
                        if (linkedList == null) {
                            linkedList = new Vector();
                        }
                        linkedList.addElement(linkSrcVizId);
                    }
                }
            }
            if (srcVizId != null) {
                log(debug, lead+ "returning '" + srcVizId + "' as src (from a child)");
                return srcVizId;
            }
            // recurse if needed
            if (linkedList != null) {
                log(debug, lead+ "recursing on children of '" + vizId + "'");
                linkedArr = linkedList.toArray();
                linkedList.clear();
                for (int i = 0; srcVizId == null && i < linkedArr.length; i++) {
                    linkSrcVizId = linkedArr[i];
                    if (sameSrc.add(linkSrcVizId)) {
                        log(debug, lead+ "recursing on '" + linkSrcVizId + "'");
                        srcVizId = _findAnimSource(linkSrcVizId, animSrcs, lnodeC, sameSrc, depth + 1);
                        log(debug, lead+ "recurse on '" + linkSrcVizId + "' returned '" + srcVizId + "'");
                    } else {
                        log(debug, lead+ "not recursing on '" + linkSrcVizId + "' (already in sameSrc)");
                    }
                }
                if (srcVizId != null) {
                    log(debug, lead+ "returning '" + srcVizId + "' as src (from a child during recursion)");
                    return srcVizId;
                }

                linkedArr = null;
            }
        }
        
        log(debug, lead+ "returning '" + srcVizId + "' as src from end of findSrc");
        return srcVizId;
    }

    /**
     * Shared by both searches and reset at the start of each; read only for logging.
     */
    private int animCallCount = 0;
    
    /*
     * Find dests for the vizIds in the the collection, and put them
     * in the animDests hashtable referenced to their dest
     */
    private void findAnimDests(Collection vizIds, Hashtable animDests, LayoutNodeContainer curlNodeC, Object defDestId) {
        boolean debug = false;
        log(debug, "findAnimDests()");
        Object vizId;
        Object dstVizId;
        HashSet sameDest = new HashSet();
        animCallCount = 0;
        for (Iterator idIter = vizIds.iterator(); idIter.hasNext();) {
            vizId = idIter.next();
            // Do nothing with vizIds that are defined in the animDests
            if (animDests.containsKey(vizId)) {
                continue;
            }

            // add the node to the same-destination set
            sameDest.add(vizId);

            dstVizId = _findAnimDest(vizId, animDests, curlNodeC, sameDest, 0);
            log(debug, "count of nodes with same destination = " + sameDest.size());
            if (dstVizId == null) {
                log(debug, "destination for '" + vizId + "' not found");
                log(debug, "setting destination to be '" + defDestId + "'");
                dstVizId = defDestId;
            }
            for (Iterator setDestIter = sameDest.iterator(); setDestIter.hasNext();) {
                animDests.put(setDestIter.next(), dstVizId);
            }
            sameDest.clear();

            log(debug, "");
        }
        log(debug, "end of findAnimDests(): called _findAnimDest " + animCallCount + " times for " + vizIds.size() + " nodes");
        log(debug, "");
    }
    
    /**
     * Mirrors _findAnimSource: own entry, parents, recursion through parents, children, recursion
     * through children, with sameDest marking visited nodes; returns null when no linked node has
     * a destination.
     */
    private Object _findAnimDest(Object vizId, Hashtable animDests, LayoutNodeContainer lnodeC, HashSet sameDest, int depth) {
        animCallCount++;
        boolean debug = false;
        StringBuffer sb = new StringBuffer(" *D* ");
        String lead;
        for (int leadcount = 0; leadcount < depth; leadcount++) {
            sb.append("  ");
        }
        lead = sb.toString();

        log(debug, lead + "_findDest('" + vizId + "', sameDest.size = " + sameDest.size() + ")");

        // Current nodes paired in preanimate are already here and stop the search at once.
        Object dstVizId = animDests.get(vizId);
        if (dstVizId != null) {
            // if there is already a link in the animDests: use it!:
            log(debug, lead+ "returning '" + dstVizId + "' as dest from animDests ****** SHOULD REMOVE ??");
            return dstVizId;
        }
        Vector linkedList = null;
        Object[] linkedArr = null;
        Hashtable linkTypeHash, idHash;
        Enumeration linkTypeEnum, idEnum;
        Object linkSrcVizId;

        // first look at parent's for the dest
        linkTypeHash = (Hashtable)lnodeC.getVizlinksIn().get(vizId);
        if (linkTypeHash != null) {
            log(debug, lead+ "checking linksIn of '" + vizId + "'");
            linkTypeEnum = linkTypeHash.elements();
            while (dstVizId == null && linkTypeEnum.hasMoreElements()) {
                idHash = (Hashtable)linkTypeEnum.nextElement();
                idEnum = idHash.keys();
                while (dstVizId == null && idEnum.hasMoreElements()) {
                    linkSrcVizId = idEnum.nextElement();
                    dstVizId = animDests.get(linkSrcVizId);
                    if (dstVizId == null && !sameDest.contains(linkSrcVizId)) {
                        if (linkedList == null) {
                            linkedList = new Vector();
                        }
                        linkedList.addElement(linkSrcVizId);
                    }
                }
            }
            if (dstVizId != null) {
                log(debug, lead+ "returning '" + dstVizId + "' as dest (from a parent)");
                return dstVizId;
            }
            // recurse if needed
            if (linkedList != null) {
                log(debug, lead+ "recursing on parents of '" + vizId + "'");
                linkedArr = linkedList.toArray();
                linkedList.clear();

                for (int i = 0; dstVizId == null && i < linkedArr.length; i++) {
                    linkSrcVizId = linkedArr[i];
                    // Skips nodes already visited in this search so cyclic links end.
                    if (sameDest.add(linkSrcVizId)) {
                        log(debug, lead+ "recursing on '" + linkSrcVizId + "'");
                        dstVizId = _findAnimDest(linkSrcVizId, animDests, lnodeC, sameDest, depth + 1);
                        log(debug, lead+ "recurse on '" + linkSrcVizId + "' returned '" + dstVizId + "'");
                    } else {
                        log(debug, lead+ "not recursing on '" + linkSrcVizId + "' (already in sameDest)");
                    }
                }
                if (dstVizId != null) {
                    log(debug, lead+ "returning '" + dstVizId + "' as dest (from a parent during recursion)");
                    return dstVizId;
                }
            
                linkedArr = null;
            }

        }
        
        // then look at the children's dest
        linkTypeHash = (Hashtable)lnodeC.getVizlinksOut().get(vizId);
        if (linkTypeHash != null) {
            log(debug, lead+ "checking linksOut of '" + vizId + "'");
            linkTypeEnum = linkTypeHash.elements();
            while (dstVizId == null && linkTypeEnum.hasMoreElements()) {
                idHash = (Hashtable)linkTypeEnum.nextElement();
                idEnum = idHash.keys();
                while (dstVizId == null && idEnum.hasMoreElements()) {
                    linkSrcVizId = idEnum.nextElement();
                    dstVizId = animDests.get(linkSrcVizId);
                    if (dstVizId == null && !sameDest.contains(linkSrcVizId)) {
                        if (linkedList == null) {
                            linkedList = new Vector();
                        }
                        linkedList.addElement(linkSrcVizId);
                    }
                }
            }
            if (dstVizId != null) {
                log(debug, lead+ "returning '" + dstVizId + "' as dest (from a child)");
                return dstVizId;
            }
            // recurse if needed
            if (linkedList != null) {
                log(debug, lead+ "recursing on children of '" + vizId + "'");
                linkedArr = linkedList.toArray();
                linkedList.clear();
                for (int i = 0; dstVizId == null && i < linkedArr.length; i++) {
                    linkSrcVizId = linkedArr[i];
                    if (sameDest.add(linkSrcVizId)) {
                        log(debug, lead+ "recursing on '" + linkSrcVizId + "'");
                        dstVizId = _findAnimDest(linkSrcVizId, animDests, lnodeC, sameDest, depth + 1);
                        log(debug, lead+ "recurse on '" + linkSrcVizId + "' returned '" + dstVizId + "'");
                    } else {
                        log(debug, lead+ "not recursing on '" + linkSrcVizId + "' (already in sameDest)");
                    }
                }
                if (dstVizId != null) {
                    log(debug, lead+ "returning '" + dstVizId + "' as dest (from a child during recursion)");
                    return dstVizId;
                }

                linkedArr = null;
            }
        }
        
        log(debug, lead+ "returning '" + dstVizId + "' as dest from end of findDest");
        return dstVizId;
    }
    
    /**
     * One animation step, run on the animator thread under the instance lock; after the last step
     * it swaps in the new frame and redraws.
     */
    private synchronized void animate() {

        boolean slow = false;
        // With totalsteps 10, 2*10/3 is 6 in integer arithmetic, so steps 10 down to 6 are fast
        // and 5 down to 1 are slow.
        slow = stepleft < 2*totalsteps/3;
	int twiceStepleft = 2*stepleft;

        // Appearing zoom is 1 minus 0.75 times stepleft/maxsteps: 0.25 at stepleft 10, 0.625 at 5
        // and 0.925 at 1.
        double newAppearZoom = 1.0 - smallestZoom;
        newAppearZoom = newAppearZoom * stepleft / maxsteps;
        newAppearZoom = 1 - newAppearZoom;
        // Disappearing zoom is stepleft/maxsteps: 1.0 at step 10 down to 0.1 at the last step.
        double newDisappearZoom = stepleft;
        newDisappearZoom /= maxsteps;

        // Animate the nodes setting them to the appropriate coords.
        LayoutNode ln;
        double[] destLoc;
        for (Enumeration nodeEnum = curPicLNC.getVizData().elements(); nodeEnum.hasMoreElements();) {
            ln = (LayoutNode)nodeEnum.nextElement();
            // get the coords to move towards
            destLoc = (double[])animateDestHash.get(ln.getVizId());
            if (destLoc == null) {
                // no destination coords found --> move towards the origin
                if (stepleft == 1) {
                    log(true, " no destination for node '" + ln.getVizId() + "'");
                }
                // Removes 1/stepleft of each coordinate, so the node reaches (0, 0) when stepleft
                // is 1.
                ln.setCoords(ln.getCoordX() - ln.getCoordX()/stepleft,
                             ln.getCoordY() - ln.getCoordY()/stepleft);
            } else {
                // see if the nodes have to zoom in or out by checking the
                // appearing and disappearing node sets
                if (appearingNodes.contains(ln.getVizId())) {
                    // Appearing is checked first, so a node in both sets grows.
                    ln.setZoomFactor(newAppearZoom);
                } else if (disappearingNodes.contains(ln.getVizId())) {
                    ln.setZoomFactor(newDisappearZoom);
                }
                
                if (slow) {
                    // Slow phase covers 1/(2*stepleft) of the remaining gap: 10% at stepleft 5,
                    // 50% at stepleft 1.
                    ln.setCoords(ln.getCoordX() + (destLoc[0] - ln.getCoordX()) / twiceStepleft,
                                 ln.getCoordY() + (destLoc[1] - ln.getCoordY()) / twiceStepleft);
                } else {
                    // Fast phase covers 2/stepleft of the remaining gap: 20% at stepleft 10, 33%
                    // at stepleft 6.
                    ln.setCoords(ln.getCoordX() + 2*(destLoc[0] - ln.getCoordX())/ stepleft,
                                 ln.getCoordY() + 2*(destLoc[1] - ln.getCoordY())/ stepleft);
                }
            }
        }

        stepleft--;
        // The last step leaves a node short of its target, and showing newPicLNC here puts every
        // node at its exact position and drops the temporary nodes.
        if (stepleft == 0) {
            animating = false;
            curPicLNC = newPicLNC;
            fixHighlight(curPicLNC);
            gr.setLayoutNodeContainer(curPicLNC);
            log("setRefreshObjectsToRefresh:true");
            super.setRefreshObjectsToRefresh(true);
        }
        // Redraws after every step, including the last one after the swap.
        redrawNoLayout();
    }

    /**
     * Takes a fresh layout, prepares the transition, then paints curPicLNC, which preanimate has
     * placed at the start positions, so the animation begins from what is already on screen.
     */
    public synchronized void redraw() {
        log("redraw()");
        gr.redraw();
        // Captured before preanimate, which reads it as the target frame.
        newPicLNC = gr.getLastLayoutNodeContainer();
        log(" newPicLNC.numNodes = " + newPicLNC.getVizData().size());
        log("   newPicLNC = " + newPicLNC);
        preanimate();
        fixHighlight(curPicLNC);
        gr.setLayoutNodeContainer(curPicLNC);
        gr.paint(buffer);
        repaint();
    }
    
    /**
     * Same sequence as redraw, but starts from gr.redrawNoNewData.
     */
    public synchronized void redrawNoNewData() {
        log("redrawNoNewData()");
        gr.redrawNoNewData();
        newPicLNC = gr.getLastLayoutNodeContainer();
        log(" newPicLNC.numNodes = " + newPicLNC.getVizData().size());
        log("   newPicLNC = " + newPicLNC);
        preanimate();
        fixHighlight(curPicLNC);
        gr.setLayoutNodeContainer(curPicLNC);
        gr.paint(buffer);
        repaint();
    }

    /**
     * Taking the instance lock keeps this from running while redraw or redrawNoNewData is
     * rebuilding the containers.
     */
    public synchronized void redrawNoLayout() {
        log("redrawNoLayout");
        super.redrawNoLayout();
    }
    
}
