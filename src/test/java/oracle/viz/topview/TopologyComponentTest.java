/*
 * Tests the interactive TopologyComponent canvas by sending synthetic AWT mouse events straight to
 * it with dispatchEvent. click sends a move, a press and a release at one point, and drag adds a
 * dragged event between the press and the release. centre finds a node's on-screen box by data id,
 * and shown counts the nodes in the last layout. Recorder stores the name of each redraw call that
 * reaches an attached object, so the tests can check which redraw level is passed on. The tree
 * used is TopologyTest's eight-node tree cut to depth 1.
 */
package oracle.viz.topview;

import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.Vector;

import oracle.viz.nodenet.Node;
import oracle.viz.topview.ds.DefaultDataSource;
import oracle.viz.topview.types.NodeAttribute;
import oracle.viz.topview.types.TopologyDesc;

import org.junit.Test;

public class TopologyComponentTest {

    static void mouse(Component c, int id, Point p, int buttons) {
        c.dispatchEvent(new MouseEvent(c, id, 0, buttons, p.x, p.y, 1, false));
    }

    static void click(Component c, Point p, int button) {
        // The move comes first, so hover is set for the point before the button goes down.
        mouse(c, MouseEvent.MOUSE_MOVED, p, 0);
        mouse(c, MouseEvent.MOUSE_PRESSED, p, button);
        mouse(c, MouseEvent.MOUSE_RELEASED, p, button);
    }

    static void drag(Component c, Point from, Point to) {
        mouse(c, MouseEvent.MOUSE_MOVED, from, 0);
        mouse(c, MouseEvent.MOUSE_PRESSED, from, InputEvent.BUTTON1_MASK);
        mouse(c, MouseEvent.MOUSE_DRAGGED, to, InputEvent.BUTTON1_MASK);
        mouse(c, MouseEvent.MOUSE_RELEASED, to, InputEvent.BUTTON1_MASK);
    }

    static Point centre(TopologyComponent c, Object dataId) {
        Rectangle r = c.getNodeBounds(c.getLayoutNodesByDataId(dataId)[0].getVizId());
        // Whole-pixel centre of the node's bounds, truncated by the casts.
        return new Point((int) r.getCenterX(), (int) r.getCenterY());
    }

    static int shown(TopologyComponent c) {
        return c.getLastLayoutNodeContainer().getVizData().size();
    }

    /** Records which redraws reach an attached object. */
    static class Recorder implements RedrawableObject {
        /**
         * Call names in arrival order; the tests compare the list's toString.
         */
        Vector calls = new Vector();
        public void redraw() { calls.add("redraw"); }
        public void redrawNoNewData() { calls.add("redrawNoNewData"); }
        public void redrawNoLayout() { calls.add("redrawNoLayout"); }
    }

    /** the test tree, shown to depth 1: a with its children b and c */
    static DefaultDataSource shallowTree() {
        DefaultDataSource ds = TopologyTest.treeDataSource();
        ds.setDepth(1);
        return ds;
    }

    /** Hover, drag a node, pan, click actions, size and data source */
    @Test
    public void canvasAnswersTheMouse() {
        TopologyComponent c = new TopologyComponent(shallowTree());
        c.setBounds(5, 5, 400, 300);
        assertEquals(new Rectangle(5, 5, 400, 300), c.getBounds());
        // The canvas width of 400 is reported as the image-width measurement.
        assertEquals(400, c.getTopologyDesc().getMeasurement(TopologyDesc.MEASUREMENT_IMAGEWIDTH));
        Node b = c.getDataSource().getNodeById("b");

        // Hovering over b highlights it, and moving to the empty corner at (390, 290) clears the
        // highlight.
        mouse(c, MouseEvent.MOUSE_MOVED, centre(c, "b"), 0);
        assertEquals(Boolean.TRUE, c.getNodeDesc(b).getNodeAttribute(NodeAttribute.HIGHLIGHTED));
        mouse(c, MouseEvent.MOUSE_MOVED, new Point(390, 290), 0);
        assertEquals(Boolean.FALSE, c.getNodeDesc(b).getNodeAttribute(NodeAttribute.HIGHLIGHTED));

        Point before = centre(c, "b");
        drag(c, before, new Point(before.x + 30, before.y + 20));
        // Dragging a node moves its box by exactly the drag distance, 30 right and 20 down.
        assertEquals(new Point(before.x + 30, before.y + 20), centre(c, "b"));
        drag(c, new Point(390, 290), new Point(375, 280));
        // Dragging empty space pans instead: moving from (390, 290) to (375, 280) gives the offset
        // (-15, -10). The offset is then reset so later clicks hit nodes where the layout placed
        // them.
        assertEquals(new Point(-15, -10), c.getTopologyDesc().getOffset());
        c.getTopologyDesc().setOffset(0, 0);

        c.setClickAction(TopologyComponent.GC_TOGGLE_CONTRACT_NODE, true);
        c.setClickAction(TopologyComponent.GC_FOCUS_NODE, false);
        // With toggle on and focus off, the first click opens b and the count goes from 3 to 5; a
        // second click closes b again.
        click(c, centre(c, "b"), InputEvent.BUTTON1_MASK);
        assertEquals(5, shown(c));
        click(c, centre(c, "b"), InputEvent.BUTTON1_MASK);
        assertEquals(3, shown(c));
        // Expand and then contract on c add two nodes and remove them the same way.
        c.setClickAction(TopologyComponent.GC_EXPAND_NODE, true);
        click(c, centre(c, "c"), InputEvent.BUTTON1_MASK);
        assertEquals(5, shown(c));
        c.setClickAction(TopologyComponent.GC_CONTRACT_NODE, true);
        click(c, centre(c, "c"), InputEvent.BUTTON1_MASK);
        assertEquals(3, shown(c));
        // A right click makes c the data source's root, and three nodes are still shown.
        click(c, centre(c, "c"), InputEvent.BUTTON3_MASK);
        assertEquals("c", c.getDataSource().getRoot());
        assertEquals(3, shown(c));

        DefaultDataSource other = new DefaultDataSource();
        other.setRoot(other.createNode((Object) "alone"));
        // After a data source with one node is swapped in, redrawNoNewData lays it out: its lone
        // node becomes the focus and is the only node shown.
        c.setDataSource(other);
        c.redrawNoNewData();
        assertSame(other.getNodeById("alone"), c.getDataNodeByVizId(c.getLastLayoutNodeContainer().getFocus()));
        assertEquals(1, shown(c));
    }

    /** What each redraw does, handed on to attached objects */
    @Test
    public void redrawLevelsReachTheAttachedObjects() {
        DefaultDataSource ds = shallowTree();
        TopologyComponent c = new TopologyComponent(ds);
        Recorder attached = new Recorder();
        c.addObjectRefreshDuringRedraw(attached);
        c.setSize(400, 300);
        // b's x position at zoom 1, used as the reference for the checks below.
        double bx = c.getLayoutNodesByDataId("b")[0].getCoordX();

        // Depth, level spacing and zoom are all changed first, so each redraw level shows which of
        // these changes it takes up.
        ds.setDepth(2);
        ((oracle.viz.topview.layout.HierarchicalLayout.HierarchicalLayoutDesc)
            c.getTopologyDesc().getLayoutManager().getLayoutDesc()).setBetweenLevelSpacing(100);
        c.getTopologyDesc().setZoomFactor(2.0);
        // redrawNoLayout applies only the zoom: still 3 nodes, with b's x doubled.
        c.redrawNoLayout();
        assertEquals(3, shown(c));
        assertEquals(2 * bx, c.getLayoutNodesByDataId("b")[0].getCoordX(), 1);
        // redrawNoNewData also re-runs the layout with the new spacing, so b moves 60 further out
        // before the doubling, but the depth stays at 1.
        c.redrawNoNewData();
        assertEquals(3, shown(c));
        assertEquals(2 * (bx + 60), c.getLayoutNodesByDataId("b")[0].getCoordX(), 2);
        // Only a full redraw reads depth 2, showing a to g, 7 of the 8 nodes.
        c.redraw();
        assertEquals(7, shown(c));
        // Each level reached the recorder as the same call; setSize arrived first, as
        // redrawNoNewData.
        assertEquals("[redrawNoNewData, redrawNoLayout, redrawNoNewData, redraw]", attached.calls.toString());

        c.removeObjectRefreshDuringRedraw(attached);
        c.redraw();
        // After removal the recorder receives nothing more and keeps its four entries.
        assertEquals(4, attached.calls.size());
    }

    @Test
    public void attachedObjectsFollowAgainAfterAPlainClickOnANode() {
        TopologyComponent c = new TopologyComponent(shallowTree());
        Recorder attached = new Recorder();
        c.addObjectRefreshDuringRedraw(attached);
        c.setSize(400, 300);
        // After a plain click on a node with the default click actions, a later pan must still
        // reach the attached object as redrawNoLayout.
        click(c, centre(c, "b"), InputEvent.BUTTON1_MASK);
        attached.calls.clear();
        drag(c, new Point(390, 290), new Point(375, 280));
        assertTrue(attached.calls.contains("redrawNoLayout"));
    }

    @Test
    public void setSizeSizesTheCanvas() {
        TopologyComponent c = new TopologyComponent(shallowTree());
        c.setSize(400, 300);
        assertEquals(new java.awt.Dimension(400, 300), c.getSize());
        // setSize alone lays the graph out, showing the three depth-1 nodes without an explicit
        // redraw.
        assertEquals(3, shown(c));
    }
}
