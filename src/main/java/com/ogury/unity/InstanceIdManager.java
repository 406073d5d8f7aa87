package com.ogury.unity;

/**
 * Hands out the instance ids that tell Unity which ad an event belongs to.
 *
 * <p>Ids start at 1; 0 is sent by callbacks that belong to no ad.
 *
 * @hide
 */
public class InstanceIdManager {

    private int lastInstanceId = 0;

    /**
     * @return a new id, one more than the last one this manager created.
     */
    public synchronized int create() {
        return ++lastInstanceId;
    }
}
