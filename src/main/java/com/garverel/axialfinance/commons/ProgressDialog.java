/*
 * Reports the progress of a running operation in a small dialog with a bar and a status line. As a
 * Listener, onData copies each ProgressEvent's total and current count into the bar, onText sets
 * the status text, and onSignal closes the window. A user closing the window sets a flag that the
 * running code can poll through isCancelled. setMessage rebuilds the layout to add a scrolling
 * text area and a close button below the bar and status line.
 */
package com.garverel.axialfinance.commons;

import com.garverel.axialfinance.commons.display.Buttons;
import com.garverel.axialfinance.commons.display.FontFactory;
import com.garverel.commun.i18n.Messages;
import com.garverel.commun.ui.listeners.WindowCloseListener2;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Toolkit;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;

public class ProgressDialog extends JDialog implements Listener {

	private JProgressBar progressBar;
	/**
	 * Set to true by the window listener when the user closes the window, and never reset
	 * afterwards.
	 */
	private boolean cancelled;
	private JLabel statusLabel;
    /**
     * Field initializers run after the JDialog constructor, so the content pane already exists
     * here. setMessage also lays out its components through this field.
     */
    private Container contentPane = this.getContentPane();

  public ProgressDialog(JDialog parent) {
    super(parent, Messages.getLocalizedString("word.progress"));
    
    // Configuration de la fenêtre
    contentPane.setLayout(new GridBagLayout());

    // The 0 to 100 range only holds until the first onData call, which replaces the maximum with
    // the event's total.
    progressBar = new JProgressBar(0, 100);
    progressBar.setValue(0);
    progressBar.setStringPainted(true); // affiche le pourcentage
    progressBar.setPreferredSize(new Dimension(200, 20));

    GridBagConstraints gbc = new GridBagConstraints();
    gbc.gridy = 0;
    contentPane.add(progressBar, gbc);

    statusLabel = new JLabel(" "); // vide au début
    statusLabel.setHorizontalAlignment(SwingConstants.CENTER);
    statusLabel.setPreferredSize(new Dimension(200, 20));
    statusLabel.setFont(FontFactory.getLabelFont());

    GridBagConstraints gbcSt = new GridBagConstraints();
    gbcSt.gridy = 1;
    gbcSt.anchor = GridBagConstraints.CENTER;
    contentPane.add(statusLabel, gbcSt);
    
    // Taille fixe
    int width = 240;
    int height = 100;
    
    // centrage
    Toolkit tk = Toolkit.getDefaultToolkit(); 
    int xSize = ((int) tk.getScreenSize().getWidth()); 
    int ySize =  ((int) tk.getScreenSize().getHeight()); 
    // The fixed 240x100 size holds until setMessage calls pack(), which replaces it with the
    // rebuilt layout's preferred size.
    setSize(width,height);
    // The window is centred on the screen, not on the parent. For example, on a 1920x1080 screen
    // it is placed at (840, 490).
    setLocation((xSize-width)/2, (ySize-height)/2);


    // The callback only records the cancellation, and the running operation must check
    // isCancelled() to stop.
    addWindowListener(new WindowCloseListener2(e->cancelled=true));

    // A chaque fois que l'utilisateur ferme lui même cette fenêtre cela peut siginfier un
    // abandon volontaire de l'opération
  }

  public void setProgress(int value) {
    progressBar.setValue(value);
  }

  public void setMaximum(int value) {
	    progressBar.setMaximum(value);
	    
	  }
  
  
  public boolean isCancelled() {
    return cancelled;
  }

  @Override
  public void onData(ProgressEvent event) {
	  // The maximum is set before the value because the bar clamps a value to its current range.
	  // With an old maximum of 100, setting 150 of 200 first would show 100.
	  setMaximum(event.getTotal());
	  setProgress(event.getCurrent());
	  progressBar.repaint();
  }

  @Override
  public void onSignal() {
    // The end-of-operation signal disposes the window without touching the cancelled flag.
    dispose();
  }
  public void setIndeterminate(boolean b) {
	    progressBar.setIndeterminate(b);
	  }  
  
  @Override
  public void onText(String text) {
	  statusLabel.setText(text);
  }
  	/**
  	 * Clears the window and rebuilds it with a 3-column grid: margins in columns 0 and 2, and the
  	 * same bar and label moved to rows 1 and 2 of column 1. The message goes in row 3 and a close
  	 * button in row 5. The bar keeps its current value.
  	 */
  	public void setMessage(String message) {
  	    // 1. Créer un JTextArea avec le message, non modifiable et avec retour à la ligne
  	    JTextArea textArea = new JTextArea(message);
  	    textArea.setLineWrap(true);
  	    textArea.setEditable(false);
  	    textArea.setWrapStyleWord(true);

  	    // 2. Placer le JTextArea dans un JScrollPane
  	    JScrollPane scrollPane = new JScrollPane(textArea);
  	    // The text area is held to 200x125, so longer text wraps at word boundaries and scrolls
  	    // vertically.
  	    scrollPane.setPreferredSize(new Dimension(200, 125)); // largeur x hauteur

  	    // 3. Créer un conteneur (facultatif mais propre)
  	    JPanel wrapperPanel = new JPanel(new GridLayout(1, 1));
  	    wrapperPanel.add(scrollPane);

  	    // 4. Réorganiser les composants dans la fenêtre
  	    contentPane.removeAll(); // on enlève tout

  	    // Marges
  	    JLabel leftMargin = new JLabel();
  	    // After removeAll the grid starts empty again, and this 15x15 label reserves the top-left
  	    // corner.
  	    leftMargin.setPreferredSize(new Dimension(15, 15));
  	    GridBagConstraints gbcLeft = new GridBagConstraints();
  	    gbcLeft.gridx = 0;
  	    gbcLeft.gridy = 0;
  	    contentPane.add(leftMargin, gbcLeft);

  	    // Progress bar
  	    GridBagConstraints gbc = new GridBagConstraints();

  	    gbc.gridx = 1;
  	    gbc.gridy = 1;
  	    contentPane.add(progressBar, gbc);

  	    // Status label
  	    GridBagConstraints gbcSt = new GridBagConstraints();
  	    gbcSt.gridx = 1;
  	    gbcSt.gridy = 2;
  	    gbcSt.anchor = GridBagConstraints.CENTER;
  	    contentPane.add(statusLabel, gbcSt);

  	    // Ajout du message déroulant
  	    GridBagConstraints gbcScroll = new GridBagConstraints();
  	    gbcScroll.gridx = 1;
  	    gbcScroll.gridy = 3;
  	    gbcScroll.anchor = GridBagConstraints.CENTER;
  	    contentPane.add(wrapperPanel, gbcScroll);
  	    
  	    // right margin
  	    JLabel rightMargin = new JLabel();
  	    rightMargin.setPreferredSize(new Dimension(15, 10));
  	    GridBagConstraints gbcRight = new GridBagConstraints();
  	    gbcRight.gridx = 2;
  	    gbcRight.gridy = 4;
  	    contentPane.add(rightMargin, gbcRight);
  	    
        JButton button = Buttons.createButton(Messages.getLocalizedString("verb.close"));
        // The button disposes the dialog directly instead of going through a window-closing
        // action.
        button.addActionListener(e -> dispose());
        GridBagConstraints gridBagConstraintsButton = new GridBagConstraints();
        gridBagConstraintsButton.gridx = 0;
        gridBagConstraintsButton.gridy = 5;
        gridBagConstraintsButton.gridwidth = 2;
        // The button spans columns 0 and 1 and is anchored east, so it lines up with the right
        // edge of the text area.
        gridBagConstraintsButton.anchor = GridBagConstraints.EAST;
        contentPane.add(button, gridBagConstraintsButton);
        
        
        JLabel rightMargin1 = new JLabel();
        rightMargin1.setPreferredSize(new Dimension(15, 10));
        GridBagConstraints gbcRight1 = new GridBagConstraints();
        gbcRight1.gridx = 2;
        gbcRight1.gridy = 6;
        contentPane.add(rightMargin1, gbcRight1);

  	    // pack() resizes the window around the new components, but the location set in the
  	    // constructor is not recomputed.
  	    pack();
  	}


  
}
