/*
 * Provides static helpers for a Metal-based look and feel: reading an int from the UI defaults
 * with a fallback, checking component orientation, and painting internal-frame title gradients.
 * paintTitleGradient picks a fixed five-value gradient spec, made of two fractions and three
 * colors, for two known keys. It hands that spec to one shared cached painter, which renders a
 * single tile through paintToImage and repeats it across the requested area in paintImage. The
 * requested width and height reach paintImage through painter fields, so they are written and read
 * under the component's tree lock.
 */
package com.garverel.commun.ui.lookandfeel;

import java.awt.Color;
import java.awt.Component;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.util.Arrays;
import java.util.List;

import javax.swing.UIManager;
import javax.swing.plaf.ColorUIResource;

import sun.swing.CachedPainter;

class AxialFinanceMetalUtils {
    /**
     * Utility to return an integer from the defaults table.
     */
    static int getInt(Object key, int defaultValue) {
        // UIManager.get yields null for an absent key, and null matches neither instanceof test,
        // so the default is returned.
        Object value = UIManager.get(key);

        if (value instanceof Integer) {
            return ((Integer) value).intValue();
        }
        // String values are parsed as decimal: "12" gives 12, while "abc" throws, is caught and
        // falls through to the default.
        if (value instanceof String) {
            try {
                return Integer.parseInt((String) value);
            } catch (NumberFormatException nfe) {
            }
        }
        return defaultValue;
    }

    static boolean isLeftToRight(Component c) {
        return c.getComponentOrientation().isLeftToRight();
    }

    /**
     * Returns true when the key is one of the two title gradients and g is a Graphics2D, even when
     * nothing is drawn because of an empty size. False tells the caller to paint the title itself.
     */
    static boolean paintTitleGradient(Component c, Graphics g, String key, int x, int y, int w, int h, boolean vertical) {
        List<?> gradientValues = null;
        if ("InternalFrame.activeTitleGradient".equals(key)) {
            // Spec layout is first-band fraction, flat-band fraction, c1, c2, c3. With fractions
            // 1.0 and 0.0 and height 20, the first band fills all 20 pixels from c1 to c2, the
            // mirrored band falls outside the tile and leftOver is negative, so only the first
            // band shows.
            gradientValues = Arrays.asList(new Object[]{new Float(1.0F), new Float(0.0F), new ColorUIResource(0xdd_e8_f3), Color.WHITE, Color.WHITE});
        } else if ("InternalFrame.inactiveTitleGradient".equals(key)) {
            gradientValues = Arrays.asList(new Object[]{new Float(1.0F), new Float(0.0F), new Color(0xcc_cc_cc), Color.WHITE, Color.WHITE});
        }
        if (gradientValues != null && g instanceof Graphics2D) {
            // Zero or negative sizes skip painting but are still reported as handled.
            if (w > 0 && h > 0) {
                GradientPainter.instance.paintGradient(c, (Graphics2D) g, gradientValues, x, y, w, h, vertical);
            }
            return true;
        }
        return false;
    }

    private static class GradientPainter extends CachedPainter {
        /**
         * One instance serves every call, so the tile cache is shared; the argument is the entry
         * count handed to CachedPainter.
         */
        public static final GradientPainter instance = new GradientPainter(8);
        /**
         * Edge length of the cached tile along the axis where the gradient does not vary.
         */
        private static final int TILE_SIZE = 64;
        /**
         * Full target size for the current paint, set just before paint and read by paintImage to
         * know how far to tile.
         */
        private int width, height;

        GradientPainter(int numEntries) {
            super(numEntries);
        }

        public void paintGradient(Component c, Graphics2D g, List<?> gradientValues, int x, int y, int w, int h, boolean vertical) {
            // A vertical gradient changes only along y, so a 64-pixel-wide strip of full height is
            // enough. For example, w=300 and h=20 cache a 64x20 tile.
            int cachedW = (vertical) ? TILE_SIZE : w;
            int cachedH = (vertical) ? h : TILE_SIZE;
            // The tree lock keeps another paint from overwriting width and height between setting
            // them and paintImage reading them.
            synchronized (c.getTreeLock()) {
                width = w;
                height = h;
                // The gradient list and orientation travel as args, so each distinct spec and
                // direction gets its own cached image.
                paint(c, g, x, y, cachedW, cachedH, new Object[]{gradientValues, Boolean.valueOf(vertical)});
            }
        }

        protected void paintToImage(Component c, Image image, Graphics g, int w, int h, Object[] args) {
            Graphics2D g2d = (Graphics2D) g;
            List<?> gradientValues = (List<?>) args[0];
            boolean vertical = ((Boolean) args[1]).booleanValue();
            if (vertical) {
                drawVerticalGradient(g2d,
                    ((Number) gradientValues.get(0)).floatValue(),
                    ((Number) gradientValues.get(1)).floatValue(),
                    (Color) gradientValues.get(2),
                    (Color) gradientValues.get(3),
                    (Color) gradientValues.get(4), w, h);
            } else {
                drawHorizontalGradient(g2d,
                    ((Number) gradientValues.get(0)).floatValue(),
                    ((Number) gradientValues.get(1)).floatValue(),
                    (Color) gradientValues.get(2),
                    (Color) gradientValues.get(3),
                    (Color) gradientValues.get(4), w, h);
            }
        }

        /**
         * Copies slices of the cached tile across the full stored size. For width 300, tiles start
         * at 0, 64, 128, 192 and 256, and the last is clipped to 44 pixels.
         */
        protected void paintImage(Component c, Graphics g, int x, int y, int w, int h, Image image, Object[] args) {
            boolean vertical = ((Boolean) args[1]).booleanValue();
            g.translate(x, y);
            if (vertical) {
                for (int counter = 0; counter < width; counter += TILE_SIZE) {
                    int tileW = Math.min(TILE_SIZE, width - counter);
                    g.drawImage(image, counter, 0, counter + tileW, height, 0, 0, tileW, height, null);
                }
            } else {
                for (int counter = 0; counter < height; counter += TILE_SIZE) {
                    int tileH = Math.min(TILE_SIZE, height - counter);
                    g.drawImage(image, 0, counter, width, counter + tileH, 0, 0, width, tileH, null);
                }
            }
            // Undoes the earlier translate so the caller's Graphics origin is unchanged.
            g.translate(-x, -y);
        }

        /**
         * Builds up to four bands from the top: c1 to c2 over topSize, flat c2 over bottomSize, c2
         * back to c1 over topSize, then c1 to c3 over the rest. With fractions 0.25 and 0.1 and
         * h=40, the bands are 0-10, 10-14, 14-24 and 24-40.
         */
        private void drawVerticalGradient(Graphics2D g, float fractionTop, float fractionBottom, Color c1, Color c2, Color c3, int w, int h) {
            int topSize = (int) (fractionTop * h);
            int bottomSize = (int) (fractionBottom * h);
            if (topSize > 0) {
                g.setPaint(createGradient(0, 0, c1, 0, topSize, c2));
                g.fillRect(0, 0, w, topSize);
            }
            if (bottomSize > 0) {
                g.setColor(c2);
                g.fillRect(0, topSize, w, bottomSize);
            }
            if (topSize > 0) {
                g.setPaint(createGradient(0, topSize + bottomSize, c2, 0, topSize * 2 + bottomSize, c1));
                g.fillRect(0, topSize + bottomSize, w, topSize);
            }
            // Pixels left after the three fixed bands; the final c1 to c3 band is drawn only when
            // this is positive.
            int leftOver = h - (topSize * 2) - bottomSize;
            if (leftOver > 0) {
                g.setPaint(createGradient(0, topSize * 2 + bottomSize, c1, 0, h, c3));
                g.fillRect(0, topSize * 2 + bottomSize, w, (h) - (topSize * 2) - bottomSize);
            }
        }

        /**
         * Same four-band layout as the vertical version, laid out along x and using the width
         * instead of the height.
         */
        private void drawHorizontalGradient(Graphics2D g, float fractionLeft, float fractionRight, Color c1, Color c2, Color c3, int w, int h) {
            int leftSize = (int) (fractionLeft * w);
            int rightSize = (int) (fractionRight * w);
            if (leftSize > 0) {
                g.setPaint(createGradient(0, 0, c1, leftSize, 0, c2));
                g.fillRect(0, 0, leftSize, h);
            }
            if (rightSize > 0) {
                g.setColor(c2);
                g.fillRect(leftSize, 0, rightSize, h);
            }
            if (leftSize > 0) {
                g.setPaint(createGradient(leftSize + rightSize, 0, c2, leftSize * 2 + rightSize, 0, c1));
                g.fillRect(leftSize + rightSize, 0, leftSize, h);
            }
            int leftOver = w - (leftSize * 2) - rightSize;
            if (leftOver > 0) {
                g.setPaint(createGradient(leftSize * 2 + rightSize, 0, c1, w, 0, c3));
                g.fillRect(leftSize * 2 + rightSize, 0, (w) - (leftSize * 2) - rightSize, h);
            }
        }

        private GradientPaint createGradient(float x, float y, Color color1, float x2, float y2, Color color2) {
            // Passing true makes the paint cycle past its end points instead of clamping to the
            // end colors.
            return new GradientPaint(x, y, color1, x2, y2, color2, true);
        }
    }
}
