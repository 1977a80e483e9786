/*
 * Builds a Swing dialog for editing broker fee schedules: a selector panel picks, creates, renames
 * or deletes a schedule and sets its tier count and surcharge, while five tabbed tier panels edit
 * each tier's fee and bounds. Every panel and listener reads and writes the shared currentSchedule
 * at event time, so switching schedules retargets all of them at once. Schedules are loaded from
 * and saved to a BrokerFeesStore, and the selected schedule's name is kept in the data
 * configuration under "tarifbroker". A schedule is saved when the selection moves away from it and
 * when the dialog closes and it passes isValid.
 */
package com.garverel.axialfinance.portfolios;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.commons.NumberParser;
import com.garverel.axialfinance.commons.display.BalloonTips;
import com.garverel.axialfinance.commons.display.Buttons;
import com.garverel.axialfinance.commons.display.ColorPalette;
import com.garverel.axialfinance.commons.display.ComboItemRenderer;
import com.garverel.axialfinance.commons.display.DialogFrame;
import com.garverel.axialfinance.commons.display.Icons;
import com.garverel.axialfinance.commons.display.PriceFormats;
import com.garverel.axialfinance.commons.icons.PencilIcon;
import com.garverel.axialfinance.commons.PreferencesStore;
import com.garverel.axialfinance.help.HelpManager;
import com.garverel.axialfinance.persistence.CurrencyDao;
import com.garverel.axialfinance.persistence.PortfolioDao;
import com.garverel.axialfinance.portfolios.commons.FeeSchedule;
import com.garverel.axialfinance.portfolios.commons.Thresholds;
import com.garverel.commun.i18n.Messages;
import com.garverel.commun.ui.EditableComboBox;
import com.garverel.commun.ui.FluentLabel;
import com.garverel.commun.ui.WindowPlacement;
import com.garverel.commun.ui.listeners.ActionFocusListener;
import com.garverel.commun.ui.listeners.WindowClosingListener;

import java.awt.Color;
import java.awt.Insets;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

import net.miginfocom.swing.MigLayout;

import org.apache.commons.configuration.Configuration;
import org.apache.commons.lang.StringUtils;

/**
 * Holds the dialog, its two panel kinds and the schedule being edited; construct it, then call
 * show to display it.
 */
public class BrokerFeesDialog
{
   private DialogFrame                 dialog;
   private JTabbedPane                 tabs;
   /**
    * Schedules as loaded from the store; the combo model is rebuilt from this list after each add
    * or delete.
    */
   private List<FeeSchedule>           feeSchedules;
   /**
    * The schedule every panel edits; null only until loadCurrentSchedule runs at the end of
    * construction.
    */
   private FeeSchedule                 currentSchedule;
   private FeeSchedulePanel            schedulePanel;
   /**
    * One panel per tier, index level - 1, so its five slots match the spinner's maximum of five
    * tiers.
    */
   private FeeLevelPanel[]             levelPanels = new FeeLevelPanel[5];
   /**
    * When true, closing with a valid schedule starts BrokerFeesDialog2 on the portfolio screen.
    */
   private boolean                     reopenPortfolio;
   private BrokerFeesStore             store;
   /**
    * Data configuration whose "tarifbroker" key stores the name of the last selected schedule.
    */
   private Configuration               config      = PreferencesStore.getInstance().getDataConfiguration();

   /**
    * Wires the dialog in a fixed order: schedules are loaded before the panels are built, because
    * FeeSchedulePanel fills its combo from feeSchedules in its constructor, and the current
    * schedule is chosen last, once every panel exists for refreshAll.
    */
   public BrokerFeesDialog(boolean reopenPortfolio)
   {
      this.reopenPortfolio = reopenPortfolio;

      // Initialiser le dialogue et le stockage
      dialog = new DialogFrame(Messages.getLocalizedString("lib.orderfees"));
      store = new BrokerFeesStore();
      // Loaded before FeeSchedulePanel is created, since its combo model is built from this list.
      feeSchedules = store.loadAll();

      // Initialiser les onglets des paliers (brackets)
      tabs = new JTabbedPane();
      // Scroll layout keeps the five tier tabs on one row in the fixed-width dialog.
      tabs.setTabLayoutPolicy(JTabbedPane.SCROLL_TAB_LAYOUT);

      // Panneau de sélection du barème
      schedulePanel = new FeeSchedulePanel();

      // Panneaux pour chaque niveau
      for (int level = 1; level <= 5; level++)
      {
         // Tab index equals the panel's array index, which updateLevelPanels relies on when it
         // enables tabs.
         levelPanels[level - 1] = new FeeLevelPanel(level);
         tabs.addTab(Messages.getLocalizedString("word.bracket") + " " + level, levelPanels[level - 1]);
      }

      // Boutons
      JButton closeButton = Buttons.createButton(Messages.getLocalizedString("verb.close"));
      closeButton.addActionListener(ev -> {
         // The name is written to the configuration before validation, so it is kept even when
         // validation fails and the dialog stays open.
         config.setProperty("tarifbroker", currentSchedule.getName());
         if (validateCurrent())
         {
            dialog.dispose();
            if (reopenPortfolio)
            {
               // Runs on a new thread after this dialog is disposed, passing the portfolio screen
               // from ContexteBourse.
               new Thread(() -> new BrokerFeesDialog2(ContexteBourse.getEcranPortfolio()).show()).start();
            }
         }
      });

      JButton helpButton = Buttons.createButton(Messages.getLocalizedString("word.help"));
      helpButton.addActionListener(ev -> HelpManager.openUserGuide("brokerfees"));

      // Ajouter les composants au dialogue
      dialog.addCentre(schedulePanel, tabs);
      dialog.addBas(helpButton, closeButton);

      // Charger le barème actuel
      loadCurrentSchedule();

      // Valider le barème à la fermeture de la fenêtre
      dialog.addWindowListener(new WindowClosingListener(e -> validateCurrent()));
   }

   /**
    * Opens the dialog at 435 by 430 pixels, centred on the platform window.
    */
   public void show()
   {
      dialog.setSize(435, 430);
      WindowPlacement.centerOnComponent(ContexteBourse.getPlatform(), dialog);
      dialog.setVisible(true);
   }

   /**
    * Picks the schedule whose name matches the "tarifbroker" setting, comparing names exactly,
    * then redraws all panels.
    */
   private void loadCurrentSchedule()
   {
      String configured = config.getString("tarifbroker");
      if (StringUtils.isNotBlank(configured))
      {
         for (FeeSchedule schedule : feeSchedules)
         {
            if (configured.equals(schedule.getName()))
            {
               currentSchedule = schedule;
               break;
            }
         }
      }

      // A blank setting or a name with no match ends here: a default schedule from the store is
      // used and saved right away.
      if (currentSchedule == null)
      {
         currentSchedule = store.createDefaultFees();
         store.save(currentSchedule);
      }

      refreshAll();
   }

   /**
    * Redraws the selector, reloads all five tier panels from currentSchedule, then applies the
    * tier count.
    */
   private void refreshAll()
   {
      schedulePanel.refresh();
      for (int i = 0; i < 5; i++)
         levelPanels[i].loadFromSchedule();
      updateLevelPanels();
   }

   /**
    * Applies the tier count: the last used tier gets an UNLIMITED ceiling, and tabs past the count
    * are disabled.
    */
   private void updateLevelPanels()
   {
      // Réinitialiser le plafond du dernier niveau
      levelPanels[currentSchedule.getTierCount() - 1].applyLimit(Thresholds.UNLIMITED);

      // Activer/désactiver les niveaux en fonction du nombre de paliers
      for (int i = 1; i < 5; i++)
      {
         // Index 0 is never touched by this loop, so the first tier always stays enabled; with a
         // count of 3, indexes 1 and 2 are enabled and 3 and 4 are disabled.
         boolean enabled = i < currentSchedule.getTierCount();
         // This also marks the tier active or inactive in the schedule, and a disabled tier has
         // its fields cleared.
         levelPanels[i].setLevelEnabled(enabled);
         levelPanels[i].loadFromSchedule();

         // Mise à jour de l'état de l'onglet correspondant
         tabs.setEnabledAt(i, enabled);
      }
   }

   /**
    * Saves the schedule only if it passes isValid; otherwise shows a warning with its name and
    * returns false so the caller can keep the dialog open.
    */
   private boolean validateCurrent()
   {
      if (currentSchedule.isValid())
      {
         store.save(currentSchedule);
         return true;
      }
      else
      {
         JOptionPane.showMessageDialog(dialog, currentSchedule.getName() + " : " + Messages.getLocalizedString("mes.frmeditfees2"),
                 Messages.getLocalizedString("word.error"), JOptionPane.WARNING_MESSAGE);
         return false;
      }
   }

   // Panneau pour sélectionner le barème, gérer les tarifs et la TVA
   private class FeeSchedulePanel extends JPanel
   {
      /**
       * Tier count from 1 to 5; its change listener writes the count back and calls
       * updateLevelPanels.
       */
      private JSpinner spinner;
      private JComboBox<FeeSchedule> combo;
      private JRadioButton taxRadio;
      private JRadioButton noTaxRadio;
      private JTextField taxField;
      private JButton deleteButton;
      /**
       * Set only by deleteSchedule and cleared after the next selection change, so just one save
       * is skipped.
       */
      private boolean skipSave; // évite d'enregistrer le barème supprimé au changement de sélection

      /**
       * Builds the combo, spinner, surcharge radios and field, and the new, rename and delete
       * buttons, then lays them out in a four-column MigLayout.
       */
      public FeeSchedulePanel()
      {
         setOpaque(false);

         // Combo avec possibilité d'éditer le nom
         combo = new EditableComboBox<>(FeeSchedule::getName, (FeeSchedule schedule, String newName) -> {
            // A rename goes through only if the name is not blank and not already used; otherwise
            // a balloon explains why and the schedule keeps its old name.
            if (isValidName(newName, combo))
            {
               String oldName = schedule.getName();
               schedule.setName(newName);
               renameSchedule(schedule, oldName);
            }
         });
         // The model holds the same objects as feeSchedules, so the selected item is the schedule
         // that gets edited.
         combo.setModel(new DefaultComboBoxModel<>(feeSchedules.toArray(new FeeSchedule[0])));
         combo.setRenderer(new ComboItemRenderer<>(FeeSchedule::getName));
         // On each selection the outgoing schedule is saved before currentSchedule moves to the
         // new item and every panel is refreshed.
         combo.addActionListener(ev -> {
            if(combo.getSelectedIndex() >= 0)
            {
               // An invalid outgoing schedule only raises a three-second balloon; the switch still
               // goes ahead and the schedule is still saved.
               if(!currentSchedule.isValid())
               {
                  BalloonTips.showColoredBalloon(combo, currentSchedule.getName() + " : " + Messages.getLocalizedString("mes.frmeditfees2"),
                          3, Color.WHITE, Color.RED);
               }
               if (!skipSave)
                  store.save(currentSchedule);
               // Reset here so the one-time skip set by deleteSchedule does not carry on to later
               // selections.
               skipSave = false;
               currentSchedule = (FeeSchedule) combo.getSelectedItem();
               refreshAll();
            }
         });

         // Spinner pour le nombre de paliers
         JLabel levelsLabel = new JLabel(Messages.getLocalizedString("lib.nbrlevels"));
         SpinnerNumberModel model = new SpinnerNumberModel(1, 1, 5, 1);
         spinner = new JSpinner(model);

         // Radios pour TVA
         taxRadio = new JRadioButton(Messages.getLocalizedString("lib.withtax"));
         taxRadio.setOpaque(false);
         // This radio turns the surcharge off and clears and disables the field; the other radio
         // turns it on.
         taxRadio.addActionListener(ev -> {
            currentSchedule.setSurchargeEnabled(false);
            taxField.setEnabled(false);
            taxField.setText("");
         });

         noTaxRadio = new JRadioButton(Messages.getLocalizedString("lib.withouttax"));
         noTaxRadio.setOpaque(false);
         noTaxRadio.addActionListener(ev -> {
            currentSchedule.setSurchargeEnabled(true);
            taxField.setEnabled(true);
            // Shows the schedule's stored percentage when the surcharge is switched on, so an
            // earlier value comes back.
            taxField.setText(PriceFormats.getUpToFiveDecimals().format(currentSchedule.getSurchargePercent()));
         });

         ButtonGroup group = new ButtonGroup();
         group.add(taxRadio);
         group.add(noTaxRadio);

         taxField = new JTextField(3);
         taxField.setHorizontalAlignment(JTextField.RIGHT);
         // Enter and the focus listener both parse, reformat to at most five decimals and store
         // the surcharge, so either way of leaving the field commits the value.
         taxField.addFocusListener(new ActionFocusListener(ev -> {
            double value = NumberParser.parseDouble(taxField.getText());
            taxField.setText(PriceFormats.getUpToFiveDecimals().format(value));
            currentSchedule.setSurchargePercent(value);
         }));
         taxField.addActionListener(ev -> {
            double value = NumberParser.parseDouble(taxField.getText());
            taxField.setText(PriceFormats.getUpToFiveDecimals().format(value));
            currentSchedule.setSurchargePercent(value);
         });

         // Boutons de gestion du barème (nouveau, renommer, supprimer)
         JButton newButton = Buttons.createIconButton(Icons.pauseIcon.getIcon(), Messages.getLocalizedString("word.new"));
         newButton.setMargin(new Insets(0, 0, 0, 0));
         newButton.addActionListener(ev -> {
            // Names are read from the store, not from feeSchedules, so every saved schedule counts
            // when choosing a free number.
            List<String> existingNames = store.loadAll().stream().map(FeeSchedule::getName).collect(Collectors.toList());
            String baseName = Messages.getLocalizedString("lib.orderfees");
            String name = baseName;
            int num = 1;
            while (existingNames.contains(name + " " + num)) num++;
            name = name + " " + num;
            // A new schedule starts from the store's default fees and is then renamed.
            FeeSchedule newSchedule = store.createDefaultFees();
            newSchedule.setName(name);
            addSchedule(newSchedule);

            // The combo editor opens with the generated name selected, so typing replaces it and
            // runs the rename callback.
            combo.setEditable(true);
            combo.getEditor().getEditorComponent().requestFocus();
            combo.getEditor().selectAll();
         });

         JButton renameButton = Buttons.createIconButton(new PencilIcon(17, 17, ColorPalette.getButtonIconColor()),
                 Messages.getLocalizedString("menu.ecran.rename.conf"));
         renameButton.setMargin(new Insets(0, 0, 0, 0));
         renameButton.addActionListener(ev -> {
            combo.setEditable(true);
            combo.getEditor().getEditorComponent().requestFocus();
            combo.getEditor().selectAll();
         });

         deleteButton = Buttons.createIconButton(Icons.helpIcon.getIcon(), Messages.getLocalizedString("verb.delete"));
         deleteButton.setMargin(new Insets(0, 0, 0, 0));
         // Deletion needs a first confirmation; if PortfolioDao reports a portfolio referencing
         // this name, a second confirmation is asked before deleting.
         deleteButton.addActionListener(ev -> {
            if (JOptionPane.showConfirmDialog(dialog, Messages.getLocalizedString("mes.confirm"), Messages.getLocalizedString("word.message"),
                    JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION)
            {
               if(!PortfolioDao.getInstance().existsWithRefBrokerFees(currentSchedule.getName()))
               {
                  deleteSchedule();
               }
               else if(JOptionPane.showConfirmDialog(dialog, Messages.getLocalizedString("mes.tarifused"), Messages.getLocalizedString("word.message"),
                       JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION)
               {
                  deleteSchedule();
               }
            }
         });
         // The same rule is checked again after each add and delete.
         deleteButton.setEnabled(feeSchedules.size() > 1); // Ne peut pas supprimer le dernier barème

         // Layout
         setLayout(new MigLayout("ins 0, align 50% top, wrap 4",
                 "[left][][][]",
                 "[]0.5r[]1u[]1u[]0.5r[]"));
         add(new JLabel(Messages.getLocalizedString("word.fee-schedule") + ":"), "span");
         add(combo, "span 3 1, growx, sgy h");
         add(newButton, "split 3, sgy h, width :24:24");
         add(renameButton, "sgy h, width :24:24");
         add(deleteButton, "sgy h, width :24:24");
         add(levelsLabel, "growx, span 3, split 2");
         add(spinner, "right, wrap");
         add(taxRadio, "wrap");
         add(noTaxRadio);
         add(new FluentLabel(Messages.getLocalizedString("lib.tva")).withLabelFor(taxField), "gapleft 10, right, span 2, split 3");
         add(taxField, "right");
         add(new FluentLabel("%").withLabelFor(taxField), "left");
      }

      /**
       * Loads currentSchedule into the selector: combo selection, tier count, surcharge radios and
       * field.
       */
      public void refresh()
      {
         combo.setSelectedItem(currentSchedule);
         spinner.setValue(currentSchedule.getTierCount());
         spinner.addChangeListener(ev -> {
            currentSchedule.setTierCount((Integer) spinner.getValue());
            updateLevelPanels();
         });
         // Exactly one radio is selected, matching the schedule's surcharge flag.
         taxRadio.setSelected(!currentSchedule.isSurchargeEnabled());
         noTaxRadio.setSelected(currentSchedule.isSurchargeEnabled());
         if (noTaxRadio.isSelected())
         {
            // The refreshed value is shown with two decimals, while typed input is
            // reformatted with up to five decimals.
            taxField.setText(PriceFormats.getPercentOneDecimal().format(currentSchedule.getSurchargePercent()));
            taxField.setEnabled(true);
         }
         else
         {
            taxField.setText("");
            taxField.setEnabled(false);
         }
      }

      /**
       * Stores the schedule under its new name, removing the old entry, then points the
       * configuration, the portfolios in PortfolioDao and the open portfolio at the new name.
       */
      private void renameSchedule(FeeSchedule schedule, String oldName)
      {
         store.delete(oldName);
         store.save(schedule);

         // Mettre à jour la configuration
         config.setProperty("tarifbroker", schedule.getName());
         combo.repaint();

         PortfolioDao.getInstance().replaceRefBrokerFees(oldName, schedule.getName());
         PortfolioPanel portfolioPanel = ContexteBourse.getEcranPortfolio();
         // The open portfolio is updated in memory only if it referenced the old name.
         if(portfolioPanel.getPortfolio() != null)
         {
            String refBrokerFees = portfolioPanel.getPortfolio().getRefBrokerFees();
            if(StringUtils.isNotBlank(refBrokerFees) && refBrokerFees.equals(oldName))
            {
               portfolioPanel.getPortfolio().setRefBrokerFees(schedule.getName());
            }
         }
      }

      /**
       * Saves the schedule, inserts it in name order and selects it, which also saves the schedule
       * that was selected before.
       */
      private void addSchedule(FeeSchedule schedule)
      {
         store.save(schedule);
         feeSchedules.add(schedule);
         // Sorts by lowercased name; if either name is blank the pair compares equal, and since
         // List.sort is stable those entries keep their relative order.
         feeSchedules.sort((a, b) -> {
            if (StringUtils.isNotBlank(a.getName()) && StringUtils.isNotBlank(b.getName()))
               return a.getName().toLowerCase().compareTo(b.getName().toLowerCase());
            return 0;
         });
         // The model is rebuilt because it holds a copy of the list's array, not the list itself.
         combo.setModel(new DefaultComboBoxModel<>(feeSchedules.toArray(new FeeSchedule[0])));
         combo.setSelectedItem(schedule);
         deleteButton.setEnabled(feeSchedules.size() > 1);
      }

      /**
       * Removes currentSchedule from the store and the list, clears the open portfolio's reference
       * if it names this schedule, then selects the first remaining schedule.
       */
      private void deleteSchedule()
      {
         // When selecting index 0 reaches the combo listener, this flag keeps the deleted schedule
         // from being saved back to the store.
         skipSave = true;

         PortfolioPanel portfolioPanel = ContexteBourse.getEcranPortfolio();
         if(portfolioPanel.getPortfolio() != null)
         {
            String refBrokerFees = portfolioPanel.getPortfolio().getRefBrokerFees();
            if(StringUtils.isNotBlank(refBrokerFees) && refBrokerFees.equals(currentSchedule.getName()))
            {
               portfolioPanel.getPortfolio().setRefBrokerFees(StringUtils.EMPTY);
            }
         }

         store.delete(currentSchedule.getName());
         feeSchedules.remove(currentSchedule);
         combo.setModel(new DefaultComboBoxModel<>(feeSchedules.toArray(new FeeSchedule[0])));
         combo.setSelectedIndex(0);
         deleteButton.setEnabled(feeSchedules.size() > 1);
      }

   }

   /**
    * Fee kind of a tier: TAUX is shown as "%" and stored as the tier's enabled flag set to true;
    * MONTANT is shown as the currency code.
    */
   private enum FeeType
   {
      TAUX,
      MONTANT
   }

   // Panneau pour un niveau de palier
   private class FeeLevelPanel extends JPanel
   {
      /**
       * One-based tier number passed to getTier on every read and write.
       */
      private int       level;
      private JComboBox<FeeType>    typeCombo;
      private JTextField        valueField;
      private JTextField        lowField;
      private JTextField        highField;
      private JLabel minLabel = new JLabel("Minimum");
      private JTextField        minField;
      private JLabel minUnitLabel;
      private JLabel maxLabel = new JLabel("Maximum");
      private JTextField        maxField;
      private JLabel maxUnitLabel;
      /**
       * Currency code read once when the panel is built and used for every unit label.
       */
      private String            currency = new CurrencyDao().getCurrency();

      /**
       * Builds the fields for one tier; each listener looks up the tier through getTier(level) on
       * the current schedule when it runs.
       */
      public FeeLevelPanel(int level)
      {
         this.level = level;

         setOpaque(false);
         typeCombo = new JComboBox<>(FeeType.values());
         typeCombo.setRenderer(new ComboItemRenderer<FeeType>(type -> {
            return switch(type) {
               case TAUX -> "%";
               case MONTANT -> currency;
               default -> "";
            };
         }));

         // JComboBox fires a deselect event for the old item and then a select event for the new
         // one; since each event applies its own item, the selected item's state wins.
         typeCombo.addItemListener(ev -> {
            Thresholds bracket = currentSchedule.getTier(level);
            // The min and max rows show only for TAUX, where a rate is bounded by minimum and
            // maximum amounts.
            bracket.setEnabled(ev.getItem() == FeeType.TAUX);
            valueField.setText(PriceFormats.getUpToFiveDecimals().format(ev.getItem() == FeeType.TAUX ? bracket.getMinimumValue() : bracket.getMaximum()));
            minLabel.setVisible(ev.getItem() == FeeType.TAUX);
            minField.setVisible(ev.getItem() == FeeType.TAUX);
            minUnitLabel.setVisible(ev.getItem() == FeeType.TAUX);
            maxLabel.setVisible(ev.getItem() == FeeType.TAUX);
            maxField.setVisible(ev.getItem() == FeeType.TAUX);
            maxUnitLabel.setVisible(ev.getItem() == FeeType.TAUX);
         });

         valueField = new JTextField(8);
         valueField.setHorizontalAlignment(JTextField.RIGHT);
         // A TAUX value goes through setMinimum, any other through setMaximum; the focus listener
         // below does the same.
         valueField.addActionListener(ev -> {
            double value = NumberParser.parseDouble(valueField.getText());
            valueField.setText(PriceFormats.getUpToFiveDecimals().format(value));
            Thresholds bracket = currentSchedule.getTier(level);
            if (typeCombo.getSelectedItem() == FeeType.TAUX)
               bracket.setMinimum(value);
            else
               bracket.setMaximum(value);
         });
         valueField.addFocusListener(new ActionFocusListener(ev -> {
            Thresholds bracket = currentSchedule.getTier(level);
            double value = NumberParser.parseDouble(valueField.getText());
            valueField.setText(PriceFormats.getUpToFiveDecimals().format(value));
            if (typeCombo.getSelectedItem() == FeeType.TAUX)
               bracket.setMinimum(value);
            else
               bracket.setMaximum(value);
         }));

         lowField = new JTextField(8);
         lowField.setHorizontalAlignment(JTextField.RIGHT);
         // The lower bound is never typed; updateThresholds derives it from the previous tier's
         // limit.
         lowField.setEnabled(false);

         highField = new JTextField(8);
         highField.setHorizontalAlignment(JTextField.RIGHT);
         // A new limit is stored, then updateThresholds re-chains every later tier's lower bound
         // from it.
         highField.addActionListener(ev -> {
            double value = NumberParser.parseDouble(highField.getText());
            highField.setText(PriceFormats.getUpToFiveDecimals().format(value));
            currentSchedule.getTier(level).setLimit(value);
            updateThresholds();
         });
         highField.addFocusListener(new ActionFocusListener(ev -> {
            double value = NumberParser.parseDouble(highField.getText());
            highField.setText(PriceFormats.getUpToFiveDecimals().format(value));
            currentSchedule.getTier(level).setLimit(value);
            updateThresholds();
         }));

         minUnitLabel = new JLabel(currency);
         maxUnitLabel = new JLabel(currency);

         minField = new JTextField(8);
         minField.setHorizontalAlignment(JTextField.RIGHT);
         // Both fields commit through applyMinMax, so editing one also rewrites the other.
         minField.addActionListener(ev -> applyMinMax());
         minField.addFocusListener(new ActionFocusListener(ev -> applyMinMax()));

         maxField = new JTextField(8);
         maxField.setHorizontalAlignment(JTextField.RIGHT);
         maxField.addActionListener(ev -> applyMinMax());
         maxField.addFocusListener(new ActionFocusListener(ev -> applyMinMax()));

         // Layout
         setLayout(new MigLayout("wrap 3, center", "[right][][]"));
         add(valueField, "skip");
         add(typeCombo);
         add(new JLabel(Messages.getLocalizedString("lib.lowlevel")));
         add(lowField);
         add(new JLabel(currency));
         add(new JLabel(Messages.getLocalizedString("lib.highlevel")));
         add(highField);
         add(new JLabel(currency));
         add(minLabel);
         add(minField);
         add(minUnitLabel);
         add(maxLabel);
         add(maxField);
         add(maxUnitLabel);
      }

      /**
       * Fills the fields from the tier if it is active; an inactive tier has its panel disabled
       * and cleared instead.
       */
      public void loadFromSchedule()
      {
         Thresholds bracket = currentSchedule.getTier(level);
         if (bracket.isActive())
         {
            typeCombo.setSelectedItem(bracket.isEnabled() ? FeeType.TAUX : FeeType.MONTANT);
            if (bracket.isEnabled())
               valueField.setText(PriceFormats.getUpToFiveDecimals().format(bracket.getMinimumValue()));
            else
               valueField.setText(PriceFormats.getUpToFiveDecimals().format(bracket.getMaximum()));
            lowField.setText(PriceFormats.getUpToFiveDecimals().format(bracket.getThreshold()));
            // highField shows the tier's getMinimum value, the same value updateThresholds copies
            // into the next tier's lower bound.
            highField.setText(PriceFormats.getUpToFiveDecimals().format(bracket.getMinimum()));
            // The maximum and minimum fields are filled only when the stored ceiling or target is
            // positive.
            if (bracket.hasPositiveCeiling())
               maxField.setText(PriceFormats.getUpToFiveDecimals().format(bracket.getCeiling()));
            if (bracket.hasPositiveTarget())
               minField.setText(PriceFormats.getUpToFiveDecimals().format(bracket.getTarget()));
         }
         else
            setLevelEnabled(false);
      }

      /**
       * Enables or disables every editable field; lowField is excluded since it is always
       * read-only.
       */
      public void setLevelEnabled(boolean enabled)
      {
         // Writes the active flag to the tier, so toggling a panel also changes the schedule that
         // gets saved.
         currentSchedule.getTier(level).setActive(enabled);
         typeCombo.setEnabled(enabled);
         valueField.setEnabled(enabled);
         highField.setEnabled(enabled);
         minField.setEnabled(enabled);
         maxField.setEnabled(enabled);
         if (!enabled)
         {
            valueField.setText("");
            lowField.setText("");
            highField.setText("");
            minField.setText("");
            maxField.setText("");
         }
      }

      /**
       * Redraws only the lower and upper bound fields from the model, leaving the fee and min/max
       * fields alone.
       */
      public void refreshBounds()
      {
         lowField.setText(PriceFormats.getUpToFiveDecimals().format(currentSchedule.getTier(level).getThreshold()));
         highField.setText(PriceFormats.getUpToFiveDecimals().format(currentSchedule.getTier(level).getMinimum()));
      }

      /**
       * Sets the tier's limit and redraws its bounds; updateLevelPanels uses it to give the last
       * tier an UNLIMITED limit.
       */
      public void applyLimit(int limit)
      {
         currentSchedule.getTier(level).setLimit(limit);
         refreshBounds();
      }

      /**
       * Parses both fields and stores them as target and ceiling, with 0 meaning no bound.
       */
      private void applyMinMax()
      {
         // An empty field counts as 0 instead of being parsed.
         double min = minField.getText().trim().isEmpty() ? 0 : NumberParser.parseDouble(minField.getText());
         double max = maxField.getText().trim().isEmpty() ? 0 : NumberParser.parseDouble(maxField.getText());
         // A zero bound is shown as an empty field, so entering "0" clears the field; 12.5 is
         // shown again as 12.5.
         minField.setText(min != 0 ? PriceFormats.getUpToFiveDecimals().format(min) : "");
         maxField.setText(max != 0 ? PriceFormats.getUpToFiveDecimals().format(max) : "");
         Thresholds bracket = currentSchedule.getTier(level);
         bracket.setTarget(min);
         bracket.setCeiling(max);
      }
   }

   /**
    * Called after any tier limit changes, so that every tier's lower bound starts where the
    * previous tier ends.
    */
   private void updateThresholds()
   {
      int n = currentSchedule.getTierCount();
      // Only the first tier is forced to start at 0, and the tier at the current count gets the
      // open-ended ceiling. Each later tier's lower bound is then chained from the previous tier's
      // upper limit. With limits 1000 and 5000 and a count of 3, the lower bounds become 0, 1000
      // and 5000, and the third tier's upper limit is UNLIMITED.
      currentSchedule.getTier(1).setThreshold(0);
      currentSchedule.getTier(n).setLimit(Thresholds.UNLIMITED);
      for (int i = 1; i < n; i++)
      {
         currentSchedule.getTier(i + 1).setThreshold(currentSchedule.getTier(i).getMinimum());
         levelPanels[i].refreshBounds();
      }
   }

   /**
    * Linear search returning the first schedule with exactly this name, or null; the name must not
    * be null.
    */
   private FeeSchedule findScheduleByName(String name)
   {
      for(FeeSchedule s : feeSchedules)
         if(name.equals(s.getName()))
         {
            return s;
         }

      return null;
   }

   /**
    * Returns true only for a non-blank name that does not clash with an existing schedule; each
    * rejection shows a three-second red balloon on the component.
    */
   private boolean isValidName(String name, JComponent component)
   {
      boolean isValid = false;

      // Blank covers null, empty and whitespace-only names.
      if(!StringUtils.isNotBlank(name))
      {
         BalloonTips.showColoredBalloon(component, Messages.getLocalizedString("mes.enterwrong"),
                 3, Color.WHITE, Color.RED);
      }
      else if(findScheduleByName(name.replaceAll("[\\\\/:*?\"<>|]", "_")) != null)
      {
         BalloonTips.showColoredBalloon(component, Messages.getLocalizedString("mes.nameused"),
                 3, Color.WHITE, Color.RED);
      }
      else
      {
         // Before the clash check, each of \ / : * ? " < > | in the name is replaced by "_", so
         // "A/B" is rejected when a schedule named "A_B" exists.
         isValid = true;
      }

      return isValid;
   }
}
