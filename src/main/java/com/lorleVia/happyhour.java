/*
 * Opens a fixed page through pushMessageReadWebview by filling its intent extras, then sets both
 * title views.
 */
package com.lorleVia;

import android.os.Bundle;
import android.widget.TextView;

/**
 * The Happy Hour page, shown by pushMessageReadWebview under its own title.
 */
public class happyhour extends pushMessageReadWebview {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// super.onCreate reads these extras, so they must be set first; the titles are set after
		// it, once the views exist.
		getIntent().putExtra("pushMessageContent", "https://portal.example/android/happyhour/happyhour.htm");
		getIntent().putExtra("pushMessageTitle", "Happy Hour");
		super.onCreate(savedInstanceState);
		((TextView) findViewById(R.id.cim)).setText("Happy Hour");
		((TextView) findViewById(R.id.textView62)).setText("Happy Hour");
	}
}
