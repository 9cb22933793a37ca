/*
 * Tests the Topology picture without a window. It covers layout placement, offset, zoom, best fit,
 * finding a node by point, and lookups between data ids, layout nodes and visual ids.
 * treeDataSource builds the eight-node tree a to h with depth -1. bounds reads a node's box
 * through its first layout node, and assertAllInside checks that every tree node's box lies within
 * the given image size. Each test sets a size or redraws before reading any positions.
 */
package oracle.viz.topview;

import static org.junit.Assert.*;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;

import oracle.viz.nodenet.Node;
import oracle.viz.topview.ds.DefaultDataSource;
import oracle.viz.topview.layout.EllipticalLayout;
import oracle.viz.topview.layout.EllipticalLayoutTest;
import oracle.viz.topview.layout.LayoutDesc;
import oracle.viz.topview.layout.ManualLayout;
import oracle.viz.topview.types.NodeAttribute;

import org.junit.Test;

public class TopologyTest {

    /**
     * Data ids of the tree; the link pairs below refer to them by index.
     */
    public static final String[] TREE = {"a", "b", "c", "d", "e", "f", "g", "h"};

    /** a -> b, c; b -> d, e; c -> f, g; g -> h, all shown */
    static Topology tree() {
        return new Topology(treeDataSource());
    }

    public static DefaultDataSource treeDataSource() {
        DefaultDataSource ds = new DefaultDataSource();
        Node[] n = new Node[TREE.length];
        for (int i = 0; i < n.length; i++) {
            n[i] = ds.createNode(TREE[i], "node " + TREE[i]);
        }
        // Pairs of indexes into TREE, parent then child: {0,1} links a to b, and {6,7} links g to
        // h.
        int[][] links = {{0, 1}, {0, 2}, {1, 3}, {1, 4}, {2, 5}, {2, 6}, {6, 7}};
        for (int i = 0; i < links.length; i++) {
            ds.createLink(n[links[i][0]], n[links[i][1]]);
        }
        ds.setRoot(n[0]);
        // Depth -1, so the whole tree is shown, as the tests check for all eight nodes.
        ds.setDepth(-1);
        return ds;
    }

    static Rectangle bounds(Topology t, Object dataId) {
        return t.getNodeBounds(t.getLayoutNodesByDataId(dataId)[0].getVizId());
    }

    static void assertAllInside(Topology t, int width, int height) {
        for (int i = 0; i < TREE.length; i++) {
            // The failure message names the node and its box, so it shows which node sticks out.
            assertTrue(TREE[i] + " " + bounds(t, TREE[i]), new Rectangle(0, 0, width, height).contains(bounds(t, TREE[i])));
        }
    }

    /** Alignment, offset, zoom, best fit and the optimal size */
    @Test
    public void alignsOffsetsZoomsAndFits() {
        Topology t = tree();
        t.setSize(400, 300);
        Rectangle a = bounds(t, "a");
        // By default the root sits 10 pixels in from the left and is centred vertically at 150 of
        // 300.
        assertEquals(10, a.x);
        assertEquals(150, a.getCenterY(), 1);

        t.getTopologyDesc().setOffset(20, -10);
        t.redrawNoLayout();
        // An offset of (20, -10) shifts the box by exactly that amount: x goes from 10 to 30 and y
        // goes up by 10.
        assertEquals(new Rectangle(30, a.y - 10, a.width, a.height), bounds(t, "a"));
        t.getTopologyDesc().setOffset(0, 0);

        int gap = bounds(t, "d").x - a.x;
        t.getTopologyDesc().setZoomFactor(2.0);
        t.redrawNoLayout();
        // Zoom 2 doubles the horizontal distance from a to d, within 2 pixels, and makes boxes
        // more than 1.5 times as wide.
        assertEquals(2 * gap, bounds(t, "d").x - bounds(t, "a").x, 2);
        assertTrue(bounds(t, "a").width > a.width * 3 / 2);
        Dimension optimal = t.getOptimalImageSize();
        // The optimal width is the bounding rectangle's width plus 20 pixels.
        assertEquals(t.getBoundingTopologyRectangle().width + 20, optimal.width, 1);

        t.getTopologyDesc().getLayoutManager().getLayoutDesc().setAlignment(LayoutDesc.ALIGN_CENTER);
        t.redrawNoLayout();
        // Centre alignment puts the root's centre at the middle of the image, (200, 150).
        assertEquals(200, bounds(t, "a").getCenterX(), 1);
        assertEquals(150, bounds(t, "a").getCenterY(), 1);

        t.getTopologyDesc().setZoomBestFit(true);
        t.redraw();
        // Best fit chooses a zoom below the 2.0 set earlier, so all eight nodes fit in 400x300.
        assertTrue(t.getTopologyDesc().getZoomFactor() < 2.0);
        assertAllInside(t, 400, 300);
    }

    @Test
    public void bestFitKeepsEveryAlignmentInTheView() {
        Topology t = tree();
        EllipticalLayout.EllipticalLayoutDesc desc = EllipticalLayoutTest.elliptical(t);
        desc.setAutoAdjustRadii(true);
        t.getTopologyDesc().setZoomBestFit(true);
        t.setSize(450, 350);
        // Under best fit, every alignment below, including an alignment point at (40, 30), must
        // keep each node inside 450x350.
        assertAllInside(t, 450, 350);
        desc.setAlignment(LayoutDesc.ALIGN_RIGHT);
        t.redraw();
        assertAllInside(t, 450, 350);
        desc.setAlignment(LayoutDesc.ALIGN_BOTTOM);
        t.redraw();
        assertAllInside(t, 450, 350);
        desc.setAlignmentPoint(40, 30);
        t.redraw();
        assertAllInside(t, 450, 350);
    }

    @Test
    public void optimalImageSizeLeavesThePictureAlone() {
        Topology t = tree();
        t.setSize(400, 300);
        Dimension atZoomOne = t.getOptimalImageSize();
        t.zoomNC(2.0);
        Rectangle d = bounds(t, "d");
        // zoomNC sets the last container's zoom to 2.0 but changes neither the optimal size nor
        // where d is drawn.
        assertEquals(atZoomOne, t.getOptimalImageSize());
        assertEquals(d, bounds(t, "d"));
        assertEquals(2.0, t.getLastLayoutNodeContainer().getZoomFactor(), 0);
    }

    /** Which node is where */
    @Test
    public void findsNodesByPointAndMovesTheViewToOne() {
        Topology t = tree();
        t.setSize(400, 300);
        Object b = t.getLayoutNodesByDataId("b")[0].getVizId();
        Rectangle r = t.getNodeBounds(b);
        // A hit test at b's centre returns b's visual id, while a point two pixels above and to
        // the left of the box finds nothing.
        assertEquals(b, t.getVizIdByCoords((int) r.getCenterX(), (int) r.getCenterY()));
        assertNull(t.getVizIdByCoords(r.x - 2, r.y - 2));
        assertEquals(r.getLocation(), t.getNodeCoords(b));
        assertSame(t.getDataSource().getNodeById("b"), t.getDataNodeByVizId(b));
        // an equal id held in another object finds the same node
        assertSame(t.getDataSource().getNodeById("b"), t.getDataNodeByDataId(new String("b")));
        assertEquals(b, t.getLayoutNodesByDataId(new String("b"))[0].getVizId());

        Point root = t.getNodeCoords(t.getLastLayoutNodeContainer().getFocus());
        t.setOffsetToVizId(b);
        t.redrawNoLayout();
        // After setOffsetToVizId(b) and a redraw, b takes the x position the focus node had
        // before.
        assertEquals(root.x, t.getNodeCoords(b).x);

        // nodes without a saved place all lie on top of each other at the origin
        t.getTopologyDesc().setLayoutManager(new ManualLayout(t.getTopologyDesc()));
        t.getTopologyDesc().setOffset(0, 0);
        t.redraw();
        Object c = t.getLayoutNodesByDataId("c")[0].getVizId();
        t.getNodeDesc(t.getDataSource().getNodeById("c")).setNodeAttribute(NodeAttribute.DRAWONTOP, Boolean.TRUE);
        // Many nodes cover (12, 12); marking c as DRAWONTOP makes c the node found there.
        assertEquals(c, t.getVizIdByCoords(12, 12));
        Object d = t.getLayoutNodesByDataId("d")[0].getVizId();
        t.getNodeDesc(t.getDataSource().getNodeById("d")).setNodeAttribute(NodeAttribute.HIGHLIGHTED, Boolean.TRUE);
        // A highlighted d is then chosen over c, which is drawn on top.
        assertEquals(d, t.getVizIdByCoords(12, 12));
    }
}
