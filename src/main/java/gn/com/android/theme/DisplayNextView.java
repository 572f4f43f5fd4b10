/*
 * Runs a second rotation after the first one ends, as the end listener of that animation. When
 * called back, it posts work to the layout that makes the gallery visible, hides the image view,
 * and starts a 400 ms decelerating Rotate3dAnimation about the layout's centre. The sign of the
 * stored position chooses which pair of angles is passed.
 */
package gn.com.android.theme;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public final class DisplayNextView implements Animation.AnimationListener {
	private final int mPosition;
	private final RelativeLayout mRelativeLayout;
	private final Gallery mGallery;
	private final ImageView mImageView;

	public DisplayNextView(int position, RelativeLayout relativeLayout, Gallery gallery, ImageView imageView) {
		mPosition = position;
		mRelativeLayout = relativeLayout;
		mGallery = gallery;
		mImageView = imageView;
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// Posting delays the swap and the new animation until after the ending animation's
		// callback has returned.
		mRelativeLayout.post(new Runnable() {
			@Override
			public void run() {
				// The centre comes from the layout's current size, so a 480 by 800 layout gives a
				// pivot of 240, 400.
				final float centerX = mRelativeLayout.getWidth() / 2.0f;
				final float centerY = mRelativeLayout.getHeight() / 2.0f;
				Rotate3dAnimation rotation;

				// A position of 0 or more uses 270 to 360; -1 or below uses 90 to 0.
				if (mPosition > -1) {
					mGallery.setVisibility(View.VISIBLE);
					mImageView.setVisibility(View.GONE);

					rotation = new Rotate3dAnimation(270, 360, centerX, centerY, 310.0f, false);
				} else {
					mGallery.setVisibility(View.VISIBLE);
					mImageView.setVisibility(View.GONE);

					rotation = new Rotate3dAnimation(90, 0, centerX, centerY, 310.0f, false);
				}

				rotation.setDuration(400);
				// Fill-after keeps the final transformation once the rotation has finished.
				rotation.setFillAfter(true);
				rotation.setInterpolator(new DecelerateInterpolator());

				mRelativeLayout.startAnimation(rotation);
			}
		});
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
}
