/*
 * Builds the workspace menu of the main window. It offers record, save-as, rename and delete
 * actions for saved screen layouts, import and export submenus for each data scope, a list of
 * radio items for switching workspace, and an exit item outside macOS. Saved workspaces are read
 * through a WorkspaceDao looked up once in buildMenu. Each time the menu opens, its MenuListener
 * calls listWorkspaces again and rebuilds the rename, delete and radio entries so they match the
 * database and the screen index held by the shared "ecranModel" WorkspaceManager. Index 0 is the
 * live current screen and is kept out of every list. Opening a workspace loads it on a background
 * thread, then hands the layout back to Swing with invokeLater.
 */
package com.garverel.axialfinance.bourse;

import com.garverel.axialfinance.commons.Restaure;
import com.garverel.axialfinance.commons.SaxExporter;
import com.garverel.axialfinance.commons.display.BalloonTips;
import com.garverel.axialfinance.commons.display.Buttons;
import com.garverel.axialfinance.commons.display.CloseWindowAction;
import com.garverel.axialfinance.commons.display.DialogFrame;
import com.garverel.axialfinance.commons.display.Icons;
import com.garverel.axialfinance.graphiques.WorkspaceManager;
import com.garverel.axialfinance.graphiques.commons.ScreenConfig;
import com.garverel.axialfinance.persistence.HsqlDatabase;
import com.garverel.axialfinance.persistence.WorkspaceDao;
import com.garverel.commun.i18n.Messages;
import com.garverel.commun.ui.WindowPlacement;

import java.awt.Color;
import java.awt.Component;
import java.io.File;
import java.text.DateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.SystemUtils;

/**
 * Operations menu on layouts/configuration screens
 */
public class WorkspaceMenu extends JMenu {

    /** DAO to keep workspaces in database */
    protected WorkspaceDao configStore;

    /** menu to rename saved workspaces */
    protected JMenu renameMenu;

    /** menu pour supprimer workspace saved in database */
    protected JMenu deleteMenu;

    /** sous-menu à cocher displaying configurations */
    protected WindowsMenu workspaceListMenu;

    /** separator line */
    protected final JSeparator separator = new JPopupMenu.Separator();

    /**
     * Shared by the menu and its inner classes; the name comes from the runtime class, so a
     * subclass logs under its own name.
     */
    protected Logger logger = Logger.getLogger(this.getClass().getName());

    //======================================================================
    /**
     * Constructor
     */
    public WorkspaceMenu() {
        // buildMenu is overridable and runs from the constructor, so an override executes before
        // any field initializers of a subclass have run.
        buildMenu();
    }

    //======================================================================
    /**
     * Build display of menu with actions
     */
    @SuppressWarnings("unchecked")
    protected void buildMenu() {
        // The menu title comes from the same "menu.workspace" key that SaveAsDialog uses as the
        // prefix of its default name.
        setText(Messages.getLocalizedString("menu.workspace"));
        setMnemonic('S');

        // Every later database access in this menu goes through this DAO, so the component manager
        // must already hold "configecrandao" when the menu is constructed.
        configStore = (WorkspaceDao) ContexteBourse.getComponentManager().lookup("configecrandao");

        //------------------------------------------------------------------
        final JMenuItem recordItem = new JMenuItem(Messages.getLocalizedString("menu.ecran.record.conf"));

        // Each top-level item and submenu gets an icon, using emptyIcon where there is none, which
        // appears intended to keep the labels of all entries aligned.
        recordItem.setIcon(Icons.chartIcon.getIcon());
        recordItem.setMnemonic('E');

        // Recording overwrites the saved workspace whose index equals the model's screen index.
        // When the screen index matches no listed workspace, for example 0 after startup or after
        // a deletion that leaves the list empty, the loop finds nothing and the click does
        // nothing.
        recordItem.addActionListener(event -> {
            WorkspaceManager ecranModel = (WorkspaceManager) ContexteBourse.get("ecranModel");

            // listWorkspaces queries the DAO on every call, so the lookup runs against the
            // database state at the moment of the click, not the state when the menu was last
            // opened.
            for (ScreenConfig obj : listWorkspaces()) {
                if (obj.getIndex() == ecranModel.getScreenIndex()) {
                    saveWorkspace(obj);
                    break;
                }
            }
        });

        // Items are added in display order: record, save as, rename, delete, import, export, then
        // the workspace list and the dynamic radio items.
        add(recordItem);

        //------------------------------------------------------------------
        final JMenuItem saveAsItem = new JMenuItem(Messages.getLocalizedString("lib.saveas"));

        saveAsItem.setIcon(Icons.emptyIcon.getIcon());

        // A new dialog is built on each click, so its default name is worked out again from the
        // current screen name every time.
        saveAsItem.addActionListener(event -> {
            (new SaveAsDialog()).show();
        });

        add(saveAsItem);

        //------------------------------------------------------------------
        // rename menu: items dynamically added
        renameMenu = new JMenu(Messages.getLocalizedString("menu.ecran.rename.conf"));

        // The rename and delete submenus start empty; refreshRenameMenu and refreshDeleteMenu fill
        // them when the top menu is selected.
        renameMenu.setIcon(Icons.emptyIcon.getIcon());
        renameMenu.setMnemonic('R');

        add(renameMenu);

        //------------------------------------------------------------------
        // delete menu: items dynamically added
        deleteMenu = new JMenu(Messages.getLocalizedString("menu.ecran.delete.conf"));

        // The delete submenu is the only entry here that gets a visible icon other than the chart
        // icon on the record item.
        deleteMenu.setIcon(Icons.helpIcon.getIcon());
        deleteMenu.setMnemonic('E');

        // Stays empty and enabled until the menu is first opened, because refreshDeleteMenu alone
        // sets its content and enabled state.
        add(deleteMenu);

        //------------------------------------------------------------------
        add(createImportMenu());

        // The export submenu is built whether or not PlatformInfo reports demo mode, unlike the
        // import submenu.
        add(createExportMenu());

        // This separator is local and anonymous, so the listener cannot find it; the field
        // separator below is the anchor for the dynamic radio items.
        add(new JPopupMenu.Separator());

        //------------------------------------------------------------------
        workspaceListMenu = new WindowsMenu();

        // WindowsMenu gets the model in menuSelected through updateEnablement before its state is
        // read.
        add(workspaceListMenu);

        //------------------------------------------------------------------
        // Une autre liste
        add(separator);

        //------------------------------------------------------------------
        addMenuListener(new MenuListener() {
            // Runs each time the menu opens, before it is shown. It first removes the radio items
            // added on the previous opening, then refreshes the record label, the enabled states
            // and the two submenus, and finally inserts one radio item for each saved workspace.
            public void menuSelected(MenuEvent menuevent) {
                // cleanup this menu and re-add all
                for (Component component : getMenuComponents()) {
                    // menu.remove only children
                    if (component instanceof WorkspaceRadioItem) {
                        // Only WorkspaceRadioItem children are removed. getMenuComponents returns
                        // an array, so removing while looping over it does not skip entries.
                        remove(component);
                    }
                }

                WorkspaceManager ecranModel = (WorkspaceManager) ContexteBourse.get("ecranModel");

                // The label is reset to its base text first, so a name added on an earlier opening
                // does not stay when the current screen no longer matches a saved workspace.
                recordItem.setText(Messages.getLocalizedString("menu.ecran.record.conf"));

                // With no saved workspace there is nothing to record into, so the item is
                // disabled; otherwise the label gets the matching name, for example base text
                // followed by 'Trading'.
                if (!listWorkspaces().isEmpty()) {
                    recordItem.setEnabled(true);

                    for (ScreenConfig obj : listWorkspaces()) {
                        if (obj.getIndex() == ecranModel.getScreenIndex()) {
                            recordItem.setText(Messages.getLocalizedString("menu.ecran.record.conf") + " '" + obj.getName() + "'");
                            break;
                        }
                    }
                } else {
                    recordItem.setEnabled(false);
                }

                // mise à jour sous-menu permettant de changer la config
                workspaceListMenu.updateEnablement(ecranModel);

                // Both submenus are rebuilt from a fresh query, and the ticked item in each
                // follows the model's current screen index.
                refreshRenameMenu(ecranModel);

                refreshDeleteMenu(ecranModel);

                // recupread list of workspaces (ScreenConfig)
                List<ScreenConfig> list = listWorkspaces();
                // Hides the anchor separator when no radio items will follow it.
                separator.setVisible(!list.isEmpty());

                // Insertion starts just after the separator. For three workspaces found when the
                // separator sits at position 9, the items go to positions 10, 11 and 12, in the
                // sorted order of listWorkspaces. The exit separator and item, added last in
                // buildMenu, move down and so stay at the end.
                int idx = ArrayUtils.indexOf(getMenuComponents(), separator) + 1;
                for (ScreenConfig obj : list) {
                    // The new item reads the model's screen index in its constructor, so the
                    // current workspace is ticked.
                    add(new WorkspaceRadioItem(obj.getIndex(), obj.getName()), idx++);
                }
            }

            public void menuDeselected(MenuEvent e) {
            }

            public void menuCanceled(MenuEvent e) {
            }
        });

        // On macOS no exit entry or separator is added; on other systems they are added after the
        // listener is registered, so they end up after the dynamic items.
        if (!SystemUtils.IS_OS_MAC_OSX && !SystemUtils.IS_OS_MAC) {
            // exit item
            addSeparator();
            add(createExitItem());
        }
    }

    //======================================================================
    protected JMenu createImportMenu() {

        //------------------------------------------------------------------
        JMenu importMenu = new JMenu(Messages.getLocalizedString("verb.import"));
        importMenu.setIcon(Icons.emptyIcon.getIcon());
        importMenu.setMnemonic('R');
        // In demo mode the import submenu is disabled and left without items; the block below only
        // runs outside demo mode.
        importMenu.setEnabled(!PlatformInfo.isDemo());

        if (!PlatformInfo.isDemo()) {

            //------------------------------------------------------------------
            JMenuItem restaureItem = new JMenuItem(Messages.getLocalizedString("word.global"));
            restaureItem.setMnemonic('G');
            // Each import item starts a new Restaure with one SaxExporter scope constant; this
            // global item passes SCOPE_ALL.
            restaureItem.addActionListener(event -> new Restaure().doRestaure(SaxExporter.SCOPE_ALL));

            importMenu.add(restaureItem);

            //------------------------------------------------------------------
            // import SQL only for dev time
            if ("true".equals(System.getProperty("dev"))) {
                // This item exists only when the JVM runs with the system property dev set to the
                // string "true"; any other value or no value leaves it out.
                JMenuItem mnRestaureSqlImport = new JMenuItem("Importer dump SQL");

                mnRestaureSqlImport.addActionListener(event -> {
                    JFileChooser fc = new JFileChooser();
                    fc.setDialogType(JFileChooser.OPEN_DIALOG);
                    fc.setDialogTitle("Importer dump SQL");
                    fc.setApproveButtonText("Importer");

                    // showDialog blocks until the chooser closes; the import below runs only when
                    // the user approves a file.
                    int result = fc.showDialog(ContexteBourse.getPlatform(), Messages.getLocalizedString("verb.restore"));

                    if (result == JFileChooser.APPROVE_OPTION) {
                        File file = fc.getSelectedFile();
                        logger.info("Fichier importé : " + file);
                        try {
                            // Any exception from the import is caught and printed here, so a
                            // failed import leaves the menu usable and shows the user no message.
                            new HsqlDatabase("hello").importFrom(file);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

                importMenu.add(mnRestaureSqlImport);
            }

            //------------------------------------------------------------------
            importMenu.addSeparator();

            //------------------------------------------------------------------
            JMenuItem pfItem = new JMenuItem(Messages.getLocalizedString("menu.tools.pf"));
            pfItem.setMnemonic('P');
            // The items after the separator restore one scope each, in the same order as the
            // export submenu: portfolio, financial data, personal lists, charts, then the
            // SCOPE_RESSUP scope.
            pfItem.addActionListener(event -> new Restaure().doRestaure(SaxExporter.SCOPE_PORTFOLIO));

            importMenu.add(pfItem);

            //------------------------------------------------------------------
            JMenuItem datajcfItem = new JMenuItem(Messages.getLocalizedString("menu.tools.datajcf"));
            datajcfItem.setMnemonic('D');
            datajcfItem.addActionListener(event -> new Restaure().doRestaure(SaxExporter.SCOPE_DATAFIN));

            importMenu.add(datajcfItem);

            //------------------------------------------------------------------
            JMenuItem persoItem = new JMenuItem(Messages.getLocalizedString("menu.tools.perso"));
            persoItem.setMnemonic('L');
            persoItem.addActionListener(event -> new Restaure().doRestaure(SaxExporter.SCOPE_LISTES_PERSO));

            importMenu.add(persoItem);

            //------------------------------------------------------------------
            JMenuItem graphItem = new JMenuItem(Messages.getLocalizedString("menu.tools.gra"));
            graphItem.setMnemonic('F');
            graphItem.addActionListener(event -> new Restaure().doRestaure(SaxExporter.SCOPE_GRAPHIQUES));

            importMenu.add(graphItem);

            //------------------------------------------------------------------
            JMenuItem ressupItem = new JMenuItem(Messages.getLocalizedString("lib.ressup"));
            ressupItem.setMnemonic('R');
            ressupItem.addActionListener(event -> new Restaure().doRestaure(SaxExporter.SCOPE_RESSUP));

            importMenu.add(ressupItem);
        }

        // Returns the submenu even when it is empty, so the caller can add it the same way in demo
        // mode.
        return importMenu;
    }

    //======================================================================
    protected JMenu createExportMenu() {
        // Its mnemonic is 'S', the same letter as the top-level menu and the exit item.
        JMenu exportMenu = new JMenu(Messages.getLocalizedString("verb.export"));
        exportMenu.setIcon(Icons.emptyIcon.getIcon());
        exportMenu.setMnemonic('S');

        //------------------------------------------------------------------
        JMenuItem everythingItem = new JMenuItem(Messages.getLocalizedString("word.global"));
        everythingItem.setMnemonic('G');
        // Each export item starts a new SaxExporter with one scope constant; this global item
        // passes SCOPE_ALL.
        everythingItem.addActionListener(event -> new SaxExporter().save(SaxExporter.SCOPE_ALL));

        exportMenu.add(everythingItem);

        //------------------------------------------------------------------
        // export SQL only for dev time
        if ("true".equals(System.getProperty("dev"))) {
            // Shown only under the same dev system property check as the SQL import item.
            JMenuItem mnExportSQL = new JMenuItem("Exporter dump SQL");

            mnExportSQL.addActionListener(event -> {
                JFileChooser fc = new JFileChooser();
                fc.setDialogType(JFileChooser.SAVE_DIALOG);
                fc.setDialogTitle("Exporter dump SQL");
                fc.setApproveButtonText("Exporter");

                // As with the import, nothing is written unless the user approves a file in the
                // chooser.
                int result = fc.showDialog(ContexteBourse.getPlatform(), Messages.getLocalizedString("verb.restore"));

                if (result == JFileChooser.APPROVE_OPTION) {
                    File file = fc.getSelectedFile();
                    logger.info("Fichier exporté : " + file);
                    try {
                        // Exceptions from the export are printed and swallowed, so the user gets
                        // no feedback on failure.
                        new HsqlDatabase("hello").exportTo(file);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            exportMenu.add(mnExportSQL);
        }

        //------------------------------------------------------------------
        exportMenu.addSeparator();

        //------------------------------------------------------------------
        JMenuItem pfItem = new JMenuItem(Messages.getLocalizedString("menu.tools.pf"));
        pfItem.setMnemonic('P');
        // The scoped export items mirror the import submenu one for one, each using the same
        // SaxExporter scope constant as its import counterpart.
        pfItem.addActionListener(event -> new SaxExporter().save(SaxExporter.SCOPE_PORTFOLIO));

        exportMenu.add(pfItem);

        //------------------------------------------------------------------
        JMenuItem datajcfItem = new JMenuItem(Messages.getLocalizedString("menu.tools.datajcf"));
        datajcfItem.setMnemonic('D');
        datajcfItem.addActionListener(event -> new SaxExporter().save(SaxExporter.SCOPE_DATAFIN));

        exportMenu.add(datajcfItem);

        //------------------------------------------------------------------
        JMenuItem persoItem = new JMenuItem(Messages.getLocalizedString("menu.tools.perso"));
        persoItem.setMnemonic('L');
        persoItem.addActionListener(event -> new SaxExporter().save(SaxExporter.SCOPE_LISTES_PERSO));

        exportMenu.add(persoItem);

        //------------------------------------------------------------------
        JMenuItem graphItem = new JMenuItem(Messages.getLocalizedString("menu.tools.gra"));
        graphItem.setMnemonic('F');
        graphItem.addActionListener(event -> new SaxExporter().save(SaxExporter.SCOPE_GRAPHIQUES));

        exportMenu.add(graphItem);

        //------------------------------------------------------------------
        JMenuItem ressupItem = new JMenuItem(Messages.getLocalizedString("lib.ressup"));
        ressupItem.setMnemonic('R');
        ressupItem.addActionListener(event -> new SaxExporter().save(SaxExporter.SCOPE_RESSUP));

        exportMenu.add(ressupItem);

        // Returned whole; only the dev SQL item varies with the environment.
        return exportMenu;
    }

    //======================================================================
    protected JMenuItem createExitItem() {
        // Built only when the system is not macOS; see the check at the end of buildMenu.
        JMenuItem exitItem = new JMenuItem(Messages.getLocalizedString("verb.exit"));

        // The "Exit" action command lets code that receives this item's action events tell it
        // apart from other items.
        exitItem.setActionCommand("Exit");
        exitItem.setIcon(Icons.emptyIcon.getIcon());
        exitItem.setMnemonic('S');
        exitItem.addActionListener(event -> {
            logger.info("Fermeture de l'application par le menu...");
            // Shutdown is delegated to the platform object returned by ContexteBourse.getPlatform;
            // this listener does nothing else after logging.
            ContexteBourse.getPlatform().shutdown();
        });

        return exitItem;
    }

    //======================================================================
    /**
     * This menu allows to select a workspace by name in list of checked item/button
     */
    protected class WorkspaceRadioItem extends JRadioButtonMenuItem {

        /** affichage dans menu
         *
         * @param index
         * @param name
         */
        public WorkspaceRadioItem(final int index, String name) {
            // Each item is tied to one saved workspace index, captured as final so the listener
            // can use it.
            super();

            setText(name);

            // The model is read once when the item is built. Items are rebuilt on every menu
            // opening, so this reference is refreshed each time.
            final WorkspaceManager ecranModel = (WorkspaceManager) ContexteBourse.get("ecranModel");

            // Ticks the item whose index matches the model's current screen index; the others stay
            // unselected.
            if (ecranModel.getScreenIndex() == index) {
                setSelected(true);
            }

            // The screen index is set at once on the event thread, then set again by
            // openWorkspace's background thread.
            addActionListener(event -> {
                ecranModel.setScreenIndex(index);
                // change screen
                openWorkspace(index);
            });
        }
    }

    //======================================================================
    /**
     * Open a workspace
     * @param index identifier in configecran table
     */
    @SuppressWarnings("unchecked")
    protected void openWorkspace(final int index) {
        // The load runs on a daemon thread, so the click returns at once and a pending load cannot
        // keep the JVM alive on exit.
        logger.info("Affichage de l'espace de travail " + index);

        // run ScreenConfig creation thread in background
        new Thread("displayConfig") {

            {
                setDaemon(true);
            }

            @Override
            public void run() {
                // Frames are refreshed and then closed before the saved layout is loaded, so the
                // new workspace opens on an empty screen.
                ContexteBourse.getEcranGraphiques().refreshAllFrames();

                // clean frames displayed if any
                WorkspaceManager ecranModel = (WorkspaceManager) ContexteBourse.get("ecranModel");
                ecranModel.closeAllFrames();

                /// get data from database and create ScreenConfig to open
                ScreenConfig conf = configStore.loadWorkspace(index);

                // configuration avant démarrage et ecranModel.getCurrentScreen
                ecranModel.setScreenIndex(index);
                // The loaded copy becomes the live screen at index 0, while the model's screen
                // index keeps the saved workspace's index. Later record actions use that index to
                // find the target row.
                conf.setIndex(0);
                ecranModel.setCurrentScreen(conf);

                // Frame positions are adjusted before the layout is restored, so each frame is
                // restored at a visible place.
                WindowPlacement.ensureFramesVisible(conf);

                // populate data in ecran model and display afterwards
                SwingUtilities.invokeLater(() -> ContexteBourse.getEcranGraphiques().restoreLayout(conf));
            }
        }.start();
    }

    //======================================================================
    /**
     * Delete a saved workspace after confirmation
     * @param config
     */
    @SuppressWarnings("unchecked")
    private void deleteWorkspace(final ScreenConfig config) {
        // Only a positive index can be deleted; index 0 is the live screen and is only logged.
        logger.info("Suppression de l'espace de travail " + config.getIndex() + "/" + config.getName());

        final WorkspaceManager ecranModel = (WorkspaceManager) ContexteBourse.get("ecranModel");

        if (config.getIndex() > 0) {
            if (JOptionPane.showConfirmDialog(
                    this,
                    Messages.format("mes.workspace.delete", config.getName()),
                    Messages.getLocalizedString("word.confirm"),
                    JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {

                // The deletion is done before the list is read again, so the deleted workspace no
                // longer appears in it.
                configStore.deleteWorkspace(config.getIndex());

                List<ScreenConfig> list = listWorkspaces();
                // If no saved workspace remains, the live screen at index 0 is reopened. If the
                // deleted one was current, the first workspace in alphabetical order is opened;
                // for remaining names "beta" and "Alpha" that is "Alpha". Otherwise the screen is
                // left as it is.
                if (list.isEmpty()) {
                    openWorkspace(0);
                } else if (ecranModel.getScreenIndex() == config.getIndex()) { // else if removed is currentScreen
                    openWorkspace(list.get(0).getIndex());
                }
            }
        } else {
            logger.info("Delete config impossible car null");
        }
    }

    //======================================================================
    /**
     * Record the current screen under the index and name of the given workspace
     * @param config
     */
    protected void saveWorkspace(final ScreenConfig config) {
        logger.info("Enresitrement de l'espace de travail dans " + config.getIndex() + "/" + config.getName());

        // Index and name are set on a new ScreenConfig built from the current screen, not on the
        // current screen object itself, which keeps its own index and name.
        ScreenConfig currentConfig = ((WorkspaceManager) ContexteBourse.get("ecranModel")).getCurrentScreen();

        currentConfig = new ScreenConfig(currentConfig);
        // Taking the target's index makes recordWorkspace write over that saved row. For example,
        // saving into workspace 4 'Trading' stores the current layout as index 4 under that name.
        currentConfig.setIndex(config.getIndex());
        currentConfig.setName(config.getName());

        configStore.recordWorkspace(currentConfig);
    }

    //======================================================================
    /**
     * Save current workspace in database
     * @param name workspace name given by user
     */
    @SuppressWarnings("unchecked")
    private void saveWorkspaceAs(final String name) {
        WorkspaceManager ecranModel = (WorkspaceManager) ContexteBourse.get("ecranModel");

        ScreenConfig currentConfig = ecranModel.getCurrentScreen();
        // Only the name is changed on the copy; its index is still the one copied from the current
        // screen when insertWorkspace receives it.
        ScreenConfig newConfig = new ScreenConfig(currentConfig); // copy inserted as a new workspace
        newConfig.setName(name);

        logger.info("Enregistrement de l'espace de travail " + currentConfig.getIndex() + "/" + currentConfig.getName() + " sous " + newConfig.getName());

        try {
            configStore.insertWorkspace(newConfig);
            // The model's index is read from newConfig after the insert. If the insert throws, the
            // index is left unchanged and only a warning is logged; the dialog still closes.
            ecranModel.setScreenIndex(newConfig.getIndex());
        } catch (Exception e) {
            logger.warning("Impossible insérer config sous " + name);
        }
    }

    //======================================================================
    /**
     * Persistence of configs : table configecran
     * @return  List config Screen
     */
    protected List<ScreenConfig> listWorkspaces() {
        // Each call runs a fresh DAO query; menuSelected calls this method several times per
        // opening.
        List<ScreenConfig> configs = configStore.listWorkspacesByName();

        // remove current/default screen
        for (Iterator<ScreenConfig> iter = configs.iterator(); iter.hasNext();) {
            // Only the first entry with index 0 is removed, because the loop breaks after the
            // removal.
            if (iter.next().getIndex() == 0) {
                iter.remove();
                break;
            }
        }

        // sort in alphabetic order
        configs.sort(Comparator.comparing(config -> config.getName().toLowerCase()));

        return configs;
    }

    //======================================================================
    /**
     * Actions Dialog
     */
    protected class SaveAsDialog {

        /**
         * One dialog window is created per SaveAsDialog instance and disposed when a save
         * succeeds.
         */
        private DialogFrame dialog = new DialogFrame(Messages.getLocalizedString("lib.saveas"));

        private JTextField nameField;

        //------------------------------------------------------------------
        public SaveAsDialog() {
            // The panel has no insets: label, text field and a spacer each sit on their own row.
            JPanel nameButtonPanel = new JPanel(new net.miginfocom.swing.MigLayout("ins 0"));

            nameField = new JTextField(15);
            nameField.setHorizontalAlignment(JTextField.LEFT);

            // Pressing Enter in the field saves, in the same way as the OK button.
            nameField.addActionListener(event -> save());

            final WorkspaceManager ecranModel = (WorkspaceManager) ContexteBourse.get("ecranModel");

            String defaultDate = Messages.getLocalizedString("menu.workspace") + " "
                    + DateFormat.getDateInstance(DateFormat.SHORT).format(new Date());

            String currentName = ecranModel.getScreenName();
            // The current name is kept unless it is "Default" or "?"; in those cases the field
            // gets the "menu.workspace" text, a space and today's short date in the default
            // locale.
            nameField.setText(!"Default".equals(currentName) && !"?".equals(currentName)
                    ? ecranModel.getScreenName()
                    : defaultDate);

            nameButtonPanel.add(new JLabel(Messages.getLocalizedString("lib.nomconfig") + " :"), "wrap");
            nameButtonPanel.add(nameField, "wrap");

            nameButtonPanel.add(new JLabel(), "gaptop 10");

            JButton cancelButton = Buttons.createButton(Messages.getLocalizedString("verb.cancel"));
            cancelButton.addActionListener(new CloseWindowAction(dialog));

            JButton okButton = Buttons.createButton(Messages.getLocalizedString("word.ok"));
            okButton.addActionListener(event -> save());

            // Setting OK as the root pane's default button also makes Enter trigger it when
            // another control has focus.
            dialog.getRootPane().setDefaultButton(okButton);

            dialog.addCentre(nameButtonPanel);
            dialog.addBas(okButton, cancelButton);
        }

        //------------------------------------------------------------------
        public void show() {
            dialog.pack();
            // The dialog opens at this menu's position on screen, not centred on the window.
            dialog.setLocation(getLocationOnScreen());
            dialog.setVisible(true);
        }

        //------------------------------------------------------------------
        /**
         * If a configuration exists under the same name ask
         * to overwrite the old one
         */
        private void save() {
            // The name is trimmed, so "  Trading " is looked up and saved as "Trading". A name of
            // only spaces counts as empty and shows the red balloon.
            String name = nameField.getText().trim();

            if (!nameField.getText().trim().isEmpty()) {

                // check si nom unique
                ScreenConfig conf = configStore.loadWorkspaceByName(name);
                // A new name is inserted as a new workspace. An existing name asks first: on Yes
                // the existing row is overwritten and becomes current, on No the dialog stays open
                // so the name can be edited.
                if (conf == null) {
                    saveWorkspaceAs(name);
                    dialog.dispose();

                } else if (JOptionPane.showConfirmDialog(dialog, Messages.getLocalizedString("mes.name.conf.used"),
                        Messages.getLocalizedString("word.message"), JOptionPane.YES_NO_OPTION,
                        JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION) {

                    // Overwriting records the current screen over the workspace with that name,
                    // keeping its index.
                    saveWorkspace(conf);
                    ((WorkspaceManager) ContexteBourse.get("ecranModel")).setScreenIndex(conf.getIndex());
                    dialog.dispose();

                }
            } else {
                BalloonTips.showColoredBalloon(nameField, Messages.getLocalizedString("mes.enterwrong"),
                        3, Color.WHITE, Color.RED);
            }
        }

    };  // END class SaveAsDialog

    //######################################################################
    /**
     * Rename a workspace
     */
    private class RenameDialog {

        /**
         * Built in the constructor because its title includes the name of the workspace being
         * renamed.
         */
        private DialogFrame dialog;

        private ScreenConfig screenConfig;

        private JTextField nameField;

        //------------------------------------------------------------------
        private RenameDialog(ScreenConfig screenConfig) {
            // The workspace to rename comes from the submenu item that opened this dialog.
            this.screenConfig = screenConfig;

            dialog = new DialogFrame(Messages.getLocalizedString("menu.ecran.rename.conf") + " " + screenConfig.getName());
            JPanel nameButtonPanel = new JPanel(new net.miginfocom.swing.MigLayout("ins 0"));

            nameField = new JTextField(15);
            nameField.setHorizontalAlignment(JTextField.LEFT);

            // Enter in the field and the OK button both lead to confirm.
            nameField.addActionListener(event -> confirm());

            // The field starts with the current name so the user can edit it instead of retyping
            // it.
            nameField.setText(screenConfig.getName());

            nameButtonPanel.add(new JLabel(Messages.getLocalizedString("lib.nomconfig") + " :"), "wrap");
            nameButtonPanel.add(nameField, "wrap");

            nameButtonPanel.add(new JLabel(), "gaptop 10");

            JButton cancelButton = Buttons.createButton(Messages.getLocalizedString("verb.cancel"));
            cancelButton.addActionListener(new CloseWindowAction(dialog));

            JButton okButton = Buttons.createButton(Messages.getLocalizedString("word.ok"));
            okButton.addActionListener(event -> confirm());

            // OK is the default button, so Enter confirms even when the field does not have focus.
            dialog.getRootPane().setDefaultButton(okButton);

            dialog.addCentre(nameButtonPanel);
            dialog.addBas(okButton, cancelButton);
        }

        //------------------------------------------------------------------
        public void show() {
            dialog.pack();
            // Placed at the menu's screen position, like SaveAsDialog.
            dialog.setLocation(getLocationOnScreen());
            dialog.setVisible(true);
        }

        //------------------------------------------------------------------
        /**
         * Rename only if no conf exists under the new name
         */
        private void confirm() {
            // Trimmed the same way as in SaveAsDialog; a blank name shows the red balloon and
            // keeps the dialog open.
            String name = nameField.getText().trim();

            if (!nameField.getText().trim().isEmpty()) {

                // check si nom unique
                ScreenConfig conf = configStore.loadWorkspaceByName(name);
                // Any workspace found under the new name blocks the rename with a balloon; no
                // check is made whether it is the workspace being renamed, so keeping the same
                // name is refused too.
                if (conf == null) {
                    configStore.renameWorkspace(screenConfig, name);
                    dialog.dispose();
                } else {
                    BalloonTips.showColoredBalloon(nameField, Messages.getLocalizedString("mes.name.conf.exist"),
                            3, Color.WHITE, Color.RED);
                }
            } else {
                BalloonTips.showColoredBalloon(nameField, Messages.getLocalizedString("mes.enterwrong"),
                        3, Color.WHITE, Color.RED);
            }
        }
    };  // END class RenameDialog

    //------------------------------------------------------------------
    protected void refreshRenameMenu(WorkspaceManager ecranModel) {
        // The submenu is emptied and filled again on every opening, so a renamed or deleted
        // workspace disappears at the next opening.
        renameMenu.removeAll();

        List<ScreenConfig> list = listWorkspaces();

        // With no saved workspace the submenu is disabled and left empty.
        if (!list.isEmpty()) {
            renameMenu.setEnabled(true);

            for (ScreenConfig obj : list) {

                // Each item keeps its own ScreenConfig, so the listener renames the workspace that
                // item was built from.
                final WorkspaceConfigItem configItem = new WorkspaceConfigItem(ecranModel, obj);

                // open rename dialog by click action on item
                configItem.addActionListener(event -> (new RenameDialog(configItem.getConfig())).show());

                // Items keep the sorted order of listWorkspaces.
                renameMenu.add(configItem);
            }

        } else {
            // Disabled while no saved workspace exists, so the user cannot open an empty submenu.
            renameMenu.setEnabled(false);
        }
    }

    //------------------------------------------------------------------
    protected void refreshDeleteMenu(WorkspaceManager ecranModel) {
        // delete menu: items dynamically added
        deleteMenu.removeAll();

        // Deletion works from the same sorted list as the rename submenu, so both show the same
        // names in the same order.
        List<ScreenConfig> list = listWorkspaces();

        if (!list.isEmpty()) {
            // Enabled only while at least one saved workspace exists.
            deleteMenu.setEnabled(true);

            for (ScreenConfig obj : list) {

                // The item that matches the model's current screen index is ticked, marking the
                // workspace in use.
                final WorkspaceConfigItem configItem = new WorkspaceConfigItem(ecranModel, obj);

                // deletion by click action on item
                configItem.addActionListener(event -> deleteWorkspace(configItem.getConfig()));

                // Clicking an item goes through deleteWorkspace, which asks for confirmation
                // before anything is removed.
                deleteMenu.add(configItem);
            }

        } else {
            // Both submenus take their enabled state from the same emptiness test on
            // listWorkspaces.
            deleteMenu.setEnabled(false);
        }
    }

    //######################################################################
    private static class WorkspaceConfigItem extends JRadioButtonMenuItem {

        /**
         * Holds the ScreenConfig the item was built from; listeners read it back through
         * getConfig.
         */
        private ScreenConfig config;

        //------------------------------------------------------------------
        private WorkspaceConfigItem(WorkspaceManager ecranModel, ScreenConfig conf) {
            // The radio look only shows which workspace is current; these items are not put in a
            // ButtonGroup.
            super();

            config = conf;

            setText(conf.getName());

            // and tick it if current model
            int modelIndex = ecranModel.getScreenIndex();

            // Compares the workspace's index with the model's screen index read at construction
            // time.
            if (conf.getIndex() == modelIndex) {
                setSelected(true);
            }
        }

        //------------------------------------------------------------------
        public ScreenConfig getConfig() {
            // Returns the stored reference, not a copy, so the rename and delete actions see this
            // same object.
            return config;
        }
    };

    //##################################################################
}
