package oracle.viz.topview.types;

import java.awt.Color;
import java.awt.Font;

/**
 * LabelAttribute
 * Contains the various attribute values with their respective classes
 *
 * <br><br>
 *
 * @see oracle.viz.topview.types.LabelAttribute
 */
public class LabelAttribute extends Attribute
{
  /*
   * The following values apply to a specific LabelAttribute
   * ANTIALIAS:  java.lang.Boolean
   * COLOR:  java.awt.Color
   * FONT:  java.awt.Font
   * LABEL:  java.lang.String
   * MINFONTSIZE:  java.lang.Integer
   * SLICE:  java.lang.Boolean
   * SLICELENGTH: java.lang.Integer
   * TRUNCATE:  java.lang.Boolean
   * TRUNCLENGTH:  java.lang.Integer
   * TRUNCPOSITION:  java.lang.Integer
   *
   */

 /**
  * Public objects letting user to get/set LabelAttributes
  */
  public static final LabelAttribute ANTIALIAS        = new LabelAttribute("AntiAlias");
  public static final LabelAttribute COLOR            = new LabelAttribute("Color");
  public static final LabelAttribute FONT             = new LabelAttribute("Font");
  public static final LabelAttribute LABEL            = new LabelAttribute("Label");
  public static final LabelAttribute MINFONTSIZE      = new LabelAttribute("MinFontSize");
  public static final LabelAttribute SLICE            = new LabelAttribute("Slice");
  public static final LabelAttribute SLICELENGTH      = new LabelAttribute("SliceLength");
  public static final LabelAttribute TRUNCATE         = new LabelAttribute("Truncate");
  public static final LabelAttribute TRUNCLENGTH      = new LabelAttribute("TruncLength");
  public static final LabelAttribute TRUNCPOSITION    = new LabelAttribute("TruncPosition");

  /**
   * These are the accepted values for TRUNCPOSITION; isValidType checks only the Integer type, not
   * the range.
   */
  public static final Integer TRUNCPOSITION_SHOW_LEFT = new Integer(0);
  public static final Integer TRUNCPOSITION_SHOW_MIDDLE = new Integer(1);
  public static final Integer TRUNCPOSITION_SHOW_RIGHT = new Integer(2);
  public static final Integer TRUNCPOSITION_SHOW_SPLIT = new Integer(3);

  private String attributeKeyStr = null;

 /**
  * Create a new LabelAttribute
  *
  */
  protected LabelAttribute(String s)
  {
    attributeKeyStr = s;
  }

 /**
  * @param attribute The LabelAttribute to determine the type
  * @param value The value to compare to the type of attribute
  * @return true if value matches the correct type for attribute
  */
  public static boolean isValidType(LabelAttribute attribute, Object value)
  {
    // A null value is valid for every attribute.
    if (value == null)
      return true;
    else if (
      attribute == ANTIALIAS
      || attribute == SLICE
      || attribute == TRUNCATE)
      return value instanceof java.lang.Boolean;
    else if (attribute == LABEL)
      return value instanceof java.lang.String;
    else if (attribute == COLOR)
      return value instanceof Color;
    else if (
      attribute == MINFONTSIZE
      || attribute == SLICELENGTH
      || attribute == TRUNCPOSITION
      || attribute == TRUNCLENGTH)
    {
      return value instanceof java.lang.Integer;
    }
    else if (attribute == FONT)
      return value instanceof Font;
    else
      return false;
  }

 /**
  * @param obj The object to compare to this LabelAttribute
  * @return True if obj is an instance of LabelAttribute and their key matches
  * this LabelAttribute's
  */
  public boolean equals(Object obj)
  {
    if (obj instanceof LabelAttribute)
    {
      LabelAttribute na = (LabelAttribute)obj;
      // Two attributes are equal when their key strings match, so keys must stay unique across the
      // constants.
      return attributeKeyStr.equals(na.attributeKeyStr);
    }
    else
    {
      return false;
    }
  }

 /**
  * @return The decriptive key string of this LabelAttribute
  */
  public String toString()
  {
    return "LabelAttr(" + attributeKeyStr + ")";
  }
}
