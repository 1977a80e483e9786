/*
 * Shows the signal library as a sortable, single-selection table with a detail pane on the east
 * side, and reloads the table on every event from the shared signal factory. Selecting a row
 * stores the signal in selectedSignal, fires a "signal" property change and refreshes the detail
 * pane. The refresh fills the labels and text areas and enables the edit, duplicate and delete
 * buttons according to the signal kind. All detail-pane buttons act on selectedSignal: duplicate
 * registers a copy and saves it as XML, delete refuses while rules or strategies use the code, and
 * test opens a parameter dialog or the indicator dialog. After each factory event the panel
 * reselects a row near the previous one, or the signal just created.
 */
package com.garverel.axialfinance.trading.signal;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.commons.display.Buttons;
import com.garverel.axialfinance.commons.display.FontFactory;
import com.garverel.axialfinance.commons.display.PriceFormats;
import com.garverel.axialfinance.commons.DateHelper;
import com.garverel.axialfinance.trading.IndicatorParams;
import com.garverel.axialfinance.trading.JsScriptEngine;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.axialfinance.trading.SignalTableModel;
import com.garverel.axialfinance.trading.condition.Strategy2;
import com.garverel.axialfinance.trading.dialogs.ParametersDialog;
import com.garverel.axialfinance.trading.rules.RuleRegistry;
import com.garverel.axialfinance.trading.strategies.Strategy;
import com.garverel.axialfinance.trading.strategies.StrategyManager;
import com.garverel.commun.i18n.Messages;
import com.garverel.commun.ui.listeners.DoubleClickListener;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.HeadlessException;
import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.table.TableRowSorter;

import net.miginfocom.swing.MigLayout;

/**
 * Panel onglet bibliotheque des signaux.
 */
public class SignalPanel extends JPanel implements SignalListener {
  
  /**
   * Owner window for the edit and parameter dialogs.
   */
  private JFrame frame;
  private JTable signalTable;
  /**
   * Last list read from the factory. Its order is the model order that indexOfSignal relies on.
   */
  private List<Signal3> signals;
  private JButton editButton;
  private JButton deleteButton;
  private JButton duplicateButton;
  private SignalTableModel<Signal3> signalModel;
  /**
   * Assigned only by the table selection listener. Every detail-pane action and refresh reads it,
   * so they assume a row has been selected.
   */
  private Signal3 selectedSignal;
  private SignalDetailPanel detailPanel;
  /**
   * Property name used when the selection changes; outside code listens for changes under this
   * name.
   */
  public static final String SIGNAL_PROPERTY = "signal";

  public SignalPanel(JFrame frame) throws HeadlessException {
    this.frame = frame;
    setLayout(new BorderLayout(5,0));
    setOpaque(false);

    signalModel = new SignalTableModel<Signal3>();
    signalTable = new JTable(signalModel);
    // sort table
    signalTable.setRowSorter(new TableRowSorter(signalModel));
    ((TableRowSorter) signalTable.getRowSorter()).setComparator(0, String.CASE_INSENSITIVE_ORDER);
    // Events that are still adjusting are skipped, so one click gives a single property change and
    // one refresh.
    signalTable.getSelectionModel().addListSelectionListener((ListSelectionEvent event) -> {
      if (!event.getValueIsAdjusting()) {
        ListSelectionModel model = (ListSelectionModel) event.getSource();
        if (!model.isSelectionEmpty()) {
          // get selected index
          int selIndex = model.getMinSelectionIndex();
          // convertRowIndexToModel maps the sorted view row back to a model row. Without it, a
          // sorted table would show the details of a different signal.
          selectedSignal = signalModel.getRow(signalTable.convertRowIndexToModel(selIndex));
          // notify listeners
          firePropertyChange(SIGNAL_PROPERTY, null, selectedSignal);
          // recharge details
          detailPanel.refresh();
        }
      }
    });
    // evenement double-clic : edition du signal
    signalTable.addMouseListener(new DoubleClickListener( 2, e-> editButton.doClick() ));

    signalTable.getTableHeader().setReorderingAllowed(false);
    signalTable.getColumnModel().getColumn(0).setPreferredWidth(200);
    // Column 0 is wide and column 1 narrow. These are preferred widths that the table may still
    // resize.
    signalTable.getColumnModel().getColumn(1).setPreferredWidth(10);
    signalTable.setRowHeight(18);

    signalTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    JScrollPane scrollPane = new JScrollPane(signalTable);

    JPanel tablePan = new JPanel();
    tablePan.setLayout(new BorderLayout(0, 2));
    tablePan.setPreferredSize(new Dimension(300,380));

    tablePan.setOpaque(false);
    tablePan.add(scrollPane, BorderLayout.CENTER);
    tablePan.add(new JLabel(Messages.getLocalizedString("lib.bibliosignals") + " :"), BorderLayout.NORTH);

    add(tablePan, BorderLayout.CENTER);

    // creer panel info
    detailPanel = new SignalDetailPanel();
    JPanel pan = new JPanel(new BorderLayout());
    pan.setOpaque(false);
    pan.add(detailPanel);
    // BorderLayout gives the east component its preferred width, so the table in the center takes
    // the remaining space.
    add(pan, BorderLayout.EAST);

    // Loading and the first selection come after detailPanel is created, because the selection
    // listener calls its refresh. Row 0 is the first signal in sorted view order.
    reloadSignals();
    if (signalModel.getRowCount() > 0) {
      signalTable.changeSelection(0, 0, false, false);
    }

    // Registering last means factory events only arrive once the table and detail pane are fully
    // built.
    ContexteBourse.getSignalFactory().addListener(this);
  }

  /**
   * The whole list is always reloaded, and only then is the row to select chosen by event type.
   * Example: with 5 rows and view row 4 selected, a deletion leaves 4 rows, so the index drops to
   * 3, the new last row. A lower index is kept as is and now points to the row after the removed
   * one. Other event types keep the previous view index.
   */
  @Override
  public void onSignalEvent(Signal3 signal, SignalEventType type, Object source) {
    // recharger les signaux
    int selectedRow = signalTable.getSelectedRow();
    reloadSignals();
    // restaurer une selection
    if (type == SignalEventType.DELETED || type == SignalEventType.TEMPORARY_REMOVED) {
      if (selectedRow >= signalModel.getRowCount()) {
        selectedRow--;
      }
    } else if (type == SignalEventType.CREATED || type == SignalEventType.IMPORTED) {
      // The index comes from the factory list order, which matches model order, and is turned
      // into the sorted view order; it is -1 when the code is not found.
      int modelRow = indexOfSignal(signal);
      selectedRow = modelRow < 0 ? -1 : signalTable.convertRowIndexToView(modelRow);
    }
    // select signal
    signalTable.changeSelection(selectedRow, 0, false, false);
  }
  
  /**
   * Replaces the model rows with the factory's current list and fires a full data change. JTable
   * clears its selection on such a change, which is why onSignalEvent reselects a row afterwards.
   */
  private void reloadSignals() {
    signals = ContexteBourse.getSignalFactory().getSignals();
    signalModel.setRows(signals);
    signalModel.fireTableDataChanged();
  }

  /**
   * Null until a row has been selected.
   */
  public Signal3 getSelectedSignal() {
    return selectedSignal;
  }
  
  /**
   * Matches by code rather than by object identity and lets the model's findRow locate the row.
   * Nothing is selected when no loaded signal has that code.
   */
  public void selectSignal(Signal3 signal) {
    for (Signal3 s : signals) {
      if (s.getCode().equals(signal.getCode())) {
        int idx = signalModel.findRow(signal.getCode());
        signalTable.changeSelection(idx, 0, false, false);
      }
    }
  }
  
  /**
   * Linear scan comparing codes; the first match wins.
   */
  private int indexOfSignal(Signal3 signal) {
    for (int i = 0; i < signals.size(); i++) {
      if (signals.get(i).getCode().equals(signal.getCode())) {
        return i;
      }
    }
    return -1;
  }
  
  /**
   * Declared as an inner class so it can read selectedSignal and assign the outer button fields
   * that refresh enables and disables.
   */
  private class SignalDetailPanel extends JPanel {
    
    private JLabel statusLabel;
    private JTextArea expressionArea;
    private JLabel titleLabel;
    private JLabel modifiedLabel;
    private JTextArea commentArea;
    
    public SignalDetailPanel() {
      setLayout(new BorderLayout());
      setOpaque(false);
      setBorder(BorderFactory.createEmptyBorder(5,5,5,0));

      titleLabel = new JLabel();
      titleLabel.setFont(FontFactory.getTitleFont());
      titleLabel.setHorizontalAlignment(SwingConstants.CENTER);
      add(titleLabel, BorderLayout.NORTH);

      expressionArea = new JTextArea();
      expressionArea.setEditable(false);
      expressionArea.setFont(new Font(Font.MONOSPACED, Font.PLAIN, FontFactory.getDefaultFont().getSize()));
      expressionArea.setWrapStyleWord(true);
      // edition expression signal avec double-clic (signaux personnels ou importes)
      expressionArea.addMouseListener(new DoubleClickListener(2, e -> {
        // Only the two user kinds can be edited this way; these are the same kinds for which
        // refresh enables the edit button.
        if (selectedSignal.getType() == Signal3.KIND_USER_A || selectedSignal.getType() == Signal3.KIND_USER_B)
          editSignal();
      }));

      statusLabel = new JLabel();

      modifiedLabel = new JLabel();
      modifiedLabel.setHorizontalAlignment( SwingConstants.CENTER );

      commentArea = new JTextArea();
      commentArea.setEditable(false);
      commentArea.setLineWrap(true);
      commentArea.setWrapStyleWord(true);

      // bouton modification
      editButton = Buttons.createButton(Messages.getLocalizedString("verb.modify"));
      editButton.setToolTipText(Messages.getLocalizedString("mes.frmeditorsignals3"));
      // A table double-click also goes through editButton.doClick. A disabled button fires no
      // action, so programmed signals cannot be opened for editing that way either.
      editButton.addActionListener(e-> editSignal() );

      // bouton dupliquer
      duplicateButton = Buttons.createButton(Messages.getLocalizedString("verb.duplicate"));
      duplicateButton.addActionListener(e -> {
        // The copy is defined in the script engine and added to the factory. Listeners are then
        // told it was CREATED, which makes this panel reload and select it. The XML file is
        // written last.
        Signal3 cpy = ContexteBourse.getSignalFactory().copySignal(selectedSignal);
        // enregistrer dans le script
        JsScriptEngine.getInstance().defineSignal(cpy);
        // activer et notifier
        ContexteBourse.getSignalFactory().addSignal(cpy);
        ContexteBourse.getSignalFactory().notifyListeners(cpy, SignalEventType.CREATED, this);
        new SignalXmlStore().saveSignal(cpy);
      });

      // bouton suppression
      deleteButton = Buttons.createButton(Messages.getLocalizedString("verb.delete"));
      deleteButton.setToolTipText(Messages.getLocalizedString("mes.frmeditorsignals4"));
      deleteButton.addActionListener(e -> {
        // After confirmation, the signal is removed only if no rule and no strategy references its
        // code. Rules are checked first, so when both exist only the rule names are reported.
        if (JOptionPane.showConfirmDialog(SignalPanel.this, Messages.getLocalizedString("mes.confirm"), Messages.getLocalizedString("word.message"), JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
          List<Strategy2> rules = RuleRegistry.getInstance().findRules(selectedSignal.getCode());
          String nmRegles = formatItemNames(rules);
          List<Strategy> strats=new ArrayList<>();
          String nmStrats="";
          // The strategy manager is looked up in the shared context and may be absent. In that
          // case strategies are not checked and the list stays empty.
          if (ContexteBourse.get("StrategyFactory")!=null) {
            strats = ((StrategyManager) ContexteBourse.get("StrategyFactory")).getStrategiesWithSignal(selectedSignal.getCode());
            nmStrats = formatStrategyNames(strats);
          }
          if (!rules.isEmpty()) {
            JOptionPane.showMessageDialog(SignalPanel.this, Messages.format("mes.frmeditorsignals1", nmRegles), Messages.getLocalizedString("word.error"), JOptionPane.WARNING_MESSAGE);
          }
          else if (!strats.isEmpty()) {
            JOptionPane.showMessageDialog(SignalPanel.this, Messages.format("mes.frmeditorsignals2", nmStrats), Messages.getLocalizedString("word.error"), JOptionPane.WARNING_MESSAGE);
          }
          else {
            // suppression fichier
            File f = new File(ContexteBourse.getDataPath(), "signaux/" + selectedSignal.getCode() + ".xml");
            // The path matches where SignalXmlStore.saveSignal writes: the signaux folder under
            // the data path, with the file named after the code.
            if (f.exists()) {
              f.delete();
            }
            // Removal happens before the DELETED notice, so the reload in onSignalEvent no longer
            // lists the signal.
            ContexteBourse.getSignalFactory().removeSignal(selectedSignal);
            ContexteBourse.getSignalFactory().notifyListeners(selectedSignal, SignalEventType.DELETED, this);
          }
        }
      });

      // bouton tester
      JButton testButton = Buttons.createButton(Messages.getLocalizedString("verb.test"));
      testButton.setToolTipText(Messages.getLocalizedString("mes.frmeditorsignals5"));
      testButton.addActionListener(e -> {
        // initialiser les parametres
        Parametres params = IndicatorParams.paramsFromDefinitions(selectedSignal.getParameters());
        // Wraps the selected definition with parameter values built from its parameter
        // definitions.
        Signal2 signal = new Signal2(selectedSignal, params);
            
        // When there are no parameters there is nothing to ask, so the indicator dialog opens
        // directly.
        if (!params.isEmpty()) {
          // afficher le panneau des parametres
          ParametersDialog dlg = (ParametersDialog) ContexteBourse.getComponentManager().createComponent("frm.parameters", frame, Messages.getLocalizedString("verb.compute"));
          dlg.load(signal, null, false);
          // Validating the parameters computes the signal on the selected chart.
          dlg.setRefreshGraph(true);
          dlg.show();
        } else {
          ContexteBourse.getEcranGraphiques().openIndicatorDialog(signal);
        }
      });

      JPanel editPan = new JPanel(new BorderLayout());
      editPan.setOpaque(false);
      editPan.add(createExpressionPanel(), BorderLayout.NORTH);
      editPan.add(createCommentPanel(), BorderLayout.CENTER);
      add(editPan, BorderLayout.CENTER);
      
      // panneau boutons
      JPanel buttons = new JPanel(new BorderLayout());
      buttons.setOpaque(false);

      // MigLayout places one button per row, each filled to the column width, with a small top
      // inset.
      JPanel butPan = new JPanel( new MigLayout("wrap 1, ins 1u 0 0 0","[fill]"));
      butPan.setOpaque(false);
      butPan.add(editButton);
      butPan.add(duplicateButton);
      butPan.add(deleteButton);
      butPan.add(testButton);
      buttons.add(butPan, BorderLayout.EAST);

      // The status label sits above the modified-date label in column 1, and ipady makes the
      // status label 10 pixels taller. The spacer in column 0 below them keeps the block about 90
      // pixels high.
      JPanel statusPan = new JPanel(new GridBagLayout());
      statusPan.setOpaque(false);
      GridBagConstraints c = new GridBagConstraints();
      c.gridx = 1;
      c.gridy = 1;
      c.anchor = GridBagConstraints.NORTHWEST;
      c.ipady = 10;
      statusPan.add(statusLabel, c);
      c = new GridBagConstraints();
      c.gridx = 1;
      c.gridy = 3;
      c.anchor = GridBagConstraints.NORTHWEST;
      statusPan.add(modifiedLabel, c);
      JLabel spacer = new JLabel();
      spacer.setPreferredSize(new Dimension(10,90));
      c = new GridBagConstraints();
      c.gridx = 0;
      c.gridy = 4;
      statusPan.add(spacer, c);
      buttons.add(statusPan, BorderLayout.WEST);
      add(buttons, BorderLayout.SOUTH);
    }

    /**
     * Read-only script area in a scroll pane of preferred size 485 by 150 pixels, placed at the
     * top of the detail column.
     */
    private JPanel createExpressionPanel() {
      JPanel pan = new JPanel();
      pan.setOpaque(false);
      pan.setLayout(new BorderLayout());
      pan.add(new JLabel(Messages.getLocalizedString("lib.remscript") + " :"), BorderLayout.NORTH);
      JScrollPane scrollPane = new JScrollPane(expressionArea);
      scrollPane.setPreferredSize(new Dimension(485, 150));
      pan.add(scrollPane, BorderLayout.CENTER);
      return pan;
    }
    
    /**
     * Comment area in a scroll pane 80 pixels high, filling the rest of the detail column.
     */
    private JPanel createCommentPanel() {
      JPanel pan = new JPanel();
      pan.setOpaque(false);
      pan.setLayout(new BorderLayout());
      pan.add(new JLabel(Messages.getLocalizedString("word.comment") + " :"), BorderLayout.NORTH);
      JScrollPane scrollPane = new JScrollPane(commentArea);
      scrollPane.setPreferredSize(new Dimension(485, 80));
      pan.add(scrollPane, BorderLayout.CENTER);
      return pan;
    }

    /**
     * Reads selectedSignal, so it must only run after a selection. Any kind outside the listed
     * groups blanks the status and disables all three buttons.
     */
    public void refresh() {
      // initialiser les informations du signal
      titleLabel.setText(selectedSignal.getName());
      expressionArea.setText(selectedSignal.getExpression());
      // status : types 0, 5 et 1 programmes, 2 personnel, 3 importe
      if (selectedSignal.getType() == Signal3.KIND_PREDEFINED_A || selectedSignal.getType() == Signal3.KIND_DIRECT || selectedSignal.getType() == Signal3.KIND_PREDEFINED_B) {
        statusLabel.setText(Messages.getLocalizedString("lib.signprog"));
        deleteButton.setEnabled(false);
        editButton.setEnabled(false);
        duplicateButton.setEnabled(false);
      }
      else if (selectedSignal.getType() == Signal3.KIND_USER_A) {
        statusLabel.setText(Messages.getLocalizedString("lib.signpers"));
        deleteButton.setEnabled(true);
        editButton.setEnabled(true);
        duplicateButton.setEnabled(true);
      }
      else if (selectedSignal.getType() == Signal3.KIND_USER_B) {
        statusLabel.setText(Messages.getLocalizedString("lib.signimp"));
        deleteButton.setEnabled(true);
        editButton.setEnabled(true);
        duplicateButton.setEnabled(true);
      }
      else {
        statusLabel.setText("");
        deleteButton.setEnabled(false);
        editButton.setEnabled(false);
        duplicateButton.setEnabled(false);
      }
      // dernier changement
      if( selectedSignal.getDate()!=null ) {
        Date d = DateHelper.weekKey(selectedSignal.getDate());
        modifiedLabel.setText(Messages.getLocalizedString("lib.modifiedon") + " " + PriceFormats.getLongDate().format(d));
      }
      else
        modifiedLabel.setText(" ");
      // commentaire
      commentArea.setText(selectedSignal.getComment());
    }
  }
  
  /**
   * Opens the signal editor, preloaded with the current selection.
   */
  private void editSignal() {
    NewSignalDialog dlg = new NewSignalDialog(frame, Messages.getLocalizedString("titre.progsignal"), false, false);
    dlg.loadSignal(selectedSignal);
    dlg.show();
  }

  /**
   * Each name is preceded by a newline and " - ", so tags A and B give "\n - A\n - B", one per
   * line below the message text. An empty list gives an empty string.
   */
  private String formatItemNames(List<Strategy2> rules) {
    StringBuilder names = new StringBuilder();
    for (Strategy2 r : rules) {
      names.append("\n - ").append(r.getTag());
    }
    return names.toString();
  }

  /**
   * Same layout as formatItemNames, but it uses each strategy's label.
   */
  private String formatStrategyNames(List<Strategy> strats) {
    StringBuilder names = new StringBuilder();
    for (Strategy rule : strats) {
      names.append("\n - ").append(rule.getLibelle());
    }
    return names.toString();
  }
}
