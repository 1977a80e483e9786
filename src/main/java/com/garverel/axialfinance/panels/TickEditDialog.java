/*
 * Builds a form over one Tick: a date picker plus text fields for open, high, low, close and
 * volume. A null tick is replaced by a new one dated now. Each field writes its parsed value
 * straight into that tick on Enter and from its focus listener, so the object given to the
 * constructor changes as the user types, even if the dialog is later cancelled. Enter also moves
 * focus round the fields, from open through high, low, close and volume back to open. The record
 * button checks the price rules and hands the tick to the receiver set with setOnAccept before
 * closing.
 */
package com.garverel.axialfinance.panels;

import com.garverel.axialfinance.commons.display.date.DatePickerPanel;
import com.garverel.axialfinance.commons.display.Buttons;
import com.garverel.axialfinance.commons.display.CloseWindowAction;
import com.garverel.axialfinance.commons.display.DialogFrame;
import com.garverel.axialfinance.commons.display.PriceFormats;
import com.garverel.axialfinance.commons.display.SelectAllOnFocus;
import com.garverel.axialfinance.commons.NumberParser;
import com.garverel.commons.Tick;
import com.garverel.commun.i18n.Messages;

import java.awt.Component;
import java.util.Date;
import java.util.function.Consumer;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import net.miginfocom.swing.MigLayout;

import com.garverel.commun.ui.listeners.ActionFocusListener;

/**
 * Dialog to create and edit data of tick.
 */
public class TickEditDialog {

  /**
   * Dialog frame.
   */
  private DialogFrame dialog;

  /**
   * Parent component.
   */
  private Component parent;

  /**
   * Tick.
   */
  private Tick tick;

  /**
   * Text field for open value.
   */
  private JTextField openField;

  /**
   * Text field for close value.
   */
  private JTextField closeField;

  /**
   * Text field for highest value.
   */
  private JTextField highField;

  /**
   * Text field for lowest value.
   */
  private JTextField lowField;

  /**
   * Text field for volume.
   */
  private JTextField volumeField;
  
  /**
   * Callback called on successful validation of form.
   */
  private Consumer<Tick> onAccept;

  /**
   * Creates a dialog box for create or update a tick.
   *
   * @param parent The parent.
   * @param title The title.
   * @param tick The tick.
   */
  public TickEditDialog(JComponent parent, String title, Tick tick) {
    // The dialog is owned by the window holding the given component, and show() later centres it
    // on that window.
    this.parent = parent.getTopLevelAncestor();
    this.tick = tick;
    dialog = DialogFrame.createDialog(title, this.parent);

    // With no tick given, a new one dated now is used, so this.tick is never null below.
    if (tick == null) {
      Tick nouveau = new Tick();
      nouveau.setDate(new Date());
      this.tick = nouveau;
    }

    DatePickerPanel datePicker = new DatePickerPanel(true);
    // Each date picked in the picker is written to the tick at once.
    datePicker.setListener(e -> this.tick.setDate(datePicker.getDate()));
    // Setting the picker from code does not call the listener, so the day it shows is written back
    // here: a daily bar is dated midnight of its day, never the time the dialog opened.
    datePicker.setDate(this.tick.getDate());
    this.tick.setDate(datePicker.getDate());

    openField = new JTextField(5);
    openField.setHorizontalAlignment(SwingConstants.CENTER);
    // Fields start with the tick's current values, formatted to at most five decimals.
    openField.setText(PriceFormats.getUpToFiveDecimals().format(this.tick.getOpen()));
    openField.addActionListener(e -> {
      // On Enter the text is parsed, shown again in the standard format and stored in the tick,
      // and focus moves on to the high field.
      double value = NumberParser.parseDouble(openField.getText());
      openField.setText(PriceFormats.getUpToFiveDecimals().format(value));      
      this.tick.setOpen(value);
      highField.requestFocus();
    });
    openField.addFocusListener(new SelectAllOnFocus());
    // Runs the same parse, format and store from the focus listener, so the tick is also updated
    // when the user does not press Enter.
    openField.addFocusListener(new ActionFocusListener(e -> {
      double value = NumberParser.parseDouble(openField.getText());
      openField.setText(PriceFormats.getUpToFiveDecimals().format(value));
      this.tick.setOpen(value);
    }));

    highField = new JTextField(5);
    highField.setHorizontalAlignment(SwingConstants.CENTER);
    highField.setText(PriceFormats.getUpToFiveDecimals().format(this.tick.getHigh()));
    highField.addActionListener(e -> {
      double value = NumberParser.parseDouble(highField.getText());
      highField.setText(PriceFormats.getUpToFiveDecimals().format(value));
      this.tick.setHigh(value);
      // Focus order continues from high to low, then close, then volume.
      lowField.requestFocus();
    });
    highField.addFocusListener(new SelectAllOnFocus());
    highField.addFocusListener(new ActionFocusListener(e -> {
      double value = NumberParser.parseDouble(highField.getText());
      highField.setText(PriceFormats.getUpToFiveDecimals().format(value));     
      this.tick.setHigh(value);
    }));

    lowField = new JTextField(5);
    lowField.setHorizontalAlignment(SwingConstants.CENTER);
    lowField.setText(PriceFormats.getUpToFiveDecimals().format(this.tick.getLow()));
    lowField.addActionListener(e -> {
      double value = NumberParser.parseDouble(lowField.getText());
      lowField.setText(PriceFormats.getUpToFiveDecimals().format(value));      
      this.tick.setLow(value);
      closeField.requestFocus();
    });
    lowField.addFocusListener(new SelectAllOnFocus());
    lowField.addFocusListener(new ActionFocusListener(e -> {
      double value = NumberParser.parseDouble(lowField.getText());
      lowField.setText(PriceFormats.getUpToFiveDecimals().format(value));      
      this.tick.setLow(value);
    }));

    closeField = new JTextField(5);
    closeField.setHorizontalAlignment(SwingConstants.CENTER);
    closeField.setText(PriceFormats.getUpToFiveDecimals().format(this.tick.getClose()));
    closeField.addActionListener(e -> {
      double value = NumberParser.parseDouble(closeField.getText());
      closeField.setText(PriceFormats.getUpToFiveDecimals().format(value));      
      this.tick.setClose(value);
      volumeField.requestFocus();
    });
    closeField.addFocusListener(new SelectAllOnFocus());
    closeField.addFocusListener(new ActionFocusListener(e -> {
      double value = NumberParser.parseDouble(closeField.getText());
      closeField.setText(PriceFormats.getUpToFiveDecimals().format(value));      
      this.tick.setClose(value);
    }));

    volumeField = new JTextField(5);
    volumeField.setHorizontalAlignment(SwingConstants.CENTER);
    volumeField.setText(PriceFormats.getUpToFiveDecimals().format(this.tick.getVolume()));
    volumeField.addActionListener(e -> {
      // Read as a whole number without the local thousands separator the field shows, so
      // "5,000" stays 5000.
      long value = NumberParser.parseLong(volumeField.getText());
      volumeField.setText(PriceFormats.getUpToFiveDecimals().format(value));
      this.tick.setVolume(value);
      // Enter in the volume field sends focus back to open, closing the loop.
      openField.requestFocus();
    });
    volumeField.addFocusListener(new SelectAllOnFocus());
    volumeField.addFocusListener(new ActionFocusListener(e -> {
      long value = NumberParser.parseLong(volumeField.getText());
      volumeField.setText(PriceFormats.getInteger().format(value));
      // Volume is kept as a whole number in a long, unlike the four prices.
      this.tick.setVolume(value);
    }));

    JButton cancelButton = Buttons.createButton(Messages.getLocalizedString("verb.cancel"));
    // Cancel only closes the window; values already written into the tick stay there.
    cancelButton.addActionListener(new CloseWindowAction(dialog));

    JButton confirmButton = Buttons.createButton(Messages.getLocalizedString("verb.record"));
    confirmButton.addActionListener(e -> confirm());

    // Two columns, with labels right-aligned and fields left-aligned; the date picker spans both
    // at the top.
    JPanel panel = new JPanel(new MigLayout("ins 0, wrap 2, fill", "[right]1u[left]"));
    panel.add(datePicker, "span 2, center, gapbottom 1u");
    panel.add(new JLabel(Messages.getLocalizedString("word.open")));
    panel.add(openField);
    panel.add(new JLabel(Messages.getLocalizedString("word.highest")));
    panel.add(highField);
    panel.add(new JLabel(Messages.getLocalizedString("word.lowest")));
    panel.add(lowField);
    panel.add(new JLabel(Messages.getLocalizedString("word.close")));
    panel.add(closeField);
    panel.add(new JLabel(Messages.getLocalizedString("word.volume")));
    panel.add(volumeField);

    dialog.addCentre(panel);
    dialog.addBas(confirmButton, cancelButton);
  }

  /**
   * Shows the dialog.
   */
  public void show() {
    // Packs to fit the form, then centres the dialog on the parent window before showing it.
    dialog.setPack();
    dialog.setLocationRelativeTo(parent);
    dialog.setVisible(true);
  }
  
  /**
   * Sets receiver of form.
   * 
   * @param onAccept The receiver.
   */
  public void setOnAccept(Consumer<Tick> onAccept) {
    // Must be set before record is pressed, because confirm does nothing on a valid form without
    // it.
    this.onAccept = onAccept;
  }

  /**
   * Called to check if values entered are valid.
   */
  private boolean isValid() {
    // Example: open 10, high 12, low 9 and close 11 passes. A close of 13 fails test2, and a low
    // of 0 fails test4. Volume and date are not checked.
    boolean test1 = tick.getHigh() >= tick.getLow();
    boolean test2 = tick.getClose() <= tick.getHigh() && tick.getClose() >= tick.getLow();
    boolean test3 = tick.getOpen() <= tick.getHigh() && tick.getOpen() >= tick.getLow();
    // Low must be strictly positive; together with the other tests, this makes every price
    // positive.
    boolean test4 = tick.getLow() > 0.0D;
    return test1 && test2 && test3 && test4;
  }

  /**
   * Passes the values entered by the user to the receiver and closes the window. Called when the record button is triggered.
   */
  private void confirm() {
    if (isValid()) {
      // The dialog closes only after the receiver has taken the tick; with no receiver it stays
      // open and nothing is reported.
      if (onAccept != null) {
        onAccept.accept(tick);
        dialog.dispose();
      }
    } 
    else {
      // Any failed rule shows one generic error message and leaves the dialog open for correction.
      JOptionPane.showMessageDialog(dialog, Messages.getLocalizedString("mes.enterwrong"), Messages.getLocalizedString("word.error"), JOptionPane.ERROR_MESSAGE);
    }
  }
}
