/*
 * Lists the kinds of frames the workspace manages, each with a three-letter code and a display
 * label; fromCode turns a code back into its constant.
 */
package com.garverel.axialfinance.graphiques;

import com.garverel.commun.i18n.Messages;

/**
 * Types de frames gérés par le gestionnaire d'espace de travail {@link WorkspaceManager}.
 */
public enum FrameType
{
    /**
     * Labels read from Messages are resolved once, when the enum is initialized, so a later change
     * of language does not reach them.
     */
    GRAPHE("GRA", Messages.getLocalizedString("word.chart")),
    GRID("GRD", "Grid"),
    GRAPHE_GRID("GGR", "Grille Graphiques"),
    CARNET_TRADE("CAR", Messages.getLocalizedString("word.ordersbook")),
    CARNET_HISTO("TIK", Messages.getLocalizedString("word.ordersbook") + " (histogramme)"),
    TRADES("TRD", "Trades"),
    TABDYN("TAB", "Tableau des cours"),
    SCREENER("SCR", "Screener"),
    PALMARES("PLM", "Palmarès"),
    TICKFLOW("TFL", "Tick Flow"),
    NEWS("NWS", "News"),
    FOREX_PERFO("PFX", "Forex Perfo"),
    BROWSER("BRO", "Navigateur"),
    OPTIONS("OPT", "Tableau options")
    ;

    private String code;
    private String label;
    
    FrameType(String code, String label)
    {
        this.code = code;
        this.label = label;
    }

    public String getCode()
    {
        return code;
    }

    public String getLabel()
    {
        return label;
    }

    public static FrameType fromCode(String code)
    {
        // The search is exact and case-sensitive: fromCode("NWS") returns NEWS, while "nws", an
        // unknown code or null ends in IllegalArgumentException.
        for (FrameType type : values()) {
            if (type.code.equals(code)) {
                return type;
            }
        }
        throw new IllegalArgumentException("Type de frame inconnu: " + code);
    }
}
