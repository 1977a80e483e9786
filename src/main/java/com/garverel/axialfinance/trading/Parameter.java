/*
 * Describes one configurable input of a signal: its type, name, key, list choices, current value,
 * numeric bounds and step, and the visible, editable and required flags. setType sets the bounds
 * and step only for INT and DOUBLE. getDisplayValue casts the stored value according to the type,
 * so the value's runtime class must match it: a Number for INT and DOUBLE, a PriceField for PRIX,
 * a MovingAverageType for MOVAVER, and a numeric id string for STOCK. copyOf copies most fields
 * but not choices or editable, and the copy shares the same value object.
 */
package com.garverel.axialfinance.trading;

import com.garverel.axialfinance.commons.MovingAverageType;
import com.garverel.axialfinance.commons.PriceField;
import com.garverel.axialfinance.commons.PriceUnit;
import com.garverel.axialfinance.commons.display.PriceFormats;
import com.garverel.axialfinance.persistence.StockRepository;
import com.garverel.stocksmanager.model.Stock;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class Parameter {
    private ParamType type;
    private String name;
    private String key;
    private String[] choices;
    private Object value;
    private double minimum;
    private double maximum;
    private double step;
    private boolean visible = true;
    private boolean editable = true;
    private boolean required;

    public Parameter(String name, ParamType type) {
        this.name = name;
        this.setType(type);
    }

    public ParamType getType() {
        return this.type;
    }

    public void setType(ParamType type) {
        this.type = type;

        // Other types leave minimum, maximum and step unchanged, which means 0 on a newly built
        // object.
        if (type == ParamType.INT) {
            this.minimum = 0.0D;
            // This equals Integer.MAX_VALUE.
            this.maximum = 2.147483647E9D;
            this.step = 1.0D;
        } else if (type == ParamType.DOUBLE) {
            // Double.MIN_VALUE is the smallest positive double, so this minimum lies just above
            // zero, not at the most negative value.
            this.minimum = Double.MIN_VALUE;
            this.maximum = Double.MAX_VALUE;
            this.step = 0.1D;
        }
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return this.name;
    }

    public String getKey() {
        return this.key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String[] getChoices() {
        return this.choices;
    }

    public void setChoices(String[] choices) {
        this.choices = choices;
    }

    public void setValue(Object selectedValue) {
        this.value = selectedValue;
    }

    public void setNumber(double value) {
        // The cast truncates toward zero: 3.9 becomes 3 and -3.9 becomes -3. A value beyond the
        // int range saturates at Integer.MAX_VALUE or Integer.MIN_VALUE, and NaN becomes 0.
        if (this.type == ParamType.INT) {
            this.value = Integer.valueOf((int) value);
        } else {
            this.value = Double.valueOf(value);
        }
    }

    public Object getValue() {
        return this.value;
    }

    /**
     * Human-readable value for display
     */
    public String getDisplayValue() {
        if (this.type == ParamType.DOUBLE) {
            DecimalFormat format = PriceFormats.getUpToFourDecimals();
            // US symbols make the decimal separator a point whatever the default locale is.
            format.setDecimalFormatSymbols(new DecimalFormatSymbols(Locale.US));
            return format.format(this.value);

        } else if (this.type == ParamType.INT) {
            return PriceFormats.getInteger().format(this.value);

        } else if (this.type == ParamType.PRIX) {
            return ((PriceField) this.value).getLabel();

        } else if (this.type == ParamType.MOVAVER) {
            return ((MovingAverageType) this.value).getLabel();

        } else if (this.type == ParamType.UNITE) {
            // UNITE always shows the DEVISE label, whatever value is stored.
            return PriceUnit.DEVISE.getLabel();

        } else if (this.type == ParamType.STOCK) {
            // A STOCK value is the stock's id as a string; parseLong throws NumberFormatException
            // for a non-numeric string, and an id the repository does not resolve falls back to
            // showing the raw string.
            long stockId = Long.parseLong((String) this.value);
            Stock stock = StockRepository.getInstance().getStockById(stockId);

            if (stock != null) {
                return stock.getName();
            } else {
                return (String) this.value;
            }

        } else if (this.type == ParamType.TWO_STATE) {
            return this.value.toString();
        } else if (this.type != null && this.type.isStockLike()) {
            return (String) this.value;
        } else {
            return "?";
        }
    }

    public boolean isStockLike() {
        // Unlike getDisplayValue, this and isNumeric use the type without a null check.
        return this.type.isStockLike();
    }

    public boolean isNumeric() {
        return this.type.isNumeric();
    }

    public double getMinimum() {
        return this.minimum;
    }

    public void setMinimum(double minimum) {
        this.minimum = minimum;
    }

    public double getMaximum() {
        return this.maximum;
    }

    public void setMaximum(double maximum) {
        this.maximum = maximum;
    }

    public double getStep() {
        return this.step;
    }

    public void setStep(double step) {
        this.step = step;
    }

    public boolean isVisible() {
        return this.visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isEditable() {
        return this.editable;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public boolean isRequired() {
        return this.required;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    /** Autre nom de {@link #setKey(String)}. */
    public void setLabel(String key) {
        setKey(key);
    }

    /** Autre nom de {@link #setMinimum(double)}. */
    public void setMinValue(double minimum) {
        setMinimum(minimum);
    }

    /** Autre nom de {@link #setNumber(double)} : la valeur par défaut du paramètre. */
    public void setDefaultValue(double value) {
        setNumber(value);
    }

    /** Autre nom de {@link #isNumeric()} : la valeur est enregistrée comme un nombre. */
    public boolean isDouble() {
        return isNumeric();
    }

    /**
     * Choices are not copied, so the copy has null choices and editable set to true. Because
     * setValue only assigns, the copy and the original share the same value object.
     */
    public static Parameter copyOf(Parameter param) {
        Parameter copy = new Parameter(param.getName(), param.getType());
        copy.setKey(param.getKey());
        copy.setValue(param.getValue());
        copy.setMinimum(param.getMinimum());
        copy.setMaximum(param.getMaximum());
        copy.setStep(param.getStep());
        copy.setVisible(param.isVisible());
        copy.setRequired(param.isRequired());
        return copy;
    }
}
