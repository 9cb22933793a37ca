package oracle.viz.topview.types;

import java.awt.Color;
import java.awt.Point;
import java.util.Hashtable;

import oracle.viz.topview.ds.TopologyDataSource;
import oracle.viz.topview.layout.LayoutManager;

/**
 * Class that represents the description of a topology.
 */
public class TopologyDesc implements Cloneable {

	boolean debug = false;
	private void log(boolean debug, String s) {
		if ( debug==true ) {
			System.out.println("TopologyDesc: " + s);
		}
	}

	private void log(String s) { log(debug,s);}

	/**
	 * Constructor with all properties defaulted.
	 * @param ds The Datasource.
	 */
	public TopologyDesc(TopologyDataSource ds) {
		dataSource = ds;

		// Defaults are written straight into this description's own table, since topology
		// attributes have no parent fallback.
		setDefaults();
	}

	/**
	 * Set default properties
	 */
 	protected void setDefaults() {

 		setTopologyAttribute(TopologyAttribute.ANTIALIAS,
 							 Boolean.TRUE);
 		setTopologyAttribute(TopologyAttribute.BACKGROUNDCOLOR,
 							 Color.white);
 		setTopologyAttribute(TopologyAttribute.CACHENODEPROPERTIES,
 							 Boolean.TRUE);

 		// All four margins share a single Integer instance, which holds 10.
 		setTopologyAttribute(TopologyAttribute.MARGIN_LEFT, DEFAULT_MARGIN);
 		setTopologyAttribute(TopologyAttribute.MARGIN_RIGHT, DEFAULT_MARGIN);
 		setTopologyAttribute(TopologyAttribute.MARGIN_TOP, DEFAULT_MARGIN);
 		setTopologyAttribute(TopologyAttribute.MARGIN_BOTTOM, DEFAULT_MARGIN);
	}

	private static final Integer DEFAULT_MARGIN = new Integer(10);

	/**
	 * Data source of the dataset being viewed.
	 */
	TopologyDataSource dataSource = null;

	/**
	 * Layout manager used to determine the actual position of nodes.
	 */
	LayoutManager layoutManager = null;

	/**
	 * Holds the zoom factor of the topology.
	 */
	double zoomFactor = 1.0;
	/**
	 * Switches on and off the feature to fit the topology to the view.
	 */
	boolean zoomBestFit = false;

	/**
	 * Holds the X offset of the topology.
	 */
	int horizontalOffset = 0;
	/**
	 * Holds the Y offset of the topology.
	 */
	int verticalOffset = 0;

	/**
     * Size of the rendered image
     */
	int imageWidth = -1;
	/**
	 * -1 means the size has not been set yet. Derived widths stay negative until setImageSize is
	 * called.
	 */
	int imageHeight = -1;

	// ------------------------------------------------------------------
	/**
	 * Sets a topology-wide property.
	 * @param attribute The attribute to set.
	 * @param value The value the attribute is being set to.
	 */
	public void setTopologyAttribute(TopologyAttribute attribute, Object value) {

		// A value of the wrong type is dropped silently, with no error, and the old value is kept.
		if (!TopologyAttribute.isValidType(attribute, value)) {
			return;
		}

		boolean debug = false;

		log(debug, "setTopologyAttribute(" + attribute + "," + value + ")");

		if (value == null) {
			properties.remove(attribute);
		} else {
			properties.put(attribute, value);
		}
	}

	// ------------------------------------------------------------------
	/**
	 * Get property.
	 * @param attribute The attribute to get.
	 * @return The value of the attribute.
	 */
	public Object getTopologyAttribute(TopologyAttribute attribute) {

		boolean debug = false;

		log(debug, "getTopologyAttribute(" + attribute + ")");

		Object ret = null;
		ret = properties.get(attribute);

		log(debug, " returning " + ret);

		return ret;
	}

	protected Hashtable properties = new Hashtable();

	/**
	 * Returns the width of the final image.
	 */
	public final static int MEASUREMENT_IMAGEWIDTH = 0;

	/**
	 * Returns the height of the final image.
	 */
	public final static int MEASUREMENT_IMAGEHEIGHT = 1;

	/**
	 * Returns the image width minus the left and right margins.
	 */
	public final static int MEASUREMENT_TOPOLOGYWIDTH = 2;

	/**
	 * Returns the image height minus the top and bottom margins.
	 */
	public final static int MEASUREMENT_TOPOLOGYHEIGHT = 3;

	/**
	 * Returns the margins set for the topology.
	 */
	public final static int MEASUREMENT_MARGINLEFT = 4;

	/**
	 * Returns the margins set for the topology.
	 */
	public final static int MEASUREMENT_MARGINRIGHT = 5;

	/**
	 * Returns the margins set for the topology.
	 */
	public final static int MEASUREMENT_MARGINTOP = 6;

	/**
	 * Returns the margins set for the topology.
	 */
	public final static int MEASUREMENT_MARGINBOTTOM = 7;

	/**
	 * Gets a measurement of the topology.
	 * @param measurement Indicates the measurement to return, must be one of the 'MEASUREMENT_' values.
	 * @return The measurement value.
	 */
	public int getMeasurement(int measurement) {

		// An unknown measurement code returns -1.
		int measure = -1;

		if (measurement == MEASUREMENT_IMAGEWIDTH) {
			measure = imageWidth;
		} else if (measurement == MEASUREMENT_IMAGEHEIGHT) {
			measure = imageHeight;
		} else if (measurement == MEASUREMENT_TOPOLOGYWIDTH) {
			// Width minus both margins; an image 500 wide with the default margins of 10 gives
			// 480. A margin cleared with null makes this throw a NullPointerException.
			measure = imageWidth -
			          ((Integer) properties.get(TopologyAttribute.MARGIN_LEFT)).intValue() -
			          ((Integer) properties.get(TopologyAttribute.MARGIN_RIGHT)).intValue();
		} else if (measurement == MEASUREMENT_TOPOLOGYHEIGHT) {
			measure = imageHeight -
			          ((Integer) properties.get(TopologyAttribute.MARGIN_TOP)).intValue() -
			          ((Integer) properties.get(TopologyAttribute.MARGIN_BOTTOM)).intValue();
		} else if (measurement == MEASUREMENT_MARGINLEFT) {
			// Auto-unboxing; a cleared margin throws a NullPointerException.
			measure = (Integer) properties.get(TopologyAttribute.MARGIN_LEFT);
		} else if (measurement == MEASUREMENT_MARGINRIGHT) {
			measure = (Integer) properties.get(TopologyAttribute.MARGIN_RIGHT);
		} else if (measurement == MEASUREMENT_MARGINTOP) {
			measure = (Integer) properties.get(TopologyAttribute.MARGIN_TOP);
		} else if (measurement == MEASUREMENT_MARGINBOTTOM) {
			measure = (Integer) properties.get(TopologyAttribute.MARGIN_BOTTOM);
		}

		log(debug,
			" returning for " + "'" + measurement + "', " + measure);

		return measure;
	}

	// ------------------------------------------------------------------
	/**
	 * Gets the datasource for this topology.
	 * @return The data source.
	 */
	public TopologyDataSource getDataSource() {
		return dataSource;
	}

	/**
	 * Sets the datasource for this topology.
	 * @param ds The data source.
	 */
	public void setDataSource(TopologyDataSource ds) {
		dataSource = ds;
	}

	/**
	 * Sets the image size
	 * @param width The width of the image.
	 * @param height The height of the image.
	 */
	public void setImageSize(int width, int height) {
		imageWidth = width;
		imageHeight = height;

		log(debug,"imagesize = [" + width + "," + height + "]");
	}

	// ------------------------------------------------------------------
	/**
	 * Sets the layout manager used to calculate the topology.
	 * @param layoutManager The layout manager implements ways to place nodes and links.
	 */
	public void setLayoutManager(LayoutManager layoutManager) {
		this.layoutManager = layoutManager;
	}

	// ------------------------------------------------------------------
	/**
	 * Gets the layout manager.
	 * @return The layout manager currently used to calculate the topology.
	 */
	public LayoutManager getLayoutManager() {

		// lazy load delaying creation of layoutManger
		// until getLayoutManager() is called for the first time
		if (layoutManager == null) {
			log(debug, "no layout manager set, trying to get hierarchical");

			// always set a default layout manager.
			try {
				// The class is loaded by name and given this description as its only constructor
				// argument, through its public constructor taking a TopologyDesc.
				Class layoutManClass = Class.forName("oracle.viz.topview.layout.HierarchicalLayout");
				Class[] argtypes = new Class[1];
				argtypes[0] = TopologyDesc.class;
				Object[] args = new Object[1];
				args[0] = this;

				layoutManager = (LayoutManager) layoutManClass.getConstructor(argtypes).newInstance(args);
				log(debug, "layoutManager = " + layoutManager);
			}
			catch (Exception e) {
				// On failure the error is only printed, null is returned, and every later call
				// tries again.
				e.printStackTrace();
			}
		}

		return layoutManager;
	}

	// ------------------------------------------------------------------
	/**
	 * Gets the default node description.
	 * @return The default properties cache for this topology.
	 */
	public NodeDesc getDefaultNodeDesc() {
		// Throws a NullPointerException if no data source has been set.
		return dataSource.getDefaultNodeDesc();
	}

	/**
	 * Gets the default link description.
	 * @return The default properties cache for this topology.
	 */
	public LinkDesc getDefaultLinkDesc() {
		return dataSource.getDefaultLinkDesc();
	}

	// ------------------------------------------------------------------
	/**
	 * Sets the topology zoom factor.
	 */
	public void setZoomFactor(double zoomFactor) {

		// register current zoom factor
		double oldzoom = this.zoomFactor;

		// Store our target zoom factor as current zoom factor
		this.zoomFactor = zoomFactor;

		double hOffset = getHorizontalOffset();
		double vOffset = getVerticalOffset();

		// The offset is converted back to zoom 1.0 first and then scaled to the new zoom. With
		// offset 40, old zoom 2 and new zoom 3, this gives 40/2*3=60. An old zoom of 0 would
		// divide by zero.
		if ( oldzoom != 1.0 ) {
			hOffset /= oldzoom;
			vOffset /= oldzoom;
		}
		hOffset *= zoomFactor;
		vOffset *= zoomFactor;

		// The offset is rounded to whole pixels, so repeated zoom changes can build up drift.
		setOffset(
				(int)Math.round(hOffset),
				(int)Math.round(vOffset)
		);
	}

	// ------------------------------------------------------------------
	/**
	 * Gets the zoom factor.
	 * @return The zoom factor.
	 */
	public double getZoomFactor() {
		return zoomFactor;
	}

	// ------------------------------------------------------------------
	/**
	 * Sets the topology X and Y offset.
	 * @param offset The offset to set.
	 */
	public void setOffset(Point offset) {
		setOffset(offset.x, offset.y);
	}
	/**
	 * Sets the topology X and Y offset.
	 * @param x The horizonal offset.
	 * @param y The vertical offset.
	 */
	public void setOffset(int x, int y) {
		horizontalOffset = x;
		verticalOffset = y;
	}
	// ------------------------------------------------------------------
	/**
	 * Gets the topology Y offset.
	 * @return The Y offset currently set.
	 */
	public int getVerticalOffset() {
		return verticalOffset;
	}

	// ------------------------------------------------------------------
	/**
	 * Gets the topology X offset.
	 * @return The X offset currently set.
	 */
	public int getHorizontalOffset() {
		return horizontalOffset;
	}

	// ------------------------------------------------------------------
	/**
	 * Gets the topology X, Y offset.
	 * @return The offset currently set.
	 */
	public Point getOffset() {
		return new Point(horizontalOffset, verticalOffset);
	}


	// ------------------------------------------------------------------
	/**
	 * Sets whether the zoom factor should be set to the best fit for the topology.
	 * @param zoomBestFit A boolean to determine if best fit zooming should be in place.
	 */
	public void setZoomBestFit(boolean zoomBestFit) {
		this.zoomBestFit = zoomBestFit;
	}

	// ------------------------------------------------------------------
	/**
	 * Gets the current zoom best fit state.
	 * @return A boolean to determine if best fit zooming should be in place.
	 */
	public boolean getZoomBestFit() {
		return zoomBestFit;
	}
}
