package oracle.viz.topview.types;

import java.awt.Color;
import java.awt.Font;

import oracle.viz.topview.layout.LayoutManager;

/**
 * LinkAttribute
 * Contains the various attribute values with their respective classes
 *
 * <br><br>
 *
 * @see oracle.viz.topview.types.LinkAttribute
 */
public class LinkAttribute extends Attribute
{
 /**
  * Public objects on Link attributes
  */
  public static final LinkAttribute ANTIALIAS = new LinkAttribute("AntiAlias");
  public static final LinkAttribute CURVEMANYLINKS = new LinkAttribute("CurveManyLinks");
  public static final LinkAttribute DRAWLABEL = new LinkAttribute("DrawLabel");
  public static final LinkAttribute LINKCOLOR = new LinkAttribute("LinkColor");
  public static final LinkAttribute LABEL = new LinkAttribute("Label");
  public static final LinkAttribute LABELS = new LinkAttribute("Labels");
  public static final LinkAttribute LABELCOLOR = new LinkAttribute("LabelColor");
  public static final LinkAttribute LABELFONT = new LinkAttribute("LabelFont");
  public static final LinkAttribute LABELANTIALIAS = new LinkAttribute("LabelAntiAlias");
  public static final LinkAttribute LABELROTATE = new LinkAttribute("LabelRotate");
  public static final LinkAttribute THICKNESS = new LinkAttribute("Thickness");
  public static final LinkAttribute DRAWARROW = new LinkAttribute("DrawArrow");

  public static final LinkAttribute ARROWSTYLE = new LinkAttribute("ArrowStyle");
  public static final LinkAttribute ARROWHEADINDENT = new LinkAttribute("ArrowHeadIndent");
  public static final LinkAttribute ARROWHEADSIZE = new LinkAttribute("ArrowHeadSize");

 /*
  * The following values are used when using ARROWSTYLE
  * the value can be an Integer or a user defined static
  * STYLE1 and STYLE2 use private or protected values for ARROWHEADINDENT
  * and ARROWHEADSIZE
  */
  public static final Integer ARROWSTYLE_USER = new Integer(0);
  public static final Integer ARROWSTYLE_STYLE1 = new Integer(1);
  public static final Integer ARROWSTYLE_STYLE2 = new Integer(2);
  protected static final Integer STYLE1_SIZE = new Integer(8);
  protected static final Double STYLE1_INDENT = new Double(0.2);
  protected static final Integer STYLE2_SIZE = new Integer(10);
  protected static final Double STYLE2_INDENT = new Double(0.35);

 /*
  * The following values apply to a specific LinkAttribute
  * ANTIALIAS:  java.lang.Boolean
  * CURVEMANYLINKS:  java.lang.Boolean
  * DRAWARROW:  java.lang.Boolean
  * DRAWLABEL:  java.lang.Boolean
  * LABELANTIALIAS:  java.lang.Boolean
  * LABELROTATE:  java.lang.Boolean
  *
  * ARROWHEADINDENT:  java.lang.Double
  * ARROWHEADSIZE:  java.lang.Integer
  * ARROWSTYLE:  java.lang.Integer
  * THICKNESS:  java.lang.Integer
  * SRCLOC:  java.lang.Integer          Determined by Layout Algorithm
  * DESTLOC:  java.lang.Integer         Determined by Layout Algorithm
  *
  * LINKCOLOR:  java.awt.Color
  * LABEL:  java.lang.String
  * LABELS:  java.lang.String[]
  * LABELCOLOR:  java.awt.Color
  * LABELFONT:  java.awt.Font
  *
  */
  protected String attributeKeyStr = null;

 /**
  * Create a new LinkAttribute
  *
  * @param s key string
  */
  protected LinkAttribute(String s)
  {
    attributeKeyStr = s;
  }

 /**
  * @param attribute The LinkAttribute to determine the type
  * @param value The value to compare to the type of attribute
  * @return true if value matches the correct type for attribute
  */
  public static boolean isValidType(LinkAttribute attribute, Object value)
  {
    // A null value is valid for every attribute.
    if (value == null)
      return true;
    else if (
      attribute == ANTIALIAS
      || attribute == LABELANTIALIAS
      || attribute == LABELROTATE
      || attribute == CURVEMANYLINKS
      || attribute == DRAWLABEL
      || attribute == DRAWARROW)
      return value instanceof java.lang.Boolean;
    else if (attribute == THICKNESS
        || attribute == ARROWSTYLE
        || attribute == ARROWHEADSIZE
        || attribute == LayoutManager.SRCLOC
        || attribute == LayoutManager.DESTLOC)
      return value instanceof java.lang.Integer;
    else if (attribute == ARROWHEADINDENT)
      return value instanceof java.lang.Double;
    else if (attribute == LABEL)
      return value instanceof java.lang.String;
    else if (attribute == LABELS)
      return value instanceof java.lang.String[];
    else if (attribute == LINKCOLOR || attribute == LABELCOLOR)
      return value instanceof Color;
    else if (attribute == LABELFONT)
      return value instanceof Font;
    else
      return false;
  }

 /**
  * @param obj The object to compare to this LinkAttribute
  * @return True if obj is an instance of LinkAttribute and their key matches
  * this LinkAttribute's
  */
  public boolean equals(Object obj)
  {
    // Equality is by key only, so attributes made through InternalDescUtil.createLinkAttribute
    // with the same key are equal, though the identity checks in isValidType still reject them.
    if (obj instanceof LinkAttribute)
    {
      LinkAttribute na = (LinkAttribute)obj;
      return attributeKeyStr.equals(na.attributeKeyStr);
    }
    else
    {
      return false;
    }
  }

 /**
  * @return The decriptive key string of this LinkAttribute
  */
  public String toString()
  {
    return "LinkAttr(" + attributeKeyStr + ")";
  }

}
