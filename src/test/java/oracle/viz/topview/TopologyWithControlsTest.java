package oracle.viz.topview;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.Enumeration;

import oracle.viz.nodenet.Node;
import oracle.viz.topview.ds.DefaultDataSource;
import oracle.viz.util.color.ColorPalette;

import org.junit.Test;

public class TopologyWithControlsTest {

    static final int WHITE = Color.white.getRGB();

    /** Job 14: a labelled graph drawn into an image, with the arrow controls. */
    @Test
    public void drawsNodesWhereTheirBoundsSayAndArrowsInThePaletteColour() {
        DefaultDataSource ds = new DefaultDataSource();
        Node root = ds.createNode("root");
        ds.createLink(root, ds.createNode("b"), "l1");
        ds.createLink(root, ds.createNode("c"), "l2");
        ds.setRoot(root);
        ds.setDepth(2);
        TopologyWithControls topology = new TopologyWithControls(ds);
        topology.setSize(400, 300);
        BufferedImage image = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB);
        topology.paint(image.createGraphics());

        Enumeration ids = topology.getLastLayoutNodeContainer().getVizData().keys();
        int nodes = 0;
        while (ids.hasMoreElements()) {
            Rectangle r = topology.getNodeBounds(ids.nextElement());
            // the box's left and top edges, with background just outside them
            assertEquals(WHITE, image.getRGB(r.x - 2, r.y + 3));
            assertTrue(image.getRGB(r.x, r.y + 3) != WHITE);
            assertTrue(image.getRGB(r.x + 3, r.y) != WHITE);
            assertEquals(WHITE, image.getRGB(r.x + 3, r.y - 2));
            nodes++;
        }
        assertEquals(3, nodes);
        Color arrow = ColorPalette.ColorsPastel[3];
        // the left arrow's triangle, the right arrow's and the up arrow's centres
        assertEquals(arrow.getRGB(), image.getRGB(12, 150));
        assertEquals(arrow.getRGB(), image.getRGB(387, 150));
        assertEquals(arrow.getRGB(), image.getRGB(200, 12));
        assertEquals(arrow.darker().getRGB(), image.getRGB(20, 145));
    }
}
