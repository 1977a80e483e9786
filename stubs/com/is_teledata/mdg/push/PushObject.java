/*
 * Stand-in for the Teledata MDG client library (com.is_teledata), which no registry serves:
 * the pushed object of a subscription: its current table of values (as MDGObject) with the
 * update events that the last message applied.
 */
package com.is_teledata.mdg.push;

import com.is_teledata.mdg.MDGObject;
import com.is_teledata.mdg.MDGRequest;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PushObject extends MDGObject {

    private final UpdateEvent[] updateEvents;

    PushObject(MDGRequest request, List<Map<String, String>> table, UpdateEvent[] updateEvents) {
        super(request);
        for (Map<String, String> row : table) {
            rows.add(new LinkedHashMap<String, String>(row));
        }
        this.updateEvents = updateEvents;
    }

    public String[] getAttributeNames() {
        Set<String> names = new LinkedHashSet<String>();
        for (Map<String, String> row : rows) names.addAll(row.keySet());
        return names.toArray(new String[0]);
    }

    public String getFormattedValue(String attribute) {
        return getRawValue(attribute);
    }

    /** The first update event of the message, or null. */
    public UpdateEvent getUpdateEvent() {
        return updateEvents.length > 0 ? updateEvents[0] : null;
    }

    public UpdateEvent[] getUpdateEvents() {
        return updateEvents.clone();
    }

    public String toDebugString() {
        return getRequest() + " " + rows;
    }
}
