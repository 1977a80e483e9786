/*
 * Holds one trading rule: its condition tree, kind, mode, tag, date, signal sessions and order
 * parameters. isSatisfied, getValue and isComplete all delegate to the root node, so a root must
 * be set through setRoot or setParent before they or the tree walks are used. The private walks
 * recurse the same way: Signal2 nodes are leaves, CompositeConditionNode nodes are descended into,
 * and any other node type is ignored. Strategies sort by tag, ignoring case.
 */
package com.garverel.axialfinance.trading.condition;

import com.garverel.axialfinance.commons.display.PriceFormats;
import com.garverel.axialfinance.persistence.SubscriptionDao;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.axialfinance.trading.TradeSignal;
import com.garverel.axialfinance.trading.conditions.EmptySignal;
import com.garverel.axialfinance.trading.signal.Signal2;
import com.garverel.axialfinance.trading.indicatortools.IndicatorSequence;
import com.garverel.broker.order.Order2;
import com.garverel.broker.portfolio.PositionType;
import com.garverel.commun.i18n.Messages;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * This is the container for a strategy: its condition tree, descriptive data and order parameters.
 */
public class Strategy2 implements Comparable<Strategy2> {

    /**
     * Read by getRoot and getConditionRoot, written by setRoot and setParent; must be non-null
     * before isSatisfied, getValue, isComplete, isReady (outside mode two), hasVariateur or
     * hasSignal run.
     */
    private CompositeConditionNode root;

    private String name;
    private String description = "";

    // 0 - 1: first kind; 2 - 3 : second kind
    private int kind;

    private PositionType accountType = PositionType.CPT;
    
    // can be null
    private String tag;

    // date stored as formatted text
    private String dateText;

    // 0 : none; 1 : first mode; 2 : second mode
    private int mode;
    
    // list of signal sessions of the strategy
    private List<TradeSignal> sessions;

    // order parameters
    private Order2 params = new Order2();

    /**
     * isFirstKind groups 0 and 1, isSecondKind 2 and 3, isEvenKind 0 and 2, isOddKind 1 and 3;
     * KIND_FOUR belongs to none of these groups.
     */
    public static final int KIND_NONE = 0;
    public static final int KIND_ONE = 1;
    public static final int KIND_TWO = 2;
    public static final int KIND_THREE = 3;
    public static final int KIND_FOUR = 4;
    
    /**
     * The four kinds that have tab titles, in ascending order; KIND_FOUR is not listed.
     */
    public static final int[] KIND_ORDER = new int[]{
        Strategy2.KIND_NONE,
        Strategy2.KIND_ONE,
        Strategy2.KIND_TWO,
        Strategy2.KIND_THREE
    };

    public static final int MODE_NONE = 0;
    public static final int MODE_FIRST = 1;
    public static final int MODE_SECOND = 2;

    public static final String SALT = "rglax";
    /**
     * Creates a new strategy
     *
     * @param kind
     */
    public Strategy2(int kind) {
        this.kind = kind;
    }

    /**
     * Runs a full evaluation of the tree each call; for an OrNode root that is trivial this
     * returns false.
     */
    public boolean isSatisfied() {
        return root.evaluate();
    }

    public Number getValue() {
        return root.getNumber();
    }

    /**
     * For an OrNode root this reads the flag left by the last evaluate, so call isSatisfied first
     * to get a current answer.
     */
    public boolean isComplete() {
        return root.isSatisfied();
    }

    // ------------------------------------------------------------------
    //
    //  internal data
    // 
    // ------------------------------------------------------------------
    public CompositeConditionNode getRoot() {
        return root;
    }

    public void setRoot(CompositeConditionNode root) {
        this.root = root;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getKind() {
        return kind;
    }

    public void setKind(int kind) {
        this.kind = kind;
    }

    public PositionType getAccountType() {
        return accountType;
    }

    public void setAccountType(PositionType accountType) {
        this.accountType = accountType;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    /**
     * Any exception while parsing the stored text makes this return the current date instead.
     */
    public Date getDate() {
        try {
            return PriceFormats.getDashDate().parse(dateText);
        } catch (Exception e) {
            return new Date();
        }
    }

    public void setDate(Date date) {
        // Only what the dash-date format keeps survives a later getDate round trip.
        this.dateText = PriceFormats.getDashDate().format(date);
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public List<TradeSignal> getSessions() {
        return sessions;
    }

    public void setSessions(List<TradeSignal> sessions) {
        this.sessions = sessions;
    }

    /** Autre nom de {@link #getParams()} : les paramètres de l'ordre. */
    public Order2 getOrder() {
        return params;
    }

    /** Autre nom de {@link #setParams(Order2)}. */
    public void setOrder(Order2 params) {
        this.params = params;
    }

    /** Autre nom de {@link #getRoot()}. */
    public CompositeConditionNode getConditionRoot() {
        return root;
    }

    /** Autre nom de {@link #setRoot(CompositeConditionNode)}. */
    public void setParent(CompositeConditionNode root) {
        this.root = root;
    }

    /** Autre nom de {@link #getName()} : le code de la règle. */
    public String getCode() {
        return name;
    }

    /** Indique si la condition racine de la règle est désactivée. */
    public boolean isDisabled() {
        return root != null && root.isDeactivated();
    }

    public boolean isModeTwo() {
        return mode == Strategy2.MODE_SECOND;
    }

    public Order2 getParams() {
        return params;
    }

    public void setParams(Order2 params) {
        this.params = params;
    }

    public boolean isAvailable() {
        // Rules outside mode two are always available; mode-two rules depend on a subscription
        // check with a fresh SubscriptionDao on every call.
        return !isModeTwo() || (isModeTwo() && new SubscriptionDao().isValidType("MCI"));
    }

    public boolean isFirstKind() {
        return ((kind == KIND_NONE) || (kind == KIND_ONE));
    }

    public boolean isSecondKind() {
        return ((kind == KIND_TWO) || (kind == KIND_THREE));
    }

    public boolean isEvenKind() {
        return ((kind == KIND_NONE) || (kind == KIND_TWO));
    }

    public boolean isOddKind() {
        return ((kind == KIND_ONE) || (kind == KIND_THREE));
    }

    /**
     * Mode-two rules count as ready without looking at the tree; otherwise every signal must have
     * a real indicator.
     */
    public boolean isReady() {

        if (isModeTwo()) {
            return true;
        }
        else {
            return allItemsReady(getRoot());
        }
    }

    /**
     * Depth-first; the first signal whose indicator is an EmptySignal makes the whole answer
     * false, and an empty composite counts as ready.
     */
    private boolean allItemsReady(CompositeConditionNode root) {

        for (ConditionNode condition : root.getChildren()) {

            if (condition instanceof Signal2) {
                if (((Signal2) condition).getIndicator() instanceof EmptySignal) {
                    return false;
                }
            } else if (condition instanceof CompositeConditionNode) {
                if (!allItemsReady((CompositeConditionNode) condition)) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Does the condition use a given indicator ?
     *
     * @param code
     */
    public boolean hasVariateur(String code) {

        return containsVariateur(root, code);
    }

    /**
     * Does the given node contain the code ?
     *
     * @param holder
     * @param code
     */
    private boolean containsVariateur(CompositeConditionNode holder, String code) {

        for (ConditionNode condition : holder.getChildren()) {
            if (condition instanceof Signal2) {
                if (((Signal2) condition).getIndicator().getCode().equals(code)) {
                    return true;
                }
            } else if (condition instanceof CompositeConditionNode) {
                if (containsVariateur((CompositeConditionNode) condition, code)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Collect all the indicators in the current condition tree.
     *
     * @param item
     * @param set
     */
    public void collectVariateurs(ConditionNode item, Set<IndicatorSequence> set) {

        if (item instanceof Signal2) {
            set.addAll(((Signal2) item).getParams().getVariateurSet());
        } else if (item instanceof CompositeConditionNode) {
            for (ConditionNode cc : ((CompositeConditionNode) item).getChildren()) {
                collectVariateurs(cc, set);
            }
        }
    }

    /**
     * Number of past bars the rule needs before a date: the longest period ("Periode" or "Per")
     * among the signals of its condition tree, 0 when none has one.
     */
    public int getLookback() {
        return lookback(root);
    }

    /**
     * A signal contributes the larger of its two period parameters, each defaulting to 0, and a
     * composite the largest of its children: with signals (Periode 14, Per 20) and (Periode 50)
     * the result is 50.
     */
    private int lookback(ConditionNode item) {
        int bars = 0;
        if (item instanceof Signal2) {
            Parametres params = ((Signal2) item).getParams();
            if (params != null) {
                bars = Math.max(params.getInt(Parametres.PERIODE, 0), params.getInt(Parametres.PER, 0));
            }
        } else if (item instanceof CompositeConditionNode) {
            for (ConditionNode child : ((CompositeConditionNode) item).getChildren()) {
                bars = Math.max(bars, lookback(child));
            }
        }
        return bars;
    }

    /**
     * Construct the tab title based on the kind
     *
     * @param kind
     */
    public static String getTabTitle(int kind) {
        switch (kind) {
            case KIND_NONE:
                return Messages.getLocalizedString("onglet.stratedit1");
            case KIND_ONE:
                return Messages.getLocalizedString("onglet.stratedit2");
            case KIND_TWO:
                return Messages.getLocalizedString("onglet.stratedit3");
            case KIND_THREE:
                return Messages.getLocalizedString("onglet.stratedit4");
            default:
                return "";
        }
    }

    /**
     * Walks the subtree like collectVariateurs and asks each signal's parameters to drop each of
     * its variators by name; signals without a variator map are skipped.
     */
    public void removeVariateurs(ConditionNode item) {
        if (item instanceof Signal2) {

            Parametres cp = ((Signal2) item).getParams();
            Map<String, IndicatorSequence<?>> map = cp.getVariateurs();

            if (map != null) {
                for (IndicatorSequence variator : map.values()) {
                    cp.removeVariateur(variator.getName());
                }
            }
        } else if (item instanceof CompositeConditionNode) {
            for (ConditionNode cc : ((CompositeConditionNode) item).getChildren()) {
                removeVariateurs(cc);
            }
        }
    }

    /**
     * Direct children of the root are checked here, and each composite child's own children are
     * passed to anySignalIn, which recurses to any depth.
     */
    public boolean hasSignal() {

        for (ConditionNode item : root.getChildren()) {
            if (item instanceof Signal2) {
                if (((Signal2) item).hasSignal()) {
                    return true;
                }
            } else if (item instanceof CompositeConditionNode) {
                for (ConditionNode cc : ((CompositeConditionNode) item).getChildren()) {
                    if (anySignalIn(cc)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private boolean anySignalIn(ConditionNode item) {

        if (item instanceof Signal2) {
            if (((Signal2) item).hasSignal()) {
                return true;
            }
        } else if (item instanceof CompositeConditionNode) {
            for (ConditionNode cc : ((CompositeConditionNode) item).getChildren()) {
                if (anySignalIn(cc)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * A null tag compares as the empty string, so untagged rules sort before tagged ones, and tags
     * differing only in case compare equal.
     */
    @Override
    public int compareTo(Strategy2 o) {

        String s1 = (tag != null ? tag : "");
        String s2 = (o.tag != null ? o.tag : "");

        return String.CASE_INSENSITIVE_ORDER.compare(s1, s2);
    }
}
