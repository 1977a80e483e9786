package com.garverel.axialfinance.portfolios.commons;

/**
 * Fee schedule made of up to {@link #TIER_COUNT} tiers.
 */

public class FeeSchedule {
    /** Number of tiers for a fee schedule */
    public static final int TIER_COUNT = 5;

    private String name;
    private int tierCount = 1;
    private Thresholds[] tiers = new Thresholds[TIER_COUNT];
    private double surchargePercent;
    private boolean surchargeEnabled = true;

    public static final double DEFAULT_LIMIT = 20;

    /**
     * Creates an empty fee schedule
     * 
     * @param name schedule name
     */

    public FeeSchedule(String name) {
        this.name = name;
        for (int i = 0; i < TIER_COUNT; i++) {
            // Tier ids run from 1 to TIER_COUNT, matching the id - 1 indexing used by setTier and
            // getTier.
            tiers[i] = new Thresholds(i + 1);
        }
    }

    /**
     * @return the name
     */
    public String getName() {
        return name;
    }

    /**
     * @param name the name to set
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * @return the tierCount
     */
    public int getTierCount() {
        return tierCount;
    }

    /**
     * @param tierCount the tierCount to set
     */
    public void setTierCount(int tierCount) {
        this.tierCount = tierCount;
    }

    /**
     * Sets a tier entry, overwriting the previous definition
     * 
     * @param tier the tier
     */
    public void setTier(Thresholds tier) {
        // The tier id must be between 1 and TIER_COUNT, or this throws
        // ArrayIndexOutOfBoundsException.
        tiers[tier.getId() - 1] = tier;
    }

    /**
     * Gets a tier entry with given ID
     * 
     * @param id the tier ID
     * @return the tier, or null if the ID is out of range
     */
    public Thresholds getTier(int id) {
        return (id > 0 && id <= TIER_COUNT) ? tiers[id - 1] : null;
    }

    /**
     * @return the surchargePercent
     */
    public double getSurchargePercent() {
        return surchargePercent;
    }

    /**
     * @param surchargePercent the surchargePercent to set
     */
    public void setSurchargePercent(double surchargePercent) {
        this.surchargePercent = surchargePercent;
    }

    /**
     * @return the surchargeEnabled
     */
    public boolean isSurchargeEnabled() {
        return surchargeEnabled;
    }

    /**
     * @param surchargeEnabled the surchargeEnabled to set
     */
    public void setSurchargeEnabled(boolean surchargeEnabled) {
        this.surchargeEnabled = surchargeEnabled;
    }

    /**
     * Computes the fee for the given transaction amount, using the first
     * active tier that covers it, then applying the surcharge if enabled
     * 
     * @param v the transaction amount
     * @return the fee
     */
    public double computeFee(double v) {
        double u = 0;
        for (Thresholds delta : tiers) {
            // Scans all TIER_COUNT tiers in order, whatever tierCount is. Only isActive() decides
            // whether a tier takes part, and the first matching tier ends the scan.
            if (delta.isActive() && v <= delta.getMinimum()) {
                if (delta.isEnabled()) {
                    // Example: amount 1000 with getMinimumValue 0.5 gives a fee of 5. A positive
                    // target of 8 raises it to 8. A positive ceiling of 6 would then lower it to
                    // 6.
                    u = v * delta.getMinimumValue() / 100;
                } else {
                    u = delta.getMaximum();
                }
                if (delta.hasPositiveTarget()) {
                    u = Math.max(delta.getTarget(), u);
                }
                if (delta.hasPositiveCeiling()) {
                    u = Math.min(delta.getCeiling(), u);
                }
                break;
            }
        }
        // Also applied when no tier matched, but the fee is then 0 and stays 0. Example: a fee of
        // 8 with a 20% surcharge gives 9.6.
        if (surchargeEnabled) {
            u *= (1 + surchargePercent / 100);
        }
        return u;
    }

    /**
     * @return true if the fees schedule is correctly set
     */
    public boolean isValid() {
        double threshold = 0;
        // Tiers must chain: tier 1 has threshold 0, and each later tier's threshold equals the
        // previous tier's getMinimum() within 1E-7. The last checked tier must reach UNLIMITED, so
        // every amount is covered.
        for (int i = 1; i <= getTierCount(); i++) {
            Thresholds tier = getTier(i);
            if (!tier.isWithinLimit()) {
                return false;
            }
            if (Math.abs(tier.getThreshold() - threshold) > 1E-7) {
                return false;
            }
            threshold = tier.getMinimum();
        }
        if (threshold < Thresholds.UNLIMITED) {
            return false;
        }
        return true;
    }
}
