package oracle.viz.topview.types;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

import oracle.viz.topview.layout.LayoutManager;

/**
 * <code>LayoutNodeDesc</code> has the same behavior as
 * <code>NodeDesc</code> except that when the node is drawn, the
 * sizing calculation can be performed for each node before drawing. This
 * information is used by the <code>LayoutManager</code> for dynamic layout
 * where the layout is determined based upon the changing dimensions of
 * the <code>Node</code>.
 *
 * @see oracle.viz.topview.types.NodeDesc
 * @see oracle.viz.topview.layout.LayoutNode
 * @see oracle.viz.topview.layout.LayoutManager
 */
public class LayoutNodeDesc extends NodeDesc
{
 /**
  * the parent node desc
  */
  NodeDesc parentNodeDesc;

 /**
  * create a new layout node descriptor, parentNode is called as a needed
  *
  * @param parentNodeDesc the parent node descriptor calling as needed
  * @see oracle.viz.topview.types.NodeDesc
  */
  public LayoutNodeDesc(NodeDesc parentNodeDesc)
  {
    super(parentNodeDesc);
    this.parentNodeDesc = parentNodeDesc;
  }

 /**
  * draw the node at the left and top position
  * If calloutToLN_bool is true, then sizing calculation is performed upon
  * current node. Otherwise, call parent node descriptor to draw
  *
  * @param buffer Graphics2D buffer to draw into
  * @param leftX left edge x position
  * @param topY top edge y position
  * @param zoomFactor visual zoom factor
  * @see oracle.viz.topview.types.NodeDesc
  * @see java.awt.Graphics2D
  */
  protected void drawNode(Graphics2D buffer, int leftX, int topY, double zoomFactor)
  {
    // This throws NullPointerException if CALLOUT_LN_FOR_DIMS resolves to no value here or in the
    // parent.
    boolean calloutToLN_bool =
        ((Boolean)getNodeAttribute(LayoutManager.CALLOUT_LN_FOR_DIMS)).booleanValue();
    // When the flag is true, the node is drawn with this descriptor's own sizing; otherwise
    // drawing is delegated entirely to the parent.
    if (calloutToLN_bool)
    {
      super.drawNode(buffer, leftX, topY, zoomFactor);
    }
    else
    {
      InternalDescUtil.drawNode(this.parentNodeDesc, buffer, leftX, topY, zoomFactor);
    }
  }

 /**
  * get the node descriptor measurement
  * <p>
  * @param measurement WIDTH, LEFTEDGE, etc
  * @param zoomFactor used to calculate visual size based on zoom
  * @return requested measurement
  * @see oracle.viz.topview.types.NodeDesc
  */
  public double getMeasurement(int measurement, double zoomFactor)
  {
    return getMeasurement(measurement, zoomFactor, null);
  }

 /**
  * get the node descriptor measurement
  * <p>
  * @param measurement WIDTH, LEFTEDGE, etc
  * @param zoomFactor used to calculate visual size based on zoom
  * @param drawFull whether to draw full text
  * @return double requested measurement
  * @see oracle.viz.topview.types.NodeDesc
  */
  public double getMeasurement(int measurement, double zoomFactor, Boolean drawFull)
  {
    return getMeasurement(measurement, zoomFactor, drawFull, null);
  }

 /**
  * get the node descriptor measurement
  * <p>
  * @param measurement WIDTH, LEFTEDGE, etc
  * @param zoomFactor used to calculate visual size based on zoom
  * @param drawFull whether to draw full text
  * @param calloutToLN whether to call up all levels or stops at this node edge
  * representation
  * @return double requested measurement
  * @see oracle.viz.topview.types.NodeDesc
  */
  public double getMeasurement(int measurement, double zoomFactor, Boolean drawFull,
                          Boolean calloutToLN)
  {
    boolean calloutToLN_bool;
    // An explicit argument overrides the node attribute; null means the attribute is read, and
    // that attribute must then be a non-null Boolean.
    if (calloutToLN == null)
      calloutToLN_bool = ((Boolean)getNodeAttribute(
                                LayoutManager.CALLOUT_LN_FOR_DIMS)).booleanValue();
    else
      calloutToLN_bool = calloutToLN.booleanValue();

    if (calloutToLN_bool)
    {
      return super.getMeasurement(measurement, zoomFactor, drawFull, calloutToLN);
    }
    else
    {
      // The parent gets the original, possibly null, calloutToLN, so it resolves the flag itself.
      return parentNodeDesc.getMeasurement(measurement, zoomFactor, drawFull, calloutToLN);
    }
  }

 /**
  * measure the node descriptor
  * <p>
  * @param zoomFactor used to calculate visual size based on zoom
  * @param calloutToLN whether to call up all levels or stops at this node edge
  * representation
  * @see oracle.viz.topview.types.NodeDesc
  */
  protected void recalculate(double zoomFactor, boolean calloutToLN)
  {
    if (calloutToLN)
    {
      super.recalculate(zoomFactor, calloutToLN);
    }
    else
    {
      parentNodeDesc.recalculate(zoomFactor, calloutToLN);
    }
  }

 /**
  * get property value associated with attribute
  * <p>
  * @param prop property attribute corresponding to value
  * @return Object value corresponding to the attribute
  * @see oracle.viz.topview.types.NodeAttribute
  */
  protected Object getProperty(Attribute prop)
  {
    Object v;
    // Only these layout and cache keys are stored per layout node, falling back to the parent when
    // not set locally; all other keys are always read from the parent.
    if ((prop == LayoutManager.CALLOUT_LN_FOR_DIMS) ||
        (prop == LayoutManager.LAYOUTNODE) ||
        (prop == NodeDesc.LASTZOOM) ||
        (prop == NodeDesc.LASTDRAWFULL) ||
        (prop == NodeDesc.LASTCALLOUTTOLN) ||
        (prop == NodeDesc.ACTIVE_INSIDE_LOCATIONS) ||
        (prop == NodeDesc.ACTIVE_OUTSIDE_LOCATIONS))
    {
      v = properties.get(prop);
      if (v == null && (parentNodeDesc != null))
      {
        v = parentNodeDesc.getProperty(prop);
      }
      return v;
    }
    else
    {
      // No null check is made on this branch, unlike the one above, so a null parent throws
      // NullPointerException here.
      return parentNodeDesc.getProperty(prop);
    }
  }

 /**
  * set property value associated with the attribute
  *
  * @param prop property atribute
  * @param value property value
  */
  protected void setProperty(Attribute prop, Object value)
  {
    // Only the two layout keys are stored; setting any other property is silently ignored, which
    // leaves the parent unchanged.
    if ((prop == LayoutManager.CALLOUT_LN_FOR_DIMS) ||
        (prop == LayoutManager.LAYOUTNODE))
        super.setProperty(prop, value);
  }

  /**
   * get a node part's rectangle from the descriptor that measured the node, as drawNode does
   *
   * @param partIdx node part index
   * @param zoomFactor visual zoom factor
   * @return the part's rectangle relative to the node's inner top-left
   */
  protected Rectangle2D.Double _getNodePartRect(int partIdx, double zoomFactor)
  {
    if (((Boolean)getNodeAttribute(LayoutManager.CALLOUT_LN_FOR_DIMS)).booleanValue())
      return super._getNodePartRect(partIdx, zoomFactor);
    return parentNodeDesc._getNodePartRect(partIdx, zoomFactor);
  }

  /**
   * Part properties are never held locally and always come from the parent.
   */
  protected Object getPartProperty(int partIdx, Attribute prop)
  {
    return parentNodeDesc.getPartProperty(partIdx, prop);
  }
}
