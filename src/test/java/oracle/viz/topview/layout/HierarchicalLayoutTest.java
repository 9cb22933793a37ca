/*
 * Checks HierarchicalLayout, the layout a new Topology uses, which desc relies on when it casts
 * the layout manager's desc. By default levels run along x from the root and siblings along y. The
 * tests cover spacing options, the vertical style, dummy nodes for links spanning levels, constant
 * node width, leaf clustering and compact mode. They also check sibling order from the comparator,
 * self-links, and a child reached by two paths of different lengths with dummies turned off.
 */
package oracle.viz.topview.layout;

import static org.junit.Assert.*;

import java.util.Collections;

import oracle.viz.nodenet.Node;
import oracle.viz.topview.Topology;
import oracle.viz.topview.TopologyTest;
import oracle.viz.topview.ds.DefaultComparator;
import oracle.viz.topview.ds.DefaultDataSource;

import org.junit.Test;

public class HierarchicalLayoutTest {

    static final String[] CHILDREN = {"c0", "c1", "c2"};
    /**
     * Shared with TopologyTest; the ids of the tree fixture's eight nodes.
     */
    static final String[] TREE = TopologyTest.TREE;

    /** A root r with the children c0, c1, c2, shown to depth 1. */
    static Topology star(DefaultDataSource ds) {
        Node r = ds.createNode("r", "r");
        for (int i = 0; i < CHILDREN.length; i++) {
            ds.createLink(r, ds.createNode(CHILDREN[i], CHILDREN[i]));
        }
        ds.setRoot(r);
        ds.setDepth(1);
        return new Topology(ds);
    }

    /** a -> b, c; b -> d, e; c -> f, g; g -> h, all shown. */
    static DefaultDataSource tree() {
        return TopologyTest.treeDataSource();
    }

    static LayoutNode at(Topology t, Object dataId) {
        // Takes the first layout node for the data id; the fixtures here show each node once.
        return t.getLayoutNodesByDataId(dataId)[0];
    }

    static HierarchicalLayout.HierarchicalLayoutDesc desc(Topology t) {
        return (HierarchicalLayout.HierarchicalLayoutDesc) t.getTopologyDesc().getLayoutManager().getLayoutDesc();
    }

    /** Levels from the root outwards, and each option moves the nodes */
    @Test
    public void placesLevelsAndFollowsItsOptions() {
        DefaultDataSource ds = tree();
        ds.createLink(ds.getNodeById("a"), ds.getNodeById("h"));
        Topology t = new Topology(ds);
        t.setSize(600, 400);
        assertEquals(0, at(t, "a").getCoordX(), 0);
        assertTrue(at(t, "b").getCoordX() > 50);
        assertEquals(at(t, "b").getCoordX(), at(t, "c").getCoordX(), 0);
        assertTrue(at(t, "d").getCoordX() > at(t, "b").getCoordX() + 50);
        assertTrue(at(t, "b").getCoordY() < at(t, "c").getCoordY());
        // the link a -> h spans a level: a dummy carries it
        assertEquals(TREE.length + 2, t.getLastLayoutNodeContainer().getVizData().size());
        double levelGap = at(t, "b").getCoordX();
        double siblingGap = at(t, "c").getCoordY() - at(t, "b").getCoordY();

        desc(t).setBetweenLevelSpacing(100);
        desc(t).setNodeSpacing(30);
        t.redraw();
        // A between-level spacing of 100 moves b's level right by 60.
        assertEquals(levelGap + 60, at(t, "b").getCoordX(), 0.5);
        assertTrue(at(t, "c").getCoordY() - at(t, "b").getCoordY() > siblingGap);

        desc(t).setLayoutStyle(HierarchicalLayout.HierarchicalLayoutDesc.LAYOUT_VERTICAL_FROM_TOP);
        desc(t).setGenerateDummies(false);
        desc(t).setConstantNodeWidthInLevel(true);
        t.redraw();
        assertTrue(at(t, "b").getCoordY() > 0);
        assertEquals(at(t, "b").getCoordY(), at(t, "c").getCoordY(), 0);
        assertTrue(at(t, "b").getCoordX() < at(t, "c").getCoordX());
        // With dummies off, only the tree's own nodes are laid out.
        assertEquals(TREE.length, t.getLastLayoutNodeContainer().getVizData().size());
        // Constant width in a level gives b and c bounds of equal width.
        assertEquals(t.getNodeBounds(at(t, "b").getVizId()).width, t.getNodeBounds(at(t, "c").getVizId()).width);
        // Records e's x coordinate to compare after clustering.
        double ey = at(t, "e").getCoordX();

        desc(t).setClusterLeafNodes(true);
        desc(t).setClusterLeafNodesMaxWidth(60);
        desc(t).setIsCompact(true);
        t.redraw();
        // Clustering leaves up to a width of 60, in compact mode, moves e along x.
        assertTrue(at(t, "e").getCoordX() != ey);
    }

    @Test
    public void siblingsFollowTheDataSourcesComparator() {
        DefaultDataSource ds = new DefaultDataSource();
        Topology t = star(ds);
        ds.setNodeComparator(Collections.reverseOrder(new DefaultComparator()));
        t.setSize(400, 300);
        assertTrue(at(t, "c2").getCoordY() < at(t, "c1").getCoordY());
        assertTrue(at(t, "c1").getCoordY() < at(t, "c0").getCoordY());
    }

    @Test
    public void aSelfLinkLeavesItsNodeOnItsLevel() {
        DefaultDataSource ds = new DefaultDataSource();
        Node r = ds.createNode("r", "r"), a = ds.createNode("a", "a"), b = ds.createNode("b", "b");
        ds.createLink(r, a);
        ds.createLink(a, a);
        ds.createLink(a, b);
        ds.setRoot(r);
        ds.setDepth(-1);
        Topology t = new Topology(ds);
        t.setSize(400, 300);
        double levelGap = at(t, "a").getCoordX();
        // The self-link on a does not push b deeper: b stays at twice the level gap, within 5.
        assertEquals(2 * levelGap, at(t, "b").getCoordX(), 5);
    }

    /**
     * With no dummies, each a's only child c is two levels down when x -> y -> c is
     * walked first, which the link tables' order makes likely for one of eight such pairs.
     */
    @Test
    public void aChildTwoLevelsDownNeedsNoDummy() {
        DefaultDataSource ds = new DefaultDataSource();
        Node r = ds.createNode("r", "r");
        for (int i = 0; i < 8; i++) {
            Node a = ds.createNode("a" + i, "a"), x = ds.createNode("x" + i, "x");
            Node y = ds.createNode("y" + i, "y"), c = ds.createNode("c" + i, "c");
            ds.createLink(r, a);
            ds.createLink(r, x);
            ds.createLink(x, y);
            ds.createLink(y, c);
            ds.createLink(a, c);
        }
        ds.setRoot(r);
        ds.setDepth(-1);
        Topology t = new Topology(ds);
        desc(t).setGenerateDummies(false);
        t.setSize(400, 300);
        // There are 1 root + 8 groups of a, x, y, c = 33 nodes, so no group gained a dummy.
        assertEquals(33, t.getLastLayoutNodeContainer().getVizData().size());
    }
}
