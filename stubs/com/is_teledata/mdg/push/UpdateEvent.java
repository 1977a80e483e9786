/*
 * Stand-in for the Teledata MDG client library (com.is_teledata), which no registry serves:
 * the change of one row of a pushed object: type 2 is a full recap, 1 an update.
 */
package com.is_teledata.mdg.push;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class UpdateEvent {

    public static final int UPDATE = 1;
    public static final int RECAP = 2;

    private final int type;
    private final int row;
    private final String[] attributeNames;

    public UpdateEvent(int type, int row, String[] attributeNames) {
        this.type = type;
        this.row = row;
        this.attributeNames = attributeNames;
    }

    public int getType() {
        return type;
    }

    public int getRow() {
        return row;
    }

    public String[] getAttributeNames() {
        return attributeNames.clone();
    }

    /** The changed attributes that the filter names, or null when none. */
    public String[] getAttributeNames(SubscriptionFilter filter) {
        List<String> wanted = Arrays.asList(filter.getAttributeNames());
        List<String> names = new ArrayList<String>();
        for (String name : attributeNames) {
            if (wanted.contains(name)) names.add(name);
        }
        return names.isEmpty() ? null : names.toArray(new String[0]);
    }
}
