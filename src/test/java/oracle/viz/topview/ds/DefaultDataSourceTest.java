/*
 * Exercises DefaultDataSource from end to end. It covers building typed and labelled nodes and
 * links, and how getNodes picks what to show from the root, depth, expansion, duplicate and
 * link-filter settings. It also covers lazy neighbour loading through a DataProvider, handing
 * getNodes over to a FormatPlugin, label search, deletion, and the TopologyDataSourceUtil
 * enumerations. The helpers shown and set turn containers and id arrays into sorted sets, so
 * assertions compare which data ids appear and not the order getVizData returns them in.
 */
package oracle.viz.topview.ds;

import static org.junit.Assert.*;

import java.awt.Color;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;

import oracle.viz.nodenet.Link;
import oracle.viz.nodenet.LinkType;
import oracle.viz.nodenet.Node;
import oracle.viz.nodenet.NodeType;
import oracle.viz.topview.Topology;
import oracle.viz.topview.ds.format.FormatPlugin;
import oracle.viz.topview.ds.provider.DataProvider;
import oracle.viz.topview.types.ContentType;
import oracle.viz.topview.types.LinkAttribute;
import oracle.viz.topview.types.NodeAttribute;

import org.junit.Test;

public class DefaultDataSourceTest {

    /** The data ids shown in a node container, sorted. */
    static Set shown(NodeContainer nc) {
        // A TreeSet is used so the result compares equal to one built by set, whatever order the
        // enumeration yields.
        Set ids = new TreeSet();
        for (Enumeration e = nc.getVizData().elements(); e.hasMoreElements();) {
            ids.add(((Node) e.nextElement()).getDataId());
        }
        return ids;
    }

    static Set set(Object[] ids) {
        // Builds the expected side of assertions that compare against shown.
        return new TreeSet(Arrays.asList(ids));
    }

    /** a -> b -> c -> d, b -> a, a -> x with ids equal to labels */
    static DefaultDataSource chain() {
        DefaultDataSource ds = new DefaultDataSource();
        Node a = ds.createNode("a", "a"), b = ds.createNode("b", "b");
        Node c = ds.createNode("c", "c"), d = ds.createNode("d", "d");
        ds.createLink(a, b);
        ds.createLink(b, c);
        ds.createLink(c, d);
        ds.createLink(b, a);
        ds.createLink(a, ds.createNode("x", "x"));
        // Depth is left at its starting value; the next test finds that only a is shown until
        // setDepth is called.
        ds.setRoot(a);
        return ds;
    }

    @Test
    public void buildsTypedLabelledNodesAndLinks() {
        DefaultDataSource ds = new DefaultDataSource();
        NodeType device = ds.createNodeType("device");
        NodeType router = ds.createNodeType("router", device);
        LinkType wire = ds.createLinkType("wire", "wire");
        // fibre gets wire as its parent and a null label, so its label comes from wire, as the
        // assertion on fibre's label shows.
        LinkType fibre = ds.createLinkType("fibre", wire, null);
        // The colour is set on device, yet the router node r reads back red, because router's
        // parent type is device.
        Topology.getNodeDesc(ds, ds.getDefaultNodeDesc(), device).setNodeAttribute(NodeAttribute.BACKGROUNDCOLOR, Color.red);
        Node r = ds.createNode("r1", router, "core");
        Node h = ds.createNode((Object) "h1");
        Link link = ds.createLink(r, h, fibre, "eth0");

        assertSame(r, ds.getNodeById("r1"));
        assertSame(router, ds.getNodeType("router"));
        assertSame(device, ds.getNodeType("router").getParent());
        assertSame(fibre, ds.getLinkType("fibre"));
        assertEquals("core", Topology.getNodeDesc(ds, ds.getDefaultNodeDesc(), r).getNodeContent(ContentType.LABEL));
        assertEquals(Color.red, Topology.getNodeDesc(ds, ds.getDefaultNodeDesc(), r).getNodeAttribute(NodeAttribute.BACKGROUNDCOLOR));
        assertEquals("eth0", Topology.getLinkDesc(ds, ds.getDefaultLinkDesc(), link).getLinkAttribute(LinkAttribute.LABEL));
        assertEquals("wire", Topology.getLinkDesc(ds, ds.getDefaultLinkDesc(), fibre).getLinkAttribute(LinkAttribute.LABEL));
        // A node's outgoing links are held per link type, then per destination data id.
        assertSame(link, ((java.util.Hashtable) r.getLinksOut().get(fibre)).get("h1"));
        // Creating a node with an id that already exists returns the existing node and makes no
        // new one.
        assertSame(r, ds.createNode((Object) "r1"));
    }

    @Test
    public void showsWhatTheRootDepthExpansionAndFiltersAllow() {
        DefaultDataSource ds = chain();
        assertEquals(set(new Object[] {"a"}), shown(ds.getNodes()));
        ds.setDepth(2);
        // Depth 2 from a: b and x on level 1, c on level 2 via b; a is reached again from b but
        // shown once; d on level 3 is cut off.
        assertEquals(set(new Object[] {"a", "b", "c", "x"}), shown(ds.getNodes()));
        ds.setExpandNode(ds.getNodeById("c"), true);
        // Expanding c shows its child d even though d lies beyond the depth.
        assertEquals(set(new Object[] {"a", "b", "c", "d", "x"}), shown(ds.getNodes()));
        ds.setAllExpandNode(false);
        ds.setDepth(0);
        assertEquals(1, ds.getNodes().getVizData().size());
        ds.setAllExpandNode(true);
        // Depth 0 with nothing expanded shows only the root; expanding every node then shows all
        // five.
        assertEquals(5, ds.getNodes().getVizData().size());

        ds.setDefaultExpandNode(true);
        Node y = ds.createNode("y", "y");
        ds.createLink(ds.getNodeById("d"), y);
        ds.createLink(y, ds.createNode("z", "z"));
        // With default expansion on, y and z are expanded as they are created, so z shows six
        // levels below a through the already expanded d.
        assertTrue(shown(ds.getNodes()).contains("z"));

        // a is reached from the root and from b: shown twice with duplicates on
        ds.setDuplicateNodes(true);
        ds.setDepth(2);
        // Depth 2 with nothing expanded, so a appears once as the root and once as b's child on
        // level 2.
        ds.setAllExpandNode(false);
        NodeContainer nc = ds.getNodes();
        int copiesOfA = 0;
        for (Enumeration e = nc.getVizData().elements(); e.hasMoreElements();) {
            if (((Node) e.nextElement()).getDataId().equals("a")) copiesOfA++;
        }
        assertEquals(2, copiesOfA);
        ds.setDuplicateNodes(false);

        DefaultDataSource typed = new DefaultDataSource();
        LinkType net = typed.createLinkType("net");
        LinkType lan = typed.createLinkType(net);
        LinkType power = typed.createLinkType("power");
        Node root = typed.createNode((Object) "root");
        typed.createLink(root, typed.createNode((Object) "viaLan"), lan);
        typed.createLink(root, typed.createNode((Object) "viaPower"), power);
        typed.setRoot(root);
        typed.setDepth(1);
        // lan was created with net as its parent, so a filter holding only net still admits lan
        // links; the power link is dropped and viaPower is not shown.
        typed.setLinkFilters(Collections.singleton(net));
        assertEquals(set(new Object[] {"root", "viaLan"}), shown(typed.getNodes()));
    }

    @Test
    public void loadsNeighboursFromTheProviderOncePerShownNodeAndHandsGetNodesToAPlugin() {
        final Vector asked = new Vector();
        // Records every id it is asked about and creates the node. Ids shorter than three
        // characters get two children, id + "0" and id + "1": r gives r0 and r1, r0 gives r00 and
        // r01, which get none.
        DefaultDataSource ds = new DefaultDataSource(new DataProvider() {
            public void getNodeNeighborInfo(TopologyDataSource source, Object nodeId) {
                asked.add(nodeId);
                Node n = source.createNode(nodeId);
                if (((String) nodeId).length() < 3) {
                    source.createLink(n, source.createNode((Object) (nodeId + "0")));
                    source.createLink(n, source.createNode((Object) (nodeId + "1")));
                }
            }
        });
        // The root is given as an id that is not yet a node; the provider creates it when asked.
        ds.setRoot("r");
        ds.setDepth(1);
        assertEquals(set(new Object[] {"r", "r0", "r1"}), shown(ds.getNodes()));
        ds.setDepth(2);
        ds.getNodes();
        Collections.sort(asked);
        // After two getNodes calls, r, r0 and r1 have each been asked once: r is not asked again,
        // and the level-2 leaves are not asked at all. Sorting first removes any dependence on the
        // order of asking.
        assertEquals(Arrays.asList(new Object[] {"r", "r0", "r1"}), asked);

        final NodeContainer mine = new NodeContainer();
        ds.setFormatPlugin(new FormatPlugin() {
            public NodeContainer getNodes(TopologyDataSource source) {
                return mine;
            }
        });
        // Once a plugin is set, getNodes returns the plugin's own container object.
        assertSame(mine, ds.getNodes());
    }

    @Test
    public void searchesLabelsWithAndWithoutCase() {
        DefaultDataSource ds = new DefaultDataSource();
        ds.createNode("1", "Router East");
        ds.createNode("2", "router west");
        ds.createNode("3", "host");
        ds.createNode("4");
        // By default the search is case-sensitive: "Router" finds node 1 but not "router west",
        // and node 4, which has no label, never matches.
        assertEquals(set(new Object[] {"1"}), set(ds.searchForLabel("Router")));
        // Passing false makes the match ignore case, so "ROUTER" finds both routers.
        assertEquals(set(new Object[] {"1", "2"}), set(ds.searchForLabel("ROUTER", false)));
        // No match gives an empty array, not null.
        assertEquals(0, ds.searchForLabel("switch").length);
    }

    /** Also what children a node has left once its last link goes */
    @Test
    public void deletesNodesAndLinks() {
        DefaultDataSource ds = new DefaultDataSource();
        Node a = ds.createNode("a", "a"), b = ds.createNode("b", "b"), c = ds.createNode("c", "c");
        ds.createLink(a, b);
        ds.createLink(a, c);
        Link bc = ds.createLink(b, c);
        ds.setRoot(a);
        ds.setDepth(-1);
        ds.deleteLink(bc);
        assertFalse(ds.getHasChildren(b));
        // With bc gone, b has no outgoing links left; the data source and a Topology built on it
        // agree on that.
        assertFalse(new Topology(ds).getHasChildren(b));
        ds.deleteNode(c);
        assertNull(ds.getNodeById("c"));
        assertEquals(set(new Object[] {"a", "b"}), shown(ds.getNodes()));
        // Deleting c also removes a's link to c, but a still has b.
        assertTrue(ds.getHasChildren(a));
        ds.deleteNode(b);
        assertFalse(ds.getHasChildren(a));
        // Deleting b leaves a with no children, so only the root is shown.
        assertEquals(set(new Object[] {"a"}), shown(ds.getNodes()));
    }

    @Test
    public void utilEnumeratesNodesLinksAndLevels() {
        DefaultDataSource ds = chain();
        ds.setDepth(3);
        TopologyDataSource.TopologyDataSourceUtil util = ds.getTopologyDataSourceUtil();
        Set nodes = new HashSet();
        for (Enumeration e = util.getNodeEnumeration(); e.hasMoreElements();) {
            nodes.add(((Node) e.nextElement()).getDataId());
        }
        // Depth 3 from a reaches b and x, then c, then d: every node of the chain.
        assertEquals(set(new Object[] {"a", "b", "c", "d", "x"}), nodes);
        Set targets = new TreeSet();
        for (Enumeration e = util.getNodeLinkEnumeration(ds.getNodeById("a")); e.hasMoreElements();) {
            targets.add(((Link) e.nextElement()).getDestData().getDataId());
        }
        // Only a's outgoing links are enumerated, to b and x; the link b -> a is not among them.
        assertEquals(set(new Object[] {"b", "x"}), targets);
        assertEquals(set(new Object[] {"b", "x"}), shown(levelAsContainer(util.getNodesInLevel(1))));
        // Level 2 holds only c; a, reached again from b, is not counted there.
        assertEquals(set(new Object[] {"c"}), shown(levelAsContainer(util.getNodesInLevel(2))));
        // Counting from b instead: level 1 is c and a, and level 2 is d (from c) and x (from a); b
        // itself is not repeated.
        assertEquals(set(new Object[] {"d", "x"}), shown(levelAsContainer(util.getNodesInLevel(ds.getNodeById("b"), 2))));
        ds.setDepth(1);
        // util was obtained before the depth changed, yet it follows the new depth: asking below
        // depth 1 gives null, not an empty Vector.
        assertNull(util.getNodesInLevel(2));
    }

    static NodeContainer levelAsContainer(Vector level) {
        // Passing true to addVizNode gives each entry its own viz id, so every element of the
        // level is kept even if a node repeats.
        NodeContainer nc = new NodeContainer();
        for (int i = 0; i < level.size(); i++) {
            nc.addVizNode((Node) level.get(i), true);
        }
        return nc;
    }

    @Test
    public void getNodeByIdOfNullIsNull() {
        // A null id returns null rather than failing.
        assertNull(chain().getNodeById(null));
    }
}
