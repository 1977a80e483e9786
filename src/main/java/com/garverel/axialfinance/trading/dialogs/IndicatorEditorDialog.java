package com.garverel.axialfinance.trading.dialogs;

import com.garverel.axialfinance.commons.display.Buttons;
import com.garverel.axialfinance.commons.display.CloseWindowAction;
import com.garverel.axialfinance.commons.display.DialogFrame;
import com.garverel.axialfinance.graphiques.commons.GraphIndicatorFormat;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.indicateurs.PanelDisplayGraphics;
import com.garverel.axialfinance.trading.signal.FunctionListPanel;
import com.garverel.commun.i18n.Messages;

import java.awt.Font;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;

import net.miginfocom.swing.MigLayout;

/**
 * Editeur commun des formules programmées (indicateurs et signaux personnels) : code, nom,
 * formule JavaScript avec la liste des fonctions disponibles, paramètres, commentaire et, pour les
 * indicateurs, le style du tracé. Les sous-classes enregistrent, vérifient et valident le
 * formulaire.
 */
public abstract class IndicatorEditorDialog implements ParamListener {

    /** Ligne et message d'une erreur Rhino, par exemple "missing ; (XXX#3)". */
    private static final Pattern ERROR_LINE = Pattern.compile("#(\\d+)\\)");

    /**
     * Named after the concrete subclass, not this class.
     */
    protected Logger logger = Logger.getLogger(getClass().getName());
    protected DialogFrame dialog;
    /** {@code true} pour une création, {@code false} pour la modification d'un élément existant. */
    protected boolean editable;
    protected JTextField codeField = new JTextField(12);
    protected JTextField nameField = new JTextField(30);
    protected JTextArea formulaPane = new JTextArea(10, 40);
    protected JTextArea descriptionArea = new JTextArea(3, 40);
    /** Paramètres de la formule, dans l'ordre de ses arguments. */
    protected List<Parameter> items = new ArrayList<>();
    /** Style du tracé, pour les indicateurs seulement ({@code null} sinon). */
    protected PanelDisplayGraphics graphicsPanel;
    protected GraphIndicatorFormat graphStyle;

    private final DefaultListModel<String> paramsModel = new DefaultListModel<>();
    private final JList<String> paramsList = new JList<>(paramsModel);

    /**
     * @param parent       fenêtre parente
     * @param title        titre du dialogue
     * @param editable     {@code true} pour créer un nouvel élément
     * @param withGraphics {@code true} pour proposer le style du tracé
     */
    protected IndicatorEditorDialog(JFrame parent, String title, boolean editable, boolean withGraphics) {
        this.editable = editable;
        this.dialog = new DialogFrame(title, parent);

        // Only the font family changes; the current font size is kept.
        formulaPane.setFont(new Font(Font.MONOSPACED, Font.PLAIN, formulaPane.getFont().getSize()));
        descriptionArea.setLineWrap(true);
        descriptionArea.setWrapStyleWord(true);
        // The code can only be typed when creating an item.
        codeField.setEnabled(editable);

        // isSignal() and isIndicator() run here, inside the constructor, before subclass fields
        // are set, so overrides must not depend on those fields.
        FunctionListPanel functions = new FunctionListPanel(isSignal());
        functions.setSelectionListener(this::signatureTransferred);

        paramsList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        JButton addButton = Buttons.createButton(Messages.getLocalizedString("verb.add"));
        // New parameters go at the end of the list.
        addButton.addActionListener(e -> editParam(null, items.size()));
        JButton editButton = Buttons.createButton(Messages.getLocalizedString("verb.modify"));
        editButton.addActionListener(e -> {
            int index = paramsList.getSelectedIndex();
            // The index is -1 when nothing is selected, and then nothing happens.
            if (index >= 0) {
                editParam(items.get(index), index);
            }
        });
        JButton deleteButton = Buttons.createButton(Messages.getLocalizedString("verb.delete"));
        deleteButton.addActionListener(e -> {
            int index = paramsList.getSelectedIndex();
            // The first parameter of an indicator is its bar offset n, which is always kept.
            if (index >= 0 && !(isIndicator() && index == 0)) {
                items.remove(index);
                // Rebuilds the displayed list after the removal.
                paramUpdated(true, index);
            }
        });

        JPanel panel = new JPanel(new MigLayout("wrap 2, ins 0", "[right][grow, fill]"));
        // The code row exists only for indicators.
        if (isIndicator()) {
            panel.add(new JLabel(Messages.getLocalizedString("word.code")));
            panel.add(codeField, "growx 0");
        }
        panel.add(new JLabel(Messages.getLocalizedString("word.name")));
        panel.add(nameField);
        panel.add(new JLabel(Messages.getLocalizedString("word.formula")), "top");
        panel.add(new JScrollPane(formulaPane), "split 2, grow, w 400, h 200");
        panel.add(new JScrollPane(functions), "grow, w 250, h 200");
        panel.add(new JLabel(Messages.getLocalizedString("word.params")), "top");
        panel.add(new JScrollPane(paramsList), "split 2, h 80, grow");
        JPanel paramButtons = new JPanel(new MigLayout("wrap 1, ins 0", "[fill]"));
        paramButtons.add(addButton);
        paramButtons.add(editButton);
        paramButtons.add(deleteButton);
        panel.add(paramButtons, "growx 0, top");
        panel.add(new JLabel(Messages.getLocalizedString("word.comment")), "top");
        panel.add(new JScrollPane(descriptionArea), "h 60");
        if (withGraphics) {
            // createGraphStyle() is also called from the constructor, so the same rule about
            // subclass fields applies.
            graphStyle = createGraphStyle();
            graphicsPanel = new PanelDisplayGraphics();
            graphicsPanel.initFormat(graphStyle);
            // skip 1 leaves the label column empty so the style panel lines up under the fields.
            panel.add(graphicsPanel, "skip 1");
        }

        JButton verifyButton = Buttons.createButton(Messages.getLocalizedString("verb.test"));
        verifyButton.addActionListener(e -> verify());
        JButton recordButton = Buttons.createButton(Messages.getLocalizedString("verb.save"));
        recordButton.addActionListener(e -> recordLibrary());
        JButton closeButton = Buttons.createButton(Messages.getLocalizedString("verb.close"));
        closeButton.addActionListener(new CloseWindowAction(dialog));

        dialog.addCentre(panel);
        dialog.addBas(verifyButton, recordButton, closeButton);
    }

    /** Indique si le dialogue édite un signal. */
    protected boolean isSignal() {
        return false;
    }

    /** Indique si le dialogue édite un indicateur. */
    protected boolean isIndicator() {
        return false;
    }

    /** Enregistre l'élément du formulaire (création ou modification). */
    protected abstract void recordLibrary();

    /** Vérifie que la formule du formulaire se compile. */
    protected abstract void verify();

    /** Contrôle le formulaire et signale la première erreur à l'utilisateur. */
    protected abstract boolean isValid();

    /** Style du tracé d'un nouvel indicateur. */
    protected GraphIndicatorFormat createGraphStyle() {
        return new GraphIndicatorFormat();
    }

    /** Affiche le dialogue (modal). */
    public void show() {
        // The list is filled here rather than in the constructor, so parameters put into items
        // after this constructor returns are listed.
        refreshParams();
        dialog.setPack();
        dialog.setLocationRelativeTo(dialog.getOwner());
        dialog.setVisible(true);
    }

    @Override
    public void paramUpdated(boolean editing, int paramIndex) {
        // Both arguments are ignored; the whole list is rebuilt from items.
        refreshParams();
    }

    /** Insère une signature de fonction dans la formule, à la position du curseur. */
    @Override
    public void signatureTransferred(String sig) {
        // Replaces the selected text, or inserts at the caret when nothing is selected.
        formulaPane.replaceSelection(sig);
        formulaPane.requestFocusInWindow();
    }

    /**
     * Rend lisible une erreur du moteur de scripts : la ligne donnée par Rhino compte la ligne
     * d'en-tête de la fonction générée, elle est ramenée à la ligne de la formule.
     */
    protected String describeErrorLine(String message) {
        if (message == null) {
            return "";
        }
        Matcher m = ERROR_LINE.matcher(message);
        if (m.find()) {
            int line = Math.max(1, Integer.parseInt(m.group(1)) - 1);
            return Messages.getLocalizedString("word.line") + " " + line + " : " + message;
        }
        // Without a "#n)" marker the message is returned unchanged.
        return message;
    }

    private void editParam(Parameter parameter, int index) {
        ParamDialog paramDialog = new ParamDialog(dialog, parameter, items, index);
        // The second argument is true only when an existing parameter is edited.
        paramDialog.applyTypeLock(isIndicator(), parameter != null);
        paramDialog.setListener(this);
        paramDialog.show(dialog);
    }

    private void refreshParams() {
        paramsModel.clear();
        for (Parameter p : items) {
            // A parameter without a type is listed with "?".
            paramsModel.addElement(p.getKey() + " (" + (p.getType() != null ? p.getType().getLabel() : "?") + ")");
        }
    }
}
