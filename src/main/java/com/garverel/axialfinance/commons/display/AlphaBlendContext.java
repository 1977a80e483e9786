package com.garverel.axialfinance.commons.display;

import java.awt.CompositeContext;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;

/**
 * Blends the source color over the destination by source alpha, with an opaque result.
 */
class AlphaBlendContext implements CompositeContext {

    @Override
    public void dispose() {}

    /**
     * Dessine la source dans la destination avec le ratio approprie.
     */
    @Override
    public void compose(Raster srcIn, Raster dstIn, WritableRaster dstOut) {
        for (int x = 0; x < srcIn.getWidth(); x++) {
            for (int y = 0; y < srcIn.getHeight(); y++) {
                // Assumes at least four bands with alpha at index 3.
                int srcPixel[] = srcIn.getPixel(x, y, (int[]) null);
                int dstPixel[] = dstIn.getPixel(x, y, (int[]) null);
                int alpha = srcPixel[3];
                // Les pixels totalement transparents sont recopies tels quels.
                if (alpha == 0) {
                    // Copies the transparent source pixel as is, including its zero alpha, instead
                    // of keeping the destination.
                    dstOut.setPixel(x, y, srcPixel);
                } else {
                    // calcul basique de la transparence : nouvelle couleur donnee par
                    // couleur_Initiale + (couleur_increment - couleur_Initiale ) *
                    // alpha / 255 ...
                    int result[] = new int[4];
                    result[3] = 0xFF;
                    for (int band = 0; band <= 2; band++) {
                        // Integer blend: dst 100, src 200, alpha 128 gives 100 + 100*128/255 =
                        // 150.
                        result[band] = dstPixel[band] + (srcPixel[band] - dstPixel[band]) * alpha / 0xFF;
                    }
                    // On applique l'ajout.
                    dstOut.setPixel(x, y, result);
                }
            }
        }
    }
}
