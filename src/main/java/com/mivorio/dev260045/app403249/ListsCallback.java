/*
 * Callback with a single method that receives two lists when they change.
 */
package com.mivorio.dev260045.app403249;

import java.util.List;

public interface ListsCallback {

    void onListsChanged(List list, List list1);

}
