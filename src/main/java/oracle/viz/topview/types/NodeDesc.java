/*
 * Holds the rendering description of a diagram node and draws it. Values live in a properties
 * Hashtable, with one sub-table per node part, and fall back to a parent NodeDesc; LabelDesc,
 * ImageDesc and GlyphDesc read and write their attributes through the NodeDesc that owns them. A
 * node has 17 parts: indexes 0 to 8 form an inside three-by-three grid and 9 to 16 sit around the
 * outside, and each part shows one active content type. recalculateIfNeeded remeasures every
 * active part and lays out rows, columns, margins and outer space whenever the zoom, the
 * full-label flag or the callout flag changes, or a property change has set differentRecalc.
 * drawNode paints into a cached ARGB image that is rebuilt only after such a change; reads use
 * propertyCache unless noCache is set or the shared timer reports user time.
 */
package oracle.viz.topview.types;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.font.FontRenderContext;
import java.awt.font.LineBreakMeasurer;
import java.awt.font.TextAttribute;
import java.awt.font.TextLayout;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.text.AttributedCharacterIterator;
import java.text.AttributedString;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Vector;

import oracle.viz.topview.layout.LayoutManager;
import oracle.viz.topview.layout.LayoutNode;
import oracle.viz.util.DoubleDimension;

/** Container for all the node description attributes for a rendered node
 * <br/>
 * The description of the rendering for a node is stored via this
 * container.  Among others, this includes attributes such as:
 * <ul>
 *   <li>user attributes for the node</li>
 *   <li>the background color for the node</li>
 *   <li>node label</li>
 *   <li>the shape and style of the node</li>
 * </ul>
 * This class is defined at both the node level, for size, shape and behavior attributes, 
 * as well as at the nodepart level, for content attributes.
 * <br/>
 * A parent NodeDesc supplies the attribute values that are not set on this one, so
 * values only need to be set where node or nodepart values are overridden.
 *
 * */
public class NodeDesc {
    /**
     * Development logging switch; log writes each message to standard output with a class prefix.
     */
    private static final boolean debug = false;        //developer use logging
    private void log(String s) {
        System.out.println("NodeDesc: "+s);
    }
    
    /** Class to represent the label of a node
     * Labels are displayed in a node.
     * This class stores information on how to display the label of a node.
     */
    public static class LabelDesc extends ContentDesc {
         /**
          * Same development switch as the outer class; log prints the current label with each
          * message, so it reads LABEL through the owning NodeDesc.
          */
         private static final boolean debug = false;        //developer use logging
         private void log(String s) {
             System.out.println("LabelDesc('"+this.getLabelAttribute(LabelAttribute.LABEL)+"'): "+s);
         }
        /** Get the set of attributes whose values are monitored for changes*/
        public Attribute[] getCacheAttributes() {
            return cacheAttributes;
        }

        /**
         * Attributes that updatePartCache compares for each active label part; a changed value
         * object among these sets differentRecalc and differentRedraw, so the node is measured and
         * drawn again.
         */
        private static final Attribute[] cacheAttributes = new Attribute[]{LabelAttribute.ANTIALIAS, LabelAttribute.COLOR, LabelAttribute.FONT, LabelAttribute.LABEL, LabelAttribute.MINFONTSIZE, LabelAttribute.SLICE, LabelAttribute.SLICELENGTH, LabelAttribute.TRUNCATE, LabelAttribute.TRUNCLENGTH, LabelAttribute.TRUNCPOSITION,};


        /** Set content to the attribute LabelAttribute.LABEL*/
        public void setContent(Object content) {
            // Goes through setLabelAttribute, so a value of the wrong type is dropped silently and
            // a valid one clears the cached slice positions.
            setLabelAttribute(LabelAttribute.LABEL, content);
        }

        /** Get content to the attribute LabelAttribute.LABEL*/
        public Object getContent() {
            return getLabelAttribute(LabelAttribute.LABEL);
        }

        /**
         * Attributes whose change keeps slicePosAtZoom1Arr. The slice positions depend only on the
         * full label and SLICELENGTH, so colour, minimum font size and the truncation settings
         * leave them valid; any other attribute set through setLabelAttribute clears them for
         * recomputation.
         */
        private static final HashSet willNotAffectLabelBoundsAtZoom1 = new HashSet();
        static {
            willNotAffectLabelBoundsAtZoom1.add(LabelAttribute.COLOR);
               willNotAffectLabelBoundsAtZoom1.add(LabelAttribute.MINFONTSIZE);
               willNotAffectLabelBoundsAtZoom1.add(LabelAttribute.TRUNCATE);
               willNotAffectLabelBoundsAtZoom1.add(LabelAttribute.TRUNCLENGTH);
               willNotAffectLabelBoundsAtZoom1.add(LabelAttribute.TRUNCPOSITION);
       }
       /** Set the attribute for the label*/
       public void setLabelAttribute(LabelAttribute attribute, Object value) {
           // A value whose type does not suit the attribute, as judged by
           // LabelAttribute.isValidType, is ignored without an error.
           if (!LabelAttribute.isValidType(attribute, value))
                        return;
           // A part label writes into that part's sub-table. A node-level label writes into the
           // node table, where its values serve as defaults for every part of this node and,
           // through the parent chain, of the NodeDescs below it.
           if (nodePart)
                nodeD.setPartProperty(nodePartIdx, attribute, value);
           else
                nodeD.setProperty(attribute, value);
           // Setting the array to null makes the next getLabelBounds rebuild the slice positions
           // from the full label.
           if (!willNotAffectLabelBoundsAtZoom1.contains(attribute))
                        slicePosAtZoom1Arr = null;
       }

       /** Returns true only if the user had previously called setLabelAttribute() for the given attribute*/
       public boolean isExplicitlySet(LabelAttribute attribute) {
          // Checks only this NodeDesc's own table, or the part sub-table for a part label, so a
          // value inherited from the node level or a parent reports false.
          if (nodePart)
                  return nodeD.checkPartProperty(nodePartIdx, attribute);
           else
                  return nodeD.checkProperty(attribute);
       }

       /** Get the label attribute*/
       public Object getLabelAttribute(LabelAttribute attribute) {
           // Resolution follows getPartProperty or getProperty: the part table, then the node
           // table, then the parent chain, or the propertyCache copies when caching is in effect.
           if (nodePart)
                 return nodeD.getPartProperty(nodePartIdx, attribute);
           else
                 return nodeD.getProperty(attribute);
       }

       public ContentType getContentType() {
           return ContentType.LABEL;
       }

       /**
        * Owning NodeDesc and part index; nodePart false with index -1 marks the node-level default
        * label rather than one of the 17 parts.
        */
       NodeDesc nodeD = null;
       boolean nodePart = false;
       int nodePartIdx = -1;
       protected LabelDesc(NodeDesc nodeD) {
           this.nodePartIdx = -1;
           this.nodeD = nodeD;
           this.nodePart = false;
       }

       protected LabelDesc(int nodePartIdx, NodeDesc nodeD) {
           this.nodePartIdx = nodePartIdx;
           this.nodeD = nodeD;
           this.nodePart = true;
       }

       /**
        * Measured size from the last recalculate, in pixels at that zoom; getWidth and getHeight
        * return these.
        */
       boolean needRecalc;
       double width;
       double height;
       LabelDesc labelD;
       /**
        * Text measured by the last getLabelBounds, either the full label or its truncated form;
        * draw renders this string, so recalculate has to run before draw.
        */
       String lastLabel;
       /**
        * Line-break character offsets into the full label, computed once and kept until
        * setLabelAttribute clears them; an empty array means the label is not sliced.
        */
       Integer[] slicePosAtZoom1Arr = null;
       /**
        * Empty array passed to Vector.toArray only so that the result has the Integer[] type.
        */
       static Integer[] Itype = new Integer[0];
       /**
        * Always true, so getNodePartRect remeasures the label on every call.
        */
       public boolean needRecalculate() {
           return true;
       }

       /**
        * Draws lastLabel with its top-left at (x, y) and the font scaled by zoomFactor. Nothing is
        * drawn unless the scaled size is above MINFONTSIZE: an 11-point font at zoom 0.3 gives
        * 3.3, which is under the root default minimum of 4.
        */
       public void draw(Graphics2D g, int x, int y, double zoomFactor) {
            // Antialiasing is switched on in the passed Graphics2D itself when the label asks for
            // it.
            if ( ((Boolean)getLabelAttribute(LabelAttribute.ANTIALIAS)).booleanValue())
                  g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            Font orig_f = (Font)getLabelAttribute(LabelAttribute.FONT);
            float newsize = (orig_f.getSize2D()*(float)zoomFactor);
            // A zero or negative product, from a zero or negative zoom, is raised to 1 so that
            // deriveFont gets a positive size.
            if (newsize <= 0) newsize = 1;
            int minFontSize = ((Integer)this.getLabelAttribute(LabelAttribute.MINFONTSIZE)).intValue();
            if (newsize > minFontSize) {
                  Hashtable map = new Hashtable();
                  // The text background takes the node fill colour, or the highlight colour when
                  // the node is highlighted, so the text cells are painted in the same colour as
                  // the box behind them.
                  boolean highlight = ((Boolean)nodeD.getNodeAttribute(NodeAttribute.HIGHLIGHTED)).booleanValue();
                  if (highlight)
                      map.put(TextAttribute.BACKGROUND, nodeD.getNodeAttribute(NodeAttribute.HIGHLIGHTCOLOR));
                  else
                      map.put(TextAttribute.BACKGROUND, nodeD.getNodeAttribute(NodeAttribute.BACKGROUNDCOLOR));
                  // The attribute map sets no FOREGROUND, so TextLayout draws in this Graphics
                  // colour.
                  g.setColor((Color)this.getLabelAttribute(LabelAttribute.COLOR));
                  Font f = orig_f.deriveFont(newsize);
                  FontRenderContext frc = null;
                  frc = g.getFontRenderContext();
                  
                    map.put(TextAttribute.FONT, f);
                    // lastLabel comes from the last recalculate; draw relies on it and on
                    // slicePosAtZoom1Arr having been set there.
                    AttributedString str = new AttributedString(lastLabel, map);

                    AttributedCharacterIterator paragraph = str.getIterator();
                    int paragraphStart = paragraph.getBeginIndex();
                    int paragraphEnd = paragraph.getEndIndex();
                    LineBreakMeasurer lineMeasurer = new LineBreakMeasurer(paragraph, frc);
                    // An unbounded wrapping width means lines break only at the slice positions
                    // and never because of width.
                    float wrappingWidth = Float.MAX_VALUE;
                    float drawX = x;
                    // drawY tracks the baseline. It starts at the top edge, and each line adds its
                    // own ascent plus the previous line's descent and leading.
                    float drawY = y;
                    float fWidth = (float)width;
                    float dx;
                    float lastDescent = 0;
                    
                    // The measurer starts at the paragraph start, and each nextLayout advances its
                    // position until the whole label is used up.
                    lineMeasurer = new LineBreakMeasurer(paragraph, frc);
                    lineMeasurer.setPosition(paragraphStart); 
                    int idx = 0; TextLayout layout = null;
                    // One TextLayout per line: while slice positions remain, each line ends at the
                    // next position; after the last one, the rest of the label forms a single
                    // line.
                    while (lineMeasurer.getPosition() < paragraphEnd) {
                          // break the lines at the slice positions, then wrap freely
                          if (idx >= slicePosAtZoom1Arr.length)
                              layout = lineMeasurer.nextLayout(wrappingWidth);
                          else {
                              // Slice positions refer to the full label, so a position past the
                              // end of a shorter truncated label falls back to an unlimited line.
                              int charIdx = slicePosAtZoom1Arr[idx].intValue();
                              if (charIdx < lastLabel.length()) {
                                  // Spaces at the break point are kept on the ending line so the
                                  // next line does not start with them. For "hello big world" with
                                  // position 9, the space at 9 is skipped, the first line is
                                  // "hello big " (offsets 0 to 10) and the second is "world".
                                  while (lastLabel.charAt(charIdx) == ' ' && charIdx < lastLabel.length() - 1)
                                      charIdx++;
                                  // With requireNextWordBreak false, the measurer always returns a
                                  // layout that stops no later than charIdx, breaking inside a
                                  // word if it must.
                                  layout = lineMeasurer.nextLayout(wrappingWidth, charIdx, false);
                              } else
                                  layout = lineMeasurer.nextLayout(wrappingWidth);
                          }
                          drawY += layout.getAscent() + lastDescent;
                          lastDescent = layout.getDescent() + layout.getLeading();
                          dx = 0;
                          // Right-to-left lines are right-aligned within the measured label width;
                          // left-to-right lines start at x.
                          if (!layout.isLeftToRight())
                              dx = fWidth - layout.getAdvance();
                          layout.draw(g, drawX+dx, drawY);
                          idx++;
                    } // end while
             } // if (newsize > minFontSize)
        } // end draw()

        /**
         * Measures the label at zoomFactor and stores its bounds; drawFull true measures the whole
         * label, and false measures the truncated form from getDrawnLabel.
         */
        public void recalculate(double zoomFactor, boolean drawFull) {
             DoubleDimension labelBounds = this.getLabelBounds(zoomFactor, drawFull);
             width = labelBounds.getWidth();
             height = labelBounds.getHeight();
            needRecalc = false;
        } // end recalculate()

        public double getWidth() {
            return width;
        }

        public double getHeight() {
            return height;
        }

        /**
         * Returns LABEL shortened to TRUNCLENGTH characters when TRUNCATE is on and the label is
         * longer. The result keeps exactly TRUNCLENGTH characters, dots included, and an
         * unrecognised TRUNCPOSITION leaves the label whole.
         */
        private String getDrawnLabel() {
             boolean truncate = ((Boolean)getLabelAttribute(LabelAttribute.TRUNCATE)).booleanValue();
           String ret = null;
           ret = (String)this.getLabelAttribute(LabelAttribute.LABEL);
           int truncLength = ((Integer)this.getLabelAttribute(LabelAttribute.TRUNCLENGTH)).intValue();
           Integer truncPos = (Integer)this.getLabelAttribute(LabelAttribute.TRUNCPOSITION);

           // A negative TRUNCLENGTH turns truncation off. For the 16-character label
           // "abcdefghijklmnop" with TRUNCLENGTH 10, LEFT gives "abcdefg...", MIDDLE "..fghijk..",
           // RIGHT "...jklmnop" and SPLIT "abcd...nop".
           if (truncate && ret != null && truncLength > -1 && truncLength < ret.length()) {
                   String dotString = "";
                   int dotLen = 0;
                   // Dots are added only when more than three characters are kept; with a length
                   // of 0 to 3 the label is cut with no dots.
                   if (truncLength > 3) {
                       dotString = "...";
                       dotLen = 3;
                   }
                   // LEFT keeps the start: 10 - 3 = 7 characters, then the dots.
                   if (LabelAttribute.TRUNCPOSITION_SHOW_LEFT.equals(truncPos)) {
                      // ##..
                      ret = ret.substring(0, truncLength-dotLen) + dotString;
                   }
                   else if (LabelAttribute.TRUNCPOSITION_SHOW_MIDDLE.equals(truncPos)) {
                      // .##.
                      String halfDot = dotString.substring(0, (dotLen+1)/2);
                      // halfDot takes (3 + 1) / 2 = 2 dots and is placed on both sides, so the
                      // middle keeps 10 - 4 = 6 characters; with no dots, halfDot is empty.
                      int halfLen = halfDot.length();
                      int runlength = truncLength-2*halfLen;
                      // The kept run is centred on the label: startindex = 16 / 2 - 6 / 2 = 5,
                      // which keeps offsets 5 to 10, "fghijk".
                      int startindex = ((ret.length()/2)-(runlength/2));
                      ret = halfDot + ret.substring(startindex, startindex+runlength) + halfDot;
                   } else if (LabelAttribute.TRUNCPOSITION_SHOW_RIGHT.equals(truncPos)) {
                      // ..##
                      ret = dotString + ret.substring(ret.length()-truncLength+dotLen);
                   } else if (LabelAttribute.TRUNCPOSITION_SHOW_SPLIT.equals(truncPos)) {
                      // #..#
                      int runlength = (truncLength-dotLen)/2;
                      // SPLIT keeps (10 - 3) / 2 = 3 characters at the end and the remaining 10 -
                      // 3 - 3 = 4 at the start; an odd remainder goes to the start.
                      int runstart = truncLength-dotLen-runlength;
                      int runend = ret.length()-runlength;
                      ret = ret.substring(0, runstart) + dotString + ret.substring(runend);
                   }
           } // if (truncate)
           return ret;
        }

        /**
         * Measures the label the way draw lays it out: one line per slice segment, with the width
         * of the widest line advance and the height of all lines' ascent, descent and leading
         * added together.
         */
        private DoubleDimension getLabelBounds(double zoomFactor, boolean drawFull) {
           String nodeLabel = null;
           double width = 0.0;
           double height = 0.0;
           
           // drawFull is true for a highlighted node when recalculateIfNeeded picks its default,
           // so a highlighted node shows the whole label.
           if (drawFull)
              nodeLabel = (String)getLabelAttribute(LabelAttribute.LABEL);
           else
              nodeLabel = getDrawnLabel();
           // Stored for draw; an empty label measures 0 by 0 and skips the slicing work.
           lastLabel = nodeLabel;
           if (lastLabel.length() <= 0)
              return new DoubleDimension(0.0, 0.0);

           boolean slice = (((Boolean)this.getLabelAttribute(LabelAttribute.SLICE))).booleanValue();
           Font orig_f = (Font)getLabelAttribute(LabelAttribute.FONT);
           // With SLICE off the label forms one unlimited line; with it on, positions are built
           // only when none are cached.
           if (!slice)
              slicePosAtZoom1Arr = new Integer[0];
           else if (slicePosAtZoom1Arr == null) {
                 // Positions are taken from the full label rather than the truncated one, so both
                 // drawFull modes share them.
                 String fullLabel = (String)this.getLabelAttribute(LabelAttribute.LABEL);
                 int wrappingWidth = ((Integer)this.getLabelAttribute(LabelAttribute.SLICELENGTH)).intValue();
                 Vector slicePosVect = new Vector();
                 for (int i = wrappingWidth; i < fullLabel.length(); i += wrappingWidth)
                    slicePosVect.addElement(new Integer(i));
                 slicePosAtZoom1Arr = (Integer[]) slicePosVect.toArray(Itype);

                 // slice at the last space before the slice length where there is one
                 slicePosVect = new Vector();
                 // The break goes at the last space inside each run of SLICELENGTH characters, or
                 // at the run end when the run has no such space. For "hello big world" with
                 // length 13, spaces are seen at 5 and 9, the count reaches 13 at index 13, and
                 // the break goes at 9.
                 int wrappingWidthCounter = 0;
                 int lastSpaceIdx = -1;
                 for (int i = 0; i < fullLabel.length(); i++) {
                       // When the count reaches the slice length, a break is recorded; after a
                       // space break, the scan restarts just past that space, so the next run
                       // begins with the following word.
                       if (wrappingWidthCounter == wrappingWidth) {
                           if (lastSpaceIdx != -1) {
                               slicePosVect.addElement(new Integer(lastSpaceIdx));
                                i = lastSpaceIdx+1;
                                lastSpaceIdx = -1;
                           } else
                               slicePosVect.addElement(new Integer(i));
                            wrappingWidthCounter = 0;
                        }
                        // A space at the first position of a run, where the count is 0, is not
                        // taken as a break point.
                        if (fullLabel.charAt(i) == ' ' && wrappingWidthCounter > 0)
                           lastSpaceIdx = i;
                        wrappingWidthCounter++;
                } // for
                slicePosAtZoom1Arr = (Integer[])slicePosVect.toArray(Itype);
          } // if (slice)
          // The font scaling and the unbounded wrap width match draw, so the measured size matches
          // what draw renders.
          float newsize = (orig_f.getSize2D()*(float)zoomFactor);
          if (newsize <= 0) newsize = 1;
          int minFontSize = ((Integer)this.getLabelAttribute(LabelAttribute.MINFONTSIZE)).intValue();
          
          Font f = orig_f.deriveFont(newsize);
          FontRenderContext frc = null;

          boolean antialias = ((Boolean)this.getLabelAttribute(LabelAttribute.ANTIALIAS)).booleanValue();
          // Measuring uses an identity-transform context with the label's antialias setting and no
          // fractional metrics, rather than the Graphics of a screen.
          frc = new FontRenderContext(null, antialias, false); 
            Hashtable map = new Hashtable();
            map.put(TextAttribute.FONT, f);
            AttributedString str = new AttributedString(lastLabel, map);
            AttributedCharacterIterator paragraph = str.getIterator();
            int paragraphStart = paragraph.getBeginIndex();
            int paragraphEnd = paragraph.getEndIndex();
            LineBreakMeasurer lineMeasurer = new LineBreakMeasurer(paragraph, frc);
            float wrappingWidth = Float.MAX_VALUE;

            lineMeasurer = new LineBreakMeasurer(paragraph, frc);
            lineMeasurer.setPosition(paragraphStart);

            int idx = 0;
            float ascent = 0;
            float descent = 0;
            float leading = 0;
            TextLayout layout = null;
            // Same line-splitting loop as draw, including the space skip at each break, so both
            // produce the same lines.
            while (lineMeasurer.getPosition() < paragraphEnd) {
                if (idx >= slicePosAtZoom1Arr.length)
                          layout = lineMeasurer.nextLayout(wrappingWidth);
                else {
                    int charIdx = slicePosAtZoom1Arr[idx].intValue();
                     if (charIdx < lastLabel.length()) {
                                  while (lastLabel.charAt(charIdx) == ' ' && charIdx < lastLabel.length() - 1)
                                      charIdx++;
                                  layout = lineMeasurer.nextLayout(wrappingWidth, charIdx, false);
                    } else
                                  layout = lineMeasurer.nextLayout(wrappingWidth);
                 }
                 ascent = layout.getAscent();
                 descent = layout.getDescent();
                 leading = layout.getLeading(); 
                 // When all three metrics report exactly 1 and the scaled font is at or under
                 // MINFONTSIZE, where draw shows nothing, the line is sized as a newsize square
                 // and height is assigned rather than added to.
                 if (ascent == 1 && descent == 1 && leading == 1 && newsize <= minFontSize) {
                    height = newsize;
                    width = Math.max(width, newsize);
                 } else {
                     // Normal lines stack: the height grows by each line's full line height, and
                     // the width keeps the widest advance.
                     height += ascent+descent+leading;
                     width = Math.max(width, layout.getAdvance());
                 }
                 idx++;
          } // end while
        return new DoubleDimension(width, height);
    } // end getLabelBounds()
    } // end LabelDesc
        
/** Container to represent the graphical content of a node, as opposed to label or glyph
 * This class provides a means for adding an image to the node.
 * */
    public static class ImageDesc extends ContentDesc {
            /**
             * Owning NodeDesc and part index, as in LabelDesc; nodePart false routes attribute
             * access to node-level properties.
             */
            boolean nodePart = false;
              NodeDesc nodeD = null;
              int nodePartIdx = -1;
             private static final boolean debug = false;        //developer use logging
             private void log(String s) {
                 System.out.println("ImageDesc: "+s);
             }

        public Attribute[] getCacheAttributes() {
            return cacheAttributes;
        }
        /**
         * IMAGE is the only value updatePartCache compares for an image part.
         */
        private static final Attribute[] cacheAttributes = new Attribute[]{ImageAttribute.IMAGE};

        /**
         * Goes through setImageAttribute, so a value that fails ImageAttribute.isValidType is
         * dropped silently.
         */
        public void setContent(Object content) {
            setImageAttribute(ImageAttribute.IMAGE, content);
        }

        public Object getContent() {
            return getImageAttribute(ImageAttribute.IMAGE);
        }

        public ContentType getContentType() {
            return ContentType.IMAGE;
        }

        public void setImageAttribute(ImageAttribute attribute, Object value) {
            if (!ImageAttribute.isValidType(attribute, value))
                return;
            if (nodePart)
                nodeD.setPartProperty(nodePartIdx, attribute, value);
            else
                nodeD.setProperty(attribute, value);
        }

        /**
         * Checks only this NodeDesc's own table or part sub-table and ignores inherited values.
         */
        public boolean isExplicitlySet(ImageAttribute attribute) {
            if (nodePart)
                  return nodeD.checkPartProperty(nodePartIdx, attribute);
            else
                  return nodeD.checkProperty(attribute);
        }
        
        public Object getImageAttribute(ImageAttribute attribute) {
            if (nodePart) {
                  return nodeD.getPartProperty(nodePartIdx, attribute);
            } else
                  return nodeD.getProperty(attribute);
        }

        /**
         * Size in pixels: recalculate stores the zoomed size here, and draw writes the source
         * image's own size here while drawing.
         */
        int imageWidth;
        int imageHeight;
        boolean needRecalc;
        protected ImageDesc(int nodePartIdx, NodeDesc nodeD) {
             this.nodePartIdx = nodePartIdx;
             this.nodeD = nodeD;
             nodePart = true;
        }

        protected ImageDesc(NodeDesc nodeD) {
             this.nodePartIdx = -1;
             this.nodeD = nodeD;
             this.nodePart = false;
        }

        /**
         * Always true, so each getNodePartRect call remeasures the image.
         */
        public boolean needRecalculate() {
             return true;
        }

        /**
         * Scales the whole image into a rectangle with its top-left at (x, y); a 40 by 20 image at
         * zoom 1.5 fills 60 by 30 pixels. The null observers mean no notification for an image
         * that is still loading.
         */
        public void draw(Graphics2D buffer, int x, int y, double zoomFactor) {
             Image image = (Image)getImageAttribute(ImageAttribute.IMAGE);
             
             imageWidth = Math.round(image.getWidth(null));
             imageHeight = Math.round(image.getHeight(null));
             
            int zoomedWidth = (int)(Math.round(imageWidth * zoomFactor));
            int zoomedHeight = (int)(Math.round(imageHeight * zoomFactor));
            int rightX = x+zoomedWidth;
            int bottomY = y+zoomedHeight;
            buffer.drawImage(image, x, y, rightX, bottomY, 0, 0, imageWidth, imageHeight, null);
       }
    
       /**
        * Stores the zoomed and rounded image size for layout; the IMAGE attribute must hold an
        * Image, as the cast requires.
        */
       public void recalculate(double zoomFactor, boolean drawFull) {
            Image image = (Image)getImageAttribute(ImageAttribute.IMAGE);
            imageWidth = (int)(Math.round (image.getWidth(null) * zoomFactor));
            imageHeight = (int)(Math.round (image.getHeight(null) * zoomFactor));
          
            needRecalc = false;
        }

        public double getWidth() {
            return imageWidth;
        }

        public double getHeight() {
            return imageHeight;
        }
    }// end ImageDesc
    
    /** Container to represent the glyph content of a node, as opposed to label or image 
     * This class provides a glyph for a node.
     * 
     * */
    public static class GlyphDesc extends ContentDesc {
         private static final boolean debug = false;        //developer use logging
         private void log(String s) {
             System.out.println("GlyphDesc: "+s);
         }

         /**
          * The part index decides which way a pointed glyph points; -1 marks the node-level
          * descriptor.
          */
         int nodePartIdx = -1;
         boolean nodePart = false;
         NodeDesc nodeD;
        /** Get the set of attributes whose values are monitored for changes*/
        public Attribute[] getCacheAttributes() {
            return cacheAttributes;
        }
        /**
         * GLYPH and COLOR are the values updatePartCache compares for a glyph part.
         */
        private static final Attribute[] cacheAttributes = new Attribute[]{GlyphAttribute.GLYPH,   GlyphAttribute.COLOR};

        /** Set content to the attribute GlyphAttribute.GLYPH*/
        public void setContent(Object content) {
            setGlyphAttribute(GlyphAttribute.GLYPH, content);
        }

        public Object getContent() {
            return getGlyphAttribute(GlyphAttribute.GLYPH);
        }

        public ContentType getContentType() {
            return ContentType.GLYPH;
        }

        /** Returns true only if the user had previously called setGlyphAttribute() for the given attribute*/
        public boolean isExplicitlySet(GlyphAttribute attribute) {
         if (nodePart)
                  return nodeD.checkPartProperty(nodePartIdx, attribute);
           else
                  return nodeD.checkProperty(attribute);
        }
        
        /** Set the attribute for the glyph*/
        public void setGlyphAttribute(GlyphAttribute attribute, Object value) {
            // A value of the wrong type is ignored silently; unlike labels, glyphs keep no cached
            // state that needs resetting.
            if (!GlyphAttribute.isValidType(attribute, value))
                return;
            if (nodePart)
                nodeD.setPartProperty(nodePartIdx, attribute, value);
            else
                nodeD.setProperty(attribute, value);
        }
        
        public Object getGlyphAttribute(GlyphAttribute attribute) {
            if (nodePart) {
                  return nodeD.getPartProperty(nodePartIdx, attribute);
            } else
                  return nodeD.getProperty(attribute);
        }

        /**
         * Zoomed glyph size and its integer halves and thirds, set by recalculate and used as
         * drawing offsets; a 9-pixel side gives a half of 4 and a third of 3.
         */
        int width;
        int height;
        int halfWidth;
        int halfHeight;
        int thirdWidth;
        int thirdHeight;
        boolean needRecalc;
        protected GlyphDesc(int nodePartIdx, NodeDesc nodeD) {
             this.nodeD = nodeD;
             this.nodePartIdx = nodePartIdx;
             nodePart = true;
        }

        protected GlyphDesc(NodeDesc nodeD) {
             this.nodeD = nodeD;
             this.nodePartIdx = -1;
             this.nodePart = false;
        }

        public boolean needRecalculate() {
             return true;
        }

        /**
         * Draws the glyph with its top-left at (x, y) in COLOR; a side that recalculate collapsed
         * to 0 means nothing is drawn. FILLEDBOX fills width-1 by height-1, the same size as the
         * EMPTYBOX outline.
         */
        public void draw(Graphics2D buffer, int x, int y, double zoomFactor) {
             if (width <= 0 || height <= 0) return;
             
             Integer glyphType = (Integer)getGlyphAttribute(GlyphAttribute.GLYPH);
             if (!GlyphAttribute.GLYPH_NONE.equals(glyphType)) {
                 buffer.setColor((Color)this.getGlyphAttribute(GlyphAttribute.COLOR));
                  // Plus is a box outline with a cross inset 2 pixels from each side; minus leaves
                  // out the vertical bar.
                  if (GlyphAttribute.GLYPH_PLUS.equals(glyphType)) {
                     buffer.drawRect(x, y, width-1, height-1);
                     buffer.drawLine(x+halfWidth, y+2, x+halfWidth, y+height-3);
                     buffer.drawLine(x+2, y+halfHeight, x+width-3, y+halfHeight);
                  } else if (GlyphAttribute.GLYPH_MINUS.equals(glyphType)) {
                     buffer.drawRect(x, y, width-1, height-1);
                     buffer.drawLine(x+2, y+halfHeight, x+width-3, y+halfHeight);
                  } else if (GlyphAttribute.GLYPH_POINTEDPLUS.equals(glyphType)) {
                       // Outer parts 9 to 16 map back to their inside direction by subtracting
                       // LOCATION_OUTER, so outer east 11 becomes 3; the node-level index -1
                       // matches no case and draws nothing.
                       int location = nodePartIdx;
                    if (location > LOCATION_OUTER)
                        location = location-LOCATION_OUTER;
                       switch (location) {
                           // At the centre, a pointed plus looks the same as the plain plus.
                           case NodeDesc.LOCATION_CENTER:
                                          buffer.drawRect(x, y, width-1, height-1);
                                          buffer.drawLine(x+halfWidth, y+2, x+halfWidth, y+height-3);
                                          buffer.drawLine(x+2, y+halfHeight, x+width-3, y+halfHeight);
                                          break;
                           // Pointing up: a base across the lower two thirds, joined by two
                           // diagonals to an apex at the top middle, with the cross drawn inside
                           // the base. For a 12-pixel height the third is 4, so the sides run from
                           // 11 up to 4.
                           case NodeDesc.LOCATION_NORTH:
                                          // pointing up
                                          buffer.drawLine(x+0, y+height-1, x+0, y+height-thirdHeight*2);
                                          buffer.drawLine(x+0, y+height-1, x+width-1, y+height-1);
                                          buffer.drawLine(x+width-1, y+height-1, x+width-1, y+height-thirdHeight*2);
                                          buffer.drawLine(x+0, y+height-thirdHeight*2, x+halfWidth, y+0);
                                          buffer.drawLine(x+width-1, y+height-thirdHeight*2, x+halfWidth, y+0);
                                          buffer.drawLine(x+2, y+height-thirdHeight-1, x+width-3, y+height-thirdHeight-1);
                                          buffer.drawLine(x+halfWidth, y+height-3, x+halfWidth, y+height+1-thirdHeight*2);
                                          break;
                           // All three eastern positions point right: the base fills the left two
                           // thirds, and the tip meets the right edge at mid-height.
                           case NodeDesc.LOCATION_NORTHEAST: case NodeDesc.LOCATION_EAST: case NodeDesc.LOCATION_SOUTHEAST:
                                          // pointing right
                                          buffer.drawLine(x+0, y+0, x+thirdWidth*2-1, y+0);
                                          buffer.drawLine(x+0, y+0, x+0, y+height-1);
                                          buffer.drawLine(x+0, y+height-1, x+thirdWidth*2-1, y+height-1);
                                          buffer.drawLine(x+thirdWidth*2-1, y+0, x+width-1, y+halfHeight);
                                          buffer.drawLine(x+thirdWidth*2-1, y+height-1, x+width-1, y+halfHeight);
                                          buffer.drawLine(x+thirdWidth, y+2, x+thirdWidth, y+height-3);
                                          buffer.drawLine(x+2, y+halfHeight, x+-2+thirdWidth*2, y+halfHeight); 
                                       break;
                              // Pointing down mirrors the upward shape, with the base in the upper
                              // two thirds and the apex at the bottom middle.
                              case NodeDesc.LOCATION_SOUTH:
                                          // pointing down
                                          buffer.drawLine(x+0, y+0, x+0, y+thirdHeight*2-1);
                                          buffer.drawLine(x+0, y+0, x+width-1, y+0);
                                          buffer.drawLine(x+width-1, y+0, x+width-1, y+thirdHeight*2-1);
                                          buffer.drawLine(x+0, y+thirdHeight*2-1, x+halfWidth, y+height-1);
                                          buffer.drawLine(x+width-1, y+thirdHeight*2-1, x+halfWidth, y+height-1);
                                          buffer.drawLine(x+2, y+thirdHeight, x+width-3, y+thirdHeight);
                                          buffer.drawLine(x+halfWidth, y+2, x+halfWidth, y+-2+thirdHeight*2); 
                                          break;
                              // The western positions point left, mirroring the right-pointing
                              // shape.
                              case NodeDesc.LOCATION_SOUTHWEST: case NodeDesc.LOCATION_WEST: case NodeDesc.LOCATION_NORTHWEST:
                                          // pointing left
                                          buffer.drawLine(x+width-1, y+0, x+width-thirdWidth*2, y+0);
                                          buffer.drawLine(x+width-1, y+0, x+width-1, y+height-1);
                                          buffer.drawLine(x+width-1, y+height-1, x+width-thirdWidth*2, y+height-1);
                                          buffer.drawLine(x+width-thirdWidth*2, y+0, x+0, y+halfHeight);
                                          buffer.drawLine(x+width-thirdWidth*2, y+height-1, x+0, y+halfHeight);
                                          buffer.drawLine(x+width-thirdWidth-1, y+2, x+width-thirdWidth-1, y+height-3);
                                          buffer.drawLine(x+width-3, y+halfHeight, x+width+1-thirdWidth*2, y+halfHeight); 
                                          break;
                                      } // switch (location)
                  } else if (GlyphAttribute.GLYPH_POINTEDMINUS.equals(glyphType)) {
                     // Pointed minus uses the same outlines as pointed plus but draws only the
                     // crossbar inside the base.
                     int location = nodePartIdx;
                     if (location > LOCATION_OUTER)
                          location = location-LOCATION_OUTER;
                       switch (location) {
                           case NodeDesc.LOCATION_CENTER:
                                            buffer.drawRect(x, y, width-1, height-1);
                                            buffer.drawLine(x+2, y+halfHeight, x+width-3, y+halfHeight);
                                            break;
                           case NodeDesc.LOCATION_NORTH:
                                            // pointing up
                                            buffer.drawLine(x+0, y+height-1, x+0, y+height-thirdHeight*2);
                                            buffer.drawLine(x+0, y+height-1, x+width-1, y+height-1);
                                            buffer.drawLine(x+width-1, y+height-1, x+width-1, y+height-thirdHeight*2);
                                            buffer.drawLine(x+0, y+height-thirdHeight*2, x+halfWidth, y+0);
                                            buffer.drawLine(x+width-1, y+height-thirdHeight*2, x+halfWidth, y+0);
                                            buffer.drawLine(x+2, y+height-thirdHeight-1, x+width-3, y+height-thirdHeight-1);
                                            break;
                           case NodeDesc.LOCATION_NORTHEAST: case NodeDesc.LOCATION_EAST: case NodeDesc.LOCATION_SOUTHEAST:
                                            // pointing right
                                            buffer.drawLine(x+0, y+0, x+thirdWidth*2-1, y+0);
                                            buffer.drawLine(x+0, y+0, x+0, y+height-1);
                                            buffer.drawLine(x+0, y+height-1, x+thirdWidth*2-1, y+height-1);
                                            buffer.drawLine(x+thirdWidth*2-1, y+0, x+width-1, y+halfHeight);
                                            buffer.drawLine(x+thirdWidth*2-1, y+height-1, x+width-1, y+halfHeight);
                                             buffer.drawLine(x+2, y+halfHeight, x+-2+thirdWidth*2, y+halfHeight); 
                                             break;
                                  case NodeDesc.LOCATION_SOUTH:
                                              // pointing down
                                              buffer.drawLine(x+0, y+0, x+0, y+thirdHeight*2-1);
                                              buffer.drawLine(x+0, y+0, x+width-1, y+0);
                                              buffer.drawLine(x+width-1, y+0, x+width-1, y+thirdHeight*2-1);
                                              buffer.drawLine(x+0, y+thirdHeight*2-1, x+halfWidth, y+height-1);
                                              buffer.drawLine(x+width-1, y+thirdHeight*2-1, x+halfWidth, y+height-1);
                                              buffer.drawLine(x+2, y+thirdHeight, x+width-3, y+thirdHeight);
                                              break;
                                  case NodeDesc.LOCATION_SOUTHWEST: case NodeDesc.LOCATION_WEST: case NodeDesc.LOCATION_NORTHWEST:
                                              // pointing left
                                              buffer.drawLine(x+width-1, y+0, x+width-thirdWidth*2, y+0);
                                              buffer.drawLine(x+width-1, y+0, x+width-1, y+height-1);
                                              buffer.drawLine(x+width-1, y+height-1, x+width-thirdWidth*2, y+height-1);
                                              buffer.drawLine(x+width-thirdWidth*2, y+0, x+0, y+halfHeight);
                                              buffer.drawLine(x+width-thirdWidth*2, y+height-1, x+0, y+halfHeight);
                                              buffer.drawLine(x+width-3, y+halfHeight, x+width+1-thirdWidth*2, y+halfHeight);
                                              break;
                                      }
                  } else if (GlyphAttribute.GLYPH_EMPTYBOX.equals(glyphType))
                     buffer.drawRect(x, y, width-1, height-1);
                  else if (GlyphAttribute.GLYPH_FILLEDBOX.equals(glyphType))
                     buffer.fillRect(x, y, width-1, height-1);
             }
       } // draw()

        /**
         * Sizes the glyph for zoomFactor: a 9 by 9 base, stretched to 12 along the pointing axis
         * for pointed glyphs at non-centre parts, then scaled and rounded.
         */
        public void recalculate(double zoomFactor, boolean drawFull) {
            width = 9;
            height = 9;
            Integer glyphType = (Integer)getGlyphAttribute(GlyphAttribute.GLYPH);
             if (GlyphAttribute.GLYPH_NONE.equals(glyphType)) {
                 width = 0;
                 height = 0;
                  return;
            }
            // The direction comes from the part index as in draw; the centre and the node level
            // keep a square size.
            if (GlyphAttribute.GLYPH_POINTEDPLUS.equals(glyphType) || 
                 GlyphAttribute.GLYPH_POINTEDMINUS.equals(glyphType)) {
               int location = nodePartIdx;
               if (location > LOCATION_OUTER)
                   location = location-LOCATION_OUTER;
               switch (location) {
                  case NodeDesc.LOCATION_NORTH: case NodeDesc.LOCATION_SOUTH:
                             height = 12;
                             break;
                  case NodeDesc.LOCATION_NORTHEAST: case NodeDesc.LOCATION_EAST: case NodeDesc.LOCATION_SOUTHEAST: case NodeDesc.LOCATION_SOUTHWEST: case NodeDesc.LOCATION_WEST: case NodeDesc.LOCATION_NORTHWEST:
                             width = 12;
                             break;
               }
            }
            // At zoom 1.5, an east-pointing glyph becomes 18 by round(13.5) = 14.
            width = (int)Math.round((double)width * zoomFactor);
            height = (int)Math.round((double)height * zoomFactor);
 
            // Sides under 5 pixels collapse to 0 so that draw skips the glyph: 9 at zoom 0.5
            // rounds to 5 and stays, while at zoom 0.4 it rounds to 4 and becomes 0.
            if (width < 5) width = 0;
            if (height < 5) height = 0;
          
            // Integer division rounds down, so a 14-pixel side gives a half of 7 and a third of 4.
            halfWidth = (width/2);
            halfHeight = (height/2);
            thirdWidth = width/3;
            thirdHeight = height/3;
           
            needRecalc = false;
        } // recalculate

       public double getWidth() {
            return width;
        }

        public double getHeight() {
            return height;
        }
    } // end GlyphDesc

    /**
     * Source for any value this NodeDesc lacks; null makes this a root, which the constructor
     * fills through setDefaults.
     */
    NodeDesc parentNodeDesc = null;
    /**
     * When true, reads always go through properties and the parent chain instead of propertyCache.
     */
    boolean noCache = false;
    
    /**
     Constant to indicate the content location is inside the node.
    */
    public static final boolean LOCATION_INSIDE = true;
    /**
     Constant to indicate the content location is outside the node.
    */
    public static final boolean LOCATION_OUTSIDE = false;

   /**
     Constant to indicate the content location is undefined
   */
   public static final int LOCATION_NONE = -1;
   
    /**
       Constant to indicate the content location is the center.
    */
    public static final int LOCATION_CENTER = 0;
    /**
     Constant to indicate the content location is north.
    */
    public static final int LOCATION_NORTH = LOCATION_CENTER+1;
    /**
     Constant to indicate the content location is northeast.
    */
    public static final int LOCATION_NORTHEAST = LOCATION_CENTER+2;
    /**
     Constant to indicate the content location is east.
    */
    public static final int LOCATION_EAST = LOCATION_CENTER+3;
    /**
     Constant to indicate the content location is southeast.
    */
    public static final int LOCATION_SOUTHEAST = LOCATION_CENTER+4;
    /**
     Constant to indicate the content location is south.
    */
    public static final int LOCATION_SOUTH = LOCATION_CENTER+5;
    /**
     Constant to indicate the content location is southwest.
    */
    public static final int LOCATION_SOUTHWEST = LOCATION_CENTER+6;
    /**
     Constant to indicate the content location is west.
    */
    public static final int LOCATION_WEST = LOCATION_CENTER+7;
    /**
       Constant to indicate the content location is northwest.
    */
    public static final int LOCATION_NORTHWEST = LOCATION_CENTER+8;
    
    /**
     The offset of outer locations.
    */
    public static final int LOCATION_OUTER = 0+8;

   /**
     Constructs a new NodeDesc with the given parent NodeDesc.
   */
   public NodeDesc(NodeDesc parentNodeDesc) {
        this(parentNodeDesc, false);
   }

   /**
    * Only a root NodeDesc with no parent receives the built-in defaults; a child stores only its
    * own overrides and inherits the rest.
    */
   public NodeDesc(NodeDesc parentNodeDesc, boolean noCache) {
         this.parentNodeDesc = parentNodeDesc;
         this.noCache = noCache;
         if (this.parentNodeDesc == null) {
            setDefaults();
         }
   }

   /**
    * Built-in defaults of a root: a light grey rectangle with a drop shadow, not highlighted,
    * every part empty, and label and glyph defaults stored at node level.
    */
   protected void setDefaults() {
           Color c = new Color(240,240,240);
           // Setting the background also sets the drop shadow and outline to its darker shade, so
           // those two have to be set after the background if they are to differ from it.
           setNodeAttribute(NodeAttribute.BACKGROUNDCOLOR, c);
           setNodeAttribute(NodeAttribute.HIGHLIGHTCOLOR, new Color(0, 204, 255));
           setNodeAttribute(NodeAttribute.SHAPE, NodeAttribute.SHAPE_RECT);
           setNodeAttribute(NodeAttribute.STYLE, NodeAttribute.STYLE_DROP_SHADOW);
           setNodeAttribute(NodeAttribute.HIGHLIGHTED, Boolean.FALSE);
           setNodeAttribute(NodeAttribute.DRAWONTOP, Boolean.FALSE);
           setNodeAttribute(LayoutManager.CALLOUT_LN_FOR_DIMS, Boolean.FALSE);
           // Stored in the node table, EMPTY is the active content every part reads until it sets
           // its own, because part lookups fall back to node-level values.
           setNodeAttribute(ACTIVE_NODEPART, ContentType.EMPTY);
           // A stored last zoom of 0.0 differs from any positive zoom, so the first
           // recalculateIfNeeded call sees a change.
           setNodeAttribute(LASTZOOM, new Double(0.0));

           // createDesc true makes node-level descriptors; their setters write into the node
           // table, so these label settings act as defaults for every part label.
           LabelDesc labelD = (LabelDesc)_getContentDescriptor(ContentType.LABEL, LOCATION_NONE, true);
           labelD.setLabelAttribute(LabelAttribute.COLOR, new Color(0,0,0));
           labelD.setLabelAttribute(LabelAttribute.FONT, new Font("Lucida Sans Regular", Font.BOLD, 11));
           labelD.setLabelAttribute(LabelAttribute.SLICELENGTH, new Integer(13));
           labelD.setLabelAttribute(LabelAttribute.TRUNCLENGTH, new Integer(30));
           labelD.setLabelAttribute(LabelAttribute.TRUNCPOSITION, LabelAttribute.TRUNCPOSITION_SHOW_LEFT);
           labelD.setLabelAttribute(LabelAttribute.TRUNCATE, Boolean.TRUE);
           // SLICE on with SLICELENGTH 13 breaks labels into lines of about 13 characters,
           // preferring the last space; TRUNCLENGTH 30 shortens labels that are not drawn in full
           // to 30 characters, keeping the start.
           labelD.setLabelAttribute(LabelAttribute.SLICE, Boolean.TRUE); 
           labelD.setLabelAttribute(LabelAttribute.ANTIALIAS, Boolean.TRUE); 
           labelD.setLabelAttribute(LabelAttribute.MINFONTSIZE, new Integer(4)); 

           // Only the glyph colour gets a default; the glyph type itself is not set here.
           GlyphDesc glyphD = (GlyphDesc)_getContentDescriptor(ContentType.GLYPH, LOCATION_NONE, true);
           glyphD.setGlyphAttribute(GlyphAttribute.COLOR, new Color(0, 0, 0));
    }

    /**
        Set a property for a specific node attribute.
        @param attribute NodeAttribute that is associated with a property

        @param value The property object.
    */
    public void setNodeAttribute(NodeAttribute attribute, Object value) {
           // A value of the wrong type is ignored silently; setProperty marks the node for
           // recalculation and redraw.
           if (!NodeAttribute.isValidType(attribute, value))
                 return;
           setProperty(attribute, value);
           // The shadow and outline are derived from darker() of the background; a null background
           // passes null on to both.
           if (attribute == NodeAttribute.BACKGROUNDCOLOR) {
                Color c = null;
                if (value != null)
                      c = ((Color)value).darker();
                setNodeAttribute(NodeAttribute.DROPSHADOWCOLOR, c);
                setNodeAttribute(NodeAttribute.OUTLINECOLOR, c);
        }
    }

    /** Returns true only if the user had previously called setNodeAttribute() for the given attribute*/
    public boolean isExplicitlySet(NodeAttribute attribute) {
         // Checks this NodeDesc's own table only, so a parent's value or a built-in default
         // reports false.
         return checkProperty(attribute);
    }

    /**
         Get a property for a specific node attribute that has been set.
         @see #setNodeAttribute
         @param attribute Which attribute of the node to
         get a property for.
     @return The property object or null if none found.
    */
      public Object getNodeAttribute(NodeAttribute attribute) {
             // Resolves through the parent chain or through the cache; see getProperty.
             return getProperty(attribute);
      }

      public ContentDesc getContentDescriptor(ContentType contentType) {
           // Centre part; the boolean LOCATION_INSIDE sits in the createDesc slot, which part
           // lookups do not use, so the descriptor is created on first request.
           return _getContentDescriptor(contentType, LOCATION_CENTER, LOCATION_INSIDE);
      }

    public ContentDesc getContentDescriptor(ContentType contentType, int location, boolean inside) {
            // Unlike the other location-taking methods, this one also accepts LOCATION_NONE, which
            // reaches the node-level descriptor. An outside non-centre location shifts by
            // LOCATION_OUTER, so outside east 3 becomes part 11.
            if (location < LOCATION_NONE || location > LOCATION_OUTER)
                return  null;
            if (!inside && location > LOCATION_CENTER)
                location += LOCATION_OUTER;
            return _getContentDescriptor(contentType, location, LOCATION_INSIDE);
     }

     /**
      * Content descriptors are stored as properties keyed by their ContentType, in the node table
      * for LOCATION_NONE and in the part's sub-table otherwise; neither lookup consults parents.
      * createDesc matters only at node level: a missing part descriptor is always created and
      * stored.
      */
     protected ContentDesc _getContentDescriptor(ContentType contentType, int partIdx, boolean createDesc) {
            // Content types whose canCreateDesc is false have no descriptor, and callers receive
            // null.
            if (!contentType.canCreateDesc())
                  return null;

            ContentDesc desc = null;
            if (partIdx == LOCATION_NONE) {
                // getPropertyNoDefault skips the parent chain, so each NodeDesc gets descriptors
                // of its own, which write into its own tables.
                desc = (ContentDesc)getPropertyNoDefault(contentType);
                if (desc == null && createDesc) {
                      desc = contentType.createInstance(this);
                      setProperty(contentType, desc);
                }
            } else {
               desc = (ContentDesc)getPartPropertyNoDefault(partIdx, contentType);
               if (desc == null) {
                      desc = contentType.createInstance(partIdx, this);
                      // setPartProperty writes the part table and, outside user time, its cache
                      // copy.
                      setPartProperty(partIdx, contentType, desc);
               }
            }
            return desc;
    }

    public Object getNodeContent(ContentType contentType) {
           // Reads the centre part; looking up content still creates an empty descriptor for the
           // part when none exists.
           return _getNodeContent(contentType, LOCATION_CENTER);
    }
    
    public Object getNodeContent(ContentType contentType, int location, boolean inside) {
        // The accepted range is LOCATION_CENTER to LOCATION_OUTER; an outside non-centre location
        // is shifted into the outer part range.
        if (location < LOCATION_CENTER || location > LOCATION_OUTER)
                return  null;
        if (!inside && location > LOCATION_CENTER)
                location += LOCATION_OUTER;
        return _getNodeContent(contentType, location);
    }
    
    /**
     * Returns the descriptor's content, such as the label text or the image, or null when the type
     * has no descriptor.
     */
    protected Object _getNodeContent(ContentType contentType, int partIdx) {
          ContentDesc desc = _getContentDescriptor(contentType, partIdx, false);
          if (desc == null)
              return null;
          return desc.getContent();
    }

   public void setNodeContent(ContentType contentType, Object content) {
          // Setting content also makes that type the active content of the centre part.
          _setNodeContent(contentType, content, LOCATION_CENTER, true);
   }

   public void setNodeContent(ContentType contentType, Object content, int location, boolean inside) {
          if (location < LOCATION_CENTER || location > LOCATION_OUTER)
                   return;
          if (!inside && location > LOCATION_CENTER)
                   location += LOCATION_OUTER;
          _setNodeContent(contentType, content, location, true);
    }
     
    /**
     * Creates the descriptor if needed, stores the content through it and, when setActive is true,
     * switches the part to show this type.
     */
    protected void _setNodeContent(ContentType contentType, Object content, int partIdx, boolean setActive) {
          ContentDesc desc = _getContentDescriptor(contentType, partIdx, true);
          if (desc == null)
                    return;
          desc.setContent(content);
          if (setActive)
                    _setActiveNodeContent(contentType, partIdx);
    }

    public ContentType getActiveNodeContent() {
          return _getActiveNodeContent(LOCATION_CENTER);
    }
    
    public ContentType getActiveNodeContent(int location, boolean inside) {
         if (location < LOCATION_CENTER || location > LOCATION_OUTER)
                 return  null;
         if (!inside && location > LOCATION_CENTER)
                 location += LOCATION_OUTER;
         return _getActiveNodeContent(location);
    }

    protected ContentType _getActiveNodeContent(int partIdx) {
          // The value may be inherited: getPartProperty falls back to the node table, which holds
          // EMPTY by default on a root, and then to the parents.
          ContentType contentType = (ContentType)getPartProperty(partIdx, ACTIVE_NODEPART);
          return contentType;
    }

    /**
    Set active content type for the node.
    @param contentType One of the following values: Label, Glyph, Image.
    @see #getActiveNodeContent
    @see #getNodeContent
    @see #setNodeContent
    */
    public void setActiveNodeContent(ContentType contentType) {
          _setActiveNodeContent(contentType, LOCATION_CENTER);
    }

      public void setActiveNodeContent(ContentType contentType, int location, boolean inside) {
            if (location < LOCATION_CENTER || location > LOCATION_OUTER)
                   return;
            if (!inside && location > LOCATION_CENTER)
                   location += LOCATION_OUTER;
            _setActiveNodeContent(contentType, location);
      }
      
      protected void _setActiveNodeContent(ContentType contentType, int partIdx) {
          // DEFAULT removes the part's own choice so the inherited active type shows through; any
          // other type is stored on the part.
          if (contentType == ContentType.DEFAULT)
               setPartProperty(partIdx, ACTIVE_NODEPART, null);
                  else
               setPartProperty(partIdx, ACTIVE_NODEPART, contentType);
      }
     
  /**
    Set an application specific property with a specific key.
  @param key The key for the property that can be used later to retrieve
  the property.
  @param value The value for the property or null to remove the property.
  @see #getUserAttribute
  @see #removeUserAttribute
  */
  public void setUserAttribute(Object key, Object value) {
      // User attributes share the properties table with node attributes, so a key equal to an
      // attribute key replaces that value. Unlike setProperty, this neither touches propertyCache
      // nor sets the change flags; null removes the entry.
      if (value == null)
           properties.remove(key);
     else  
           properties.put(key, value);
  }

  /**
     Remove an application specific property with a specific key.
  @param key The key for the property to remove.
  @see #setUserAttribute
  @see #getUserAttribute
  */
  public void removeUserAttribute(Object key) {
        properties.remove(key);
  }

  /**
    Get an application specific property with a specific key.
    
  @param key The key for the property to retrieve.
  @return The property that has been set by setUserAttribute that had
  matching key.
  @see #setUserAttribute
  @see #removeUserAttribute
  */
  public Object getUserAttribute(Object key) {
       // walk up the chain of NodeDesc's to look for properties.
    Object ret = properties.get(key);
    // Each level is read straight from properties and never from propertyCache, so the result does
    // not depend on the timer.
    if (ret == null && parentNodeDesc != null)
          ret = parentNodeDesc.getUserAttribute(key);
    return ret;
  }

  /**
   * Returns the part's bounds in node coordinates at zoomFactor, or null for an out-of-range
   * location or an inactive part; outside locations are shifted as elsewhere.
   */
  public Rectangle2D.Double getNodePartRect(int location, boolean inside, double zoomFactor) {
       if (location < LOCATION_CENTER || location > LOCATION_OUTER)
              return  null;
       if (!inside && location > LOCATION_CENTER)
              location += LOCATION_OUTER;
       return _getNodePartRect(location, zoomFactor);
  }
  
  public Rectangle2D.Double getNodePartRect(int partIdx, double zoomFactor) {
        return _getNodePartRect(partIdx, zoomFactor);
  }
 
  /**
   * Inside parts are centred in their grid cell and outside parts are placed around the node box,
   * using the grid and size fields from the last NodeDesc.recalculate; those fields must be
   * current for this zoom, for example after getMeasurement.
   */
  protected Rectangle2D.Double _getNodePartRect(int partIdx, double zoomFactor) {
           ContentType cType = _getActiveNodeContent(partIdx);
           if (cType == null || cType == ContentType.EMPTY)
                   return null;
            
          // Measured as the last layout drew it, so a truncated label keeps its truncation here.
          Boolean drawFull = (Boolean)getProperty(LASTDRAWFULL);
          ContentDesc contentD = _getContentDescriptor(cType, partIdx, true);
          // needRecalculate is always true for the descriptors here, so the part is remeasured at
          // zoomFactor; with no stored LASTDRAWFULL, the full label is measured.
          if (contentD.needRecalculate())
                contentD.recalculate(zoomFactor, drawFull == null || drawFull.booleanValue());
          
          Rectangle2D.Double rect = null;
          double x = 0;
          double y = 0;
          
          double width = contentD.getWidth();
          double height = contentD.getHeight();
          // Indexes 0 to 8 are inside parts: column 1 is west, column 2 the middle and column 3
          // east; row 1 is north, row 2 the middle and row 3 south.
          if (partIdx <= LOCATION_NORTHWEST) {
            switch (partIdx) {
              // Centre content 50 wide in a 60-wide middle column that starts at xCol2 = 2 sits at
              // x = 2 + 5 = 7.
              case NodeDesc.LOCATION_CENTER:
                    x = xCol2;
                    y = yRow2;
                    x += (maxWidthCol2-width)/2.0;
                    y += (maxHeightRow2-height)/2.0;
                    break;
              case NodeDesc.LOCATION_NORTH:
                    x = xCol2;
                    y = yRow1;
                    x += (maxWidthCol2-width)/2.0;
                    y += (maxHeightRow1-height)/2.0;
                    break;
              case NodeDesc.LOCATION_NORTHEAST:
                          x = xCol3;
                          y = yRow1;
                          x += (maxWidthCol3-width)/2.0;
                          y += (maxHeightRow1-height)/2.0;
                          break;
              case NodeDesc.LOCATION_EAST:
                          x = xCol3;
                          y = yRow2;
                          x += (maxWidthCol3-width)/2.0;
                          y += (maxHeightRow2-height)/2.0;
                          break;
              case NodeDesc.LOCATION_SOUTHEAST:
                          x = xCol3;
                          y = yRow3;
                          x += (maxWidthCol3-width)/2.0;
                          y += (maxHeightRow3-height)/2.0;
                          break;
              case NodeDesc.LOCATION_SOUTH:
                          x = xCol2;
                          y = yRow3;
                          x += (maxWidthCol2-width)/2.0;
                          y += (maxHeightRow3-height)/2.0;
                          break;
              case NodeDesc.LOCATION_SOUTHWEST:
                          x = xCol1;
                          y = yRow3;
                          x += (maxWidthCol1-width)/2.0;
                          y += (maxHeightRow3-height)/2.0;
                          break;
              case NodeDesc.LOCATION_WEST:
                          x = xCol1;
                          y = yRow2;
                          x += (maxWidthCol1-width)/2.0;
                          y += (maxHeightRow2-height)/2.0;
                          break;
              case NodeDesc.LOCATION_NORTHWEST:
                          x = xCol1;
                          y = yRow1;
                          x += (maxWidthCol1-width)/2.0;
                          y += (maxHeightRow1-height)/2.0;
                          break;
             }
          } else {
                 // Outer parts sit just outside the this.width by this.height box: north and south
                 // are centred, east and west sit at mid-height, and the corners are placed
                 // diagonally; the top row is lifted one extra pixel.
                 partIdx = partIdx-NodeDesc.LOCATION_OUTER;
                 switch (partIdx) {
                      case NodeDesc.LOCATION_NORTH:
                           x = (this.width-width)/2.0;
                           y = -height-1.0;
                           break;
                       case NodeDesc.LOCATION_NORTHEAST:
                            x = this.width;
                            y = -height-1.0;
                            break;
                        case NodeDesc.LOCATION_EAST:
                                 x = this.width;
                                 y = (this.height-height)/2.0;
                                 break;
                        case NodeDesc.LOCATION_SOUTHEAST:
                              x = this.width;
                              y = this.height;
                                 break;
                        case NodeDesc.LOCATION_SOUTH:
                              x = (this.width-width)/2.0;
                              y = this.height;
                                 break;
                      case NodeDesc.LOCATION_SOUTHWEST:
                                 x = -width;
                                  y = this.height;
                                 break;
                      case NodeDesc.LOCATION_WEST:
                                 x = -width;
                                  y = (this.height-height)/2.0;
                                 break;
                      case NodeDesc.LOCATION_NORTHWEST:
                                 // The outer north-west corner uses rounded sizes and is shifted
                                 // one pixel to the right.
                                 x = 0 - (int)Math.round(width)+1;
                                 y = 0 - (int)Math.round(height)-1;
                                 break;
                      }
          }
        return new Rectangle2D.Double(x, y, width, height);  
  }
  
          /**
           * One key per part index, 0 to 16; properties and propertyCache map each key to that
           * part's own Hashtable of values.
           */
          protected static NodeAttribute[] nodePartPropKeys = new NodeAttribute[]{
                                        new NodeAttribute("PART_C"),
                                               new NodeAttribute("PART_N"), new NodeAttribute("PART_NE"), new NodeAttribute("PART_E"),
                                           new NodeAttribute("PART_SE"), new NodeAttribute("PART_S"), new NodeAttribute("PART_SW"),
                                           new NodeAttribute("PART_W"), new NodeAttribute("PART_NW"),
                                           new NodeAttribute("PART_O_N"), new NodeAttribute("PART_O_NE"), new NodeAttribute("PART_O_E"),
                                           new NodeAttribute("PART_O_SE"), new NodeAttribute("PART_O_S"), new NodeAttribute("PART_O_SW"),
                                           new NodeAttribute("PART_O_W"), new NodeAttribute("PART_O_NW")
                                       };
                                     
            
         /**
          * Keys for internal bookkeeping: the zoom, full-drawing and callout flags of the last
          * recalculation, the active content, and the arrays of active inside and outside part
          * indexes.
          */
         protected static NodeAttribute LASTDRAWFULL = new NodeAttribute("LastDrawFull"); 
         protected static NodeAttribute LASTZOOM = new NodeAttribute("LastZoom");
         protected static NodeAttribute LASTCALLOUTTOLN = new NodeAttribute("LASTCALLOUTTOLN");
         protected static NodeAttribute ACTIVE_NODEPART = new NodeAttribute("ActiveNodePart");
         protected static NodeAttribute ACTIVE_INSIDE_LOCATIONS = new NodeAttribute("ActiveInsideLocations");
         protected static NodeAttribute ACTIVE_OUTSIDE_LOCATIONS = new NodeAttribute("ActiveOutsideLocations");
         
          /**
           * Fixed pixel margins and spacing that are not scaled by zoom, so a node's padding stays
           * 2 pixels at any zoom.
           */
          double leftMargin = 2;
          double rightMargin = 2;
          double topMargin = 2;
          double bottomMargin = 2;
          double innerSpacingWidth = 1;
          double innerSpacingHeight = 1;
          /**
           * Box size from the last recalculate, and the rounded copies used for drawing.
           */
          double width = 0;
          double height = 0;
          int intWidth = 0;
          int intHeight = 0;
          /**
           * Box size plus the space needed by outer content; the cached image has this size.
           */
          double fullWidth = 0;
          double fullHeight = 0;
          int intFullWidth = 0;
          int intFullHeight = 0;
          /**
           * Left edges of the three inner columns and tops of the three rows, relative to the box
           * top-left, followed by their widths and heights.
           */
          double xCol1 = 0;
          double xCol2 = 0;
          double xCol3 = 0;
          double yRow1 = 0;
          double yRow2 = 0;
          double yRow3 = 0;
          double maxWidthCol1 = 0;
          double maxWidthCol2 = 0;
          double maxWidthCol3 = 0;
          double maxHeightRow1 = 0;
          double maxHeightRow2 = 0;
          double maxHeightRow3 = 0;
          /**
           * Space that outer content needs beyond each edge of the box.
           */
          double outerLeftSpace = 0;
          double outerRightSpace = 0;
          double outerTopSpace = 0;
          double outerBottomSpace = 0;
  /**
   * Inflation factor for ovals: adding this share of the size on each side makes the oval √2 times
   * as wide and high as the content box, so the ellipse passes through the box corners, since 1/2
   * + 1/2 = 1.
   */
  private static final double OVAL_MULT = (Math.sqrt(2.0) - 1.0) / 2.0;
  /**
   * Lays out the node at zoomFactor from part sizes already measured by recalculateIfNeeded, which
   * also stores the active-location arrays read here; calloutToLN_bool asks the layout node for a
   * minimum width.
   */
  protected void recalculate(double zoomFactor, boolean calloutToLN_bool) {
            // These locals shadow the fields of the same names; the fields are written only once
            // this pass is complete.
            double maxWidthCol1 = 0.0;
            double maxWidthCol2 = 0.0;
            double maxWidthCol3 = 0.0;
            double maxHeightRow1 = 0.0;
            double maxHeightRow2 = 0.0;
            double maxHeightRow3 = 0.0;
            double outerLeftSpace = 0.0;
            double outerRightSpace = 0.0;
            double outerTopSpace = 0.0;
            double outerBottomSpace = 0.0;

               boolean drawFull = ((Boolean)getNodeAttribute(NodeAttribute.HIGHLIGHTED)).booleanValue(); 
               // find max width and heights for each row
               int[] activeLocations = (int[])getPropertyNoDefault(ACTIVE_INSIDE_LOCATIONS);
               // Each inside part widens its column and heightens its row; cells share these
               // maxima, so NORTH and SOUTH content share the middle column's width.
               for (int i = 0; i < activeLocations.length; i++) {
                     int activeLoc = activeLocations[i];           
                     ContentType cType = _getActiveNodeContent(activeLoc);
                     ContentDesc contentD = _getContentDescriptor(cType, activeLoc, true);

                     if (activeLoc == LOCATION_CENTER) {
                          maxWidthCol2 = Math.max(maxWidthCol2, contentD.getWidth());
                          maxHeightRow2 = Math.max(maxHeightRow2, contentD.getHeight());
                    } else if (activeLoc == LOCATION_NORTH) {
                          maxWidthCol2 = Math.max(maxWidthCol2, contentD.getWidth());
                          maxHeightRow1 = Math.max(maxHeightRow1, contentD.getHeight());
                    } else if (activeLoc == LOCATION_NORTHEAST) {
                          maxWidthCol3 = Math.max(maxWidthCol3, contentD.getWidth());
                          maxHeightRow1 = Math.max(maxHeightRow1, contentD.getHeight());
                    } else if (activeLoc == LOCATION_EAST) {
                          maxWidthCol3 = Math.max(maxWidthCol3, contentD.getWidth());
                          maxHeightRow2 = Math.max(maxHeightRow2, contentD.getHeight());
                    } else if (activeLoc == LOCATION_SOUTHEAST) {
                          maxWidthCol3 = Math.max(maxWidthCol3, contentD.getWidth());
                          maxHeightRow3 = Math.max(maxHeightRow3, contentD.getHeight());
                    } else if (activeLoc == LOCATION_SOUTH) {
                          maxWidthCol2 = Math.max(maxWidthCol2, contentD.getWidth());
                          maxHeightRow3 = Math.max(maxHeightRow3, contentD.getHeight());
                    } else if (activeLoc == LOCATION_SOUTHWEST) {
                          maxWidthCol1 = Math.max(maxWidthCol1, contentD.getWidth());
                          maxHeightRow3 = Math.max(maxHeightRow3, contentD.getHeight());
                    } else if (activeLoc == LOCATION_WEST) {
                          maxWidthCol1 = Math.max(maxWidthCol1, contentD.getWidth());
                          maxHeightRow2 = Math.max(maxHeightRow2, contentD.getHeight());
                    } else if (activeLoc == LOCATION_NORTHWEST) {
                          maxWidthCol1 = Math.max(maxWidthCol1, contentD.getWidth());
                          maxHeightRow1 = Math.max(maxHeightRow1, contentD.getHeight());
                    }
               } // for

            // Columns with no content take no space, and spacing goes only between present
            // columns. With only centre content 50 wide, innerWidth = 2 + 50 + 2 = 54 and xCol2 =
            // 2.
            double innerWidth = leftMargin;
            boolean first = true;
            if (maxWidthCol1 > 0) {
                 first = false;
                 xCol1 = innerWidth;
                 innerWidth += maxWidthCol1;

            }
            if (maxWidthCol2 > 0) {
                   if (!first)
                              innerWidth += innerSpacingWidth;
                        else
                                first = false;
                   xCol2 = innerWidth;
                   innerWidth += maxWidthCol2;
            }
            if (maxWidthCol3 > 0) {
                  if (!first)
                          innerWidth += innerSpacingWidth;
                  xCol3 = innerWidth;
                  innerWidth += maxWidthCol3;
            }
            innerWidth += rightMargin;

            double innerHeight = topMargin;
            first = true;
            if (maxHeightRow1 > 0) {
                first = false;
                yRow1 = innerHeight;
                innerHeight += maxHeightRow1;
            }
            if (maxHeightRow2 > 0) {
                      if (!first)
                            innerHeight += innerSpacingHeight;
                    else
                            first = false;
                    yRow2 = innerHeight;
                    innerHeight += maxHeightRow2;
            }
            if (maxHeightRow3 > 0) {
                          if (!first)
                               innerHeight += innerSpacingHeight;
                          yRow3 = innerHeight;
                          innerHeight += maxHeightRow3;
            }
            innerHeight += bottomMargin;
            Integer nodeStyle = (Integer)getNodeAttribute(NodeAttribute.STYLE);
            Integer nodeShape = (Integer)getNodeAttribute(NodeAttribute.SHAPE);
                  // == compares Integer references, so only the NodeAttribute constant objects
                  // themselves match. The drop shadow adds 2 pixels each way, making the example
                  // 56 by 20; _draw takes the 2 back off for the box.
                  if (nodeStyle == NodeAttribute.STYLE_DROP_SHADOW) {
                      innerWidth += 2;
                      innerHeight += 2;
                  }
                  // Oval inflation shifts every cell by the added margin: for 56 by 20, about 11.6
                  // on each side horizontally and 4.1 vertically, giving roughly 79.2 by 28.3.
                  if (nodeShape == NodeAttribute.SHAPE_OVAL) {
                      double adjustWidth = innerWidth * OVAL_MULT;
                      double adjustHeight = innerHeight * OVAL_MULT;
                      xCol1 += adjustWidth;
                      xCol2 += adjustWidth;
                      xCol3 += adjustWidth;
                      yRow1 += adjustHeight;
                      yRow2 += adjustHeight;
                      yRow3 += adjustHeight;
                      innerWidth = innerWidth + adjustWidth + adjustWidth;
                      innerHeight = innerHeight + adjustHeight + adjustHeight;
                  }

          // the layout node may ask for a minimum width
          double minimumWidth = -1;
          // The width reported by the layout node stored under LAYOUTNODE acts as a minimum node
          // width.
          if (calloutToLN_bool) {
              LayoutNode ln = (LayoutNode)getNodeAttribute(LayoutManager.LAYOUTNODE);
              if (ln == null) {
                                  Throwable t = new Throwable();
                                      t.fillInStackTrace();
                                  t.printStackTrace(System.out);
             }
              DoubleDimension d = ln.getNodeDims(zoomFactor);
              minimumWidth = d.getWidth();
          }
           // A lone column moves by half the extra width, which centres it; otherwise a middle
           // column moves by half, an east column by all of it, and a west column stays. A 54-wide
           // node without a shadow, a minimum of 80 and only centre content moves xCol2 from 2 to
           // 15.
           if (minimumWidth > innerWidth) {
                  double extraSpace = minimumWidth - innerWidth;
                  int countCols = 0;
                  boolean col1 = maxWidthCol1 > 0;
                  boolean col2 = maxWidthCol2 > 0;
                  boolean col3 = maxWidthCol3 > 0;
                  if (col1) countCols++;
                  if (col2) countCols++;
                  if (col3) countCols++;
                  if (countCols == 1) {
                     extraSpace = extraSpace/2;
                     if (col1) {
                          xCol1 += extraSpace;
                      } else if (col2) {
                                 xCol2 += extraSpace;
                      } else if (col3)
                                 xCol3 += extraSpace;
                  } else if (countCols == 2) {
                     // With two columns, one of them the middle: the middle moves by half, and an
                     // east column moves by the full extra while a west column stays; west plus
                     // east moves only the east column.
                     if (col2) { 
                            extraSpace = extraSpace/2;
                            xCol2 += extraSpace;
                            if (col3)
                               xCol3 = (xCol3 + extraSpace) + extraSpace;
                     } else
                          xCol3 += extraSpace;
                  } else if (countCols == 3){ 
                     extraSpace = extraSpace/2;
                     xCol2 += extraSpace;
                     xCol3 = (xCol3 + extraSpace) + extraSpace;
                  }
                  innerWidth = minimumWidth;
           }
           // Publishes the column and row maxima for getNodePartRect and _draw.
           this.maxWidthCol1 = maxWidthCol1;
           this.maxWidthCol2 = maxWidthCol2;
           this.maxWidthCol3 = maxWidthCol3 ;
           this.maxHeightRow1 = maxHeightRow1;
           this.maxHeightRow2 = maxHeightRow2;
           this.maxHeightRow3 = maxHeightRow3;

            // Outer parts 9 to 16; subtracting LOCATION_OUTER from the index gives the direction.
            activeLocations = (int[])getPropertyNoDefault(ACTIVE_OUTSIDE_LOCATIONS);
            for (int i = 0; i < activeLocations.length; i++) {
                               int activeLoc = activeLocations[i];    
                               ContentType cType = _getActiveNodeContent(activeLoc);
                               ContentDesc contentD = _getContentDescriptor(cType, activeLoc, true);
                               activeLoc = activeLoc-NodeDesc.LOCATION_OUTER;
                               double tempDim;
                               // Outer north content wider than the box spills evenly to both
                               // sides: a 60-wide label over a 40-wide box needs 10 on each side.
                               if (activeLoc == LOCATION_NORTH) {
                                    outerTopSpace = Math.max(outerTopSpace, contentD.getHeight());
                                    tempDim = contentD.getWidth();
                                    // Compared against this pass's width, written to this.width
                                    // only below.
                                    if (tempDim > innerWidth) {
                                           tempDim = (tempDim-innerWidth)/2.0;
                                           outerLeftSpace = Math.max(outerLeftSpace, tempDim);
                                           outerRightSpace = Math.max(outerRightSpace, tempDim);
                                    }
                               } else if (activeLoc == LOCATION_NORTHEAST) {
                                           outerTopSpace = Math.max(outerTopSpace, contentD.getHeight());
                                           outerRightSpace = Math.max(outerRightSpace, contentD.getWidth());
                               } else if (activeLoc == LOCATION_EAST) {
                                           outerRightSpace = Math.max(outerRightSpace, contentD.getWidth());
                                           // East and west content taller than the box spills
                                           // evenly above and below, just as north and south
                                           // content spills sideways.
                                           tempDim = contentD.getHeight();
                                           if (tempDim > innerHeight) {
                                                tempDim = (tempDim-innerHeight)/2.0;
                                                outerTopSpace = Math.max(outerTopSpace, tempDim);
                                                outerBottomSpace = Math.max(outerBottomSpace, tempDim);
                                           }
                               } else if (activeLoc == LOCATION_SOUTHEAST) {
                                           outerBottomSpace = Math.max(outerBottomSpace, contentD.getHeight());
                                           outerRightSpace = Math.max(outerRightSpace, contentD.getWidth());
                               } else if (activeLoc == LOCATION_SOUTH) {
                                           outerBottomSpace = Math.max(outerBottomSpace, contentD.getHeight());
                                           tempDim = contentD.getWidth();
                                           if (tempDim > innerWidth) {
                                               tempDim = (tempDim-innerWidth)/2.0;
                                               outerLeftSpace = Math.max(outerLeftSpace, tempDim);
                                               outerRightSpace = Math.max(outerRightSpace, tempDim);
                                           }
                               } else if (activeLoc == LOCATION_SOUTHWEST) {
                                           outerBottomSpace = Math.max(outerBottomSpace, contentD.getHeight());
                                           outerLeftSpace = Math.max(outerLeftSpace, contentD.getWidth());
                               } else if (activeLoc == LOCATION_WEST) {
                                           outerLeftSpace = Math.max(outerLeftSpace, contentD.getWidth());
                                           tempDim = contentD.getHeight();
                                           if (tempDim > innerHeight) {
                                               tempDim = (tempDim-innerHeight)/2.0;
                                               outerTopSpace = Math.max(outerTopSpace, tempDim);
                                               outerBottomSpace = Math.max(outerBottomSpace, tempDim);
                                            }
                               } else if (activeLoc == LOCATION_NORTHWEST) {
                                           outerTopSpace = Math.max(outerTopSpace, contentD.getHeight());
                                               outerLeftSpace = Math.max(outerLeftSpace, contentD.getWidth());
                               }                       
           } // for
           this.outerLeftSpace = outerLeftSpace;
           this.outerRightSpace = outerRightSpace;
           this.outerTopSpace = outerTopSpace;
           this.outerBottomSpace = outerBottomSpace;
           // The box size excludes outer content and the full size adds it; the rounded ints drive
           // the drawing.
           width = innerWidth;
           height = innerHeight;
           intWidth = (int)Math.round(width);
           intHeight = (int)Math.round(height);
           
           fullWidth = innerWidth + outerLeftSpace + outerRightSpace;
           fullHeight = innerHeight + outerTopSpace + outerBottomSpace;
           intFullWidth = (int)Math.round(fullWidth);
           intFullHeight = (int)Math.round(fullHeight);
      
   } // recalculate()
 
   /**
    * Last rendered image of the node with its outer content; drawNode rebuilds it after any
    * recalculation or when the redraw flag is set.
    */
   BufferedImage _cache = null;
   /**
    * Selectors for getMeasurement: widths are 0 to 3 and heights 4 to 7.
    */
   public static final int MEASUREMENT_WIDTH = 0;
   public static final int MEASUREMENT_FULL_WIDTH = 1;
   public static final int MEASUREMENT_OUTER_WEST_WIDTH = 2;
   public static final int MEASUREMENT_OUTER_EAST_WIDTH  = 3;

   public static final int MEASUREMENT_HEIGHT = 4;
   public static final int MEASUREMENT_FULL_HEIGHT = 5;
   public static final int MEASUREMENT_OUTER_NORTH_HEIGHT = 6;
   public static final int MEASUREMENT_OUTER_SOUTH_HEIGHT = 7;

   /**
    * Draws the node with its box top-left at (leftX, topY). Outer content at negative offsets fits
    * in the cached image because the box is painted inside it at (outerLeftSpace, outerTopSpace)
    * and the image is placed that far up and to the left.
    */
   protected void drawNode(Graphics2D buffer, int leftX, int topY, double zoomFactor) {
           int leftSpace;
           int topSpace;
            // Null flags use the node's own HIGHLIGHTED and CALLOUT_LN_FOR_DIMS values.
            // differentRedraw also catches a recalculation done earlier by getMeasurement, which
            // leaves that flag set.
            if (recalculateIfNeeded(zoomFactor, null, null) || differentRedraw) {
                   leftSpace = (int)Math.round(outerLeftSpace);
                   topSpace = (int)Math.round(outerTopSpace);

                   // A fresh image for each rebuild, sized to the full node; BufferedImage
                   // requires both sizes to be at least 1.
                   _cache = new BufferedImage(intFullWidth, intFullHeight, BufferedImage.TYPE_INT_ARGB);
                   Graphics2D buf = _cache.createGraphics();
                   // the node is drawn as smoothly as the buffer it lands in
                   buf.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                                        buffer.getRenderingHint(RenderingHints.KEY_ANTIALIASING));
                     // clear the whole image to transparent
                     Color transparent = new Color(0,0,0,0);
                     buf.setColor(transparent);
						 buf.fillRect(0, 0, intFullWidth, intFullHeight);
                   _draw(buf, leftSpace, topSpace, zoomFactor);
                   buf.dispose();
                   // Cleared only here, once the image has been redrawn.
                   differentRedraw = false;
           } else {
                     leftSpace = (int)Math.round(outerLeftSpace);
                     topSpace = (int)Math.round(outerTopSpace);
           }
           // The offsets shift the image so that the box lands on (leftX, topY).
           int x = leftX-leftSpace;
           int y = topY-topSpace;
           buffer.drawImage(_cache, x, y, null);
           
   } // end drawNode()

  /**
   * Paints the shadow, fill and outline and then each active part's content, with the box top-left
   * at (leftX, topY); all coordinates come from the last recalculate.
   */
  protected void _draw(Graphics2D buffer, int leftX, int topY, double zoomFactor) {
        Integer nodeStyle = (Integer)getNodeAttribute(NodeAttribute.STYLE);
        Integer nodeShape = (Integer)getNodeAttribute(NodeAttribute.SHAPE);
        int boxWidth = intWidth;
        int boxHeight = intHeight;
        // The box is 2 pixels smaller than width to leave room for the shadow, which is drawn
        // offset by 2 down and to the right before the fill covers most of it; rounded rectangles
        // use arcs one third of the box size.
        if (nodeStyle == NodeAttribute.STYLE_DROP_SHADOW) {
               boxWidth -= 2;
               boxHeight -= 2;
               buffer.setColor((Color)getNodeAttribute(NodeAttribute.DROPSHADOWCOLOR));
               if (nodeShape == NodeAttribute.SHAPE_RECT)
                   buffer.fillRect(leftX+2, topY+2, boxWidth, boxHeight);
               else if (nodeShape == NodeAttribute.SHAPE_ROUNDRECT)
                    buffer.fillRoundRect(leftX+2, topY+2, boxWidth, boxHeight, boxWidth/3, boxHeight/3);
               else if (nodeShape == NodeAttribute.SHAPE_OVAL)
                       buffer.fillOval(leftX+2, topY+2, boxWidth, boxHeight);
        }
       
        boolean highlight = ((Boolean)getNodeAttribute(NodeAttribute.HIGHLIGHTED)).booleanValue();
        // Highlighting swaps the fill colour; LabelDesc.draw makes the same choice for the text
        // background.
        if (highlight)
                 buffer.setColor((Color)getNodeAttribute(NodeAttribute.HIGHLIGHTCOLOR));
        else
                 buffer.setColor((Color)getNodeAttribute(NodeAttribute.BACKGROUNDCOLOR));
             
        if (nodeShape == NodeAttribute.SHAPE_RECT)
                    buffer.fillRect(leftX, topY, boxWidth, boxHeight);
        else if (nodeShape == NodeAttribute.SHAPE_ROUNDRECT)
                    buffer.fillRoundRect(leftX, topY, boxWidth, boxHeight, boxWidth/3, boxHeight/3);
        else if (nodeShape == NodeAttribute.SHAPE_OVAL)
                    buffer.fillOval(leftX, topY, boxWidth, boxHeight);
        // The outline is 1 pixel smaller because drawRect and the related calls cover one pixel
        // more than the size they are given.
        if (nodeStyle != NodeAttribute.STYLE_NO_BORDER) {
               buffer.setColor((Color)getNodeAttribute(NodeAttribute.OUTLINECOLOR));
               if (nodeShape == NodeAttribute.SHAPE_RECT)
                        buffer.drawRect(leftX, topY, boxWidth-1, boxHeight-1);
               else if (nodeShape == NodeAttribute.SHAPE_ROUNDRECT)
                        buffer.drawRoundRect(leftX, topY, boxWidth-1, boxHeight-1, boxWidth/3, boxHeight/3);
               else if (nodeShape == NodeAttribute.SHAPE_OVAL)
                        buffer.drawOval(leftX, topY, boxWidth-1, boxHeight-1);
        }

        // Inside parts are centred in their cells, the same placement that getNodePartRect
        // reports.
        int[] activeLocations = (int[])getPropertyNoDefault(ACTIVE_INSIDE_LOCATIONS);
        for (int i = 0; i < activeLocations.length; i++) {
                     int activeLoc = activeLocations[i];           
                     ContentType cType = _getActiveNodeContent(activeLoc);
                     ContentDesc contentD = _getContentDescriptor(cType, activeLoc, true);
                     double drawX;
                     double drawY;
                     if (activeLoc == LOCATION_CENTER) {
                         drawX = leftX+xCol2;
                         drawY = topY+yRow2;
                         drawX += (maxWidthCol2-contentD.getWidth())/2.0;
                         drawY += (maxHeightRow2-contentD.getHeight())/2.0;
                         contentD.draw(buffer, (int)Math.round(drawX), (int)Math.round(drawY), zoomFactor);
                      } else if (activeLoc == LOCATION_NORTH) {
                                drawX = leftX+xCol2;
                                drawY = topY+yRow1;
                                drawX += (maxWidthCol2-contentD.getWidth())/2.0;
                                drawY += (maxHeightRow1-contentD.getHeight())/2.0;
                                contentD.draw(buffer, (int)Math.round(drawX), (int)Math.round(drawY), zoomFactor);
                      } else if (activeLoc == LOCATION_NORTHEAST) {
                                drawX = leftX+xCol3;
                                drawY = topY+yRow1;
                                drawX += (maxWidthCol3-contentD.getWidth())/2.0;
                                drawY += (maxHeightRow1-contentD.getHeight())/2.0;
                                contentD.draw(buffer, (int)Math.round(drawX), (int)Math.round(drawY), zoomFactor);
                      } else if (activeLoc == LOCATION_EAST) {
                                drawX = leftX+xCol3;
                                drawY = topY+yRow2;
                                drawX += (maxWidthCol3-contentD.getWidth())/2.0;
                                drawY += (maxHeightRow2-contentD.getHeight())/2.0;
                                contentD.draw(buffer, (int)Math.round(drawX), (int)Math.round(drawY), zoomFactor);
                      } else if (activeLoc == LOCATION_SOUTHEAST) {
                                drawX = leftX+xCol3;
                                drawY = topY+yRow3;
                                drawX += (maxWidthCol3-contentD.getWidth())/2.0;
                                drawY += (maxHeightRow3-contentD.getHeight())/2.0;
                                contentD.draw(buffer, (int)Math.round(drawX), (int)Math.round(drawY), zoomFactor);
                      } else if (activeLoc == LOCATION_SOUTH) {
                                drawX = leftX+xCol2;
                                drawY = topY+yRow3;
                                drawX += (maxWidthCol2-contentD.getWidth())/2.0;
                                drawY += (maxHeightRow3-contentD.getHeight())/2.0;
                                contentD.draw(buffer, (int)Math.round(drawX), (int)Math.round(drawY), zoomFactor);
                      } else if (activeLoc == LOCATION_SOUTHWEST) {
                                drawX = leftX+xCol1;
                                drawY = topY+yRow3;
                                drawX += (maxWidthCol1-contentD.getWidth())/2.0;
                                drawY += (maxHeightRow3-contentD.getHeight())/2.0;
                                contentD.draw(buffer, (int)Math.round(drawX), (int)Math.round(drawY), zoomFactor);
                      } else if (activeLoc == LOCATION_WEST) {
                                drawX = leftX+xCol1;
                                drawY = topY+yRow2;
                                drawX += (maxWidthCol1-contentD.getWidth())/2.0;
                                drawY += (maxHeightRow2-contentD.getHeight())/2.0;
                                contentD.draw(buffer, (int)Math.round(drawX), (int)Math.round(drawY), zoomFactor);
                      } else if (activeLoc == LOCATION_NORTHWEST) {
                                drawX = leftX+xCol1;
                                drawY = topY+yRow1;
                                drawX += (maxWidthCol1-contentD.getWidth())/2.0;
                                drawY += (maxHeightRow1-contentD.getHeight())/2.0;
                                contentD.draw(buffer, (int)Math.round(drawX), (int)Math.round(drawY), zoomFactor);
                      }
       }

       // Outer parts hug the box: north sits above and centred, east to the right at mid-height,
       // and the corners diagonally; north-west uses rounded sizes.
       activeLocations = (int[])getPropertyNoDefault(ACTIVE_OUTSIDE_LOCATIONS);
       for (int i = 0; i < activeLocations.length; i++) {
                 int activeLoc = activeLocations[i];           
                 ContentType cType = _getActiveNodeContent(activeLoc);
                 ContentDesc contentD = _getContentDescriptor(cType, activeLoc, true);
                 activeLoc = activeLoc-NodeDesc.LOCATION_OUTER;
                 double drawX;
                 double drawY;
                 if (activeLoc == LOCATION_NORTH) {
                               drawX = leftX+(width-contentD.getWidth())/2.0;
                               drawY = topY-contentD.getHeight();
                               contentD.draw(buffer, (int)Math.round(drawX), (int)Math.round(drawY), zoomFactor);
                 } else if (activeLoc == LOCATION_NORTHEAST) {
                           drawX = leftX+width;
                           drawY = topY-contentD.getHeight();
                           contentD.draw(buffer, (int)Math.round(drawX), (int)Math.round(drawY), zoomFactor);
                 } else if (activeLoc == LOCATION_EAST) {
                           drawX = leftX+width;
                           drawY = topY+(height-contentD.getHeight())/2.0;
                           contentD.draw(buffer, (int)Math.round(drawX), (int)Math.round(drawY), zoomFactor);
                 } else if (activeLoc == LOCATION_SOUTHEAST) {
                           drawX = leftX+width;
                           drawY = topY+height;
                           contentD.draw(buffer, (int)Math.round(drawX), (int)Math.round(drawY), zoomFactor);
                 } else if (activeLoc == LOCATION_SOUTH) {
                           drawX = leftX+(width-contentD.getWidth())/2.0;
                           drawY = topY+height;
                           contentD.draw(buffer, (int)Math.round(drawX), (int)Math.round(drawY), zoomFactor);
                 } else if (activeLoc == LOCATION_SOUTHWEST) {
                           drawX = leftX-contentD.getWidth();
                           drawY = topY+height;
                           contentD.draw(buffer, (int)Math.round(drawX), (int)Math.round(drawY), zoomFactor);
                 } else if (activeLoc == LOCATION_WEST) {
                           drawX = leftX-contentD.getWidth();
                           drawY = topY+(height-contentD.getHeight())/2.0;
                           contentD.draw(buffer, (int)Math.round(drawX), (int)Math.round(drawY), zoomFactor);
                 } else if (activeLoc == LOCATION_NORTHWEST) {
                           drawX = leftX-(int)Math.round(contentD.getWidth());
                           drawY = topY-(int)Math.round(contentD.getHeight());
                           contentD.draw(buffer, (int)Math.round(drawX), (int)Math.round(drawY), zoomFactor);
                 }
        }
  } // end _draw

 /**
  * Decides whether the node must be remeasured and, if so, remeasures it, returning true only
  * then; null flags default to the node's HIGHLIGHTED and CALLOUT_LN_FOR_DIMS values.
  */
 protected boolean recalculateIfNeeded(double zoomFactor, Boolean drawFull, Boolean calloutToLN) {

              Double oldZoom = (Double)getProperty(LASTZOOM);
              Boolean oldDrawFull = (Boolean)getProperty(LASTDRAWFULL);
              Boolean oldCalloutToLN = (Boolean)getProperty(LASTCALLOUTTOLN);
              boolean drawFull_bool;
              if (drawFull == null)
                          drawFull_bool = ((Boolean)getNodeAttribute(NodeAttribute.HIGHLIGHTED)).booleanValue();
              else 
                          drawFull_bool = drawFull.booleanValue();
              boolean calloutToLN_bool;
              if (calloutToLN == null)
                         calloutToLN_bool = ((Boolean)getNodeAttribute(LayoutManager.CALLOUT_LN_FOR_DIMS)).booleanValue();
              else 
                 calloutToLN_bool = calloutToLN.booleanValue();

             // A change of zoom, full-drawing flag or callout flag against the stored last values
             // forces a recalculation, and a missing stored value counts as a change.
             if (oldZoom == null || oldZoom.doubleValue() != zoomFactor || oldDrawFull == null || oldDrawFull.booleanValue() != drawFull_bool ||
                        oldCalloutToLN == null || oldCalloutToLN.booleanValue() != calloutToLN_bool) {
                        differentRecalc = true;
                        differentRedraw = true;
             }

             // differentRecalc may also have been set by a property change or a cache update.
             if (differentRecalc) {
                // see which parts are active.
                boolean[] activeLocations = new boolean[LOCATION_OUTER*2+1];
                // The 17 slots are indexes 0 to 8 for inside parts and 9 to 16 for outer parts.
                int i = 0;
                int numInsideActiveLocs = 0;
                int numOutsideActiveLocs = 0;
                // Every active part's content is remeasured before the grid layout reads its size.
                for (; i < LOCATION_OUTER+1; i++) {
                          ContentType cType = _getActiveNodeContent(i);
                          if (cType != null && cType != ContentType.EMPTY) {
                               ContentDesc contentD = _getContentDescriptor(cType, i, true);
                               contentD.recalculate(zoomFactor, drawFull_bool);
                               activeLocations[i] = true;
                               numInsideActiveLocs++;
                          } else 
                               activeLocations[i] = false;
                        }
                        // i carries on from 9, where the inside loop stopped.
                        for (; i < LOCATION_OUTER*2+1; i++) {
                                  ContentType cType = _getActiveNodeContent(i);
                                  if (cType != null && cType != ContentType.EMPTY) {
                                             ContentDesc contentD = _getContentDescriptor(cType, i, true);
                                             contentD.recalculate(zoomFactor, drawFull_bool);
                                             activeLocations[i] = true;
                                             numOutsideActiveLocs++;
                                  } else
                                             activeLocations[i] = false;
                         }
            
                        int nextIndex = 0;
                        // Compact arrays of active indexes let recalculate and _draw skip empty
                        // parts.
                        int[] activeLocations_arr = new int[numInsideActiveLocs];
                        for (i = 0; i < LOCATION_OUTER+1; i++) {
                            if (activeLocations[i]) {
                                activeLocations_arr[nextIndex] = i;
                                nextIndex++;
                            }
                        }
                        setPropertyNoDifferent(ACTIVE_INSIDE_LOCATIONS, activeLocations_arr);
                        nextIndex = 0;
            
                        activeLocations_arr = new int[numOutsideActiveLocs];
                        // i continues from 9 after the loop above, so this loop collects the outer
                        // indexes.
                        for (; i < LOCATION_OUTER*2+1; i++) {
                            if (activeLocations[i]) {
                                activeLocations_arr[nextIndex] = i;
                                nextIndex++;
                            }
                        }
                      setPropertyNoDifferent(ACTIVE_OUTSIDE_LOCATIONS, activeLocations_arr);


                    // The new last values are stored without setting the change flags, so storing
                    // them does not trigger another pass; differentRedraw stays set for drawNode.
                    recalculate(zoomFactor, calloutToLN_bool);
                   setPropertyNoDifferent(LASTZOOM, new Double(zoomFactor));
                   setPropertyNoDifferent(LASTDRAWFULL, new Boolean(drawFull_bool));
                  setPropertyNoDifferent(LASTCALLOUTTOLN, new Boolean(calloutToLN_bool));
                  differentRecalc = false;
                  return true;
            } else
                  return false;
   } // end recalculateIfNeeded

  /**
    This method gets a measure of the node at the given zoom factor,
    recalculating the node layout first if needed.

    @param measurement The type of measure to get, one of the MEASUREMENT_* constants.
    @see #MEASUREMENT_WIDTH
    @see #MEASUREMENT_FULL_WIDTH
    @see #MEASUREMENT_OUTER_WEST_WIDTH
    @see #MEASUREMENT_OUTER_EAST_WIDTH
    @see #MEASUREMENT_HEIGHT
    @see #MEASUREMENT_FULL_HEIGHT
    @see #MEASUREMENT_OUTER_NORTH_HEIGHT
    @see #MEASUREMENT_OUTER_SOUTH_HEIGHT
    @return The requested measure, or -1 for an unknown measurement type.
  */
  public double getMeasurement(int measurement, double zoomFactor) {
         return getMeasurement(measurement, zoomFactor, null);
  }
  public double getMeasurement(int measurement, double zoomFactor, Boolean drawFull) {
             return getMeasurement(measurement, zoomFactor, drawFull, null);
  }            
   
  /**
   * Brings the layout up to date for these settings before reading the field; an unknown selector
   * gives -1.
   */
  public double getMeasurement(int measurement, double zoomFactor, Boolean drawFull, Boolean calloutToLN) {
           double measure = -1;
           recalculateIfNeeded(zoomFactor, drawFull, calloutToLN);
           if (measurement == MEASUREMENT_WIDTH)
                          measure = width;
          else if (measurement  == MEASUREMENT_FULL_WIDTH)
                          measure = fullWidth;
          else if (measurement  == MEASUREMENT_OUTER_WEST_WIDTH)
                          measure = outerLeftSpace;
          else if (measurement  == MEASUREMENT_OUTER_EAST_WIDTH)
                          measure  = outerRightSpace;
          else if (measurement  == MEASUREMENT_HEIGHT)
                          measure  = height;
          else if (measurement  == MEASUREMENT_FULL_HEIGHT)
                          measure  = fullHeight;
          else if (measurement  == MEASUREMENT_OUTER_NORTH_HEIGHT)
                          measure  = outerTopSpace;
          else if (measurement  == MEASUREMENT_OUTER_SOUTH_HEIGHT)
                          measure  = outerBottomSpace;
           return measure;
   }
     
   /**
    * This node's own values, meaning node attributes, user attributes, content descriptors and
    * per-part tables, together with their cached copies.
    */
   Hashtable properties = new Hashtable();
   Hashtable propertyCache = new Hashtable();
   
   /**
    * Set by property changes and cache updates; recalculateIfNeeded clears differentRecalc and
    * drawNode clears differentRedraw.
    */
   boolean differentRecalc;
   boolean differentRedraw;

   /**
    * Copies the resolved value of prop into propertyCache and flags a change when it is a
    * different object from the cached one; a null value removes the cache entry. getProperty
    * resolves through the parent chain only when caching is off or in user time, and otherwise
    * reads propertyCache.
    */
   protected void updateCacheProperty(Attribute prop) {
          Object val = getProperty(prop);
          Object cachedVal = propertyCache.get(prop);
          if (val != cachedVal) {
               differentRecalc = true;
               differentRedraw = true;
         }
          if (val != null)
                propertyCache.put(prop, val);
          else
                propertyCache.remove(prop);
  }
  /**
   * Resolves a part value for the cache: this node's part table comes first. A node-level value
   * here ends the search with null so that the cached node-level copy wins, matching the order of
   * getPartProperty; otherwise the parent is searched the same way.
   */
  protected Object getPartCacheProperty(NodeAttribute nodePartPropKey, Attribute prop) {
        Hashtable partProperties = (Hashtable)properties.get(nodePartPropKey);
        Object val;
       if (partProperties != null) {
           val = partProperties.get(prop);
           if (val != null)
               return val;
         }
        // if there is a value in properties for it, don't walk up the tree.
        val = properties.get(prop);
        if (val != null)
            return null;
       
        // not in table? go to another one.
        if (parentNodeDesc != null)
             val = parentNodeDesc.getPartCacheProperty(nodePartPropKey, prop);
       return val;
  }
  
  /**
   * Same change detection as updateCacheProperty, applied to one entry of a part's cache table.
   */
  protected void updatePartCacheProperty(int partIdx, Attribute prop, Hashtable cacheHash) {
       Object cachedVal = cacheHash.get(prop);
       Object val = getPartCacheProperty(nodePartPropKeys[partIdx], prop);
       if (val != cachedVal) {
               differentRecalc = true;
               differentRedraw = true;
       }
       if (val != null)
                 cacheHash.put(prop, val);
       else
                 cacheHash.remove(prop);
  }
  
  /**
   * Refreshes the cache table of one active part: its active type and the attributes its
   * descriptor lists in getCacheAttributes; inactive parts are skipped.
   */
  protected void updatePartCache(int partIdx) {
        ContentType cType = _getActiveNodeContent(partIdx);
        if (cType == null || cType == ContentType.EMPTY)
             return;
        ContentDesc contentD = _getContentDescriptor(cType, partIdx, true);
        Hashtable cacheHash = (Hashtable)propertyCache.get(nodePartPropKeys[partIdx]);
        if (cacheHash == null) {
                 cacheHash = new Hashtable();
                propertyCache.put(nodePartPropKeys[partIdx], cacheHash);
        }
      
        // update properties
        updatePartCacheProperty(partIdx, ACTIVE_NODEPART, cacheHash);
        Attribute[] cacheAttrs = contentD.getCacheAttributes();
        for (int i = 0; i < cacheAttrs.length; i++) {
              updatePartCacheProperty(partIdx, cacheAttrs[i], cacheHash);
        }
   }
   
   /**
    * Refreshes the cached node-level values of the node, label, glyph and image attributes, then
    * each of the 17 parts; any changed object sets both change flags.
    */
   protected void updateCache() {
        // update properties
        updateCacheProperty(NodeAttribute.BACKGROUNDCOLOR);
        updateCacheProperty(NodeAttribute.DROPSHADOWCOLOR);
        updateCacheProperty(NodeAttribute.OUTLINECOLOR);
        updateCacheProperty(NodeAttribute.HIGHLIGHTCOLOR);
        updateCacheProperty(NodeAttribute.SHAPE);
        updateCacheProperty(NodeAttribute.STYLE);
        updateCacheProperty(NodeAttribute.HIGHLIGHTED);
        updateCacheProperty(NodeAttribute.DRAWONTOP);
        updateCacheProperty(LayoutManager.CALLOUT_LN_FOR_DIMS);

        updateCacheProperty(LabelAttribute.COLOR);
        updateCacheProperty(LabelAttribute.FONT);
        updateCacheProperty(LabelAttribute.LABEL);
        updateCacheProperty(LabelAttribute.SLICELENGTH);
        updateCacheProperty(LabelAttribute.TRUNCLENGTH);
        updateCacheProperty(LabelAttribute.TRUNCPOSITION);
        updateCacheProperty(LabelAttribute.TRUNCATE);
        updateCacheProperty(LabelAttribute.SLICE);
        updateCacheProperty(LabelAttribute.ANTIALIAS);
        updateCacheProperty(LabelAttribute.MINFONTSIZE);
  
        updateCacheProperty(GlyphAttribute.GLYPH);
        updateCacheProperty(GlyphAttribute.COLOR);

        updateCacheProperty(ImageAttribute.IMAGE);

        // update node parts
        for (int i = 0; i < NodeDesc.LOCATION_OUTER*2+1; i++)
              updatePartCache(i);
  }
 
 /**
  * With caching off or in user time, the value is looked up in properties and then in the parents;
  * otherwise it comes straight from propertyCache with no parent walk.
  */
 protected Object getProperty(Attribute prop) {
        if (noCache || InternalDescUtil.timer.getIsUserTime()) {
            Object v = properties.get(prop);
            if (v == null && parentNodeDesc != null)
                      v = parentNodeDesc.getProperty(prop);
            return v;
        } else
               return propertyCache.get(prop);
  }
  
 /**
  * Like getProperty but never consults a parent; used for per-node data such as content
  * descriptors and the active-location arrays.
  */
 protected Object getPropertyNoDefault(Attribute prop) {
      if (noCache || InternalDescUtil.timer.getIsUserTime())
               return properties.get(prop);
      else
               return propertyCache.get(prop);
  }
  
 /**
  * Own table only; the cache and the parents are ignored.
  */
 protected boolean checkProperty(Attribute prop) {
        return properties.containsKey(prop);
  }
  
 /**
  * Writes the value to both tables and flags recalculation and redraw; null removes the entry from
  * properties.
  */
 protected void setProperty(Attribute prop, Object value) {
        if (value == null) {
                               properties.remove(prop);
        } else {
               properties.put(prop, value);
              propertyCache.put(prop, value);
      }
     differentRecalc = true;
       differentRedraw = true;
  }
  
 /**
  * For bookkeeping values and sets no change flags; the value must not be null, which Hashtable
  * rejects.
  */
 protected void setPropertyNoDifferent(Attribute prop, Object value) {
        properties.put(prop, value);
        propertyCache.put(prop, value);
 }

 /**
  * Cached path: the part cache, then the node-level cache. Uncached path: the part table, the node
  * table, then the parent's lookup for the same part index.
  */
 protected Object getPartProperty(int partIdx, Attribute prop) {
        Object val = null;
        Hashtable nodePartProps;

        // Unless caching is off or it is user time, the values come from
        // propertyCache instead of walking up the chain of parent NodeDesc's.
        if (!noCache && !InternalDescUtil.timer.getIsUserTime()) {
                 nodePartProps = (Hashtable)propertyCache.get(nodePartPropKeys[partIdx]);
              if (nodePartProps != null)
                    val = nodePartProps.get(prop);
              if (val == null)
                 val = propertyCache.get(prop);
        } else  {
             nodePartProps = (Hashtable)properties.get(nodePartPropKeys[partIdx]);
             if (nodePartProps != null)
                 val = nodePartProps.get(prop);
            if (val == null) {
                 val = properties.get(prop);
                 if (val == null && parentNodeDesc != null)
                            val = parentNodeDesc.getPartProperty(partIdx, prop);
            }
       }
       return val;
  }
  
 /**
  * Only this node's own part table or its cache, with no node-level or parent fallback.
  */
 protected Object getPartPropertyNoDefault(int partIdx, Attribute prop) {
    Object val = null;
        Hashtable nodePartProps;
    if (!noCache && !InternalDescUtil.timer.getIsUserTime()) {
                 nodePartProps = (Hashtable)propertyCache.get(nodePartPropKeys[partIdx]);
              if (nodePartProps != null)
                    val = nodePartProps.get(prop);
       } else  {
             nodePartProps = (Hashtable)properties.get(nodePartPropKeys[partIdx]);
             if (nodePartProps != null)
                    val = nodePartProps.get(prop);
       }
       return val;
  }
  
 /**
  * Own part table only; the cache and the parents are ignored.
  */
 protected boolean checkPartProperty(int partIdx, Attribute prop) {
        Hashtable nodePartProps;
        nodePartProps = (Hashtable)properties.get(nodePartPropKeys[partIdx]);
        if (nodePartProps != null)
             return nodePartProps.containsKey(prop);
        else
             return false;
  }
 /**
  * Creates the part table on first use, and writes the cache copy only outside user time with
  * caching on; neither change flag is set here.
  */
 protected void setPartProperty(int partIdx, Attribute prop, Object value) {
    Hashtable nodePartProps;
    nodePartProps = (Hashtable)properties.get(nodePartPropKeys[partIdx]);
    if (nodePartProps == null) {
                nodePartProps = new Hashtable();
                properties.put(nodePartPropKeys[partIdx], nodePartProps);
    }
         if (value == null) {
                           nodePartProps.remove(prop);
                      } else
                           nodePartProps.put(prop, value);
         // put a cache entry
    if (!InternalDescUtil.timer.getIsUserTime() && !noCache) {
            nodePartProps = (Hashtable)propertyCache.get(nodePartPropKeys[partIdx]);
            if (nodePartProps == null) {
                  nodePartProps = new Hashtable();
                  propertyCache.put(nodePartPropKeys[partIdx], nodePartProps);
            }
          if (value == null) {
                            nodePartProps.remove(prop);
                       } else
                            nodePartProps.put(prop, value);
          }
   }
}
