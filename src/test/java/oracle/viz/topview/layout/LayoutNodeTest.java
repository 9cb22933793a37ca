package oracle.viz.topview.layout;

import static org.junit.Assert.*;

import java.awt.geom.Rectangle2D;

import oracle.viz.topview.Topology;

import org.junit.Test;

public class LayoutNodeTest {

    /** A drag moves a node with setCoords(x, y, true): the container's box follows it. */
    @Test
    public void movingANodeKeepsTheBoundingRectangleRight() {
        Topology t = new Topology(HierarchicalLayoutTest.tree());
        t.setSize(400, 300);
        LayoutNodeContainer lnc = t.getLastLayoutNodeContainer();
        Rectangle2D.Double box = (Rectangle2D.Double) t.getBoundingTopologyRectangle().clone();
        LayoutNode a = HierarchicalLayoutTest.at(t, "a");
        a.setCoords(a.getCoordX() - 50, a.getCoordY(), true);
        assertEquals(box.x - 50, lnc.getBoundingRect().x, 0);
        assertEquals(box.x + box.width, lnc.getBoundingRect().getMaxX(), 0);

        LayoutNode c = HierarchicalLayoutTest.at(t, "c");
        c.setCoords(c.getCoordX() + 250, c.getCoordY(), true);
        Rectangle2D.Double moved = (Rectangle2D.Double) lnc.getBoundingRect().clone();
        lnc.computeBoundingRect();
        assertEquals(lnc.getBoundingRect(), moved);
        assertTrue(moved.getMaxX() > box.getMaxX());
    }
}
