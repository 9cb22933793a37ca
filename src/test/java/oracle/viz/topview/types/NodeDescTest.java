/*
 * Tests node, link and topology descriptors: label truncation, part rectangles, antialiased
 * painting, link attribute inheritance, the default layout and outside labels. Small helpers build
 * a data source, set attributes on a descriptor and then call setSize, which lays the topology out
 * before bounds are read. Two widths are compared instead of text: a truncated label should draw
 * as wide as a plain label holding the expected text.
 */
package oracle.viz.topview.types;

import static org.junit.Assert.*;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.HashSet;
import java.util.Set;

import oracle.viz.nodenet.Node;
import oracle.viz.topview.Topology;
import oracle.viz.topview.ds.DefaultDataSource;
import oracle.viz.topview.layout.HierarchicalLayout;
import oracle.viz.topview.layout.LayoutNode;

import org.junit.Test;

public class NodeDescTest {

    /** The width of node "t", labelled, next to node "plain" labelled as given. */
    static int[] widths(String label, Integer position, int length, String plain) {
        // Returns {width of "t", width of "plain"}; "plain" carries the text that "t" should show
        // once truncated, and is left untruncated.
        DefaultDataSource ds = new DefaultDataSource();
        Node t = ds.createNode("t", label);
        ds.createLink(t, ds.createNode("plain", plain));
        ds.setRoot(t);
        ds.setDepth(1);
        Topology topology = new Topology(ds);
        // The cast relies on the label content descriptor being a LabelDesc.
        NodeDesc.LabelDesc desc = (NodeDesc.LabelDesc) topology.getNodeDesc(t).getContentDescriptor(ContentType.LABEL);
        desc.setLabelAttribute(LabelAttribute.TRUNCATE, Boolean.TRUE);
        desc.setLabelAttribute(LabelAttribute.TRUNCLENGTH, new Integer(length));
        desc.setLabelAttribute(LabelAttribute.TRUNCPOSITION, position);
        // Attributes are set before setSize, so the layout measures the truncated label.
        topology.setSize(400, 300);
        return new int[] {
            topology.getNodeBounds(topology.getLayoutNodesByDataId("t")[0].getVizId()).width,
            topology.getNodeBounds(topology.getLayoutNodesByDataId("plain")[0].getVizId()).width};
    }

    @Test
    public void truncatesLabelsToTheirLength() {
        String alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
        // Length 11 split around dots keeps four letters at each end: "ABCD" + "..." + "WXYZ" is
        // 11 characters.
        int[] split = widths(alphabet, LabelAttribute.TRUNCPOSITION_SHOW_SPLIT, 11, "ABCD...WXYZ");
        assertEquals(split[1], split[0]);
        // The position is given as a plain Integer 3 and is expected to truncate like the split
        // constant.
        int[] byValue = widths(alphabet, new Integer(3), 11, "ABCD...WXYZ");
        assertEquals(byValue[1], byValue[0]);
        // The middle three of the seven letters are "CDE", with no dots added.
        int[] middle = widths("ABCDEFG", LabelAttribute.TRUNCPOSITION_SHOW_MIDDLE, 3, "CDE");
        assertEquals(middle[1], middle[0]);
    }

    /** A topology of the single node "n", labelled as given. */
    static Topology oneNode(String label) {
        DefaultDataSource ds = new DefaultDataSource();
        ds.setRoot(ds.createNode("n", label));
        return new Topology(ds);
    }

    /** A part's rectangle keeps the truncation that the node was drawn with */
    @Test
    public void aTruncatedLabelsPartRectangleStaysInsideItsNode() {
        Topology topology = oneNode("ABCDEFGHIJKLMNOPQRSTUVWXYZ");
        Node n = topology.getDataSource().getNodeById("n");
        NodeDesc.LabelDesc desc = (NodeDesc.LabelDesc) topology.getNodeDesc(n).getContentDescriptor(ContentType.LABEL);
        // Only the length is set; the assertion expects the centre part's rectangle at scale 1.0
        // to be narrower than the node's bounds.
        desc.setLabelAttribute(LabelAttribute.TRUNCLENGTH, new Integer(10));
        topology.setSize(400, 300);
        LayoutNode ln = topology.getLayoutNodesByDataId("n")[0];
        int width = topology.getNodeBounds(ln.getVizId()).width;
        assertTrue(ln.getLayoutNodeDesc().getNodePartRect(NodeDesc.LOCATION_CENTER, true, 1.0).width < width);
    }

    /**
     * Paints the single oval node into an image the size of the topology and counts the distinct
     * RGB values inside its bounds.
     */
    static int coloursOfAnOvalNode(boolean antialias) {
        Topology t = oneNode("oval node");
        Node n = t.getDataSource().getNodeById("n");
        t.getNodeDesc(n).setNodeAttribute(NodeAttribute.SHAPE, NodeAttribute.SHAPE_OVAL);
        t.getTopologyDesc().setTopologyAttribute(TopologyAttribute.ANTIALIAS, Boolean.valueOf(antialias));
        t.setSize(300, 200);
        BufferedImage image = new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB);
        t.paint(image.createGraphics());
        // With one node, the last container's focus is node "n".
        Rectangle r = t.getNodeBounds(t.getLastLayoutNodeContainer().getFocus());
        Set colours = new HashSet();
        for (int x = r.x; x < r.x + r.width; x++) {
            for (int y = r.y; y < r.y + r.height; y++) {
                colours.add(new Integer(image.getRGB(x, y)));
            }
        }
        return colours.size();
    }

    @Test
    public void drawsNodesSmoothOnlyWhenTheTopologyIsAntialiased() {
        // Antialiased edges blend the node's colour into the background, adding shades, so the
        // smooth drawing must show more than ten extra colours.
        assertTrue(coloursOfAnOvalNode(true) > coloursOfAnOvalNode(false) + 10);
    }

    /** Style 2 given by value sets the head's size; a cleared label shows the parent's */
    @Test
    public void linkDescsReadStylesByValueAndClearLabels() {
        // A link descriptor with a null parent serves as the root that the child falls back to.
        LinkDesc parent = new LinkDesc(null);
        parent.setLinkAttribute(LinkAttribute.LABEL, "wire");
        LinkDesc desc = new LinkDesc(parent);
        desc.setLinkAttribute(LinkAttribute.ARROWSTYLE, Integer.valueOf(2));
        // Setting arrow style 2 as an Integer also fixes the arrowhead size to STYLE2_SIZE.
        assertEquals(LinkAttribute.STYLE2_SIZE, desc.getLinkAttribute(LinkAttribute.ARROWHEADSIZE));
        desc.setLinkAttribute(LinkAttribute.LABEL, "eth0");
        // Setting null removes the child's own label, so reading it falls back to the parent's
        // "wire".
        desc.setLinkAttribute(LinkAttribute.LABEL, null);
        assertEquals("wire", desc.getLinkAttribute(LinkAttribute.LABEL));
    }

    /** A subclass of the topology description still gets the hierarchical layout */
    @Test
    public void aTopologyDescSubclassGetsTheDefaultLayout() {
        // An anonymous subclass with an empty body must still default to a HierarchicalLayout.
        TopologyDesc desc = new TopologyDesc(new DefaultDataSource()) { };
        assertTrue(desc.getLayoutManager() instanceof HierarchicalLayout);
    }

    /** An outside label wider than its node widens it by its overhang alone */
    @Test
    public void anOutsideLabelWidensItsNodeByItsOverhang() {
        Topology topology = oneNode("x");
        Node n = topology.getDataSource().getNodeById("n");
        // The label sits north of the node, with the false flag placing it outside.
        topology.getNodeDesc(n).setNodeContent(ContentType.LABEL, "a long label above the node", NodeDesc.LOCATION_NORTH, false);
        topology.setSize(400, 300);
        NodeDesc desc = topology.getLayoutNodesByDataId("n")[0].getLayoutNodeDesc();
        double label = desc.getNodePartRect(NodeDesc.LOCATION_NORTH, false, 1.0).width;
        // The full width matches the label's width to within 1.0, so the label's overhang widens
        // the node rather than being added to the node's own width.
        assertEquals(label, desc.getMeasurement(NodeDesc.MEASUREMENT_FULL_WIDTH, 1.0), 1.0);
    }
}
