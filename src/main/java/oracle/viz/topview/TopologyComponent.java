/*
 * An AWT canvas that shows a Topology drawn into an offscreen image and turns mouse input into
 * hover highlighting, node dragging, panning and click actions. setSize builds the offscreen
 * BufferedImage and its Graphics2D; each redraw variant asks the Topology to recompute, paints it
 * into that buffer, calls repaint, and then passes the same kind of redraw to every registered
 * RedrawableObject while refreshObjectsToRefresh is true. paint only copies the finished image to
 * the screen. Mouse events go through processMouseEvent and processMouseMotionEvent to the press,
 * release, move and drag handlers, which share the hover, drag and last-press fields declared
 * between them. mousePressed must run before mouseDragged and mouseReleased, because it sets the
 * drag offsets and the press position they read.
 */
package oracle.viz.topview;

import java.awt.AWTEvent;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.HashSet;
import java.util.Iterator;

import oracle.viz.nodenet.Link;
import oracle.viz.nodenet.LinkType;
import oracle.viz.nodenet.Node;
import oracle.viz.nodenet.NodeType;
import oracle.viz.topview.ds.NodeContainer;
import oracle.viz.topview.ds.TopologyDataSource;
import oracle.viz.topview.ds.VizAttributes;
import oracle.viz.topview.layout.LayoutNode;
import oracle.viz.topview.layout.LayoutNodeContainer;
import oracle.viz.topview.types.LinkDesc;
import oracle.viz.topview.types.NodeAttribute;
import oracle.viz.topview.types.NodeDesc;
import oracle.viz.topview.types.TopologyAttribute;
import oracle.viz.topview.types.TopologyDesc;

/**
 * Being a RedrawableObject itself, this canvas can be put into another component's refresh set and
 * receive that component's redraw calls.
 */
public class TopologyComponent extends Canvas implements RedrawableObject {
    /**
     * Prints to standard error with a class prefix, and only when the given flag is true; most
     * methods pass a local debug that is set to false, so their messages stay silent.
     */
    private void log(boolean debug, String s) {
        if (debug) {
            System.err.println("TopologyComponent: " + s);
        }
    }

    /**
     * Uses the debug field, which starts false, so these messages stay off until that field is
     * set.
     */
    private void log(String s) {
        log(debug, s);
    }
    /**
     * Every lookup, layout and painting call in this class is delegated to this Topology.
     */
    protected Topology gr = null;

    /**
     * Cached from gr.getTopologyDesc(); setGraphDesc reads it back from gr, so the cache matches
     * the description gr reports.
     */
    protected TopologyDesc graphD = null;

    /**
     * The offscreen image and its Graphics2D stay null until setSize first gets a positive width
     * and height; setSize replaces both on each later resize.
     */
    Graphics2D buffer = null;
    BufferedImage offscreen;
    boolean debug = false;
    /**
     * RedrawableObjects that follow this canvas's redraws; as a HashSet it keeps one entry per
     * equal object, so adding the same object twice still redraws it once.
     */
    HashSet objectsToRefresh = new HashSet();
    /**
     * Gate for passing redraws on to objectsToRefresh; mouse handling switches it off so that
     * hover and drag repaints stay local.
     */
    boolean refreshObjectsToRefresh = true;

    /**
     * Builds a Topology of its own. enableEvents makes AWT deliver mouse and motion events to the
     * process methods below even when no listener is registered.
     */
    public TopologyComponent() {
        boolean debug = false;
        log(debug, "creating graph");
        gr = new Topology();
        log(debug, "enabling mouse events");
        enableEvents(AWTEvent.MOUSE_EVENT_MASK);
        enableEvents(AWTEvent.MOUSE_MOTION_EVENT_MASK);
        graphD = gr.getTopologyDesc();
        // The background attribute is cast to Color, so a value of any other type fails here with
        // ClassCastException.
        setBackground((Color) graphD.getTopologyAttribute(TopologyAttribute.BACKGROUNDCOLOR));
        log(debug, "leaving constructor");
    }

    /**
     * Same set-up as the no-argument constructor, except that the Topology is built from the given
     * data source.
     */
    public TopologyComponent(TopologyDataSource ds) {
        boolean debug = false;
        log(debug, "creating graph");
        gr = new Topology(ds);
        log(debug, "enabling mouse events");
        enableEvents(AWTEvent.MOUSE_EVENT_MASK);
        enableEvents(AWTEvent.MOUSE_MOTION_EVENT_MASK);
        graphD = gr.getTopologyDesc();
        setBackground((Color) graphD.getTopologyAttribute(TopologyAttribute.BACKGROUNDCOLOR));
        log(debug, "leaving constructor");
    }

    /**
     * Reports true because every redraw renders into the offscreen image first and paint only
     * copies it.
     */
    public boolean isDoubleBuffered() {
        return true;
    }

    public TopologyDesc getTopologyDesc() {
        return graphD;
    }
    /**
     * Hands gd to gr and then re-reads graphD from gr instead of keeping gd, so both fields name
     * the same description.
     */
    public void setGraphDesc(TopologyDesc gd) {
        gr.setGraphDesc(gd);
        graphD = gr.getTopologyDesc();
    }
    protected Topology getGraph() {
        return gr;
    }

    /**
     * For a positive size, setSize runs first to rebuild the image for the new size;
     * super.setBounds then applies the position as well. A zero or negative size skips the image
     * rebuild.
     */
    public void setBounds(int x, int y, int w, int h) {
        boolean debug = false;
        log(debug, "SetBounds((" + String.valueOf(x) + "," + String.valueOf(y) + "),"
                + "[" + String.valueOf(w) + "," + String.valueOf(h) + "] )");

        if (w > 0 && h > 0) {
            setSize(w, h);
        }
        super.setBounds(x, y, w, h);
    }

    public void setSize(int width, int height) {
        boolean debug = false;
        log(debug, "setSize(" + width + "," + height + ")");
        // Component's own setBounds applies the size without coming back here.
        super.setBounds(getX(), getY(), width, height);
        // BufferedImage rejects zero or negative sizes, so the image and buffer are rebuilt only
        // for positive ones.
        if (width > 0 && height > 0) {
            graphD.setImageSize(width, height);
            // The image size comes from graphD's measurements after setImageSize, not straight
            // from width and height.
            offscreen = new BufferedImage(graphD.getMeasurement(TopologyDesc.MEASUREMENT_IMAGEWIDTH),
                    graphD.getMeasurement(TopologyDesc.MEASUREMENT_IMAGEHEIGHT),
                    BufferedImage.TYPE_INT_BGR);
            buffer = offscreen.createGraphics();
            // Repaints the existing data into the new, empty image.
            redrawNoNewData();
        }
    }

    /**
     * Skips the default background clear and goes straight to paint, since the offscreen image
     * covers the whole area.
     */
    public void update(Graphics g) {
        paint(g);
    }

    // on redraw, if highlighted node is not in the picture any more, de-highlight it
    protected void fixHighlight(LayoutNodeContainer lnodeC) {
        boolean debug = false;
        log(debug, "fixHighlight(): overnode = " + overNodeId);
        if (overNodeId != null) {
            LayoutNode lns[] = gr.getLayoutNodesByDataId(overNodeId, lnodeC);
            log(debug, "  - number of nodes in new pic with overNodeId = " + lns.length);
            for (int i = 0; i < lns.length; i++) {
                log(debug, "     node " + i + " vizId = " + lns[i].getVizId());
            }

            // When the hovered data id has no layout node in the new container, the highlight is
            // removed through the node in the previous container, and DRAWONTOP is restored to the
            // value saved at hover time. Clearing overNodeId lets mouseMoved start again from
            // nothing.
            if (lns.length < 1) {
                log(debug, " returning highlighted node");

                lns = gr.getLayoutNodesByDataId(overNodeId, gr.getLastLayoutNodeContainer());
                // Relies on the previous container still holding at least one layout node for that
                // data id.
                LayoutNode ln = lns[0];
                NodeDesc nodeD = getNodeDesc(ln.getDataNode());
                this.setNodeHighlight(ln, nodeD, Boolean.FALSE);
                nodeD.setNodeAttribute(NodeAttribute.DRAWONTOP, overOldDrawOnTop);
                overOldDrawOnTop = null;
                overNodeId = null;
            }
        }

        // After this call, drag events find no drag node and pan the view instead of moving a
        // node.
        if (dragNodeId != null) {
            log(debug, " dragging node id = " + dragNodeId);
            dragNodeId = null;
        }
    }

    public void drawBuffer(Graphics g) {
        gr.drawBuffer(g);
    }

    /**
     * Only copies the offscreen image at the origin; all rendering happens in the redraw methods.
     */
    public void paint(Graphics g) {
        boolean debug = false;
        log(debug, "paint()");

        long before = System.currentTimeMillis();
        g.drawImage(offscreen, 0, 0, this);
        long after = System.currentTimeMillis();
        log(debug, " paint time: " + (after - before) + " ms");

        log(debug, "done with paint()");
    }

    /**
     * The object gets a redraw of the same kind each time this canvas redraws, as long as
     * refreshObjectsToRefresh is true.
     */
    public void addObjectRefreshDuringRedraw(RedrawableObject o) {
        objectsToRefresh.add(o);
    }

    public void removeObjectRefreshDuringRedraw(RedrawableObject o) {
        objectsToRefresh.remove(o);
    }

    public void setRefreshObjectsToRefresh(boolean option) {
        refreshObjectsToRefresh = option;
    }

    public boolean getRefreshObjectsToRefresh() {
        return refreshObjectsToRefresh;
    }

    /**
     * overNodeId is the data id of the hovered, highlighted node, and overOldDrawOnTop its
     * DRAWONTOP value before the highlight. dragNodeId is the viz id of the node being dragged,
     * and dragX/dragY hold the press offset used by dragNode or dragPan.
     */
    Object overNodeId = null;
    Boolean overOldDrawOnTop = null;
    Object dragNodeId = null;
    int dragX = -1;
    int dragY = -1;

    /**
     * With a drag node set by mousePressed, moves that node so the grab point stays under the
     * cursor; otherwise pans the whole view. Both paths use redrawNoLayout. If the viz id no
     * longer resolves to a node, nothing moves and the event is not consumed.
     */
    public boolean mouseDragged(MouseEvent me) {
        boolean debug = false;
        boolean consumed = false;
        int xpos = me.getX();
        int ypos = me.getY();
        log(debug, "mouseDragged(" + xpos + "," + ypos + ")");
        if (dragNodeId != null) {
            LayoutNode ln = gr.getLayoutNodeByVizId(dragNodeId);
            if (ln != null) {
                dragNode(ln, me.getX(), me.getY());
                log(debug, ln.getCoordX() + "," + ln.getCoordY() + ")");
                this.redrawNoLayout();
                consumed = true;
            }
        } else {
            dragPan(me.getX(), me.getY());
            this.redrawNoLayout();
            consumed = true;
        }
        return consumed;
    }


    // x,y are coords of mouse
    // nodeId is data id of node trying to match
    // method returns null if mouse is not inside the node id boundaries
    //   otherwise layout node within those boundaries is returned
    private LayoutNode coordsWithinNodeId(int xpos, int ypos, Object nodeId) {
        boolean debug = false;
        //mouse coordinates relative to the aligned picture
        Point adjust = gr.getAlignAdjust(gr.getLastLayoutNodeContainer());
        // Turns window coordinates into picture coordinates; for example, a mouse at (120,80) with
        // an alignment adjustment of (20,10) tests the point (100,70).
        double adjx = xpos - adjust.x;
        double adjy = ypos - adjust.y;
        int x = (int) adjx;
        int y = (int) adjy;

        // One data node can appear as several layout nodes, so each one is tested and the first
        // that contains the point is returned.
        LayoutNode lns[] = gr.getLayoutNodesByDataId(nodeId);
        LayoutNode ln = null;
        double zoomFactor = 0;
        for (int i = 0; i < lns.length; i++) {
            ln = lns[i];

            zoomFactor = ln.getLayoutNodeContainer().getZoomFactor();

            // The bounds are strict and use the full size at the container's zoom. For a node at
            // x=50 with full width 30, only x from 51 to 79 counts, so x=50 and x=80 miss.
            if (((x > ln.getCoordX())
                    && (x < (ln.getCoordX()
                    + ln.getLayoutNodeDesc().getMeasurement(NodeDesc.MEASUREMENT_FULL_WIDTH, zoomFactor, Boolean.FALSE))))
                    && ((y > ln.getCoordY())
                    && (y < (ln.getCoordY()
                    + ln.getLayoutNodeDesc().getMeasurement(NodeDesc.MEASUREMENT_FULL_HEIGHT, zoomFactor, Boolean.FALSE))))) {
                return ln;
            }
        }
        return null;
    }

    /**
     * Switches off the refresh of attached objects while hover changes are redrawn, then restores
     * the caller's setting. It never marks the event consumed, because consumed is never set to
     * true.
     */
    public boolean mouseMoved(MouseEvent me) {

        boolean debug = false;
        boolean consumed = false;
        boolean repaint = false;

        boolean oldRefreshObjects = this.getRefreshObjectsToRefresh();
        log(debug, "settingRefreshObjectsToRefresh:false");
        this.setRefreshObjectsToRefresh(false);

        int xpos = me.getX();
        int ypos = me.getY();
        log(debug, "mouseMoved(" + xpos + "," + ypos + ")");

        //handle previously hovered over id
        if (overNodeId != null) {
            // While the cursor stays inside any copy of the hovered node, nothing changes and
            // nothing is redrawn.
            LayoutNode ln = coordsWithinNodeId(xpos, ypos, overNodeId);
            if (ln != null) {
                //mouse is still over node
            } else {
                //mouse coordinates have moved off node

                //fix sizes on node
                LayoutNode lns[] = gr.getLayoutNodesByDataId(overNodeId);
                // The highlight sits on the NodeDesc shared through the data node, so the first
                // layout node is enough to clear it. DRAWONTOP is restored only if the node is
                // still highlighted.
                if (lns.length > 0) {
                    //set highlight off
                    NodeDesc nodeD = getNodeDesc(lns[0].getDataNode());
                    boolean highlighted = getNodeHighlight(lns[0], nodeD);
                    if (highlighted) {
                        nodeD.setNodeAttribute(NodeAttribute.DRAWONTOP, overOldDrawOnTop);
                        this.setNodeHighlight(lns[0], nodeD, Boolean.FALSE);
                    }
                    //otherwise a click must have dehighlighted node

                    repaint = true;
                }

                overNodeId = null;

                //switch over another node
                Object nodeId = gr.getVizIdByCoords(xpos, ypos);
                if (nodeId != null) {
                    ln = gr.getLayoutNodeByVizId(nodeId);

                    // Dummy layout nodes are never highlighted, so moving onto one leaves no node
                    // hovered.
                    if (!ln.getIsDummy()) {
                        //highlight it
                        NodeDesc nodeD = getNodeDesc(ln.getDataNode());
                        // Saves DRAWONTOP before forcing it to TRUE, so that leaving the node
                        // restores the earlier value.
                        overOldDrawOnTop = (Boolean) nodeD.getNodeAttribute(NodeAttribute.DRAWONTOP);
                        nodeD.setNodeAttribute(NodeAttribute.DRAWONTOP, Boolean.TRUE);
                        this.setNodeHighlight(ln, nodeD, Boolean.TRUE);

                        //change overNodeId
                        overNodeId = ln.getDataNode().getDataId();

                        repaint = true;
                    }
                }
            }
        } else { //overNodeId == null

            //mouse just moving around, and over a node
            Object nodeId = gr.getVizIdByCoords(xpos, ypos);
            if (nodeId != null) {
                //mouse is hovering over a node
                LayoutNode ln = gr.getLayoutNodeByVizId(nodeId);

                if (!ln.getIsDummy()) {
                    //highlight it
                    NodeDesc nodeD = getNodeDesc(ln.getDataNode());
                    overOldDrawOnTop = (Boolean) nodeD.getNodeAttribute(NodeAttribute.DRAWONTOP);
                    nodeD.setNodeAttribute(NodeAttribute.DRAWONTOP, Boolean.TRUE);
                    this.setNodeHighlight(ln, nodeD, Boolean.TRUE);

                    //change overNodeId
                    overNodeId = ln.getDataNode().getDataId();

                    repaint = true;
                }
            }
        }
        // Redraws only when a highlight was set or cleared, so plain movement over empty space
        // costs no redraw.
        if (repaint) {
            this.redrawNoLayout();
        }
        log(debug, "settingRefreshObjectsToRefresh:" + oldRefreshObjects);
        this.setRefreshObjectsToRefresh(oldRefreshObjects);
        return consumed;
    }

    // Do things that needs to be done on any mouse motion event
    protected void processMouseMotionEvent(MouseEvent me) {
        boolean debug = false;

        log(debug, "processMouseMotionEvent(me = " + me + ")");
        super.processMouseMotionEvent(me);

        if (!me.isConsumed()) {
            log(debug, " event id = " + me.getID());
            // process the event
            boolean consume = false;
            // A move updates the hover highlight; a drag moves a node or pans the view. The event
            // is consumed only when the handler returns true.
            switch (me.getID()) {
                case MouseEvent.MOUSE_MOVED:
                    log(debug, "MOUSE_MOVED");
                    consume = mouseMoved(me);
                    break;
                case MouseEvent.MOUSE_DRAGGED:
                    log(debug, "MOUSE_DRAGGED");
                    consume = mouseDragged(me);
                    break;
                default:
                    log(debug, "Unknown mouseEvent: " + me.getID());
                    break;
            }
            if (consume) {
                me.consume();
            }
        }
        //else event was already dealt with, so do nothing more to it
    }


    // Do things that need to be done for every mouse event
    // Some things need to be checked for clicks and double clicks
    protected void processMouseEvent(MouseEvent me) {
        boolean debug = false;
        log(debug, "processMouseEvent(me = " + me + ")");
        // As with motion events, listeners go first, and a consumed event is left alone.
        super.processMouseEvent(me);
        if (!me.isConsumed()) {  // if event hasn't been consumed yet
            log(debug, " event id = " + me.getID());
            // process the event
            boolean consume = false;
            switch (me.getID()) {
                case MouseEvent.MOUSE_ENTERED:
                    log(debug, "MOUSE_ENTERED");
                    break;
                case MouseEvent.MOUSE_EXITED:
                    log(debug, "MOUSE_EXITED");
                    break;
                case MouseEvent.MOUSE_PRESSED:
                    log(debug, "MOUSE_PRESSED");
                    consume = mousePressed(me);
                    break;
                case MouseEvent.MOUSE_RELEASED:
                    log(debug, "MOUSE_RELEASED");
                    consume = mouseReleased(me);
                    break;
                // Clicks are detected in mouseReleased using the press position and a small
                // tolerance, so AWT's own click event is ignored.
                case MouseEvent.MOUSE_CLICKED:
                    break;
                default:
                    log(debug, "Unknown mouseEvent: " + me.getID());
                    break;
            }
            if (consume) {
                me.consume();
            }
        }
        //else event was already dealt with, so do nothing more to it
    }


    /**
     * Records the press point for the click test in mouseReleased and sets up the state for a
     * following drag. A press on the hovered node or on another node starts a node drag; with no
     * hovered node it starts a pan.
     */
    public boolean mousePressed(MouseEvent me) {

        boolean debug = false;
        boolean consumed = false;

        int xpos = me.getX();
        int ypos = me.getY();

        lastPressedX = xpos;
        lastPressedY = ypos;

        log(debug, "mousePressed: (" + xpos + "," + ypos + ")");

        //if previously over a node
        if (overNodeId != null) {
            boolean foundMatch = false;

            //check to see if cursor is no longer hovering over this node
            // ... it should still be hovering over it

            LayoutNode ln = coordsWithinNodeId(xpos, ypos, overNodeId);
            // A press inside the hovered node starts a drag of that layout copy and turns off
            // listener refresh until release; this branch leaves the event unconsumed.
            if (ln != null) {
                log(debug, "setRefreshObjectsToRefresh(false);");
                this.setRefreshObjectsToRefresh(false);

                foundMatch = true;
                dragNodeId = ln.getVizId();

                //compensate drag offset for where we pressed on node
                dragX = xpos + (int) (Math.round(-ln.getCoordX()));
                dragY = ypos + (int) (Math.round(-ln.getCoordY()));
            }

            if (!foundMatch) {
                // mouse pressed elsewhere will eventually generate
                // click and unclick events also

                Object vizId = gr.getVizIdByCoords(xpos, ypos);
                if (vizId != null) {
                    log(debug, "setRefreshObjectsToRefresh(false);");
                    this.setRefreshObjectsToRefresh(false);

                    log(debug, "mousePressed: on vizId = " + vizId);

                    //Start a node drag
                    ln = gr.getLayoutNodeByVizId(vizId);
                    dragNodeId = vizId;

                    //compensate drag offset for where we pressed on node
                    dragX = xpos + (int) (Math.round(-ln.getCoordX()));
                    dragY = ypos + (int) (Math.round(-ln.getCoordY()));

                    consumed = true;
                }
            }
        } else {
            //Start a graph drag
            dragX = xpos - graphD.getHorizontalOffset();
            dragY = ypos - graphD.getVerticalOffset();
            consumed = true;
        }

        return consumed;
    }

    /**
     * Press position saved by mousePressed; mouseReleased sets both to -1 after using them.
     */
    int lastPressedX;
    int lastPressedY;
    /**
     * A release counts as a click only when it is under 3 pixels from the press on both axes.
     */
    private static final int MOUSE_CLICK_TOLERANCE = 3;

    public boolean mouseReleased(MouseEvent me) {

        log(debug, "mouseReleased: (" + me.getX() + "," + me.getY() + ")");
        boolean consumed = false;
        boolean mouseClick = false;

        int thisX = me.getX();
        int thisY = me.getY();

        int diffX = lastPressedX - thisX;
        int diffY = lastPressedY - thisY;

        // Press at (100,100) and release at (102,98) give diffs of 2 and 2, so this is a click; a
        // release at (103,100) gives -3, which fails the strict test, so it is not a click.
        if ((diffX < this.MOUSE_CLICK_TOLERANCE) && (diffX > -this.MOUSE_CLICK_TOLERANCE) &&
                (diffY < this.MOUSE_CLICK_TOLERANCE) && (diffY > -this.MOUSE_CLICK_TOLERANCE)) {
            mouseClick = true;
            consumed = mouseClicked(me) || consumed;
        }

        //reset these variables
        lastPressedX = -1;
        lastPressedY = -1;

        // A non-null dragNodeId means the press landed on a node.
        if (dragNodeId != null) {
            dragNodeId = null;

            // Refresh of attached objects is switched back on here because mousePressed switched
            // it off when the press landed on a node. A click leaves the node where it was, so
            // only a real drag forces a redraw.
            this.setRefreshObjectsToRefresh(true);
            if (!mouseClick) {
                //if it is a click, and not a drag, then avoid a redraw
                this.redrawNoLayout();
            }
            consumed = true;
        } else {
            // End a drag
            consumed = true;  // may have dragged the canvas
        }
        return consumed;
    }

    /**
     * Acts only when a node is hovered and the click falls inside one of its layout copies. The
     * left and right buttons run their configured actions and the middle button does nothing;
     * BUTTON1 is tested first, so it wins when several button bits are set.
     */
    public boolean mouseClicked(MouseEvent me) {
        boolean debug = false;
        boolean consumed = false;
        int xpos = me.getX();
        int ypos = me.getY();
        log(debug, "mouseClicked: (" + me.getX() + "," + me.getY() + ")");

        //if previously over a node
        if (overNodeId != null) {
            boolean foundMatch = false;

            // re-check, just to be thorough
            LayoutNode ln = coordsWithinNodeId(xpos, ypos, overNodeId);
            if (ln != null) {
                //our suspicion was confirmed
                foundMatch = true;

                Node n = this.gr.getDataNodeByVizId(ln.getVizId());
                if (n != null) {
                    // Left mouse button runs the left-click action,
                    // right mouse button (without the middle one) the right-click action
                    int button = me.getModifiers();
                    boolean redraw = false;
                    if ((button & InputEvent.BUTTON1_MASK) == InputEvent.BUTTON1_MASK) {
                        redraw = doAction(n, this.actionLeftClick);
                    } else if ((button & InputEvent.BUTTON2_MASK) == InputEvent.BUTTON2_MASK) {
                        ;
                    } else if ((button & InputEvent.BUTTON3_MASK) == InputEvent.BUTTON3_MASK) {
                        redraw = doAction(n, this.actionRightClick);
                    }
                    consumed = true;
                    // An action that changes data or expansion needs a full redraw with listeners
                    // included, so refresh is switched back on first.
                    if (redraw) {
                        this.setRefreshObjectsToRefresh(true);
                        this.redraw();
                    }
                }
            }
        }

        return consumed;
    }

    /* Moves graph based on difference between current cursor position and last dragX/Y */
    protected void dragPan(int clickX, int clickY) {
        graphD.setOffset(clickX - dragX, clickY - dragY);
    }

    /* Moves node (and all associated links) based on difference between current position and last dragX/Y */
    protected void dragNode(LayoutNode ln, int clickX, int clickY) {
        ln.setCoords(clickX - dragX, clickY - dragY, true);
    }

    /**
     * doAction compares with ==, so callers must pass these very instances; a separate new
     * Integer(1) would match none of them.
     */
    public static final Integer GC_NONE = new Integer(0);
    public static final Integer GC_FOCUS_NODE = new Integer(1);
    public static final Integer GC_EXPAND_NODE = new Integer(2);
    public static final Integer GC_CONTRACT_NODE = new Integer(3);
    public static final Integer GC_TOGGLE_CONTRACT_NODE = new Integer(4);

    /**
     * Both buttons start with no action until setClickAction is called.
     */
    protected Integer actionLeftClick = this.GC_NONE;
    protected Integer actionRightClick = this.GC_NONE;
    /**
     * A true flag sets the left-button action and false sets the right-button action.
     */
    public void setClickAction(Integer action, boolean leftClick) {
        if (leftClick) {
            this.actionLeftClick = action;
        } else {
            this.actionRightClick = action;
        }
    }
    /**
     * Returns whether the action needs a redraw; GC_NONE and unknown values return false. Focus
     * makes n the data source root, expand and contract set showChildren, and toggle flips it.
     */
    public boolean doAction(Node n, Integer actionCommand) {
        boolean debug = false;
        boolean redraw = false;
        log(debug, "doAction(node=" + n + ", action=" + actionCommand);
        if (actionCommand == GC_NONE) {
            log(debug, " GC_NONE");
        } else if (actionCommand == GC_FOCUS_NODE) {
            log(debug, " GC_FOCUS_NODE");
            TopologyDataSource ds = this.gr.getDataSource();
            ds.setRoot(n);
            redraw = true;
        } else if (actionCommand == this.GC_EXPAND_NODE ||
                actionCommand == this.GC_CONTRACT_NODE) {
            if (debug) {
                if (actionCommand == this.GC_EXPAND_NODE) {
                    log(debug, " GC_EXPAND_NODE");
                } else {
                    log(debug, " GC_CONTRACT_NODE");
                }
            }
            //contract or expand
            VizAttributes va = null;
            // The VizAttributes object from the data source is changed in place; the following
            // redraw is what shows the change.
            va = graphD.getDataSource().getAttribute(n);
            va.showChildren = (actionCommand == this.GC_EXPAND_NODE);
            redraw = true;
        } else if (actionCommand == GC_TOGGLE_CONTRACT_NODE) {
            log(debug, " GC_TOGGLE_CONTRACT_NODE");
            VizAttributes va = null;
            va = graphD.getDataSource().getAttribute(n);
            va.showChildren = !va.showChildren;
            redraw = true;
        } else {
            log(debug, " unrecognized command");
        }
        return redraw;
    }

    /**
     * The flag is stored as an attribute of the NodeDesc, not of the layout node.
     */
    protected void setNodeHighlight(LayoutNode ln, NodeDesc nodeD, Boolean highlight) {
        nodeD.setNodeAttribute(NodeAttribute.HIGHLIGHTED, highlight);
    }

    /**
     * Unboxes the attribute, so a HIGHLIGHTED value that was never set would throw
     * NullPointerException here.
     */
    protected boolean getNodeHighlight(LayoutNode ln, NodeDesc nodeD) {
        return ((Boolean) nodeD.getNodeAttribute(NodeAttribute.HIGHLIGHTED)).booleanValue();
    }

    //------------------------------------------------------
    public TopologyDataSource getDataSource() {
        return this.gr.getDataSource();
    }

    public void setOffsetToVizId(Object vizId) {
        gr.setOffsetToVizId(vizId);
    }

    public Object getVizIdByCoords(int xpos, int ypos) {
        return gr.getVizIdByCoords(xpos, ypos);
    }

    public Node getDataNodeByVizId(Object vizId) {
        return gr.getDataNodeByVizId(vizId, gr.getLastLayoutNodeContainer());
    }

    public Node getDataNodeByVizId(Object vizId, LayoutNodeContainer lnodeC) {
        return gr.getDataNodeByVizId(vizId);
    }

    public Node getDataNodeByDataId(Object Id) {
        return gr.getDataNodeByDataId(Id, gr.getLastLayoutNodeContainer());
    }

    public Node getDataNodeByDataId(Object Id, LayoutNodeContainer lnodeC) {
        return gr.getDataNodeByDataId(Id, lnodeC);
    }

    public LayoutNode getLayoutNodeByVizId(Object vizId) {
        return gr.getLayoutNodeByVizId(vizId, gr.getLastLayoutNodeContainer());
    }

    public LayoutNode getLayoutNodeByVizId(Object vizId, LayoutNodeContainer lnodeC) {
        return gr.getLayoutNodeByVizId(vizId, lnodeC);
    }

    public LayoutNode[] getLayoutNodesByDataId(Object dataId) {
        return gr.getLayoutNodesByDataId(dataId, gr.getLastLayoutNodeContainer());
    }

    public LayoutNode[] getLayoutNodesByDataId(Object dataId, LayoutNodeContainer lnodeC) {
        return gr.getLayoutNodesByDataId(dataId, lnodeC);
    }

    public Rectangle getNodeBounds(Object vizId) {
        return gr.getNodeBounds(vizId);
    }

    public Point getNodeCoords(Object vizId) {
        return gr.getNodeCoords(vizId);
    }

    public LayoutNodeContainer getLastLayoutNodeContainer() {
        return gr.getLastLayoutNodeContainer();
    }

    public NodeContainer getLastNodeContainer() {
        return gr.getLastNodeContainer();
    }

    public void setDataSource(TopologyDataSource ds) {
        gr.setDataSource(ds);
    }

    public NodeDesc getNodeDesc(Node node) {
        return gr.getNodeDesc(node);
    }

    public NodeDesc getNodeDesc(NodeType nodeType) {
        return gr.getNodeDesc(nodeType);
    }

    public LinkDesc getLinkDesc(Link link) {
        return gr.getLinkDesc(link);
    }

    public LinkDesc getLinkDesc(LinkType linkType) {
        return gr.getLinkDesc(linkType);
    }

    public void setRenderer(RenderTopology renderer) {
        gr.setRenderer(renderer);
    }

    public void setExpandNode(Node n, boolean expand) {
        gr.setExpandNode(n, expand);
    }

    public boolean getExpandNode(Node n) {
        return gr.getExpandNode(n);
    }

    public boolean getHasChildren(Node n) {
        return gr.getHasChildren(n);
    }

    /**
     * Runs gr.redraw, paints the result into the offscreen buffer, and schedules paint to copy it
     * to the screen; attached objects then get a full redraw if refresh is on. Both steps are
     * timed for the debug log.
     */
    public void redraw() {
        boolean debug = false;
        log(debug, "redraw");

        long before = System.currentTimeMillis();
        gr.redraw();
        long after = System.currentTimeMillis();

        log(debug, " Topology.redraw() time: " + (after - before) + " ms");

        before = System.currentTimeMillis();
        gr.paint(buffer);
        after = System.currentTimeMillis();
        log(debug, " Topology.paint() time: " + (after - before) + " ms");

        this.repaint();

        log(debug, "refreshObjectsToRefresh:" + refreshObjectsToRefresh);
        if (refreshObjectsToRefresh) {
            for (Iterator iter = objectsToRefresh.iterator(); iter.hasNext();) {
                ((RedrawableObject) iter.next()).redraw();
            }
        }
    }

    /**
     * Redraws without fetching new data.
     */
    public void redrawNoNewData() {
        log(debug, "redrawNoNewData");

        // Same order as redraw, but attached objects get redrawNoNewData, so the whole group does
        // the same kind of redraw.
        gr.redrawNoNewData();

        gr.paint(buffer);
        this.repaint();

        log(debug, "refreshObjectsToRefresh:" + refreshObjectsToRefresh);
        if (refreshObjectsToRefresh) {
            for (Iterator iter = objectsToRefresh.iterator(); iter.hasNext();) {
                ((RedrawableObject) iter.next()).redrawNoNewData();
            }
        }
    }

    // for redraws which only affect color, but not layout
    public void redrawNoLayout() {
        log(debug, "redrawNoLayout");

        // before1 minus before times gr.redrawNoLayout, and before2 minus before1 times painting
        // into the buffer.
        long before = System.currentTimeMillis();
        gr.redrawNoLayout();

        long before1 = System.currentTimeMillis();
        log(debug, "redraw time = " + (before1 - before) + " ms");

        gr.paint(buffer);
        long before2 = System.currentTimeMillis();
        this.repaint();

        log(debug, "paint time = " + (before2 - before1) + " ms");

        log(debug, "refreshObjectsToRefresh:" + refreshObjectsToRefresh);
        // Hover and drag handlers switch this flag off to keep these frequent redraws away from
        // attached objects.
        if (refreshObjectsToRefresh) {
            for (Iterator iter = objectsToRefresh.iterator(); iter.hasNext();) {
                ((RedrawableObject) iter.next()).redrawNoLayout();
            }
        }
    }
}
