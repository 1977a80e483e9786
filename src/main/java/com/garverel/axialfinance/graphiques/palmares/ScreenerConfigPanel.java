/*
 * Swing panel for the settings of a screener: the stock list it scans, the default period, the
 * sound alert and the indicator used to rank results. Each control writes its choice to the shared
 * data Configuration under "screener.*" keys and to the ScreenerWindow model, then tells the
 * ScreenerListener. The indicator list is filtered and sorted once, at construction. An
 * IndicatorParamsPanel shows the chosen indicator's parameters, and its "updateGraph" action comes
 * back through actionPerformed as a sort refresh.
 */
package com.garverel.axialfinance.graphiques.palmares;

import com.garverel.axialfinance.actionsmarches.ListePerso;
import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.commons.Periodicite;
import com.garverel.axialfinance.commons.PreferencesStore;
import com.garverel.axialfinance.commons.display.ColorPalette;
import com.garverel.axialfinance.commons.display.ComboItemRenderer;
import com.garverel.axialfinance.commons.display.IndicatorParamsPanel;
import com.garverel.axialfinance.persistence.IndexRepository;
import com.garverel.axialfinance.persistence.ListePersoDao;
import com.garverel.axialfinance.persistence.SegmentCache;
import com.garverel.axialfinance.trading.IndicatorParams;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.axialfinance.trading.indicateurs.Indicateur;
import com.garverel.axialfinance.trading.indicateurs.ScriptIndicateur;
import com.garverel.commun.i18n.Messages;
import com.garverel.commun.ui.ComboListCellRenderer;
import com.garverel.stocksmanager.model.Index;
import com.garverel.stocksmanager.model.Segment;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

import org.apache.commons.configuration.Configuration;
import org.apache.commons.lang.StringUtils;

public class ScreenerConfigPanel extends JPanel implements ActionListener {

    /**
     * Model shared with the listener; the controls read their starting values from it and write
     * every change back.
     */
    private ScreenerWindow settings;
    private ScreenerListener listener;
    private IndicatorParamsPanel helper;
    private IndexComboBox listCombo;
    private JComboBox<Indicateur> indicatorCombo;
    /**
     * Indicators offered in the combo, built once by loadIndicators; findIndicatorByCode searches
     * only this list.
     */
    private List<Indicateur> indicators;

    /**
     * Persistent preferences store; each control saves its value here as soon as it changes.
     */
    private Configuration config = PreferencesStore.getInstance().getDataConfiguration();

    /**
     * Settings, listener and indicators are assigned first because the combo builders read them.
     * The helper must exist before createIndicatorCombo, since that method may call
     * refreshSettings, which fills the helper.
     */
    public ScreenerConfigPanel(ScreenerWindow model, ScreenerListener listener) {
        this.settings = model;
        this.listener = listener;
        this.indicators = loadIndicators();

        listCombo = createListCombo();
        helper = new IndicatorParamsPanel();
        helper.setActionListener(this);

        setLayout(new MigLayout("wrap 1, gapy 0.5r"));

        add(new JLabel(Messages.getLocalizedString("lib.liststocks") + " :"));
        add(listCombo, "span, growx");
        add(new JLabel(Messages.getLocalizedString("lib.default.period") + " :"), "gaptop 1u");
        add(createPeriodCombo(), "span");
        add(new JLabel(Messages.getLocalizedString("lib.alert.sound") + " :"), "gaptop 1u");
        add(createSoundCheckBox(), "gap 1u");
        add(new JLabel(Messages.getLocalizedString("word.indic") + " :"), "gaptop 1u");
        this.indicatorCombo = createIndicatorCombo();
        add(indicatorCombo, "span");
        add(helper, "left, gapleft 1u");
    }

    private JComboBox<Periodicite> createPeriodCombo() {
        JComboBox<Periodicite> combo = new JComboBox<>();
        combo.setMaximumRowCount(20);
        combo.setRenderer(new ComboItemRenderer<>(Periodicite::getLabelMenu));
        combo.setModel(new DefaultComboBoxModel<>(Periodicite.PERIODES_ALL));
        // The stored period is selected before the listener is added, so this initial selection
        // neither saves nor notifies.
        combo.setSelectedItem(settings.getPeriod());
        combo.addActionListener(ae -> {
            Periodicite periodPrec = settings.getPeriod();
            Periodicite periode = (Periodicite) combo.getSelectedItem();
            // The signature is saved on every action, even when the period is unchanged. The
            // listener is told only when the selection differs by reference from the model's
            // period.
            config.setProperty("screener.tr.period", periode.getSignature());
            if (periodPrec != periode) {
                listener.onPeriodChanged(periodPrec, periode);
            }
        });
        return combo;
    }

    /**
     * Handles two sources: selections in the list combo, and the "updateGraph" command fired by
     * the parameter helper.
     */
    @Override
    public void actionPerformed(ActionEvent ae) {
        if (ae.getSource() == listCombo) {
            Object o = listCombo.getSelectedItem();
            // Type codes match those read in createListCombo: 0 personal list, 1 index, 2 segment.
            // An item of none of these types is saved as type 0 with id -1.
            int typeListe = 0;
            long idListe = -1;
            if (o instanceof Index) {
                typeListe = 1;
                idListe = ((Index) o).getId();
            } else if (o instanceof ListePerso) {
                typeListe = 0;
                idListe = ((ListePerso) o).getId();
            } else if (o instanceof Segment) {
                typeListe = 2;
                idListe = ((Segment) o).getId();
            }
            config.setProperty("screener.tr.typeliste", typeListe);
            config.setProperty("screener.tr.idliste", idListe);
            if (listener != null)
                listener.onItemUpdate(typeListe, idListe);
        } else if ("updateGraph".equals(ae.getActionCommand())) {
            if (listener != null) {
                listener.onSortChanged();
            }
        }
    }

    private JComboBox<Indicateur> createIndicatorCombo() {
        ScriptIndicateur prototype = new ScriptIndicateur("XXXXXXXXX", "XXXXXXXXXXXXXXXXXXXXX", null, "", "", "", 0,
                null);

        JComboBox<Indicateur> combo = new JComboBox<>();
        // The long placeholder code and label fix the combo's width, so it does not resize as the
        // selection changes.
        combo.setPrototypeDisplayValue(prototype);
        combo.setMaximumRowCount(20);
        combo.setRenderer(new ComboListCellRenderer() {
            @Override
            public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
                    boolean cellHasFocus) {
                if (value instanceof Indicateur) {
                    Component comp = super.getListCellRendererComponent(list,
                            ((Indicateur) value).getCode() + " - " + ((Indicateur) value).getLibelle(), index,
                            isSelected, cellHasFocus);
                    // Indicators of type 10 or 20 get a light blue background, except in the
                    // selected row, which keeps the selection colour.
                    if (!isSelected
                            && (((Indicateur) value).getType() == 10
                                    || ((Indicateur) value).getType() == 20))
                        comp.setBackground(ColorPalette.getLightBlue());

                    return comp;
                } else
                    return super.getListCellRendererComponent(list, "", index, isSelected, cellHasFocus);
            }
        });

        combo.setModel(new DefaultComboBoxModel<>(indicators.toArray(new Indicateur[0])));
        Indicateur indic = findIndicatorByCode(settings.getTitle());
        // The stored indicator is restored only when the model reports a stored selection and its
        // code is still in the filtered list. Otherwise the combo starts empty.
        if (settings.isInStoredSelection() && indic != null) {
            combo.setSelectedItem(indic);
            refreshSettings();
        } else {
            combo.setSelectedIndex(-1);
        }
        // The listener is added after the initial selection, so restoring the stored indicator
        // does not reset its parameters to their defaults.
        combo.addActionListener(e -> {
            // The parameters are reset to the defaults before refreshSettings fills the helper, so
            // the helper shows the defaults.
            applyIndicator();
            refreshSettings();
            listener.onSortChanged();
        });
        return combo;
    }

    private JCheckBox createSoundCheckBox() {
        JCheckBox check = new JCheckBox(Messages.getLocalizedString("lib.screener.new.stock"));
        check.setSelected(settings.isSoundAlert());
        check.setOpaque(false);
        check.addActionListener(ae -> {
            config.setProperty("screener.sound.alert", check.isSelected());
            settings.setSoundAlert(check.isSelected());
        });
        return check;
    }

    /**
     * Packs the enclosing window because the helper's size changes with the parameter count.
     * Before the panel is placed in a window, the pack step is skipped.
     */
    private void refreshSettings() {
        Indicateur model = currentIndicator();
        if (model != null) {
            helper.populate(model, settings.getParameters());
        }
        if (getTopLevelAncestor() instanceof Window) {
            ((Window) getTopLevelAncestor()).pack();
        }
    }

    private void applyIndicator() {
        Indicateur selected = (Indicateur) indicatorCombo.getSelectedItem();
        settings.setTitle(selected.getCode());
        settings.setIndicator(selected);
        // Replaces any parameters the user had entered with defaults built from the indicator's
        // definitions.
        Parametres params = IndicatorParams.paramsFromDefinitions(selected.getArrayParams());
        settings.setParameters(params);
    }

    /**
     * A blank or null code returns null without searching. The match is exact and case-sensitive,
     * and the first matching indicator wins.
     */
    private Indicateur findIndicatorByCode(String code) {
        if (StringUtils.isNotBlank(code))
            for (Indicateur ind : indicators) {
                if (code.equals(ind.getCode()))
                    return ind;
            }
        return null;
    }

    /**
     * Also stores the found indicator in the model, as a side effect. The returned
     * ScriptIndicateur carries only the code and the parameter definitions, which is all the
     * helper needs to lay out its fields.
     */
    private Indicateur currentIndicator() {

        Indicateur ind = findIndicatorByCode(settings.getTitle());
        if (ind == null)
            return null;
        settings.setIndicator(ind);
        return new ScriptIndicateur(settings.getTitle(), "...", settings.getIndicator().getArrayParams(), "",
                "", "", 0, null);
    }

    private IndexComboBox createListCombo() {
        IndexComboBox combo = new IndexComboBox();
        // The action listener is added before the stored source is selected, so restoring the
        // selection may also save it and notify the listener.
        combo.reloadItems();
        combo.addActionListener(this);
        // A source type other than 0, 1 or 2 leaves the combo's default selection. The ids of
        // indexes and segments are narrowed to int for their lookups.
        switch (settings.getSourceType()) {
        case 0:
            ListePerso listePerso = new ListePersoDao().findById((settings.getSourceId()));
            combo.selectMatching(listePerso);
            break;
        case 1:
            Index index = IndexRepository.getInstance().getIndex((int) settings.getSourceId());
            combo.selectMatching(index);
            break;
        case 2:
            Segment segment = SegmentCache.getInstance().getSegment((int) settings.getSourceId());
            combo.selectMatching(segment);
            break;
        }
        return combo;
    }

    private List<Indicateur> loadIndicators() {
        List<Indicateur> indics = new ArrayList<Indicateur>(
                ContexteBourse.getIndicateurFactory().getListeIndicateurs());
        // Sorted without regard to case, so "macd" and "MACD" sort together.
        indics.sort(Comparator.comparing(i -> i.getCode().toLowerCase()));

        for (Iterator<Indicateur> iterator = indics.iterator(); iterator.hasNext();) {
            Indicateur indic = iterator.next();

            if (!indic.isHotListUsable()) {
                iterator.remove();
                continue;
            }

            Parameter[] params = indic.getArrayParams();
            // Parameter 0 is never checked. An indicator is dropped as soon as any later parameter
            // has a type outside the six accepted ones. For example, parameters [any, INT, DOUBLE]
            // are kept, but one non-listed type at index 2 removes the indicator.
            for (int i = 1; i < params.length; i++) {
                Parameter param = params[i];
                if (param.getType() != ParamType.INT
                        && param.getType() != ParamType.DOUBLE
                        && param.getType() != ParamType.PRIX
                        && param.getType() != ParamType.MOVAVER
                        && param.getType() != ParamType.UNITE
                        && param.getType() != ParamType.TWO_STATE) {
                    iterator.remove();
                    break;
                }
            }
        }
        return indics;
    }
}
