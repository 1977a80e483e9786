package com.garverel.commun.ui.column;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.TableColumn;

import org.jdesktop.swingx.table.TableColumnExt;
import org.jdesktop.swingx.table.TableColumnModelExt;

/**
 * Gère la sérialisation et la désérialisation de la disposition des colonnes de {@link DataTable}
 * 
 * 
 */
class ColumnLayout {

	/**
	 * Réalise la sérialisation de la disposition des colonnes d'un {@link JXTable} (avec largeurs)
	 * 
	 * @param columnModel
	 *            Le modèle de colonnes à sauvegarder
	 * @return La description sérialisée de la disposition des colonnes
	 */
	public static String serialize(TableColumnModelExt columnModel) {
		return serialize(columnModel, true);
	}

	/**
	 * Réalise la sérialisation de la disposition des colonnes d'un {@link JXTable} (avec ou sans largeurs)
	 * 
	 * @param columnModel
	 *            Le modèle de colonnes à sauvegarder
	 * @param includeWidth
	 *            Faut il tenir compte des largeurs de colonnes ?
	 * @return La description sérialisée de la disposition des colonnes
	 */
	public static String serialize(TableColumnModelExt columnModel, boolean includeWidth) {
		// Format: "id|width;id|width" (e.g. "name|120;price|80"), or "id;id" without widths.
		StringBuilder layout = new StringBuilder();
		// false excludes hidden columns, so only visible columns are saved, in view order.
		List<TableColumn> columns = columnModel.getColumns(false);
		for (int colIndex = 0; colIndex < columns.size(); colIndex++) {
			// On récupère les propriétés de la colonne
			TableColumnExt column = (TableColumnExt) columns.get(colIndex);
			// L'identifiant (obligatoire)
			String identifier;
			// Identifiers may be plain strings or Column2 objects; anything else cannot be
			// serialized.
			if (column.getIdentifier() instanceof String)
				identifier = (String) column.getIdentifier();
			else if (column.getIdentifier() instanceof Column2)
				identifier = ((Column2<?>) column.getIdentifier()).getIdentifier();
			else
				throw new IllegalArgumentException(
						"Identifiant de la colonne " + column.getModelIndex() + " non valide : " + column.getIdentifier());
			layout.append(identifier);
			// La largeur (optionnelle)
			if (includeWidth) {
				layout.append("|").append(column.getWidth());
			}
			if (colIndex < columns.size() - 1)
				layout.append(";");
		}
		return layout.toString();
	}

	/**
	 * Lit la description sérialisée des colonnes et en extrait la disposition des colonnes
	 * 
	 * @param layoutText
	 *            Layout de colonnes sérialisé
	 * @return La liste des colonnes configurées
	 */
	public static List<Column2<?>> parse(String layoutText) {
		List<Column2<?>> mappings = new ArrayList<Column2<?>>();
		// Each entry is "id" or "id|width". A missing width gives -1. A non-numeric width throws
		// NumberFormatException.
		for (String part : layoutText.split(";")) {
			String identifier;
			int width = -1;
			if (part.contains("|")) {
				// The pipe is escaped because split takes a regular expression.
				String[] parts = part.split("\\|");
				identifier = parts[0];
				width = Integer.parseInt(parts[1]);
			} else {
				identifier = part;
			}
			// Returns bare columns carrying only an identifier and width, to be matched against
			// the real definitions.
			mappings.add(new Column2<>().setIdentifier(identifier).setWidth(width));
		}
		return mappings;
	}
}
