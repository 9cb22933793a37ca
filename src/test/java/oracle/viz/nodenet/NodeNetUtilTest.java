/*
 * Tests a stand-alone NodeNetUtil node net. Node and link types are created by name before the
 * nodes and links that use them, and an unknown type name gives null. A child link type records
 * its parent, and hasLink and getLink find a link from either end depending on the last flag. The
 * second test checks that the Node, Link and LinkGroup copy constructors carry their fields over.
 * It also checks that changing a link copy's source leaves the original alone.
 */
package oracle.viz.nodenet;

import static org.junit.Assert.*;

import org.junit.Test;

public class NodeNetUtilTest {

    /** A stand-alone node net */
    @Test
    public void linksNodesOfKnownTypes() {
        NodeNetUtil net = new NodeNetUtil();
        net.createNodeType("host");
        net.createLinkType("net");
        // lan is created as a child of net; the next line checks that parent.
        LinkType lan = net.createLinkType("net", "lan");
        assertSame(net.getLinkType("net"), lan.getParent());
        Node a = net.createNode("host", "a");
        Node b = net.createNode("host", "b");
        // There is no printer type, so no node is made; the same holds below for the power link
        // type.
        assertNull(net.createNode("printer", "p"));
        Link l = net.createLink("lan", "l1");
        assertNull(net.createLink("power", "l2"));
        net.addLinkedData(l, a, b);

        // a reaches b with the flag false, while b reaches a only with the flag true.
        assertTrue(net.hasLink(a, lan, "b", false));
        assertTrue(net.hasLink(b, lan, "a", true));
        assertFalse(net.hasLink(b, lan, "a", false));
        // The parent type net does not match a link that was made as lan.
        assertFalse(net.hasLink(a, net.getLinkType("net"), "b", false));
        assertSame(l, net.getLink(a, lan, "b", false));
        assertSame(l, net.getLink(b, lan, "a", true));
        assertNull(net.getLink(a, lan, "a", false));
        assertEquals(2, net.getAllNodes().size());
        assertSame(b, net.getNode("b"));
    }

    /** Copies keep every slot, and a group leaves its types' parents alone */
    @Test
    public void copiesAndGroupsKeepTheirFields() {
        NodeNetUtil net = new NodeNetUtil();
        NodeType host = net.createNodeType("host");
        net.createLinkType("net");
        LinkType lan = net.createLinkType("net", "lan");
        Node a = net.createNode("host", "a");
        Node b = net.createNode("host", "b");
        Link l = net.createLink("lan", "l1");
        net.addLinkedData(l, a, b);

        Node copy = new Node(a);
        assertSame(host, copy.getType());
        assertEquals("a", copy.getDataId());
        // The copy holds the very same outgoing-links object as a.
        assertSame(a.getLinksOut(), copy.getLinksOut());
        Link linkCopy = new Link(l);
        assertEquals("l1", linkCopy.getLinkId());
        // Setting the copy's source to b leaves the original l still pointing at a.
        linkCopy.setSrcData(b);
        assertSame(a, l.getSrcData());
        assertSame(lan, linkCopy.getLinkType());

        LinkGroup group = new LinkGroup("g");
        group.addLinkType(lan);
        assertSame(net.getLinkType("net"), lan.getParent());
        LinkGroup groupCopy = new LinkGroup(group);
        groupCopy.setAttribute("k", "v");
        assertEquals("g", groupCopy.getLinkGroupId());
    }
}
