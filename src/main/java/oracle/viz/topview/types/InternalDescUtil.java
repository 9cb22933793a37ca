package oracle.viz.topview.types;

import java.awt.Graphics2D;

/**
 * This class provides package level access inside the package, since some of
 * the descriptors methods are protected and can only be accessed within the
 * package.
 * <p>
 */
public class InternalDescUtil
{
  public static class TimerClass
  {
    /**
     * Defaults to true until setIsUserTime changes it; the single static instance is shared by all
     * callers.
     */
    boolean userTime = true;
    TimerClass() { }
    public boolean getIsUserTime() { return userTime; }
    public void setIsUserTime(boolean newUserTime) { userTime = newUserTime; }
  }
  public static TimerClass timer = new TimerClass();

 /**
  * update the node cache
  * <p>
  * @param nodeD  node descriptor of node to update
  */
  public static void updateCache(NodeDesc nodeD)
  {
    // Bridges to a protected NodeDesc method so that code outside the package can trigger cache
    // updates.
    nodeD.updateCache();
  }

  /**
   * draw node in buffer at position (leftX, topY)
   * <p>
   * @param nodeD node descriptor of node to draw
   * @param buffer Graphics2D to draw to
   * @param leftX left edge position
   * @param topY top edge position
   * @param zoomFactor visual zoom
   */
  public static void drawNode(NodeDesc nodeD, Graphics2D buffer, int leftX, int topY, double zoomFactor)
  {
    // Dispatches dynamically, so a LayoutNodeDesc applies its own callout rule here.
    nodeD.drawNode(buffer, leftX, topY, zoomFactor);
  }

  /**
   * create Node Attribute corresponding to passed in key
   * <p>
   * this is needed since the constructor from outside is protected
   * <p>
   * @param key  key of desired node attribute
   * @return NodeAttribute corresponding to passed key
   * @see oracle.viz.topview.types.NodeAttribute
   */
  public static NodeAttribute createNodeAttribute(String key)
  {
    // Each call creates a new instance, which will not match existing constants under identity
    // checks.
    return new NodeAttribute(key);
  }

  /**
   * @param key attribute key
   * @return LinkAttribute
   * @see oracle.viz.topview.types.LinkAttribute
   */
  public static LinkAttribute createLinkAttribute(String key)
  {
    return new LinkAttribute(key);
  }
}
