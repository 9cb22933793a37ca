/*
 * Tests TopologyWithControls, a canvas that draws arrow and box controls around the graph and can
 * write an HTML image map. Each test paints into a 400x300 RGB image and checks single pixels, or
 * inspects the string from getImageMapCode. threeNodes builds a root with children b and c to
 * depth 2, and draw paints a topology into a fresh image. area writes the opening of an AREA tag
 * for a rectangle.
 */
package oracle.viz.topview;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.Enumeration;

import oracle.viz.nodenet.Node;
import oracle.viz.topview.TopologyWithControls.ImageMapProperties;
import oracle.viz.topview.ds.DefaultDataSource;
import oracle.viz.topview.types.ContentType;
import oracle.viz.topview.types.GlyphAttribute;
import oracle.viz.topview.types.NodeDesc;
import oracle.viz.util.color.ColorPalette;

import org.junit.Test;

public class TopologyWithControlsTest {

    /**
     * White background as an RGB int, compared against exact pixel values.
     */
    static final int WHITE = Color.white.getRGB();

    /** root -> b, root -> c, to depth 2 */
    static TopologyWithControls threeNodes() {
        DefaultDataSource ds = new DefaultDataSource();
        Node root = ds.createNode("root", "root");
        ds.createLink(root, ds.createNode("b", "b"), "l1");
        ds.createLink(root, ds.createNode("c", "c"), "l2");
        ds.setRoot(root);
        ds.setDepth(2);
        return new TopologyWithControls(ds);
    }

    static BufferedImage draw(TopologyWithControls topology) {
        BufferedImage image = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB);
        topology.paint(image.createGraphics());
        return image;
    }

    static String area(Rectangle r) {
        // COORDS lists left, top, x+width and y+height; the tag is left open after a space so a
        // test can add the attributes it expects.
        return "<AREA SHAPE=\"Rect\" COORDS=\"" + r.x + "," + r.y + "," + (r.x + r.width) + "," + (r.y + r.height) + "\" ";
    }

    /** A labelled graph drawn into an image, with the arrow controls. */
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
        // Three boxes: root, b and c.
        assertEquals(3, nodes);
        // Without setArrowColor, the arrows are drawn in the fourth pastel colour.
        Color arrow = ColorPalette.ColorsPastel[3];
        // the left arrow's triangle, the right arrow's and the up arrow's centres
        assertEquals(arrow.getRGB(), image.getRGB(12, 150));
        assertEquals(arrow.getRGB(), image.getRGB(387, 150));
        assertEquals(arrow.getRGB(), image.getRGB(200, 12));
        // At (20, 145), beside the left arrow's centre, the darker shade of the same colour is
        // drawn.
        assertEquals(arrow.darker().getRGB(), image.getRGB(20, 145));
    }

    /** The controls' colours and the image map of nodes, parts and controls */
    @Test
    public void drawsControlsInTheirColoursAndMapsNodesAndControls() {
        TopologyWithControls topology = threeNodes();
        topology.setArrowColor(Color.green);
        topology.setBoxColor(Color.blue);
        NodeDesc root = topology.getNodeDesc(topology.getDataSource().getNodeById("root"));
        // A label containing <, & and quotes, used to check escaping in the alt text.
        root.setNodeContent(ContentType.LABEL, "a<b & \"c\"");
        topology.setSize(400, 300);
        // $DATAID$ and $LABEL$ are filled from the root node; the third property becomes hRef and
        // the fifth becomes alt, as the expected tag below shows.
        topology.setNodeImageMap(root, new ImageMapProperties(null, null, "$DATAID$.html", null, "$LABEL$"));
        // The fourth property becomes the left arrow's onClick.
        topology.setControlImageMapProperties(TopologyWithControls.LEFT_ARROW, new ImageMapProperties(null, null, null, "left()", null));
        BufferedImage image = draw(topology);
        assertEquals(Color.green.getRGB(), image.getRGB(12, 150));
        // (300, 23) lies on the box control, which is now blue.
        assertEquals(Color.blue.getRGB(), image.getRGB(300, 23));

        String map = topology.getImageMapCode("net");
        assertTrue(map.startsWith("<MAP NAME=\"net\">"));
        // The alt text comes out escaped as &lt;, &amp; and &quot;.
        assertTrue(map.contains(area(TopologyTest.bounds(topology, "root")) + "hRef=\"root.html\" alt=\"a&lt;b &amp; &quot;c&quot;\" >"));
        // The left arrow's area runs from 0,139 to 21,160, a 21-pixel square at the left edge
        // spanning y 150.
        assertTrue(map.contains("<AREA SHAPE=\"Rect\" COORDS=\"0,139,21,160\" onClick=\"left()\" >"));
        // The box control's area, 34,34 to 366,266, carries no action attributes.
        assertTrue(map.contains("<AREA SHAPE=\"Rect\" COORDS=\"34,34,366,266\" >"));

        Rectangle before = TopologyTest.bounds(topology, "root");
        topology.setControls(false);
        topology.redraw();
        image = draw(topology);
        assertEquals(WHITE, image.getRGB(200, 12));
        assertEquals(WHITE, image.getRGB(300, 23));
        // With the controls removed, the root moves 24 pixels to the left.
        assertEquals(before.x - 24, TopologyTest.bounds(topology, "root").x);
    }

    @Test
    public void mapsANodePartWhereItIsDrawn() {
        TopologyWithControls topology = threeNodes();
        NodeDesc root = topology.getNodeDesc(topology.getDataSource().getNodeById("root"));
        // A filled box glyph on root's east side; the same location and flag fetch its descriptor
        // on the next line.
        root.setNodeContent(ContentType.GLYPH, GlyphAttribute.GLYPH_FILLEDBOX, NodeDesc.LOCATION_EAST, true);
        ((NodeDesc.GlyphDesc) root.getContentDescriptor(ContentType.GLYPH, NodeDesc.LOCATION_EAST, true))
            .setGlyphAttribute(GlyphAttribute.COLOR, Color.red);
        topology.setNodePartImageMap(root, NodeDesc.LOCATION_EAST, true, new ImageMapProperties(null, null, null, "east()", null));
        topology.setSize(400, 300);
        BufferedImage image = draw(topology);
        Rectangle red = NavigateTopologyComponentTest.where(image, Color.red);
        String map = topology.getImageMapCode("net");
        // The first COORDS value in the map is read as the east part's area.
        int at = map.indexOf("COORDS=\"") + 8;
        String[] c = map.substring(at, map.indexOf('"', at)).split(",");
        Rectangle mapped = new Rectangle(Integer.parseInt(c[0]), Integer.parseInt(c[1]), 0, 0);
        mapped.add(Integer.parseInt(c[2]), Integer.parseInt(c[3]));
        assertTrue(map.contains("onClick=\"east()\""));
        assertTrue(mapped + " " + red, mapped.contains(red));
        // The mapped area must contain every red pixel and be less than 4 pixels larger in each
        // direction.
        assertTrue(mapped.width < red.width + 4 && mapped.height < red.height + 4);
    }

    @Test
    public void mapsTheArrowsOnlyWhileTheyAreShown() {
        TopologyWithControls topology = threeNodes();
        topology.setControls(false);
        topology.setSize(400, 300);
        String map = topology.getImageMapCode("net");
        // With the controls off, only one area remains, 10,10 to 390,290, which is the graph area
        // inside a 10-pixel margin.
        assertEquals(1, map.split("<AREA").length - 1);
        assertTrue(map.contains("<AREA SHAPE=\"Rect\" COORDS=\"10,10,390,290\" >"));
    }
}
