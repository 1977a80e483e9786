package com.garverel.axialfinance.persistence;

import com.garverel.axialfinance.bourse.SymbolUtils;
import com.garverel.axialfinance.bourse.WorkspaceException;
import com.garverel.caltarex.CaltaRexExchange;
import com.garverel.caltarex.CaltaRexInstrument;
import com.garverel.caltarex.CaltaRexInstrumentQuery;
import com.garverel.caltarex.CaltaRexInstrumentType;
import com.garverel.stocksmanager.model.SegmentType;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Looks a caltaRex symbol up in the caltaRex catalogue on one exchange: derivatives and rollings
 * by their root, the other instruments by name, filtered on the contract type that the symbol
 * implies.
 */
public class CaltarexInstrumentLoader {

    private Logger logger = Logger.getLogger(getClass().getName());

    private final CaltaRexExchange exchange;
    private final SegmentType segmentType;
    private final String symbol;
    private final boolean rollingOrRange;
    private final boolean index;
    private final boolean option;

    public CaltarexInstrumentLoader(CaltaRexExchange exchange, SegmentType segmentType, String symbol,
                                    boolean rollingOrRange, boolean index, boolean option) {
        this.exchange = exchange;
        this.segmentType = segmentType;
        this.symbol = symbol;
        this.rollingOrRange = rollingOrRange;
        this.index = index;
        this.option = option;
    }

    /**
     * The catalogue's instruments for the symbol; a network failure is logged and gives an empty
     * list, as the resolver then treats the symbol as unknown on this exchange.
     */
    public List<CaltaRexInstrument> getInstruments() throws WorkspaceException {
        String root = SymbolUtils.getRootSymbol(symbol);
        CaltaRexInstrumentQuery query = new CaltaRexInstrumentQuery().withExchange(exchange);
        // Rollings, ranges, options and futures match on the root; other instruments match on a
        // name equal to the root.
        if (rollingOrRange || option || SegmentType.FUT.equals(segmentType)) {
            query.withRoot(root);
        } else {
            query.withName(root);
        }
        // null leaves the type unfiltered, so for other segments any contract type matches.
        CaltaRexInstrumentType type = contractType();
        if (type != null) {
            query.withContractType(type);
        }
        try {
            // Only an IOException becomes an empty list; a WorkspaceException still reaches the
            // caller.
            return query.list();
        } catch (IOException e) {
            logger.log(Level.WARNING, "Recherche du symbole " + symbol + " impossible sur " + exchange.getCode(), e);
            return new ArrayList<>();
        }
    }

    private CaltaRexInstrumentType contractType() {
        // Index takes precedence over option, and option over segment; an option on a FUT segment
        // means a future option, otherwise a stock option.
        if (index) {
            return CaltaRexInstrumentType.IND;
        }
        if (option) {
            return SegmentType.FUT.equals(segmentType) ? CaltaRexInstrumentType.FUT_OPT : CaltaRexInstrumentType.STK_OPT;
        }
        if (SegmentType.FUT.equals(segmentType)) {
            return CaltaRexInstrumentType.FUT;
        }
        if (SegmentType.FRX.equals(segmentType)) {
            return CaltaRexInstrumentType.FOREX;
        }
        return null;
    }
}
