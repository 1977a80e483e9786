/*
 * Abstract base for the main tabbed pane. It reports which of the shared screens from
 * ContexteBourse is showing and selects one, comparing by object identity. It also offers empty
 * hooks and a canClose default of false for subclasses to override.
 */
package com.garverel.axialfinance.bourse;

import com.garverel.axialfinance.commons.display.LazyIcon;
import com.garverel.axialfinance.commons.icons.LightbulbIcon;
import com.garverel.axialfinance.commons.icons.NetworkIcon;
import com.garverel.axialfinance.commons.icons.ReportIcon;
import com.garverel.stocksmanager.model.Stock;

import java.awt.Color;
import java.util.logging.Logger;

import javax.swing.Icon;
import javax.swing.JTabbedPane;

public abstract class MainTabbedPane2 extends JTabbedPane {

  protected Icon paletteIcon =
      new LazyIcon(() -> new LightbulbIcon(24, 20, Color.DARK_GRAY)).getIcon();
  protected Icon portfolioIcon = new LazyIcon(() -> new ReportIcon(26, 20)).getIcon();
  protected Icon labIcon = new LazyIcon(() -> new NetworkIcon(24, 20, Color.DARK_GRAY)).getIcon();

  protected Logger logger = Logger.getLogger(this.getClass().getName());

  public boolean isPortfolioSelected() {
    // The comparison is by identity: the result is true only when the selected tab component is
    // the very screen instance held by ContexteBourse.
    return (getSelectedComponent() == ContexteBourse.getEcranPortfolio());
  }

  public boolean isFundamentalSelected() {
    return (getSelectedComponent() == ContexteBourse.getEcranAnalyseFondamentale());
  }

  public boolean isChartsSelected() {
    return (getSelectedComponent() == ContexteBourse.getEcranGraphiques());
  }

  public boolean isTradingAidSelected() {
    return (getSelectedComponent() == ContexteBourse.getEcranAideTrading());
  }

  public void selectFundamental() {
    // This relies on the screen having been added as a tab, since JTabbedPane rejects a component
    // it does not hold.
    setSelectedComponent(ContexteBourse.getEcranAnalyseFondamentale());
  }

  public void selectTradingAid() {
    setSelectedComponent(ContexteBourse.getEcranAideTrading());
  }

  public void selectPortfolio() {
    setSelectedComponent(ContexteBourse.getEcranPortfolio());
  }

  public void selectCharts() {
    setSelectedComponent((ContexteBourse.getEcranGraphiques()));
  }

  /**
   * These hooks are empty, and subclasses add behaviour for when the pane is shown or the current
   * stock changes.
   */
  public void onShow() {}

  public void onStockChanged(Stock stock) {}

  public boolean canClose() {
    return false;
  }
}
