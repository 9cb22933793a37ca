/*
 * Checks that a LayoutNodeContainer's bounding rectangle stays correct. When a node is dragged
 * with setCoords(x, y, true), the box follows it, and the incrementally updated box equals a full
 * recomputation. The box also includes a node's label placed outside it on the west side.
 */
package oracle.viz.topview.layout;

import static org.junit.Assert.*;

import java.awt.geom.Rectangle2D;

import oracle.viz.topview.Topology;
import oracle.viz.topview.ds.DefaultDataSource;
import oracle.viz.topview.types.ContentType;
import oracle.viz.topview.types.NodeDesc;

import org.junit.Test;

public class LayoutNodeTest {

    /** A drag moves a node with setCoords(x, y, true): the container's box follows it. */
    @Test
    public void movingANodeKeepsTheBoundingRectangleRight() {
        Topology t = new Topology(HierarchicalLayoutTest.tree());
        t.setSize(400, 300);
        LayoutNodeContainer lnc = t.getLastLayoutNodeContainer();
        // A clone keeps the box as it was before the moves, since later reads are compared against
        // it.
        Rectangle2D.Double box = (Rectangle2D.Double) t.getBoundingTopologyRectangle().clone();
        LayoutNode a = HierarchicalLayoutTest.at(t, "a");
        a.setCoords(a.getCoordX() - 50, a.getCoordY(), true);
        assertEquals(box.x - 50, lnc.getBoundingRect().x, 0);
        // a lies on the left edge, so moving it 50 left moves the box's left side by 50 while the
        // right side stays.
        assertEquals(box.x + box.width, lnc.getBoundingRect().getMaxX(), 0);

        LayoutNode c = HierarchicalLayoutTest.at(t, "c");
        c.setCoords(c.getCoordX() + 250, c.getCoordY(), true);
        Rectangle2D.Double moved = (Rectangle2D.Double) lnc.getBoundingRect().clone();
        lnc.computeBoundingRect();
        // Recomputing from scratch must give the same box the drag left behind.
        assertEquals(lnc.getBoundingRect(), moved);
        assertTrue(moved.getMaxX() > box.getMaxX());
    }

    /** The rightmost node, with an outside west label, stays inside the box */
    @Test
    public void theBoxHoldsANodeWithAnOuterWestPart() {
        DefaultDataSource ds = HierarchicalLayoutTest.tree();
        Topology t = new Topology(ds);
        t.getNodeDesc(ds.getNodeById("h")).setNodeContent(ContentType.LABEL, "west of h", NodeDesc.LOCATION_WEST, false);
        t.setSize(400, 300);
        LayoutNodeContainer lnc = t.getLastLayoutNodeContainer();
        // Recomputed here so the box reflects the label set before layout.
        lnc.computeBoundingRect();
        LayoutNode h = HierarchicalLayoutTest.at(t, "h");
        // h's right edge is its x plus its full width at the container's zoom, which includes the
        // outer west part.
        double right = h.getCoordX() + h.myNodeDesc.getMeasurement(NodeDesc.MEASUREMENT_FULL_WIDTH, lnc.getZoomFactor(), Boolean.FALSE);
        assertTrue(lnc.getBoundingRect().getMaxX() >= right);
    }
}
