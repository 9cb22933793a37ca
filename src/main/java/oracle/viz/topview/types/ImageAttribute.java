package oracle.viz.topview.types;

import java.awt.Image;

/**
 * ImageAttribute
 * Contains the various attribute values with their respective classes
 *
 * <br><br>
 *
 * @see oracle.viz.topview.types.ImageAttribute
 */
public class ImageAttribute extends Attribute
{
 /**
  * Public object on Image attribute
  */
  public static final ImageAttribute IMAGE = new ImageAttribute("Image");

 /*
  * The following values apply to a specific ImageAttribute
  * Image:  java.awt.Image
  */

  private String attributeKeyStr = null;

 /**
  * Create a new ImageAttribute
  *
  */
  protected ImageAttribute(String s)
  {
    attributeKeyStr = s;
  }

 /**
  * @param attribute The ImageAttribute to determine the type
  * @param value The value to compare to the type of attribute
  * @return true if value matches the correct type for attribute
  */
  public static boolean isValidType(ImageAttribute attribute, Object value)
  {
    // A null value is accepted, for example to clear the attribute.
    if (value == null)
      return true;
    // Only the IMAGE constant itself is recognised; any other instance returns false, even one
    // with the same key.
    if (attribute == IMAGE)
      return value instanceof Image;
    else
      return false;
  }

 /**
  * @param obj The object to compare to this ImageAttribute
  * @return True if obj is an instance of ImageAttribute and their key matches
  * this ImageAttribute's
  */
  public boolean equals(Object obj)
  {
    if (obj instanceof ImageAttribute)
    {
      ImageAttribute na = (ImageAttribute)obj;
      // Key-based equality, consistent with the other attribute classes.
      return attributeKeyStr.equals(na.attributeKeyStr);
    }
    else
    {
      return false;
    }
  }

 /**
  * @return The decriptive key string of this ImageAttribute
  */
  public String toString()
  {
    return "ImageAttr(" + attributeKeyStr + ")";
  }
}
