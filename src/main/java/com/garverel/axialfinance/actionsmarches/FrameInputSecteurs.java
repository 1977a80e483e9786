/*
 * Builds a dialog for managing sectors. A single-selection table lists the sectors held by
 * SectorCache, and a text field with an add button creates new user-defined sectors. Only
 * user-defined sectors can be removed, either by clicking the icon column or by pressing Delete on
 * the selected row. Every successful add or delete goes through SectorCache, asks the stocks panel
 * to reload its markets, and then refills the table from the cache instead of editing rows in
 * place. The constructor only builds the window; show() must be called to pack, center and display
 * it.
 */
package com.garverel.axialfinance.actionsmarches;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.commons.display.DialogFrame;
import com.garverel.axialfinance.commons.display.Icons;
import com.garverel.axialfinance.commons.display.CloseWindowAction;
import com.garverel.axialfinance.commons.display.Buttons;
import com.garverel.axialfinance.persistence.SectorCache;
import com.garverel.commun.i18n.Messages;
import com.garverel.commun.ui.WindowPlacement;
import com.garverel.commun.ui.events.KeyActionListener;
import com.garverel.commun.ui.column.Column2;
import com.garverel.commun.ui.column.DataTable;
import com.garverel.commun.ui.column.DataTableModel;
import com.garverel.stocksmanager.model.Secteur;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;

import net.miginfocom.swing.MigLayout;

public class FrameInputSecteurs {

    private Logger logger = Logger.getLogger(this.getClass().getName());
    /**
     * Created at field initialisation, so the listeners built in the constructor and show() all
     * use this same window as their parent.
     */
    private DialogFrame dialog = new DialogFrame(Messages.getLocalizedString("menu.pref.sectors"));
    private DataTable<Secteur> sectorTable;
    private DataTableModel<Secteur> sectorModel;

    public FrameInputSecteurs() {

        // panel de gauche
        JLabel lab1 = new JLabel(Messages.getLocalizedString("word.sectors") + " :");
        JPanel p1 = new JPanel(new BorderLayout());
        p1.setPreferredSize(new Dimension(250, 200));
        // The name column picks the sector name for the current locale's language and draws
        // user-defined sectors in red. The 20-pixel action column shows an icon only on
        // user-defined rows and is the click target for deletion (column index 1).
        sectorModel = new DataTableModel<>(
                new Column2<Secteur>()
                        .setIdentifier("name")
                        .asFormatted()
                        .notSortable()
                        .setValueGetter(s -> s.getNom(ContexteBourse.getLocale().getLanguage()))
                        .setForegroundColor(s -> s.item.isUserDefined() ? Color.RED : null),
                new Column2<Secteur>()
                        .setIdentifier("action")
                        .setMaxWidth(20)
                        .setColumnClass(Icon.class)
                        .notSortable()
                        .setValueGetter(s -> s.isUserDefined() ? Icons.helpIcon.getIcon() : null));

        // Secteurs app et perso
        sectorModel.setRows(SectorCache.getInstance().getSortedSectors());
        sectorTable = new DataTable<>(sectorModel);
        sectorTable.setColumnControlVisible(false);
        sectorTable.setShowGrid(true);
        sectorTable.setIntercellSpacing(new Dimension(0, 1));
        // Single selection lets the Delete key act on exactly one row.
        sectorTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        sectorTable.setShowVerticalLines(false);
        // Removing the header leaves only the rows visible.
        sectorTable.setTableHeader(null);
        sectorTable.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                // rowAtPoint returns -1 when the click falls below the last row, which the row >=
                // 0 test filters out.
                final int row = sectorTable.rowAtPoint(e.getPoint());
                final int col = sectorTable.columnAtPoint(e.getPoint());
                if (row >= 0 && col == 1) {

                    // Entree cliquee par l'utilisateur
                    final Secteur sector = sectorModel.getRows().get(row);
                    // Application sectors ignore the click; only user-defined ones are deleted.
                    if (sector.isUserDefined()) {
                        deleteSector(sector);
                    }
                }
            }
        });
        // Mirrors the mouse path; getSelectedRow is -1 when nothing is selected.
        sectorTable.addKeyListener(new KeyActionListener(KeyEvent.VK_DELETE, e -> {
            if (sectorTable.getSelectedRow() >= 0) {
                Secteur secteur = sectorModel.getRows().get(sectorTable.getSelectedRow());
                if (secteur.isUserDefined()) {
                    deleteSector(secteur);
                }
            }
        }));

        // Ajout du panneau de gauche
        p1.add(lab1, BorderLayout.NORTH);
        p1.add(new JScrollPane(sectorTable), BorderLayout.CENTER);

        // Nouveau secteur
        JLabel lab2 = new JLabel(Messages.getLocalizedString("word.new") +
                " " + Messages.getLocalizedString("word.sector") + " :");
        final JTextField tf1 = new JTextField(15);

        // Listener sur le bouton & la zone de saisie
        final ActionListener newSectorListener = e -> {
            final String text = tf1.getText().trim();
            // Input is trimmed first, so "   " becomes "" and is rejected with an error message.
            if (text.length() <= 0) {
                JOptionPane.showMessageDialog(
                        dialog, Messages.getLocalizedString("mes.saisierror"),
                        Messages.getLocalizedString("word.error"),
                        JOptionPane.ERROR_MESSAGE);
                return;
            }

            // Verifier que nom unique
            if (SectorCache.getInstance().containsSectorName(text)) {
                JOptionPane.showMessageDialog(
                        dialog, Messages.getLocalizedString("mes.nameused"),
                        Messages.getLocalizedString("word.error"),
                        JOptionPane.ERROR_MESSAGE);
                return;
            }

            // Creation du nouveau secteur
            try {
                logger.info("Ajout du secteur : " + text);
                // The order is save, reload the markets, refresh the table, then clear the field.
                // If an SQLException is thrown, the typed text stays in the field.
                final Secteur sector = createSector(tf1.getText().trim());
                SectorCache.getInstance().saveSector(sector);
                ContexteBourse.getPanelStocks().reloadMarkets();
                reloadSectors();
                tf1.setText("");
            } catch (SQLException ex) {
                ex.printStackTrace();
            }

        };
        JButton b1 = Buttons.createButton(Messages.getLocalizedString("verb.add"));
        b1.addActionListener(newSectorListener);
        tf1.addKeyListener(new KeyActionListener(KeyEvent.VK_ENTER,
                e -> newSectorListener.actionPerformed(null)));

        // With wrap 2, the label spans both columns and the field and button share the next row.
        JPanel p2 = new JPanel(new MigLayout("ins 0, wrap 2, fill"));
        p2.add(lab2, "span 2");
        p2.add(tf1);
        p2.add(b1);

        // Bouton de fermeture
        JButton bFermer = Buttons.createButton(Messages.getLocalizedString("verb.close"));
        bFermer.addActionListener(new CloseWindowAction(dialog));

        // Ajout des panneaux
        dialog.addCentre(p1, p2);
        dialog.addBas(bFermer);
    }

    public void show() {
        // Packing before centring lets the placement use the dialog's final size.
        dialog.setPack();
        WindowPlacement.centerOnComponent(ContexteBourse.getPlatform(), dialog);
        dialog.setVisible(true);
    }

    /**
     * The id comes from the cache and the code is derived from it, e.g. id 42 gives code "user42".
     * The same name is stored for the current language, "en" and "fr". When the current language
     * is en or fr, the map ends up with two entries.
     */
    private Secteur createSector(String nom) throws SQLException {
        final Secteur sector = new Secteur();
        sector.setId(SectorCache.getInstance().nextNewId());
        sector.setCode("user" + sector.getId());

        // Meme nom pour la langue courante, l'anglais et le francais
        Map<String, String> names = new HashMap<>();
        names.put(ContexteBourse.getLocale().getLanguage(), nom);
        names.put("en", nom);
        names.put("fr", nom);
        sector.setNoms(names);
        return sector;
    }

    /**
     * Removes the sector from the cache, reloads the markets and refills the table from the cache.
     */
    private void deleteSector(Secteur secteur) {
        logger.info("Suppression du secteur : " + secteur);
        SectorCache.getInstance().deleteSector(secteur);
        ContexteBourse.getPanelStocks().reloadMarkets();
        reloadSectors();
        ContexteBourse.getPanelStocks().reloadMarkets();
    }

    private void reloadSectors() {
        // Replaces every row with a freshly sorted list from the cache.
        sectorModel.setRows(SectorCache.getInstance().getSortedSectors());
    }
}
