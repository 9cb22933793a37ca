package oracle.viz.topview.types;

import java.awt.Color;

/**
 * GlyphAttribute
 * Contains the various attribute values with their respective classes
 *
 * <br><br>
 *
 * @see oracle.viz.topview.types.LabelAttribute
 */
public class GlyphAttribute extends Attribute
{
 /**
  * Public objects on glyph attributes
  */
  public static final GlyphAttribute COLOR = new GlyphAttribute("Color");

 /*
  * The following values apply to a specific GlyphAttribute
  * The value of GLYPH are defined below, whereas all other GlyphAttributes
  * are associated with java Objects.  To determine if a GlyphAttribute is
  * valid, must call isValidType(GlyphAttribute, Object) to verify
  *
  * COLOR:  java.awt.Color
  */

  public static final GlyphAttribute GLYPH = new GlyphAttribute("Glyph");
  /**
   * These are the accepted values for GLYPH. isValidType only checks that the value is an Integer,
   * not that it falls in the range 0 to 6.
   */
  public static final Integer GLYPH_NONE = new Integer(0);
  public static final Integer GLYPH_PLUS = new Integer(1);
  public static final Integer GLYPH_MINUS = new Integer(2);
  public static final Integer GLYPH_EMPTYBOX = new Integer(3);
  public static final Integer GLYPH_POINTEDPLUS = new Integer(4);
  public static final Integer GLYPH_POINTEDMINUS = new Integer(5);
  public static final Integer GLYPH_FILLEDBOX = new Integer(6);

  private String attributeKeyStr = null;

 /**
  * Create a new GlyphAttribute
  *
  */
  protected GlyphAttribute(String s)
  {
    attributeKeyStr = s;
  }

 /**
  * @param attribute The GlyphAttribute to determine the type
  * @param value The value to compare to the type of attribute
  * @return true if value matches the correct type for attribute
  */
  public static boolean isValidType(GlyphAttribute attribute, Object value)
  {
    // A null value is valid for every attribute, including unknown ones.
    if (value == null)
      return true;
    // Identity comparison means only the public constants are recognised, even though equals
    // compares keys.
    if (attribute == COLOR)
    {
      return value instanceof Color;
    }
    else if (attribute == GLYPH)
    {
      return value instanceof java.lang.Integer;
    }
    else
    {
      return false;
    }
  }

 /**
  * @param obj The object to compare to this GlyphAttribute
  * @return True if obj is an instance of GlyphAttribute and their key matches
  * this GlyphAttribute's
  */
  public boolean equals(Object obj)
  {
    if (obj instanceof GlyphAttribute)
    {
      GlyphAttribute na = (GlyphAttribute)obj;
      // Equality depends only on the key string; hashCode is not overridden to match.
      return attributeKeyStr.equals(na.attributeKeyStr);
    }
    else
    {
      return false;
    }
  }

 /**
  * @return The decriptive key string of this GlyphAttribute
  */
  public String toString()
  {
    return "GlyphAttr(" + attributeKeyStr + ")";
  }
}
