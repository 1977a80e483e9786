/*
 * Renders one header cell of the alert table. Depending on the panel type, it shows static labels
 * or an embedded panel with the current alert indicator, signal, rule or objective threshold. The
 * embedded parts are painted through the renderer rather than used as live components, so callers
 * hit-test clicks with containsTitle and containsButton by passing the cell bounds, then open
 * showSelector or showIndicatorPopup. The indicator and its parameters live in this outer object
 * and are shared by the selector and popup inner classes, which load them through IndicatorParams
 * and save them back before notifying the listener with an "update" action. Signal and rule names
 * come from codes in the shared data configuration, and the objective shows a percentage threshold
 * from the same configuration.
 */
package com.garverel.axialfinance.alerts;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.commons.PreferencesStore;
import com.garverel.axialfinance.commons.display.FontFactory;
import com.garverel.axialfinance.commons.display.Icons;
import com.garverel.axialfinance.commons.display.IndicatorParamsPanel;
import com.garverel.axialfinance.commons.display.PriceFormats;
import com.garverel.axialfinance.trading.IndicatorParams;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.axialfinance.trading.condition.Strategy2;
import com.garverel.axialfinance.trading.indicateurs.Indicateur;
import com.garverel.axialfinance.trading.indicateurs.IndicateurListener;
import com.garverel.axialfinance.trading.indicateurs.ScriptIndicateur;
import com.garverel.axialfinance.trading.rules.RuleRegistry;
import com.garverel.axialfinance.trading.signal.Signal3;
import com.garverel.commun.i18n.Messages;
import com.garverel.commun.ui.FluentLabel;
import com.garverel.commun.ui.listeners.WindowFocusLostListener;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.NumberFormat;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.TableCellRenderer;

import net.miginfocom.swing.MigLayout;

import org.apache.commons.configuration.Configuration;

public class IndicatorCellPanel extends JPanel implements TableCellRenderer {
    /**
     * Panel type given to the constructor. It is forwarded to the configuration dialog opened by
     * showSelector.
     */
    private int mode;
    /**
     * Set only for types 6 to 9. The setters and hit tests below check its class, so for other
     * types they do nothing or return false.
     */
    private JPanel panel;
    /**
     * Shared by IndicatorSelector, IndicatorPopup and the save paths. It is replaced when the
     * indicator is updated or removed.
     */
    private Indicateur indicator;
    private Parametres parameters;
    private ActionListener listener;
    private Configuration settings;

    public IndicatorCellPanel(int panelType) {
        this.settings = PreferencesStore.getInstance().getDataConfiguration();
        this.mode = panelType;
        setLayout(new GridBagLayout());
        setOpaque(false);
        // Types 1, 4 and 5 show static labels, and types 6 to 9 show an interactive panel. Any
        // other type leaves the cell empty.
        switch (panelType) {
            case 1 -> add(new JLabel(Messages.getLocalizedString("word.notes")));
            case 4 -> add(createResistanceSupportPanel());
            case 5 -> add(createGraphPanel());
            case 6 -> {
                // The selector's constructor loads the stored indicator and parameters into this
                // object's fields, so both are set once this returns.
                panel = new IndicatorSelector();
                add(panel);
            }
            case 7 -> {
                panel = new SignalPanel();
                add(panel);
            }
            case 8 -> {
                panel = new RulePanel();
                add(panel);
            }
            case 9 -> {
                panel = new ObjectivePanel();
                add(panel);
            }
            default -> {
            }
        }
    }

    public void setListener(ActionListener listener) {
        this.listener = listener;
    }

    public void setIndicator(Indicateur indicator, Parametres parameters) {
        this.indicator = indicator;
        this.parameters = parameters;
        // Only the indicator selector redraws its text. For other panel types the values are just
        // kept.
        if (this.panel instanceof IndicatorSelector) ((IndicatorSelector) this.panel).refreshText();
    }

    public void setSignal(Signal3 signal) {
        if (this.panel instanceof SignalPanel) ((SignalPanel) this.panel).setSignal(signal);
    }

    public void setRule(Strategy2 rule) {
        if (this.panel instanceof RulePanel) ((RulePanel) this.panel).setRule(rule);
    }

    /**
     * Only the objective panel has anything to refresh. For every other type this call does
     * nothing.
     */
    public void refresh() {
        if (this.panel instanceof ObjectivePanel) ((ObjectivePanel) this.panel).refresh();
    }

    /**
     * Texts longer than 25 characters are cut to 24. A 30-character name becomes 24 characters,
     * one of exactly 25 stays intact, and null passes through.
     */
    private String truncateLabel(String text) {
        return (text != null && text.length() > 25) ? text.substring(0, 24) : text;
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        // Value, selection and focus are ignored. The same component is returned every time, only
        // restyled with the table header border.
        setBorder(UIManager.getBorder("TableHeader.cellBorder"));
        return this;
    }

    // Renderer component: layout and property change notifications are not needed
    @Override
    public void revalidate() {
    }

    @Override
    protected void firePropertyChange(String propertyName, Object oldValue, Object newValue) {
    }

    @Override
    public void firePropertyChange(String propertyName, boolean oldValue, boolean newValue) {
    }

    // Tells whether the point falls on the icon of the embedded panel, given the cell bounds
    public boolean containsTitle(Rectangle bounds, Point point) {
        // Only the embedded panel is consulted. Types without one return false.
        if (this.panel instanceof IndicatorSelector) return ((IndicatorSelector) this.panel).containsTitle(bounds, point);
        return (this.panel instanceof SignalPanel) ? ((SignalPanel) this.panel).containsTitle(bounds, point) : ((this.panel instanceof RulePanel) ? ((RulePanel) this.panel).containsTitle(bounds, point) : ((this.panel instanceof ObjectivePanel && ((ObjectivePanel) this.panel).containsTitle(bounds, point))));
    }

    public boolean containsButton(Rectangle bounds, Point point) {
        // Only the indicator selector has a parameter button.
        return (this.panel instanceof IndicatorSelector && ((IndicatorSelector) this.panel).containsButton(bounds, point));
    }

    public void showSelector(JFrame frame, int x, int y, int option) {
        // The dialog is centred horizontally on x with its top edge at y, and it is disposed as
        // soon as it loses focus.
        AlertConfigDialog alertConfigDialog = new AlertConfigDialog(frame, this.mode, option);
        alertConfigDialog.setListener(this.listener);
        alertConfigDialog.pack();
        // For example, a dialog 200 pixels wide opened at x = 500 is placed at 400.
        alertConfigDialog.setLocation(x - (int) (0.5D * alertConfigDialog.getWidth()), y);
        alertConfigDialog.setVisible(true);
        alertConfigDialog.setResizable(false);
        alertConfigDialog.addWindowFocusListener(new WindowFocusLostListener(event -> alertConfigDialog.dispose()));
    }

    /**
     * When no indicator is set, the popup is built but never shown.
     */
    public void showIndicatorPopup(JFrame frame, int x, int y) {
        IndicatorPopup indicatorPopup = new IndicatorPopup(frame, x, y);
        if (this.indicator != null) indicatorPopup.showIndicator(this.indicator);
    }

    private JPanel createGraphPanel() {
        JPanel jPanel = new JPanel(new MigLayout("fill, ins 0, wrap 1", "[center]", "[]0[]"));
        jPanel.setOpaque(false);
        jPanel.add(new JLabel(Messages.getLocalizedString("lib.obj.graph.1")));
        jPanel.add(new JLabel(Messages.getLocalizedString("lib.obj.graph.2")));
        return jPanel;
    }

    private JPanel createResistanceSupportPanel() {
        JPanel jPanel = new JPanel(new MigLayout("fill, ins 0, wrap 1", "[center]", "[]0[]"));
        jPanel.setOpaque(false);
        jPanel.add(new JLabel(Messages.getLocalizedString("word.resistance")));
        jPanel.add(new JLabel(Messages.getLocalizedString("word.support")));
        return jPanel;
    }

    /**
     * An undecorated modal dialog that shows the current indicator's parameters. Closing it
     * through the triangle icon is the path that saves them.
     */
    private class IndicatorPopup extends JDialog {
        /**
         * Anchor point given at construction. showIndicator uses it to place the popup.
         */
        int positionX;
        int positionY;
        private NumberFormat format = NumberFormat.getInstance();
        private IndicatorParamsPanel content;

        public IndicatorPopup(JFrame frame, int x, int y) {
            // The dialog is modal, so setVisible in showIndicator blocks until the dialog is
            // disposed.
            super(frame, "", true);
            setUndecorated(true);
            this.positionX = x;
            this.positionY = y;
            this.format.setMinimumFractionDigits(1);
            this.content = new IndicatorParamsPanel();
            JLabel jLabel = new JLabel(Icons.triangleDownIcon.getIcon());
            jLabel.setPreferredSize(new Dimension(20, 20));
            jLabel.setBorder(BorderFactory.createEmptyBorder());
            JPanel jPanel = new JPanel(new MigLayout("ins 0, wrap 1", "5[center]10", "5[]10[]5"));
            jPanel.setBorder(BorderFactory.createEtchedBorder());
            jPanel.add(this.content);
            jPanel.add(jLabel);
            getContentPane().setLayout(new BorderLayout());
            getContentPane().add(jPanel, "Center");
            jLabel.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseClicked(MouseEvent event) {
                    // The dialog is disposed first. Then the shared indicator and parameters are
                    // saved, and the listener receives an "update" event with id 0 and the
                    // indicator as source.
                    IndicatorCellPanel.IndicatorPopup.this.dispose();
                    IndicatorParams.saveAlertIndicator(IndicatorCellPanel.this.indicator, IndicatorCellPanel.this.parameters);
                    if (IndicatorCellPanel.this.listener != null)
                        IndicatorCellPanel.this.listener.actionPerformed(new ActionEvent(IndicatorCellPanel.this.indicator, 0, "update"));
                }
            });
        }

        public void showIndicator(Indicateur indicateur) {
            setTitle(indicateur.getLibelle());
            // Parameters are reloaded from storage each time the popup opens, replacing whatever
            // the outer field held before the panel is filled.
            IndicatorCellPanel.this.parameters = IndicatorParams.loadAlertParams();
            JLabel jLabel = new JLabel();
            jLabel.setPreferredSize(new Dimension(5, 10));
            this.content.populate(indicateur, IndicatorCellPanel.this.parameters);
            pack();
            // Centred horizontally on the stored x, with its top at the stored y.
            setLocation(this.positionX - getWidth() / 2, this.positionY);
            setVisible(true);
        }
    }

    /**
     * Shows the formatted indicator call and a parameter button, and follows definition changes
     * through the indicator factory listener.
     */
    private class IndicatorSelector extends JPanel implements IndicateurListener {
        private JLabel titleLabel = new JLabel(Icons.triangleUpIcon.getIcon());
        private JLabel valueLabel;
        private JPanel valuePanel;
        private JButton button;

        private IndicatorSelector() {
            setLayout(new MigLayout("fill, ins 0, gapy 0, wrap 1", "[center]"));
            setOpaque(false);
            this.button = new JButton("...");
            this.button.setFont(FontFactory.getButtonFont());
            // Loads into the outer fields, so setIndicator, the popup and the save paths all start
            // from the stored alert indicator.
            IndicatorCellPanel.this.indicator = IndicatorParams.loadAlertIndicator();
            IndicatorCellPanel.this.parameters = IndicatorParams.loadAlertParams();
            if (IndicatorCellPanel.this.indicator != null) {
                this.valueLabel = new JLabel(truncateLabel(IndicatorParams.formatIndicatorCall(IndicatorCellPanel.this.indicator, IndicatorCellPanel.this.parameters)));
            } else {
                this.valueLabel = new JLabel("......");
            }
            JPanel panel1 = new JPanel(new MigLayout("fill, ins 0"));
            panel1.setOpaque(false);
            panel1.add(new FluentLabel(Messages.getLocalizedString("word.indic")).withFont(FontFactory.getTitleFont()));
            panel1.add(this.titleLabel, "gapleft 10");
            this.valuePanel = new JPanel(new MigLayout("fill, ins 0"));
            this.valuePanel.setOpaque(false);
            this.valuePanel.add(this.button, "width 16px!, height 16px!");
            this.valuePanel.add(this.valueLabel);
            add(panel1);
            add(this.valuePanel);
            // Registered with the shared factory so that changes to indicators reach
            // updateIndicateur.
            ContexteBourse.getIndicateurFactory().addListener(this);
        }

        public boolean containsTitle(Rectangle bounds, Point point) {
            // The position comes from layout offsets: the cell origin, plus the row panel's offset
            // inside this selector, plus this selector's offset inside the cell panel, plus the
            // label's offset in its row.
            Rectangle rectangle = new Rectangle((int) (bounds.getX() + this.titleLabel.getParent().getX() + this.titleLabel.getParent().getParent().getX() + this.titleLabel.getX()), (int) (bounds.getY() + this.titleLabel.getParent().getY() + this.titleLabel.getParent().getParent().getY() + this.titleLabel.getY()), this.titleLabel.getWidth(), this.titleLabel.getHeight());
            return rectangle.contains(point);
        }

        public boolean containsButton(Rectangle bounds, Point point) {
            // When the parameter set is empty, the button never counts as hit.
            if (!IndicatorCellPanel.this.parameters.isEmpty()) {
                Rectangle rectangle = new Rectangle((int) (bounds.getX() + this.button.getParent().getParent().getX() + this.button.getParent().getX() + this.button.getX()), (int) (bounds.getY() + this.button.getParent().getParent().getY() + this.button.getParent().getY() + this.button.getY()), this.button.getWidth(), this.button.getHeight());
                return rectangle.contains(point);
            }
            return false;
        }

        public void refreshText() {
            if (IndicatorCellPanel.this.indicator != null) {
                this.valueLabel.setText(truncateLabel(IndicatorParams.formatIndicatorCall(IndicatorCellPanel.this.indicator, IndicatorCellPanel.this.parameters)));
            } else {
                this.valueLabel.setText("......");
            }
        }

        @Override
        public void updateIndicateur(Indicateur indicateur, IndicateurListener.IndicateurChange change, Object data) {
            // Only changes to the indicator shown here are handled, matched by code.
            if (this.valuePanel != null && IndicatorCellPanel.this.indicator != null && IndicatorCellPanel.this.indicator.getCode().equals(indicateur.getCode())) {
                if (change == IndicateurListener.IndicateurChange.REMOVED) {
                    // A removed indicator is replaced by a placeholder script indicator together
                    // with an empty parameter set.
                    IndicatorCellPanel.this.indicator = new ScriptIndicateur("X", "...", new Parameter[0], "", "", "", 0, null);
                    IndicatorCellPanel.this.parameters = new Parametres();
                } else if (change == IndicateurListener.IndicateurChange.UPDATED) {
                    IndicatorCellPanel.this.indicator = indicateur;
                    // An updated indicator is adopted, and its parameters are rebuilt from its
                    // parameter definitions, replacing the previous values.
                    IndicatorCellPanel.this.parameters = IndicatorParams.paramsFromDefinitions(IndicatorCellPanel.this.indicator.getArrayParams());
                }
                // Every matching change is saved and reported, including kinds other than removal
                // and update. The event id carries the change's ordinal.
                IndicatorParams.saveAlertIndicator(IndicatorCellPanel.this.indicator, IndicatorCellPanel.this.parameters);
                if (IndicatorCellPanel.this.listener != null)
                    IndicatorCellPanel.this.listener.actionPerformed(new ActionEvent(IndicatorCellPanel.this.indicator, change.ordinal(), "update"));
            }
        }
    }

    /**
     * Shows the name of the signal whose code is stored under alert.signal.code, or dots when the
     * factory returns no signal.
     */
    private class SignalPanel extends JPanel {
        private JLabel titleLabel = new JLabel(Icons.triangleUpIcon.getIcon());
        private JLabel valueLabel;

        private SignalPanel() {
            setLayout(new MigLayout("fill, ins 0, gapy 0, wrap 1", "[center]"));
            setOpaque(false);
            Signal3 signal3 = ContexteBourse.getSignalFactory().getSignal(IndicatorCellPanel.this.settings.getString("alert.signal.code", ""));
            if (signal3 != null) {
                this.valueLabel = new JLabel(truncateLabel(signal3.getName()));
            } else {
                this.valueLabel = new JLabel("......");
            }
            JPanel panel1 = new JPanel(new MigLayout("fill, ins 0"));
            panel1.setOpaque(false);
            panel1.add(new FluentLabel(Messages.getLocalizedString("word.signal")).withFont(FontFactory.getTitleFont()));
            panel1.add(this.titleLabel, "gapleft 10");
            JPanel panel2 = new JPanel(new MigLayout("fill, ins 0"));
            panel2.setOpaque(false);
            panel2.add(this.valueLabel);
            add(panel1);
            add(panel2);
        }

        /**
         * Uses the same offset sum as the indicator selector's title test.
         */
        public boolean containsTitle(Rectangle bounds, Point point) {
            Rectangle rectangle = new Rectangle((int) (bounds.getX() + this.titleLabel.getParent().getX() + this.titleLabel.getParent().getParent().getX() + this.titleLabel.getX()), (int) (bounds.getY() + this.titleLabel.getParent().getY() + this.titleLabel.getParent().getParent().getY() + this.titleLabel.getY()), this.titleLabel.getWidth(), this.titleLabel.getHeight());
            return rectangle.contains(point);
        }

        /**
         * Replaces only the displayed name. The stored code is not touched here.
         */
        public void setSignal(Signal3 signal) {
            this.valueLabel.setText(truncateLabel(signal.getName()));
        }
    }

    /**
     * Same layout as the signal panel, but it shows the tag of the rule whose code is stored under
     * alert.regle.code.
     */
    private class RulePanel extends JPanel {
        private JLabel titleLabel = new JLabel(Icons.triangleUpIcon.getIcon());
        private JLabel valueLabel;

        private RulePanel() {
            setLayout(new MigLayout("fill, ins 0, gapy 0, wrap 1", "[center]"));
            setOpaque(false);
            Strategy2 strategy2 = RuleRegistry.getInstance().getRule(IndicatorCellPanel.this.settings.getString("alert.regle.code", ""));
            if (strategy2 != null) {
                this.valueLabel = new JLabel(truncateLabel(strategy2.getTag()));
            } else {
                this.valueLabel = new JLabel("......");
            }
            JPanel panel1 = new JPanel(new MigLayout("fill, ins 0"));
            panel1.setOpaque(false);
            panel1.add(new FluentLabel(Messages.getLocalizedString("word.rule")).withFont(FontFactory.getTitleFont()));
            panel1.add(this.titleLabel, "gapleft 10");
            JPanel panel2 = new JPanel(new MigLayout("fill, ins 0"));
            panel2.setOpaque(false);
            panel2.add(this.valueLabel);
            add(panel1);
            add(panel2);
        }

        public boolean containsTitle(Rectangle bounds, Point point) {
            Rectangle rectangle = new Rectangle((int) (bounds.getX() + this.titleLabel.getParent().getX() + this.titleLabel.getParent().getParent().getX() + this.titleLabel.getX()), (int) (bounds.getY() + this.titleLabel.getParent().getY() + this.titleLabel.getParent().getParent().getY() + this.titleLabel.getY()), this.titleLabel.getWidth(), this.titleLabel.getHeight());
            return rectangle.contains(point);
        }

        /**
         * Replaces only the displayed tag. The stored code is not touched here.
         */
        public void setRule(Strategy2 rule) {
            this.valueLabel.setText(truncateLabel(rule.getTag()));
        }
    }

    /**
     * A static class, so it keeps its own reference to the data configuration instead of using the
     * outer one.
     */
    private static class ObjectivePanel extends JPanel {
        private JLabel titleLabel = new JLabel(Icons.triangleUpIcon.getIcon());
        private JLabel valueLabel;
        private Configuration settings;

        private ObjectivePanel() {
            this.settings = PreferencesStore.getInstance().getDataConfiguration();
            setLayout(new MigLayout("fill, ins 0, gapy 0, wrap 1", "[center]"));
            setOpaque(false);
            setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));
            // The setting is a percentage number with a default of 2.0. Dividing by 100 gives
            // 0.02, the fraction the percent formatter expects.
            double d = this.settings.getDouble("seuil.pct.near", 2.0D);
            this.valueLabel = new JLabel(PriceFormats.getPercent().format(d / 100.0D));
            JPanel panel1 = new JPanel(new MigLayout("fill, ins 0"));
            panel1.setOpaque(false);
            panel1.add(new FluentLabel(Messages.getLocalizedString("word.objective")).withFont(FontFactory.getTitleFont()));
            panel1.add(this.titleLabel, "gapleft 10");
            JPanel panel2 = new JPanel(new MigLayout("fill, ins 0"));
            panel2.setOpaque(false);
            panel2.add(this.valueLabel);
            add(panel1);
            add(panel2);
        }

        public boolean containsTitle(Rectangle bounds, Point point) {
            Rectangle rectangle = new Rectangle((int) (bounds.getX() + this.titleLabel.getParent().getX() + this.titleLabel.getParent().getParent().getX() + this.titleLabel.getX()), (int) (bounds.getY() + this.titleLabel.getParent().getY() + this.titleLabel.getParent().getParent().getY() + this.titleLabel.getY()), this.titleLabel.getWidth(), this.titleLabel.getHeight());
            return rectangle.contains(point);
        }

        public void refresh() {
            // Re-reads the threshold on each call. This path formats with two decimals, whereas
            // the constructor uses the plain percent format.
            double d = this.settings.getDouble("seuil.pct.near", 2.0D);
            this.valueLabel.setText(PriceFormats.getPercentTwoDecimals().format(d / 100.0D));
        }
    }
}
