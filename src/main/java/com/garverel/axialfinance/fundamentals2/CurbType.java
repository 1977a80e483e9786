/*
 * Named chart curve kinds: three shared instances, looked up by index 1 to 3, each able to carry
 * two StockValues sets.
 */
package com.garverel.axialfinance.fundamentals2;

import com.garverel.commun.i18n.Messages;

public class CurbType {

	private int index;
	private String label;
	/**
	 * Mutable values held on the instance. Because the constants are shared, values set on CURB1
	 * are seen by every user of CURB1.
	 */
	private StockValues valuesA;
	private StockValues valuesB;
	
	public static final CurbType CURB1  = new CurbType(1, Messages.getLocalizedString("lib.curbtype1"));
	public static final CurbType CURB2  = new CurbType(2, Messages.getLocalizedString("lib.curbtype2"));
	public static final CurbType CURB3  = new CurbType(3, Messages.getLocalizedString("lib.curbtype3"));
	 
	public static CurbType[] ALL = new CurbType[] {
    	CURB1, CURB2, CURB3
    };
    
    public CurbType(int index, String label) {
		super();
		this.index = index;
		this.label = label;
	}
 
	public int getIndex() {
		return index;
	}
	public String getLabel() {
		return label;
	}
 
	public StockValues getValuesA() {
		return valuesA;
	}

	public void setValuesA(StockValues valuesA) {
		this.valuesA = valuesA;
	}

	public StockValues getValuesB() {
		return valuesB;
	}

	public void setValuesB(StockValues valuesB) {
		this.valuesB = valuesB;
	}

	/**
	 * Returns null for any index other than 1, 2 or 3.
	 */
	public static CurbType fromIndex(int index) {
    	switch (index) {
		case 1 :    return CURB1;
		case 2 :    return CURB2;
		case 3 :    return CURB3;
		}
    	return null;
    }
 
	/**
	 * Equality and hash use only the index, so attached values never affect comparison.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if ((o == null) || (getClass() != o.getClass())) {
			return false;
		}
		CurbType test = (CurbType) o;
		if (this.index != test.index) {
			return false;
		}
		return true;
	}

	@Override
	public int hashCode() {
		return index;
	}
}
