/*
 * Ranks resolved activities by how often and how recently their package appears in a history list.
 * onListsChanged resets every candidate's weight to 0, indexes candidates by package name, adds
 * decayed record weights to them, and then sorts the candidate list in place by its natural order.
 */
package com.mivorio.dev260045.app403249;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class ActivityRanker implements ListsCallback {
    final ActivityHistory history;
    /**
     * Package name to candidate. With duplicate package names in the list, only the last one put
     * here receives weight; the others stay at 0.
     */
    private final Map packageWeights;

    private ActivityRanker(ActivityHistory activityHistory) {
        this.history = activityHistory;
        this.packageWeights = new HashMap();
    }

    ActivityRanker(ActivityHistory activityHistory, byte ignored) {
        this(activityHistory);
    }

    @Override
    public final void onListsChanged(List list, List records) {
        int i;
        ResolveInfoWeight info;
        Map map = this.packageWeights;
        map.clear();
        int size = list.size();
        for (i = 0; i < size; i++) {
            info = (ResolveInfoWeight) list.get(i);
            info.weight = 0.0f;
            map.put(info.resolveInfo.activityInfo.packageName, info);
        }
        // Newer records weigh more; each older one counts 5% less.
        float f = 1.0f;
        // The decay factor shrinks only when a record matches a candidate, so unmatched records
        // cost nothing. Matched weights 2, 2 and 2 from the end add 2, 1.9 and 1.805.
        for (i = records.size() - 1; i >= 0; i--) {
            ComponentTimeWeight componentTimeWeight = (ComponentTimeWeight) records.get(i);
            info = (ResolveInfoWeight) map.get(componentTimeWeight.component.getPackageName());
            if (info != null) {
                info.weight = (componentTimeWeight.weight * f) + info.weight;
                f *= 0.95f;
            }
        }
        Collections.sort(list);
    }
}
