package oracle.viz.topview;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.font.FontRenderContext;
import java.awt.font.LineMetrics;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.QuadCurve2D;
import java.awt.geom.Rectangle2D;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Vector;

import oracle.viz.nodenet.Link;
import oracle.viz.nodenet.LinkType;
import oracle.viz.topview.layout.LayoutManager;
import oracle.viz.topview.layout.LayoutNode;
import oracle.viz.topview.layout.LayoutNodeContainer;
import oracle.viz.topview.types.InternalDescUtil;
import oracle.viz.topview.types.LinkAttribute;
import oracle.viz.topview.types.LinkDesc;
import oracle.viz.topview.types.NodeAttribute;
import oracle.viz.topview.types.NodeDesc;
import oracle.viz.topview.types.TopologyAttribute;
import oracle.viz.topview.types.TopologyDesc;

/**
 * RenderTopology class renders the nodes and links of a layout node
 * container described by a topology descriptor.
 */

public class RenderTopology {
  ////////////////////////////////////////////////////////////////////////////////
  //
  //  Algorithm Private Members
  ////////////////////////////////////////////////////////////////////////////////

  private static final boolean debug = false;

  private void log(String s) {
    System.out.println("RenderGraph: " + s);
  }

  protected TopologyDesc graphD = null;
  private Hashtable nodePairToInfoVect =
    new Hashtable();

  public TopologyDesc getTopologyDesc() {
    return graphD;
  }

  public void setGraphDesc(TopologyDesc graphD) {
    this.graphD = graphD;
  }

  /**
   * drawLinksFromNode method.
   *
   * @param nodeId identifier of a node.
   *
   * @param lnodeC
   *
   * @param rootX Used if the drawing of the link is part of a NodeSet drawing
   * operation.
   *
   * @param rootY Used if the drawing of the link is part of a NodeSet drawing
   * operation.
   *
   * @param zoomFactor
   */
  protected void drawLinksFromNode(Graphics2D buffer, Object nodeId,
                                   LayoutNodeContainer lnodeC, int rootX,
                                   int rootY, double zoomFactor) {
    Hashtable linksOut = null;
    linksOut = (Hashtable)lnodeC.getVizlinksOut().get(nodeId);
    Object linkNodeId;
    Enumeration idEnum = null;
    Hashtable idHash = null;
    Enumeration typeEnum;
    Link link = null;
    LinkType linkType = null;

    // draw link information for the given node...
    if (null != linksOut) {
      typeEnum = linksOut.keys();

      // for each link type...
      while (typeEnum.hasMoreElements()) {
        linkType = (LinkType)typeEnum.nextElement();
        idHash = ((Hashtable)linksOut.get(linkType));
        idEnum = idHash.keys();
        // for each destination of that link type...
        while (idEnum.hasMoreElements()) {
          linkNodeId = idEnum.nextElement();
          link = (Link)(idHash.get(linkNodeId));
          drawNodeLink(buffer, nodeId, linkNodeId, link, lnodeC, rootX, rootY,
                        zoomFactor);
        } // while (idEnum.hasMoreElements())
      } // while (typeEnum.hasMoreElements())
    } // if (null != linksOut)
  }

  /**
   * drawNodeLink method.
   *
   * @param srcId
   *
   * @param destId
   *
   * @param link
   *
   * @param lnodeC
   *
   * @param rootX Used if the drawing of the link is part of a NodeSet drawing
   * operation.
   *
   * @param rootY Used if the drawing of the link is part of a NodeSet drawing
   * operation.
   *
   * @param zoomFactor
   */
  protected void drawNodeLink(Graphics2D buffer, Object srcId, Object destId,
                              Link link, LayoutNodeContainer lnodeC, int rootX,
                              int rootY, double zoomFactor) {
    LayoutNode srcNode = (LayoutNode)(lnodeC.getVizData().get(srcId));
    LayoutNode destNode = (LayoutNode)(lnodeC.getVizData().get(destId));
    LinkDesc linkD = Topology.getLinkDesc(graphD.getDataSource(), 
                                          graphD.getDefaultLinkDesc(), link);

    // check to see if anti-aliasing is enabled...
    boolean antiAlias =
      ((Boolean)linkD.getLinkAttribute(LinkAttribute.ANTIALIAS)).booleanValue();

    if (antiAlias) {
      buffer.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                              RenderingHints.VALUE_ANTIALIAS_ON);
    } else {
      buffer.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                              RenderingHints.VALUE_ANTIALIAS_OFF);
    }

    Integer srcLoc = (Integer)linkD.getLinkAttribute(LayoutManager.SRCLOC);
    Integer destLoc = (Integer)linkD.getLinkAttribute(LayoutManager.DESTLOC);

    // locate the end points of the link on both nodes
    Point2D.Double src = srcNode.getLinkCoords(srcLoc);
    Point2D.Double dest = destNode.getLinkCoords(destLoc);

    // Convert local relative coordinates to be relative to the NodeSet.
    double x1 = (double) rootX + src.x;
    double y1 = (double) rootY + src.y;
    double x2 = (double) rootX + dest.x;
    double y2 = (double) rootY + dest.y;
    // The stored thickness is one less than the attribute, so a thickness of 1 yields 0 and takes
    // the plain drawLine path; the arrow call adds the 1 back.
    int linkThickness =
      ((Integer)linkD.getLinkAttribute(LinkAttribute.THICKNESS)).intValue() -
      1;

    // The key is a set of both nodes and both link locations, so links between the same pair share
    // one slot entry regardless of direction; identical locations or a self-link collapse members
    // of the set.
    HashSet nodePair = new HashSet();
    nodePair.add(srcNode);
    nodePair.add(destNode);
    nodePair.add(srcLoc);
    nodePair.add(destLoc);
    Integer numLinks = null;
    int numlinks = 0;
    int previousCumulativeDescent = 0;
    int adjx = 0;
    int adjy = 0;
    // Slot 0 holds how many links of this pair have been drawn so far in this pass, slot 1 the
    // running offset on one side, slot 2 the running offset on the other side.
    Vector pairInfoVect = ((Vector)nodePairToInfoVect.get(nodePair));
    if (null != pairInfoVect) {
      numLinks = (Integer)(pairInfoVect.elementAt(0));
    } else {
      pairInfoVect = new Vector();
    }
    String[] linkLabels =
      (String[])linkD.getLinkAttribute(LinkAttribute.LABELS);
    Font labelFont = null;
    int textHeight = 0;
    int[] labelsDescent = new int[linkLabels == null ? 0 : linkLabels.length];
    int cumulativeDescent = 0;
    // Padding scales with zoom; at zoomFactor 2 it is 10 pixels between stacked labels.
    int pad = (int)Math.round(5 * zoomFactor);
    boolean drawLabel =
      ((Boolean)linkD.getLinkAttribute(LinkAttribute.DRAWLABEL)).booleanValue();
    Font new_f = null;

    FontRenderContext frc = null;

    if (drawLabel && linkLabels != null) {
      boolean antiAliasLabel =
        ((Boolean)linkD.getLinkAttribute(LinkAttribute.LABELANTIALIAS)).
        booleanValue();
      frc = new FontRenderContext(null, antiAliasLabel, true);
      Rectangle2D rect = null;
      LineMetrics lm = null;
      Font orig_f = (Font)linkD.getLinkAttribute(LinkAttribute.LABELFONT);
      // Subtracting 0.5 before rounding biases toward the smaller size; a 12 point font at zoom
      // 0.75 gives round(8.5) = 9, not 9 rounded up from 9.0 plus a half.
      int newsize = (int)Math.round(orig_f.getSize() * zoomFactor - 0.5);
      new_f = new Font(orig_f.getName(), orig_f.getStyle(), newsize);

      // calculate the cumulative descent of the labels
      for (int i = 0; i < linkLabels.length; i++) {
        rect = new_f.getStringBounds(linkLabels[i],frc);
        lm = new_f.getLineMetrics(linkLabels[i],frc);
        if (i == 0) {
          labelsDescent[i] = Math.round(lm.getDescent() + pad);
        } else {
          labelsDescent[i] =
              Math.round(labelsDescent[i - 1] + lm.getHeight());
        }
      }
    }
    // With labels off or absent the array stays empty and the descent is 0, so parallel links are
    // then spaced by pad alone.
    if (labelsDescent.length > 0) {
      cumulativeDescent = labelsDescent[labelsDescent.length - 1];
    }
    buffer.setColor((Color)linkD.getLinkAttribute(LinkAttribute.LINKCOLOR));
    // First link of a pair is drawn straight between the end points and records its own label
    // descent as the starting offset for slot 1.
    if (null == numLinks) {
      numlinks = 1;
      numLinks = new Integer(numlinks);
      if (pairInfoVect.size() > 0) {
        pairInfoVect.removeElementAt(0);
      }
      pairInfoVect.add(0, numLinks);
      pairInfoVect.add(1, new Integer(cumulativeDescent));
      nodePairToInfoVect.put(nodePair, pairInfoVect);

      //drawing a thicker link takes more work :(
      if (linkThickness < 1) {
        buffer.drawLine((int)Math.round(x1), (int)Math.round(y1),
                        (int)Math.round(x2), (int)Math.round(y2));
      } else {
        int xs[] = new int[4];
        int ys[] = new int[4];

        // The thick link is a parallelogram offset along one axis only, so its visible width is
        // the full thickness only for axis-aligned links and narrower near 45 degrees.
        if (Math.abs(y2 - y1) > Math.abs(x2 - x1)) {
          // line is more vertical than horizontal; add thickness horizontally
          xs[0] = (int)Math.round((x1 + linkThickness));
          ys[0] = (int)Math.round(y1);
          xs[1] = (int)Math.round((x2 + linkThickness));
          ys[1] = (int)Math.round(y2);
          xs[2] = (int)Math.round((x2 - linkThickness));
          ys[2] = (int)Math.round(y2);
          xs[3] = (int)Math.round((x1 - linkThickness));
          ys[3] = (int)Math.round(y1);
        } else {
          // line is more horizontal than vertical; add thickness vertically
          xs[0] = (int)Math.round(x1);
          ys[0] = (int)Math.round((y1 + linkThickness));
          xs[1] = (int)Math.round(x2);
          ys[1] = (int)Math.round((y2 + linkThickness));
          xs[2] = (int)Math.round(x2);
          ys[2] = (int)Math.round((y2 - linkThickness));
          xs[3] = (int)Math.round(x1);
          ys[3] = (int)Math.round((y1 - linkThickness));
        }
        buffer.fillPolygon(xs, ys, 4);
      }

    } else {
      // Later links between the same pair alternate sides: odd counts grow slot 2, even counts
      // grow slot 1, each by this link's label height plus a doubled pad.
      numlinks = numLinks.intValue() + 1;
      numLinks = new Integer(numlinks);
      pairInfoVect.removeElementAt(0);
      pairInfoVect.add(0, numLinks);
      previousCumulativeDescent = 0;
      pad = (int)(10 * zoomFactor);
      // odd links are offset to one side (slot 2), even links to the other (slot 1)
      if (numlinks % 2 != 0) {
        // Slot 2 does not exist until the third link, so its previous offset starts at 0 there.
        if (pairInfoVect.size() > 2) {
          previousCumulativeDescent = ((Integer)pairInfoVect.elementAt(2)).
                                      intValue();
          pairInfoVect.removeElementAt(2);
        }
        pairInfoVect.add(2,
                         new Integer(previousCumulativeDescent +
                                     cumulativeDescent + pad));
      } else {
        previousCumulativeDescent = ((Integer)pairInfoVect.elementAt(1)).
                                    intValue();
        pairInfoVect.removeElementAt(1);
        pairInfoVect.add(1,
                         new Integer(previousCumulativeDescent +
                                     cumulativeDescent + pad));
      }
      nodePairToInfoVect.put(nodePair, pairInfoVect);
      int adj = previousCumulativeDescent + cumulativeDescent + pad;
      // Even links go to the opposite side, so the offset is negated; their own label descent is
      // removed since labels sit on the near side of the curve.
      if (numlinks % 2 == 0) {
        adj -= cumulativeDescent;
        adj = (-1) * (adj);
      }
      double _x1 = x1;
      double _y1 = y1;
      double _x2 = x2;
      double _y2 = y2;
      double dx = _x2 - _x1;
      double dy = _y2 - _y1;
      // If both end points coincide, len is 0 and the offset vector becomes NaN, so such a link is
      // not drawn visibly.
      double len = Math.sqrt((dx * dx) + (dy * dy));
      dx = (dx / len) * adj;
      dy = (dy / len) * adj;
      // Swapping and negating rotates the scaled direction by 90 degrees, giving a perpendicular
      // offset of length adj from the midpoint.
      double t = dx;
      dx = -dy;
      dy = t;
      double cx = (_x2 - _x1) / 2 + _x1;
      double cy = (_y2 - _y1) / 2 + _y1;
      cx = cx + dx;
      cy = cy + dy;
      adjx = (int)Math.round(dx);
      adjy = (int)Math.round(dy);

      // double the adjustment for the control point of the curve
      boolean curve = ((Boolean)linkD.getLinkAttribute(
        LinkAttribute.CURVEMANYLINKS)).booleanValue();
      if (curve) {
        // A quadratic curve passes only halfway to its control point, so the offset is doubled to
        // make the curve's apex land at the intended distance.
        cx += dx;
        cy += dy;
        QuadCurve2D quad =
          new QuadCurve2D.Double((int)Math.round(_x1), (int)Math.round(_y1),
                                 (int)Math.round(cx), (int)Math.round(cy),
                                 (int)Math.round(_x2), (int)Math.round(_y2));
        buffer.draw(quad);
      } else {
        buffer.drawLine((int)Math.round(_x1), (int)Math.round(_y1),
                        (int)Math.round(cx), (int)Math.round(cy));
        buffer.drawLine((int)Math.round(cx), (int)Math.round(cy),
                        (int)Math.round(_x2), (int)Math.round(_y2));
      }
    }

    // a dummy source node also gets a segment between its two link points
    if (srcNode.getIsDummy()) {
      Point2D.Double linksrc = srcNode.getLinkCoords(srcLoc);
      Point2D.Double linkdest = srcNode.getLinkCoords(destLoc);

      int dx1 = (int)Math.round(linkdest.x + rootX);
      int dy1 = (int)Math.round(linkdest.y + rootY);
      int dx2 = (int)Math.round(linksrc.x + rootX);
      int dy2 = (int)Math.round(linksrc.y + rootY);

      if (linkThickness < 1) {
        buffer.drawLine(dx1, dy1, dx2, dy2);
      } else {
        int xs[] = new int[4];
        int ys[] = new int[4];

        if (Math.abs(dy2 - dy1) > Math.abs(dx2 - dx1)) {
          // line is more vertical than horizontal; add thickness horizontally
          xs[0] = dx1 + linkThickness;
          ys[0] = dy1;
          xs[1] = dx2 + linkThickness;
          ys[1] = dy2;
          xs[2] = dx2 - linkThickness;
          ys[2] = dy2;
          xs[3] = dx1 - linkThickness;
          ys[3] = dy1;
        } else {
          // line is more horizontal than vertical; add thickness vertically
          xs[0] = dx1;
          ys[0] = dy1 + linkThickness;
          xs[1] = dx2;
          ys[1] = dy2 + linkThickness;
          xs[2] = dx2;
          ys[2] = dy2 - linkThickness;
          xs[3] = dx1;
          ys[3] = dy1 - linkThickness;
        }
        buffer.fillPolygon(xs, ys, 4);
      }
    }

    boolean linkArrow = ((Boolean)linkD.getLinkAttribute(LinkAttribute.
        DRAWARROW)).
        booleanValue();
    // Link to a dummy node is never drawn with an arrow
    // If there are numerous links there is no point in drawing them with arrows
    if (linkArrow && !destNode.getIsDummy() && numlinks == 1) {
      drawLinkArrow(buffer, linkThickness + 1, (int)Math.round(x1),
                    (int)Math.round(y1), (int)Math.round(x2),
                    (int)Math.round(y2), destNode, linkD);
    }

    // draw the label of the link	
    if (drawLabel && linkLabels != null) {
      // Labels are drawn only if at least one string is non-empty.
      drawLabel = false;
      int i = 0;
      for (i = 0; i < linkLabels.length; i++) {
        if (linkLabels[i].compareTo("") != 0) {
          drawLabel = true;
        }
      }
      if (drawLabel) {
        buffer.setColor((Color)linkD.getLinkAttribute(LinkAttribute.LABELCOLOR));
        buffer.setFont(new_f);

        Rectangle2D rect = null;
        LineMetrics lm = null;

        int orig_adjy = adjy;
        int orig_adjx = adjx;

        // This value is computed but the vertical placement comes from labelsDescent instead.
        int cur_label_pos = (linkLabels.length - 1) * -1;

        boolean rotate = ((Boolean)linkD.getLinkAttribute(LinkAttribute.
            LABELROTATE)).
            booleanValue();
        boolean antiAliasLabel =
          ((Boolean)linkD.getLinkAttribute(LinkAttribute.LABELANTIALIAS)).
          booleanValue();

        if (antiAliasLabel) {
          buffer.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                                  RenderingHints.VALUE_ANTIALIAS_ON);
        } else {
          buffer.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                                  RenderingHints.VALUE_ANTIALIAS_OFF);
        }

        for (int i1 = 0; i1 < linkLabels.length; i1++) {
          rect = new_f.getStringBounds(linkLabels[i1],frc);
          lm = new_f.getLineMetrics(linkLabels[i1],frc);

          int textWidth = (int)Math.round(rect.getWidth());
          int halfTextWidth = textWidth / 2;
          int midX = (int)Math.round(((x2 - x1) / 2 + x1));
          int midY = (int)Math.round(((y2 - y1) / 2 + y1));
          midX += adjx;
          midY += adjy;
          int labelX = midX - halfTextWidth;
          // Earlier labels sit higher: the first label is raised by the stack height minus its own
          // descent, the last by only the thickness.
          int labelY =
              midY -
              Math.round(cumulativeDescent - labelsDescent[i1] + linkThickness);

          int orig_midX = midX;

          if (rotate) {
            int temp = 0;
            AffineTransform cachedTransform = null;
            cachedTransform = buffer.getTransform();
            double theta = Math.atan2(y2 - y1, x2 - x1);
            // keep the text upright
            if (theta < -Math.PI / 2 || theta > Math.PI / 2) {
              theta += Math.PI;
            }
            buffer.translate(midX, midY);
            buffer.rotate(theta);
            temp = Math.round(cumulativeDescent - labelsDescent[i1] +
                              linkThickness);
            buffer.drawString(linkLabels[i1], -halfTextWidth, -temp);
            // Restoring the saved transform keeps the translate and rotate from affecting later
            // labels and drawing.
            buffer.setTransform(cachedTransform);
          } else {
            buffer.drawString(linkLabels[i1], labelX, labelY);
          }
        }
      }
    }
  }

  /**
   * The arrowhead barbs sit 30 degrees on each side of the link direction.
   */
  double angle = Math.PI / 6;
  double[][] rotmatrix = {
    {
    Math.cos(angle), Math.sin(angle)}
    , {
    -Math.sin(angle), Math.cos(angle)}};

  /**
   * drawLinkArrow method - draws an arrow at the end of the given link.
   *
   * @param buffer
   *
   * @param thickness of the link.
   *
   * @param x1 of the tail of the arrow
   *
   * @param y1 of the tail of the arrow
   *
   * @param x2 of the head of the arrow
   *
   * @param y2 of the head of the arrow
   *
   * @param destNode into which the link is inserted.
   */
  protected void drawLinkArrow(Graphics2D buffer, int thickness, int x1, int y1,
                               int x2, int y2, LayoutNode destNode,
                               LinkDesc linkD) {
    // With an indent of 0 the back point lies at the full head length, giving a triangle; larger
    // indents pull it toward the tip.
    int arrowHeadSize =
      ((Integer)linkD.getLinkAttribute(LinkAttribute.ARROWHEADSIZE)).intValue();
    double arrowHeadDent =
      1 -
      ((Double)linkD.getLinkAttribute(LinkAttribute.ARROWHEADINDENT)).
      doubleValue();

    double _x1 = (double)x1;
    double _y1 = (double)y1;
    double _x2 = (double)x2;
    double _y2 = (double)y2;
    // The direction points from head back to tail, so adding multiples of it moves away from the
    // destination.
    double dx = _x1 - _x2;
    double dy = _y1 - _y2;
    double len = Math.sqrt((dx * dx) + (dy * dy));

    // store the unit vector in **dx** & **dy**
    dx = dx / len;
    dy = dy / len;

    double i = 0.0;

    // The link point is taken in coordinates local to the destination node, so the four tests
    // below check against the node's box from 0 to width and 0 to height.
    Point2D.Double dest = destNode.getLinkCoords((Integer)linkD.
        getLinkAttribute(LayoutManager.
                         DESTLOC), false);
    double linkx = dest.x;
    double linky = dest.y;
    double hit = 0.0;

    double zoomFactor = destNode.getLayoutNodeContainer().getZoomFactor();
    double destNodeWidth = destNode.getLayoutNodeDesc().
                           getMeasurement(NodeDesc.MEASUREMENT_FULL_WIDTH, zoomFactor, Boolean.FALSE);
    double destNodeHeight = destNode.getLayoutNodeDesc().
                            getMeasurement(NodeDesc.MEASUREMENT_FULL_HEIGHT, zoomFactor, Boolean.FALSE);
    boolean movedBack = false;

    // Figure out if the head of the arrow went pass the node...
    // ...and move it back here then:

    i = -linkx / dx;
    hit = linky + i * dy;
    if (i > 0.0 && hit >= 0.0 && hit <= destNodeHeight) {
      _x2 = _x2 + dx * i;
      _y2 = _y2 + dy * i;
      movedBack = true;
    }

    if (!movedBack) {
      i = -linky / dy;
      hit = linkx + i * dx;
      if (i > 0.0 && hit >= 0.0 && hit <= destNodeWidth) {
        _x2 = _x2 + dx * i;
        _y2 = _y2 + dy * i;
        movedBack = true;
      }
    }

    if (!movedBack) {
      i = (destNodeWidth - linkx) / dx;
      hit = linky + i * dy;
      if (i > 0.0 && hit >= 0.0 && hit <= destNodeHeight) {
        _x2 = _x2 + dx * i;
        _y2 = _y2 + dy * i;
        movedBack = true;
      }
    }

    if (!movedBack) {
      i = (destNodeHeight - linky) / dy;
      hit = linkx + i * dx;
      if (i > 0.0 && hit >= 0.0 && hit <= destNodeWidth) {
        _x2 = _x2 + dx * i;
        _y2 = _y2 + dy * i;
        movedBack = true;
      }
    }

    //  unit vector times the size of the arrowhead
    dx = (arrowHeadSize + 2 * thickness) * dx;
    dy = (arrowHeadSize + 2 * thickness) * dy;

    //  scaled vector rotated by +angle
    double rot1x = (rotmatrix[0][0] * dx) + (rotmatrix[0][1] * dy);
    double rot1y = (rotmatrix[1][0] * dx) + (rotmatrix[1][1] * dy);

    //  scaled vector rotated by -angle
    double rot2x = (rotmatrix[0][0] * dx) + (rotmatrix[1][0] * dy);
    double rot2y = (rotmatrix[0][1] * dx) + (rotmatrix[1][1] * dy);

    int p1x = (int)Math.round(_x2);
    int p1y = (int)Math.round(_y2);
    int p2x = (int)Math.round(_x2 + rot1x);
    int p2y = (int)Math.round(_y2 + rot1y);
    int p3x = (int)Math.round(_x2 + rot2x);
    int p3y = (int)Math.round(_y2 + rot2y);
    int p4x = (int)Math.round(_x2 + (arrowHeadDent * dx));
    int p4y = (int)Math.round(_y2 + (arrowHeadDent * dy));

    int[] xs = new int[4];

    int[] ys = new int[4];

    // Vertices go tip, barb, indent point, barb, so the polygon is concave when an indent is set.
    xs[0] = p1x;
    ys[0] = p1y;
    xs[1] = p2x;
    ys[1] = p2y;
    xs[2] = p4x;
    ys[2] = p4y;
    xs[3] = p3x;
    ys[3] = p3y;

    buffer.fillPolygon(xs, ys, 4);
  }

  ////////////////////////////////////////////////////////////////////////////////
  //
  //   Algorithm public Methods
  ////////////////////////////////////////////////////////////////////////////////

  /**
   * drawNode method.
   *
   * @param buffer to draw into
   *
   * @param nodeId node to draw
   *
   * @param lnodeC
   *
   * @param offsetX
   *
   * @param offsetY
   *
   * @param zoomFactor
   */
  public void drawNode(Graphics2D buffer, Object nodeId,
                       LayoutNodeContainer lnodeC, int offsetX, int offsetY,
                       double zoomFactor) {
    // Node drawing uses the topology-wide antialias setting, which may differ from the per-link
    // setting left behind by link drawing.
    if (((Boolean)graphD.getTopologyAttribute(TopologyAttribute.ANTIALIAS)).
        booleanValue()) {
      buffer.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                              RenderingHints.VALUE_ANTIALIAS_ON);
    } else {
      buffer.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                              RenderingHints.VALUE_ANTIALIAS_OFF);
    }

    buffer.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS,
                            RenderingHints.VALUE_FRACTIONALMETRICS_ON);

    LayoutNode n = (LayoutNode)(lnodeC.getVizData().get(nodeId));

    // do not draw anything for a dummy node...
    if (n.getIsDummy()) {
      return;
    }

    NodeDesc nodeD = n.getLayoutNodeDesc();
    InternalDescUtil.drawNode(nodeD, buffer, offsetX, offsetY, zoomFactor);
  }

  /**
   * drawNodeContainer method.
   *
   * @param buffer to draw into
   *
   * @param rootX Offset of the absolute X coordinate of the (0,0) position of
   * the NodeSet within the buffer.
   *
   * @param rootY Offset of the absolute Y coordinate of the (0,0) position of
   * the NodeSet within the buffer.
   *
   * @param zoomFactor
   */
  public void drawNodeContainer(Graphics2D buffer, LayoutNodeContainer
                                lnodeC, int rootX, int rootY,
                                double zoomFactor) {
    if (lnodeC == null) {
      return;
    }
    buffer.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS,
                            RenderingHints.VALUE_FRACTIONALMETRICS_ON);

    // if the buffer has a clipping region then
    //  check clipping region of each node before drawing it...
    Rectangle clipRect = buffer.getClipBounds();
    boolean checkClipping = true;
    double clipRectX = 0, clipRectY = 0, clipRectWidth = 0,
        clipRectHeight = 0;
    if (clipRect == null) {
      checkClipping = false;
    } else {
      clipRectX = (double)clipRect.x;
      clipRectY = (double)clipRect.y;
      clipRectWidth = (double)clipRect.width;
      clipRectHeight = (double)clipRect.height;
    }
    // The pair table must be reset per pass; otherwise link counts and offsets from the previous
    // repaint would keep growing and push parallel links further out each time.
    nodePairToInfoVect.clear();
    Enumeration nodeEnum = lnodeC.getVizData().keys();

    // draw each link associated with a node...
    while (nodeEnum.hasMoreElements()) {
      drawLinksFromNode(buffer, nodeEnum.nextElement(), lnodeC, rootX, rootY,
                        zoomFactor);
    }

    if (((Boolean)graphD.getTopologyAttribute(TopologyAttribute.ANTIALIAS)).
        booleanValue()) {
      buffer.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                              RenderingHints.VALUE_ANTIALIAS_ON);
    } else {
      buffer.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                              RenderingHints.VALUE_ANTIALIAS_OFF);
    }

    // create a vector to add the DrawOnTop nodes to
    Vector drawNodesOnTop = new Vector();

    // now draw each node...
    nodeEnum = lnodeC.getVizData().keys();
    // Math.round on an int argument widens it to float and back, so these offsets equal rootX and
    // rootY.
    int local_nX, local_nY, local_nWidth, local_nHeight, local_rootX = Math.
        round(
            rootX),
        local_rootY = Math.round(rootY);
    while (nodeEnum.hasMoreElements()) {
      Object nodeId = nodeEnum.nextElement();
      LayoutNode n = (LayoutNode)(lnodeC.getVizData().get(nodeId));

      // do not draw anything for a dummy node...
      if (n.getIsDummy()) {
        continue;
      }

      NodeDesc nodeD = n.getLayoutNodeDesc();
      boolean drawOnTop = ((Boolean)nodeD.getNodeAttribute(NodeAttribute.
          DRAWONTOP)).
          booleanValue();
      // Draw-on-top nodes are deferred until all other nodes are drawn; they also skip the clip
      // test.
      if (drawOnTop) {
        drawNodesOnTop.addElement(n);
        continue;
      }

      local_nX = (int)Math.round(n.getCoordX());
      local_nY = (int)Math.round(n.getCoordY());
      local_nWidth = (int)Math.round(n.getLayoutNodeDesc().getMeasurement(
                                         NodeDesc.MEASUREMENT_FULL_WIDTH, zoomFactor,
                                         Boolean.FALSE));
      local_nHeight = (int)Math.round(n.getLayoutNodeDesc().getMeasurement(
                                          NodeDesc.MEASUREMENT_FULL_HEIGHT, zoomFactor,
                                          Boolean.FALSE));

      int nodeX = local_nX + local_rootX;
      int nodeY = local_nY + local_rootY;
      if (checkClipping) {
        // A node is skipped only when its box lies fully outside the clip rectangle; touching
        // edges still draw.
        if ( (nodeX + local_nWidth) < clipRectX ||
            nodeX > (clipRectWidth + clipRectX) ||
            (nodeY + local_nHeight) < clipRectY ||
            nodeY > (clipRectHeight + clipRectY)) {
          // node is not visible and does not need to be drawn, save some time...
          continue;
        }
      }

      // The node's own zoom is combined with the container zoom; a factor of 1 on either side
      // leaves the other unchanged, and both at 1 gives 1.
      if (zoomFactor == 1) {
        InternalDescUtil.drawNode(nodeD, buffer, nodeX, nodeY,
                                  n.getZoomFactor());
      } else if (n.getZoomFactor() == 1) {
        InternalDescUtil.drawNode(nodeD, buffer, nodeX, nodeY, zoomFactor);
      } else {
        InternalDescUtil.drawNode(nodeD, buffer, nodeX, nodeY,
                                  zoomFactor * n.getZoomFactor());
      }
    }

    // now draw all the nodes that are to be drawn on top...
    if (drawNodesOnTop.size() > 0) {
      Object[] drawNodesOnTopArray = drawNodesOnTop.toArray();
      for (int i = 0; i < drawNodesOnTopArray.length; i++) {
        LayoutNode n = (LayoutNode)drawNodesOnTopArray[i];
        NodeDesc nodeD = n.getLayoutNodeDesc();
        local_nX = (int)Math.round(n.getCoordX());
        local_nY = (int)Math.round(n.getCoordY());
        int nodeX = local_nX + local_rootX;
        int nodeY = local_nY + local_rootY;
        if (zoomFactor == 1) {
          InternalDescUtil.drawNode(nodeD, buffer, nodeX, nodeY,
                                    n.getZoomFactor());
        } else if (n.getZoomFactor() == 1) {
          InternalDescUtil.drawNode(nodeD, buffer, nodeX, nodeY, zoomFactor);
        } else {
          InternalDescUtil.drawNode(nodeD, buffer, nodeX, nodeY,
                                    zoomFactor * n.getZoomFactor());
        }

      }

    }

    System.currentTimeMillis();

  }

  /**
   * drawPreNodes method - this overlay draws anything which needs to be drawn
   * within the frame and "background" of the buffer
   *
   * @param buffer to draw into
   *
   * @param lnodeC
   *
   * @param rootX Offset of the absolute X coordinate of the (0,0) position of
   * the NodeSet within the buffer.
   *
   * @param rootY Offset of the absolute Y coordinate of the (0,0) position of
   * the NodeSet within the buffer.
   *
   * @param zoomFactor
   */
  public void drawPreNodes(Graphics2D buffer, LayoutNodeContainer lnodeC,
                           int rootX, int rootY, double zoomFactor) {
    // Background overlays come from the layout manager and assume graphD has been set; a null
    // descriptor throws here.
    graphD.getLayoutManager().drawBufferBeforeNodes(buffer, lnodeC, rootX, rootY,
        zoomFactor);
    return;
  }

  public void drawPostNodes(Graphics2D buffer, LayoutNodeContainer lnodeC,
                            int rootX, int rootY, double zoomFactor) {
    graphD.getLayoutManager().drawBufferAfterNodes(buffer, lnodeC, rootX, rootY,
        zoomFactor);
  }
}
