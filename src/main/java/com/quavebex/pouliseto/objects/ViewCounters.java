/*
 * Serializable wrapper that carries a list of view counters as one object.
 */
package com.quavebex.pouliseto.objects;

import java.io.Serializable;
import java.util.List;

public class ViewCounters implements Serializable {
    public List<ViewCounter> view_counters;

    /**
     * Returns a new wrapper holding the given list itself, not a copy; the receiver is unchanged.
     */
    public ViewCounters viewCountersWithArray(List<ViewCounter> counters) {
        ViewCounters viewCounters = new ViewCounters();
        viewCounters.view_counters = counters;

        return viewCounters;
    }

}
