/*
 * Each constant implements start for the given view. Fadein sets alpha to 0 and then animates it
 * to 1 over duration ms.
 */
package com.dorletec.runningman.widget.alertdialog;

import android.view.View;

/**
 * Entrance animations of NiftyDialogBuilder, played on the dialog's content when it is shown.
 */
public enum Effectstype {
	Fadein {
		@Override
		void start(View view, long duration) {
			view.setAlpha(0f);
			view.animate().alpha(1f).setDuration(duration).start();
		}
	};

	abstract void start(View view, long duration);
}
