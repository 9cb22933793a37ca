package oracle.viz.topview.types;

import java.awt.Color;

/**
 * Possible properties that can be set for the topology
 */
public class TopologyAttribute {

	/**
	 * Create one of the topology Attributes.
	 * @param key A description of the topology Attribute.
	 */
	protected TopologyAttribute(String key) {
		// The key string is what equals compares, and what toString shows.
		attributeKeyStr = key;
	}

	private String attributeKeyStr = null;

	/**
	 * Turns antialias for the topology on or off.
	 * type Boolean
	 */
	public static final TopologyAttribute ANTIALIAS = new TopologyAttribute("AntiAlias");

	/**
	 * Sets the background color of the topology.
	 * type Color (class java.awt.Color)
	 */
	public static final TopologyAttribute BACKGROUNDCOLOR = new TopologyAttribute("BackgroundColor");

	/**
	 * Whether node properties are cached.
     * @type Boolean
	 */
	public static final TopologyAttribute CACHENODEPROPERTIES = new TopologyAttribute("CacheNodeProps");
	/**
	 * Margins are the amount of space to leave around the topology
	 */
	public static final TopologyAttribute MARGIN_BOTTOM = new TopologyAttribute("MarginBottom");
	/**
	 * Margins are the amount of space to leave around the topology
	 */
	public static final TopologyAttribute MARGIN_LEFT = new TopologyAttribute("MarginLeft");
	/**
	 * Margins are the amount of space to leave around the topology
	 */
	public static final TopologyAttribute MARGIN_RIGHT = new TopologyAttribute("MarginRight");
	/**
	 * Margins are the amount of space to leave around the topology
	 */
	public static final TopologyAttribute MARGIN_TOP = new TopologyAttribute("MarginTop");

	/**
	 * Checks whether a value has the type expected for the given attribute.
	 * @param attribute The attribute to check for.
	 * @param value The value to check.
	 * @return true if the value is null or of the expected type.
	 */
	public static boolean isValidType(TopologyAttribute attribute, Object value) {

		// Null is accepted so that a caller can clear the attribute.
		if (value == null) {
			return true;
		}

		if (attribute == TopologyAttribute.ANTIALIAS ||
		    attribute == TopologyAttribute.CACHENODEPROPERTIES) {
			return (value instanceof Boolean);
		} else if (attribute == TopologyAttribute.BACKGROUNDCOLOR ) {
			return (value instanceof Color);
		} else if (attribute == TopologyAttribute.MARGIN_BOTTOM ||
		           attribute == TopologyAttribute.MARGIN_LEFT ||
		           attribute == TopologyAttribute.MARGIN_RIGHT ||
		           attribute == TopologyAttribute.MARGIN_TOP) {
			return (value instanceof Integer);
		}
		// An attribute not listed here rejects every non-null value.
		return false;
	}

	/**
	 * Checks equality with the <code>obj</code> parameter.
	 * @return True if equal.
	 */
	public boolean equals(Object obj) {
		if (obj instanceof TopologyAttribute) {
			TopologyAttribute na = (TopologyAttribute) obj;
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
		return "TopAttr("+attributeKeyStr+")";
	}
}
