package com.garverel.instrument_qs;

/**
 * Search parameters built by chaining; null exchanges or types mean no filter on that field.
 */
public class InstrumentSearchRequest {

    public static final int DEFAULT_MAX_RESULTS = 20;

    /**
     * Le critere de recherche
     */
    private String text;
    /**
     * Un ensemble d'exchange id designant les places de cotation sur lesquelles l'instrument doit etre coté (facultatif)
     */
    private int[] exchanges;
    /**
     * Un ensemble de types permis, OR sera applique sur ces types
     */
    private String[] types;
    /**
     * Le nombre de resultats maximum
     */
    private int maxResults = DEFAULT_MAX_RESULTS;
    /**
     * Retourner le score de chaque instrument trouvé
     */
    private boolean score;
    /**
     * Produire des logs de debugage expliquant le calcul du score
     */
    private boolean explain;

    /**
     * ===============================================================================================================
     * Constructeur
     * ===============================================================================================================
     **/
    public InstrumentSearchRequest(String text) {
        // Lowercased to match the lowercasing analyser; a null text throws NullPointerException.
        this.text = text.toLowerCase();
    }

    /**
     * ===============================================================================================================
     * Parametre optionnels (chainaige fluid)
     * ===============================================================================================================
     **/
    public InstrumentSearchRequest limit(int maxResults) {
        // Passed directly as Lucene's hit count, so it must be at least 1.
        this.maxResults = maxResults;
        return this;
    }

    /**
     * Arrays are kept as given, not copied; later changes by the caller affect the request.
     */
    public InstrumentSearchRequest withExchanges(int... exchanges) {
        this.exchanges = exchanges;
        return this;
    }

    public InstrumentSearchRequest withTypes(String... types) {
        this.types = types;
        return this;
    }

    public InstrumentSearchRequest withScore(boolean score) {
        this.score = score;
        return this;
    }

    public InstrumentSearchRequest withExplain(boolean explain) {
        this.explain = explain;
        return this;
    }

    /**
     * ===============================================================================================================
     * Getter
     * ===============================================================================================================
     **/
    public String getText() {
        return text;
    }

    public int[] getExchanges() {
        return exchanges;
    }

    public String[] getTypes() {
        return types;
    }

    public int getMaxResults() {
        return maxResults;
    }

    /**
     * Controls whether Lucene computes scores for the sorted hits; without it, the returned scores
     * may not be meaningful.
     */
    public boolean getScore() {
        return score;
    }

    public boolean getExplain() {
        return explain;
    }
}
