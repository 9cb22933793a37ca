/*
 * Tests the navigator thumbnail by painting it into a 200x150 image and locating drawn things by
 * their exact colour. navigator builds a root with seven children on a 400x300 canvas, optionally
 * in an elliptical layout. It colours the pan box blue so where can find it. clickCentre sends one
 * click to the navigator and reads back the centre of the pan box. The tests check the box's
 * proportions, that a click centres the box on it, the twelve-slot image map of pan targets, and
 * the grid lines that are drawn only on request.
 */
package oracle.viz.topview;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import oracle.viz.nodenet.Node;
import oracle.viz.topview.ds.DefaultDataSource;
import oracle.viz.topview.layout.EllipticalLayout;

import org.junit.Test;

public class NavigateTopologyComponentTest {

    /** A 200x150 navigator, 4 by 3 slots, on a 400x300 canvas showing a root with seven children. */
    static NavigateTopologyComponent navigator(boolean elliptical) {
        DefaultDataSource ds = new DefaultDataSource();
        Node root = ds.createNode("root", "the root node of it all");
        String[] children = {"c0", "c1", "c2", "c3", "c4", "c5", "c6"};
        for (int i = 0; i < children.length; i++) {
            ds.createLink(root, ds.createNode(children[i], "child " + i));
        }
        ds.setRoot(root);
        ds.setDepth(1);
        TopologyComponent c = new TopologyComponent(ds);
        if (elliptical) {
            EllipticalLayout layout = new EllipticalLayout(c.getTopologyDesc());
            ((EllipticalLayout.EllipticalLayoutDesc) layout.getLayoutDesc()).setAutoAdjustRadii(true);
            c.getTopologyDesc().setLayoutManager(layout);
        }
        // A 200x150 thumbnail with 4-by-3 slots, so each slot is 50x50 pixels.
        NavigateTopologyComponent nav = new NavigateTopologyComponent(200, 150, 4, 3, c);
        nav.getNavigateTopology().setPanBoxColor(Color.blue);
        c.addObjectRefreshDuringRedraw(nav);
        nav.setSize(200, 150);
        c.setSize(400, 300);
        return nav;
    }

    static BufferedImage picture(NavigateTopologyComponent nav) {
        BufferedImage image = new BufferedImage(200, 150, BufferedImage.TYPE_INT_RGB);
        nav.paint(image.getGraphics());
        return image;
    }

    /** Where the colour is drawn, or null */
    static Rectangle where(BufferedImage image, Color colour) {
        // Starts as null and grows to take in each matching pixel, giving the smallest rectangle
        // that holds every pixel of exactly that RGB value.
        Rectangle r = null;
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                if (image.getRGB(x, y) == colour.getRGB()) {
                    if (r == null) r = new Rectangle(x, y, 1, 1);
                    else r.add(new Rectangle(x, y, 1, 1));
                }
            }
        }
        return r;
    }

    static Point clickCentre(NavigateTopologyComponent nav, int x, int y) {
        // A single MOUSE_CLICKED event for button 1 at (x, y) with a click count of 1; no press or
        // release is sent.
        nav.dispatchEvent(new MouseEvent(nav, MouseEvent.MOUSE_CLICKED, 0, InputEvent.BUTTON1_MASK, x, y, 1, false));
        Rectangle box = where(picture(nav), Color.blue);
        // Centre of the blue pan box after the click, rounded to whole pixels.
        return new Point((int) Math.round(box.getCenterX()), (int) Math.round(box.getCenterY()));
    }

    /** The thumbnail with its pan box, click to pan, and its image map */
    @Test
    public void showsThePictureAndPansWhereClicked() {
        NavigateTopologyComponent nav = navigator(false);
        assertEquals(new Dimension(200, 150), nav.getSize());
        BufferedImage image = picture(nav);
        // the pan box is the canvas' graph area, 380x280 of 400x300, at the thumbnail's scale
        Rectangle box = where(image, Color.blue);
        // The box's width over its height should be 380/280, about 1.36, within 0.05.
        assertEquals(380.0 / 280, (double) box.width / box.height, 0.05);
        int drawn = 0;
        for (int x = 0; x < 200; x++) {
            for (int y = 0; y < 150; y++) {
                // Counts pixels that are neither the white background nor the blue box, meaning
                // the drawn nodes and links; more than 100 shows that the graph was drawn.
                if (image.getRGB(x, y) != Color.white.getRGB() && image.getRGB(x, y) != Color.blue.getRGB()) drawn++;
            }
        }
        assertTrue(drawn > 100);

        // A click at the thumbnail's middle, (100, 75), should leave the box centred within 3
        // pixels of the click.
        Point centre = clickCentre(nav, 100, 75);
        assertEquals(100, centre.x, 3);
        assertEquals(75, centre.y, 3);
        assertTrue(nav.getGraphComp().getTopologyDesc().getOffset().x < 0);

        NavigateTopology ngr = nav.getNavigateTopology();
        // Only the fourth property is set: a script template whose $PANX$ and $PANY$ are filled
        // with each slot's pan values.
        ngr.setImageMapProperties(NavigateTopology.GRID,
            new TopologyWithControls.ImageMapProperties(null, null, null, "pan($PANX$,$PANY$)", null));
        String map = ngr.getImageMapCode("nav", NavigateTopology.GRID,
            nav.getGraphComp().getLastLayoutNodeContainer(), nav.getGraphDesc());
        // Twelve AREA tags, one per slot of the 4-by-3 grid; splitting on "<AREA" yields one more
        // piece than there are tags.
        assertEquals(12, map.split("<AREA").length - 1);
        Point pan = ngr.getPanFromCoords(25, 25, nav.getGraphComp().getLastLayoutNodeContainer(), nav.getGraphDesc());
        // The top-left slot covers 0,0 to 50,50, and its onClick carries the pan for (25, 25), the
        // centre of that slot.
        assertTrue(map.contains("<AREA SHAPE=\"Rect\" COORDS=\"0,0,50,50\" onClick=\"pan(" + pan.x + "," + pan.y + ")\" >"));
    }

    @Test
    public void drawsTheGridOfItsSlotsWhenAsked() {
        NavigateTopologyComponent nav = navigator(false);
        nav.getNavigateTopology().setGridColor(Color.red);
        // No grid is drawn by default, so no red pixel appears.
        assertNull(where(picture(nav), Color.red));
        nav.setDrawGrid(true);
        nav.redraw();
        BufferedImage image = picture(nav);
        // Vertical lines at x = 50, 100 and 150, the slot edges from 200/4, checked at row 20.
        for (int x = 50; x < 200; x += 50) {
            assertEquals(Color.red.getRGB(), image.getRGB(x, 20));
        }
        // Horizontal lines at y = 50 and 100, the slot edges from 150/3.
        for (int y = 50; y < 150; y += 50) {
            assertEquals(Color.red.getRGB(), image.getRGB(20, y));
        }
    }

    @Test
    public void pansOntoTheClickWhenTheRootIsCentred() {
        // The same click check, run with the elliptical layout.
        NavigateTopologyComponent nav = navigator(true);
        Point centre = clickCentre(nav, 100, 75);
        assertEquals(100, centre.x, 3);
        assertEquals(75, centre.y, 3);
    }
}
