/*
 * Stores the drawing attributes of a link in a table and reads them back, falling back to a parent
 * description for any attribute not set locally. Writes go through setLinkAttribute, which checks
 * the value's type and turns some attributes into others or sets extra ones before storing. Reads
 * through getLinkAttribute resolve a single label and the arrow head size and indent from other
 * stored values. Only a description without a parent fills in defaults, so each chain ends in one
 * full set of values.
 */
package oracle.viz.topview.types;

import java.awt.Color;
import java.awt.Font;
import java.util.Hashtable;

public class LinkDesc {

	/**
	 * Null marks the root of the chain, the only place where getProperty stops searching.
	 */
	LinkDesc parentLinkDesc = null;

	boolean debug = false;
	protected void log(String s) { log(debug,s);}
	protected void log(boolean debug, String s) {
		if ( debug == true ) {
			System.out.println("LinkDesc: " + s);
		}
	}

	// ------------------------------------------------------------------
	public LinkDesc (LinkDesc parentLinkDesc) {

		this.parentLinkDesc = parentLinkDesc;

		// Children copy nothing, so a later change to the parent still shows through any attribute
		// the child has not set.
		if (this.parentLinkDesc == null) {
			setDefaults();
		}
	}

	Hashtable properties = new Hashtable();

	// ------------------------------------------------------------------
	public void setLinkAttribute(LinkAttribute attribute, Object value) {

		// A value of the wrong type is dropped without notice, and the old value stays.
		if (!LinkAttribute.isValidType(attribute, value)) {
			return;
		}

		boolean debug = false;

		log(debug, "setLinkAttribute(" + attribute + "," + value + ")");

		if (attribute == LinkAttribute.LABEL) {
			// a single Label is stored as a one-element Labels array; null still clears LABELS
			value = value == null ? null : new String[] { (String) value };
			attribute = LinkAttribute.LABELS;
		} else if (attribute == LinkAttribute.ARROWHEADSIZE ||
				attribute == LinkAttribute.ARROWHEADINDENT) {
			// a custom head size or indent switches to the user arrow style
			setLinkAttribute(LinkAttribute.ARROWSTYLE,
							 LinkAttribute.ARROWSTYLE_USER);
		} else if (attribute == LinkAttribute.LINKCOLOR) {
			// setting the link color also sets the label color
			setLinkAttribute(LinkAttribute.LABELCOLOR, value);
		}

		// The value is stored under the attribute as rewritten above, so a single LABEL ends up
		// stored as LABELS.
		setProperty(attribute, value);
	}

	// ------------------------------------------------------------------
	public Object getLinkAttribute(LinkAttribute attribute) {
		boolean debug = false;

		log(debug, "getLinkAttribute(" + attribute + ")");

		Object ret = null;
		if (attribute == LinkAttribute.LABEL) {
			// LABELS may come from a parent, so the first label can be inherited.
			String[] labels = (String[]) getLinkAttribute(LinkAttribute.LABELS);
			ret = labels[0];
		} else if (attribute == LinkAttribute.ARROWHEADSIZE) {
			Integer arrowStyle = (Integer) getLinkAttribute(LinkAttribute.ARROWSTYLE);
			// A fixed style wins over any stored size: with STYLE1 the result is STYLE1_SIZE even
			// if ARROWHEADSIZE holds another value.
			if (LinkAttribute.ARROWSTYLE_STYLE1.equals(arrowStyle)) {
				ret = LinkAttribute.STYLE1_SIZE;
			} else if (LinkAttribute.ARROWSTYLE_STYLE2.equals(arrowStyle)) {
				ret = LinkAttribute.STYLE2_SIZE;
			} else {
				ret = getProperty(LinkAttribute.ARROWHEADSIZE);
			}
		} else if (attribute == LinkAttribute.ARROWHEADINDENT) {
			Integer arrowStyle = (Integer) getLinkAttribute(LinkAttribute.ARROWSTYLE);
			if (LinkAttribute.ARROWSTYLE_STYLE1.equals(arrowStyle)) {
				ret = LinkAttribute.STYLE1_INDENT;
			} else if (LinkAttribute.ARROWSTYLE_STYLE2.equals(arrowStyle)) {
				ret = LinkAttribute.STYLE2_INDENT;
			} else {
				ret = getProperty(LinkAttribute.ARROWHEADINDENT);
			}
		} else {
			ret = getProperty(attribute);
		}

		log(debug, " returning " + ret);
		return ret;
	}

	// ------------------------------------------------------------------
	protected void setProperty(Attribute attribute, Object value) {

		// Removing the key, rather than storing null, makes getProperty fall back to the parent's
		// value again.
		if (value == null) {
			properties.remove(attribute);
		} else {
			properties.put(attribute, value);
		}
	}

	// ------------------------------------------------------------------
	protected Object getProperty(Attribute attribute) {

		Object ret = properties.get(attribute);
		// Recursion walks up the chain until some ancestor holds a non-null value or the root is
		// passed.
		if (ret == null && parentLinkDesc != null) {
			ret = parentLinkDesc.getProperty(attribute);
		}
		return ret;
	}

	// ------------------------------------------------------------------
	protected void setDefaults() {

		setLinkAttribute(LinkAttribute.ANTIALIAS, Boolean.TRUE);
		setLinkAttribute(LinkAttribute.CURVEMANYLINKS, Boolean.TRUE);

		setLinkAttribute(LinkAttribute.DRAWLABEL, Boolean.TRUE);
		setLinkAttribute(LinkAttribute.LINKCOLOR, new Color(130, 130, 130));
		setLinkAttribute(LinkAttribute.LABELFONT,
						 new Font("sansserif", Font.PLAIN, 11));
		setLinkAttribute(LinkAttribute.LABELANTIALIAS, Boolean.TRUE);
		setLinkAttribute(LinkAttribute.LABELROTATE, Boolean.FALSE);
		setLinkAttribute(LinkAttribute.THICKNESS, new Integer(1));
		String[] labels = {""};
		setLinkAttribute(LinkAttribute.LABELS, labels);

		setLinkAttribute(LinkAttribute.DRAWARROW, Boolean.TRUE);
		setLinkAttribute(LinkAttribute.ARROWSTYLE,
						 LinkAttribute.ARROWSTYLE_STYLE1);
		// Setting the indent and size also sets ARROWSTYLE again through setLinkAttribute, so the
		// STYLE1 set just above is replaced by the user style.
		setLinkAttribute(LinkAttribute.ARROWHEADINDENT,
						 LinkAttribute.STYLE1_INDENT);
		setLinkAttribute(LinkAttribute.ARROWHEADSIZE,
						 LinkAttribute.STYLE1_SIZE);
	}
}
