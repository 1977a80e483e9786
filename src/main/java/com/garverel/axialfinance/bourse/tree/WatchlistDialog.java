package com.garverel.axialfinance.bourse.tree;

import com.garverel.axialfinance.actionsmarches.ListePerso;
import com.garverel.axialfinance.actionsmarches.StockDeleteAction;
import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.bourse.PlatformInfo;
import com.garverel.axialfinance.bourse.StockClassifier;
import com.garverel.axialfinance.bourse.personlist.PersonChangeBus;
import com.garverel.axialfinance.bourse.personlist.PersonListener;
import com.garverel.axialfinance.bourse.personlist.PersonTableModel;
import com.garverel.axialfinance.commons.PreferencesStore;
import com.garverel.axialfinance.commons.display.Buttons;
import com.garverel.axialfinance.commons.display.CloseWindowAction;
import com.garverel.axialfinance.commons.display.DialogFrame;
import com.garverel.axialfinance.commons.display.FontFactory;
import com.garverel.axialfinance.commons.display.Icons;
import com.garverel.axialfinance.persistence.ListePersoDao;
import com.garverel.commun.i18n.Messages;
import com.garverel.commun.ui.ActionListenerAction;
import com.garverel.commun.ui.SelectAllCellEditor;
import com.garverel.commun.ui.WindowPlacement;
import com.garverel.commun.ui.listeners.ContextMenuMouseListener;
import com.garverel.commun.ui.listeners.DoubleClickListener;
import com.garverel.commun.ui.events.KeyActionListener;
import com.garverel.stocksmanager.model.Stock;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;
import javax.swing.tree.DefaultMutableTreeNode;

import net.miginfocom.swing.MigLayout;

/**
 * Boite de dialogue de gestion des watchlists
 * 
 */
public class WatchlistDialog {

    private DialogFrame dialog;

    private Container parent;

    // liste courante
    private ListePerso selectedList;
    private List<Stock> selectedStocks;
    private ListDetailPanel detailPanel;

    public WatchlistDialog(Container parent, ListePerso selectedList) {
	this.parent = parent;

	// All prompts from the inner panels are parented to this dialog.
	dialog = DialogFrame.createDialog(Messages.getLocalizedString("lib.mnglisteperso"), parent);
	Icons.applyIcon(dialog, Icons.refreshIcon);

	// panel de la liste de listes personnalisées
	ListsPanel listsPanel = new ListsPanel();

	// commentaire concernant la liste des listes
	JTextArea alert2 = new JTextArea(Messages.getLocalizedString("mes.setlistetabdyn"));
	alert2.setLineWrap(true);
	alert2.setEditable(false);
	alert2.setOpaque(false);
	alert2.setWrapStyleWord(true);
	alert2.setBackground(listsPanel.getBackground());
	alert2.setFont(FontFactory.getMessageFont());

	JPanel panelAlert2 = new JPanel(new GridLayout(1, 1));
	panelAlert2.add(alert2);
	panelAlert2.setOpaque(false);

	JPanel listesPanel = new JPanel(new MigLayout("wrap 2, fill, ins 0"));
	listesPanel.add(listsPanel);
	listesPanel.add(panelAlert2, "gapleft 1u, growx");
	listesPanel.setOpaque(false);

	// panel de la liste des cotations d'une liste personnalisée et des actions d'ajout et de retrait
	detailPanel = new ListDetailPanel();

	// bouton de fermeture de la boite de dialogue
	JButton closeButton = Buttons.createButton(Messages.getLocalizedString("verb.close"));
	closeButton.addActionListener(new CloseWindowAction(dialog));

	// ajouter les panels dans la boite de dialogue
	dialog.addCentre(listesPanel, detailPanel);

	dialog.addBas(closeButton);

	// The argument only switches preselection on; the row actually selected is the current list
	// from the stocks model, not this argument.
	if (selectedList != null) {
	    listsPanel.selectList(ContexteBourse.getStocksModel().getPersonalList());
	}
    }

    public void show() {
	dialog.setPack();
	WindowPlacement.centerOnComponent(parent, dialog);
	dialog.setVisible(true);
    }

    /**
     * Panel des listes personnalisées d'un utilisateur
     */
    private class ListsPanel extends JPanel {
	private JTable listTable = new JTable();
	private JButton deleteButton;
	private JButton duplicateButton;
	private JButton renameButton;

	public ListsPanel() {
	    //
	    // liste des listes personnalisées de l'utilisateur
	    //
	    listTable.setFillsViewportHeight(true);
	    listTable.setModel(new PersonTableModel());
	    listTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
	    listTable.setTableHeader(null);
	    listTable.setShowGrid(false);
	    listTable.setRowHeight(18);
	    // The rename editor refuses blank names and names held by another list. A name that
	    // already belongs to the list being edited is accepted. On refusal the edit is cancelled
	    // before the message is shown.
	    listTable.getColumnModel().getColumn(0).setCellEditor(new SelectAllCellEditor() {
		@Override
		public boolean stopCellEditing() {
		    String value = ((JTextComponent) editorComponent).getText();
		    if (value != null && !value.trim().isEmpty()) {
			//
			// consulter la BD pour vérifier si le nouveau nom est déjà utilisé
			//
			ListePerso uneListe = new ListePersoDao().findByName(value);
			// The ids are compared with ==, so this depends on getId returning a primitive; with
			// boxed ids, equal values above the Integer cache would compare unequal.
			if (uneListe == null || uneListe.getId() == selectedList.getId()) {
			    return super.stopCellEditing();
			} else {
			    cancelCellEditing();
			    JOptionPane.showMessageDialog(dialog, Messages.getLocalizedString("mes.nameused"));
			    return false;
			}
		    } else {
			cancelCellEditing();
			JOptionPane.showMessageDialog(dialog, Messages.getLocalizedString("mes.noname"));
			return false;
		    }
		}
	    });
	    // Reacts only once the selection settles. The three list buttons need a selected list, so
	    // they are disabled whenever nothing is selected.
	    listTable.getSelectionModel().addListSelectionListener(e -> {
		if (!e.getValueIsAdjusting()) {
		    selectedList = getSelectedList();

		    // montrer les stocks de la liste sélectionnée
		    detailPanel.showList(selectedList);

		    deleteButton.setEnabled(selectedList != null);
		    duplicateButton.setEnabled(selectedList != null);
		    renameButton.setEnabled(selectedList != null);
		}
	    });
	    // action de la touche SUPPR
	    listTable.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT)
		    .put(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), "delete");
	    listTable.getActionMap().put("delete", new ActionListenerAction(e -> deleteList()));

	    JScrollPane jsp1 = new JScrollPane(listTable);
	    jsp1.setPreferredSize(new Dimension(300, 120));

	    //
	    // actions concernant la liste de listes
	    //

	    // ajout d'une liste
	    JButton addButton = Buttons.createButton(Messages.getLocalizedString("verb.add"));
	    addButton.addActionListener(e -> {
		ListePersoDao listeDao = new ListePersoDao();
		// If the default name is already taken, it gets the next "(N)" suffix. For example, with
		// "X..." and "X... (3)" present, the proposed name becomes "X... (4)".
		String defaultName = Messages.getLocalizedString("lib.newliste") + "...";

		// controler si le nom n'est pas déjà utilisé, pour proposer un nom suffixé "(2)"
		if (listeDao.existsByName(defaultName)) {
		    defaultName = nextCopyName(defaultName);
		}

		ListePerso newList = new ListePerso();
		newList.setNom(defaultName);
		listeDao.create(newList);
		// notifier les listeners (création)
		PersonChangeBus.getInstance().notifyListeners(newList, 1, this);

		selectList(newList);

		// lancer l'edition du nom
		listTable.editCellAt(listTable.getSelectedRow(), 0);
	    });

	    // suppression d'une liste
	    deleteButton = Buttons.createButton(Messages.getLocalizedString("verb.delete"));
	    deleteButton.setEnabled(false);
	    deleteButton.addActionListener(e -> deleteList());

	    // copie d'une liste
	    duplicateButton = Buttons.createButton(Messages.getLocalizedString("verb.duplicate"));
	    duplicateButton.setEnabled(false);
	    duplicateButton.addActionListener(e -> duplicateList(getSelectedList()));

	    // renommer une liste
	    renameButton = Buttons.createButton(Messages.getLocalizedString("verb.rename"));
	    renameButton.setEnabled(false);
	    renameButton.addActionListener(e -> listTable.editCellAt(listTable.getSelectedRow(), 0));

	    JPanel listActionsPanel = new JPanel(new MigLayout("wrap 1, ins 0, gapy 1u", "[fill]"));
	    listActionsPanel.setOpaque(false);
	    listActionsPanel.add(addButton);
	    listActionsPanel.add(renameButton);
	    listActionsPanel.add(duplicateButton);
	    listActionsPanel.add(deleteButton);

	    //
	    // assembler la boite de dialogue
	    //
	    setLayout(new MigLayout("wrap 2, ins 0, fill"));
	    setOpaque(false);
	    add(new JLabel(Messages.getLocalizedString("lib.preslistes")), "wrap");
	    add(jsp1, "grow, pushy");
	    add(listActionsPanel, "top");
	}

	/** Donner la liste sélectionnée */
	public ListePerso getSelectedList() {
	    if (listTable.getSelectedRow() != -1) {
		return ((PersonTableModel) listTable.getModel()).getPerson(listTable.getSelectedRow());
	    }
	    return null;
	}

	/** Sélectionner une liste */
	public void selectList(ListePerso person) {
	    int index = ((PersonTableModel) listTable.getModel()).indexOf(person);
	    if (index > -1) {
		listTable.getSelectionModel().setSelectionInterval(index, index);
		listTable.scrollRectToVisible(new Rectangle(listTable.getCellRect(index, 0, true)));
	    }
	}

	private void deleteList() {
	    // Any rename in progress is dropped first, so a pending edit is not committed against a
	    // row that is about to go.
	    listTable.editingCanceled(null);

	    // aucune liste sélectionnée : rien à supprimer
	    if (listTable.getSelectedRow() == -1) {
		return;
	    }

	    ListePersoDao listePersoDao = new ListePersoDao();

	    // confirmation si liste
	    int answer = JOptionPane.showConfirmDialog(dialog, Messages.getLocalizedString("mes.confirm"),
		    Messages.getLocalizedString("word.message"), JOptionPane.YES_NO_OPTION);

	    if (answer == JOptionPane.YES_OPTION) {

		// mémoriser l'index de la liste qui va être supprimée
		int deletedRow = listTable.getSelectedRow();

		// supprimer la liste sélectionnée
		ListePerso selectedList = getSelectedList();
		// On DayByDay the list is only marked removed; on other platforms it is deleted.
		if (PlatformInfo.isDayByDay()) {
		    listePersoDao.markRemoved(selectedList);
		} else {
		    listePersoDao.delete(selectedList);
		}

		// notifier les listeners (suppression)
		PersonChangeBus.getInstance().notifyListeners(selectedList, 4, this);

		// sélectionner l'index de la liste précédente
		listTable.getSelectionModel().setSelectionInterval(deletedRow - 1, deletedRow - 1);

		// supprimer la préférence d'ordre de la liste
		PreferencesStore.getInstance().getDataConfiguration().clearProperty(
			"watchlist.perso." + selectedList.getId() + ".order");
	    }
	}

	private void duplicateList(ListePerso originalList) {
	    listTable.editingCanceled(null);
	    ListePersoDao dao = new ListePersoDao();
	    List<String> names =
		    dao.findAll().stream().map(ListePerso::getNom).collect(java.util.stream.Collectors.toList());
	    ListePerso newList = new ListePerso();
	    // The copy name is built from every existing name. Copying "Tech (2)" while "Tech (5)"
	    // exists gives "Tech (6)".
	    newList.setNom(WatchlistDialog.uniqueName(originalList.getNom(), names));
	    dao.create(newList);
	    // Only the stock membership is copied into the new list.
	    dao.addStocks(newList, originalList.getStocks());
	    PersonChangeBus.getInstance().notifyListeners(newList, 1, this);
	    selectList(newList);
	    listTable.editCellAt(listTable.getSelectedRow(), 0);
	}
    }

    /**
     * Panel de détail sur une liste : panels des cotations dispo et des cotations de la liste + boutons d'action pour
     * bouger des cotations de l'un à l'autre
     */
    private class ListDetailPanel extends JPanel implements PersonListener {
	private StockTable availableTable = new StockTable();
	private StockTable selectedTable;
	private JLabel listNameLabel;
	private JButton addButton;

	public ListDetailPanel() {
	    availableTable.setStocks(new ArrayList<>());
	    // menu contextuel sur les lignes : permet de supprimer une valeur
	    availableTable.addMouseListener(new ContextMenuMouseListener(e ->
		    showRemoveStockMenu(availableTable, selectedTable, e)));
	    // action sur double-clic
	    availableTable.addMouseListener(new DoubleClickListener(2, e -> {
		if (selectedList != null) {
		    new AddStocksThread().start();
		}
	    }));

	    // panel des segments
	    DefaultMutableTreeNode segmentsRoot = new DefaultMutableTreeNode();
	    ExchangeSegmentTree tree = new ExchangeSegmentTree(segmentsRoot, availableTable);

	    // bouton d'action pour ajouter des stocks dans une liste personnalisée
	    addButton = new JButton(Icons.addIcon.getIcon());
	    addButton.setEnabled(false);
	    addButton.addActionListener(e -> {
		if (selectedList != null) {
		    new AddStocksThread().start();
		} else {
		    JOptionPane.showMessageDialog(dialog, Messages.getLocalizedString("mes.noselectfile"));
		}
	    });

	    //
	    // panel de droite : liste des stocks déjà saisis dans la liste courante
	    //
	    selectedTable = new StockTable();

	    // action de droit-clic sur un ou plusieurs éléments de la liste
	    selectedTable.addMouseListener(new ContextMenuMouseListener(e -> {
		// construction de la popupmenu à ouvrir au droit-clic dans la table
		JPopupMenu m = new JPopupMenu();
		JMenuItem delMenuItem = new JMenuItem(Messages.getLocalizedString("verb.delete"));
		m.add(delMenuItem);

		// action de l'item de menu
		delMenuItem.addActionListener(ev -> {
		    if (selectedList != null) {
			new RemoveStocksThread().start();
		    } else {
			JOptionPane.showMessageDialog(dialog, Messages.getLocalizedString("mes.noselectfile"));
		    }
		});

		m.show(e.getComponent(), e.getX(), e.getY());
	    }));
	    // action de la touche SUPPR
	    selectedTable.addKeyListener(new KeyActionListener(KeyEvent.VK_DELETE, e -> {
		if (selectedList != null) {
		    new RemoveStocksThread().start();
		} else {
		    JOptionPane.showMessageDialog(dialog, Messages.getLocalizedString("mes.noselectfile"));
		}
	    }));

	    //
	    // panels de gauche et de droite contenant les listes
	    //
	    JScrollPane jspLeft = new JScrollPane(availableTable, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
		    JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
	    JScrollPane jspRight = new JScrollPane(selectedTable, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
		    JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

	    // titre au-dessus de la liste des valeurs disponibles
	    JLabel leftLabel = new JLabel(Messages.getLocalizedString("lib.valdispo"));
	    listNameLabel = new JLabel();
	    listNameLabel.setFont(listNameLabel.getFont().deriveFont(Font.BOLD));

	    // enregistrer le panel parmi les listeners pour suivre le changement de nom de liste
	    PersonChangeBus.getInstance().addListener(this);

	    //
	    // assembler le panel de détail de la liste
	    //
	    setLayout(new MigLayout("wrap 4, ins 0", "[][]1u[]1u[]", "[][fill]"));
	    setOpaque(false);
	    add(new JLabel(Messages.getLocalizedString("lib.setstocksliste")), "span 4");
	    add(leftLabel, "span 2, center");
	    add(listNameLabel, "skip, center");
	    add(new JScrollPane(tree, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER),
		    "width :250:, height :370:");
	    add(jspLeft, "width :300:, height :370:");
	    add(addButton, "width 26!,  height 26!");
	    add(jspRight, "width :300:, height :370:");
	}

	@Override
	public void onPersonChanged(ListePerso person, int changeType, Object source) {
	    // changement de nom de la liste
	    if (changeType == 5) {
		// The equals test assumes selectedList may be null, but person is non-null.
		if (person.equals(selectedList)) {
		    listNameLabel.setText(person.getNom());
		}
	    }
	}

	public void showList(ListePerso newList) {
	    if (newList != null) {
		listNameLabel.setText(newList.getNom());
		// Keeps the loaded list in the shared selectedStocks field; RemoveStocksThread maps the
		// selected rows against it.
		selectedStocks = new ListePersoDao().loadStocks(newList);
	    } else {
		listNameLabel.setText("");
		selectedStocks = new ArrayList<>();
	    }
	    // autoriser l'ajout de stocks si une liste est sélectionnée, et aussi la sélection des stocks de droite
	    addButton.setEnabled(newList != null);
	    // With no list selected, the right table is disabled so no stock can be removed.
	    selectedTable.setEnabled(newList != null);

	    // rafraichir la table des stocks contenus dans la liste sélectionnée
	    selectedTable.setStocks(selectedStocks);
	    selectedTable.refresh();
	}

	public void clearStocks() {
	    selectedTable.setStocks(new ArrayList<>());
	    selectedTable.refresh();
	}

	// thread d'ajout de stocks dans la liste courante personnalisée
	private class AddStocksThread extends Thread {
	    /**
	     * Daemon threads so that a pending add or remove never holds the JVM open on exit. The
	     * Swing components are only read from this thread; updates go through the event thread.
	     */
	    public AddStocksThread() {
		super("addListePerso");
		setDaemon(true);
	    }

	    @Override
	    public void run() {
		final List<Stock> availableStocks = availableTable.getStocks();
		boolean changed = false;

		ListePersoDao dao = new ListePersoDao();

		// cotations qui sont déjà dans la liste
		List<Stock> selectedStocks = dao.loadStocks(selectedList);
		// Nothing happens when no row of the available table is selected.
		if (availableTable.getSelectedRow() >= 0) {
		    for (int row : availableTable.getSelectedRows()) {
			Stock stock = availableStocks.get(availableTable.convertRowIndexToModel(row));
			// Skips stocks already in the list, so selecting the same stock twice adds it only
			// once.
			if (!dao.isStockInList(stock, selectedList)) {
			    dao.addStockToList(stock, selectedList);
			    changed = true;
			}
		    }
		    // mettre à jour et notifier le modele seulement si quelque chose a changé
		    if (changed) {
			// The update date is only bumped when at least one stock was inserted.
			selectedList.setDateUpdate(new Date());
			dao.updateLocal(selectedList);
		    }

		    // lancer l'affichage de la liste avec les nouvelles cotations, sur le thread Swing
		    final ListePerso list = selectedList;
		    SwingUtilities.invokeLater(() -> {
			showList(list);
			availableTable.clearSelection();
			// notifier le changement de la liste
			fireListChanged(list, selectedStocks);
		    });
		}
	    }
	}

	// thread pour supprimer une ou plusieurs valeurs de la liste courante
	private class RemoveStocksThread extends Thread {
	    private final List<Stock> toRemove = new ArrayList<>();

	    public RemoveStocksThread() {
		super("delListePerso");
		setDaemon(true);
		// cotations sélectionnées, lues sur le thread Swing avant toute suppression
		for (int row : selectedTable.getSelectedRows()) {
		    toRemove.add(selectedStocks.get(selectedTable.convertRowIndexToModel(row)));
		}
	    }

	    @Override
	    public void run() {
		ListePersoDao dao = new ListePersoDao();

		// cotations qui sont déjà dans la liste
		List<Stock> originalStocks = dao.loadStocks(selectedList);

		// The selected rows were all mapped through the sorter before any removal; stocks are
		// removed by object from selectedStocks on the Swing thread.
		for (Stock stock : toRemove) {
		    // supprimer le stock dans la base
		    dao.removeStockFromList(stock, selectedList);
		}

		// mettre à jour et notifier le modele
		selectedList.setDateUpdate(new Date());
		dao.updateLocal(selectedList);

		final ListePerso list = selectedList;
		SwingUtilities.invokeLater(() -> {
		    // supprimer les stocks de la liste courante
		    for (Stock stock : toRemove) {
			selectedStocks.remove(stock);
		    }
		    // rafraichir la table des valeurs de la liste
		    selectedTable.refresh();

		    fireListChanged(list, originalStocks);
		});
	    }
	}
    }

    /**
     * Notifier les listeners du changement des valeurs de la liste
     */
    private void fireListChanged(final ListePerso currentList, List<Stock> originalStocks) {
	// Runs on the calling thread; nothing is handed to the Swing event thread. Change type 3 tells
	// listeners to reload this list's stocks. The original stocks are set on the bus first so that
	// listeners can compare against them.
	Runnable r = () -> {
	    PersonChangeBus.getInstance().setStocks(originalStocks);
	    // chargement des données de la liste
	    PersonChangeBus.getInstance().notifyListeners(currentList, 3, WatchlistDialog.this);
	};
	r.run();
    }

    /**
     * Retirer le suffixe de copie "(N)" d'un nom
     */
    static String stripCopySuffix(String name) {
	// A null name passes through as null.
	if (name == null) {
	    return null;
	}
	String baseName = name;
	// Only a trailing "(digits)" is stripped. For example, "Liste (3)" becomes "Liste", and "Liste
	// (a)" is left as is.
	Pattern suffixPattern = Pattern.compile("\\(([0-9]+)\\)$");
	java.util.regex.Matcher suffixMatcher = suffixPattern.matcher(name.trim());
	if (suffixMatcher.find()) {
	    baseName = name.substring(0, name.lastIndexOf('('));
	}
	return baseName.trim();
    }

    /**
     * Numéro maximal des suffixes "(N)" existants pour le nom de base donné, au minimum 1
     */
    static int maxCopyNumber(String baseName, Collection<String> existingNames) {
	// The starting value is 1, so the first copy of a name is always numbered (2).
	int maxNumber = 1;
	// The base name is quoted with \Q...\E so that regex characters in list names match literally.
	// The whole trimmed name must match, so other names sharing a prefix are ignored.
	Pattern suffixPattern = Pattern.compile("\\Q" + baseName + "\\E\\s*\\(([0-9]+)\\)$");
	for (String existingName : existingNames) {
	    if (existingName == null) {
		continue;
	    }
	    java.util.regex.Matcher suffixMatcher = suffixPattern.matcher(existingName.trim());
	    if (suffixMatcher.matches()) {
		// A suffix with more digits than fits in an int makes parseInt throw.
		maxNumber = Math.max(maxNumber, Integer.parseInt(suffixMatcher.group(1)));
	    }
	}
	return maxNumber;
    }

    /**
     * Prochain nom non utilisé de la forme "Base (N)" : incrémente le suffixe le plus élevé existant
     */
    static String uniqueName(String originalName, Collection<String> existingNames) {
	String baseName = stripCopySuffix(originalName);
	int highestCopyNumber = maxCopyNumber(baseName, existingNames);
	return baseName + " (" + (highestCopyNumber + 1) + ")";
    }

    /** Prochain nom libre parmi les noms des listes existantes */
    private String nextCopyName(String originalName) {
	ListePersoDao dao = new ListePersoDao();
	List<String> existingNames =
		dao.findAll().stream().map(ListePerso::getNom).collect(java.util.stream.Collectors.toList());
	return uniqueName(originalName, existingNames);
    }

    /**
     * Afficher le menu contextuel de suppression d'une valeur sur les lignes de la table
     * 
     * @param table table des valeurs disponibles
     * @param selectedTable table des valeurs de la liste courante
     * @param e événement souris
     */
    private void showRemoveStockMenu(StockTable table, StockTable selectedTable, MouseEvent e) {
    	int selectedRow = table.getSelectedRow();
	// The selected row is checked against the list size, although the index used next is the one
	// mapped through the sorter.
	if ( (table.getSelectedRow() >= 0) && (selectedRow < table.getStocks().size()) ) {
	    final Stock stock = table.getStocks().get(table.convertRowIndexToModel(selectedRow));
	    
            // The delete menu is only built for stocks in the warrant id range; for other stocks a
            // right-click shows nothing.
            if (StockClassifier.isWarrantRange(stock.getId())) {
		// construction de la popupmenu à ouvrir au droit-clic dans la table
		JPopupMenu m = new JPopupMenu();
		final JMenuItem delMenuItem =
			new JMenuItem(Messages.format("titre.delete.stockperso", stock.getName()));
		delMenuItem.setIcon(Icons.helpIcon.getIcon());
		m.add(delMenuItem);
		delMenuItem.addActionListener(evt -> {
		    StockDeleteAction action = new StockDeleteAction(dialog, stock, false);
		    action.actionPerformed(new ActionEvent(this, 0, null));
		    // Both tables are updated only when the delete action reports a change. The available
		    // list is edited in place through getStocks.
		    if (action.isChanged()) {
			//
			// rafraichir la liste des stocks disponibles
			//
			table.getStocks().remove(stock);
			table.refresh();
			//
			// rafraichir la liste des stocks à droite
			//
			selectedTable.getStocks().removeIf(item -> item.getId() == stock.getId());
			selectedTable.refresh();
		    }
		});
		m.show(e.getComponent(), e.getX(), e.getY());
	    }
	}
    }
}
