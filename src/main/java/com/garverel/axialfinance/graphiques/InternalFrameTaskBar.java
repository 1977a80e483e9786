package com.garverel.axialfinance.graphiques;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.commons.display.FontFactory;
import com.garverel.axialfinance.commons.display.Icons;
import com.garverel.axialfinance.graphiques.chart.ChartPanel;
import com.garverel.commun.ui.SideLinesBorder;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.LayoutManager;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyVetoException;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

import net.miginfocom.swing.MigLayout;

/**
 * Task bar des frames "iconifiées" d'un workspace.
 *  
 * Composé de :
 * 	1. Une zone de stockage des frames "iconifiées".
 * 	2. Une zone de compteurs des objets ouverts (FrameState.OPEN) par type fenêtre.
 *
 */
@SuppressWarnings("serial")
public class InternalFrameTaskBar extends JPanel {
	protected JPanel buttonPanel;			// 1.
	protected int frameCount; 				// nbr frames iconifiees
	protected int buttonWidth;				// taille bouton
	protected static int maxButtonWidth = 200;
	
	protected CounterPanel counterPanel;	// 2.
	
	
	/**
	 * Constructeur task bar.
	 * 
	 */
	public InternalFrameTaskBar() {
		this.setLayout(new BorderLayout(10, 0));
		
		// Seven columns, one per counter label added in CounterPanel.
		counterPanel = new CounterPanel(new GridLayout(0, 7));
		buttonPanel = new JPanel(new MigLayout("ins 0, gapx 2"));
		
		this.add(buttonPanel, BorderLayout.CENTER);
		this.add(counterPanel, BorderLayout.EAST);
		
		Color borderColor = UIManager.getColor("Component.borderColor");
		if (borderColor == null) {
			borderColor = buttonPanel.getBackground().darker();
		}
		
        //-- border
        this.setBorder(new SideLinesBorder(borderColor, true, false, false, false));
		
		this.setPreferredSize(new Dimension(300, 22));
		// Buttons start at full width until layoutButtons shrinks them.
		buttonWidth = maxButtonWidth;
	} // InternalFrameTaskBar
	
	
	/**
	 * Addition d'une frame à l'IconMenu (TaskBar).
	 * 
	 * @param frame La frame iconifiée à associer.
	 * @param content Le contenu associé à la frame.
	 */
	public void addFrame(JInternalFrame frame, FrameModel content) {
		FrameButton button = new FrameButton(frame, content);
		// "pref!" pins the width to the preferred size that layoutButtons assigns.
		buttonPanel.add(button, "width pref!");
		buttonPanel.repaint();
		buttonPanel.revalidate();
        frameCount++;
        layoutButtons();
	} // addFrame
	
	
	/**
	 * Suppression d'une frame de l'IconMenu (TaskBar).
	 */
	public void removeFrame(JInternalFrame frame){
		// Removes only the first button bound to this frame. frameCount is not changed here.
		Component[] items = buttonPanel.getComponents();
		FrameButton frameButton;
		for (Component item : items)  {
			if (item instanceof FrameButton) {
				frameButton = (FrameButton)item;
				if (frame.equals(frameButton.getFrame())){
					buttonPanel.remove(item);
					buttonPanel.repaint();
					return;
				}
			}
		}
	} // removeFrame
	
	
	/**
	 * Màj labels frames ouvertes dans la task bar.
	 */
	public void updateCounters(WorkspaceManager workspaceManager) {
		counterPanel.setCounts(workspaceManager);
		
		// rafraichissement de la toolbar écran
        AbstractGraphToolBar toolbarEcran = (AbstractGraphToolBar) ContexteBourse.get("ToolBarEcran");
        if (toolbarEcran != null) {
            toolbarEcran.refreshButtons();
        }
		
	} // updateCounters
	
	
	//
	// Reset des compteurs nouveau workspace chargé.
	//
	public void resetCounters() {
		counterPanel.clearCounts();
	} // resetCounters
	
	
	/**
	 * Suppression de toutes les frames de l'IconMenu (TaskBar).
	 */
	public void removeAllFrames() {
		Component[] items = buttonPanel.getComponents();
		for (Component item : items)  {
			if (item instanceof FrameButton) {
				buttonPanel.remove(item);
			}
		}
		// Resets the width computation so the next added frame starts from an empty bar.
		frameCount = 0;
		buttonPanel.repaint();
	} // removeAllFrames
	
	
	/**
	 * Modification des dimensions des buttons lors d'une ouverture/fermeture d'une frame.
	 */
	private void layoutButtons() {
		int barWidth = buttonPanel.getWidth();
		// Shares the bar width, minus a 5 px margin, between frames; for example a 605 px bar with
		// 4 frames gives 150 px each, capped at maxButtonWidth. The first branch also runs when
		// frameCount is 0 and the bar is at most 5 px wide.
		if (barWidth - 5 < frameCount * buttonWidth) {
			buttonWidth = (int) Math.floor((barWidth - 5) / frameCount);
		} else if (frameCount > 0) {
			buttonWidth = Math.min(maxButtonWidth, (int) Math.floor((barWidth - 5) / frameCount));
		} else {
			buttonWidth = maxButtonWidth;
		}
		
		// MàJ dimension boutons
		Component[] items = buttonPanel.getComponents();
		// Casts every child to FrameButton, so the panel must hold only such buttons.
		for (Component item : items)  {
			((FrameButton)item).updateWidth();
		}
	} // layoutButtons
	
	
	//--------------------------------------------------------------------------
	//
	// Classe interne FrameButton (bouton frame iconifiées).
	//
	//--------------------------------------------------------------------------
	
	/**
	 * Button spécifique pour identifier les frames iconisées stockées dans la <<TASK BAR>>
	 * associées à leur frame
	 * 
	 */
	private class FrameButton extends JButton implements ActionListener {
		private JInternalFrame frame;
		private FrameModel content;
		
		/**
		 * Constructeur d'un bouton d'une frame iconifiée.
		 * 
		 * @param frame
		 * @param content
		 */
		public FrameButton(JInternalFrame frame, FrameModel content) {
			this.frame = frame;
			this.content = content;
			setIcon(frame.getFrameIcon());

			if (content instanceof ChartPanel) {
				setText(buildFrameTitle((ChartPanel) content));
			} else {
				setText(frame.getTitle());
			}
			setHorizontalAlignment(SwingConstants.LEFT);
			setFont(FontFactory.getDefaultFont());
			setPreferredSize(new Dimension(buttonWidth, 20));
			setBorder(BorderFactory.createEmptyBorder(2,2,2,2));
			addActionListener(this);
		} // constructeur
		
		/**
		 * Retour la frame associée au bouton
		 */
		public JInternalFrame getFrame() {
			return frame;
		} // getFrame
		
		
        /**
         * Restauration d'une frame depuis la <<TASK BAR>>.
         */
		@Override
		public void actionPerformed(ActionEvent e) {
			// The frame is added back to the desktop pane before being shown and restored from its
			// normal bounds.
			ContexteBourse.getEcranGraphiques().getDesktopPane().add(frame);
			content.setFrameState(FrameState.OPEN);
			
			frame.setVisible(true);
			Rectangle r = frame.getNormalBounds();
			frame.reshape((int)r.getX(), (int)r.getY(),(int)r.getWidth(), (int)r.getHeight());
			try {
				frame.setIcon(false);
			} catch (PropertyVetoException e1) {
				e1.printStackTrace();
			}
			
			// Restoring removes this button and lowers frameCount so the remaining buttons are
			// widened again.
			buttonPanel.remove(this);
			frameCount--;
			layoutButtons();
			buttonPanel.repaint();
			frame.moveToFront();
		} // actionPerformed
		

		public void updateWidth() {
			setPreferredSize(new Dimension(buttonWidth, 20));
		} // updateWidth
		
	} // classe interne FrameButton
	
	
	//--------------------------------------------------------------------------
	//
	// Classe interne CounterPanel (compteurs des objets ouverts).
	//
	//--------------------------------------------------------------------------
	
	/**
	 * Compteurs des différents type de fenêtres ouvertes dans le workspace (FrameState.OPEN).
	 * 
	 */
	protected static class CounterPanel extends JPanel {
		private JLabel graphLabel, tabdynLabel, tradeBookLabel, histoLabel, tradesLabel, screenerLabel, palmaresLabel;

		/**
		 * Constructeur.
		 * @param layout
		 */
		public CounterPanel(LayoutManager layout) {
			super(layout);
			
			graphLabel = new JLabel(Icons.twoToneIcon.getIcon(), SwingConstants.LEFT);
			graphLabel.setFont(FontFactory.getDefaultFont());
			graphLabel.setPreferredSize(new Dimension(35, 20));
			
			tabdynLabel = new JLabel(Icons.watchlistIcon.getIcon(), SwingConstants.LEFT);
			tabdynLabel.setFont(FontFactory.getDefaultFont());
			tabdynLabel.setPreferredSize(new Dimension(35, 20));
			
			screenerLabel = new JLabel(Icons.gaugeIcon.getIcon(), SwingConstants.LEFT);
			screenerLabel.setFont(FontFactory.getDefaultFont());
			screenerLabel.setPreferredSize(new Dimension(35, 20));
			
			palmaresLabel = new JLabel(Icons.starIcon.getIcon(), SwingConstants.LEFT);
			palmaresLabel.setFont(FontFactory.getDefaultFont());
			palmaresLabel.setPreferredSize(new Dimension(35, 20));
			
			tradeBookLabel = new JLabel(Icons.orderbookIcon.getIcon(), SwingConstants.LEFT);
			tradeBookLabel.setFont(FontFactory.getDefaultFont());
			tradeBookLabel.setPreferredSize(new Dimension(35, 20));
			
			histoLabel = new JLabel(Icons.sortIcon.getIcon(), SwingConstants.LEFT);
			histoLabel.setFont(FontFactory.getDefaultFont());
			histoLabel.setPreferredSize(new Dimension(35, 20));
			
			tradesLabel = new JLabel(Icons.tradesIcon.getIcon(), SwingConstants.LEFT);
			tradesLabel.setFont(FontFactory.getDefaultFont());
			tradesLabel.setPreferredSize(new Dimension(35, 20));
			
			this.add(graphLabel);
			this.add(tabdynLabel);
			this.add(screenerLabel);
			this.add(palmaresLabel);
			this.add(tradeBookLabel);
			this.add(histoLabel);
			this.add(tradesLabel);
		} // constructeur
		
		
		/**
		 * Comptage des différents type de fenêtres ouvertes dans le workspace.
		 * @param workspaceManager
		 */
		public void setCounts(WorkspaceManager workspaceManager) {
			graphLabel.setText(String.valueOf(workspaceManager.countFrames(FrameType.GRAPHE)));
			tabdynLabel.setText(String.valueOf(workspaceManager.countFrames(FrameType.TABDYN)));
			tradeBookLabel.setText(String.valueOf(workspaceManager.countFrames(FrameType.CARNET_TRADE)));
			histoLabel.setText(String.valueOf(workspaceManager.countFrames(FrameType.CARNET_HISTO)));
			screenerLabel.setText(String.valueOf(workspaceManager.countFrames(FrameType.SCREENER)));
			palmaresLabel.setText(String.valueOf(workspaceManager.countFrames(FrameType.PALMARES)));
			tradesLabel.setText(String.valueOf(workspaceManager.countFrames(FrameType.TRADES)));
		} // setCounts
		
		
		/**
		 * Reset des différents compteurs.
		 */
		public void clearCounts() {
			graphLabel.setText("0");
			tabdynLabel.setText("0");
			tradeBookLabel.setText("0");
			histoLabel.setText("0");
			screenerLabel.setText("0");
			palmaresLabel.setText("0");
			tradesLabel.setText("0");
		} // clearCounts
		
	} // classe interne CounterPanel
	
	
	/**
	 * Titre frame réduite en icone: 
	 * nom + mnémo + période.
	 * 
	 * @param chartPanel
	 * @return Le titre restreint de la chart.
	 */
	private String buildFrameTitle(ChartPanel chartPanel) {
		
		if (chartPanel == null || chartPanel.getStock() == null) {
			return "";
		}
		
		StringBuilder builder = new StringBuilder();
		builder.append(chartPanel.getStock().getName());

		// Ajout mnémo.
		if (chartPanel.getStock().getMnemo() != null && !chartPanel.getStock().getMnemo().isEmpty()) {
			builder.append(" (" + chartPanel.getStock().getMnemo() + ")");
		}

		// Ajout période (avec détail tick si tick by tick).
		if (chartPanel.getPeriodicite().isTickByTick() && chartPanel.getPeriodicite().getDuree() == 1) {
			builder.append("  [" + chartPanel.getTicks().getTickCount() + " ticks - " + chartPanel.getPeriodicite().getLabel() + "]");
		} else {
			builder.append("  [" + chartPanel.getPeriodicite().getLabel() + "]");
		}
		
		return builder.toString();
	} // buildFrameTitle
	
} // classe InternalFrameTaskBar
