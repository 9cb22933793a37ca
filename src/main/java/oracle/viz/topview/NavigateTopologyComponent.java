/*
 * Shows a scaled overview of the topology drawn by NavigateTopology and lets a click re-centre the
 * main TopologyComponent. Sizing the canvas builds an offscreen indexed-colour image; each redraw
 * variant fetches the main component's last layout node container and has NavigateTopology render
 * it, with the TopologyDesc, into that image before asking for a repaint. The TopologyDesc is read
 * from the main component at construction and shared, so the offset a click writes is what the
 * main view uses when it redraws.
 */
package oracle.viz.topview;

import java.awt.AWTEvent;
import java.awt.Canvas;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import oracle.viz.topview.layout.LayoutNodeContainer;
import oracle.viz.topview.types.TopologyDesc;

public class NavigateTopologyComponent extends Canvas implements RedrawableObject
{
    private static final boolean debug = false;
    private void log(boolean debug, String s) { if(debug) System.err.println("GraphComponent: " + s); }
    private void log(String s) { log(false, s); }
    NavigateTopology ngr=null;
    TopologyComponent gc=null;
    TopologyDesc graphD=null;
    Graphics2D buffer=null;
    BufferedImage offscreen;

    /**
     * Enabling the event masks makes AWT route mouse and motion events to the process methods
     * below even when no listener is registered.
     */
    public NavigateTopologyComponent(int image_width, int image_height, int num_slots_width, int num_slots_height,TopologyComponent topComp) {
	boolean debug = false;
	log(debug, "creating navigategraph");
	ngr = new NavigateTopology(image_width, image_height, num_slots_width, num_slots_height);
	gc = topComp;
	graphD = topComp.getTopologyDesc();
	log(debug, "enabling mouse events");
	enableEvents(AWTEvent.MOUSE_EVENT_MASK);
	enableEvents(AWTEvent.MOUSE_MOTION_EVENT_MASK);
	log(debug, "leaving constructor");
    }

    public boolean isDoubleBuffered() { return true; }
    public TopologyDesc getGraphDesc(){ return graphD;}
    public void setGraphDesc(TopologyDesc gd){ graphD = gd;}
    public TopologyComponent getGraphComp(){ return gc;}
    public void setGraphComp(TopologyComponent gcc){ gc = gcc;}
    public NavigateTopology getNavigateTopology(){ return ngr;}

    public void setBounds(int x, int y, int w, int h) {
	boolean debug = false;
	log(debug, "SetBounds((" + String.valueOf(x) + "," + String.valueOf(y) + 
		       "),[" + String.valueOf(w) + "," + String.valueOf(h) + "] )");
	// A zero or negative width or height skips the buffer rebuild, but the bounds below are still
	// applied.
	if ( (w > 0) && (h > 0) ) {
	    setSize(w, h);
	}
	// setSize above keeps the old position, so this call applies the requested x and y with the
	// same size.
	super.setBounds(x, y, w, h);
    }
    public void setSize(int width, int height) 
    {
	boolean debug = false;
	log(debug, "setSize(" + width + "," + height + ")");
	// Component's own setBounds applies the size without coming back here.
	super.setBounds(getX(), getY(), width, height);
	// With a non-positive size the previous buffer, if any, stays in place.
	if ( (width > 0) && (height > 0) ) {
	    ngr.setSize(width, height);
	    // replace the old buffer with a new one matching the new bounds
	    offscreen = new BufferedImage(width, height, BufferedImage.TYPE_BYTE_INDEXED);
	    buffer = offscreen.createGraphics();
	    // The fresh image starts empty, so it is rendered at once rather than waiting for the next
	    // external redraw.
	    redrawNoNewData();
	}
    }
    public Dimension getPreferredSize() 
    {
	log("navigategraphcomp: getpreferredsize()");
	return ngr.getSize();
    }
    public Dimension getMaximumSize() 
    {
	log("navigategraphcomp: getMaximumSize()");
	return ngr.getSize();
    }
    /**
     * Going straight to paint skips AWT's default background clear before painting.
     */
    public void update(Graphics g) {
	paint(g);
    }
    /**
     * Renders onto the caller's Graphics rather than into the offscreen image, and does not
     * repaint.
     */
    public void drawBuffer(Graphics g){
	LayoutNodeContainer lnodeC = gc.getLastLayoutNodeContainer();
	ngr.drawBuffer(g, lnodeC, graphD);
    }
    public void paint(Graphics g) {
	boolean debug = false;
	log(debug, "navigateGraphComponent: paint()");
	g.drawImage(offscreen, 0, 0, this);
	log(debug, "done with paint()");
    }
    public void redraw() {
	boolean debug=false;
	log(debug, "NavigateGraphComp: redraw()");
	// buffer stays null until the first setSize with positive dimensions, so a redraw before then
	// does nothing.
	if (buffer == null) { return; }
	LayoutNodeContainer lnodeC = gc.getLastLayoutNodeContainer();
	ngr.drawBuffer(buffer, lnodeC, graphD);
	repaint();
    }
    public void redrawNoLayout() {
	boolean debug = false;
        log(debug, "NavigateGraphComp:redrawNoLayout()");
        if (buffer == null) { return; }
	LayoutNodeContainer lnodeC = gc.getLastLayoutNodeContainer();
	ngr.drawBuffer(buffer, lnodeC, graphD);
	repaint();
    }

    public void redrawNoNewData() {
	boolean debug = false;
	log(debug, "NavigateGraphComp: redrawNoNewData()");
	if (buffer == null) { return; }
        LayoutNodeContainer lnodeC = gc.getLastLayoutNodeContainer();
        ngr.drawBuffer(buffer, lnodeC, graphD);
	repaint();
    }

    public boolean mouseDragged(MouseEvent me) {
	boolean debug=true;
	boolean consumed = false;
	return consumed;
    }
    public boolean mouseMoved(MouseEvent me) { 
	boolean debug = true;
	boolean consumed = false;
	return consumed;
    }
    

    // motion events are deliberately ignored
    protected void processMouseMotionEvent(MouseEvent me) {
	boolean debug=true;
    }

    protected void processMouseEvent(MouseEvent me) {
	boolean debug=false;
	log(debug, "processMouseEvent(me = " + me + ")");
	// Listeners run first; if one consumes the event, the handlers below are skipped.
	super.processMouseEvent(me);
	if (!me.isConsumed()) {
	    log(debug, " event id = " + me.getID());
	    boolean consume=false;
	    switch (me.getID()) {
	    case MouseEvent.MOUSE_CLICKED:
		log(debug, "MOUSE_CLICKED");
		consume = mouseClicked(me);
		break;
	    case MouseEvent.MOUSE_PRESSED:
		log(debug, "MOUSE_PRESSED");
		consume = mousePressed(me);
		break;
	    case MouseEvent.MOUSE_RELEASED:
		log(debug, "MOUSE_RELEASED");
		consume = mouseReleased(me);
		break;
	    case MouseEvent.MOUSE_ENTERED:
		log(debug, "MOUSE_ENTERED");
		break;
	    case MouseEvent.MOUSE_EXITED:
		log(debug, "MOUSE_EXITED");
		break;
	    default:
		log(debug, "Unknown mouseEvent: " + me.getID());
	    }
	    // Of these handlers only mouseClicked returns true, so only clicks are consumed here.
	    if (consume) me.consume();
	} 
    } 
    public boolean mousePressed(MouseEvent me) {
	boolean debug=true;
	boolean consumed = false;
	return consumed;
    }
    public boolean mouseReleased(MouseEvent me) {
	boolean debug=true;
	boolean consumed = false;
	return consumed;
    }
	
    
    // centres the main view on the clicked point
    public boolean mouseClicked(MouseEvent me) {
	boolean debug=false;
 	int x = me.getX();
 	int y = me.getY();
	boolean consumed = false;
	
	log(debug, "mouseClicked: (" + String.valueOf(x) + "," + String.valueOf(y) + ")");
	Point panPt = ngr.getPanFromCoords(x, y, gc.getLastLayoutNodeContainer(), graphD);
	// The main component reads this offset from the shared TopologyDesc, and redrawNoLayout reuses
	// the existing layout.
	graphD.setOffset(panPt);
	gc.redrawNoLayout();
	consumed = true;

	return consumed;
    }
    public void setDrawGrid(boolean drawGrid) { ngr.setDrawGrid(drawGrid); }
    public boolean getDrawGrid() { return ngr.getDrawGrid(); }
}
