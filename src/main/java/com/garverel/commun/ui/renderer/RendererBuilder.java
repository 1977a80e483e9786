package com.garverel.commun.ui.renderer;

import com.garverel.commun.ui.column.DataTable;
import com.garverel.commun.ui.column.DataTableModel;

import java.awt.Color;
import java.awt.Component;
import java.text.Format;
import java.util.function.Function;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * Constructeur de renderer personnalisé (formatage, coloration, etc) pour les colonnes
 * 
 * @param <E>
 *            Type des items à considérer
 */
public class RendererBuilder<E> {

	/** Force d'alignement du texte */
	private int alignment;

	/** Taille de la police (ignorée si nulle) */
	private float fontSize;

	/**
	 * Fournisseur des valeurs de style de la police de caractères
	 */
	private Function<CellContext<E>, Integer> fontStyle;

	/** Fournisseur des valeurs de la couleur du texte */
	private Function<CellContext<E>, Color> foregroundColor;

	/** Fournisseur des valeurs de la couleur de fond */
	private Function<CellContext<E>, Color> backgroundColor;

	/** Formateur des objets à afficher */
	private Function<CellContext<E>, Format> formatter;

	/** Drapeau indiquant si l'objet de la ligne doit être placé dans le contexte de la cellule */
	private boolean useRowData;

	/** Drapeau indiquant que l'on montre le focus quand une ligne est sélectionnée */
	private boolean showFocus = true;

	/** Construction régulière */
	public RendererBuilder() {
	}

	/** Définition de la force d'alignement du texte (CENTER, LEFT, RIGHT, etc) */
	public RendererBuilder<E> setAlignment(int alignment) {
		this.alignment = alignment;
		return this;
	}

	/** Définition de la taille de police (ignorée si elle n'est pas positive) */
	public RendererBuilder<E> setFontSize(float fontSize) {
		// A value of zero or less leaves the current size unchanged, so it cannot clear an earlier
		// size.
		if (fontSize > 0)
			this.fontSize = fontSize;
		return this;
	}

	/** Définition du style de police */
	public RendererBuilder<E> setFontStyle(Function<CellContext<E>, Integer> fontStyle) {
		this.fontStyle = fontStyle;
		return this;
	}

	/** Définition du formateur à utiliser */
	public RendererBuilder<E> setFormatter(Function<CellContext<E>, Format> formatter) {
		this.formatter = formatter;
		return this;
	}

	/** Définition de la fonction de calcul (row,item)=>couleur des caractères pour la colonne */
	public RendererBuilder<E> setForegroundColor(Function<CellContext<E>, Color> foregroundColor) {
		this.foregroundColor = foregroundColor;
		return this;
	}

	/** Définition de la fonction de calcul (row,item)=>couleur du fond de la cellule */
	public RendererBuilder<E> setBackgroundColor(Function<CellContext<E>, Color> backgroundColor) {
		this.backgroundColor = backgroundColor;
		return this;
	}

	/** Positionne une couleur fixe du texte (sans changement avec le contenu de la cellule) */
	public RendererBuilder<E> setFixedForeground(Color color) {
		foregroundColor = cell -> color;
		return this;
	}

	/** Indique si l'objet de la ligne doit être placé dans le contexte de la cellule */
	public RendererBuilder<E> setUseRowData(boolean useRowData) {
		this.useRowData = useRowData;
		return this;
	}

	/**
	 * Doit on montrer le focus quand une ligne est sélectionnée ?
	 * 
	 * @param showFocus
	 *            Valeur de l'option d'affichage du focus
	 * @return this
	 */
	public RendererBuilder<E> setShowFocus(boolean showFocus) {
		this.showFocus = showFocus;
		return this;
	}

	/** Fabrication du TableCellRenderer associé aux options du constructeur */
	public TableCellRenderer createRenderer() {
		return new BaseRenderer() {
			@Override
			public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int col) {
				resetStyle();
				// With showFocus false, the focus border is never drawn and the context always
				// reports no focus.
				hasFocus &= showFocus;
				CellContext<E> cell = new CellContext<>(row, col, value, isSelected, hasFocus);
				// The view row is converted to a model row so the right item is found after
				// sorting or filtering.
				if (useRowData && table instanceof DataTable)
					cell.item = ((DataTableModel<E>) table.getModel()).getRows().get(table.convertRowIndexToModel(row));
				Object formattedValue = value;
				if (formatter != null && value != null) {
					// NaN is shown as an empty cell instead of going through the formatter.
					if (value instanceof Double && ((Double) value).isNaN()) {
						formattedValue = null;
					} else {
						try {
							// If formatting fails, the raw value is displayed and the error is
							// printed.
							formattedValue = formatter.apply(cell).format(value);
						} catch (Exception ex) {
							System.out.println("Echec de formattage de la cellule (" + row + "," + col + ") contenant '" + value + "' : " + ex.getMessage());
						}
					}
				}
				Component component = super.getTableCellRendererComponent(table, formattedValue, isSelected, hasFocus, row, col);
				// Booleans switch to the table's checkbox renderer. The settings below then apply
				// to that component.
				if (value instanceof Boolean)
					component = table.getDefaultRenderer(Boolean.class).getTableCellRendererComponent(table, value, isSelected, hasFocus, row, col);
				if (component instanceof JLabel) {
					((JLabel) component).setHorizontalAlignment(alignment);
					// Icons replace the text so the label does not show the icon's toString.
					if (value instanceof Icon) {
						((JLabel) component).setText(null);
						((JLabel) component).setIcon((Icon) value);
					}
				}
				// The font is derived only when the size differs, to avoid creating a new font on
				// every cell.
				if (fontSize > 0 && component.getFont().getSize2D() != fontSize)
					component.setFont(component.getFont().deriveFont(fontSize));
				if (fontStyle != null) {
					// A provider returning null fails on unboxing.
					int style = fontStyle.apply(cell);
					if (component.getFont().getStyle() != style)
						component.setFont(component.getFont().deriveFont(style));
				}
				if (backgroundColor != null) {
					Color color = backgroundColor.apply(cell);
					// A null colour leaves what the delegate set, such as the selection colours.
					if (color != null)
						component.setBackground(color);
				}
				if (foregroundColor != null) {
					Color color = foregroundColor.apply(cell);
					if (color != null)
						component.setForeground(color);
				}
				return component;
			}
		};
	}
}
