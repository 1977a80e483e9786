/*
 * Builds a single-selection help table that lists expression functions by name and call signature,
 * sorted by name. Three extra entries are added when the constructor flag asks for them. The
 * constructor fills and sorts the list, wraps it in a two-column model, and keeps the clicked
 * entry in a field through a selection listener. On a double-click it passes that entry's
 * signature text to the consumer most recently set through setSelectionListener.
 */
package com.garverel.axialfinance.trading.signal;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;

import com.garverel.commun.ui.column.Column2;
import com.garverel.commun.ui.column.DataTable;
import com.garverel.commun.ui.column.DataTableModel;
import com.garverel.commun.ui.listeners.DoubleClickListener;

/**
 * Liste d'aide avec les fonctions.
 */
public class FunctionListPanel extends DataTable<FunctionListPanel.FunctionEntry> {

  private List<FunctionEntry> functions;
  /**
   * Read by createFunctionList, so it has to be assigned before that method is called in the
   * constructor.
   */
  private boolean withCutFunctions;
  private Consumer<String> selectionListener;
  /**
   * Holds the most recently selected entry. It is null until a row is selected and keeps its old
   * value when the selection becomes empty.
   */
  private FunctionEntry selectedFunction;

  public FunctionListPanel(boolean withCutFunctions) {
    this.withCutFunctions = withCutFunctions;
    // generer fonctions
    functions = createFunctionList();
    // String natural order is case-sensitive, so upper-case names such as MAX sort before
    // lower-case ones such as isOpenLong. The model receives this already sorted list.
    functions.sort(Comparator.comparing(FunctionEntry::getName));
    // creer modele
    DataTableModel<FunctionEntry> listModel = new DataTableModel<>(
            new Column2<FunctionEntry>()
                    .setLocalizedTitle("word.name")
                    .setWidth(100)
                    .setValueGetter(FunctionEntry::getName),
            new Column2<FunctionEntry>()
                    .setLocalizedTitle("word.signature")
                    .setWidth(300)
                    .setValueGetter(FunctionEntry::getSignature)
    );
    listModel.setRows(functions);
    configure(listModel);
    setColumnControlVisible(false);
    setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    getTableHeader().setReorderingAllowed(false);
    getSelectionModel().addListSelectionListener((ListSelectionEvent event) -> {
      ListSelectionModel model = (ListSelectionModel) event.getSource();
      if (!model.isSelectionEmpty()) {
        // get selected index
        int selIndex = model.getMinSelectionIndex();
        // The view row is converted to a model row, so the stored entry is the one actually shown
        // even if the table view orders rows differently from the model.
        selectedFunction = listModel.getRows().get(convertRowIndexToModel(selIndex));
      }
    });

    // notifier au parent d'un double-clic
    addMouseListener(new DoubleClickListener(2, e -> {
      // Nothing is sent until a consumer has been set. The value passed is the full signature,
      // e.g. "POW(nb, p)", not the bare name.
      if (selectionListener != null) {
        selectionListener.accept(selectedFunction.getSignature());
      }
    }));

  }

  /**
   * Only one consumer is kept; a later call replaces the earlier one.
   */
  public void setSelectionListener(Consumer<String> listener) {
    selectionListener = listener;
  }

  /**
   * Returns the sorted field itself, not a copy.
   */
  public List<FunctionEntry> getFunctions() {
    return functions;
  }

  /**
   * Entries are added in any order because the constructor sorts the list afterwards.
   */
  private List<FunctionEntry> createFunctionList() {
    List<FunctionEntry> list = new ArrayList<>();
    list.add(new FunctionEntry("MAX", "MAX(nb1, nb2)"));
    list.add(new FunctionEntry("MIN", "MIN(nb1, nb2)"));
    list.add(new FunctionEntry("LOG", "LOG(nb)"));
    list.add(new FunctionEntry("LOG10", "LOG10(nb)"));
    list.add(new FunctionEntry("EXP", "EXP(nb)"));
    list.add(new FunctionEntry("POW", "POW(nb, p)"));
    list.add(new FunctionEntry("SQRT", "SQRT(nb)"));
    list.add(new FunctionEntry("ABS", "ABS(nb)"));
    list.add(new FunctionEntry("FLOOR", "FLOOR(nb)"));
    list.add(new FunctionEntry("CEIL", "CEIL(nb)"));
    list.add(new FunctionEntry("ROUND", "ROUND(nb)"));
    list.add(new FunctionEntry("RAND", "RAND()"));
    list.add(new FunctionEntry("COSINE", "COSINE(nb)"));
    list.add(new FunctionEntry("SINE", "SINE(nb)"));
    list.add(new FunctionEntry("TANG", "TANG(nb)"));
    list.add(new FunctionEntry("ACOSINE", "ACOSINE(nb)"));
    list.add(new FunctionEntry("ASINE", "ASINE(nb)"));
    list.add(new FunctionEntry("ATANG", "ATANG(nb)"));
    list.add(new FunctionEntry("PI", "PI()"));
    list.add(new FunctionEntry("CONST", "CONST(c)"));
    list.add(new FunctionEntry("MOVA", "MOVA(FCT, n, p, q, r, t)"));
    list.add(new FunctionEntry("MOVE", "MOVE(FCT, n, p, q, r, t)"));
    list.add(new FunctionEntry("MOVP", "MOVP(FCT, n, p, q, r, t)"));
    list.add(new FunctionEntry("SLOPE", "SLOPE(FCT, n, p, q, r, t)"));
    list.add(new FunctionEntry("RANK", "RANK()"));
    list.add(new FunctionEntry("COUNT", "COUNT()"));
    list.add(new FunctionEntry("ISIN", "ISIN()"));
    list.add(new FunctionEntry("MNEMO", "MNEMO()"));
    list.add(new FunctionEntry("CODE_AXIAL", "CODE_AXIAL()"));
    list.add(new FunctionEntry("PERIOD_SYMBOL", "PERIOD_SYMBOL()"));
    list.add(new FunctionEntry("PERIOD_SEC", "PERIOD_SEC()"));
    list.add(new FunctionEntry("isOpenLong", "isOpenLong()"));
    list.add(new FunctionEntry("isOpenShort", "isOpenShort()"));
    list.add(new FunctionEntry("isCloseLong", "isCloseLong()"));
    list.add(new FunctionEntry("isCloseShort", "isCloseShort()"));
    list.add(new FunctionEntry("nbrOpenLongTradingDay", "nbrOpenLongTradingDay()"));
    list.add(new FunctionEntry("nbrOpenShortTradingDay", "nbrOpenShortTradingDay()"));
    list.add(new FunctionEntry("CASH", "CASH()"));
    list.add(new FunctionEntry("store", "store(nom, value)"));
    list.add(new FunctionEntry("restore", "restore(nom, defaultValue)"));
    // The three ten-argument entries are added only when the panel was built with the flag set,
    // giving 43 entries instead of 40.
    if (withCutFunctions) {
      list.add(new FunctionEntry("CUTUP", "CUTUP(FCT1, n1, p1, q1, t1, FCT2, n2, p2, q2, t2)"));
      list.add(new FunctionEntry("CUTDOWN", "CUTDOWN(FCT1, n1, p1, q1, t1, FCT2, n2, p2, q2, t2)"));
      list.add(new FunctionEntry("DIVERG", "DIVERG(d, s, FCT1, p1, q1, r1, FCT2, p2, q2, r2)"));
    }
    return list;
  }

  /**
   * Name and signature pair shown as one row, with no setters. The name is the sort key and the
   * signature is what a double-click passes on.
   */
  public static class FunctionEntry {
    private String name;
    private String signature;

    public FunctionEntry(String name, String signature) {
      this.name = name;
      this.signature = signature;
    }

    public String getName() {
      return name;
    }

    public String getSignature() {
      return signature;
    }
  }

}
