/*
 * Edits a GraphIndicatorFormat. Four style choosers share one LineStyle and open popup menus that
 * report back through styleChanged. Two radio buttons and a scale check box choose where the
 * indicator is drawn. The position is written through setThickness as ALIGN_LEFT or ALIGN_RIGHT,
 * and the scale choice through setVisible. initFormat must run before any user action, because
 * every listener writes into graphOptions, which stays null until then.
 */
package com.garverel.axialfinance.trading.indicateurs;

import com.garverel.axialfinance.graphiques.commons.ChartType;
import com.garverel.axialfinance.graphiques.commons.GraphIndicatorFormat;
import com.garverel.axialfinance.graphiques.commons.LineStyle;
import com.garverel.axialfinance.graphiques.icons.ColorButton;
import com.garverel.axialfinance.graphiques.icons.ColorMenu;
import com.garverel.axialfinance.graphiques.icons.DashButton;
import com.garverel.axialfinance.graphiques.icons.DashMenu;
import com.garverel.axialfinance.graphiques.icons.FormButton;
import com.garverel.axialfinance.graphiques.icons.FormMenu;
import com.garverel.axialfinance.graphiques.icons.LineStyleIconLabel;
import com.garverel.axialfinance.graphiques.icons.LineStyleLabel;
import com.garverel.axialfinance.graphiques.icons.StyleListener;
import com.garverel.axialfinance.graphiques.icons.ThicknessMenu;
import com.garverel.commun.i18n.Messages;

import java.awt.Insets;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;

import net.miginfocom.swing.MigLayout;

public class PanelDisplayGraphics extends JPanel implements StyleListener {

	private GraphIndicatorFormat graphOptions;

	private JRadioButton mainGraphRadio = new JRadioButton(Messages.getLocalizedString("lib.maingraphe"));
	private JRadioButton secondGraphRadio;
	private JCheckBox scaleCheckBox;

	private FormButton styleChooser;
	private LineStyleLabel dotChooser;
	private LineStyleLabel thicknessChooser;
	private LineStyleLabel extraChooser;

	public PanelDisplayGraphics() {
		mainGraphRadio.setMargin(new Insets(0, 0, 0, 0));
		// The main-graph radio clears and disables the scale box and stores ALIGN_LEFT.
		// setSelected fires no action event, so the last listener resets the stored scale flag
		// itself.
		mainGraphRadio.addActionListener((e) -> scaleCheckBox.setSelected(false));
		mainGraphRadio.addActionListener((e) -> scaleCheckBox.setEnabled(secondGraphRadio.isSelected()));
		mainGraphRadio.addActionListener((e) -> {
			graphOptions.setThickness(
					mainGraphRadio.isSelected() ? GraphIndicatorFormat.ALIGN_LEFT : GraphIndicatorFormat.ALIGN_RIGHT);
		});
        mainGraphRadio.addActionListener((e) -> {
            graphOptions.setVisible(false);
        });

		secondGraphRadio = new JRadioButton(Messages.getLocalizedString("lib.secondgraphe"));
		secondGraphRadio.setMargin(new Insets(0, 0, 0, 0));
		secondGraphRadio.addActionListener((e) -> scaleCheckBox.setEnabled(secondGraphRadio.isSelected()));
		// Once the group has switched, mainGraphRadio is unselected, so this stores ALIGN_RIGHT.
		// The scale box becomes enabled and keeps its current state.
		secondGraphRadio.addActionListener((e) -> {
			graphOptions.setThickness(
					mainGraphRadio.isSelected() ? GraphIndicatorFormat.ALIGN_LEFT : GraphIndicatorFormat.ALIGN_RIGHT);
		});

		// The group lets at most one of the two positions be selected.
		final ButtonGroup bg = new ButtonGroup();
		bg.add(secondGraphRadio);
		bg.add(mainGraphRadio);

		scaleCheckBox = new JCheckBox(Messages.getLocalizedString("word.scale") + " %");
		// Writes the box state straight into the format's visible flag.
		scaleCheckBox.addActionListener((e) -> {
			graphOptions.setVisible(scaleCheckBox.isSelected());
		});
		scaleCheckBox.setMargin(new Insets(0, 0, 0, 0));

		// The four choosers share this LineStyle until initFormat passes the stored one through
		// styleChanged.
		LineStyle style = new LineStyle();

		styleChooser = new FormButton(style, 0, 50, 18);
		dotChooser = new ColorButton(style, 0, 27, 18);
		thicknessChooser = new LineStyleIconLabel(style, 0, 50, 18);
		extraChooser = new DashButton(style, 0, 50, 18);
		JPanel buttonBar = new JPanel(new MigLayout("ins 0, fill", "[]2[]2[]2[]"));
		buttonBar.add(styleChooser);
		buttonBar.add(dotChooser);
		buttonBar.add(thicknessChooser);
		buttonBar.add(extraChooser);
		setLayout(new MigLayout("wrap 1, ins 1r 0 0 0", "[]", "[][]0[]0[]"));
		add(new JLabel(Messages.getLocalizedString("word.style")), "gapleft 2u, split 2");
		add(buttonBar, "gapleft 4u");

		add(new JLabel(Messages.getLocalizedString("word.position") + " :"), "gapleft 2u");
		add(mainGraphRadio, "gapleft 3u");
		add(secondGraphRadio, "gapleft 3u, split 2");
        add(scaleCheckBox, "gapleft 2u");

	}

	public void initFormat(GraphIndicatorFormat graphOptions) {
		this.graphOptions = graphOptions;

		// Example: a format storing ALIGN_RIGHT selects the second-graph radio and enables the
		// scale box with its saved flag. A value equal to neither constant leaves both radios
		// unselected and the box disabled.
		secondGraphRadio.setSelected(graphOptions.getThickness() == GraphIndicatorFormat.ALIGN_RIGHT);
		mainGraphRadio.setSelected(graphOptions.getThickness() == GraphIndicatorFormat.ALIGN_LEFT);

		scaleCheckBox.setSelected(graphOptions.isVisible());
		scaleCheckBox.setEnabled(secondGraphRadio.isSelected());

		// Pushes the stored style into the choosers; src is null because no chooser started the
		// change.
		styleChanged(graphOptions.getLineStyle(), null);
	}


	@Override
	public void styleChanged(LineStyle style, LineStyleLabel src) {

		// update labels
		styleChooser.setStyle(style);
		// Popups are rebuilt on each change so that they match the current style. The color menu
		// appears only for forms that are not multi-color, and the thickness and dash menus only
		// when the form supports a line style. In the other cases an empty popup is set.
		styleChooser.setPopupMenu(new FormMenu(getSupportedStyles(), style, this, styleChooser));

		dotChooser.setStyle(style);
		dotChooser.setPopupMenu(!style.getForm().isMultiColor() ? new ColorMenu(style, this, dotChooser)
				: new JPopupMenu());

		thicknessChooser.setStyle(style);
		thicknessChooser.setPopupMenu(style.getForm().supportsLineStyle()
				? new ThicknessMenu(LineStyle.THICKNESS, style, this, thicknessChooser)
				: new JPopupMenu());

		extraChooser.setStyle(style);
		extraChooser.setPopupMenu(
				style.getForm().supportsLineStyle() ? new DashMenu(style, this, extraChooser) : new JPopupMenu());

		// The style is written last, so the format holds what the choosers now show.
		graphOptions.setLineStyle(style);
	}

	/**
	 * The ten chart types offered by the form menu.
	 */
	private ChartType[] getSupportedStyles() {
		return new ChartType[] { ChartType.LINE_UNI, ChartType.LINE_BI, ChartType.DOT_UNI,
				ChartType.HISTO_UNI, ChartType.HISTO_UNI_VAR_PRICE, ChartType.HISTO_BI_VAR_PRICE,
				ChartType.HISTO_BI_SIGN, ChartType.HISTO_BI_SIGN_VAR, ChartType.MOUNTAIN_UNI, ChartType.PEAK_AREA };
	}
}
