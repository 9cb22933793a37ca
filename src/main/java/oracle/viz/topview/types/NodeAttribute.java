package oracle.viz.topview.types;

import java.awt.Color;

import oracle.viz.topview.layout.LayoutManager;
import oracle.viz.topview.layout.LayoutNode;

/**
 * Possible attributes that can be set on an individual node.
 */

public class NodeAttribute extends Attribute {

	// Protected constructor
	protected NodeAttribute(String key) {
		                  // The key string alone decides equality, so two instances made with the
		                  // same key count as equal.
		                  attributeKeyStr = key;
                  	      }

	private String attributeKeyStr = null;


  /**
   * The background color when filled.
   * @type Color (class java.awt.Color)
   */
	public static final NodeAttribute BACKGROUNDCOLOR = new NodeAttribute("BackgroundColor");

  /**
   * Draw this node on top of other nodes
   * @type Boolean
   */
	public static final NodeAttribute DRAWONTOP = new NodeAttribute("DrawOnTop");


  /**
   * Color of the node's drop shadow
   * @type Color (class java.awt.Color)
   */
	public static final NodeAttribute DROPSHADOWCOLOR = new NodeAttribute("DropShadowColor");

  /**
   * Color of border of highlighted node
   * @type Color (class java.awt.Color)
   */
	public static final NodeAttribute HIGHLIGHTCOLOR = new NodeAttribute("HighlightColor");

  /**
   * True if the node is highlighted
   * @type Boolean
   */
	public static final NodeAttribute HIGHLIGHTED = new NodeAttribute("Highlighted");

  /**
   * Color of node outline
   * @type Color (class java.awt.Color)
   */
	public static final NodeAttribute OUTLINECOLOR = new NodeAttribute("OutlineColor");

  /**
   * Nodes can be one of the following shapes:
   * @type Integer
   */
	public static final NodeAttribute SHAPE = new NodeAttribute("Shape");
	/**
	 * One possible shape type.
	 */
	public final static Integer SHAPE_RECT = new Integer(0);
	/**
	 * One possible shape type.
	 */
	public final static Integer SHAPE_ROUNDRECT = new Integer(1);
	/**
	 * One possible shape type.
	 */
	public final static Integer SHAPE_OVAL = new Integer(2);

  /**
   * Style of the node's outline:
   * @type Integer
   */
	public static final NodeAttribute STYLE = new NodeAttribute("Style");
	/**
	 * One possible outline style
	 */
	public final static Integer STYLE_DROP_SHADOW = new Integer(0);
	/**
	 * One possible outline style
	 */
	public final static Integer STYLE_BASIC = new Integer(1);
	/**
	 * One possible outline style
	 */
	public final static Integer STYLE_NO_BORDER = new Integer(2);

	/**
	 * Checks whether a value has the type expected for the given attribute.
	 * @param attribute The attribute to check for.
	 * @param value The value to check.
	 * @return true if the value is null or of the expected type.
	 */
	public static boolean isValidType(NodeAttribute attribute, Object value) {

		// Null always passes, because a null value is used to clear an attribute.
		if (value == null) {
			return true;
		}

		if (attribute == NodeAttribute.BACKGROUNDCOLOR ||
			attribute == NodeAttribute.DROPSHADOWCOLOR ||
			attribute == NodeAttribute.OUTLINECOLOR ||
			attribute == NodeAttribute.HIGHLIGHTCOLOR) {
			return (value instanceof Color);
		} else if (attribute == NodeAttribute.DRAWONTOP ||
			attribute == NodeAttribute.HIGHLIGHTED ||
            attribute == LayoutManager.CALLOUT_LN_FOR_DIMS) {
			return (value instanceof Boolean);
		} else if (attribute == NodeAttribute.SHAPE ||
			attribute == NodeAttribute.STYLE) {
			return (value instanceof Integer);
		} else if (attribute == LayoutManager.LAYOUTNODE) {
			return (value instanceof LayoutNode);
		}
		// Any attribute not listed, including one added later, rejects every non-null value until
		// it is added here.
		return false;
	}

	/**
	 * Checks equality with the <code>obj</code> parameter.
	 * @return True if equal.
	 */
	public boolean equals(Object obj) {
		if (obj instanceof NodeAttribute) {
			NodeAttribute na = (NodeAttribute) obj;
			return this.attributeKeyStr.equals(na.attributeKeyStr);
		} else {
			return false;
		}
	}

	/**
	 * A user friendly representation of this object.
	 * @return A string of the key.
	 */
	public String toString() {
		return "NodeAttr("+attributeKeyStr+")";
	}
}
