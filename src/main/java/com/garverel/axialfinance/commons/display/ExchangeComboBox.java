/*
 * Lists the segments of one exchange by name, loaded from SegmentCache with negative-id segments
 * left out, and selects a segment by its id. The other load and select methods only delegate to
 * loadSegments and selectById.
 */
package com.garverel.axialfinance.commons.display;

import com.garverel.axialfinance.persistence.SegmentCache;
import com.garverel.stocksmanager.model.Segment;

import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

public class ExchangeComboBox extends JComboBox<Segment>
{
    
    public ExchangeComboBox()
    {
        super();
        
        setRenderer(new ComboItemRenderer<Segment>(Segment::getNom));
        // Up to 36 rows show before the popup scrolls.
        setMaximumRowCount(36);
    }
    
    public void loadSegments(int id)
    {
        List<Segment> segments = SegmentCache.getInstance().getSegmentsByExchange(id);
        segments.removeIf(s -> s.getId() < 0); // On ecarte les segments d'identifiant negatif
        // Each load installs a new DefaultComboBoxModel, which starts with its first segment
        // selected if there is one.
        setModel(new DefaultComboBoxModel<>(segments.toArray(new Segment[] {})));
    }
    
    public void selectById(int id)
    {
        // Recherche de l'element dans la model.
        Segment item = null;
        for (int i = 0, n = getModel().getSize(); i < n; i++)
        {
            item = getModel().getElementAt(i);
            // Stops at the first segment with that id; if none matches, the selection stays as it
            // was.
            if (item.getId() == id)
            {
                setSelectedItem(item);
                break;
            }
        }
    }

    /** The segments of an exchange, under the names the screens use */
    public void loadForExchange(int exchangeId)
    {
        loadSegments(exchangeId);
    }

    public void populateForExchange(int exchangeId)
    {
        loadSegments(exchangeId);
    }

    public void selectSegment(int segmentId)
    {
        selectById(segmentId);
    }

    public void selectSegmentById(int segmentId)
    {
        selectById(segmentId);
    }

}
