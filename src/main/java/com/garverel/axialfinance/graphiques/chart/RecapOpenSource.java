/*
 * Replaces a series' open price with the streaming recap's open while streaming is on and a recap
 * exists for the context's stock, otherwise defers to ChartSeries.
 */
package com.garverel.axialfinance.graphiques.chart;

import com.garverel.axialfinance.commons.Periodicite;
import com.garverel.axialfinance.graphiques.streaming.StreamingController;
import com.garverel.streaming.Recap;
import com.garverel.streaming.RecapRepository;

/**
 * Provee el precio de apertura del recap, si el streaming está encendido.
 *
 */
public class RecapOpenSource extends ChartSeries {

    public RecapOpenSource(ChartPanel chartPanel) {
        super(chartPanel);

    }

    @Override
    public double getOpenPrice(Periodicite p) {
        // On the recap path the periodicity p is ignored, so every periodicity gets the same open
        // value.
        if (StreamingController.getInstance().isStreamingOpen()) {
            Recap recap = RecapRepository.getInstance().getRecap(context.getStock());
            if (recap != null) {
                return recap.getOpen();
            }
        }
        return super.getOpenPrice(p);
    }

}
