/*
 * Keeps a scrollable multi-line EditText's vertical drags from being taken by its scrolling
 * ancestors, by flagging the parent chain on every touch.
 */
package com.lorleVia;

import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

/**
 * Lets a multi-line field scroll its own text inside the screen's ScrollView: while the field can
 * scroll, its parents do not take the gesture.
 */
public class editTextScrollFix {
	public void apply(EditText editText) {
		editText.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Fields too short to scroll skip this, so the page still scrolls when dragged
				// from them.
				if (v.canScrollVertically(1) || v.canScrollVertically(-1)) {
					boolean released = (event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP;
					v.getParent().requestDisallowInterceptTouchEvent(!released);
				}
				return false;
			}
		});
	}
}
