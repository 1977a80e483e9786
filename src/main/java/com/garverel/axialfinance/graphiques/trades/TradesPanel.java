/*
 * A frame that lists a stock's recent trades on a QuotePanel canvas, to which streaming events and
 * streaming state changes are passed on. The constructor registers the panel with the streaming
 * dispatcher and the font size notifier, and onAddDisplay removes those registrations. A change of
 * stock subscribes the new stock through StreamingController, updates the model and the canvas,
 * and fires a frame title event. With a null desktop no frame holder is created, so the frame
 * methods that check it do nothing.
 */
package com.garverel.axialfinance.graphiques.trades;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.bourse.FontSizeNotifier;
import com.garverel.axialfinance.commons.display.Icons;
import com.garverel.axialfinance.commons.display.StockDropListener;
import com.garverel.axialfinance.graphiques.BaseFrame;
import com.garverel.axialfinance.graphiques.DetachableFrame;
import com.garverel.axialfinance.graphiques.FrameModel;
import com.garverel.axialfinance.graphiques.FrameRequest;
import com.garverel.axialfinance.graphiques.StreamingDispatcher;
import com.garverel.axialfinance.graphiques.streaming.StreamingController;
import com.garverel.stocksmanager.model.Stock;
import com.garverel.streaming.Streaming;
import com.garverel.streaming.StreamingEvent;
import com.garverel.streaming.StreamingListener;
import com.garverel.streaming.StreamingState;
import com.garverel.streaming.StreamingStateListener;

import java.awt.dnd.DropTarget;
import java.beans.PropertyChangeEvent;

import javax.swing.JComponent;
import javax.swing.JDesktopPane;
import javax.swing.KeyStroke;

/**
 * A panel showing last trades list.
 */
public  class TradesPanel extends BaseFrame implements StreamingListener, StreamingStateListener
{

   protected TradeWindow model;
   private QuotePanel canvas;

   /**
    * Constructs this TradesPanel object.
    * 
    * @param theDesktop the desktop to which to insert the panel.
    * @param aModel the model of the panel, or null to create a new one
    */
   public TradesPanel(JDesktopPane theDesktop, TradeWindow aModel)
   {
      desktopPane = theDesktop;
      // With a null model, a new one is created for the stock currently selected in the stocks
      // model.
      if (aModel != null)
      {
         this.model = aModel;

      } else
      {
         model = new TradeWindow();
         model.setStock(ContexteBourse.getStocksModel().getSelectedStock());

      }
      stock = model.getStock();

   
      canvas = new QuotePanel(this);
      // Only a desktop gets a frame holder, restored at the model's saved location and size.
      if (theDesktop != null)
      {
         frameHolder = new DetachableFrame(this, desktopPane);
         frameHolder.setFrameSettings(model);
         frameHolder.setContentPanel(canvas);
         frameHolder.setFrameStyle(Icons.tradesIcon);
         frameHolder.restoreFrame(model.getLocation(), model.getSize());
      }
      canvas.setListener(this);
      // The DropTarget attaches itself to the canvas when it is constructed, so the instance need
      // not be kept.
      new DropTarget(canvas, new StockDropListener(this));
      // These three registrations are undone in onAddDisplay.
      StreamingDispatcher.getInstance().addEventListener(this);
      StreamingDispatcher.getInstance().addStateListener(this);
      FontSizeNotifier.getInstance().addListener(this);
   }

  
  @Override
   public FrameModel getFrameType()
   {
      return model;
   }

   @Override
   public JComponent getContentComponent()
   {
      return canvas;
   }

   public Stock getStock()
   {
      return stock;
   }


   @Override
   public void onSelectionChanged(boolean flag)
   {
      // Only floatable frames follow the selection in their visibility.
      if ((frameHolder != null) && (model.isFloatable()))
      {
         frameHolder.getHostFrame().setVisible(flag);
      }
   }

   @Override
   public void onRefresh()
   {
      if (frameHolder != null)
         frameHolder.disposeFrame();
   }



   @Override
   public void setProgress(float aValue)
   {
      // The progress value is applied to the canvas as its font ratio.
      canvas.applyFontRatio(aValue);
   }

   public void repaintCanvas()
   {
      canvas.repaint();
   }



@Override
public void onOpened() {
	// Opening subscribes the model's stock; closing unsubscribes its last tick.
	StreamingController.getInstance().subscribeChartStock(model
			.getStock());
}

@Override
public void onClosed() {
	StreamingController.getInstance().unsubscribeLastTick(model
			.getStock());
	
}

@Override
public void onFocusChanged(boolean focused) {
	canvas.setHeaderVisible(focused);
	
}

public void setStock(Stock stock)
{
		this.stock = stock;
		model.setStock(stock);
		
		// The old value "" differs from the title, so the event fires whenever the title is not
		// empty; PropertyChangeSupport drops events whose old and new values are equal and
		// non-null.
		PropertyChangeEvent pce = new PropertyChangeEvent(this, "frame.title",
				"", this.getTitle());
		changeSupport.firePropertyChange(pce);

		StreamingController.getInstance().subscribeChartStock(stock);

		canvas.setStock(stock);
	}

@Override
public void onAddChart(FrameRequest request) {
	// The current stock is unsubscribed before setStock subscribes the new one.
	StreamingController.getInstance().unsubscribeLastTick(
			stock);
	setStock(request.getStock());
	
}



@Override
public void onStockSelected(Stock stock) {
	// Link group 0 means the stock is changed in place; any other group sends a request tagged
	// with the group to the screen listener.
	if (model.getLinkGroup() == 0)
	{
		// this is a pannel not embedded within an other one
		FrameRequest frameRequest = new FrameRequest(this, stock);
		onAddChart(frameRequest);
	} else
	{
		// this panel is embedded within an other one, the screen listener handles the request
		FrameRequest frameRequest = new FrameRequest(this, model
				.getLinkGroup(), stock);
		ContexteBourse.getEcranListener().openFrame(frameRequest);

	}
	
}



@Override
public void processEvent(StreamingEvent se) {
	// Events may come in before the canvas is set, hence the null check.
	if (canvas != null)
		canvas.processEvent(se);	
}

@Override
public void onAddDisplay(FrameRequest request) {
	
	if (frameListener != null)  frameListener.onFrameClosed(request);
	StreamingDispatcher.getInstance().removeEventListener(this);
	StreamingDispatcher.getInstance().removeStateListener(this);
	FontSizeNotifier.getInstance().removeListener(this);
	
			
}



@Override
public void streamingStateChanged(Streaming streaming, StreamingState newState) {
	// Only the OPEN state reloads the trades, so the list is filled again after streaming opens.
	if (newState == StreamingState.OPEN)
		canvas.reloadTrades();		
}

@Override
protected void onLayoutChanged() {

	// Ctrl M is bound to a toolbar toggle action with argument 1 under the key
	// "listetradeAction1".
	layoutSettings.putKey(KeyStroke.getKeyStroke("ctrl M"), "listetradeAction1");
	layoutSettings.putAction("listetradeAction1", new ToolbarToggleAction(this,
			1));	
}

}
