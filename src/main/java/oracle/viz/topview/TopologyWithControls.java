package oracle.viz.topview;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import oracle.viz.nodenet.Node;
import oracle.viz.topview.ds.TopologyDataSource;
import oracle.viz.topview.layout.LayoutNode;
import oracle.viz.topview.layout.LayoutNodeContainer;
import oracle.viz.topview.types.ContentType;
import oracle.viz.topview.types.GlyphAttribute;
import oracle.viz.topview.types.NodeDesc;
import oracle.viz.topview.types.TopologyAttribute;
import oracle.viz.topview.types.TopologyDesc;
import oracle.viz.util.color.ColorPalette;

/**
 * <code>TopologyWithControls</code> extends <code>Topology</code> to include
 * the arrow controls and their image maps, as well as the 
 * box around the edges of the topology.
 *
 * @see Topology
 */
public class TopologyWithControls extends Topology
{
  /**
   * Fixed at false, so log(String) never prints; only calls passing true would reach System.err.
   */
  private final boolean debug = false;
  private void log(String s) {log(false, s);}
  private void log(boolean debug, String s) 
  {
    if (debug) System.err.println("TopologyWControls: "+s);
  }
  
  /**
   * Creates a new TopologyWithControls object. 
   */
  public TopologyWithControls()
  {
    // The base class sets the margins first; updateMargins() below adds the arrow space on top of
    // them.
    super();
    log(false, "TopologyWithControls()");
    // Override base class's setting of margins.
    createArrows();
    updateMargins();

    // Field initializers have already run here, so both vectors exist and start empty; calling
    // these a second time would add duplicate entries and repeat every area in the image map.
    createAllPossibleNodePartsStr();
    createAllPossibleNodeEventsStr();
    log(false, " created arrows");

  }

  /**
   * Creates a new TopologyWithControls object using the passed in 
   * <code>TopologyDataSource</code> object. 
   *
   * @param ds A <code>TopologyDataSource</code> object
   */
  public TopologyWithControls(TopologyDataSource ds)
  {
    // Same order as the no-argument constructor: arrows first so the edge sizes are known, then
    // margins, then the event and part lists.
    super(ds);
    log(false, "TopologyWithControls()");
    // Override base class's setting of margins.
    createArrows();
    updateMargins();

    createAllPossibleNodePartsStr();
    createAllPossibleNodeEventsStr();
    log(false, " created arrows");

  }

  /**
   * <p>Used internally with node image maps.</p>
   */
  public Vector allPossibleNodeEvents = new Vector();
  /**
   * <p>Used internally with node image maps.</p>
   */
  public Vector allPossibleNodeParts = new Vector();
  
  /**
   * <p>onMouseOut</p>
   */
  String onMouseOut = "onMouseOut";
  /**
   * <p>onMouseOver</p>
   */
  String onMouseOver = "onMouseOver";
  /**
   * <p>href</p>
   */
  String hRef = "hRef";
  /**
   * <p>onclick</p>
   */
  String onClick = "onClick";
  /**
   * <p>alt</p>
   */
  String alt = "alt";

  /**
   * <p>Used internally to create the list of all possible <code>NodeDesc</code>
   * node events which are supported in the image map. {@link NodeDesc}</p>
   */
  private void createAllPossibleNodeEventsStr()
  {
    // The order here is the order in which event attributes are written inside each AREA tag.
    allPossibleNodeEvents.addElement(onMouseOut);
    allPossibleNodeEvents.addElement(onMouseOver);
    allPossibleNodeEvents.addElement(hRef);
    allPossibleNodeEvents.addElement(onClick);
    allPossibleNodeEvents.addElement(alt);  
  }

  /**
   * <p>Used internally to create the node part indices used in the keys of the
   * 'user' attributes.</p>
   *
   */
  private void createAllPossibleNodePartsStr()
  {
    // Values 0 to 8 are "inside" parts; values 9 to 16 are "outside" parts 1 to 8, stored as
    // location + 8, the same encoding setNodePartImageMap(NodeDesc, int, boolean,
    // ImageMapProperties) uses for keys. The list order is the order in which part areas are
    // emitted.
    allPossibleNodeParts.addElement(new Integer(16));
    allPossibleNodeParts.addElement(new Integer(9));
    allPossibleNodeParts.addElement(new Integer(10));
    allPossibleNodeParts.addElement(new Integer(15));
    allPossibleNodeParts.addElement(new Integer(11));
    allPossibleNodeParts.addElement(new Integer(14));
    allPossibleNodeParts.addElement(new Integer(13));
    allPossibleNodeParts.addElement(new Integer(12));
    allPossibleNodeParts.addElement(new Integer(8));
    allPossibleNodeParts.addElement(new Integer(1));
    allPossibleNodeParts.addElement(new Integer(2));
    allPossibleNodeParts.addElement(new Integer(7));
    allPossibleNodeParts.addElement(new Integer(0));
    allPossibleNodeParts.addElement(new Integer(3));
    allPossibleNodeParts.addElement(new Integer(6));
    allPossibleNodeParts.addElement(new Integer(5));
    allPossibleNodeParts.addElement(new Integer(4));
  }
                                          
  // Space taken by the arrow controls on each edge; set in createArrows().
  int edgeLeft = 0;  
  int edgeRight = 0; 
  int edgeTop = 0;   
  int edgeBottom = 0;

  // Images for the arrow controls  
  BufferedImage leftArrow = null;
  BufferedImage rightArrow = null;
  BufferedImage upArrow = null;
  BufferedImage downArrow = null;

  // Color defaults
  Color arrowColor = ColorPalette.ColorsPastel[3];
  Color boxColor = ColorPalette.ColorsPastel[14];

  /**
   * Starts true, and the constructors add the arrow space to the margins on that basis.
   */
  boolean controlsOn = true;
  /**
   * Compared by reference in paint(); when the background object changes, the arrows are rebuilt
   * because the background is painted into their images.
   */
  Color lastBackground = null;

  /**
   * Control codes.
   */
  public final static int LEFT_ARROW = 0;
  public final static int RIGHT_ARROW = 1;
  public final static int UP_ARROW = 2;
  public final static int DOWN_ARROW = 3;
  public final static int CANVAS = 4;
  
  /**
   * Sets whether to display the Controls
   *
   * @param controlsOn A <code>boolean</code> value indicating whether to display the
   * Controls
   */
  public void setControls(boolean controlsOn)
  {
    // No Op
    if (controlsOn==this.controlsOn) return;
    // The early return above keeps a repeated call with the same value from shifting the margins a
    // second time.
    this.controlsOn = controlsOn;
    updateMargins();
  }
  
  /**
   * Each call shifts all four margins by the arrow space: added when controls are on, subtracted
   * when off. The result depends on the current margins, so calls must alternate with the controls
   * state, as setControls() ensures.
   */
  private void updateMargins()
  {
    if (controlsOn)
    {
      // Example: with edgeTop 24 and a top margin of 5, the top margin becomes 29.
      graphD.setTopologyAttribute(TopologyAttribute.MARGIN_TOP, 
                                  new Integer(edgeTop + graphD.getMeasurement(TopologyDesc.MEASUREMENT_MARGINTOP)));
      graphD.setTopologyAttribute(TopologyAttribute.MARGIN_BOTTOM, 
                                  new Integer(edgeBottom + graphD.getMeasurement(TopologyDesc.MEASUREMENT_MARGINBOTTOM)));
      graphD.setTopologyAttribute(TopologyAttribute.MARGIN_LEFT, 
                                  new Integer(edgeLeft + graphD.getMeasurement(TopologyDesc.MEASUREMENT_MARGINLEFT)));
      graphD.setTopologyAttribute(TopologyAttribute.MARGIN_RIGHT, 
                                  new Integer(edgeRight + graphD.getMeasurement(TopologyDesc.MEASUREMENT_MARGINRIGHT)));
    }
    else
    {
      // Undoes the shift above: a top margin of 29 with edgeTop 24 goes back to 5.
      graphD.setTopologyAttribute(TopologyAttribute.MARGIN_TOP, 
                                  new Integer(graphD.getMeasurement(TopologyDesc.MEASUREMENT_MARGINTOP) - edgeTop));
      graphD.setTopologyAttribute(TopologyAttribute.MARGIN_BOTTOM, 
                                  new Integer(graphD.getMeasurement(TopologyDesc.MEASUREMENT_MARGINBOTTOM) - edgeBottom));
      graphD.setTopologyAttribute(TopologyAttribute.MARGIN_LEFT, 
                                  new Integer(graphD.getMeasurement(TopologyDesc.MEASUREMENT_MARGINLEFT) - edgeLeft));
      graphD.setTopologyAttribute(TopologyAttribute.MARGIN_RIGHT, 
                                  new Integer(graphD.getMeasurement(TopologyDesc.MEASUREMENT_MARGINRIGHT) - edgeRight));
    }
  }

  /**
   * Gets whether the Controls will be displayed.
   *
   * @return A <code>boolean</code> value indicating whether the Controls will be 
   * displayed.
   */
  public boolean getControls() {return controlsOn;}

  /**
   * Sets the color of the box around the canvas. 
   *
   * @param boxColor The new Box color
   */
  public void setBoxColor(Color boxColor)
  {
    this.boxColor = boxColor;
  }

  /**
   * Gets the color of the box around the canvas
   *
   * @return The current Box color
   */
  public Color getBoxColor() 
  {  
    return boxColor;
  }

  /**
   * Sets the color of the arrows which act as controls. 
   *
   * @param arrowColor The new arrow color
   */
  public void setArrowColor(Color arrowColor) 
  { 
    this.arrowColor = arrowColor; 
    // The arrow colour is painted into the images, so they have to be rebuilt for the new colour
    // to show.
    createArrows();
  }

  /**
   * Gets the color of the arrows which act as controls
   *
   * @return The current arrow color
   */
  public Color getArrowColor()
  {
    return arrowColor;
  }

  /**
   * Creates the arrow images.  Called by constructors, setArrowColor(Color) and
   * paint().
   *
   * @see setArrowColor(Color) setArrowColor
   * @see paint(Graphics) paint
   */
  private void  createArrows()
  {
    // This local graphD hides the field of the same name for the rest of the method.
    TopologyDesc graphD = getTopologyDesc();

    int xs[] = new int[3];
    int ys[] = new int[3];

    Graphics g = null;

    // The darker shade outlines two edges of each triangle.
    Color arrowCol2 = arrowColor.darker();
    Color backgroundColor = (Color)graphD.getTopologyAttribute(
            TopologyAttribute.BACKGROUNDCOLOR);
    // Recorded so paint() can tell when the background has changed and the images need rebuilding.
    lastBackground = backgroundColor;

    // Create Left arrow
    leftArrow = new BufferedImage(21, 21, BufferedImage.TYPE_INT_ARGB);
    g = leftArrow.createGraphics();
    xs[0] = 20; ys[0] = 0;
    xs[1] = 0; ys[1] = 10;
    xs[2] = 20; ys[2] = 20;
    g.setColor(backgroundColor);
    g.fillRect(0, 0, 21, 21);
    g.setColor(arrowColor);
    g.fillPolygon(xs, ys, 3);
    g.setColor(arrowCol2);
    g.drawLine(20,0,20,20);
    g.drawLine(0,10,20,20);
    // 21 pixels of image plus a 3 pixel gap, giving 24; updateMargins() adds this to the left
    // margin.
    edgeLeft = leftArrow.getWidth(null) + 3;

    // Create Right arrow
    rightArrow = new BufferedImage(21, 21, BufferedImage.TYPE_INT_ARGB);
    g = rightArrow.createGraphics();
    xs[0] = 0; ys[0] = 0;
    xs[1] = 20; ys[1] = 10;
    xs[2] = 0; ys[2] = 20;
    g.setColor(backgroundColor);
    g.fillRect(0, 0, 21, 21);
    g.setColor(arrowColor);
    g.fillPolygon(xs, ys, 3);
    g.setColor(arrowCol2);
    g.drawLine(0,0,20,10);
    g.drawLine(20,10,0,20);
    // 21 + 3 = 24, reserved on the right edge.
    edgeRight = rightArrow.getWidth(null) + 3;
    
    // Create Up arrow
    upArrow = new BufferedImage(21, 21, BufferedImage.TYPE_INT_ARGB);
    g = upArrow.createGraphics();
    xs[0] = 0;  ys[0] = 20;
    xs[1] = 10; ys[1] = 0;
    xs[2] = 20; ys[2] = 20;
    g.setColor(backgroundColor);
    g.fillRect(0, 0, 21, 21);
    g.setColor(arrowColor);
    g.fillPolygon(xs, ys, 3);
    g.setColor(arrowCol2);
    g.drawLine(10,0,20,20);
    g.drawLine(0,20,20,20);
    // Height plus gap, 24, reserved at the top.
    edgeTop = upArrow.getHeight(null) + 3;

    // Create down arrow
    downArrow = new BufferedImage(21, 21, BufferedImage.TYPE_INT_ARGB);
    g = downArrow.createGraphics();
    xs[0] = 0;  ys[0] = 0;
    xs[1] = 10; ys[1] = 20;
    xs[2] = 20; ys[2] = 0;
    g.setColor(backgroundColor);
    g.fillRect(0, 0, 21, 21);
    g.setColor(arrowColor);
    g.fillPolygon(xs, ys, 3);
    g.setColor(arrowCol2);
    g.drawLine(0,0,20,0);
    g.drawLine(10,20,20,0);  
    // Height plus gap, 24, reserved at the bottom; all four edges stay equal while the images are
    // square.
    edgeBottom = downArrow.getHeight(null) + 3;
  }

  /**
   * ImageMapProperties keyed by control code
   *
   */
  @SuppressWarnings("unchecked")
  Hashtable controlImageMapProperties = new Hashtable();

  /**
   * <p>Image map Properties for Node</p>
   */
  ImageMapProperties nodeIMProps = null;
  /**
   * <p>Image map Properties for node glyphs</p>
   */
  ImageMapProperties nodeGlyphIMProps[] = new ImageMapProperties[3];

  /**
   * <p>Holds appropriate 'image map' attributes.</p>
   *
   */
  public static class ImageMapProperties
  {
    /**
     * <p>onMouseOut</p>
     */
    public String onMouseOut = null;
    /**
     * <p>onMouseOver</p>
     */
    public String onMouseOver = null;
    /**
     * <p>href</p>
     */
    public String hRef = null;
    /**
     * <p>onclick</p>
     */
    public String onClick = null;
    /**
     * <p>alt</p>
     */
    public String alt = null;
  
    /**
     * ImageMapProperties constructor
     */
    public ImageMapProperties(){}

    /**
     * ImageMapProperties constructor
     *
     * @param onMouseOut String
     * @param onMouseOver String
     * @param hRef String
     * @param onClick String
     * @param alt String
     */
    public ImageMapProperties(String onMouseOut, String onMouseOver, 
                              String hRef, String onClick, String alt)
    {
      this.onMouseOut = onMouseOut;
      this.onMouseOver = onMouseOver;
      this.hRef = hRef;
      this.onClick = onClick;
      this.alt = alt;
    }
  }

  /**
   * <p>Used internally to support node/nodeParts imagemaps.</p>
   *
   * @param nodeD {@link NodeDesc}
   * @param imProperties {@link ImageMapProperties}
   * @param extraKey String
   */
  private void setNodePartImageMap(NodeDesc nodeD, 
                                   ImageMapProperties imProperties,
                                   String extraKey)
  {
    // A null properties object clears all five events for this node or part; non-null properties
    // only set the fields that are non-null and leave the rest as they were.
    if (imProperties == null)
    {
      // Keys are the event name plus extraKey, for example "onClick" for the whole node or
      // "onClick.11" for a part.
      nodeD.removeUserAttribute(this.onMouseOut+extraKey);
      nodeD.removeUserAttribute(this.onMouseOver+extraKey);
      nodeD.removeUserAttribute(this.hRef+extraKey);
      nodeD.removeUserAttribute(this.onClick+extraKey);
      nodeD.removeUserAttribute(this.alt+extraKey);
    }
    else 
    {
      if (imProperties.onMouseOut!=null)
      {
        nodeD.setUserAttribute(this.onMouseOut+extraKey, imProperties.onMouseOut);
      }
      if (imProperties.onMouseOver!=null)
      {
        nodeD.setUserAttribute(this.onMouseOver+extraKey, imProperties.onMouseOver);
      }
      if (imProperties.hRef!=null)
      {
         nodeD.setUserAttribute(this.hRef+extraKey, imProperties.hRef);
      }
      if (imProperties.onClick!=null)
      {
         nodeD.setUserAttribute(this.onClick+extraKey, imProperties.onClick);
      }
      if (imProperties.alt!=null)
      {
        nodeD.setUserAttribute(this.alt+extraKey, imProperties.alt);
      }            
    }
  }
                   

  /**
   * Sets image map properties (onMouseOut, onMouseOver, onClick, alt) on a per-nodepart basis. 
   *
   * @param nodeD {@link NodeDesc}.
   * @param location Node part id from {@link NodeDesc}.
   * @param inside boolean value indicating if this is an "inside" nodepart.
   * @param imProperties {@link ImageMapProperties}. Strings corresponding to event properties.
   */
  public void setNodePartImageMap(NodeDesc nodeD, int location,
                                  boolean inside,
                                  ImageMapProperties imProperties)
  {
    // Outside parts are moved up by 8 so they don't collide with inside parts: inside location 3
    // gives key suffix ".3", outside location 3 gives ".11". getNodeImageMap reads the same keys.
    int idx = location;
    if (!inside) idx = idx + 8;
    String extraKey = "."+idx;
    setNodePartImageMap(nodeD, imProperties, extraKey);
  }

  /**
   * Sets image map properties (onMouseOut, onMouseOver, onClick, alt) on a per-node. 
   *
   * @param nodeD {@link NodeDesc}
   * @param imProperties {@link ImageMapProperties}. Strings corresponding to event properties.
   */  
  public void setNodeImageMap(NodeDesc nodeD, ImageMapProperties imProperties)
  {
    // An empty suffix makes the key the bare event name, which getNodeImageMap reads for the
    // whole-node area.
    String extraKey = "";
    setNodePartImageMap(nodeD, imProperties, extraKey);
  }

  /**
   * <p>Used internally to replace a specified pattern with an indicated substring.</p>
   *
   * @param orig original string
   * @param pat pattern to replace
   * @param rep new substring
   *
   * @return String containing new string.
   */
  protected String patternReplace(String orig, String pat, String rep)
  {
    boolean debug = false;
    // Replaces every occurrence, searching again from the start after each replacement. A null rep
    // is joined in as the text "null".
    String retstring = new String(orig);
    int idx = retstring.indexOf(pat);
    int patlen = pat.length();
    while (idx != -1)
    {
      String s1 = retstring.substring(0, idx);
      String s2 = retstring.substring(idx + patlen);
      retstring= s1 + rep + s2;
      idx=retstring.indexOf(pat);
    }
    return retstring;
  }

  /**
   * Gets the string used in an image map for a node.  
   * Passes a null nodePartRect, and so requests
   * the whole node.
   *
   * @return Returns a String containing the value of <code>convertNodeString(String, LayoutNodeContainer, LayoutNode, Rectangle, Rectangle2D, int, boolean)</code>. 
   *
   */
  protected String convertNodeString(String inputString, LayoutNodeContainer lnc, LayoutNode ln)
  {
    // Only the bounds are used; the coords string is built but not passed on.
    Rectangle rect = getNodeBounds(ln.getVizId());
    String coords = rect.x+","+rect.y+","+
                                   (rect.width+rect.x)+","+
                                   (rect.height+rect.y);
    return convertNodeString(inputString, lnc, ln, rect, null, -1, false);
  }


  /**
   * Creates the string used in an image map for a node.
   *
   * @param inputString The string that is used to generate the final node image map. This string contains
   * substitutable values - tags that are replaced with the output values before the string is used.
   * The currently supported tags include the following:<br><br>
   * 
   * <table>
   * <tr><td>$LABEL$</td><td> Returns the label of the node or node part.</td></tr>
   * <tr><td>$GLYPH$</td><td> Returns the glyph of the node or node part.</td></tr>
   * <tr><td>$CONTENTTYPE$</td><td> Returns the content type as a string.</td></tr>
   * <TR><TD>$DATAID$</TD><TD> Returns the dataId associated with the node.</TD></TR>
   * <TR><TD>$VIZID$</TD><TD> Returns the vizId associated with the node.</TD></TR>
   * <TR><TD>$X$</TD><TD> Returns the x position of node or node part in image map.</TD></TR>
   * <TR><TD>$Y$</TD><TD> Returns the y position of node or node part in image map.</TD></TR>
   * <TR><TD>$WIDTH$</TD><TD> Returns the width of node or node part in image map.</TD></TR>
   * <TR><TD>$HEIGHT$</TD><TD> Returns the height of node or node part in image map.</TD></TR>
   * <TR><TD>$ATTR_name$</TD><TD>Returns the data node's value of the attribute with the specified
   * name.</TD></TR>
   * </table><p>
   * @param lnc {@link LayoutNodeContainer} holding the node.
   * @param ln {@link LayoutNode} associated with node.
   * @param nodeBounds bounds of the node.
   * @param nodePartRect rectangle of the node part, or null for the whole node.
   * @param part node part id.
   * @param inside true if the node part is an 'inside' part.
   *
   * @return Returns a String containing appropriate substitutable values. 
   *
   */
  protected String convertNodeString(String inputString, LayoutNodeContainer lnc, LayoutNode ln, 
                                     Rectangle nodeBounds, 
                                     Rectangle2D.Double nodePartRect, int part, boolean inside)
  {
    log(false, "Inside convertNodeString2");

    Node dataNode = ln.getDataNode();
    NodeDesc nodeD = ln.getLayoutNodeDesc();
    String retString, label;
    Integer glyph;
    ContentType contentType;

    retString = inputString;
    label = "";
    glyph = null;
    contentType = null;
    // A null nodePartRect means the whole node; otherwise label, glyph and content type are read
    // for the given part and side.
    if (nodePartRect == null)
    {
      label = (String)nodeD.getNodeContent(ContentType.LABEL);
      glyph = (Integer)nodeD.getNodeContent(ContentType.GLYPH);
      contentType = nodeD.getActiveNodeContent();
    }
    else
    {
      label = (String)nodeD.getNodeContent(ContentType.LABEL, part, inside);      
      glyph = (Integer)nodeD.getNodeContent(ContentType.GLYPH, part, inside);
      contentType = nodeD.getActiveNodeContent(part, inside);
    }

    // Add any appropriate 'substitutions' defined in the string passed in as a 
    // string parameter.
    
    // Substitute the label for the tag "$LABEL$".
    retString = patternReplace(retString, "$LABEL$", escapeAttributeValue(label));
    // Substitute the glyph value for the tag "$GLYPH$".
    if (glyph==null)
    {   retString = patternReplace(retString,"$GLYPH$","GlyphAttribute.GLYPH_NONE");    }
    else if (glyph==GlyphAttribute.GLYPH_NONE)
    {   retString = patternReplace(retString,"$GLYPH$","GlyphAttribute.GLYPH_NONE");  }
    else if (glyph==GlyphAttribute.GLYPH_PLUS)
    {   retString = patternReplace(retString,"$GLYPH$","GlyphAttribute.GLYPH_PLUS"); }
    else if (glyph==GlyphAttribute.GLYPH_MINUS)
    {   retString = patternReplace(retString,"$GLYPH$","GlyphAttribute.GLYPH_MINUS"); }
    else if (glyph==GlyphAttribute.GLYPH_EMPTYBOX)
    {   retString = patternReplace(retString,"$GLYPH$","GlyphAttribute.GLYPH_EMPTYBOX");   }
    else if (glyph==GlyphAttribute.GLYPH_POINTEDPLUS)
    {   retString = patternReplace(retString,"$GLYPH$","GlyphAttribute.GLYPH_POINTEDPLUS");   }
    else if (glyph==GlyphAttribute.GLYPH_POINTEDMINUS)
    {   retString = patternReplace(retString,"$GLYPH$","GlyphAttribute.GLYPH_POINTEDMINUS");   }
    else if (glyph==GlyphAttribute.GLYPH_FILLEDBOX)
    {   retString = patternReplace(retString,"$GLYPH$","GlyphAttribute.GLYPH_FILLEDBOX");   }

    // Substitute the content type for the tag "$CONTENTTYPE$".
    retString = patternReplace(retString, "$CONTENTTYPE$", contentType.toString());
    retString = patternReplace(retString, "$VIZID$", escapeAttributeValue(ln.getVizId().toString()));
    if (dataNode!=null)
    {
      retString = patternReplace(retString, "$DATAID$", escapeAttributeValue(dataNode.getDataId().toString()));
    }
    else
    {
      // Nodes without a data node get an empty data id rather than a leftover tag.
      retString = patternReplace(retString, "$DATAID$", "");
    }
    
    // Now handle the geometry tags
    int idxOfX = retString.indexOf("$X$");
    int idxOfY = retString.indexOf("$Y$");
    int idxOfWidth = retString.indexOf("$WIDTH$");
    int idxOfHeight = retString.indexOf("$HEIGHT$");
    // The geometry lookups run only when at least one geometry tag is present.
    if ((idxOfX>-1) || (idxOfY>-1) || (idxOfWidth>-1) || (idxOfHeight>-1))
    {
      double zoomFactor = lnc.getZoomFactor();
      int nodeLeft = nodeBounds.x;
      int nodeTop = nodeBounds.y;
      
      if (nodePartRect == null)
      {
        if ((idxOfX>-1) || (idxOfY>-1)) 
        {
          // For the whole node, X and Y are moved left and up by the scaled outer west width and
          // outer north height. Example: bounds x 100, an outer west width of 10 at zoom 1.5 rounds
          // to 15, so $X$ becomes 85.
          int outerNorthernHeight = (int)Math.round(nodeD.getMeasurement(NodeDesc.MEASUREMENT_OUTER_NORTH_HEIGHT, zoomFactor));
          int outerWesternWidth =  (int)Math.round(nodeD.getMeasurement(NodeDesc.MEASUREMENT_OUTER_WEST_WIDTH, zoomFactor));
          nodeLeft = Math.round(nodeLeft - outerWesternWidth);
          nodeTop = Math.round(nodeTop - outerNorthernHeight);

          retString = patternReplace(retString, "$X$", String.valueOf(nodeLeft));
          retString = patternReplace(retString, "$Y$", String.valueOf(nodeTop));
        }

        // Width and height come straight from nodeBounds, with no shift.
        retString = patternReplace(retString, "$WIDTH$", String.valueOf(nodeBounds.width));
        retString = patternReplace(retString, "$HEIGHT$", String.valueOf(nodeBounds.height));
      }
      else
      {
        Rectangle2D.Double rect = nodePartRect;

        // Part offsets are relative to the node bounds: node x 100 plus part x 12.4 rounds to 112.
        nodeLeft = (int)Math.round(nodeLeft + rect.x);
        nodeTop = (int)Math.round(nodeTop + rect.y);

        retString = patternReplace(retString, "$X$", String.valueOf(nodeLeft));
        retString = patternReplace(retString, "$Y$", String.valueOf(nodeTop));

        // The part size is a double, so it is written as, for example, "12.0".
        retString = patternReplace(retString, "$WIDTH$", String.valueOf(rect.width));
        retString = patternReplace(retString, "$HEIGHT$", String.valueOf(rect.height));
      }
    }
    //------------------ Replace attributes
    //First see if there are any occurences of attributes
    if (dataNode != null)
    {
      log(false, "check for data attribs");
      int startIdx = 0;
      // Attribute tags are filled only when there is a data node; otherwise any $ATTR_...$ tags
      // stay in the result.
      int occurrenceIdx = retString.indexOf("$ATTR_", startIdx);
      //If there's an occurrence, process it.
      while (occurrenceIdx != -1)
      {
        log(false, "occurrenceIdx != -1, it is :"+occurrenceIdx);
        //Now find the end.
        int endIdx = retString.indexOf('$', occurrenceIdx+6);
        // A tag without a closing '$' ends the scan, leaving the rest of the string as it is.
        if (endIdx != -1)
        {
          //Found the end.  Substring it.
          String attrib = retString.substring(occurrenceIdx+6, endIdx);
          // Moved past the closing '$' so the substring below covers the whole tag.
          endIdx=endIdx+1;
          log(false,"found attribute request:"+retString.substring(occurrenceIdx, endIdx));
          log(false,"look up attrib name:"+attrib);
          //Look up the result in the attrib table.
          retString = patternReplace(retString, 
                                     retString.substring(occurrenceIdx,endIdx),
                                    escapeAttributeValue((String)dataNode.getAttribute(attrib)));
          //Reset the starting point (after the beginning of this occurrence)
          //for the next search.
          startIdx = occurrenceIdx+1;
          occurrenceIdx = retString.indexOf("$ATTR_", startIdx);
          log(false,"next occurrenceIdx:"+occurrenceIdx);
          log(false,"retString:"+retString);
          if (occurrenceIdx != -1)
          {
            log(false, "retString.substring(occurrenceIdx, retString.length()-1):"+retString.substring(occurrenceIdx, retString.length()-1));
          }
        }
        else
        {
          occurrenceIdx = -1;
        }
      }
      return retString;
    }// end of dataNode attribute if.
    //------------------ done replacing attributes
    return retString;
  }


  /**
   * Encodes a value for use inside a quoted HTML attribute.
   */
  private static String escapeAttributeValue(String s)
  {
    // Null passes through unchanged, so callers that concatenate the result get the text "null".
    if (s == null) return null;
    StringBuffer sb = new StringBuffer(s.length());
    for (int i = 0; i < s.length(); i++)
    {
      char c = s.charAt(i);
      // Example: a"b<c becomes a&quot;b&lt;c. All five characters that matter in a quoted
      // attribute are covered, and the ampersand is encoded too so existing entities are not
      // mistaken for escapes.
      switch (c)
      {
        case '&': sb.append("&amp;"); break;
        case '<': sb.append("&lt;"); break;
        case '>': sb.append("&gt;"); break;
        case '"': sb.append("&quot;"); break;
        case '\'': sb.append("&#39;"); break;
        default: sb.append(c);
      }
    }
    return sb.toString();
  }

  /**
   * Sets the image map properties (onMouseOut, onMouseOver, onClick, alt) associated with the appropriate controls. 
   *
   * @param control One of LEFT_ARROW/RIGHT_ARROW/UP_ARROW/DOWN_ARROW/CANVAS.
   * @param imProperties {@link ImageMapProperties} for the control.
   */
  @SuppressWarnings("unchecked")
  public void setControlImageMapProperties(int control, ImageMapProperties imProperties)
  {
    // Replaces any earlier properties for this control. Storing null removes all events from that
    // control's area but still emits the area.
    controlImageMapProperties.put(new Integer(control), imProperties);
  }

  /**
   * Gets the string used in an image map. 
   * <b>Note: </b><i>This method assumes you're using the default Layout</i>
   *
   * @param nodeId The vizId of the node you want the image string for.
   *
   * @return The string used in an image map, <code>null</code> if there is 
   * no node in the current TopologyWithControls with the specified nodeId.
   *
   */
  public String getNodeImageMap(Object nodeId)
  {
    boolean debug = false;
    log(debug, "getNodeImageMap(Object nodeId)");
    return getNodeImageMap(nodeId, lastLayoutNodeContainer);
  }

  /**
   * Gets the string used in an image map. 
   *
   * @param nodeId The vizId of the node you want the image string for.
   * @param lnc The layoutnodecontainer which this node is associated with.
   *
   * @return The string used in an image map, <code>null</code> if there is 
   * no node in the specified LayoutNodeContainer with the specified nodeId.
   *
   */
  public String getNodeImageMap(Object nodeId, LayoutNodeContainer lnc)
  {
    boolean debug = false;
    log(debug, "getNodeImageMap(Object nodeId, LayoutNodeContainer lnc)");
    String imageMap = null;
    
    // Returns null, not an empty string, when no node has this vizId in lnc.
    LayoutNode ln = getLayoutNodeByVizId(nodeId, lnc);

    if (ln != null)
    {
      imageMap = getNodeImageMap(ln, lnc);
    }

    return imageMap;
  }
  
  /**
   * Gets the string used in an image map for a node.  
   * Uses the last layout node container.
   *
   * @return Returns a String containing the value of <code>getNodeImageMap(LayoutNode, LayoutNodeContainer)</code>. 
   *
   */
  public String getNodeImageMap(LayoutNode ln)
  {
    boolean debug = false;
    log(debug, "getNodeImageMap(LayoutNode ln)");
    return getNodeImageMap(ln, lastLayoutNodeContainer);
  }

  /**
   * Gets the string used in an image map for a node.  
   * No x or y offset.
   *
   * @return Returns a String containing the value of <code>getNodeImageMap(LayoutNode, LayoutNodeContainer, 0, 0)</code>. 
   *
   */
  public String getNodeImageMap(LayoutNode ln, LayoutNodeContainer lnc)
  {
    boolean debug = false;
    log(debug, "getNodeImageMap(LayoutNode ln, LayoutNodeContainer lnc)");
    return getNodeImageMap(ln, lnc, 0, 0);
  }

  /**
   * Gets the string used in an image map for a node, with an area for each
   * node part that has events and one for the whole node.
   *
   * @return Returns a String containing the image map areas of the node, empty for
   * dummy nodes and nodes without a data node. 
   *
   */
  public String getNodeImageMap(LayoutNode ln, LayoutNodeContainer lnc,
                                int xOffset, int yOffset)
  {
    StringBuffer imageMap = new StringBuffer();
    
    boolean debug = false;
    log(debug, "getNodeImageMap(LayoutNode ln, LayoutNodeContainer lnc, int xOffset, int yOffset, double zoomFactor)");
    log(debug, "-->ln:"+ln);
    log(debug, "-->lnc:"+lnc);
    log(debug, "-->xOffset:"+xOffset);
    log(debug, "-->yOffset:"+yOffset);
    
    // Dummy nodes and nodes without a data node give an empty string, so the caller appends
    // nothing for them.
    if (!ln.getIsDummy())
    {
      if (ln.getDataNode() == null) return imageMap.toString();
      log(debug,"   ln.getVizId:"+ln.getVizId());
      Rectangle rect = getNodeBounds(ln.getVizId(), lnc);
      NodeDesc nodeD = ln.getLayoutNodeDesc();
      double zoomFactor = lnc.getZoomFactor();
      log(debug,"   ln.getDataNode:"+ln.getDataNode());
       
      String key = null;
      String strForPartEventCombo = null;
      Rectangle2D.Double nodePartRect = null;
      String coords = null;
      int curNodePart;
      String curNodeEvent = null;
      int tempPart;
      int partLeft = 0, partRight = 0, partTop = 0, partBottom = 0;
      Integer glyph;
      boolean inside, firstTimeInNodePart, generatedImageMapCodeForPart;

	    // First, let's deal with all the individual node parts
	    for (int i=0; i<allPossibleNodeParts.size(); i++)  // For each node part
	    {
	      firstTimeInNodePart=true;
        generatedImageMapCodeForPart=false;
	      curNodePart = ((Integer)allPossibleNodeParts.elementAt(i)).intValue();
	      inside = true;
	      tempPart = curNodePart;
	      // Parts 9 to 16 are outside parts 1 to 8. The content lookup uses tempPart and inside,
	      // while getNodePartRect and the key use the combined number curNodePart.
	      if (curNodePart>NodeDesc.LOCATION_OUTER)
	      {
	        tempPart = curNodePart - NodeDesc.LOCATION_OUTER; // cheesy way to determine which of 'side' of the node 
	                                    // the part might be.
		        inside = false;             
	      }
        log(debug, "tempPart,inside:"+tempPart+","+inside);
 	    
        glyph=(Integer)nodeD.getNodeContent(ContentType.GLYPH, tempPart, inside);
        log(debug, "nodeD.getNodeGlyph(tempPart,inside):"+glyph);
	      // Parts whose glyph is GLYPH_NONE produce no area, even if events are set for them.
	      if (glyph != GlyphAttribute.GLYPH_NONE) // If we have a glyph
	      {
	        // First, let's deal with this particular combination
	        log(debug,"   about to get nodepartrect:"+curNodePart);

		      nodePartRect = nodeD.getNodePartRect(curNodePart, zoomFactor);
		           
		      log(debug,"   nodePartRect:"+nodePartRect);
		      if (nodePartRect != null)
		      {
		        for (int j=0; j<allPossibleNodeEvents.size(); j++)  // For each node event
			      {
		          curNodeEvent = (String)allPossibleNodeEvents.elementAt(j);
	            // Same key format as setNodePartImageMap: for example "onClick.11" for outside
	            // part 3.
	            key = curNodeEvent+"."+curNodePart;
		          log(debug,"   about to try to get key:"+key);
	           	strForPartEventCombo = (String)nodeD.getUserAttribute(key);
		          log(debug,"   strForPartEventCombo:"+strForPartEventCombo);
    
		          if (strForPartEventCombo != null) // If we have an Action event for this Part, draw it too!
       	      {
       	        // The AREA tag is opened only when the first event for this part is found, so
       	        // parts without events produce no markup.
       	        if (firstTimeInNodePart) // Optimization, do this work only once for node part
       	        {
		              // The offsets are added once here. partRight and partBottom are built from
		              // the already shifted left and top, so they include the offsets too.
		              partLeft = (int)Math.round(rect.x+nodePartRect.x)+xOffset;
   	              partTop = (int)Math.round(rect.y+nodePartRect.y)+yOffset;
        	        partRight = (int)Math.round(partLeft+nodePartRect.width);
   	              partBottom = (int)Math.round(partTop+nodePartRect.height);
       	          coords = partLeft+","+partTop+","+
       	                                   partRight+","+
       	                                   partBottom;
                  // This part has an associated action! List it  
                  imageMap.append("<AREA SHAPE=\"Rect\" COORDS=\""+coords+"\" ");
	                firstTimeInNodePart=false;
		            }
     
									// Each event value is expanded with the part's own geometry
									// and content, then placed in a double-quoted attribute.
									imageMap.append(curNodeEvent+"=\""+convertNodeString(strForPartEventCombo, lnc, ln, rect, nodePartRect, tempPart, inside) +"\" ");
									log(debug,"   imagemap:"+imageMap);
									generatedImageMapCodeForPart = true;
			 	      }
        	  }    // End for, considering glyph with all possibilities
            // Closes the tag opened for this part. Each part area ends with a newline.
            if (generatedImageMapCodeForPart)
            {
              imageMap.append(">\n");
              generatedImageMapCodeForPart=false;
            }
	        }
	      }
	    }  // end for
      log(debug, "   here1, imageMap:"+imageMap);

	    // Now handle the node as a whole
   	 	generatedImageMapCodeForPart=false;
   	 	firstTimeInNodePart=true;

   	 	// The whole-node area uses the node bounds origin, with the full width and height at the
   	 	// current zoom.
   	 	int nodeLeft = Math.round(rect.x);
   	 	int nodeTop = Math.round(rect.y);
   	 	int nodeRight = (int)Math.round(nodeLeft+nodeD.getMeasurement(NodeDesc.MEASUREMENT_FULL_WIDTH, zoomFactor));
   	 	int nodeBottom = (int)Math.round(nodeTop+nodeD.getMeasurement(NodeDesc.MEASUREMENT_FULL_HEIGHT, zoomFactor));
      String coords1 = null;
      String coords2 = null;

	    for (int i=0; i<allPossibleNodeEvents.size(); i++)  // For each node event
	    {
        curNodeEvent = (String)allPossibleNodeEvents.elementAt(i);
    		key = curNodeEvent;
        strForPartEventCombo = (String)nodeD.getUserAttribute(key);
                 
        if (strForPartEventCombo != null) // If we have an Action event for the node, draw it too!
  	    {
   	      // The offsets are added only for the first event, so they are not applied more than
   	      // once.
   	      if (firstTimeInNodePart) // Optimization, do this work only once for the node
   	      {
   	        nodeLeft += xOffset;
  	        nodeTop += yOffset;
 	          nodeRight += xOffset;
	          nodeBottom += yOffset;

		        coords1 = nodeLeft+","+nodeTop;
		        coords2 = nodeRight+","+nodeBottom;

	          coords = coords1+","+coords2;
  	        log(debug," resulting node coords = '"+coords+"'");
		        imageMap.append("<AREA SHAPE=\"Rect\" COORDS=\""+coords+"\" ");
            firstTimeInNodePart=false;
          }
				  // nodePartRect is null, so tags are filled with the whole-node values.
				  imageMap.append(curNodeEvent+"=\""+convertNodeString(strForPartEventCombo, lnc, ln, rect, null, -1, false) +"\" ");
				  generatedImageMapCodeForPart = true;
  	    }
      }    // End for, considering all node events

      if (generatedImageMapCodeForPart)
      {
        // Unlike the part areas, the node area has no newline here; getImageMapCode adds the line
        // break.
        imageMap.append(">");
        generatedImageMapCodeForPart=false;
      }
    }

    return imageMap.toString();
  }

/**
 *
 * <b>Note: </b><i>graphD parameter is ignored.</i>
 *
 * @return Returns a String containing the value of <code>getNodeImageMap(LayoutNode, LayoutNodeContainer, 0, 0)</code>. 
 *
 */
public String getNodeImageMap(LayoutNode ln, LayoutNodeContainer lnc, TopologyDesc graphD)
{
  // The graphD argument is not used; the nodes are measured against this topology's own settings.
  return getNodeImageMap(ln, lnc, 0, 0);
}

  /**
   * Gets the string used in an image map for the specified control.
   * The arrow bounds and the canvas's right and bottom margins come from the
   * topology's own graphD.
   *
   * @return Returns the image map area for the control, or <code>null</code> for an unknown control. 
   *
   */
  protected String getControlImageMap(int control, TopologyDesc topD)
  {
    ImageMapProperties imProp = null;
    // Missing or null properties still produce a bare area with coordinates but no events.
    imProp = (ImageMapProperties)controlImageMapProperties.get(new Integer(control));
    String imageMap = null;

    if ((control == LEFT_ARROW)  ||
        (control == RIGHT_ARROW) ||
        (control == UP_ARROW)    ||
        (control == DOWN_ARROW))
    {
      // The arrow rectangles always come from this topology's own graphD, whatever topD is passed.
      Rectangle rect = getArrowBounds(control);
      String coords = rect.x+","+rect.y+","+
                                 (rect.width+rect.x)+","+
                                 (rect.height+rect.y);
 
      imageMap = "<AREA SHAPE=\"Rect\" COORDS=\""+coords+"\" "; 
      if (imProp != null)
      {
        if (imProp.onMouseOut!=null)
        {
          // Control event values are written as given, without the escaping applied to node
          // strings.
          imageMap = imageMap+"onMouseOut=\""+imProp.onMouseOut+"\" ";
        }
        if (imProp.onMouseOver!=null)
        {
          imageMap = imageMap+"onMouseOver=\""+imProp.onMouseOver+"\" ";
        }
        if (imProp.hRef!=null)
        {
           imageMap = imageMap+"hRef=\""+imProp.hRef+"\" ";
        }
        if (imProp.onClick!=null)
        {
           imageMap = imageMap+"onClick=\""+imProp.onClick+"\" ";
        }
        if (imProp.alt!=null)
        {
          imageMap = imageMap+"alt=\""+imProp.alt+"\" ";
        }            
      }
      imageMap = imageMap+">";
    }
    if (control == CANVAS)
    {
      int leftCoord = topD.getMeasurement(TopologyDesc.MEASUREMENT_MARGINLEFT);
      // The canvas spans from the left and top margins of topD to its width and height, minus the
      // right and bottom margins of the field graphD.
      int rightCoord = topD.getMeasurement(TopologyDesc.MEASUREMENT_IMAGEWIDTH)-
                                              graphD.getMeasurement(TopologyDesc.MEASUREMENT_MARGINRIGHT);
      int topCoord = topD.getMeasurement(TopologyDesc.MEASUREMENT_MARGINTOP);
      int bottomCoord = topD.getMeasurement(TopologyDesc.MEASUREMENT_IMAGEHEIGHT) - 
                                               graphD.getMeasurement(TopologyDesc.MEASUREMENT_MARGINBOTTOM);
                                               
      String coords = leftCoord+","+topCoord+","+
                                 rightCoord+","+
                                 bottomCoord;

      imageMap = "<AREA SHAPE=\"Rect\" COORDS=\""+coords+"\" "; 
      if (imProp != null)
      {
        if (imProp.onMouseOut!=null)
        {
          imageMap = imageMap+"onMouseOut=\""+imProp.onMouseOut+"\" ";
        }
        if (imProp.onMouseOver!=null)
        {
          imageMap = imageMap+"onMouseOver=\""+imProp.onMouseOver+"\" ";
        }
        if (imProp.hRef!=null)
        {
           imageMap = imageMap+"hRef=\""+imProp.hRef+"\" ";
        }
        if (imProp.onClick!=null)
        {
           imageMap = imageMap+"onClick=\""+imProp.onClick+"\" ";
        }
        if (imProp.alt!=null)
        {
          imageMap = imageMap+"alt=\""+imProp.alt+"\" ";
        }            
      }
      imageMap = imageMap+">";
    }
    return imageMap;
  }

  /**
   * Retrieve the bounds of a control, using default graphD
   *
   * @param arrow The code for the arrow for which to obtain the bounds.
   *
   * @return The <code>Rectangle</code> containing the bounds of the specifed
   * arrow, or <code>null</code> for an unknown arrow code.
   *
   */
  protected Rectangle getArrowBounds(int arrow)
  {
    return getArrowBounds(arrow, graphD);
  }

  /**
   * Retrieve the bounds of a control, computed the same way paint() places the arrows.
   *
   * @param arrow The code for the arrow for which to obtain the bounds.
   *                            {@link #LEFT_ARROW}, {@link #RIGHT_ARROW},
   *                            {@link #UP_ARROW}, {@link #DOWN_ARROW},
   * @return The <code>Rectangle</code> containing the bounds of the specifed
   * arrow, or <code>null</code> for an unknown arrow code.
   *
   */
  protected Rectangle getArrowBounds(int arrow, TopologyDesc graphD)
  {
    Rectangle r = null;
 
    int height = graphD.getMeasurement(TopologyDesc.MEASUREMENT_IMAGEHEIGHT);
    int width = graphD.getMeasurement(TopologyDesc.MEASUREMENT_IMAGEWIDTH);

    switch (arrow) 
    {
      case LEFT_ARROW:
        // These rectangles must match where paint() draws the arrows. Example: height 300 puts the
        // left arrow at y = (300 - 21) / 2 = 139.
        r = new Rectangle(0, (height-leftArrow.getHeight(null))/2, 
                        leftArrow.getWidth(null), leftArrow.getHeight(null));

        break;
      case RIGHT_ARROW:
        // The right arrow sits flush with the right edge: width 400 gives x = 379.
        r = new Rectangle(width-rightArrow.getWidth(null), 
                        (height-rightArrow.getHeight(null))/2, 
                        rightArrow.getWidth(null), rightArrow.getHeight(null));

        break;
      case UP_ARROW:
        r = new Rectangle((width-upArrow.getWidth(null))/2, 0, 
                        upArrow.getWidth(null), upArrow.getHeight(null));
        break;
      case DOWN_ARROW:
        r = new Rectangle((width-downArrow.getWidth(null))/2, 
                        height-downArrow.getHeight(null),
                        downArrow.getWidth(null), downArrow.getHeight(null));
        break;
    }
    // Any code other than the four arrows, CANVAS included, returns null.
    return r;
  }

  /**
   * Draws the this topology. Calls paint(g, graphD), using default graphD
   *
   * @param g The <code>Graphics</code> to draw on.
   */
  public void paint(Graphics g)
  {
    paint(g, graphD);
  }
  
  /**
   * Draws the this topology using the specified graphD
   *
   * @param g The <code>Graphics</code> to draw on.
   * @param graphD TopologyDesc graph description
   */
  public void paint(Graphics g, TopologyDesc graphD)
  {
    
    int width = graphD.getMeasurement(TopologyDesc.MEASUREMENT_IMAGEWIDTH);
    int height = graphD.getMeasurement(TopologyDesc.MEASUREMENT_IMAGEHEIGHT);

    Color bgColor = (Color)graphD.getTopologyAttribute(TopologyAttribute.BACKGROUNDCOLOR);
    // A reference comparison: an equal colour held in a new Color object still triggers a rebuild,
    // which is harmless.
    if (bgColor != lastBackground)
    {
      // Redo arrows for the new background
      createArrows();
    }

    // The topology is drawn first so the box and arrows are drawn on top of it.
    super.paint(g);

    if (controlsOn)
    {
      // Draw box
      g.setColor(boxColor);

      // The box lies one pixel outside the area reserved for the arrows. Example: 400 by 300 with
      // 24 pixel edges draws from (23, 23) with size 353 by 253.
      g.drawRect(edgeLeft-1, edgeTop-1, width-edgeLeft-edgeRight+1, height-edgeTop-edgeBottom+1);

      // Draw arrows
      g.drawImage(leftArrow, 0, (height-leftArrow.getHeight(null))/2, null);
      g.drawImage(rightArrow, width-rightArrow.getWidth(null), 
      (height-rightArrow.getHeight(null))/2, null);
      g.drawImage(upArrow, (width-upArrow.getWidth(null))/2, 0, null);
      g.drawImage(downArrow, (width-downArrow.getWidth(null))/2, 
                  height-downArrow.getHeight(null), null);
    }

  }

  /**
   * Gets the string used in an image map for the controls (arrows) AND all the 
   * nodes
   * Using default lnc and graphD
   * <b>Note: </b><i>This method assumes you're using the default Layout</i>
   *
   * @param imageMapName The name for the image map. This name can be used 
   * to reference the image map in HTML.
   *
   * @return The string used in an image map.
   */
  public String getImageMapCode(String imageMapName)
  {
    return getImageMapCode(imageMapName,lastLayoutNodeContainer, getTopologyDesc());
  }

  /**
   * Gets the string used in an image map for the controls (arrows) AND all the 
   * nodes
   * Using default graphD
   *
   * @param lnodeC The layoutnodecontainer which this node is associated with.
   * @param imageMapName The name for the image map. This name can be used 
   * to reference the image map in HTML.
   *
   * @return The string used in an image map.
   */
  public String getImageMapCode(String imageMapName, LayoutNodeContainer lnodeC)
  {
    return getImageMapCode(imageMapName,lnodeC,getTopologyDesc());
  }


  /**
   * Gets the string used in an image map for the controls (arrows) AND all the 
   * nodes
   *
   * @param lnodeC The layoutnodecontainer which this node is associated with.
   * @param graphD The graphD used to draw the image...
   * @param imageMapName The name for the image map. This name can be used 
   * to reference the image map in HTML.
   *
   * @return The string used in an image map.
   */
  public String getImageMapCode(String imageMapName, LayoutNodeContainer lnodeC, TopologyDesc graphD)
  {
    boolean debug = false;
    log(debug, "in getImageMapCode");
    log(debug, "-->imageMapName:"+imageMapName);
    log(debug, "-->lnodeC:"+lnodeC);
    log(debug, "-->graphD:"+graphD);
    StringBuffer imageMap = null;
    
    // The map name is inserted as given, without escaping. Lines are separated with CRLF.
    imageMap = new StringBuffer( "<MAP NAME=\""+imageMapName+"\">" );
    imageMap.append("\r\n");
    int width = graphD.getMeasurement(TopologyDesc.MEASUREMENT_IMAGEWIDTH);
  	int height = graphD.getMeasurement(TopologyDesc.MEASUREMENT_IMAGEHEIGHT);
    int leftCoord = graphD.getMeasurement(TopologyDesc.MEASUREMENT_MARGINLEFT);
    int rightCoord = width-graphD.getMeasurement(TopologyDesc.MEASUREMENT_MARGINRIGHT);
    int topCoord = graphD.getMeasurement(TopologyDesc.MEASUREMENT_MARGINTOP);
    int bottomCoord = height-graphD.getMeasurement(TopologyDesc.MEASUREMENT_MARGINBOTTOM);

    // Loop through nodes and put them in imagemap first.
    LayoutNode ln;
    Hashtable allNodes = lnodeC.getVizData();
 
    Enumeration nodeEnum = allNodes.elements();

    while ( nodeEnum.hasMoreElements() )
    {   
      ln = (LayoutNode) nodeEnum.nextElement();
      Rectangle rect = getNodeBounds(ln.getVizId(), lnodeC, graphD);
      log(debug, "rect:"+rect);
 	    // Only nodes that overlap the area inside the margins get areas; a node that just touches
 	    // an edge is left out.
 	    if ((rect.x+rect.width > leftCoord) && (rect.y+rect.height>topCoord) && 
 	        (rect.x < rightCoord) && (rect.y < bottomCoord))
 	    {      // check to make sure we're not dealing with a node that's not visible
          // Each node is measured against lnodeC only, not the graphD passed in. Node areas come
          // before the controls, so they take priority where the two overlap.
          imageMap.append(getNodeImageMap(ln, lnodeC));
          imageMap.append("\r\n");
      }
    }

    // Now add the standard entries, while the arrows are drawn
    if (controlsOn)
    {
      imageMap.append(getControlImageMap(LEFT_ARROW,graphD));
      imageMap.append("\r\n");
      imageMap.append(getControlImageMap(RIGHT_ARROW,graphD));
      imageMap.append("\r\n");
      imageMap.append(getControlImageMap(UP_ARROW,graphD));
      imageMap.append("\r\n");
      imageMap.append(getControlImageMap(DOWN_ARROW,graphD));
      imageMap.append("\r\n");
    }

    // The canvas area comes last, so it only receives clicks that no node or arrow area has
    // already matched.
    imageMap.append(getControlImageMap(CANVAS, graphD));
    imageMap.append("\r\n");

    imageMap.append("</MAP>");
    imageMap.append("\r\n");
    return imageMap.toString();
  }
}
