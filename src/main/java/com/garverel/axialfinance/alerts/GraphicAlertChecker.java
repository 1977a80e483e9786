package com.garverel.axialfinance.alerts;

import com.garverel.axialfinance.graphiques.commons.ObjetGraphique;
import com.garverel.axialfinance.graphiques.commons.PointObjet;
import com.garverel.commons.Tick;

import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;
import java.util.Date;
import java.util.List;

/**
 * Turns a chart object drawn on a stock into alerts on that stock's row, and adds at most one
 * alert per call. Only daily rows are checked, and an object type not listed in the switch adds
 * nothing.
 */
public class GraphicAlertChecker extends AbstractTickSearcher 
{
	@Override
	public void fillRows(Object objet, StockRow row) 
	{
		// The cast assumes the caller only passes ObjetGraphique instances. Any other object
		// throws ClassCastException.
		ObjetGraphique graphique = (ObjetGraphique)objet;
		
		if (row.getPeriodicity().isDaily())
		{
			switch(graphique.getType())
			{
			case 14 : 
				this.checkTrendLine(graphique, row);
				break;
			case 13 : 
				this.checkHorizontalLevel(graphique, row);
				break;
			case 20 : 
				this.checkTriangle(graphique, row);
				break;
			case 19 : 
				this.checkChannel(graphique, row);
				break;
			case 11 : 
				this.checkParallelogram(graphique, row);
				break;
			case 18 : 
				this.checkRectangle(graphique, row);
				break;
			}
		}
	}
	
	/**
	 * A horizontal level only needs the price of its first point, which is used as a line of slope
	 * zero.
	 */
	private void checkHorizontalLevel(ObjetGraphique graphique, StockRow row)
	{
		// vérifier si on a des points
		List<PointObjet> points = graphique.getPoints(); // en général ligne horizontale
		if (points.size() < 1) return;
		
		List<Tick> ticks = this.loadTicks(row.getStock(), row.getDate(), row.getPeriodicity());
		if (ticks.size() < 2) return; // pas assez de données
		
		int ligneIdx = this.indexOfDate(ticks, row.getDate()); // index de cette ligne
		// Index 0 has no previous tick to compare with. A negative index, where the row date is
		// not among the ticks, also ends the check here.
		if (ligneIdx <= 0) return; // pas de données de la veille
		
		// Passed to crossesUp/crossesDown as the slope, so the line stays at y1 at every index.
		double x1 = 0; 
		double y1 = points.get(0).getYValue(); 
		
		if (graphique.getAlertDaily() == Alert.CROSS_UP && this.crossesUp(ticks, ligneIdx, x1, y1))
		{
			row.getAlerts().add(new Alert(graphique, Alert.CROSS_UP));
		}
		else if (graphique.getAlertDaily() == Alert.CROSS_DOWN && this.crossesDown(ticks, ligneIdx, x1, y1))
		{
			row.getAlerts().add(new Alert(graphique, Alert.CROSS_DOWN));				
		}
	}
	
	/**
	 * The line runs through p1 and p2 in tick-index space, not in calendar time, so days without
	 * ticks do not bend it.
	 */
	private void checkTrendLine(ObjetGraphique graphique, StockRow row)
	{
		// vérifier si on a des points
		List<PointObjet> points = graphique.getPoints();
		if (points.size() <= 1) return;  // pas assez de points
		
		PointObjet p1 = points.get(0); // premier point
		PointObjet p2 = points.get(1); // second pt quelconque situé sur la ligne de tendance
		if (!p1.getDate().before(p2.getDate())) return; // bizarre... Impossible
				
		// mettre la date min en premier daily
		List<Tick> ticks = this.loadTicks(row.getStock(), p1.getDate(), row.getPeriodicity());
		if (ticks.size() < 2) return; // pas assez de données
				
		// getDelta() adds a fractional or extra offset to the tick index. For example, index 3
		// with delta 0.5 gives x = 3.5.
		double x1 = this.indexOfDate(ticks, p1.getDate()) + p1.getDelta(); // index de cette ligne
		double x2 = this.indexOfDate(ticks, p2.getDate()) + p2.getDelta(); // index de cette ligne
		
		int ligneIdx = this.indexOfDate(ticks, row.getDate()); // index de cette ligne
		if (ligneIdx <= 0) return; // pas de données de la veille
		
		// calculer la pente de la ligne et y ajouter le y de référence (p2)
		double pente = (p2.getYValue() - p1.getYValue()) / (x2 - x1);
		
		// Intercept at index 0. For example, p1 = (2, 10) and p2 = (6, 12) give slope 0.5 and
		// intercept 12 - 0.5*6 = 9.
		double origine = p2.getYValue() - pente * x2;
		
		if (graphique.getAlertDaily() == Alert.CROSS_UP && this.crossesUp(ticks, ligneIdx, pente, origine))
		{
			row.getAlerts().add(new Alert(graphique, Alert.CROSS_UP));
		}
		else if (graphique.getAlertDaily() == Alert.CROSS_DOWN && this.crossesDown(ticks, ligneIdx, pente, origine))
		{
			row.getAlerts().add(new Alert(graphique, Alert.CROSS_DOWN));				
		}
	}
	
	/**
	 * The two points are opposite corners of an axis-aligned zone. They can be given in any order,
	 * and the branches below normalise them.
	 */
	private void checkRectangle(ObjetGraphique graphique, StockRow row)
	{
		// vérifier si on a des points
		List<PointObjet> points = graphique.getPoints(); 
		if (points.size() <= 1) return;  // pas assez de points 
		
		PointObjet p1 = points.get(0); // premier point 
		PointObjet p2 = points.get(1); // second point
		
		Date dateInitiale = p1.getDate();
		// Ticks must start at the earlier corner, or that corner's index would fall before the
		// start of the list.
		if (p1.getDate().after(p2.getDate())) dateInitiale = p2.getDate();
				
		// mettre la date min en premier daily
		List<Tick> ticks = this.loadTicks(row.getStock(), dateInitiale, row.getPeriodicity());
		if (ticks.size() < 2) return; // pas assez de données 
				
		double x1 = this.indexOfDate(ticks, p1.getDate()) + p1.getDelta(); 
		double x2 = this.indexOfDate(ticks, p2.getDate()) + p2.getDelta();
		
		int ligneIdx = this.indexOfDate(ticks, row.getDate()); // index de cette ligne
		if (ligneIdx <= 0) return; // pas de données de la veille
		
		// voir si rectangle            
        Rectangle2D r2d = null;
        // Rectangle2D needs a non-negative width and height, so the smaller x and the smaller y
        // become the origin.
        if (x1 < x2)
        {
        	double longueur = x2 - x1;
        	
        	// voir position relative des points et adapter l'ordonnée du rectangle
        	if (p1.getYValue() > p2.getYValue())
        	{        	 
        		double hauteur = p1.getYValue() - p2.getYValue();
        		r2d = new Rectangle2D.Double(x1, p2.getYValue(), longueur, hauteur);
        	}
        	else
        	{        
        		double hauteur = p2.getYValue() - p1.getYValue();
        		r2d = new Rectangle2D.Double(x1, p1.getYValue(), longueur, hauteur);
	        }
        }
        else // x2 <= x1
        {
        	double longueur = x1 - x2;

        	// voir position relative des points et adapter l'ordonnée du rectangle
        	if (p1.getYValue() > p2.getYValue())
        	{        	
	        	double hauteur = p1.getYValue() - p2.getYValue();
		        r2d = new Rectangle2D.Double(x2, p2.getYValue(), longueur, hauteur);
        	}
        	else
        	{        
        		double hauteur = p2.getYValue() - p1.getYValue();
		        r2d = new Rectangle2D.Double(x2, p1.getYValue(), longueur, hauteur);
        	}
        }
        
        Tick daily = ticks.get(ligneIdx); 
        Tick veille = ticks.get(ligneIdx - 1);
    
        // The entry test and the exit test below both use ligneIdx and the tick before it.
        if (!r2d.contains(ligneIdx - 1, veille.getClose()) && r2d.contains(ligneIdx, daily.getClose()))
		{
        	if (graphique.getAlertDaily() == Alert.ENTER_ZONE)
        		row.getAlerts().add(new Alert(graphique, Alert.ENTER_ZONE));        		
		}
		else if (r2d.contains(ligneIdx - 1, veille.getClose()) && !r2d.contains(ligneIdx, daily.getClose()))
		{
			// chercher si aujourd'hui est différent
        	if (graphique.getAlertDaily() == Alert.EXIT_ZONE)
        		row.getAlerts().add(new Alert(graphique, Alert.EXIT_ZONE));        				
		}
	}
	
	/**
	 * The zone is the closed triangle through the three points, in (tick index + delta, price)
	 * space.
	 */
	private void checkTriangle(ObjetGraphique graphique, StockRow row)
	{
		// vérifier si on a des points
		List<PointObjet> points = graphique.getPoints();
		if (points.size() <= 2) return;  // pas assez de points
		
		PointObjet p1 = points.get(0); // premier point
		PointObjet p2 = points.get(1); // second point
		PointObjet p3 = points.get(2); // troisième point
				
		// Earliest of the three dates, so every vertex falls inside the loaded tick list.
		long min = Math.min(p1.getDate().getTime(), 
					Math.min(p2.getDate().getTime(), 
						p3.getDate().getTime()));
		
		Date dateInitiale = new Date(min);		
				
		// mettre la date min en premier daily
		List<Tick> ticks = this.loadTicks(row.getStock(), dateInitiale, row.getPeriodicity());
		if (ticks.size() < 2) return; // pas assez de données
				
		double x1 = this.indexOfDate(ticks, p1.getDate()) + p1.getDelta(); // index de cette ligne
		double x2 = this.indexOfDate(ticks, p2.getDate()) + p2.getDelta(); // index de cette ligne
		double x3 = this.indexOfDate(ticks, p3.getDate()) + p3.getDelta(); // index de cette ligne
		
		int ligneIdx = this.indexOfDate(ticks, row.getDate()); // index de cette ligne
		if (ligneIdx <= 0) return; // pas de données de la veille
		        
        // construire le triangle
        GeneralPath path = new GeneralPath();
        path.moveTo((float)x1, (float)p1.getYValue());
        path.lineTo((float)x2, (float)p2.getYValue());
        path.lineTo((float)x3, (float)p3.getYValue());
        path.closePath();	

		Tick daily = ticks.get(ligneIdx); 
        Tick veille = ticks.get(ligneIdx - 1);
        
        // As in checkRectangle, entry and exit are tested on ligneIdx and the tick before it.
        if (!path.contains(ligneIdx - 1, veille.getClose()) && path.contains(ligneIdx, daily.getClose()))
		{
        	if (graphique.getAlertDaily() == Alert.ENTER_ZONE)
        		row.getAlerts().add(new Alert(graphique, Alert.ENTER_ZONE));        		
		}
		else if (path.contains(ligneIdx - 1, veille.getClose()) && !path.contains(ligneIdx, daily.getClose()))
		{
        	if (graphique.getAlertDaily() == Alert.EXIT_ZONE)
        		row.getAlerts().add(new Alert(graphique, Alert.EXIT_ZONE));        				
		}
    }
	
	/**
	 * Three corners are given. The fourth is derived so that the sides stay parallel.
	 */
	private void checkParallelogram(ObjetGraphique graphique, StockRow row)
	{
		// vérifier si on a des points
		List<PointObjet> points = graphique.getPoints(); 
		if (points.size() < 3) return;  
		
		PointObjet p1 = points.get(0); // haut G
		PointObjet p2 = points.get(1); // haut D
		PointObjet p3 = points.get(2); // bas G
				
		long min = Math.min(p1.getDate().getTime(), 
				Math.min(p2.getDate().getTime(), 
					p3.getDate().getTime()));
	
		Date dateInitiale = new Date(min);		
		
		// mettre la date min en premier daily
		List<Tick> ticks = this.loadTicks(row.getStock(), dateInitiale, row.getPeriodicity());
		if (ticks.size() < 2) return; // pas assez de données
		
		int ligneIdx = this.indexOfDate(ticks, row.getDate()); // index de cette ligne
		if (ligneIdx <= 0) return; // pas de données de la veille
		
		double x1 = this.indexOfDate(ticks, p1.getDate()) + p1.getDelta();
		double x2 = this.indexOfDate(ticks, p2.getDate()) + p2.getDelta();
		double x3 = this.indexOfDate(ticks, p3.getDate()) + p3.getDelta();
		// The fourth corner is p3 shifted by the vector p1→p2. For example, p1=(0,10), p2=(4,12),
		// p3=(0,8) give (4,10).
		double x4 = x3 + (x2 - x1); // d'après les autres points
				
        // construire le parallélogramme
        GeneralPath path = new GeneralPath();
        path.moveTo((float)x1, (float)p1.getYValue());
        path.lineTo((float)x2, (float)p2.getYValue());
        path.lineTo((float)x4, (float)(p3.getYValue() + p2.getYValue() - p1.getYValue()));
        path.lineTo((float)x3, (float)p3.getYValue());
        path.closePath();	
        
        Tick daily = ticks.get(ligneIdx); 
        Tick veille = ticks.get(ligneIdx - 1);
    
        if (!path.contains(ligneIdx - 1, veille.getClose()) && path.contains(ligneIdx, daily.getClose()))
		{
        	if (graphique.getAlertDaily() == Alert.ENTER_ZONE)
        		row.getAlerts().add(new Alert(graphique, Alert.ENTER_ZONE));        		
		}
		else if (path.contains(ligneIdx - 1, veille.getClose()) && !path.contains(ligneIdx, daily.getClose()))
		{
			// chercher si aujourd'hui est différent
        	if (graphique.getAlertDaily() == Alert.EXIT_ZONE)
        		row.getAlerts().add(new Alert(graphique, Alert.EXIT_ZONE));        				
		}
	}
	
	/**
	 * p1 and p2 set the slope and the first edge. p3 fixes a second edge parallel to it.
	 */
	private void checkChannel(ObjetGraphique graphique, StockRow row)
	{
		// vérifier si on a des points
		List<PointObjet> points = graphique.getPoints(); 
		if (points.size() < 3) return; // 3 points ou plus
		
		PointObjet p1 = points.get(0);
		PointObjet p2 = points.get(1);
		PointObjet p3 = points.get(2); // l'autre ligne de bord
		
		// This adds the deltas to millisecond times, not to indices. Together the points must have
		// p1 strictly before p2.
		if (p1.getDate().getTime() + p1.getDelta() >= p2.getDate().getTime() + p2.getDelta()) return;
		
		// Only p1 and p3 are taken into account, since p2 already follows p1 in time.
		Date initial = new Date(Math.min(p1.getDate().getTime(),  // p1 ou p3
				p3.getDate().getTime()));
			
		// mettre la date min en premier daily
		List<Tick> ticks = this.loadTicks(row.getStock(), initial, row.getPeriodicity());
		if (ticks.size() < 2) return; // pas assez de données
				
		double x1 = this.indexOfDate(ticks, p1.getDate()) + p1.getDelta(); // index de cette ligne
		double x2 = this.indexOfDate(ticks, p2.getDate()) + p2.getDelta(); // index de cette ligne
		double x3 = this.indexOfDate(ticks, p3.getDate()) + p3.getDelta(); // index de cette ligne
		
		int ligneIdx = this.indexOfDate(ticks, row.getDate()); // index de cette ligne
		if (ligneIdx <= 0) return; // pas de données de la veille
		
		double pente = (p2.getYValue() - p1.getYValue()) / (x2 - x1);
		
		double origine1 = p2.getYValue() - pente * x2; // avec pt2
		double origine2 = p3.getYValue() - pente * x3; // avec pt3
			
		// Compares the intercepts of the two edges. True when the p1/p2 edge lies above the p3
		// edge at index 0.
		boolean penteVersLeBas = origine1 > origine2;
		
		boolean crossesDown1 = this.crossesDown(ticks, ligneIdx, pente, origine1);				
		boolean crossesDown2 = this.crossesDown(ticks, ligneIdx, pente, origine2);								
		boolean crossesUp2 = this.crossesUp(ticks, ligneIdx, pente, origine2);				
		boolean crossesUp1 = this.crossesUp(ticks, ligneIdx, pente, origine1);				
			
		// Both branches test the same rules with the edges swapped, so that "bas" and "haut"
		// always mean the lower and the upper edge. Order matters: the first match wins.
		if (penteVersLeBas)
		{
			// D'abord le bas
			if (graphique.getAlertDaily() == Alert.ENTER_ZONE && crossesDown1 && !crossesDown2)
			{
				row.getAlerts().add(new Alert(graphique, Alert.LINE_A_TOUCH));        		
			}
			else if (crossesDown1 && crossesDown2) 
			{			
				row.getAlerts().add(new Alert(graphique, Alert.BOTH_LINES_TOUCH));        						
			}
			// ensuite le haut
			else if (graphique.getAlertDaily() == Alert.ENTER_ZONE && crossesUp2 && !crossesUp1)
			{
				row.getAlerts().add(new Alert(graphique, Alert.LINE_B_TOUCH));        		
			}
			else if (crossesUp2 && crossesUp1) 
			{			
				row.getAlerts().add(new Alert(graphique, Alert.BOTH_LINES_CROSS));        						
			}				
			// ensuite cassure du channel
			else if (graphique.getAlertDaily() == Alert.EXIT_ZONE
			 &&  !crossesUp2 && crossesUp1)
			{
				row.getAlerts().add(new Alert(graphique, Alert.LINE_A_CROSS));        		
			}
			else if (graphique.getAlertDaily() == Alert.EXIT_ZONE
			 && !crossesDown1 && crossesDown2) 
			{			
				row.getAlerts().add(new Alert(graphique, Alert.LINE_B_CROSS));        						
			}
		}
		else
		{
			// D'abord le bas
			if (graphique.getAlertDaily() == Alert.ENTER_ZONE && crossesDown2 && !crossesDown1)
			{
				row.getAlerts().add(new Alert(graphique, Alert.LINE_A_TOUCH));        		
			}
			else if (crossesDown2 && crossesDown1) 
			{			
				row.getAlerts().add(new Alert(graphique, Alert.BOTH_LINES_TOUCH));        						
			}
			// ensuite le haut
			else if (graphique.getAlertDaily() == Alert.ENTER_ZONE && crossesUp1 && !crossesUp2)
			{
				row.getAlerts().add(new Alert(graphique, Alert.LINE_B_TOUCH));        		
			}
			else if (crossesUp1 && crossesUp2) 
			{			
				row.getAlerts().add(new Alert(graphique, Alert.BOTH_LINES_CROSS));        						
			}				
			// ensuite cassure du channel
			else if (graphique.getAlertDaily() == Alert.EXIT_ZONE
			 &&  !crossesUp1 && crossesUp2)
			{
				row.getAlerts().add(new Alert(graphique, Alert.LINE_A_CROSS));        		
			}
			else if ((graphique.getAlertDaily() == Alert.EXIT_ZONE)
			 &&  !crossesDown2 && crossesDown1) 
			{			
				row.getAlerts().add(new Alert(graphique, Alert.LINE_B_CROSS));        						
			}
		}
	}
		
	/**
	 * True when the previous close was strictly below the line and the current close is at or
	 * above it. A close exactly on the line in both ticks is not a crossing.
	 */
	private boolean crossesUp(List<Tick> ticks, int ligneIdx, double pente, double origine)
	{
		Tick daily = ticks.get(ligneIdx);
		
        Tick veille = ticks.get(ligneIdx - 1);
		// Line value at the previous index. For example, slope 0.5, intercept 9 and ligneIdx 5
		// give 11 here and 11.5 for the current tick.
		double y_veille = pente * (ligneIdx - 1) + origine;

		double y_daily = pente * ligneIdx  + origine;

        return (veille.getClose() < y_veille
         && daily.getClose() >= y_daily);
	}
	
	/**
	 * Mirror of crossesUp: the previous close strictly above the line, and the current close at or
	 * below it.
	 */
	private boolean crossesDown(List<Tick> ticks, int ligneIdx, double pente, double origine)
	{
		Tick daily = ticks.get(ligneIdx);
		
        Tick veille = ticks.get(ligneIdx - 1);
		double y_veille = pente * (ligneIdx - 1) + origine;

		double y_daily = pente * ligneIdx  + origine;

        return (veille.getClose() > y_veille
         && daily.getClose() <= y_daily);
	}
}
