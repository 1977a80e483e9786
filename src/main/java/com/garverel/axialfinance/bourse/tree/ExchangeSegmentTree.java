package com.garverel.axialfinance.bourse.tree;

import com.garverel.axialfinance.bourse.PlatformInfo;
import com.garverel.axialfinance.persistence.ExchangeRepository;
import com.garverel.axialfinance.persistence.SegmentCache;
import com.garverel.axialfinance.persistence.StockRepository;
import com.garverel.stocksmanager.model.Exchange;
import com.garverel.stocksmanager.model.Segment;
import com.garverel.stocksmanager.model.SegmentType;
import com.garverel.stocksmanager.model.Stock;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * Arbre des places boursières et des segments de cotes associés
 * 
 */
public class ExchangeSegmentTree extends JTree {
	private StockTable stockTable;

	public ExchangeSegmentTree(DefaultMutableTreeNode root, StockTable stockTable) {
		super(root);
		this.stockTable = stockTable;
		this.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		this.setShowsRootHandles(true);
		this.setRootVisible(false);
		this.setRowHeight(17);

		// The tree is filled before the root is expanded and before the listener is attached, so
		// building it triggers no stock loads.
		populate(root);

		// développer la racine de l'arbre
		expandPath(new TreePath(root.getPath()));

		addTreeSelectionListener(e -> {
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) getLastSelectedPathComponent();
			if (node == null) {
				return;
			}
			// Only leaves carry segments. Selecting an exchange node empties the stock table
			// rather than keeping the previous segment's stocks.
			if (node.isLeaf()) {
				onSegmentSelected(node.getUserObject());
			} else {
				// pas de segment sélectionné : la liste des stocks reste vide
				stockTable.setStocks(new ArrayList<>());
				stockTable.refresh();
			}
		});
	}

	/**
	 * Charger les places boursières et les segments de cotes associés
	 */
	private void populate(DefaultMutableTreeNode root) {
		setCellRenderer(new ExchangeTreeCellRenderer());
		// charger les places boursières
		List<Exchange> exchanges = ExchangeRepository.getInstance().getAllExchanges();
		// ordonner la liste par rapport à l'ordre attribué à la zone géographique
		exchanges.sort(Comparator.comparingInt(p -> p.getPays().getZoneGeo().getOrdre()));
		// place boursière
		for (Exchange exchange : exchanges) {
			DefaultMutableTreeNode exchangeNode = new DefaultMutableTreeNode(exchange);
			root.add(exchangeNode);
			// ajouter les segments de cote de la place boursière
			addSegments(exchangeNode, exchange);
		}
	}

	/** Ajouter les segments de cote de la place boursière */
	private void addSegments(DefaultMutableTreeNode exchangeNode, Exchange exchange) {
		// récupérer les segments de cote de la place boursière
		List<Segment> segments = SegmentCache.getInstance().getSegmentsByExchange(exchange.getId());
		// ajouter les segments de cote affichables
		for (Segment segment : segments) {
			// Segments with a negative id are never shown, even when their type is displayable.
			if (isDisplayedType(segment.getType()) && segment.getId() >= 0) {
				DefaultMutableTreeNode segmentNode = new DefaultMutableTreeNode(segment);
				exchangeNode.add(segmentNode);
			}
		}
	}


	/**
	 * Vérifier si le type de segment fait partie de ceux à afficher
	 */
	private boolean isDisplayedType(SegmentType type) {
		// On Platform builds only stocks, indices, trackers, warrants, certificates, turbos and
		// BSO are listed; on other builds every type is listed.
		if (PlatformInfo.isPlatform()) {
			return Arrays
					.asList(new SegmentType[] { SegmentType.ACT, SegmentType.IND, SegmentType.TRA, SegmentType.WAR,
							SegmentType.CER, SegmentType.TUR, SegmentType.BSO })
					.contains(type);
		} else {
			return true;
		}
	}

	/**
	 * Afficher les valeurs du segment sélectionné dans la table des valeurs du segment
	 * 
	 * @param object segment sélectionné
	 */
	private void onSegmentSelected(Object object) {
		// Exchange leaves, meaning exchanges with no displayable segment, carry an Exchange, and
		// selecting one changes nothing.
		if ( !(object instanceof Segment)) {
			return;
		}
		
		// charger les cotations du segment
		List<Stock> stocks = StockRepository.getInstance().findStocksBySegment((Segment) object);
		
		// afficher la liste des cotes du segment 
		stockTable.setStocks(stocks);
		stockTable.refresh();
	}
}
