/*
 * Forwards each data-set change and invalidation to chooser.b, calling the matching notify method
 * on it.
 */
package com.mivorio.dev260045.app403249;

import android.database.DataSetObserver;

final class ChooserDataObserver extends DataSetObserver {
    final ActivityChooserView chooser;

    ChooserDataObserver(ActivityChooserView view) {
      super();
      chooser = view;
    }

    @Override
    public void onChanged() {
      super.onChanged();
      chooser.b.notifyDataSetChanged();
    }

    @Override
    public void onInvalidated() {
      super.onInvalidated();
      chooser.b.notifyDataSetInvalidated();
    }
  }
