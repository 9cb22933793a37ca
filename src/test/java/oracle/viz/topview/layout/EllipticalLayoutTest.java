/*
 * Checks EllipticalLayout on the shared eight-node tree. The root is centred in the view and each
 * later level lies on a ring around it. Ring spacing is either set by hand or fitted to the view,
 * and rings can be drawn or hidden. Siblings are ordered by the data source's comparator, and the
 * topology's bounding rectangle holds every adjusted ring. Node positions are read back through
 * HierarchicalLayoutTest's at helper, and painted pixels are counted to tell whether rings are
 * drawn.
 */
package oracle.viz.topview.layout;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.Collections;

import oracle.viz.topview.Topology;
import oracle.viz.topview.ds.DefaultComparator;
import oracle.viz.topview.ds.DefaultDataSource;

import org.junit.Test;

public class EllipticalLayoutTest {

    public static EllipticalLayout.EllipticalLayoutDesc elliptical(Topology t) {
        // The layout is built on the topology desc and must also be installed as its layout
        // manager; otherwise the topology keeps its default layout.
        EllipticalLayout layout = new EllipticalLayout(t.getTopologyDesc());
        t.getTopologyDesc().setLayoutManager(layout);
        return (EllipticalLayout.EllipticalLayoutDesc) layout.getLayoutDesc();
    }

    static LayoutNode at(Topology t, Object dataId) {
        return HierarchicalLayoutTest.at(t, dataId);
    }

    static int count(BufferedImage image, Color colour) {
        // Counts the pixels whose packed RGB equals the colour's, so only exact matches count.
        int n = 0;
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                if (image.getRGB(x, y) == colour.getRGB()) n++;
            }
        }
        return n;
    }

    /** Rings round the root, spaced as set or fitted to the view, drawn or not */
    @Test
    public void ringsLevelsRoundTheRoot() {
        Topology t = new Topology(HierarchicalLayoutTest.tree());
        EllipticalLayout.EllipticalLayoutDesc desc = elliptical(t);
        desc.setHorzLevelSpacing(100);
        desc.setVertLevelSpacing(60);
        // setSize runs the layout; the coordinates are relative to the root, and node bounds are
        // in view pixels.
        t.setSize(600, 400);
        // the root is centred in the view, its children on the first ring
        Rectangle root = t.getNodeBounds(at(t, "a").getVizId());
        // The root's bounds are centred at half the view size: 600 x 400 gives 300, 200.
        assertEquals(300, root.getCenterX(), 1);
        assertEquals(200, root.getCenterY(), 1);
        // b and c sit on the first ring, one vertical spacing of 60 from the root on either side.
        assertEquals(-60, at(t, "b").getCoordY(), 1);
        assertEquals(60, at(t, "c").getCoordY(), 1);
        assertTrue(Math.abs(at(t, "d").getCoordX()) > 100);
        BufferedImage image = new BufferedImage(600, 400, BufferedImage.TYPE_INT_RGB);
        t.paint(image.createGraphics());
        // With rings drawn, more than 500 pixels take the ring colour.
        assertTrue(count(image, desc.getRingColor()) > 500);

        desc.setDrawRings(false);
        desc.setAutoAdjustRadii(true);
        desc.setHorzLevelSpacing(20);
        desc.setVertLevelSpacing(20);
        // redraw reruns the layout so the new settings take effect.
        t.redraw();
        t.paint(image.createGraphics());
        assertEquals(0, count(image, desc.getRingColor()));
        // the outer ring now reaches the edges of the view
        for (int i = 0; i < HierarchicalLayoutTest.TREE.length; i++) {
            Rectangle r = t.getNodeBounds(at(t, HierarchicalLayoutTest.TREE[i]).getVizId());
            assertTrue(new Rectangle(0, 0, 600, 400).contains(r));
        }
        Rectangle h = t.getNodeBounds(at(t, "h").getVizId());
        // h, on the outermost ring, lands toward the lower left: its left edge is under 120 and
        // its bottom edge below 300.
        assertTrue(h.x < 120 && h.y + h.height > 300);
    }

    /** Siblings go round clockwise from the top left in the comparator's order. */
    @Test
    public void ringOrderFollowsTheDataSourcesComparator() {
        DefaultDataSource ds = new DefaultDataSource();
        Topology t = HierarchicalLayoutTest.star(ds);
        elliptical(t).setAutoAdjustRadii(true);
        // Reversing the default order puts c2 first among the siblings.
        ds.setNodeComparator(Collections.reverseOrder(new DefaultComparator()));
        t.setSize(400, 300);
        // c0 would be above the root, c2 below it
        assertTrue(at(t, "c0").getCoordY() > 0);
        assertTrue(at(t, "c2").getCoordY() < 0);
    }

    @Test
    public void boundingRectangleHoldsTheAdjustedRings() {
        Topology t = new Topology(HierarchicalLayoutTest.tree());
        elliptical(t).setAutoAdjustRadii(true);
        t.setSize(450, 350);
        Rectangle2D.Double box = t.getBoundingTopologyRectangle();
        for (int i = 0; i < HierarchicalLayoutTest.TREE.length; i++) {
            LayoutNode n = at(t, HierarchicalLayoutTest.TREE[i]);
            // The box is checked as half-open on its right and bottom sides.
            assertTrue(n.getCoordX() >= box.x && n.getCoordX() < box.x + box.width);
            assertTrue(n.getCoordY() >= box.y && n.getCoordY() < box.y + box.height);
        }
    }
}
