/*
 * Tests NodeContainer on its own. addVizNode returns a viz id, and addVizLink joins two viz ids
 * with a Link whose ends are the underlying data nodes. Links are filed by viz id, then link type,
 * then the other end's viz id. merge copies another container's nodes and links into this one,
 * renaming viz ids through a mapping.
 */
package oracle.viz.topview.ds;

import static org.junit.Assert.*;

import java.util.Hashtable;

import oracle.viz.nodenet.Link;
import oracle.viz.nodenet.LinkType;
import oracle.viz.nodenet.Node;

import org.junit.Test;

public class NodeContainerTest {

    /** A hand-built view, merged into another */
    @Test
    public void buildsAViewByHandAndMergesIt() {
        DefaultDataSource ds = new DefaultDataSource();
        Node a = ds.createNode((Object) "a"), b = ds.createNode((Object) "b");
        LinkType type = ds.createLinkType();
        NodeContainer first = new NodeContainer();
        Object va = first.addVizNode(a, false);
        Object vb = first.addVizNode(b, false);
        Link link = first.addVizLink(va, vb, type);
        assertSame(a, link.getSrcData());
        assertSame(b, link.getDestData());
        // Incoming links are indexed by destination viz id, then type, then source viz id.
        assertSame(link, ((Hashtable) ((Hashtable) first.getVizlinksIn().get(vb)).get(type)).get(va));

        NodeContainer second = new NodeContainer();
        Object vc = second.addVizNode(ds.createNode((Object) "c"), false);
        Hashtable mapping = new Hashtable();
        mapping.put(va, vc);
        second.merge(first, mapping);
        // va is mapped onto vc, so a is not added again: second holds c and b, 2 nodes.
        assertEquals(2, second.getVizData().size());
        assertSame(link, ((Hashtable) ((Hashtable) second.getVizlinksOut().get(vc)).get(type)).get(vb));
        // The same Link object, now filed under vc at its source end, appears in both the outgoing
        // and incoming tables.
        assertSame(link, ((Hashtable) ((Hashtable) second.getVizlinksIn().get(vb)).get(type)).get(vc));
    }

    @Test
    public void addingANodeAgainReusesItsVizIdUnlessDuplicated() {
        NodeContainer nc = new NodeContainer();
        Node a = new DefaultDataSource().createNode((Object) "a");
        Object first = nc.addVizNode(a, false);
        // Without the duplicate flag, adding the same node returns its existing viz id and adds no
        // entry.
        assertSame(first, nc.addVizNode(a, false));
        assertEquals(1, nc.getVizData().size());
        // With the flag, a new viz id and a second entry are made for the same node.
        assertNotSame(first, nc.addVizNode(a, true));
        assertEquals(2, nc.getVizData().size());
    }
}
