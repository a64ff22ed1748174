/*
 * Subclasses TextView to fake constant focus: the constructors only pass through, and both focus
 * callbacks forward gains to the parent but drop losses.
 */
package com.mivorio.dev260045.app403249;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView that always reports focus, so its marquee keeps scrolling
 */
public class ScrollingTextView extends TextView {

	public ScrollingTextView(Context context) {
		super( context );
	}

	public ScrollingTextView(Context context, AttributeSet attrs) {
		super( context, attrs );
	}

	public ScrollingTextView(Context context, AttributeSet attrs, int defStyle) {
		super( context, attrs, defStyle );
	}

	  @Override
	  public boolean isFocused() {
	     // Returned whatever the real focus is, so several of these views can report focus at the
	     // same time.
	     return true;
	  }

	  // losing focus is ignored so scrolling does not stop
	  @Override
	  protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
	      if(focused)
	           super.onFocusChanged(focused, direction, previouslyFocusedRect);
	  }

	  @Override
	  public void onWindowFocusChanged(boolean focused) {
	      // Window focus losses are dropped too, so scrolling continues while the window is
	      // unfocused.
	      if(focused)
	          super.onWindowFocusChanged(focused);
	  }
}
