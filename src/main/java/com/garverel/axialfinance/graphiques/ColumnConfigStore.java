/*
 * Keeps a table frame's column layout and sort in its settings map, and the last layout for each
 * kind of table in preferences under prefix + ".config.colums". saveColumnConfig turns the visible
 * columns into "modelIndex|width" entries joined by ';'. For example, model 0 at width 80 and
 * model 3 at width 120 give "0|80;3|120". storeColumnConfig writes that string to both places.
 */
package com.garverel.axialfinance.graphiques;

import java.util.List;
import java.util.Map;

import javax.swing.table.TableColumn;

import org.jdesktop.swingx.table.DefaultTableColumnModelExt;

/**
 * Modèle d'une fenêtre à tableau : la disposition de ses colonnes et son tri sont gardés dans ses
 * réglages (persistés avec la frame), et la dernière disposition de chaque sorte de tableau dans les
 * préférences.
 */
public class ColumnConfigStore extends FrameModel {

	private static final String CONFIG_COL = "config.col";
	private static final String SORT_COL = "sort.col";
	private static final String SORT_ASC = "sort.asc";

	public void setFrameType(FrameType type) {
		setType(type);
	}

	public Map<String, Object> getValues() {
		return settings;
	}

	public boolean getBoolean(String key) {
		return getBooleanSetting(key);
	}

	public String getColumnConfig() {
		return (String) settings.get(CONFIG_COL);
	}

	public String loadColumnConfig(String prefix) {
		return config.getString(prefix + ".config.colums", null);
	}

	public void storeColumnConfig(String prefix, String columns) {
		settings.put(CONFIG_COL, columns);
		config.setProperty(prefix + ".config.colums", columns);
	}

	public void saveColumnConfig(String prefix, DefaultTableColumnModelExt columnModel) {
		StringBuilder sb = new StringBuilder();
		// With false, SwingX getColumns leaves hidden columns out, so they are not saved.
		List<TableColumn> columns = columnModel.getColumns(false);
		for (TableColumn column : columns) {
			if (sb.length() > 0) {
				sb.append(';');
			}
			sb.append(column.getModelIndex()).append('|').append(column.getWidth());
		}
		storeColumnConfig(prefix, sb.toString());
	}

	public int getDefaultSortColumn() {
		return 0;
	}

	public int getSortColumn() {
		Object value = settings.get(SORT_COL);
		// The sort column is kept as a string. When it is absent, getDefaultSortColumn (0) is
		// used. A non-numeric value makes parseInt throw NumberFormatException.
		return value != null ? Integer.parseInt((String) value) : getDefaultSortColumn();
	}

	public void setSortColumn(int column) {
		settings.put(SORT_COL, String.valueOf(column));
	}

	public boolean isSortAscending() {
		// When nothing is stored, the sort defaults to ascending.
		return getBooleanSetting(SORT_ASC, true);
	}

	public void setSortAscending(boolean ascending) {
		setBooleanSetting(SORT_ASC, ascending);
	}
}
