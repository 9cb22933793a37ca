package oracle.viz.util.color;

import java.awt.Color;

/**
 * Colour palettes for drawing.
 */
public class ColorPalette {

    /** Sixteen pastel colours, light but visible on a white background. */
    public static Color[] ColorsPastel = {
	new Color(244, 154, 154), new Color(247, 187, 135), new Color(240, 220, 130),
	new Color(160, 200, 240), new Color(175, 225, 160), new Color(150, 215, 205),
	new Color(190, 175, 230), new Color(235, 170, 215), new Color(205, 185, 160),
	new Color(200, 220, 140), new Color(140, 205, 225), new Color(225, 160, 180),
	new Color(180, 190, 225), new Color(230, 200, 160), new Color(150, 170, 200),
	new Color(200, 200, 200)
    };
}
