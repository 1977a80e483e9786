/*
 * GridBagLayout that accepts a String as a component's constraints, turning it into
 * GridBagConstraints by cloning a template and letting the clone parse the string. The template is
 * given directly, built from a default string, or built with its no-argument constructor; adding
 * components never changes it.
 */
package com.garverel.commun.ui;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

/**
 * GridBagLayout that also accepts constraints given as strings,
 * parsed into a copy of the default constraints.
 */
public class NamedGridBagLayout extends GridBagLayout
{
    private static final long serialVersionUID = -89895114324855966L;
    
    /**
     * Template for every String constraint; each add works on a clone of it.
     */
    private ParsedGridBagConstraints constraints;
    
    
    public NamedGridBagLayout()
    {
        this(new ParsedGridBagConstraints());
    }
    
    public NamedGridBagLayout(ParsedGridBagConstraints constraints)
    {
        this.constraints = constraints;
    }
    
    public NamedGridBagLayout(String defaultConstraints)
    {
        this.constraints = new ParsedGridBagConstraints(defaultConstraints);
    }
    
    
    @Override
    public void addLayoutComponent(Component comp, Object constraints)
    {
        // GridBagConstraints go straight to GridBagLayout, null stores nothing, and any other type
        // is rejected.
        if (constraints instanceof String)
        {
            this.applyNamedConstraints(comp, (String) constraints);
        } 
        else if (constraints instanceof GridBagConstraints)
        {
            super.addLayoutComponent(comp, constraints);
        }
        else if (constraints != null)
        {
            throw new IllegalArgumentException("cannot add to layout: constraints must be a String or a GridBagConstraint");
        }
    }
    
    /**
     * Sets the constraints for the specified component according to the specified layout string
     */
    private void applyNamedConstraints(Component comp, String constraints)
    {
        ParsedGridBagConstraints c = (ParsedGridBagConstraints) this.constraints.clone();
        c.parseConstraints(constraints);
        // GridBagLayout keeps its own copy of the constraints passed to setConstraints.
        super.setConstraints(comp, c);
    }
    
}
