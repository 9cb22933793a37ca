package oracle.viz.util.codec;

import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;

import org.junit.Test;

public class QuantizerTest {

    /** Job 17: a 24-bit picture of 16384 colours becomes an 8-bit one close to it */
    @Test
    public void quantizesToAnEightBitPalette() {
        BufferedImage input = new BufferedImage(128, 128, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 128; x++) {
            for (int y = 0; y < 128; y++) {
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
                for (int shift = 0; shift < 24; shift += 8) {
                    error += Math.abs((in >> shift & 255) - (out >> shift & 255));
                }
            }
        }
        assertTrue("mean error " + error / (128 * 128 * 3), error / (128 * 128 * 3) < 20);
    }
}
