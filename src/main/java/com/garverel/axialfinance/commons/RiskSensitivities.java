/*
 * Holds per-unit option sensitivities (delta, gamma, theta, vega, rho and lambda) together with a
 * volatility shift and a price shift, and turns them into signed figures for an order side. Each
 * exposure method multiplies the stored value by side.getSign(), and the variants that take a
 * quantity multiply that result by qty.
 */
package com.garverel.axialfinance.commons;

import com.garverel.broker.portfolio.OrderSide;

public class RiskSensitivities {
    private double thetaSens;
    /**
     * Defaults are 0.20 here and 1.0 for priceShift; every sensitivity field starts at 0.0 until
     * its setter runs.
     */
    private double volShift = 0.20;
    private double priceShift = 1.0;
    private double gammaSens;
    private double rhoSens;
    private double vegaSens;
    private double lambdaSens;
    private double deltaSens;

    public double getThetaSens() {
        return thetaSens;
    }

    public void setThetaSens(double val) {
        thetaSens = val;
    }

    public double getVolShift() {
        return volShift;
    }

    public void setVolShift(double val) {
        volShift = val;
    }

    public double getPriceShift() {
        return priceShift;
    }

    public void setPriceShift(double priceShift) {
        this.priceShift = priceShift;
    }

    public double getGammaSens() {
        return gammaSens;
    }

    public void setGammaSens(double val) {
        gammaSens = val;
    }

    public double getRhoSens() {
        return rhoSens;
    }

    public void setRhoSens(double val) {
        rhoSens = val;
    }

    public double getVegaSens() {
        return vegaSens;
    }

    public void setVegaSens(double val) {
        vegaSens = val;
    }

    public double getLambdaSens() {
        return lambdaSens;
    }

    public void setLambdaSens(double lambdaSens) {
        this.lambdaSens = lambdaSens;
    }

    public double getDeltaSens() {
        return deltaSens;
    }

    public void setDeltaSens(double deltaSens) {
        this.deltaSens = deltaSens;
    }

    /**
     * Signed price shift for one unit; priceShiftImpact multiplies this by qty.
     */
    public double priceShiftExposure(OrderSide side) { return priceShift * side.getSign(); }

    /**
     * Worked case: with lambdaSens 0.5, qty 10 and a side whose getSign returns -1, the result is
     * 10 * (0.5 * -1) = -5.
     */
    public double lambdaExposure(OrderSide side, double qty) { return qty * lambdaExposure(side); }

    public double lambdaExposure(OrderSide side) { return lambdaSens * side.getSign(); }

    public double gammaExposure(OrderSide side, double qty) { return qty * gammaExposure(side); }

    public double gammaExposure(OrderSide side) { return gammaSens * side.getSign(); }

    public double vegaExposure(OrderSide side, double qty) { return qty * vegaExposure(side); }

    public double vegaExposure(OrderSide side) { return vegaSens * side.getSign(); }

    public double rhoExposure(OrderSide side, double qty) { return qty * rhoExposure(side); }

    public double rhoExposure(OrderSide side) { return rhoSens * side.getSign(); }

    /**
     * Each Impact method computes the same product as the two-argument Exposure method of the same
     * sensitivity: qty times the signed per-unit value.
     */
    public double priceShiftImpact(OrderSide side, double qty) { return qty * priceShiftExposure(side); }

    public double gammaImpact(OrderSide side, double qty) { return qty * gammaExposure(side); }

    public double rhoImpact(OrderSide side, double qty) { return qty * rhoExposure(side); }

    public double lambdaImpact(OrderSide side, double qty) { return qty * lambdaExposure(side); }

    public double vegaImpact(OrderSide side, double qty) { return qty * vegaExposure(side); }

    /**
     * Delta has only this signed per-unit form, with no quantity or Impact variant.
     */
    public double deltaExposure(OrderSide side) { return deltaSens * side.getSign(); }
}
