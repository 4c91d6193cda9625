package org.gardalin.gui;

import javax.microedition.lcdui.Graphics;

public final class Gradients {
    /**
     * Incomplete because the javadoc is above; keep it.
     */
    static int count = 0;

    /**
     * Fills the area with a gradient from topColor to bottomColor.
     * A type of 0 draws a vertical gradient, any other value a horizontal one.
     */
    public static void drawGradient(Graphics g, int topColor, int bottomColor,
        int x, int y, int width, int height, int type) {
        int layers = 0;

        if (type == 0) {
            // vertical gradient
            layers = height;
        } else {
            // horizontal gradient

            layers = width;
        }

        for (int i = 0; i < layers; i++) {
            // weight of the top color, falling from layers to 0; a single layer takes the top color
            int g1 = (layers > 1) ? layers * (layers - 1 - i) / (layers - 1) : layers;
            // g1 + g2 always equals layers, so each channel is a weighted average that stays
            // within 0 to 255.
            int g2 = layers - g1;

            // Red 
            int result1 = (((topColor >> 16) & 0xFF) * g1 +
                ((bottomColor >> 16) & 0xFF) * g2) / layers;
            // Red is shifted up twice in total, green once, building 0xRRGGBB.
            result1 <<= 8;

            // Green
            int result2 = ((topColor >> 8) & 0xFF) * g1 +
                ((bottomColor >> 8) & 0xFF) * g2;
            result2 /= layers;
            result1 |= result2;
            result1 <<= 8;

            //Blue 
            result2 = (topColor & 0xFF) * g1 + (bottomColor & 0xFF) * g2;
            result2 /= layers;
            result1 |= result2;


            //Draw it
            g.setColor(result1);

            if (type == 0) {
                g.drawLine(x, y + i, x + width - 1, y + i);
            } else {
                g.drawLine(x + i, y, x + i, y + height - 1);
            }
        }
    }
}
