package oracle.viz.topview.layout;

import static org.junit.Assert.*;

import java.util.Collections;

import oracle.viz.topview.Topology;
import oracle.viz.topview.ds.DefaultComparator;
import oracle.viz.topview.ds.DefaultDataSource;

import org.junit.Test;

public class EllipticalLayoutTest {

    static Topology elliptical(Topology t) {
        EllipticalLayout layout = new EllipticalLayout(t.getTopologyDesc());
        ((EllipticalLayout.EllipticalLayoutDesc) layout.getLayoutDesc()).setAutoAdjustRadii(true);
        t.getTopologyDesc().setLayoutManager(layout);
        return t;
    }

    /** Siblings go round clockwise from the top left in the comparator's order. */
    @Test
    public void ringOrderFollowsTheDataSourcesComparator() {
        DefaultDataSource ds = new DefaultDataSource();
        Topology t = elliptical(HierarchicalLayoutTest.star(ds));
        ds.setNodeComparator(Collections.reverseOrder(new DefaultComparator()));
        t.setSize(400, 300);
        // c0 would be above the root, c2 below it
        assertTrue(HierarchicalLayoutTest.at(t, "c0").getCoordY() > 0);
        assertTrue(HierarchicalLayoutTest.at(t, "c2").getCoordY() < 0);
    }
}
