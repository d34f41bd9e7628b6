// Stand-in for the device's Samsung Knox interface: remembers each device restriction; one never set reads as allowed.
package com.samsung.android.knox;

import java.util.HashMap;
import java.util.Map;

public class RestrictionPolicy {

    private final Map<String, Boolean> allowed = new HashMap<String, Boolean>();

    public synchronized boolean setAllowed(String restriction, boolean allow) {
        allowed.put(restriction, allow);
        return true;
    }

    public synchronized boolean isAllowed(String restriction) {
        Boolean allow = allowed.get(restriction);
        return allow == null || allow;
    }
}
