/*
 * A FrameLayout that inflates the loading_view layout into itself when constructed, so that
 * layout's views become its children.
 */
package com.melsatix.java.num;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

/** The engine's loading view: shows loading_view. */
public class GameLoadingView extends FrameLayout {
	public GameLoadingView(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.loading_view, this);
	}
}
