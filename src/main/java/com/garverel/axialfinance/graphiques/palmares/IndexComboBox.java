/*
 * Builds a grouped combo box of table sources: custom lists, optionally portfolios, then indices
 * under one header per exchange, with exchanges walked zone by zone. reloadItems assembles a fresh
 * DefaultComboBoxModel and installs it, and the constructors reach it through configure, so the
 * box is filled as soon as it exists. HeaderItem entries count as separators, so the parent class
 * skips them on selection and draws them with HeaderRenderer, while ItemRenderer indents the real
 * entries in the popup. selectFirstIndex, getFirstIndex and selectMatching search only the model
 * installed by the last reloadItems call.
 */
package com.garverel.axialfinance.graphiques.palmares;

import com.garverel.axialfinance.actionsmarches.ListePerso;
import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.bourse.ExchangeSegments;
import com.garverel.axialfinance.bourse.PlatformInfo;
import com.garverel.axialfinance.bourse.personlist.PersonComboModel;
import com.garverel.axialfinance.commons.display.BaseComboBox;
import com.garverel.axialfinance.persistence.ExchangeRepository;
import com.garverel.axialfinance.persistence.GeoZoneCache;
import com.garverel.axialfinance.persistence.IndexRepository;
import com.garverel.axialfinance.persistence.PortfolioDao;
import com.garverel.axialfinance.portfolios.commons.Portfolio;
import com.garverel.broker.portfolio.Portfolio2;
import com.garverel.commun.i18n.Messages;
import com.garverel.commun.ui.ComboListCellRenderer;
import com.garverel.stocksmanager.model.Exchange;
import com.garverel.stocksmanager.model.Index;
import com.garverel.stocksmanager.model.Segment;
import com.garverel.stocksmanager.model.ZoneGeo;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JList;

/**
 * Liste déroulante et groupée des sources pour les tableaux.
 * Affiche les listes personnalisées, les portefeuilles et les indices groupés
 * par zone et par bourse.
 */
public class IndexComboBox extends BaseComboBox {
	
	/**
	 * Set once at construction; reloadItems reads it on every reload to decide whether the
	 * portfolio section is added.
	 */
	private boolean includePortfolios;
	
	public IndexComboBox() {
		// Portfolio inclusion defaults to the value of PlatformInfo.isGlobal().
		this(PlatformInfo.isGlobal());
	}
	
	public IndexComboBox(boolean includePortfolios) {
		this.includePortfolios = includePortfolios;
		configure();
	}
	
	/** Applique le renderer d'en-têtes, le renderer d'éléments et charge les données. */
	protected void configure() {
		setHeaderRenderer(new HeaderRenderer());
		setRenderer(new ItemRenderer());
		// Forty visible rows lets the popup show many headers and indices before it needs to
		// scroll.
		setMaximumRowCount(40);
		
		reloadItems();
	}
	
	/** Ajoute les en-têtes de groupe aux éléments reconnus par la classe mère. */
	@Override
	protected boolean isSeparator(Object sel) {
		// Headers are section separators: the parent skips them on selection and draws them with
		// the header renderer.
		return super.isSeparator(sel) || sel instanceof HeaderItem;
	}
	
	public void reloadItems() {
		// A new model is built and swapped in at the end, so earlier entries and the current
		// selection are replaced, not merged.
		DefaultComboBoxModel model = new DefaultComboBoxModel();
		
		List<ListePerso> persos = PersonComboModel.create().getPersons();
		// The custom-list header is added only when at least one list exists, whereas the
		// portfolio header below is added even when findAll returns nothing.
		if(!persos.isEmpty()) {
			// insérer les listes personnalisées
			model.addElement(new HeaderItem(Messages.getLocalizedString("lib.listesperso")));
			for(ListePerso perso : persos) {
				model.addElement(perso);
			}
		}
		
		if(includePortfolios) {
			List<Portfolio2> ports = PortfolioDao.getInstance().findAll();
			// insérer les portefeuilles
			model.addElement(new HeaderItem(Messages.getLocalizedString("word.portofs")));
			for(Portfolio2 portfolio : ports) {
				model.addElement(portfolio);
			}
		}
		
		List<ZoneGeo> zones = new ArrayList<>(GeoZoneCache.getInstance().getZones());
		
		// Outside a French locale, the zone with code "AMN" is taken out of the copied zone list
		// and put back at position 0; the copy leaves the cache's own list unchanged.
		if(!"fr".equals(ContexteBourse.getLocale().getLanguage())) {
			// Placer la zone AMN en haut si langue non française
			ZoneGeo amn = null;
			Iterator<ZoneGeo> iter = zones.iterator();
			while(iter.hasNext()) {
				ZoneGeo zone = iter.next();
				if("AMN".equals(zone.getCode())) {
					amn = zone;
					iter.remove();
				}
			}
			if(amn != null) {
				zones.add(0,amn);
			}
		}
		
		// pour chaque zone
		for(ZoneGeo zone : zones) {
			// chercher les bourses de cette zone
			List<Exchange> exchs = ExchangeRepository.getInstance().getExchangesByZone(zone.getCode());
			// pour chaque bourse, chercher les indices
			for(Exchange exch : exchs) {
				// Exchanges whose segment type is not enabled are skipped, and a header is added
				// only for an exchange with at least one index, so no empty group appears.
				if(ExchangeSegments.isSegmentTypeIdEnabled(exch.getId())) {
					List<Index> indices = IndexRepository.getInstance().getIndicesByExchange(exch.getId());
					if(!indices.isEmpty()) {
						// The header shows the exchange name in the language of the current
						// locale.
						model.addElement(new HeaderItem(exch.getNom(ContexteBourse.getLocale().getLanguage())));
						for(Index idx : indices) {
							// Index id 35 is left out; its exchange header is still shown even if
							// 35 was that exchange's only index.
							if(idx.getId()==35) {
								// indice 35 exclu de la liste
							} else {
								model.addElement(idx);
							}
						}
					}
				}
			}
		}
		
		setModel(model);
	}
	
	public void selectFirstIndex() {
		ComboBoxModel model = getModel();
		// Scans in display order and selects the first Index or Segment; if there is none, the
		// selection is left unchanged.
		for(int i=0; i<model.getSize(); i++) {
			Object obj = model.getElementAt(i);
			if(obj instanceof Index || obj instanceof Segment) {
				setSelectedIndex(i);
				break;
			}
		}
	}
	
	/**
	 * Returns null when the model holds no Index, for example when no enabled exchange has
	 * indices.
	 */
	public Index getFirstIndex() {
		ComboBoxModel model = getModel();
		for(int i=0; i<model.getSize(); i++) {
			Object obj = model.getElementAt(i);
			if(obj instanceof Index) {
				return (Index)obj;
			}
		}
		return null;
	}
	
	/**
	 * Entries are matched by kind and id rather than by equals, so a separately loaded object with
	 * the same id selects the entry already in the model; portfolios are never matched, and with
	 * no match the selection stays as it was.
	 */
	public void selectMatching(Object other) {
		int size = getModel().getSize();
		for(int i=0; i<size; i++) {
			Object obj = getModel().getElementAt(i);
			if(obj instanceof Segment && other instanceof Segment) {
				Segment seg = (Segment)getModel().getElementAt(i);
				if(seg.getId()==((Segment)other).getId()) {
					setSelectedItem(seg);
					break;
				}
			} else if(obj instanceof Index && other instanceof Index) {
				Index idx = (Index)getModel().getElementAt(i);
				if(idx.getId()==((Index)other).getId()) {
					setSelectedItem(idx);
					break;
				}
			} else if(obj instanceof ListePerso && other instanceof ListePerso) {
				ListePerso perso = (ListePerso)getModel().getElementAt(i);
				if(perso.getId()==((ListePerso)other).getId()) {
					setSelectedItem(perso);
					break;
				}
			}
		}
	}
	
	/**
	 * Plain text entry used as a group title; isSeparator recognises it by its type.
	 */
	private static class HeaderItem {
		private String text;
		private HeaderItem(String text) {
			this.text = text;
		}
		public String getText() {
			return text;
		}
	}
	
	private static class HeaderRenderer extends ComboListCellRenderer {
		private static final Color HEADER_COLOR = new Color(49,49,115);
		private Font baseFont;
		private Font boldFont;
		
		@Override
		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
			// The header text goes to the parent with isSelected and cellHasFocus forced to false,
			// so a header is never drawn as highlighted.
			Component comp = super.getListCellRendererComponent(list, ((HeaderItem)value).getText(), index, false, false);
			comp.setForeground(HEADER_COLOR);
			Font font = comp.getFont();
			// The bold font, one point larger, is derived only when the list's font instance
			// changes and is reused on later calls.
			if(baseFont!=font) {
				baseFont = font;
				boldFont = font.deriveFont(Font.BOLD, font.getSize()+1);
			}
			comp.setFont(boldFont);
			return comp;
		}
	}
	
	private static class ItemRenderer extends ComboListCellRenderer  {
		  @Override
		  public Component getListCellRendererComponent(JList list, Object obj, int index, boolean isSelected, boolean cellHasFocus) {
			  String text = "";
			  if(obj instanceof ListePerso) {
				  text = ((ListePerso)obj).getNom();
			  } else if(obj instanceof Index) {
				  text = ((Index)obj).getNom();
			  } else if(obj instanceof Segment) {
				  Segment seg = (Segment)obj;
				  // An index of -1 means the closed combo is drawing its selected value, so a
				  // segment shows the exchange name plus the segment name there and only the
				  // segment name in the popup.
				  if(index!=-1) {
					  text = seg.getNom();
				  } else {
					  // nom du segment dans le combo closed
					  text = seg.getExchange().getNom() + " - " + seg.getNom();
				  }
			  } else if(obj instanceof Portfolio) {
				  text = ((Portfolio)obj).getNom();
			  }
			  
			  // Popup entries get three leading spaces so they sit indented under the headers,
			  // which are not indented.
			  if(index!=-1) {
				  text = "   "+text;
			  }
			  
			  return super.getListCellRendererComponent(list, text, index, isSelected, cellHasFocus);
		  }
	}
}
