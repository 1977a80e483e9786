/*
 * Stand-in for the Teledata MDG client library (com.is_teledata), which no registry serves:
 * receives the data pushed for a subscription.
 */
package com.is_teledata.mdg.push;

public interface PushCallback {

    void callback(PushObject pushObject, Subscription subscription);
}
