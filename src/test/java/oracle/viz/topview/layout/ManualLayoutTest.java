/*
 * Checks that a manual layout keeps saved node positions and shifts the whole picture so the focus
 * node "a" lands at (10, 10). Positions are given by node and by id, the layout is installed in
 * the topology description, and setting the size lays the topology out.
 */
package oracle.viz.topview.layout;

import static org.junit.Assert.*;

import java.awt.Point;
import java.awt.Rectangle;

import oracle.viz.topview.Topology;
import oracle.viz.topview.ds.DefaultDataSource;

import org.junit.Test;

public class ManualLayoutTest {

    /** Nodes stay where they were put, the focus at the view's corner */
    @Test
    public void placesNodesAtTheirSavedPositions() {
        DefaultDataSource ds = HierarchicalLayoutTest.tree();
        Topology t = new Topology(ds);
        ManualLayout layout = new ManualLayout(t.getTopologyDesc());
        layout.setNodePosition(ds.getNodeById("a"), new Point(100, 50));
        layout.setNodePosition("b", new Point(200, 150));
        t.getTopologyDesc().setLayoutManager(layout);
        t.setSize(400, 300);
        Rectangle a = t.getNodeBounds(HierarchicalLayoutTest.at(t, "a").getVizId());
        Rectangle b = t.getNodeBounds(HierarchicalLayoutTest.at(t, "b").getVizId());
        Rectangle c = t.getNodeBounds(HierarchicalLayoutTest.at(t, "c").getVizId());
        // The shift is (10, 10) minus a's saved (100, 50), which is (-90, -40).
        assertEquals(new Point(10, 10), a.getLocation());
        // b's saved (200, 150) moved by (-90, -40) lands at (110, 110).
        assertEquals(new Point(110, 110), b.getLocation());
        // c has no saved position, so it is placed from the origin and takes the bare shift.
        assertEquals(new Point(-90, -40), c.getLocation());
        // The saved position is kept as given, not as drawn.
        assertEquals(new Point(200, 150), layout.getNodePosition("b"));

        // Once positions are cleared, b and the focus share one position, so b takes the focus's
        // corner at (10, 10) after the redraw.
        layout.clearNodePositions();
        t.redraw();
        assertEquals(new Point(10, 10), t.getNodeBounds(HierarchicalLayoutTest.at(t, "b").getVizId()).getLocation());
    }
}
