/*
 * Holds the graphic screen's toolbar buttons and forwards their actions to a GraphEventListener.
 * The create methods build 25 by 25 icon-only buttons through createButton, each with a tooltip
 * and an action command. actionPerformed reads the stock selected in the stocks model and turns
 * the "graphe" and "news" commands into openGraph and openNews events. updateButtonStates uses
 * four button fields directly, so those buttons must exist before it is called.
 */
package com.garverel.axialfinance.graphiques;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.commons.display.Icons;
import com.garverel.commun.i18n.Messages;
import com.garverel.stocksmanager.model.Stock;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.logging.Logger;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JPanel;

public abstract class AbstractGraphToolBar  extends JPanel implements ActionListener
{
  protected GraphEventListener listener;
  
  protected JButton graphButton;
  
  protected JButton tabDynButton;
  
  protected JButton screenerButton;
  
  protected JButton palmaresButton;

  protected JButton tickFlowButton;

  protected JButton carnetTradeButton;

  protected JButton carnetHistoButton;
  
  protected JButton listTradeButton;
  
  protected JButton newsButton;
  
  protected FluxSwitchPanel switchPanel;

  /**
   * Shared by every button that createButton builds, so changing it resizes all of them.
   */
  protected Dimension buttonSize = new Dimension(25, 25);
  
  protected Logger logger = Logger.getLogger(getClass().getName());

    public void setListener(GraphEventListener listener)
    {
        this.listener = listener;
        // switchPanel must be built before this setter is called. Switching the flow always sends
        // toggleStreaming with a null event.
        switchPanel.setSwitchListener(e -> listener.toggleStreaming(null));
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        // The selected stock can be null. openGraph then falls back to the country index.
        Stock stock = ContexteBourse.getStocksModel().getSelectedStock();
        // Clicks before a listener is set are ignored. Commands other than "graphe" and "news",
        // such as "addtabdyn" or "carnetTable", do nothing in this method.
        if (listener != null) {
            if ("graphe".equals(e.getActionCommand())) {
                listener.openGraph(new GraphEvent(this, stock));
            }
            else if ("news".equals(e.getActionCommand())) {
                listener.openNews(new GraphEvent(this, stock));
            }
        }
    }

  protected JButton createGraphButton()
  {
    return createButton(Icons.twoToneIcon.getIcon(), null, Messages.getLocalizedString("menu.ecrangraph.addgraphe"), "graphe");
  }

  protected JButton createTabDynButton()
  {
    return createButton(Icons.watchlistIcon.getIcon(), null, Messages.getLocalizedString("menu.ecrangraph.tabdyn"), "addtabdyn");
  }

  protected JButton createScreenerButton()
  {
    return createButton(Icons.gaugeIcon.getIcon(), null, Messages.getLocalizedString("tip.open.screener"), "addscreener");
  }

  protected JButton createPalmaresButton()
  {
    return createButton(Icons.starIcon.getIcon(), null, Messages.getLocalizedString("tip.open.palmares"), "addpalmares");
  }

  protected JButton createTickFlowButton()
  {
    return createButton(Icons.bookIcon.getIcon(), null, Messages.getLocalizedString("tip.open.tickflow"), "addtickflow");
  }

    protected JButton createCarnetTradeButton()
    {
        return createButton(Icons.orderbookIcon.getIcon(), null, Messages.getLocalizedString("tip.carnet.trade.show"), "carnetTable");
    }

  protected JButton createCarnetHistoButton()
  {
    return createButton(Icons.sortIcon.getIcon(), null, Messages.getLocalizedString("tip.carnet.histo.show"), "carnetHisto");
  }

  protected JButton createListTradeButton()
  {
    return createButton(Icons.tradesIcon.getIcon(), null, Messages.getLocalizedString("tip.liste.trade.show"), "listeTrade");
  }

  protected JButton createNewsButton()
  {
    return createButton(Icons.colorSwatchIcon.getIcon(), null, Messages.getLocalizedString("tip.liste.news.show"), "news");
  }

  /**
   * Every create method passes a null label, so the buttons show only their icon, with the text in
   * the tooltip.
   */
  protected JButton createButton(Icon icon, String label, String tooltipText, String commandName)
  {
    JButton button = new JButton();
    button.setPreferredSize(buttonSize);
    button.setIcon(icon);
    button.setText(label);
    button.setToolTipText(tooltipText);
    button.setActionCommand(commandName);
    button.setOpaque(false);
    return button;
  }

  public void refreshButtons()
  {

  }

  public void updateButtonStates()
  {
    WorkspaceManager model = (WorkspaceManager) ContexteBourse.get("ecranModel");
    // Without a WorkspaceManager stored under "ecranModel" in the context, the buttons keep their
    // current state.
    if (model == null) {
      return;
    }
    // Only these four buttons depend on whether the workspace allows their frame type; the graph,
    // order book, trade list and news buttons are left as they are.
    tabDynButton.setEnabled(model.isFrameAllowed(FrameType.TABDYN));
    screenerButton.setEnabled(model.isFrameAllowed(FrameType.SCREENER));
    palmaresButton.setEnabled(model.isFrameAllowed(FrameType.PALMARES));
    tickFlowButton.setEnabled(model.isFrameAllowed(FrameType.TICKFLOW));
  }
}
