/*
 * A Swing panel that keeps the ObjetGraphique it was built for in a field visible to subclasses.
 */
package com.garverel.axialfinance.graphiques.commons;

import javax.swing.JPanel;

@SuppressWarnings("serial")
public class GraphPanel extends JPanel {
    
    protected ObjetGraphique graphObject;
             
    public GraphPanel(ObjetGraphique graphObject) {
        super();        
        this.graphObject = graphObject;
    }

}
