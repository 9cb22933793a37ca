/*
 * Tests Quantizer.rgb24to8, which turns a 24-bit RGB image into an indexed one. One test checks
 * the palette size and the mean colour error, and the other checks that concurrent calls on
 * different images give the same pixels as sequential calls.
 */
package oracle.viz.util.codec;

import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;

import org.junit.Test;

public class QuantizerTest {

    /** A 24-bit picture of 16384 colours becomes an 8-bit one close to it */
    @Test
    public void quantizesToAnEightBitPalette() {
        BufferedImage input = new BufferedImage(128, 128, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 128; x++) {
            for (int y = 0; y < 128; y++) {
                // Red is 2x, green 2y and blue (x + y) % 256, so each of the 128 × 128 pixels has
                // its own colour, 16384 in all.
                input.setRGB(x, y, (x * 2) << 16 | (y * 2) << 8 | ((x + y) % 256));
            }
        }
        BufferedImage output = (BufferedImage) Quantizer.rgb24to8(input);
        assertEquals(BufferedImage.TYPE_BYTE_INDEXED, output.getType());
        assertTrue(((IndexColorModel) output.getColorModel()).getMapSize() <= 256);
        long error = 0;
        for (int x = 0; x < 128; x++) {
            for (int y = 0; y < 128; y++) {
                int in = input.getRGB(x, y), out = output.getRGB(x, y);
                // Sums the absolute difference of the blue, green and red channels in turn.
                for (int shift = 0; shift < 24; shift += 8) {
                    error += Math.abs((in >> shift & 255) - (out >> shift & 255));
                }
            }
        }
        // Integer division gives the mean error per channel per pixel, which must stay below 20.
        assertTrue("mean error " + error / (128 * 128 * 3), error / (128 * 128 * 3) < 20);
    }

    /** Two threads with different palettes each get their own image's indices */
    @Test
    public void concurrentCallsKeepTheirOwnPalettes() throws Exception {
        final BufferedImage[] inputs = new BufferedImage[2];
        final int[][] expected = new int[2][];
        for (int k = 0; k < 2; k++) {
            inputs[k] = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < 96; x++) {
                for (int y = 0; y < 96; y++) {
                    // Image 0 has green 2x and blue 2y; image 1 has pure reds (x << 17 is 2x in
                    // red) in its top half, so the two palettes differ.
                    inputs[k].setRGB(x, y, k == 1 && y < 48 ? x << 17 : x << 9 | y << 1);
                }
            }
            // The reference pixels come from a single-threaded call on each image.
            expected[k] = ((BufferedImage) Quantizer.rgb24to8(inputs[k])).getRGB(0, 0, 96, 96, null, 0, 96);
        }
        // Each thread ANDs only its own slot over ten runs, so one mismatch leaves it false.
        final boolean[] same = {true, true};
        Thread[] threads = new Thread[2];
        for (int k = 0; k < 2; k++) {
            final int image = k;
            threads[k] = new Thread() {
                public void run() {
                    for (int n = 0; n < 10; n++) {
                        BufferedImage out = (BufferedImage) Quantizer.rgb24to8(inputs[image]);
                        same[image] &= java.util.Arrays.equals(expected[image], out.getRGB(0, 0, 96, 96, null, 0, 96));
                    }
                }
            };
            threads[k].start();
        }
        for (int k = 0; k < 2; k++) {
            // Joining both threads makes their writes to same visible before it is read.
            threads[k].join();
        }
        assertTrue(same[0] && same[1]);
    }
}
