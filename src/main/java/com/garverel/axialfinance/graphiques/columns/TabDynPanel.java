/*
 * Header panel for a dynamic tab. A west strip holds the link-group button, the chart switch, the
 * source combo and the options menu. A top info bar is shown only while the host chart is loaded.
 * Picking a combo entry sets the model's source type and source, reloads its stocks and reports
 * the stocks gained and lost to the ReorderListener. handleEvent keeps the combo in step with
 * personal-list changes, detaching the combo listener while the combo model is rebuilt.
 */
package com.garverel.axialfinance.graphiques.columns;

import com.garverel.axialfinance.actionsmarches.ListePerso;
import com.garverel.axialfinance.commons.PreferencesStore;
import com.garverel.axialfinance.commons.display.Icons;
import com.garverel.axialfinance.commons.display.PriceFormats;
import com.garverel.axialfinance.graphiques.MainActionListener;
import com.garverel.axialfinance.graphiques.SwitchFrameButton;
import com.garverel.axialfinance.graphiques.chart.GroupLinkButton;
import com.garverel.axialfinance.graphiques.streaming.StreamingController;
import com.garverel.axialfinance.portfolios.commons.Portfolio;
import com.garverel.commun.i18n.Messages;
import com.garverel.stocksmanager.model.Index;
import com.garverel.stocksmanager.model.Segment;
import com.garverel.stocksmanager.model.Stock;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

import org.apache.commons.configuration.Configuration;

public class TabDynPanel extends JPanel {

	protected DynamicTabFrame host;
	/**
	 * le modèle concerné
	 */
	protected DynamicTabModel model;

	/**
	 * frame liée et affichée
	 */
	protected MainActionListener chartPanel;
	/**
	 * listener notifié des différences entre anciennes et nouvelles listes d'actions
	 */
	protected ReorderListener changeListener;
	/**
	 * bouton de choix de l'activation de la synchro
	 */
	protected GroupLinkButton summaryWidget;
	/**
	 * listes déroulantes
	 */	
	protected MarketComboBox comboBox;
	/**
	 * panel "haut" contenant infos et controles
	 */
	protected JPanel topPanel;
	/**
	 * label contenant les infos de la bande
	 */
	private JLabel infoLabel;
	/**
	 * listener sur la liste 'combo' sélectionnée
	 */
	protected ActionListener comboListener;
	/**
	 * Read by updateInfoText for the two realtime ratios and for the flag that decides whether the
	 * label shows them.
	 */
	protected Configuration config = PreferencesStore.getInstance().getDataConfiguration();

	/**
	 * Logger of the class
	 */
	protected Logger log = Logger.getLogger(this.getClass().getName());

	
/**
 * 
 * @param host
 */
public TabDynPanel(DynamicTabFrame host) {
	super();
	
	this.host = host;
	this.model = this.host.getTab();
	// The header is built here but not added. refresh and updateVisibility attach it only once the
	// host reports the chart loaded.
	topPanel = buildHeader();

	setLayout(new BorderLayout());
	JPanel controlPanel = buildControls();
	add(controlPanel, BorderLayout.WEST);
}


/**
 * 
 * @param changeListener
 */
public void setChangeListener(ReorderListener changeListener) {
	this.changeListener = changeListener;
}
/**
 * 
 * @param chartPanel
 */
public void setChartPanel(MainActionListener chartPanel) {
	this.chartPanel = chartPanel;
}


	
/**
 * Each call registers a new ComboListener on the combo. The tab itself is refreshed only while
 * streaming is open.
 */
public void refresh() {
	//refresh la bande
	if (StreamingController.getInstance().isStreamingOpen())
		host.refreshTab();

	//refresh les combos
	addComboListener();

	// rendre la topBar visible
	if (host.isChartLoaded())
		add(topPanel, BorderLayout.CENTER);
	
	//refresh le bouton de controle par rapport au groupe
	if (summaryWidget!= null)
		summaryWidget.setGroup(model.getLinkGroup());
	}

/**
 * Adds the top bar while the chart is loaded, and removes it when the chart is ready or visible.
 * In any other state the layout is left as it is. The revalidate and repaint make the change show.
 */
public void updateVisibility() {
	if (host.isChartLoaded()) {
		add(topPanel, BorderLayout.CENTER);
	}

	else if (host.isChartReady()) {
		remove(topPanel);
	}

	else if (host.isChartVisible()) {
		remove(topPanel);
	}
	revalidate();
	repaint();
}

public void updateInfo() {
	updateInfoText();	

}

/**
 * listener liste deroulante
 */
protected void addComboListener() {
	comboListener = new ComboListener();

	comboBox.addActionListener(comboListener);
}

/**
 * listener liste déroulante
 */
private class ComboListener implements ActionListener {
	public void actionPerformed(ActionEvent e) {
		// Snapshot taken before the source changes, so onStocksChanged can compare it with the
		// reloaded list.
		List<Stock> oldList = new ArrayList<Stock>(model.getStocks());
		if (e.getSource() == comboBox) {
			Object src = comboBox.getSelectedItem();
			if (src instanceof Index) {
				Index index = (Index) comboBox.getSelectedItem();
				// Source type codes set in this chain: 0 personal list, 1 index, 2 segment, 3
				// portfolio.
				model.setSourceType(1);
				model.setSource(index);
			} else if (src instanceof ListePerso) {
				ListePerso list = (ListePerso) comboBox.getSelectedItem();
				model.setSourceType(0);
				model.setSource(list);
			} else if (src instanceof Segment) {
				Segment index = (Segment) comboBox.getSelectedItem();
				model.setSourceType(2);
				model.setSource(index);
			} else if (src instanceof Portfolio) {
				Portfolio list = (Portfolio) comboBox.getSelectedItem();
				model.setSourceType(3);
				model.setSource(list);
			} else {
				// An unknown item leaves the source untouched, but the stocks are still reloaded
				// and diffed below.
				log.warning("choix tabDynListComboBox inconnu : " + src);
			}
			onStocksChanged(oldList);
		}
	}
}

protected void onStocksChanged(List<Stock> oldList) {
	model.loadStocks();
	diffStocks(oldList, model.getStocks());

}

/**
 * compute difference between two stock lists and notify the listener with the
 * stocks found only in the first list and those found only in the second list
 */
protected void diffStocks(List<Stock> newl, List<Stock> oldl) {
	// Both sets compare by ID_COMPARATOR, so membership follows that comparator rather than
	// equals. Duplicates within a list collapse to one entry.
	Set<Stock> added = new TreeSet<Stock>(Stock.ID_COMPARATOR);
	Set<Stock> removed = new TreeSet<Stock>(Stock.ID_COMPARATOR);
	added.addAll(newl);
	removed.addAll(oldl);
	// Drops stocks common to both sets. With a first list A,B and a second B,C, added ends as {A}
	// and removed as {C}, and onReorder receives [A] then [C].
	for (Iterator<Stock> it = added.iterator(); it.hasNext();) {
		Stock item = it.next();
		if (removed.contains(item)) {
			it.remove();
			removed.remove(item);
		}
	}
	// With no listener set, the difference is computed but not reported.
	if (changeListener != null) {
		changeListener.onReorder(new ArrayList<Stock>(added), new ArrayList<Stock>(removed));
	}
}

/**
 * met à jour la liste déroulante selon l'évènement reçu
 */
public void handleEvent(ListePerso eventList, int eventType, Object eventObject) {
	// Codes 1 and 4 rebuild the combo model, codes 2 and 3 reselect the model's entry, and code 5
	// refreshes one list's entry. Other codes do nothing.
	switch (eventType) {
	case 1:
		// The listener is detached while rebuilding, so selection changes made by buildModel and
		// selectItem do not run ComboListener and reload the stocks.
		comboBox.removeActionListener(comboListener);
		comboBox.buildModel();
		comboBox.selectItem(model);
		comboBox.addActionListener(comboListener);
		break;
	case 2:
		if (eventList != null && eventList.equals(comboBox.getSelectedItem())) {
			comboBox.selectItem(model);
		}
		break;
	case 3:
		// pas concerne
		if (eventList != null && !eventList.equals(comboBox.getSelectedItem()))
			break;
		comboBox.selectItem(model);
		break;
	case 4:
		Object selectedPerso = comboBox.getSelectedItem();

		comboBox.removeActionListener(comboListener);
		comboBox.buildModel();
		comboBox.addActionListener(comboListener);

		if (selectedPerso instanceof ListePerso) {
			// If the selected personal list has the event list's id, the combo falls back to the
			// model's default entry. Otherwise the model's own entry is reselected.
			if (((ListePerso) selectedPerso).getId() == eventList.getId()) {
				comboBox.selectDefault(model);
			} else {
				comboBox.selectItem(model);
			}
		} else {
			comboBox.selectItem(model);
		}
		break;
	case 5:
		comboBox.refreshList(eventList);
		break;
	}

}

/*
 * constructs control panel
 */
protected JPanel buildControls() {
	// Four cells with 3-pixel gaps and no insets, one for each control added below.
	JPanel westPanel = new JPanel(new MigLayout("ins 0", "[]3[]3[]3[]"));
	westPanel.setOpaque(false);
	westPanel.setBorder(BorderFactory.createEmptyBorder(1,1,1,0));
	// synchro
	summaryWidget = new GroupLinkButton(model);
	
	//charts
	SwitchFrameButton chartWidget = new SwitchFrameButton(model,()->chartPanel);
	
	// combo
	comboBox = new MarketComboBox();
	// No combo listener exists yet at construction, so this first selection does not reload
	// stocks.
	comboBox.selectItem(model);

	westPanel.add(summaryWidget, "width :25:25, height :25:25");
	westPanel.add(chartWidget, "width :25:25, height :25:25");
	westPanel.add(comboBox, "width :100:160, height :22:22");
	westPanel.add(new StockOptionsMenuBar(host), "width :120:, height :22:22");

	return westPanel;

}

/**
 * @return
 */
private JPanel buildHeader() {
	JPanel topPanel = null;
	topPanel = new JPanel(new MigLayout("ins 1 0 0 0, fillx"));
	infoLabel = new JLabel();
	updateInfoText();
	final JButton btnMail = new JButton(Icons.mailIcon.getIcon());
	btnMail.setToolTipText(Messages.getLocalizedString("tip.tabdyn.param.volume"));
	btnMail.setMaximumSize(new Dimension(25, 25));
	btnMail.setMargin(new Insets(0, 0, 0, 0));
	// Each click builds a new volume alert dialog over the host's volume panel and shows it on the
	// host frame.
	btnMail.addActionListener(e -> {
		VolumeAlertPanelBuilder volumePanel = new VolumeAlertPanelBuilder(host.getVolumePanel());
		volumePanel.showDialog(host.getFrameHolder().getHostFrame());
	});

	topPanel.add(infoLabel,"right, pushx");
	topPanel.add(btnMail,"width 25!, height 25!");

	return topPanel;
}

private void updateInfoText() {
	// Defaults are 0.5 for the session and 0.2 for the opening. They are displayed only when
	// realtime.trieuse is true; otherwise the label is cleared.
	double seanceRatio = config.getDouble("realtime.seance.ratio", 0.5d);
	double openRatio = config.getDouble("realtime.open.ratio", 0.2d);

	if (config.getBoolean("realtime.trieuse", false)) {
		infoLabel.setText("(" + Messages.getLocalizedString("word.openR") + " "
				+ PriceFormats.getTwoToThreeDecimals().format(openRatio) + " - " + Messages
				.getLocalizedString("word.session") + " " + PriceFormats.getTwoToThreeDecimals().format(seanceRatio) +")");
	} else {
		infoLabel.setText("");
	}
}


}
