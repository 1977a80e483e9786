/*
 * Hosts the fundamental-analysis screen: a tabbed panel with a financial-data tab, a ratio-graph
 * tab and a ratios tab. The data tab shows the CompanyInfo of the stock picked in the stock list.
 * The constructor registers the panel with ContexteBourse. It also listens for selectedStock
 * changes, then calls showStock or clears the data tab, and subscribes to the download bus so that
 * onStocksLoaded reloads the current CompanyInfo and pushes it to the registered CompanyListener
 * objects. Each fan-out over the listener list catches and prints a failing listener's exception,
 * so the remaining listeners still run.
 */
package com.garverel.axialfinance.fundamentals;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.bourse.PlatformInfo;
import com.garverel.axialfinance.bourse.StockClassifier;
import com.garverel.axialfinance.downloads.DownloadEventBus;
import com.garverel.axialfinance.downloads.StockLoadCallback;
import com.garverel.axialfinance.commons.PreferencesStore;
import com.garverel.axialfinance.persistence.CompanyDao;
import com.garverel.axialfinance.fundamentals2.CompanyInfo;
import com.garverel.axialfinance.fundamentals2.CompanyListener;
import com.garverel.commun.i18n.Messages;
import com.garverel.stocksmanager.model.CompteAnnuel;
import com.garverel.stocksmanager.model.Stock;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;

public class FundamentalPanel2 extends JPanel implements StockLoadCallback
{
	public FundamentalPanel2()
	{
		analysisRepository = new CompanyDao();
		
		setLayout(new BorderLayout());
		setOpaque(false);

		ContexteBourse.setEcranAnalyseFondamentale(this);

		tabbedPane = new JTabbedPane();

		// Affichage des donnees financieres
		dataPanel = new FundamentalPanel();
		tabbedPane.addTab(Messages.getLocalizedString("lib.datafin"), dataPanel);
		
		// Affichage des graphiques
		FundamentalGraphPanel graphPanel = new FundamentalGraphPanel();
		tabbedPane.addTab("RatioGraphes", graphPanel);
				
		RatiosPanel p2 = new RatiosPanel();
		tabbedPane.addTab(Messages.getLocalizedString("lib.ratiostab"), p2);
		
		
		// Configuration a la sauvegarde
		tabbedPane.addChangeListener((ChangeEvent changeEvent) -> {
			// Stores the chosen tab under the ongletsecafo key on every change, including the
			// restore just below when it moves off the first tab.
			PreferencesStore.getInstance().getDataConfiguration().setProperty("ongletsecafo", tabbedPane.getSelectedIndex());
		});

		// Only three tabs exist, so a stored index of 3 or more falls back to the first tab.
		if (PreferencesStore.getInstance().getDataConfiguration().getInt("ongletsecafo", 0) < 3)
		{
			tabbedPane.setSelectedIndex(PreferencesStore.getInstance().getDataConfiguration().getInt("ongletsecafo", 0));
		}
		else
		{
			tabbedPane.setSelectedIndex(0);
		}

		dataPanel.addMouseMotionListener(new MouseMotionAdapter()
		{
			public void mouseMoved(MouseEvent event)
			{
				// setCursor here resolves to the enclosing panel, so moving over the data tab
				// resets the whole panel's cursor to the default.
				setCursor(Cursor.getDefaultCursor());
			}
		});

		add(tabbedPane, BorderLayout.CENTER);

		ContexteBourse.getPanelStocks().addPropertyChangeListener("selectedStock", (PropertyChangeEvent e) -> {
			Stock nouvelleValeur = (Stock) e.getNewValue();
			// In day-by-day mode, selection changes are ignored and the data tab keeps its current
			// content.
			if (!PlatformInfo.isDayByDay())
			{
				if ((nouvelleValeur != null) && (StockClassifier.isActionStock(nouvelleValeur)))
				{
					showStock(nouvelleValeur);
				}
				else
				{
					// A null selection, or a stock that StockClassifier does not class as an
					// action stock, empties the data tab instead of loading it.
					dataPanel.clearFields();
				}
			}
		});

		DownloadEventBus.getInstance().addListener(this);
	}
	
	public void addListener(CompanyListener listener)
	{
		// Inserting at index 0 means the most recently added listener is notified first.
		listeners.add(0, listener);
	}
	
	public void notifyAnnualUpdate(CompanyInfo info, CompteAnnuel compte, Object source)
	{
		for (CompanyListener listener : listeners)
		{
			try
			{
				// An exception from one listener is printed and the loop carries on with the next,
				// so one failing listener cannot block the others.
				listener.onAccounts(info, compte, source);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	
	public void notifyChange(Object source)
	{
		for (CompanyListener listener : listeners)
		{
			try
			{
				listener.onData(source);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	
	public void showStock(Stock stock)
	{
		currentAnalysis = analysisRepository.loadByStock(stock);
		// A stock with no stored CompanyInfo gets a fresh one for the current year, with closing
		// month 12, today's date and an empty note. It goes to the data tab, but this method does
		// not store it.
		if (currentAnalysis == null)
		{
			currentAnalysis = new CompanyInfo();
      Calendar c = Calendar.getInstance();
      c.setTime(new Date());
      int year = c.get(Calendar.YEAR);
		
			currentAnalysis.setStock(stock);
			currentAnalysis.setAnneeRef(year);
			currentAnalysis.setMoisCloture(12);
			currentAnalysis.setDateModif(new Date());
			currentAnalysis.setNota("");
		}

		dataPanel.setSociete(currentAnalysis);
	}

	public void selectTab(int index)
	{
		tabbedPane.setSelectedIndex(index);
	}
	
	@Override
	public void onStocksLoaded(Object source, List<Stock> updatedStocks)
	{
		if(currentAnalysis !=  null)
		{
			// Reloads from the repository for the same stock. Unlike showStock, a null result is
			// not replaced, so listeners can receive null; the same happens when no stock has ever
			// been shown.
			currentAnalysis = analysisRepository.loadByStock(this.currentAnalysis.getStock());
		}
		for(CompanyListener listener : listeners)
		{
			try
			{
				listener.onCompany(this.currentAnalysis);
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}
	}
	
	private CompanyDao analysisRepository;
	private JTabbedPane tabbedPane;
	private FundamentalPanel dataPanel;
	
	private List<CompanyListener> listeners = new ArrayList<>();
	/**
	 * Last CompanyInfo shown, set by showStock and refreshed by onStocksLoaded.
	 */
	private CompanyInfo currentAnalysis;
}
