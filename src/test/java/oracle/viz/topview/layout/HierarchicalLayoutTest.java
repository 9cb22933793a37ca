package oracle.viz.topview.layout;

import static org.junit.Assert.*;

import java.util.Collections;

import oracle.viz.nodenet.Node;
import oracle.viz.topview.Topology;
import oracle.viz.topview.ds.DefaultComparator;
import oracle.viz.topview.ds.DefaultDataSource;

import org.junit.Test;

public class HierarchicalLayoutTest {

    static final String[] CHILDREN = {"c0", "c1", "c2"};

    /** A root r with the children c0, c1, c2, shown to depth 1, in a 400x300 topology. */
    static Topology star(DefaultDataSource ds) {
        Node r = ds.createNode("r", "r");
        for (int i = 0; i < CHILDREN.length; i++) {
            ds.createLink(r, ds.createNode(CHILDREN[i], CHILDREN[i]));
        }
        ds.setRoot(r);
        ds.setDepth(1);
        return new Topology(ds);
    }

    static LayoutNode at(Topology t, Object dataId) {
        return t.getLayoutNodesByDataId(dataId)[0];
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
}
