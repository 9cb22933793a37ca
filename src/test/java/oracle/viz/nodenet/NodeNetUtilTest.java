package oracle.viz.nodenet;

import static org.junit.Assert.*;

import org.junit.Test;

public class NodeNetUtilTest {

    /** Job 7: a stand-alone node net */
    @Test
    public void linksNodesOfKnownTypes() {
        NodeNetUtil net = new NodeNetUtil();
        net.createNodeType("host");
        net.createLinkType("net");
        LinkType lan = net.createLinkType("net", "lan");
        assertSame(net.getLinkType("net"), lan.getParent());
        Node a = net.createNode("host", "a");
        Node b = net.createNode("host", "b");
        assertNull(net.createNode("printer", "p"));
        Link l = net.createLink("lan", "l1");
        assertNull(net.createLink("power", "l2"));
        net.addLinkedData(l, a, b);

        assertTrue(net.hasLink(a, lan, "b", false));
        assertTrue(net.hasLink(b, lan, "a", true));
        assertFalse(net.hasLink(b, lan, "a", false));
        assertFalse(net.hasLink(a, net.getLinkType("net"), "b", false));
        assertSame(l, net.getLink(a, lan, "b", false));
        assertSame(l, net.getLink(b, lan, "a", true));
        assertNull(net.getLink(a, lan, "a", false));
        assertEquals(2, net.getAllNodes().size());
        assertSame(b, net.getNode("b"));
    }
}
