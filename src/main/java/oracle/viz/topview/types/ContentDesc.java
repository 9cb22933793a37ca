package oracle.viz.topview.types;

import java.awt.Graphics2D;

/**
 * ContentDesc defines the functionality to retrieve, draw, recalculate, and
 * need to recalculate a specified content.
 */
public abstract class ContentDesc
{
  /**
   * Content and its size depend on the zoom passed to recalculate; getWidth and getHeight report
   * the last calculated size.
   */
  public abstract Object getContent();
  public abstract void setContent(Object o);
  public abstract Attribute[] getCacheAttributes();
  public abstract ContentType getContentType();
  public abstract boolean needRecalculate();
  public abstract void draw(Graphics2D buffer, int leftX, int topY, double zoomFactor);
  public abstract void recalculate(double zoomFactor, boolean calloutToLN);
  public abstract double getWidth();
  public abstract double getHeight();

}
