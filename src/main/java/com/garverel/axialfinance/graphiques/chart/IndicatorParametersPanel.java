/*
 * Lays out an indicator list, a title and a scrolling parameters panel taken from the component
 * manager. handleUpdate copies the chart type onto the selected pane, reloads the main indicators,
 * selects the first one and rewrites the title for that chart type.
 */
package com.garverel.axialfinance.graphiques.chart;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.commun.i18n.Messages;

import javax.swing.JScrollPane;
import javax.swing.UIManager;

import net.miginfocom.swing.MigLayout;

public class IndicatorParametersPanel extends IndicatorPanel2 {

	public IndicatorParametersPanel(BasePanel context) {

	    this.context = context;

		// One column that wraps after each component, with half a related gap between the title
		// and the parameters.
		setLayout(new MigLayout("ins 0, wrap", "[]", "[][]0.5r[]"));
		setOpaque(false);

		selectorPanel = new IndicatorListPanel();
		selectorPanel.setListener(this);

		parametersPanel = (GraphParametersPanel) ContexteBourse.getComponentManager()
				.getComponent("panel.parametrage");

		JScrollPane scrollPane = new JScrollPane(parametersPanel);
		scrollPane.getViewport().setBackground(UIManager.getColor("Table.background"));

		// Setting min, preferred and max to 300 by 170 fixes the list's size.
		add(selectorPanel, "width 300:300:300, height 170:170:170");
		add(titleLabel, "width 300:300:300, growx");
		add(scrollPane, "grow");
	}

	@Override
	public void handleUpdate(ChartMain graphModel) {
	    chartModel.getPanes().getSelectedPane().setChartType(graphModel.getChartType());
		indicators = chartModel.getPanes().getMainIndicators();
		selectorPanel.setIndicators(indicators);

		// Row 0 is selected only when the list has entries.
		if (!indicators.isEmpty()) {
			selectorPanel.selectRow(0);
		}

		selectorPanel.setMode(graphModel.getChartType());
		parametersPanel.showGraphState(graphModel);

        // For BASIC the title names the selected indicator, or is the bare prefix when none is
        // selected. Any other type puts the chart type's label in the title instead.
        if(graphModel.getChartType() == ChartType.BASIC) {
            if (selectedIndicator != null) {
                titleLabel.setText(Messages.getLocalizedString("lib.param.indic") + " " + selectedIndicator.getIndicator().getLabel() + " :");
            }
            else {
                titleLabel.setText(Messages.getLocalizedString("lib.param.indic"));
            }
        }
        else {
            titleLabel.setText(Messages.getLocalizedString("lib.param.indic") + " " + graphModel.getChartType().getLabel() + " :");
        }
	}

}
