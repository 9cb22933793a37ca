/*
 * Checks FlowLayout on the shared tree. Nodes flow on from the root, with spacing and style
 * options moving them. The top-left corner of the drawn nodes stays at 10, 10 at any zoom, and a
 * self-linked node lays out and paints without adding nodes. flow installs the layout as the
 * topology's layout manager and returns its desc for the options.
 */
package oracle.viz.topview.layout;

import static org.junit.Assert.*;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;

import oracle.viz.nodenet.Node;
import oracle.viz.topview.Topology;
import oracle.viz.topview.ds.DefaultDataSource;

import org.junit.Test;

public class FlowLayoutTest {

    static FlowLayout.FlowLayoutDesc flow(Topology t) {
        FlowLayout layout = new FlowLayout(t.getTopologyDesc());
        // Without this, the topology keeps its default layout and the desc below would not drive
        // it.
        t.getTopologyDesc().setLayoutManager(layout);
        return (FlowLayout.FlowLayoutDesc) layout.getLayoutDesc();
    }

    static LayoutNode at(Topology t, Object dataId) {
        return HierarchicalLayoutTest.at(t, dataId);
    }

    /** The left and top edges of all the drawn nodes. */
    static Rectangle drawnCorner(Topology t) {
        // Starting from Integer.MAX_VALUE lets the first node set the minimum. Width and height
        // stay 0, so a corner at 10, 10 equals new Rectangle(10, 10, 0, 0).
        Rectangle corner = new Rectangle(Integer.MAX_VALUE, Integer.MAX_VALUE, 0, 0);
        for (int i = 0; i < HierarchicalLayoutTest.TREE.length; i++) {
            Rectangle r = t.getNodeBounds(at(t, HierarchicalLayoutTest.TREE[i]).getVizId());
            corner.x = Math.min(corner.x, r.x);
            corner.y = Math.min(corner.y, r.y);
        }
        return corner;
    }

    /** A flow from the root, and each option moves the nodes */
    @Test
    public void flowsFromTheRootAndFollowsItsOptions() {
        Topology t = new Topology(HierarchicalLayoutTest.tree());
        FlowLayout.FlowLayoutDesc desc = flow(t);
        t.setSize(600, 400);
        // the first child carries on along the row, the next one starts a new row
        assertEquals(0, at(t, "c").getCoordY(), 0);
        assertTrue(at(t, "c").getCoordX() > 50);
        assertTrue(at(t, "b").getCoordY() > 0);
        // c stays on the root's row to its right, while b starts a new row below in c's column.
        assertEquals(at(t, "b").getCoordX(), at(t, "c").getCoordX(), 1);
        double column = at(t, "c").getCoordX();
        double row = at(t, "b").getCoordY();

        desc.setNodeSpacing(150);
        desc.setBetweenLevelSpacing(150);
        t.redraw();
        assertEquals(column + 80, at(t, "c").getCoordX(), 0.5);
        // Raising both spacings to 150 pushes c's column right and b's row down by 80 each.
        assertEquals(row + 80, at(t, "b").getCoordY(), 0.5);

        desc.setLayoutStyle(FlowLayout.FlowLayoutDesc.LAYOUT_VERTICAL_FROM_TOP);
        t.redraw();
        // From the top the flow turns: c now sits below the root in its column.
        assertEquals(0, at(t, "c").getCoordX(), 1);
        assertTrue(at(t, "c").getCoordY() > 0);
        assertEquals(new Rectangle(10, 10, 0, 0), drawnCorner(t));
    }

    @Test
    public void keepsThePicturesCornerAtAnyZoom() {
        Topology t = new Topology(HierarchicalLayoutTest.tree());
        flow(t).setLayoutStyle(FlowLayout.FlowLayoutDesc.LAYOUT_HORIZONTAL_FROM_RIGHT);
        t.getTopologyDesc().setZoomFactor(1.5);
        t.setSize(800, 600);
        assertEquals(new Rectangle(10, 10, 0, 0), drawnCorner(t));
        t.getTopologyDesc().setZoomFactor(0.5);
        // redrawNoLayout repaints at the new zoom without rerunning the layout, and the corner
        // still holds.
        t.redrawNoLayout();
        assertEquals(new Rectangle(10, 10, 0, 0), drawnCorner(t));
    }

    @Test
    public void drawsANodeLinkedToItself() {
        DefaultDataSource ds = HierarchicalLayoutTest.tree();
        Node b = ds.getNodeById("b");
        ds.createLink(b, b);
        Topology t = new Topology(ds);
        flow(t);
        t.setSize(600, 400);
        t.paint(new BufferedImage(600, 400, BufferedImage.TYPE_INT_RGB).createGraphics());
        // The self-link adds no layout node, and painting completes: one layout node per tree
        // node.
        assertEquals(HierarchicalLayoutTest.TREE.length, t.getLastLayoutNodeContainer().getVizData().size());
    }
}
