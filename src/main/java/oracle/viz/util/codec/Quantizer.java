package oracle.viz.util.codec;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.awt.image.Raster;
import java.awt.image.RenderedImage;
import java.awt.image.WritableRaster;
import java.io.FileOutputStream;
import java.util.Hashtable;

/**
 * <CODE>Quantizer</CODE> is a utility class which supplies a color
 * quantization algorithm. The classes within the package <B>do not</B>
 * comprise an extensive or exhaustive set of image processing tools.
 * <P>
 * This class is designed as a static set of methods. The vast majority
 * of the useful work is done by helper methods called by the
 * highest-level <CODE>rgb24to8</CODE> method contained in this class.
 * <P>
 * The palette of 256 or fewer colors is created by a median cut on the
 * image's color histogram. The Cube class contained in this package is
 * used during the median cut phase of quantization to shrink the
 * colorcube to the desired number of colors.
 */

public class Quantizer
{
	/**
	 * This toggles the printing out of messages which can be helpful
	 * during early experimental stages of development
	 */
	final static boolean debug = false;

    /**
     * This method is the public interface to the <CODE>Quantizer</CODE>
     * class. It takes a <CODE>RenderedImage</CODE> that should be 24-bit
     * RGB and returns an 8-bit equivalent.
     * <BR>
     * @param input - an Image whose color depth is 24 bits that will be quantized
     * @return a <CODE>BufferedImage</CODE> whose color depth is 8 bits.
     */
    public static synchronized RenderedImage rgb24to8(RenderedImage input) {
        // The nearest-index cache is replaced per call because its entries belong to the previous
        // image's palette.
        rgbToLut = new Hashtable();

        boolean medianCut = true;
        boolean perfTest = true;
        perfTest = false;

        // Get the palette but time it first
        long startMS = 0;
        long endMS = 0;
        if (perfTest) startMS = System.currentTimeMillis();
        byte[][] lut;
		if (medianCut == true) {
			lut = computeLUTMedian(input);
		}
		else {
			lut = computeLUTWebSafe();
		}
		// Palette converted to unsigned shorts so distance maths does not see negative byte
		// values.
		short[][] lutShort = copyLUT(lut);
        if (perfTest) {
            endMS = System.currentTimeMillis();
            System.out.println("computeLUTMedian time (ms): " +
                (endMS - startMS));
		}
        // Palette size comes from the table length; the median cut always returns 256 entries,
        // unused ones left black.
        IndexColorModel icm = new IndexColorModel(bitDepth, lut[0].length,
                                                  lut[0], lut[1], lut[2]);
        BufferedImage output = new BufferedImage(input.getWidth(),
                                                 input.getHeight(),
                                                 BufferedImage.TYPE_BYTE_INDEXED,
                                                 icm);

        // Now fill our output image with palettized data; time this too.
        if (perfTest) startMS = System.currentTimeMillis();
		if (medianCut == true) {
			quantizeImage(input, output, lutShort);
		}
		else {
			quantizeImageWebSafe(input, output, lutShort);
		}
        if (perfTest) {
            endMS = System.currentTimeMillis();
            System.out.println("quantizeImage time (ms): " +
                (endMS - startMS));
        }

        return output;
    }

    // Color mapping helpers

    /*
     * Given an image and a palette chosen from its colors, this method
     * maps the colors in the image to the best approximation from the
     * palette.
     *
     * @param input - the image that should be mapped
     * @param output - the indexed image receiving the palette indices
     * @param lutShort - the palette to map the image to
     */
    private static void quantizeImage(RenderedImage input,
                                      BufferedImage  output,
                                      short[][] lutShort) {
        int minX = input.getMinX();
        int minY = input.getMinY();
        int width  = input.getWidth();
        int height = input.getHeight();
        Raster src;
        int i;

        // Get pixel information
        int numBands = input.getSampleModel().getNumBands();
        // Sized for one scanline of all bands; pixels are read three bands at a time, so at least
        // three bands are needed.
        int pixels[] = new int[width * numBands];
        // We treat the image one scanline at a time for high efficiency.
        int y = 0;

        // loop through each scanline in the image
        for (int row = minY; row < minY + height; row++) {
            // Read the pixels of this input line
            src  = input.getData(new Rectangle(minX, row, width, 1));
            // getPixels fills the shared buffer in place for each row.
            src.getPixels(minX, row, width, 1, pixels);

            // Get a writable raster for the destination image
            WritableRaster dest = output.getRaster();
            int x = 0;

            // Treat each pixel in this line by looking up its Euclidean
            // distance in color space to the palette.
            for (int col = 0; col < numBands * width; col += numBands) {
                // Only the first three bands are matched; any further band such as alpha is
                // skipped by the numBands stride.
                i = findNearestIndex2(pixels[col],
									  pixels[col + 1],
									  pixels[col + 2],
									  lutShort);
				// x and y count from 0 in the output while col and row follow the input's origin.
				dest.setSample(x,y,0,i);
                x++;
            }
            y++; // move to the next scanline
        }
    }

    /*
     * Calculates the palette index best matching a given color by a
     * linear search over the whole palette.
     *
     * @param r - value of the red band to match
     * @param g - value of the green band to match
     * @param b - value of the blue band to match
     * @param lut - the palette
     * @return the palette index which best matches this color
     */
    private static int findNearestIndex(int r, int g, int b, byte[][] lut) {
        int index = 0;

        // This measure is in terms of the square of Euclidean distance
		int bestDist = (r-lut[0][0])*(r-lut[0][0])+
					   (g-lut[1][0])*(g-lut[1][0])+
					   (b-lut[2][0])*(b-lut[2][0]);
		for (int i=1; i < lut[0].length; i++) {
		    // Square of Euclidean distance
			int dist = (r-lut[0][i])*(r-lut[0][i])+
					   (g-lut[1][i])*(g-lut[1][i])+
					   (b-lut[2][i])*(b-lut[2][i]);
			if (dist < bestDist) {
				index = i;
				bestDist = dist;
			}
		}

		return index;
    }

	/**
	 * Maps packed RGB to palette index; shared by all calls, which rgb24to8 runs one at a time,
	 * and reset at the start of each.
	 */
	static Hashtable rgbToLut = new Hashtable();

    /*
     * This method is called by <CODE>quantizeImage</CODE> in order
     * to perform the primary bulk of work required to calculate the
     * best palette index matching a given color. Results are cached
     * in <CODE>rgbToLut</CODE>.
     *
     * @param r - value of the red band to match
     * @param g - value of the green band to match
     * @param b - value of the blue band to match
     * @param lut - the palette
     * @return the palette index which best matches this color
     */
	private static synchronized int findNearestIndex2(int r,
													  int g,
													  int b,
													  short[][] lut) {
        int index = 0;
		// Packs 8-bit bands as 0xRRGGBB, e.g. (1,2,3) becomes 66051.
		int rgb =  ((r << 16) + (g << 8) + b);

		// Does the hashtable contain the value for rgb?
		Integer rgbI = new Integer(rgb);
		Integer mapIndex = (Integer)rgbToLut.get(rgbI);
		if (mapIndex != null) return mapIndex.intValue();

        // This measure is in terms of the square of Euclidean distance
		int rdist = r - lut[0][0];
		int gdist = g - lut[1][0];
		int bdist = b - lut[2][0];
		int bestDist = rdist*rdist+gdist*gdist+bdist*bdist;
		// An exact match ends the search early and is cached like any other result.
		if (bestDist == 0) {
			rgbToLut.put(rgbI, new Integer(0));
			return 0; // exact match in color cube
		}
		for (int i=1; i < lut[0].length; i++) {
		    // Square of Euclidean distance
			rdist = r - lut[0][i];
			gdist = g - lut[1][i];
			bdist = b - lut[2][i];
			int dist = rdist*rdist+gdist*gdist+bdist*bdist;

			if (dist == 0) {
			    // found an exact match, insert value and return
				rgbToLut.put(rgbI, new Integer(i));
				return i;
			}
			// Strict comparison keeps the lowest index among equally near entries.
			if (dist < bestDist) {
				index = i;
				bestDist = dist;
			}
		}

		// If we're here, then we haven't found an exact match.
		rgbToLut.put(rgbI, new Integer(index));
		return index;
    }

    /*
     * Given an image and a palette, this method maps the colors in the
     * image to the best approximation from the palette.
     *
     * @param input - the image that should be mapped
     * @param output - the indexed image receiving the palette indices
     * @param lutShort - the palette to map the image to
     */
    private static void quantizeImageWebSafe(RenderedImage input,
											 BufferedImage  output,
											 short[][] lutShort) {
        int minX = input.getMinX();
        int minY = input.getMinY();
        int width  = input.getWidth();
        int height = input.getHeight();
        Raster src;
        int i;

        // Get pixel information
        int numBands = input.getSampleModel().getNumBands();
        int pixels[] = new int[width * numBands];
        // We treat the image one scanline at a time for high efficiency.
        int y = 0;

        // loop through each scanline in the image
        for (int row = minY; row < minY + height; row++) {
            // Read the pixels of this input line
            src  = input.getData(new Rectangle(minX, row, width, 1));
            src.getPixels(minX, row, width, 1, pixels);

            // Get a writable raster for the destination image
            WritableRaster dest = output.getRaster();
            int x = 0;

            // Treat each pixel in this line by looking up its Euclidean
            // distance in color space to the palette.
            for (int col = 0; col < numBands * width; col += numBands) {
                // Uses the same nearest-colour search as quantizeImage rather than the rounding
                // lookup.
                i = findNearestIndex2(pixels[col],
									  pixels[col + 1],
									  pixels[col + 2],
									  lutShort);
				dest.setSample(x,y,0,i);
                x++;
            }
            y++; // move to the next scanline
        }
    }

    /*
     * Calculates the index of the web-safe color nearest to a given
     * color by rounding each band to a multiple of 51.
     *
     * @param r - value of the red band to match
     * @param g - value of the green band to match
     * @param b - value of the blue band to match
     * @param lut - the palette
     * @return the palette index which best matches this color
     */
    private static int findNearestIndexWebSafe(int r, int g, int b, short[][] lut)
    {
        int index = 0;
        // Adding 25 before dividing by 51 rounds to the nearest level: 25 gives level 0, 26 gives
        // level 1.
        int rindex = (r + 25) / 51;
        int gindex = (g + 25) / 51;
        int bindex = (b + 25) / 51;

        // Matches the layout of computeLUTWebSafe: 200,100,0 gives levels 4,2,0 and index 156.
        index = rindex * 36+ gindex * 6 + bindex;
        return index;
    }

    // General histogram helpers

    /**
     * Generate a histogram array from a RenderedImage. This method
     * works by dividing the colorspace into equal-size cubes and
     * then maintaining a count of the frequency of each colorspace
     * element in the image. Only every second pixel of every second
     * scanline is sampled.
     * @param img: Input image
     * @param hist: 3D int array of empty histograms
     */
    private static void fillHistogram(RenderedImage img, int[][][] hist)
    {
        int minX = img.getMinX();
        int minY = img.getMinY();
        int width  = img.getWidth();
        int height = img.getHeight();

        // Get pixel information
        int numBands = img.getSampleModel().getNumBands();
        int pixels[] = new int[width * numBands];

        // We treat the image one scanline at a time for high efficiency.
        int r, g, b;
        Raster src;
        // For a 32-bin histogram numColorsToBits gives 5, so each 8-bit sample is shifted right 3
        // and 255 falls in bin 31.
        int shift = 8 - numColorsToBits(hist.length);
        int rowStride = 2;
        // Stepping two pixels per sample counts only every second column; with every second row
        // about one pixel in four is counted.
        int colStride = numBands * 2;

        for (int row = minY; row < minY + height; row += rowStride) {
            // Get the data from this scanline
            src  = img.getData(new Rectangle(minX, row, width, 1));
            src.getPixels(minX, row, width, 1, pixels);

            // Only the first three bands of each sampled pixel are used
            for (int col = 0; col < numBands * width; col += colStride) {
                // Get an appropriate set of color values
                r = pixels[col] >> shift;
                g = pixels[col+1] >> shift;
                b = pixels[col+2] >> shift;

                // Increment the appropriate histogram bin
                hist[r][g][b]++;
            }
        }
    }

    // General palette helpers

    /**
     * Create a separate lut table of <CODE>short[][]</CODE> instead of
     * <CODE>byte[][]</CODE> structure. This is done because it makes sense to
     * operate on a <CODE>short[]</CODE> when using "byte" values instead
     * of a <CODE>byte[]</CODE>. It is used by <CODE>findNearestIndex2</CODE>.
     */
	private static short[][] copyLUT(byte[][] lutByte) {
        int numEntries = lutByte[0].length;
		short[][] lutShort = new short[3][numEntries];

		for (int i = 0; i < 3; i++)
			for (int j = 0; j < numEntries; j++) {
				// Masking with 0xff turns signed bytes back into 0-255; -1 becomes 255.
				lutShort[i][j] = (short)((short)lutByte[i][j] & 0xff);
			}

		return lutShort;
	}

    /**
     * Return a palette of hardcoded 216 web-safe colors followed by
     * 32 gray levels.
     */
	private static byte[][] computeLUTWebSafe() {
		int numColors = 216;
		int numGrays =  32;
		// 216 colours plus 32 grays gives 248 entries, within the 256 an 8-bit model allows.
		byte[][]tableData = new byte[3][numColors + numGrays];
		int step = 51;

 		for (int i = 0; i < 6; i++) {
			for (int j = 0; j < 6; j++) {
				for (int k = 0; k < 6; k++) {
					// Colour index is red*36 + green*6 + blue, each level 0-5 in steps of 51.
					int index = i*36+j*6+k;
					tableData[0][index] = (byte)(i*step);
					tableData[1][index] = (byte)(j*step);
					tableData[2][index] = (byte)(k*step);
				}
			}
		}

		int j = 0;
		int index = numColors;
		System.out.println("index is " + index);

		// Steps of 8 from 0 to 248 give exactly 32 gray entries.
		for (int i = 0; i <= 255; i += 8) {
			tableData[0][index+j] = (byte)i;
			tableData[1][index+j] = (byte)i;
			tableData[2][index+j] = (byte)i;
			j++;
		}

		boolean pri = false;
		pri = true;
		if (pri) {
			System.out.println("");
			System.out.println("LUT Dump");
			for (int i = 0; i < tableData[0].length; i++) {
				System.out.println(i + ": " + (tableData[0][i]&0xff) +
								   ", " + (tableData[1][i]&0xff) +
								   ", " + (tableData[2][i]&0xff) +
								   " ");
			}
			return tableData;
		}
		else return tableData;
	}

	// Palette helpers

	/*
	 * Perform a median cut on the colorspace of RenderedImage <CODE>img</CODE>,
	 * and return the resulting palette in a <CODE>byte[3][256]</CODE>
	 * array whose elements span 0-255 for easy use with IndexColorModel.
	 */
    private static byte[][] computeLUTMedian(RenderedImage img) {

        // First create a 32x32x32 histogram; time the operation
        int depth = 5;
        int shift = 3;
        int size = 32;
        // 32 bins per channel matches the shift of 3 used by fillHistogram.
        int[][][] hist = new int[size][size][size];
        long startMS = 0;
        long endMS = 0;
        boolean perfTest = true;
        perfTest = false;

        if (perfTest == true) startMS = System.currentTimeMillis();
        fillHistogram(img, hist);
        if (perfTest == true) {
            endMS = System.currentTimeMillis();
            System.out.println("fillHistogram time (ms): " +
                (endMS - startMS));
        }

        // At most 256 cubes, one per palette entry of the 8-bit output.
        Cube[] cubes = new Cube[maxCubes];

        // Create the first cube. current == # valid indices in cubes[]
        cubes[0] = new Cube(0, 0, 0, size-1, size-1, size-1, hist);
        int current = 1;

        // At each loop of the algorithm, one of the existing cubes will be
        // split causing the count of the number of valid cubes to increase.
        while (current < maxCubes) {
            int split = -1;
            int minGeneration = Integer.MAX_VALUE;

            // In order to ensure that the best cube is being split, we loop
            // over all valid cubes and select the one with the smallest
            // generation value which can be split
            for (int i = 0; i < current; i++) {
                // Preferring the lowest generation splits cubes level by level; strict comparison
                // picks the first such cube.
                if ((cubes[i].generation < minGeneration) &&
                    cubes[i].canSplit() == true) {
                    split = i;
                    minGeneration = cubes[split].generation;
                }
            }

            // If no cubes are eligible for splitting, we're done dividing
            if (split < 0) break;

            // Check which dimension(s) we can split on
            int splitDim = cubes[split].findSplit();
            if (splitDim == 0) {
                // This should never happen on a valid color image, since
                // the loop would have exited above
                throw new RuntimeException("Cube split inconsistency");
            }

            // Split along the dimension suggested by findSplit
            switch (splitDim) {
            case 1: // RED
                // The split cube keeps its slot and the new cube takes the next one, so current
                // counts valid entries.
                cubes[current++] = cubes[split].splitRed(hist);
                break;
            case 2: // GREEN
                cubes[current++] = cubes[split].splitGreen(hist);
                break;
            case 3: // BLUE
                cubes[current++] = cubes[split].splitBlue(hist);
                break;
            default: // We should never be here
            }
        }

        byte[][] tableData = new byte[3][maxCubes];

        // Loop over cubes[], taking the average value of each as the color entry
        // for the corresponding index in tableData.
        for (int i = 0; i < current; i++) {
            int color = cubes[i].color(hist);
            // Channels are masked into bytes; palette slots at current and beyond stay 0.
            tableData[0][i] = (byte)(color >> 16);
            tableData[1][i] = (byte)((color >> 8) & 0xff);
            tableData[2][i] = (byte)(color & 0xff);
        }

        FileOutputStream out = null;

        return tableData;
    }

    /*
     * Given a number of colors, returns the number of bits needed to
     * index that many colors.
     */
    private static int numColorsToBits(int arg) {
        int nbits = 0;
        
        // Decrementing first makes exact powers of two exact: 32 becomes 31, which needs 5 bits.
        arg--;
        
        while (arg > 0) {
            // Do this because we want logical, not arithmetic, shift
            arg = (arg & 0x7FFFFFFF) >> 1;
            nbits++;
        }
        
        return nbits;
    }

    static final int bitDepth = 8;
    static final int maxCubes = 1<<bitDepth;

}
