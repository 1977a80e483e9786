package com.garverel.axialfinance.portfolios;

/**
 * Onglet des portefeuilles (onglet.main.gp) : le panneau du portefeuille sélectionné, avec sa barre
 * de menus (ordres, affichage, paramètres, exportations, aide) au-dessus.
 */
public class PortfolioScreen extends PortfolioPanel
{
 private final PortfolioMenuBar menuBar;

 public PortfolioScreen()
 {
  super();
  menuBar = new PortfolioMenuBar(this);
  add(menuBar, "dock north");
  // Sets the order menu for the initial state; later selection changes reach it through
  // refreshSelection.
  menuBar.refreshOrderMenu();
 }

 /**
  * Recharge la liste des portefeuilles et affiche celui de la session précédente (préférence
  * "portofolio"). Appelé une fois, à la restauration de la session.
  */
 public void restore()
 {
  reload(false);
 }

 // les opérations du portefeuille ont changé en base (division de titres...) : relecture
 public void refreshPortfolios()
 {
  // The cast decides which notify overload receives the null.
  notify((Object) null);
 }

 // le menu "Ordre" suit la position sélectionnée
 @Override
 protected void refreshSelection()
 {
  super.refreshSelection();
  menuBar.refreshOrderMenu();
 }
}
