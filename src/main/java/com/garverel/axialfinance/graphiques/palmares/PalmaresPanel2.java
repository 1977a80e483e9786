/*
 * Lets the user choose the indicator computed by a palmares window and edit its parameters.
 * Indicators come from the shared factory, sorted by code and filtered to those usable in the hot
 * list whose parameters after the first are of supported types. The window is the shared state:
 * its title holds the chosen indicator code, and it also holds the indicator and its parameters.
 * Picking an entry in the combo box resets the parameters to the indicator's defaults, rebuilds
 * the parameter panel and asks the listener to redraw. An updateGraph event from the parameter
 * panel also triggers a redraw.
 */
package com.garverel.axialfinance.graphiques.palmares;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.commons.display.ColorPalette;
import com.garverel.axialfinance.commons.display.FontFactory;
import com.garverel.axialfinance.commons.display.IndicatorParamsPanel;
import com.garverel.axialfinance.trading.IndicatorParams;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.axialfinance.trading.indicateurs.Indicateur;
import com.garverel.axialfinance.trading.indicateurs.ScriptIndicateur;
import com.garverel.commun.i18n.Messages;
import com.garverel.commun.ui.ComboListCellRenderer;

import java.awt.Component;
import java.awt.Window;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextArea;

import net.miginfocom.swing.MigLayout;

import org.apache.commons.lang.StringUtils;

/**
 * Panneau de réglage des paramètres de l'indicateur utilisé dans le Palmarès.
 */
public class PalmaresPanel2 extends JPanel {
    /**
     * Its title doubles as the selected indicator code, which findIndicator uses to find the
     * indicator again.
     */
    private PalmaresWindow indicatorContext;
    private GraphListener listener;
    
    private IndicatorParamsPanel paramsPanel;
    private JComboBox<Indicateur> indicatorBox;
    /**
     * Filtered and sorted list backing both the combo model and findIndicator lookups.
     */
    private List<Indicateur> indicators;

    public PalmaresPanel2(PalmaresWindow indicatorContext, GraphListener listener) {
        this.indicatorContext = indicatorContext;
        this.listener = listener;

        // Must be loaded before buildIndicatorBox, which builds its model from this list and looks
        // up the window's code in it.
        indicators = loadIndicators();

        paramsPanel = new IndicatorParamsPanel();
        paramsPanel.addUpdateListener(e -> {
            // Only the updateGraph command triggers a redraw; other update events from the
            // parameter panel are ignored.
            if ("updateGraph".equals(e.getActionCommand())) {
                if (listener != null) {
                    listener.onGraphRefresh();
                }
            }
        });

        // Built after paramsPanel because building the box may call refreshParams, which fills
        // paramsPanel.
        indicatorBox = buildIndicatorBox();

        setLayout(new MigLayout("wrap 2", "[left]", "[]0.5r[]2u[][]"));

        add(new JLabel(Messages.getLocalizedString("tip.indic.palmares") + ":"), "span");
        add(indicatorBox, "span");
        add(new JLabel(Messages.getLocalizedString("word.params") + ":"), "split, span");
        add(new JSeparator(), "growx, gaptop 0.5u, wrap");
        add(paramsPanel, "left, gapleft 10, span");
        add(buildNoteArea(), "gapleft 10, growx, height ::60, span");
    }

    /**
     * Rafraichissement de l'affichage de la table des paramètres.
     */
    private void refreshParams() {
        // Builds a fresh indicator from the window's current code and fills the panel with it and
        // the window's stored parameter values; nothing is filled when the code matches no listed
        // indicator.
        Indicateur indicator = createIndicator();

        if (indicator != null) {
            paramsPanel.populate(indicator, indicatorContext.getParameters());
        }

        // Repacks the enclosing window to fit the new parameter rows; skipped while the panel is
        // not yet inside a window, as happens during construction.
        if (getTopLevelAncestor() instanceof Window) {
            ((Window) getTopLevelAncestor()).pack();
        }
    }

    /**
     * Créé et initialise un indicateur à partir des paramètres de la fenêtre.
     */
    private Indicateur createIndicator() {
        // Besides returning a value, this also stores the found indicator in the window.
        Indicateur indicator = findIndicator(indicatorContext.getTitle());

        if (indicator == null) {
            return null;
        }
        
        // Mise à jour des param du context
        indicatorContext.setIndicator(indicator);

        Parameter[] paramArray = indicatorContext.getIndicator().getArrayParams();

        // The new ScriptIndicateur carries the window's code and the found indicator's parameter
        // definitions, which is what paramsPanel displays.
        return new ScriptIndicateur(indicatorContext.getTitle(), "...", paramArray, "", "", "", 0, null);
    }

    /**
     * Traitement de la sélection d'un indicateur.
     */
    private void onIndicatorSelected() {
        Indicateur indicator = (Indicateur) indicatorBox.getSelectedItem();
        
        // The title becomes the indicator code, which is how createIndicator later finds this
        // indicator.
        indicatorContext.setTitle(indicator.getCode());
        indicatorContext.setIndicator(indicator);
        
        // Reset des paramètres
        Parameter[] arrayParams = indicator.getArrayParams();
        // Switching indicator discards the previous values and installs defaults built from the
        // new indicator's definitions.
        Parametres params = IndicatorParams.paramsFromDefinitions(arrayParams);
        indicatorContext.setParameters(params);
    }

    /**
     * Exact, case-sensitive match on the code; a null or blank code returns null without scanning.
     */
    private Indicateur findIndicator(String code) {
        if (StringUtils.isNotBlank(code)) {
            for (Indicateur indicator : indicators) {
                if (code.equals(indicator.getCode())) {
                    return indicator;
                }
            }
        }
        return null;
    }

    private JComboBox<Indicateur> buildIndicatorBox() {
        // The prototype fixes the combo width from this code and label length, instead of
        // measuring every entry.
        ScriptIndicateur indicator = new ScriptIndicateur("XXXXXXXXX", "XXXXXXXXXXXXXXXXXXXXX", null, "", "", "", 0, null);
        JComboBox<Indicateur> comboBox = new JComboBox<>();

        comboBox.setPrototypeDisplayValue(indicator);
        comboBox.setMaximumRowCount(20);

        comboBox.setRenderer(new ComboListCellRenderer() {
            @Override
            public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
                if (value instanceof Indicateur) {
                    // Each entry renders as code, a dash, then the indicator's label.
                    Component listCellRendererComponent = super.getListCellRendererComponent(list, ((Indicateur) value).getCode() + " - " + ((Indicateur) value).getLibelle(), index, isSelected, cellHasFocus);
                    if (!isSelected) {
                        // Types 10 and 20 get a light blue background only when not selected, so
                        // selected rows keep the selection colour.
                        if ( ((Indicateur) value).getType() == 10 
                                || ((Indicateur) value).getType() == 20 
                                ) {
                            listCellRendererComponent.setBackground(ColorPalette.getLightBlue());
                        }
                    }
                    return listCellRendererComponent;
                } else {
                    // Anything that is not an Indicateur, such as an empty selection, renders as
                    // an empty string.
                    return super.getListCellRendererComponent(list, "", index, isSelected, cellHasFocus);
                }
            }
        });

        comboBox.setModel(new DefaultComboBoxModel<>(indicators.toArray(new Indicateur[0])));

        Indicateur selectedIndicator = findIndicator(indicatorContext.getTitle());

        // Preselects only when the window is a stored selection and its code names a listed
        // indicator; refreshParams then shows that indicator's stored parameters.
        if (indicatorContext.isInStoredSelection() && selectedIndicator != null) {
            comboBox.setSelectedItem(selectedIndicator);
            refreshParams();
        } else {
            // Otherwise nothing is selected, and no parameters are shown until the user picks an
            // indicator.
            comboBox.setSelectedIndex(-1);
        }

        // Added after the initial selection, so preselecting neither resets the parameters nor
        // notifies the listener; each later choice resets the parameters, rebuilds the panel and
        // redraws.
        comboBox.addActionListener(e -> {
            onIndicatorSelected();
            refreshParams();
            listener.onGraphRefresh();
        });

        return comboBox;
    }

    private List<Indicateur> loadIndicators() {
        // Copied into a new list so that sorting and removal leave the factory's collection
        // untouched.
        List<Indicateur> indics = new ArrayList<>(ContexteBourse.getIndicateurFactory().getListeIndicateurs());
        
        // Sorted by lowercase code, so the order ignores case; each code must be non-null.
        indics.sort(Comparator.comparing(p -> p.getCode().toLowerCase()));
        
        // Iterator.remove lets entries be dropped during the scan without a
        // ConcurrentModificationException.
        for (Iterator<Indicateur> iterator = indics.iterator(); iterator.hasNext();) {
            Indicateur indicateur = iterator.next();
            if (!indicateur.isHotListUsable()) {
                iterator.remove();
            } else {
                Parameter[] arrayParams = indicateur.getArrayParams();
                
                // Suppression des indicateurs dont un paramètre (hors le premier) n'est pas d'un type supporté.
                for (int i = 1; i < arrayParams.length;i++) {
                    Parameter p = arrayParams[i];
                    
                    if (p.getType() != ParamType.INT
                            && p.getType() != ParamType.DOUBLE
                            && p.getType() != ParamType.PRIX
                            && p.getType() != ParamType.MOVAVER
                            && p.getType() != ParamType.UNITE
                            && p.getType() != ParamType.TWO_STATE
                            ) {
                        iterator.remove();
                        // Stops after the first unsupported parameter, because a second remove on
                        // the same element would throw IllegalStateException.
                        break;
                    }
                }
            }
        }
        
        return indics;
    }

    private JTextArea buildNoteArea() {
        JTextArea textArea = new JTextArea(Messages.getLocalizedString("mes.nota.indic.palmares"));
        textArea.setLineWrap(true);
        textArea.setFont(FontFactory.getSmallFont());
        textArea.setEditable(false);
        textArea.setWrapStyleWord(true);
        // Takes a plain JPanel's background so the read-only note looks like a label rather than
        // an input field.
        textArea.setBackground(new JPanel().getBackground());
        
        return textArea;    
    }
}
