package oracle.viz.util;

/**
 * A width and a height in double precision.
 */
public class DoubleDimension {

    /**
     * Stored as given; nothing rejects negative or NaN sizes.
     */
    private double width;
    private double height;

    public DoubleDimension(double width, double height) {
	this.width = width;
	this.height = height;
    }

    public double getWidth() {
	return width;
    }

    public double getHeight() {
	return height;
    }
}
