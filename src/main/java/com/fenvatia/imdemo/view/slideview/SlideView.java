package com.fenvatia.imdemo.view.slideview;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

/**
 * List row that slides left to uncover a menu beyond its right edge; shrink closes it. Its
 * listener hears onSlide with status 2 when a row settles open.
 */
public class SlideView extends LinearLayout {

	public SlideView(Context context) {
		super(context);
	}

	/**
	 * Closes the menu if it is open.
	 */
	public void shrink() {
		scrollTo(0, 0);
	}

	public interface OnSlideListener {
		public void onSlide(View view, int status);
	}
}
