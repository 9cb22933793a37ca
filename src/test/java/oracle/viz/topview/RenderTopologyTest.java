/*
 * Tests that several labels on one link are stacked rather than drawn over each other. labelRows
 * draws a two-node graph into a 300x200 image, with the link's labels in red and without
 * antialiasing. It then returns how many rows lie between the first and the last red pixel.
 */
package oracle.viz.topview;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.image.BufferedImage;

import oracle.viz.nodenet.Link;
import oracle.viz.nodenet.Node;
import oracle.viz.topview.ds.DefaultDataSource;
import oracle.viz.topview.types.LinkAttribute;
import oracle.viz.topview.types.LinkDesc;

import org.junit.Test;

public class RenderTopologyTest {

    /** How many pixel rows show the link's red labels, from the first to the last. */
    static int labelRows(String[] labels) {
        DefaultDataSource ds = new DefaultDataSource();
        Node a = ds.createNode("a", "a");
        Link link = ds.createLink(a, ds.createNode("b", "b"));
        ds.setRoot(a);
        ds.setDepth(1);
        Topology t = new Topology(ds);
        LinkDesc desc = t.getLinkDesc(link);
        desc.setLinkAttribute(LinkAttribute.LABELS, labels);
        desc.setLinkAttribute(LinkAttribute.LABELCOLOR, Color.red);
        // Without antialiasing the label pixels are pure red, so the exact colour match below
        // finds them.
        desc.setLinkAttribute(LinkAttribute.LABELANTIALIAS, Boolean.FALSE);
        t.setSize(300, 200);
        BufferedImage image = new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB);
        t.paint(image.createGraphics());
        int first = -1, last = -1;
        for (int y = 0; y < 200; y++) {
            for (int x = 0; x < 300; x++) {
                if (image.getRGB(x, y) == Color.red.getRGB()) {
                    if (first < 0) first = y;
                    last = y;
                }
            }
        }
        // Inclusive span of rows; if no red pixel is found, both ends stay at -1 and the result is
        // 1.
        return last - first + 1;
    }

    @Test
    public void stacksSeveralLinkLabelsALineApart() {
        int one = labelRows(new String[] {"Hg"});
        assertTrue(one > 8);
        // Two labels must span at least twice the height of one, so the second label sits below
        // the first.
        assertTrue(labelRows(new String[] {"Hg", "Hg"}) >= 2 * one);
    }
}
