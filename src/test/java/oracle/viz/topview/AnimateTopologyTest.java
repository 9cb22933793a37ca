package oracle.viz.topview;

import static org.junit.Assert.*;

import java.awt.Dimension;
import java.awt.event.InputEvent;

import oracle.viz.topview.layout.LayoutNode;

import org.junit.Test;

public class AnimateTopologyTest {

    /**
     * Polls at most 100 times, 50 ms apart, so a stuck animation fails after about five seconds.
     */
    static void waitUntilStill(AnimateTopology c) throws InterruptedException {
        for (int i = 0; i < 100 && c.animating; i++) {
            Thread.sleep(50);
        }
        assertFalse(c.animating);
        // the last frame clears the flag before it swaps in the new picture, holding the lock
        synchronized (c) { }
    }

    /** A change of the picture is played out, new nodes growing out of their parent */
    @Test
    public void animatesFromOnePictureToTheNext() throws InterruptedException {
        AnimateTopology c = new AnimateTopology(TopologyComponentTest.shallowTree());
        TopologyComponentTest.Recorder attached = new TopologyComponentTest.Recorder();
        c.addObjectRefreshDuringRedraw(attached);
        c.setSize(400, 300);
        assertEquals(new Dimension(400, 300), c.getSize());
        c.setClickAction(TopologyComponent.GC_TOGGLE_CONTRACT_NODE, true);

        TopologyComponentTest.click(c, TopologyComponentTest.centre(c, "b"), InputEvent.BUTTON1_MASK);
        LayoutNode growing = c.getLayoutNodesByDataId("d")[0];
        // Right after the click, d is still smaller than full size, so the change is being played
        // out, not applied at once.
        assertTrue(growing.getZoomFactor() < 1.0);
        // Cleared so that only the redraws sent during the animation are counted.
        attached.calls.clear();
        waitUntilStill(c);

        // A plain Topology on the same data gives the resting places the animation must end on.
        Topology still = new Topology(c.getDataSource());
        still.setSize(400, 300);
        LayoutNode d = c.getLayoutNodesByDataId("d")[0];
        assertEquals(still.getLayoutNodesByDataId("d")[0].getCoordX(), d.getCoordX(), 0);
        assertEquals(still.getLayoutNodesByDataId("d")[0].getCoordY(), d.getCoordY(), 0);
        // a, b and c, plus b's children d and e.
        assertEquals(5, TopologyComponentTest.shown(c));
        assertTrue(attached.calls.contains("redrawNoLayout"));
    }

    /** The animating thread ends when the canvas is taken out of its window */
    @Test
    public void theAnimatorStopsWhenTheCanvasIsRemoved() throws InterruptedException {
        AnimateTopology c = new AnimateTopology(TopologyComponentTest.shallowTree());
        Thread animator = c.animator;
        // Taking the canvas out of its window ends the animator; join waits at most one second.
        c.removeNotify();
        animator.join(1000);
        assertFalse(animator.isAlive());
    }
}
