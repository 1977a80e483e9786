/*
 * Handles mouse input on the Forex performance graph on top of GraphPanel. The constructor
 * installs the Forex legend painter, the tooltip and the portfolio overlay. toggleIndicatorDialog
 * opens or closes the settings popup of the indicator selected in that legend.
 * findIndicatorUnderMouse hit-tests the indicator curves at the hovered bar and updates their
 * selected flags. showPopupMenu picks a context menu from the selected drawing object, and
 * filterIndicators keeps every indicator.
 */
package com.garverel.axialfinance.graphiques.forex;

import com.garverel.axialfinance.graphiques.chart.BaseChartPanel;
import com.garverel.axialfinance.graphiques.drawing.ChartTooltip;
import com.garverel.axialfinance.graphiques.chart.GraphPanel;
import com.garverel.axialfinance.graphiques.chart.GraphPopupMenu;
import com.garverel.axialfinance.graphiques.chart.IndicatorSettingsPopup;
import com.garverel.axialfinance.graphiques.chart.PortfolioOverlay;
import com.garverel.axialfinance.graphiques.chart.RedrawMode;
import com.garverel.axialfinance.graphiques.indicators.IndicatorWrapper;
import com.garverel.commons.Tick;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Classe pour la gestion evenementiels des mouvements de la souris sur le graphique.<br>
 * Certaines methodes sont ici redefinies, notamment pour le menu contextuel.
 */

public class GraphMouseHandler extends GraphPanel {

	/** indicateur selectionne. */
	private IndicatorWrapper selectedSeries;

    public GraphMouseHandler(BaseChartPanel chartPanel) {
        super(chartPanel);
        
        // IndexLegendPainter labels entries by MetaIndex name; toggleIndicatorDialog reads the
        // selected indicator and entry from this drawingTool.
        drawingTool = new IndexLegendPainter(chartPanel);
        priceLine = new ChartTooltip(chartPanel);
        drawHelper = new PortfolioOverlay(chartPanel); 
    }

    
	@Override
	public void mouseMoved(MouseEvent e) {
		super.mouseMoved(e);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void mousePressed(MouseEvent event) {

		super.mousePressed(event);		

		// Equality with BUTTON1_MASK holds only for a bare left click: a held Shift, Ctrl or Alt
		// adds bits to the mask and makes it false.
		boolean leftClick = event.getModifiers() == InputEvent.BUTTON1_MASK;  
		if (leftClick && event.getClickCount() >= 1 && selectedSeries != null) {
		}
	}
	
	@Override
	protected void toggleIndicatorDialog() {
		
		// Fermeture de la fenetre si ouverte + recuperation de l'indicateur affiche.
		IndicatorWrapper openedIndicator = null;
		// isDisplayable() turns false once the window is disposed, so a dialog closed by its own
		// window button counts as not open here.
		if (indicatorDialog != null && indicatorDialog.getWindow().isDisplayable()) {
			openedIndicator = indicatorDialog.getIndicator();
			indicatorDialog.getWindow().dispose();
			indicatorDialog = null;
		}
		
		// Affichage de la fenetre si elle n'etait pas deja ouverte pour cet indicateur.
		if (openedIndicator != drawingTool.getSelectedIndicator()) {
			indicatorDialog = new IndicatorSettingsPopup(controller, drawingTool.getSelectedIndicator(), drawingTool.getSelectedEntry());
			indicatorDialog.show();
		}
	}

	
    private IndicatorWrapper findIndicatorUnderMouse(MouseEvent event) {

        // Pas de recherche si la souris est hors de la zone de trace.
    	int paneHeight = chartState.getAvailableHeight();
    	// The horizontal tolerance is half a bar, truncated; for example, a bar width of 9.0 gives
    	// 4 pixels. The vertical tolerance is a fixed 5 pixels.
    	int hoverWidth = (int)(chartState.getScale().getBarWidth() / 2.0);
    	int hoverHeight = 5;
    	if (!(mouseY > 0 && mouseY <= paneHeight - chartState.getFontMargin() 
    	   && mouseX > 0 && mouseX < controller.getChartArea().getWidth())) {
    		return null;
    	}
    	
        IndicatorWrapper selectedIndicator = null;

        try {
            // The x position, minus the scale's left margin, is turned into a bar index. That same
            // index is then looked up in the first series list of every indicator.
            int ti = com.garverel.axialfinance.graphiques.commons.PointMapper.toIndex(chartState, mouseX - chartState.getScale().getLeftMargin());
			Tick clostPoint;
                        
            // Each visited indicator's selected flag is rewritten, so at most one of them ends up
            // selected. The loop stops at the first hit, leaving the flags of later indicators
            // unchanged.
            for (IndicatorWrapper iser : chartState.getPanes().getGroups().getIndicators()) {
            	List<Tick> series = iser.getSeriesLists()[0];
                // Series shorter than the index have no point at that bar and are skipped without
                // touching their flag.
                if (series.size() > ti) {
                    clostPoint = series.get(ti);
                    int tx = com.garverel.axialfinance.graphiques.commons.PointMapper.xOf(chartState, 
                    	clostPoint.getDate(), 0.0, chartState.getPeriodicite());
                    // The hit test compares the event position with the screen point of the close
                    // at that bar.
                    int ty = (int) Math.round(chartState.getRenderer().yOf(clostPoint.getClose()));

                    boolean isOnPoint = Math.abs(event.getX() - tx) <= hoverWidth && Math.abs(event.getY() - ty) <= hoverHeight;
                    boolean wasSelected = iser.isSelected();
                    iser.setSelected(isOnPoint ? true : false);

                    // The redraw listener is touched only when an indicator's state actually
                    // flips, not on every mouse move over the same point.
                    if (wasSelected != isOnPoint) {
                        redrawListener.setMode(RedrawMode.NONE);
                    }

                    if (isOnPoint) { 
                    	selectedIndicator = iser;
                        break; 
                    }
                }
            }

        } catch (IndexOutOfBoundsException ex) {
        	// An index that the mapping or the series lookup cannot serve gives no selection
        	// instead of an exception.
        	return null;
        }

        return selectedIndicator;
    }

    /**
     * Les barres du graphe ne portent que les dates : les courbes des indices de devise fixent
     * l'echelle des pourcentages, que la regle reprend ensuite (MainGraphPanel.drawIndicators).
     */
    @Override
    protected List<IndicatorWrapper> filterIndicators(Collection<IndicatorWrapper> input) {
        // Returns a new list holding every input indicator in the collection's iteration order, so
        // none is filtered out.
        return new ArrayList<>(input);
    }

    @Override
    protected void showPopupMenu(MouseEvent event) {
		// With no selected object, a popup trigger opens the Forex context menu at the click
		// point. With a selected object, the menu depends on the object's type code.
		if (selectedObject == null && event.isPopupTrigger()) {
			new ForexContextMenu(controller, new Point(event.getX(), event.getY())).show(event.getComponent(), event.getX(), event.getY());
		} else if (selectedObject != null && event.isPopupTrigger()) {
			if (selectedObject.getType() == 51) {
			} else if (selectedObject.getType() == 41) {    			
				// Objects of type 41 get the generic GraphPopupMenu; types other than 41 and 51
				// get the delete/modify/duplicate menu wired to graphListener.
				new GraphPopupMenu(controller, selectedObject).show(event.getComponent(), event.getX(), event.getY());
			} else {    			
				ObjectPopupMenu popup = new ObjectPopupMenu(controller, selectedObject);  
				popup.setChartListener(graphListener);
				popup.show(event.getComponent(), event.getX(), event.getY());
			}
			// The cursor goes back to default in every selected-object branch, type 51 included.
			this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		}
	}
	
}
