package oracle.viz.util.codec;

/**
 * A <CODE>Cube</CODE> is a utility class used by the median cut
 * quantization in <CODE>Quantizer</CODE>. It describes a box of
 * histogram bins in the reduced RGB color space.
 * <P>
 * It provides boolean access to whether it can be split in any of
 * the three color dimensions, and if so which should be used for a
 * split. Splitting along a selected dimension is performed by the
 * splitX methods, which modify the calling cube and return a new cube
 * with the complementary set of bins to its caller.
 */
class Cube
{
	/**
	 * Index of the lowest bin in the red color dimension
	 */
	int rmin;

	/**
	 * Index of the highest bin in the red color dimension
	 */
	int rmax;

	/**
	 * Index of the lowest bin in the green color dimension
	 */
	int gmin;

	/**
	 * Index of the highest bin in the green color dimension
	 */
	int gmax;

	/**
	 * Index of the lowest bin in the blue color dimension
	 */
	int bmin;

	/**
	 * Index of the highest bin in the blue color dimension
	 */
	int bmax;

	/**
	 * This is the generation of the cube (i.e. the number of times
	 * it has been split)
	 */
	int generation = 0;

	/**
	 * Size of this cube (in pixels)
	 */
	int population = 0;

	/**
	 * Standard cube constructor. Given the set of bin indices and a
	 * histogram of the image, this method creates a <CODE>Cube</CODE>
	 * object and calls the <CODE>shrink</CODE> method on the cube.
	 * @param rn index of the lowest bin in the red dimension
	 * @param gn index of the lowest bin in the green dimension
	 * @param bn index of the lowest bin in the blue dimension
	 * @param rm index of the highest bin in the red dimension
	 * @param gm index of the highest bin in the green dimension
	 * @param bm index of the highest bin in the blue dimension
	 * @param hist image histogram
	 */
	Cube (int rn, int gn, int bn,
		  int rm, int gm, int bm, int[][][] hist)
	{
		// The bounds passed in are only a search region; shrink tightens them to the occupied bins
		// and sets population, so callers must not rely on the values given here.
		rmin = rn; rmax = rm;
		gmin = gn; gmax = gm;
		bmin = bn; bmax = bm;
		shrink(hist);
		}

	/**
	 * Calculate the color of this cube, by averaging the contents of
	 * each of the covered colors (at least the ones that actually
	 * appear in the image). The returned <CODE>int</CODE> is in
	 * packed-32 format like those used by <CODE>ColorModel</CODE>.
	 * @param hist image histogram
	 * @return the weighted average color of the cube
	 */
	int color(int[][][] hist)
	{
		// Scales a bin index back to 0-255; with a 32-bin histogram the factor is 8, so bin 31
		// maps to 248.
		int factor = 256 / hist.length;
		float rsum = 0, gsum = 0, bsum = 0, sum = 0;

		for (int r = rmin; r <= rmax; ++r) {
			for (int g = gmin; g <= gmax; ++g) {
				for (int b = bmin; b <= bmax; ++b) {
					if (hist[r][g][b] == 0) continue;
					rsum += (float)(factor * r) * hist[r][g][b];
					gsum += (float)(factor * g) * hist[r][g][b];
					bsum += (float)(factor * b) * hist[r][g][b];
					sum  += hist[r][g][b];
				}
			}
		}

		// If no bin in the cube is occupied, sum is 0 and these divisions yield NaN, which the int
		// cast turns into 0.
		int red 	= (int)(rsum / sum);
		int green   = (int)(gsum / sum);
		int blue 	= (int)(bsum / sum);
		// Each channel is at most 255 when factor times the bin count is 256, so no channel bleeds
		// into its neighbour.
		return ((red << 16) | (green << 8) | blue);
	}

	/**
	 * Given a histogram array, this method is called to set the r, g,
	 * and b min and max values for the cube. As it loops over the cube
	 * elements, the "population" value is set to the weighted count of
	 * all represented pixels.
	 */
	void shrink(int[][][] hist)
	{
		// Start each bound at its opposite extreme so the scan can tighten it
		int newRmin, newRmax, newGmin, newGmax, newBmin, newBmax;
		// Each new minimum starts at the old maximum and vice versa, so the first occupied bin
		// sets all six bounds; with no occupied bin the bounds end up inverted.
		newRmin = rmax; newRmax = rmin; newGmin = gmax;
		newGmax = gmin; newBmin = bmax; newBmax = bmin;

		// Loop over our current min and max values to find the true values
		for (int r = rmin; r <= rmax; ++r) {
			for (int g = gmin; g <= gmax; ++g) {
				for (int b = bmin; b <= bmax; ++b) {
					if (hist[r][g][b] == 0) continue;
					if (r < newRmin) newRmin = r;
					if (g < newGmin) newGmin = g;
					if (b < newBmin) newBmin = b;
					if (r > newRmax) newRmax = r;
					if (g > newGmax) newGmax = g;
					if (b > newBmax) newBmax = b;
					// Population accumulates onto the current value, so a re-shrink must reset it
					// to 0 first, as the split methods do.
					population += hist[r][g][b];
				}
			}
		}

		// Set the new truth of the cube
		rmin = newRmin; rmax = newRmax; gmin = newGmin;
		gmax = newGmax; bmin = newBmin; bmax = newBmax;
		return;
	}

	/**
	 * Returns whether or not this cube can be split in any direction.
	 * This is used by the median cut algorithm to decide whether to
	 * attempt another split or call <CODE>Cube.color()</CODE> on each
	 * cube.
	 * @return <CODE>true</CODE> iff the cube can be split in any
	 * dimension
	 */
	boolean canSplit() {
		// A single bin cannot be split even if many pixels fall in it.
		if ((rmax - rmin) == 0 && (gmax - gmin) == 0 && (bmax - bmin) == 0)
		return false;
		// One pixel cannot be divided between two cubes.
		if (population < 2) return false;
		return true;
	}

	/**
	 * Finds the largest dimension of the cube and returns it as
	 * an <CODE>int</CODE> for easy use.
	 * @return the dimension that should be used for splitting
	 */
	int findSplit()
	{
		int rLen = rmax - rmin;
		int gLen = gmax - gmin;
		int bLen = bmax - bmin;

		// Lengths are computed first but only used once the cube is known to be splittable.
		if (canSplit() == false) return 0; // no split possible

		// Ties favour green, then red, over blue.
		if (gLen >= rLen && gLen >= bLen) return 2; // 2 == GREEN

		if (rLen >= bLen) return 1; // 1 == RED

		return 3; // 3 == BLUE
	}

	/**
	 * The cube is split into a new cube and the old one along the red
	 * color dimension, at the point where the accumulated pixel count
	 * reaches half of the population. Method then shrinks this cube so
	 * that the one it returns contains only the remaining bins.
	 * @param hist histogram of the image
	 * @return a new cube containing the remaining bins
	 */
	Cube splitRed(int[][][] hist)
	{
		int r;

		// With a length of two bins the split is fixed: each half gets one bin.
		if (rmax - rmin == 1) {
			r = rmax;
		} else {
			int pop = 0;
			// Integer halving: a population of 5 stops the scan once 2 pixels are counted.
			int half = (population / 2);

			// Iterate over our color channels
			for (r = rmin; r < rmax && pop < half; ++r) {
				for (int g = gmin; g <= gmax && pop < half; ++g) {
					for (int b = bmin; b <= bmax && pop < half; ++b) {
						pop += hist[r][g][b];
					}
				}
			}
		}

		// Keeps at least one bin below the split so this cube does not become empty.
		if (r == rmin) ++r;

		// The new cube takes bins r to rmax and shrinks itself to its occupied part.
		Cube cube = new Cube(r, gmin, bmin, rmax, gmax, bmax, hist);
		cube.generation = generation + 1;
		++generation;
		// Reset because shrink adds to population rather than assigning it.
		population = 0;
		// This cube keeps rmin to r - 1; rebuilding the new cube first means its bounds use the
		// old rmax.
		rmax = r - 1;
		shrink(hist);
		return cube;
	}

	/**
	 * The cube is split into a new cube and the old one along the green
	 * color dimension, at the point where the accumulated pixel count
	 * reaches half of the population. Method then shrinks this cube so
	 * that the one it returns contains only the remaining bins.
	 * @param hist histogram of the image
	 * @return a new cube containing the remaining bins
	 */
	Cube splitGreen(int[][][] hist)
	{
		int g;

		// Same two-bin shortcut as splitRed, along green.
		if (gmax - gmin == 1) {
			g = gmax;
		} else {
			int pop = 0;
			int half = (population / 2);

			// Iterate over our color channels
			for (g = gmin; g < gmax && pop < half; ++g) {
				for (int r = rmin; r <= rmax && pop < half; ++r) {
					for (int b = bmin; b <= bmax && pop < half; ++b) {
						pop += hist[r][g][b];
					}
				}
			}
		}

		// Guarantees this cube keeps at least one green bin.
		if (g == gmin) ++g;

		Cube cube = new Cube(rmin, g, bmin, rmax, gmax, bmax, hist);
		cube.generation = generation + 1;
		++generation;
		// Reset before shrink, which accumulates into population.
		population = 0;
		gmax = g - 1;
		shrink(hist);
		return cube;
	}

	/**
	 * The cube is split into a new cube and the old one along the blue
	 * color dimension, at the point where the accumulated pixel count
	 * reaches half of the population. Method then shrinks this cube so
	 * that the one it returns contains only the remaining bins.
	 * @param hist histogram of the image
	 * @return a new cube containing the remaining bins
	 */
	Cube splitBlue(int[][][] hist)
	{
		int b;

		// Same two-bin shortcut as splitRed, along blue.
		if (bmax - bmin == 1) {
			b = bmax;
		} else {
			int pop = 0;
			int half = (population / 2);

			// Iterate over our color channels
			for (b = bmin; b < bmax && pop < half; ++b) {
				for (int r = rmin; r <= rmax && pop < half; ++r) {
					for (int g = gmin; g <= gmax && pop < half; ++g) {
						pop += hist[r][g][b];
					}
				}
			}
		}

		// Guarantees this cube keeps at least one blue bin.
		if (b == bmin) ++b;

		Cube cube = new Cube(rmin, gmin, b, rmax, gmax, bmax, hist);
		cube.generation = generation + 1;
		++generation;
		// Reset before shrink, which accumulates into population.
		population = 0;
		bmax = b - 1;
		shrink(hist);
		return cube;
	}

	/**
	 * String representation that will be useful for debugging
	 */
	public String toString() {
		String s =  "("  + rmin + ", " + gmin + ", " + bmin + ") "
					+ "(" + rmax + ", " + gmax + ", "
					+ bmax + ")"  + "; gen = " + generation
					+ "; pop = " + population;

		return s;
	}

}
