/*
 * Static helpers that find JMenu entries by component name and insert, remove or tidy entries
 * around them. Insert anchors are looked up among direct menu items only, while lookups for
 * removal search nested submenus depth first; names must be non-null because equals is called on
 * them.
 */
package com.garverel.commun.ui;

import java.awt.Component;

import javax.swing.JMenu;
import javax.swing.JSeparator;
import javax.swing.MenuElement;

/**
 * Provides shortcuts for common JMenu operations
 */
public class MenuUtils
{
    public static void insertBefore(JMenu menu, String name, Component... components)
    {
        int index = indexOfName(menu, name);
        if (index == -1)
        {
            // An unknown anchor inserts at the top; the components keep their given order at
            // consecutive indices.
            index = 0;
        }
        for (Component component : components)
        {
            menu.add(component, index ++);
        }
    }
    
    public static void insertAfter(JMenu menu, String name, Component... components)
    {
        int index = indexOfName(menu, name);
        if (index == -1)
        {
            // An unknown anchor appends: with 4 entries the index becomes 3, then 4; an empty menu
            // starts at 0.
            index = menu.getItemCount() - 1;
        }
        index ++;
        for (Component component : components)
        {
            menu.add(component, index ++);
        }
    }
    
    public static void removeByName(JMenu menu, String name)
    {
        Component component = findByName(menu, name);
        if (component != null)
        {
            // Removing through the actual parent also works for entries found inside submenus.
            component.getParent().remove(component);
        }
    }
    
    public static Component findByName(JMenu menu, String name)
    {
        for (Component component : menu.getPopupMenu().getComponents())
        {
            if (name.equals(component.getName()))
            {
                return component;
            }
            else if (component instanceof JMenu)
            {
                Component deeperComponent = findByName((JMenu) component, name);
                if (deeperComponent != null)
                {
                    return deeperComponent;
                }
            }
        }
        return null;
    }
    
    private static int indexOfName(JMenu menu, String name)
    {
        for (int i = 0; i < menu.getMenuComponentCount(); i ++)
        {
            // getItem returns null for entries that are not menu items, such as separators, so
            // these cannot serve as anchors.
            final MenuElement item = menu.getItem(i);
            if ((item != null) && name.equals(item.getComponent().getName()))
            {
                return i;
            }
        }
        return -1;
    }
    
    /**
     * Removes separators at the beginning and at the end of the menu, and separators following another one.
     */
    public static void removeRedundantSeparators(JMenu menu)
    {
        // cleanup redundant separators
        Component lastComponent = null;
        // getComponents returns an array copy, so removals do not disturb the loop; indexes are
        // re-read from the live popup each step.
        for (Component c : menu.getPopupMenu().getComponents())
        {
            if (c instanceof JSeparator)
            {
                // lastComponent is not updated here, so a separator right after a removed leading
                // one is now at index 0 and goes too.
                if (menu.getPopupMenu().getComponentIndex(c) == 0) // remove separator at the very beginning
                {
                    menu.remove(c);
                    continue;
                }
                // Of two adjacent separators the earlier is removed, so a run of three keeps only
                // its last.
                if (lastComponent instanceof JSeparator)
                    menu.remove(lastComponent);
                
                if (menu.getPopupMenu().getComponentIndex(c) == (menu.getPopupMenu().getComponentCount() - 1))
                    menu.remove(c);
            }
            lastComponent = c;
        }
    }
}
