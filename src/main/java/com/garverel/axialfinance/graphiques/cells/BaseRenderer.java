package com.garverel.axialfinance.graphiques.cells;

import com.garverel.axialfinance.commons.MarketField;
import com.garverel.axialfinance.commons.PreferencesStore;
import com.garverel.axialfinance.graphiques.columns.DynamicTabModel;
import com.garverel.axialfinance.graphiques.columns.LigneTreeNode;
import com.garverel.axialfinance.graphiques.columns.Columns;
import com.garverel.streaming.Recap;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.util.List;
import java.util.logging.Logger;

import javax.swing.JTable;
import javax.swing.table.TableColumn;
import javax.swing.tree.TreePath;

import org.apache.commons.configuration.Configuration;
import org.apache.commons.lang.ArrayUtils;
import org.jdesktop.swingx.JXTreeTable;
import org.jdesktop.swingx.renderer.DefaultTableRenderer;
import org.jdesktop.swingx.renderer.JRendererLabel;

/**
 * Handler pour gérer le rendu des colonnes les plus courantes.
 *
 *
 */
public class BaseRenderer extends DefaultTableRenderer {

    protected Color upColor, downColor;

    protected Color neutralColor, highlightColor, alternateColor;

    protected Color stripeColor, altStripeColor;

    protected int alignment;

    protected int colorIndex;

    protected DynamicTabModel recapProvider;

    protected Logger logger = Logger.getLogger(getClass().getName());

    protected double threshold = 0.001;

    protected Configuration config;

    /**
     *
     * @param stripe
     *            Couleur de fond de la ligne impaire ou null pas d'alternance
     * @param altStripe
     *            Couleur de fond de la ligne paire ou null pour bg par défaut
     * @param align
     *            Alinement horizontal du texte : Left ou Right ou Center
     */
    public BaseRenderer(Color stripe, Color altStripe, int align) {

        super();
        this.config = PreferencesStore.getInstance().getDataConfiguration();
        this.stripeColor = stripe;
        this.altStripeColor = altStripe;
        this.alignment = align;
    }

    /**
     * Attacher le modèle qui fournit les recaps
     *
     * @param p
     */
    public void setRecapProvider(DynamicTabModel p) {
        this.recapProvider = p;
    }

    /**
     * Provide value for up/down threshold
     *
     * @param d
     */
    public void setThreshold(double d) {
        this.threshold = d;
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value,
            boolean isSelected, boolean hasFocus, int row, int column) {

        /*
         * with several selected cells, only the cells in both a selected row
         * and a selected column are rendered as selected
         */
        if (isSelected && (table.getSelectedColumns().length > 1 || table.getSelectedRows().length > 1)) {
            isSelected = (ArrayUtils.contains(table.getSelectedColumns(), column))
                    && (ArrayUtils.contains(table.getSelectedRows(), row));
        }

        // Clears colours left on this shared renderer by the previous cell before the base applies
        // defaults.
        setForeground(null);
        setBackground(null);

        JRendererLabel p = (JRendererLabel) super.getTableCellRendererComponent(
                table, value, isSelected, hasFocus, row, column);

        p.setHorizontalAlignment(alignment);

        applyStripe(table, p, isSelected, row);

        TableColumn tabColumn = table.getColumnModel().getColumn(column);
        // Assumes the model column index is a position in Columns.COLUMNS. A model with other
        // indexes goes out of bounds.
        MarketField desc = Columns.COLUMNS[tabColumn.getModelIndex()]
                .getDescriptor();

        if (desc == MarketField.DESCRIPTION || desc == MarketField.DELIVERY) {
            p.setFont(table.getFont().deriveFont(Font.BOLD));
        } else {
            p.setFont(table.getFont());
        }

        return p;
    }

    /**
     * @param upColor
     *            couleur de hausse
     * @param downColor
     *            couleur de baisse
     */
    public void setUpDownColors(Color upColor, Color downColor) {
        this.upColor = upColor;
        this.downColor = downColor;
    }

    /**
     * @param neutralColor
     *            couleur d'égalité
     * @param highlightColor
     *            couleur de maj de la donnée
     * @param evenStripeColor
     *            couleur d'alternance
     */
    public void setNeutralColors(Color neutralColor, Color highlightColor,
                                 Color evenStripeColor) {
        this.neutralColor = neutralColor;
        this.highlightColor = highlightColor;
        this.alternateColor = evenStripeColor;
    }

    /**
     * Paramétrer l'index de couleur.
     *
     * @param index
     */
    public void setColorIndex(int index) {
        this.colorIndex = index;
    }

    /**
     * Tree tables use the node's own Recap when it has one. Otherwise the recap comes from the
     * provider list by model row, or null past its end. recapProvider must be set first.
     */
    protected Recap getRecap(JTable table, int row) {

        List<?> l = recapProvider.getRecaps();
        Recap recap = null;

        int rowModel = table.convertRowIndexToModel(row);
        if (table instanceof JXTreeTable) {
            JXTreeTable treetable = (JXTreeTable) table;
            TreePath path = treetable.getPathForRow(row);
            // getPathForRow is used without a null check, so the row must be visible in the tree.
            if (path.getLastPathComponent() instanceof LigneTreeNode) {
                LigneTreeNode node = (LigneTreeNode) path.getLastPathComponent();
                if (node.getValue() instanceof Recap)
                    return (Recap) node.getValue();
            }
        }

        if (rowModel < l.size()) {
            recap = (Recap) l.get(rowModel);
        }

        return recap;
    }

    /**
     * Applique l'alternance des couleurs de fond.
     *
     * @param table
     * @param c
     * @param isSelected
     * @param row
     */
    protected void applyStripe(JTable table, Component c, boolean isSelected, int row) {

        if (isSelected)
            return;
        else {
            if (row % 2 == 0) {
                if (altStripeColor != null)
                    c.setBackground(altStripeColor);
            } else {
                if (stripeColor != null) {
                    c.setBackground(stripeColor);
                }
            }
        }
    }

    /**
     * Up or down only when the value is at least the threshold in size. Smaller moves, 0 and NaN
     * use the neutral foreground.
     */
    protected Color colorForValue(JTable table, double value, boolean isSelected) {
        if (value > 0d && value >= this.threshold)
            /**
             * Hausse
             */
            return upColor;
        else if (value < 0d && value <= -this.threshold)
            /**
             * Baisse
             */
            return downColor;
        else
            /**
             * Egalité
             */
            return isSelected ? table.getSelectionForeground() : table.getForeground();
    }

    /**
     * Only trend values of 1 and -1 are coloured. Any other value is neutral.
     */
    protected Color colorForRecap(JTable table, Recap recap, boolean isSelected) {

        if (recap.getTrend() == 1)
            return upColor;
        else if (recap.getTrend() == -1)
            return downColor;
        else
            return isSelected ? table.getSelectionForeground() : table.getForeground();
    }
}
