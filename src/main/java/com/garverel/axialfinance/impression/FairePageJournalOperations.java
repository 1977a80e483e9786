/*
 * Prints a JTable of trades as numbered pages through AWT printing. printTable stores the table,
 * page format and portfolio name and sets the band heights, so it must be called before print or
 * getPageCount. print checks the page index, moves the origin to the imageable area and hands off
 * to printPage. printPage draws a title and date header, bold column headers, the table rows that
 * fall on that page, a totals line on the last page, and a footer. Column widths are measured
 * again on every page, and the totals are summed from the portfolio's trades reached through
 * ContexteBourse, not from the table cells.
 */
package com.garverel.axialfinance.impression;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.commons.display.PriceFormats;
import com.garverel.axialfinance.portfolios.commons.StockTrade;
import com.garverel.commun.i18n.Messages;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.font.TextLayout;
import java.awt.geom.Line2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.util.Date;
import java.util.List;

import javax.swing.JTable;

public class FairePageJournalOperations  implements PrintablePages{

  // **********************
  //      MEMBRES
  // **********************
  // Le tableau que l'on souhaite imprimer
  private JTable          table             ;

  // Le format pour l'imprimante
  private PageFormat      pageFormat        ;

  // Nom du portefeuille
  private String          portfolioName     ;
  
  // Informations sur le tableau et la page
  private int      headerHeight      ;                             
  private int      columnHeaderHeight;                   
  private int      rowHeight         ;                                                 
  private int      footerHeight      ;                                          
  private int      columnCount       ;                               
  private int      rowCount          ;                               
  private double[] columnWidths      ;

  /**
   * Point size used for the column headers, the cells and the totals, and for measuring them in
   * computeColumnWidths, so the measured widths match the drawn text.
   */
  private int fontSize = 9;
  
  // **********************
  //      METHODES
  // **********************

  // Précise le tableau à imprimer
  @Override
  public void printTable(JTable table, PageFormat pageFormat, String portfolioName) {
    this.table        = table;
    this.pageFormat   = pageFormat;
    // Heights are in PageFormat units (1/72 inch). The header, column-header and footer bands take
    // 30+20+10 = 60 units off the imageable height before rowsPerPage divides the rest into rows
    // of 16.
    rowHeight         = 16;
    headerHeight      = 30;
    columnHeaderHeight= 20;
    footerHeight      = 10;
    this.portfolioName = portfolioName;
  }

  /**
   * Rows that fit between the bands, rounded down. Example: imageable height 648 gives (648-60)/16
   * = 36.75, so 36 rows per page.
   */
  private int rowsPerPage() {
    int approx =   (int)(Math.floor(
        ( pageFormat.getImageableHeight() -  headerHeight - columnHeaderHeight - footerHeight)
            / rowHeight
            )
        );
    return approx ;
  }

  // Une ligne de plus est comptée pour le total
  @Override
  public int getPageCount() {
    // With 36 rows per page, 71 rows give ceil(72/36) = 2 pages, and the total takes the last slot
    // of page 2. 72 rows give ceil(73/36) = 3 pages, and page 3 holds only the total.
    return (int)Math.ceil( (double)(table.getRowCount()+1) / rowsPerPage());
  }

  @Override
  public void setPageFormat(PageFormat pageFormat) {
    // rowsPerPage and the header and footer positions in printPage read this field. The format
    // passed to print is used only for the origin shift.
    this.pageFormat = pageFormat;
  }

  // Calcule la largeur prise par les colonnes
  private void computeColumnWidths(Graphics2D g2) {
    // Fills rowCount, columnCount and columnWidths, which printPage reads afterwards, so this must
    // run before any body drawing on the page. Each width is the widest of the bold header and the
    // plain cell texts.
    double width = 0;
    rowCount = table.getRowCount();
    columnCount = table.getColumnCount();
    columnWidths = new double[columnCount];

    String str="";
    for (int i=0; i<columnCount; i++) {
      width = 0; //length of widest value
      //take into account the header string
      str = table.getColumnName(i);
      g2.setFont(new Font("Dialog", Font.BOLD, fontSize));
      try {
        TextLayout layout = new TextLayout(str, g2.getFont(),
            g2.getFontRenderContext());
        // If the header text cannot be laid out (for example an empty name, which TextLayout
        // rejects), the exception is swallowed and the header counts as width 0.
        width = layout.getBounds().getWidth();
      }
      catch (Exception e) {
      }
      g2.setFont(new Font("Dialog", Font.PLAIN, fontSize)); //for the normal test
      //take into account the column values
      for (int j=0; j<rowCount; j++) {
        try {
          // A null cell throws here, so the catch skips it. Empty strings are skipped because
          // TextLayout cannot measure them.
          String val = table.getValueAt(j, i).toString();
          if (val.length() == 0) continue; //don't check blanks
          TextLayout layout = new TextLayout(val, g2.getFont(),
              g2.getFontRenderContext());

          if (width < layout.getBounds().getWidth()) {
            width = layout.getBounds().getWidth();
          }
        }
        catch (Exception e) {
        }
      }
      // Adds 4 units of padding. Example: a 30-wide header and a widest cell of 42 give a width of
      // 46.
      columnWidths[i] = width + 4;
    }
  }

  @Override
  public int print(Graphics g, PageFormat pageFormat, int pageIndex) throws PrinterException {
    Graphics2D g2 = (Graphics2D)g;
    g2.setPaint(Color.BLACK);

    // NO_SUCH_PAGE tells the print system there are no more pages.
    if (pageIndex >= getPageCount())
      return Printable.NO_SUCH_PAGE;

    // After this shift, (0,0) is the top-left of the imageable area, and every coordinate in
    // printPage is relative to it.
    g2.translate (pageFormat.getImageableX(), pageFormat.getImageableY());

    try {
      // Any exception from printPage is discarded and the page is still reported as existing, so a
      // page can come out partly drawn.
      printPage(g2, pageFormat, pageIndex);
    }
    catch (Exception e) {
    }
    return Printable.PAGE_EXISTS;
  }
  
  
  @Override
  public void printPage(Graphics2D g2, PageFormat pf, int pageIndex) throws Exception {
    String str = "";
    // --------- Le HEADER ----------
    // On imprime le nom du portfolio
    str = Messages.getLocalizedString("titre.tradesnotebook")
    + "   "
    + Messages.getLocalizedString("word.portof")
    + " " + portfolioName;
    g2.setFont(new Font("Dialog", Font.BOLD, 14));
    g2.setPaint(Color.BLACK);
    g2.drawString(str, 10, headerHeight/2 + 5);
    
    // On va imprimer la date actuelle
    g2.setFont(new Font("Dialog", Font.PLAIN, 8));
    str = PriceFormats.getFullDate().format(new Date());
    TextLayout layout = new TextLayout(str, g2.getFont(),
              g2.getFontRenderContext());
    // Right-aligned date: x is the imageable width minus the text's bounding width, and the
    // baseline is 10.
    g2.drawString(str, 
        (int)(pageFormat.getImageableWidth() - layout.getBounds().getWidth()), 10);
    
    // On trace un trait à la fin du header
    g2.draw(new Line2D.Double(0, headerHeight-2,
        pageFormat.getImageableWidth(),headerHeight - 2));

    // --------- Le CORPS ----------
    computeColumnWidths(g2);
    // Running left edge of the current column. Each column advances by its width plus 4, so
    // columns have a gap beyond the padding already counted in the width.
    double xOffset = 0;
    
    // On va imprimer le header du corps
    g2.setFont(new Font("Dialog", Font.BOLD, fontSize));
    g2.setPaint(Color.BLACK);

    for (int i=0; i<columnCount; i++) {
      str = String.valueOf(table.getColumnName(i));
      layout = new TextLayout(str, g2.getFont(),
          g2.getFontRenderContext());
      // Centres the header in the column: x = left edge + 2 + width/2 − text width/2. The baseline
      // is 30+20−5 = 45.
      g2.drawString(str, (int)((xOffset + 2) +
          columnWidths[i]/2 -
          0.5*layout.getBounds().getWidth()),
          headerHeight
          + columnHeaderHeight - 5);
      xOffset += columnWidths[i]+4;
    }

    // This page shows rows in [min, max). Example: with 36 per page, page index 1 covers rows 36
    // to 71.
    int max = rowsPerPage() * (pageIndex + 1);
    int min = rowsPerPage() * (pageIndex);
    // Declared outside the loop so the totals line can use the slot just after the last row drawn.
    int j;
    for (j = min; j < rowCount && j < max; j++) {
      xOffset = 0;
      // ligne par ligne
      g2.setFont(new Font("Dialog", Font.PLAIN, fontSize)); //for the normal test
      for (int i = 0; i < columnCount; i++) {
        // parcours des colonnes de la ligne
        try {
          str = table.getValueAt(j, i).toString();
        }
        catch (Exception e) {
          // A null or unreadable cell becomes a single space. It is not empty, so it still goes
          // through layout and drawing.
          str = " ";
        }

        // The offset still advances for an empty cell, so the following columns stay aligned with
        // their headers.
        if (str.length() == 0) { //don't check blanks
          xOffset += columnWidths[i]+4;
          continue;
        }
        layout = new TextLayout(str, g2.getFont(),
          g2.getFontRenderContext());

        // On commence par l'alignement des chaines de caractères dans les cellules
        
        // alignement à droite
        if ((i == 0)) {  
            g2.setPaint(Color.black);
            // Slot (j+1−min) puts the first row of a page at baseline 45+16 = 61. Columns 0, 4, 5
            // and 7–13 are right-aligned at left edge + 2 + width − text width; columns 1–3 are
            // left-aligned at left edge + 2; column 6 is centred. Columns 1–2 are dark blue, 3 is
            // red, and 12–13 are green.
            g2.drawString(str, 
                (int)((xOffset + 2) + columnWidths[i] 
                       - layout.getBounds().getWidth()),
                       headerHeight+columnHeaderHeight 
                       + (j+1-min)*rowHeight - 5);
          }
          // alignement à gauche
          else if ((i == 1)) {
            g2.setPaint(new Color(10,10,124));
            g2.drawString(str, (int)(xOffset + 2),
              headerHeight + columnHeaderHeight 
              + (j+1-min)*rowHeight - 5);
          }
          else if ((i == 2)) {
            g2.setPaint(new Color(10,10,124));
            g2.drawString(str, (int)(xOffset + 2),
              headerHeight + columnHeaderHeight 
              + (j+1-min)*rowHeight - 5);
          }
          else if ((i == 3)) {
            g2.setPaint(Color.red);
            g2.drawString(str, (int)(xOffset + 2),
              headerHeight + columnHeaderHeight 
              + (j+1-min)*rowHeight - 5);
          }
          else if ((i == 4)) {
            g2.setPaint(Color.black);
            g2.drawString(str, (int)((xOffset + 2) + columnWidths[i] 
                                      - layout.getBounds().getWidth()),
              headerHeight+columnHeaderHeight 
              + (j+1-min)*rowHeight - 5);
          }
          else if ((i == 5)) {
            g2.setPaint(Color.black);
            g2.drawString(str, (int)((xOffset + 2) + columnWidths[i] 
                                      - layout.getBounds().getWidth()),
              headerHeight+columnHeaderHeight 
              + (j+1-min)*rowHeight - 5);
          }
          // alignement centré
          else if ((i == 6)) {
            g2.setPaint(Color.black);
            g2.drawString(str, (int)((xOffset + 2) + columnWidths[i]/2 -
                                       0.5*layout.getBounds().getWidth()),
              headerHeight+columnHeaderHeight 
              + (j+1-min)*rowHeight - 5);
          }
          else if ((i == 7)) {
            g2.setPaint(Color.black);
            g2.drawString(str, (int)((xOffset + 2) + columnWidths[i] 
                                       - layout.getBounds().getWidth()),
              headerHeight+columnHeaderHeight 
              + (j+1-min)*rowHeight - 5);
          }
          else if ((i == 8)) {
            g2.setPaint(Color.black);
            g2.drawString(str, (int)((xOffset + 2) + columnWidths[i] 
                                       - layout.getBounds().getWidth()),
              headerHeight+columnHeaderHeight 
              + (j+1-min)*rowHeight - 5);
          }
          else if ((i == 9)) {
            g2.setPaint(Color.black);
            g2.drawString(str, (int)((xOffset + 2) + columnWidths[i] 
                                       - layout.getBounds().getWidth()),
              headerHeight+columnHeaderHeight 
              + (j+1-min)*rowHeight - 5);
          }
          else if ((i == 10)) {
            g2.setPaint(Color.black);
            g2.drawString(str, (int)((xOffset + 2) + columnWidths[i] 
                                       - layout.getBounds().getWidth()),
              headerHeight+columnHeaderHeight 
              + (j+1-min)*rowHeight - 5);
          }
          else if ((i == 11)) {
            g2.setPaint(Color.black);
            g2.drawString(str, (int)((xOffset + 2) + columnWidths[i] 
                                       - layout.getBounds().getWidth()),
              headerHeight+columnHeaderHeight 
              + (j+1-min)*rowHeight - 5);
          }
          else if ((i == 12)) {
            g2.setPaint(new Color(0,102,0));
            g2.drawString(str, (int)((xOffset + 2) + columnWidths[i] 
                                       - layout.getBounds().getWidth()),
              headerHeight+columnHeaderHeight 
              + (j+1-min)*rowHeight - 5);
          }
          else if ((i == 13)) {
            g2.setPaint(new Color(0,102,0));
            g2.drawString(str, (int)((xOffset + 2) + columnWidths[i] 
                                       - layout.getBounds().getWidth()),
              headerHeight+columnHeaderHeight 
              + (j+1-min)*rowHeight - 5);
          }
          else {
            // Columns past 13 are left-aligned and keep whatever paint the previous column set.
            g2.drawString(str, (int)(xOffset + 2),
              headerHeight + columnHeaderHeight 
              + (j+1-min)*rowHeight - 5);
          }
        xOffset += columnWidths[i]+4;
      }
    }

    //pour la dernière page on fait le total
    if (pageIndex == getPageCount() - 1) {
      // At this point j equals rowCount, so the total goes on the line after the last row. This
      // block indexes columnWidths up to 13, so it needs at least 14 columns. With fewer, the
      // exception is discarded in print and the rest of the page, including the footer, is not
      // drawn.
      xOffset = 0;
      String txt = "Total";
      g2.setPaint(Color.black);
      g2.setFont(new Font("Dialog", Font.BOLD, fontSize));
      layout = new TextLayout(txt, g2.getFont(), g2.getFontRenderContext());
      // "Total" is centred in column 0 in bold.
      g2.drawString(txt, (int)((xOffset + 2) + columnWidths[0]/2 -
                                 0.5*layout.getBounds().getWidth()),
        headerHeight+columnHeaderHeight 
        + (j+1-min)*rowHeight - 5);
     // Skips columns 0–7 so the first total is right-aligned in column 8, matching getTotalFirst,
     // which sums getColumn8Value.
     xOffset = xOffset + (columnWidths[0]+4)+(columnWidths[1]+4)+(columnWidths[2]+4)
                       + (columnWidths[3]+4)+(columnWidths[4]+4)+(columnWidths[5]+4)
                       + (columnWidths[6]+4)+(columnWidths[7]+4);           
      
      //On commence à imprimer
      txt = PriceFormats.getPercentOneDecimal().format(this.getTotalFirst());
      layout = new TextLayout(txt, g2.getFont(), g2.getFontRenderContext());
      g2.drawString(txt, (int)((xOffset + 2) + columnWidths[8]  
                 - layout.getBounds().getWidth()),
                 headerHeight+columnHeaderHeight 
                 + (j+1-min)*rowHeight - 5);      
      
      // Columns 9, 10 and 11 follow, each advancing by the previous width plus 4.
      xOffset = xOffset + (columnWidths[8]+4);
      txt = PriceFormats.getPercentOneDecimal().format(this.getTotalSecond());
      layout = new TextLayout(txt, g2.getFont(), g2.getFontRenderContext());
      g2.drawString(txt, (int)((xOffset + 2) + columnWidths[9]  
                                    - layout.getBounds().getWidth()),
                 headerHeight+columnHeaderHeight 
                 + (j+1-min)*rowHeight - 5);            

     xOffset = xOffset + (columnWidths[9]+4);
     txt = PriceFormats.getPercentOneDecimal().format(this.getTotalThird());
     layout = new TextLayout(txt, g2.getFont(), g2.getFontRenderContext());
     g2.drawString(txt, (int)((xOffset + 2) + columnWidths[10]  
                                   - layout.getBounds().getWidth()),
                headerHeight+columnHeaderHeight 
                + (j+1-min)*rowHeight - 5);            
     
     xOffset = xOffset + (columnWidths[10]+4);
     txt = PriceFormats.getPercentOneDecimal().format(this.getTotalFourth());
     layout = new TextLayout(txt, g2.getFont(), g2.getFontRenderContext());
     g2.drawString(txt, (int)((xOffset + 2) + columnWidths[11]  
                                   - layout.getBounds().getWidth()),
                headerHeight+columnHeaderHeight 
                + (j+1-min)*rowHeight - 5);                 
     
     // la colonne 12 n'a pas de total
     xOffset = xOffset + (columnWidths[11]+4) + (columnWidths[12]+4);
     txt = PriceFormats.getPercentOneDecimal().format(this.getTotalFifth());
     layout = new TextLayout(txt, g2.getFont(), g2.getFontRenderContext());
     // Green matches the cell colour of column 13, which this total sits under.
     g2.setPaint(new Color(0,102,0));
     g2.drawString(txt, (int)((xOffset + 2) + columnWidths[13]  
                                   - layout.getBounds().getWidth()),
                headerHeight+columnHeaderHeight 
                + (j+1-min)*rowHeight - 5);               

    }

    // --------- Le FOOTER ----------
    String footer = "vendor.example";
    g2.setFont(new Font("Dialog", Font.PLAIN, 8));
    g2.setPaint(Color.black);
    layout = new TextLayout(footer, g2.getFont(), g2.getFontRenderContext());
    // Footer text at the left edge. Its baseline is at imageable height − 2.5, inside the 10-unit
    // footer band.
    g2.drawString(footer, 0, (int)(pageFormat.getImageableHeight() - 0.25 * footerHeight));

    // Page label such as "Page 2/3", right-aligned on the same baseline.
    footer = "Page " + (pageIndex + 1) + "/" + getPageCount();
    layout = new TextLayout(footer, g2.getFont(), g2.getFontRenderContext());
    g2.drawString(footer, (int)((pageFormat.getImageableWidth() - layout.getBounds().getWidth())),
               (int)(pageFormat.getImageableHeight() - 0.25 *footerHeight));
  }
  
  /**
   * Walks all trades of the portfolio shown on the current portfolio screen and sums
   * getColumn8Value. Any exception, such as a null list or a null trade, is swallowed and returns
   * the sum reached so far, which is 0 if it fails at once.
   */
  private double getTotalFirst(){
      // On récupère la liste des transactions
      List    listeTrades = ContexteBourse.getEcranPortfolio().getPortfolio().
                                      getTrades();
      double total = 0;
      try {
          for (StockTrade stockTrade : (List<StockTrade>) listeTrades) {
              total = total + stockTrade.getColumn8Value(); 
          }
      }
      catch (Exception error){
          
      }
      return total;
  }
  
  /**
   * Same walk as getTotalFirst, summing getColumn9Value for the column-9 total.
   */
  private double getTotalSecond(){
      // On récupère la liste des transactions
      List    listeTrades = ContexteBourse.getEcranPortfolio().getPortfolio().
                                      getTrades();
      double total = 0;
      try {
          for (StockTrade stockTrade : (List<StockTrade>) listeTrades) {
              total = total + stockTrade.getColumn9Value();
          }
      }
      catch (Exception error){
          
      }
      return total;
  }
  
  /**
   * Same walk, summing getColumn10Value for the column-10 total.
   */
  private double getTotalThird(){
      // On récupère la liste des transactions
      List    listeTrades = ContexteBourse.getEcranPortfolio().getPortfolio().
                                      getTrades();
      double total = 0;
      try {
          for (StockTrade stockTrade : (List<StockTrade>) listeTrades) {
              total = total + stockTrade.getColumn10Value();   
          }
      }
      catch (Exception error){
          
      }
      return total;
  }  
  
  /**
   * Same walk, summing getColumn11Value for the column-11 total.
   */
  private double getTotalFourth(){
      // On récupère la liste des transactions
      List    listeTrades = ContexteBourse.getEcranPortfolio().getPortfolio().
                                      getTrades();
      double total = 0;
      try {
          for (StockTrade stockTrade : (List<StockTrade>) listeTrades) {
              total = total + stockTrade.getColumn11Value();  
          }
      }
      catch (Exception error){
          
      }
      return total;
  }    
  
  /**
   * Same walk, summing getColumn13Value. Column 12 has no total, so this one is drawn under column
   * 13.
   */
  private double getTotalFifth(){
      // On récupère la liste des transactions
      List    listeTrades = ContexteBourse.getEcranPortfolio().getPortfolio().
                                      getTrades();
      double total = 0;
      try {
          for (StockTrade stockTrade : (List<StockTrade>) listeTrades) {
              total = total + stockTrade.getColumn13Value();   
          }
      }
      catch (Exception error){
          
      }
      return total;
  }    
}
