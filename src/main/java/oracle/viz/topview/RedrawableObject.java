/*
 * Redraw entry points that NavigateTopologyComponent implements with identical bodies.
 */
package oracle.viz.topview;

public interface RedrawableObject {
    public void redraw();
    public void redrawNoNewData();
    public void redrawNoLayout();
}
