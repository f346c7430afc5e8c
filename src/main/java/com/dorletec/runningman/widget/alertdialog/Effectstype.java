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
	},
	Slidetop {
		@Override
		void start(View view, long duration) {
			// Comes down from half a screen above, fading in.
			view.setTranslationY(-view.getResources().getDisplayMetrics().heightPixels / 2f);
			view.setAlpha(0f);
			view.animate().translationY(0f).alpha(1f).setDuration(duration).start();
		}
	},
	Fall {
		@Override
		void start(View view, long duration) {
			// Drops from twice its size onto the screen.
			view.setScaleX(2f);
			view.setScaleY(2f);
			view.setAlpha(0f);
			view.animate().scaleX(1f).scaleY(1f).alpha(1f).setDuration(duration).start();
		}
	};

	abstract void start(View view, long duration);
}
