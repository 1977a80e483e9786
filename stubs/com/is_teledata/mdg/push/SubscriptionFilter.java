/*
 * Stand-in for the Teledata MDG client library (com.is_teledata), which no registry serves:
 * a set of attributes to which an update can be narrowed.
 */
package com.is_teledata.mdg.push;

public class SubscriptionFilter {

    private final String[] attributeNames;

    public SubscriptionFilter(String a1, String a2, String a3, String a4, String a5, String a6) {
        this.attributeNames = new String[] {a1, a2, a3, a4, a5, a6};
    }

    public String[] getAttributeNames() {
        return attributeNames.clone();
    }
}
