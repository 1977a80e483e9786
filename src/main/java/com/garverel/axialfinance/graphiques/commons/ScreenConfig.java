package com.garverel.axialfinance.graphiques.commons;

import com.garverel.axialfinance.graphiques.FrameModel;
import com.garverel.axialfinance.graphiques.FrameType;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

/**
 * Espace de travail : son identifiant, son nom, son rang dans la liste des espaces, et les modèles
 * des fenêtres qu'il contient.
 */
public class ScreenConfig {

	private static final Logger logger = Logger.getLogger(ScreenConfig.class.getName());

	private int index;
	private String name = "";
	private int rows;
	private final List<FrameModel> items = new ArrayList<FrameModel>();

	public ScreenConfig(int index) {
		this.index = index;
	}

	/**
	 * Copie l'espace de travail ; les modèles des fenêtres sont partagés avec l'original.
	 */
	public ScreenConfig(ScreenConfig source) {
		this.index = source.index;
		this.name = source.name;
		this.rows = source.rows;
		// The copy gets its own list, so adding or removing frames in it leaves the source's list
		// as it was.
		this.items.addAll(source.items);
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/** Rang de l'espace dans la liste des espaces de travail. */
	public int getRows() {
		return rows;
	}

	public void setRows(int rows) {
		this.rows = rows;
	}

	public List<FrameModel> getItems() {
		// The live list is returned; changes made through it bypass addItem and removeItem.
		return items;
	}

	public List<FrameModel> getItemsByType(FrameType type) {
		List<FrameModel> result = new ArrayList<FrameModel>();
		for (FrameModel item : items) {
			if (item.getType() == type) {
				result.add(item);
			}
		}
		return result;
	}

	public void addItem(FrameModel item) {
		items.add(item);
	}

	public void removeItem(FrameModel item) {
		// Removes only the first element equal to item; the list accepts the same model more than
		// once.
		items.remove(item);
	}

	/** Journalise le contenu de l'espace de travail. */
	public void dump() {
		for (FrameModel item : items) {
			logger.info("  " + item.getType() + " #" + item.getId());
		}
	}

	@Override
	public String toString() {
		// Shows the name, which is empty by default, not the index.
		return name;
	}
}
