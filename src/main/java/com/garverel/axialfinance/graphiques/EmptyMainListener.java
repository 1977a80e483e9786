/*
 * A JPanel that implements GraphEventListener with empty methods, so each event it receives is
 * ignored: no window opens or closes, nothing is redrawn and no stock link changes. It can stand
 * wherever a listener is required but no reaction is wanted.
 */
package com.garverel.axialfinance.graphiques;

import javax.swing.JPanel;

public class EmptyMainListener extends JPanel implements GraphEventListener {

	/**
	 * The event is never read, so its source and payload may be anything.
	 */
	@Override
	public void openGraph(GraphEvent ev) {
	}

	@Override
	public void openGrid(GraphEvent ev) {
	}
	
	@Override
	public void closeGraph(GraphEvent ev) {
	}

	@Override
	public void closeGrid(GraphEvent ev) {
	}

	@Override
	public void redrawGraphs(GraphEvent ev) {
	}

	/**
	 * Unlike the other callbacks this one takes no event.
	 */
	@Override
	public void refreshAllGraphs() {
	}

	@Override
	public void openTabDyn(GraphEvent ev) {
	}

	@Override
	public void closeTabDyn(GraphEvent ev) {
	}

	@Override
	public void openScreener(GraphEvent ev) {
	}

	@Override
	public void closeScreener(GraphEvent ev) {
	}

	@Override
	public void openPalmares(GraphEvent ev) {
	}

	@Override
	public void closePalmares(GraphEvent ev) {
	}

	@Override
	public void openCarnetTrade(GraphEvent ev) {
	}

	@Override
	public void closeCarnetTrade(GraphEvent ev) {
	}

	@Override
	public void openCarnetHisto(GraphEvent ev) {
	}

	public void handleEvent37() {
	}

	@Override
	public void closeCarnetHisto(GraphEvent ev) {
	}		
	
	@Override
	public void openTrades(GraphEvent ev) {
	}
	
	@Override
	public void closeTrades(GraphEvent ev) {
	}

    @Override
    public void openTickflow(GraphEvent e) {
    }

	@Override
	public void closeTickflow(GraphEvent ev) {
	}
	
	@Override
	public void openForexPerformance(GraphEvent ev) {
    }

	@Override
	public void closeForexPerformance(GraphEvent ev) {
	}
		@Override
	public void openNews(GraphEvent ev) {
	}
	
	@Override
	public void closeNews(GraphEvent ev) {
	}

	@Override
	public void removeNewsFeed(GraphEvent ev) {
	}

	@Override
	public void openTradingPortfolio(GraphEvent ev) {
	}
	
	@Override
	public void changeLinkedStock(GraphEvent ev) {
	}
	
	/**
	 * Streaming toggles are ignored too, so the streaming state does not change through this
	 * listener.
	 */
	@Override
	public void toggleStreaming(GraphEvent ev) {
	}

	@Override
	public void frameIconified(GraphEvent e) {
	}

	@Override
	public void frameDeiconified(GraphEvent ev) {
	}

	@Override
	public void handleEvent31(GraphEvent e) {
	}

	@Override
	public void handleEvent32(GraphEvent ev) {
	}

	@Override
	public void handleEvent33(GraphEvent ev) {
	}

	@Override
	public void handleEvent34(GraphEvent ev) {
	}

	@Override
	public void handleEvent35(GraphEvent e) {
	}

	@Override
	public void handleEvent36(GraphEvent ev) {
	}
	

}
