/*
 * Renders a cell in bold and decorates it from the row's recap. Text turns red when the stock is
 * in the certificate range and its composite instrument reports a missing component stock. A
 * minutes-delayed icon is then attached beside the text. On the commodities platform, when
 * "july.base.commo.active" is on, EBM or EMA stocks get BaseJuilletIcon. Otherwise delayed recaps
 * get SuffixIcon. Bold and small fonts are cached and derived again only when the table font
 * object changes.
 */
package com.garverel.axialfinance.graphiques.cells;

import com.garverel.axialfinance.bourse.PlatformInfo;
import com.garverel.axialfinance.bourse.StockClassifier;
import com.garverel.axialfinance.commons.display.BaseJuilletIcon;
import com.garverel.axialfinance.commons.display.SuffixIcon;
import com.garverel.axialfinance.graphiques.composite.CompositeInstrument;
import com.garverel.axialfinance.graphiques.composite.CompositeInstrumentManager;
import com.garverel.streaming.Recap;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;

public class DelayedRenderer extends BaseRenderer {

    public DelayedRenderer(Color stripeColor, Color altStripeColor, int align) {
        super(stripeColor, altStripeColor, align);
    }

    /**
     * Fonts are cached by the reference of the table font they came from.
     */
    private Font lastFont, boldFont, smallFont;

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value,
            boolean isSelected, boolean hasFocus, int row, int column) {
        JLabel c = (JLabel) super.getTableCellRendererComponent(table,
                value, isSelected, hasFocus, row, column);

        // This must run before setFont, because boldFont stays null until the first call.
        applyFont(table.getFont());
        c.setFont(boldFont);

        Recap recap = getRecap(table, row);

        if (recap != null) {
            // Red is set before the icon is built, so the icon takes its colour from
            // c.getForeground() and shows red too.
            if (isFlagged(recap))
                c.setForeground(Color.RED);

            if (PlatformInfo.isCommodities() &&
                StockClassifier.isEbmOrEmaStock(recap.getStock()) && config.getBoolean("july.base.commo.active", false)) {
                c.setIcon(new BaseJuilletIcon(recap.getMinutesDelayed(), smallFont, c.getForeground()));
                // The text sits left of the icon, so the delay marker follows the value.
                c.setHorizontalTextPosition(SwingConstants.LEFT);
            } else if (recap.isDelayed()) {
                c.setIcon(new SuffixIcon(recap.getMinutesDelayed(), smallFont,
                                         c.getForeground()));
                c.setHorizontalTextPosition(SwingConstants.LEFT);
            }
        }
        return c;

    }

    /**
     * A flag needs an id in the certificate range and a composite found under that id; if no
     * composite is found, the answer is false.
     */
    private boolean isFlagged(Recap recap) {
        if (StockClassifier.isCertificateRange(recap.getStock().getId())) {
            CompositeInstrument comp = CompositeInstrumentManager.getInstance()
                    .findById(recap.getStock().getId());
            return (null != comp) && comp.hasMissingStock();
        } else {
            return false;
        }
    }

    /*
     * derives the bold and small fonts again only when the table font changes
     */
    private void applyFont(Font f) {
        if (lastFont != f) {
            lastFont = f;
            boldFont = f.deriveFont(Font.BOLD);
            // Example: a 12 pt table font gives a 12 pt bold font and an 8.4 pt small font.
            smallFont = boldFont.deriveFont(boldFont.getSize2D() * 0.7f);
        }
    }
}
