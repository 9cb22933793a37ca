/*
 * Checks that separate AdvancedDataSource instances share one graph of nodes, links and link types
 * while each keeps its own presentation. A node made through one client is found by data id
 * through another, and labels given when a node, link or link type is created reach every client.
 * Colour, expansion, root and depth set on one client leave the others alone. Deletions made
 * through one client are seen by the rest. Each test uses its own id prefix because nodes made by
 * one instance are visible to a freshly created one.
 */
package oracle.viz.topview.ds;

import static org.junit.Assert.*;

import java.awt.Color;

import oracle.viz.nodenet.Link;
import oracle.viz.nodenet.LinkType;
import oracle.viz.nodenet.Node;
import oracle.viz.topview.Topology;
import oracle.viz.topview.types.ContentType;
import oracle.viz.topview.types.LinkAttribute;
import oracle.viz.topview.types.NodeAttribute;

import org.junit.Test;

public class AdvancedDataSourceTest {

    /**
     * Reads a link's LABEL attribute through the given client's link description, starting from
     * that client's default link desc, so it shows what that particular client would display.
     */
    static Object label(AdvancedDataSource client, Link link) {
        return Topology.getLinkDesc(client, client.getDefaultLinkDesc(), link).getLinkAttribute(LinkAttribute.LABEL);
    }

    /** One graph, a presentation per client */
    @Test
    public void clientsShareTheGraphButNotItsPresentation() {
        AdvancedDataSource one = new AdvancedDataSource();
        AdvancedDataSource two = new AdvancedDataSource();
        Node core = one.createNode("shared-core", "core");
        one.createLink(core, one.createNode((Object) "shared-edge"));
        assertSame(core, two.getNodeById("shared-core"));
        assertEquals("core", Topology.getNodeDesc(two, two.getDefaultNodeDesc(), core).getNodeContent(ContentType.LABEL));

        // Colouring and expanding core through two must leave one's view of core unchanged, which
        // the next two assertions check.
        Topology.getNodeDesc(two, two.getDefaultNodeDesc(), core).setNodeAttribute(NodeAttribute.BACKGROUNDCOLOR, Color.red);
        two.setExpandNode(core, true);
        assertFalse(Color.red.equals(Topology.getNodeDesc(one, one.getDefaultNodeDesc(), core).getNodeAttribute(NodeAttribute.BACKGROUNDCOLOR)));
        assertFalse(one.getExpandNode(core));

        one.setRoot(core);
        one.setDepth(1);
        // Depth 1 from core shows core and shared-edge, so there are 2 nodes.
        assertEquals(2, one.getNodes().getVizData().size());
        two.setRoot(core);
        // Depth is never set on two, but core was expanded through two earlier, so its neighbour
        // shared-edge still shows: 2 nodes.
        assertEquals(2, two.getNodes().getVizData().size());
    }

    @Test
    public void linkAndLinkTypeLabelsReachTheOtherClients() {
        AdvancedDataSource one = new AdvancedDataSource();
        AdvancedDataSource two = new AdvancedDataSource();
        AdvancedDataSource three = new AdvancedDataSource();
        LinkType wire = one.createLinkType("labels-wire", "wire");
        Link eth0 = one.createLink(one.createNode((Object) "labels-a"), one.createNode((Object) "labels-b"), "eth0");
        assertEquals("eth0", label(two, eth0));
        assertEquals("eth0", label(three, eth0));
        assertEquals("wire", Topology.getLinkDesc(two, two.getDefaultLinkDesc(), wire).getLinkAttribute(LinkAttribute.LABEL));
        assertEquals("wire", Topology.getLinkDesc(three, three.getDefaultLinkDesc(), wire).getLinkAttribute(LinkAttribute.LABEL));
    }

    @Test
    public void contextKnowsTheNodesAndLinksItHolds() {
        AdvancedDataSource client = new AdvancedDataSource();
        Node a = client.createNode((Object) "known-a");
        Link link = client.createLink(a, client.createNode((Object) "known-b"));
        // hasVizNodeAttr is asked with the node's data id, while hasVizLinkAttr is asked with the
        // Link object itself.
        assertTrue(client.pCtx.hasVizNodeAttr("known-a"));
        assertTrue(client.pCtx.hasVizLinkAttr(link));
        assertFalse(client.pCtx.hasVizNodeAttr("unknown"));
    }

    @Test
    public void deletesNodesAndLinksForEveryClient() {
        AdvancedDataSource one = new AdvancedDataSource();
        AdvancedDataSource two = new AdvancedDataSource();
        Node a = one.createNode((Object) "gone-a"), b = one.createNode((Object) "gone-b");
        Link ab = one.createLink(a, b);
        one.createLink(a, one.createNode((Object) "gone-c"));
        one.deleteLink(ab);
        two.setRoot(a);
        two.setDepth(1);
        // With ab deleted, a's only remaining link goes to gone-c, so depth 1 shows a and gone-c:
        // 2 nodes, not 3.
        assertEquals(2, two.getNodes().getVizData().size());
        one.deleteNode(b);
        // Deleting b through one removes it from two's lookup by id as well.
        assertNull(two.getNodeById("gone-b"));
    }
}
