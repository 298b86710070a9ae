/*
 * Animates a progress pulse over an image and then shows an ok or cancel icon. startProgress hides
 * the main drawable and grows the top overlay; each end of setShow or setHide calls
 * onAnimationEnd, which keeps alternating them while the state is progress. setOk or setNok change
 * the state so the next end grows the overlay and the end after that shows the blue ok or orange
 * cancel icon. reset returns to the plain image.
 */
package si.elrarix.biview.ui;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import si.elrarix.biview.R;

public class ProgressButton extends FrameLayout implements Animator.AnimatorListener
{
	/**
	 * State codes held in drawableState that decide what onAnimationEnd starts next.
	 */
	private static final short DRAWABLE_STATE_NONE = 0;
	private static final short DRAWABLE_STATE_PROGRESS = 1;
	private static final short DRAWABLE_STATE_OK = 2;
	private static final short DRAWABLE_STATE_NOK = 3;
	Drawable drawable;
	ImageView image;
	ImageView imageTop;
	ImageView imageIcon;
	String text;
	AnimatorSet setShow;
	AnimatorSet setHide;
	int drawableState;
	AnimatorSet setShowIcon;
	AnimatorSet setHideIcon;

	boolean globalLayoutFlag = true;

	public ProgressButton(Context context)
	{
		this(context, null);
	}

	public ProgressButton(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		// Reads android:src and android:text by their position in this array.
		TypedArray a = context.getTheme().obtainStyledAttributes(attrs,
				new int[]
				{ android.R.attr.src, android.R.attr.text }, 0, 0);
		try {
			this.drawable = a.getDrawable(0);
			this.text = a.getString(1);
		} finally {
			a.recycle();
		}

		int duration = 1000;
		int durationShort = 200;

		Interpolator interpolator = new AccelerateDecelerateInterpolator();
		Interpolator interoplatorIcon = new AnticipateOvershootInterpolator();

		LayoutInflater.from(context).inflate(R.layout.test_server_progress_button, this, true);

		this.image = (ImageView) this.findViewById(R.id.image);
		this.imageTop = (ImageView) this.findViewById(R.id.image_top);
		this.imageIcon = (ImageView) this.findViewById(R.id.image_icon);

		// Overlay and icon start collapsed, so the show animations grow them from 0.
		this.imageTop.setScaleX(0);
		this.imageTop.setScaleY(0);
		this.imageIcon.setScaleY(0);

		// check if there is tag set and then set resource
		if (getContext().getString(R.string.progress_button_white).equals(getTag()))
		{
			((ImageView) findViewById(R.id.imageBackground))
					.setImageResource(R.drawable.circle_light);
		}

		if (this.drawable != null)
		{
			this.image.setImageDrawable(this.drawable);
		}

		// Only setShow and setHide report to this listener; the icon sets finish without calling
		// onAnimationEnd.
		setShow = new AnimatorSet();
		setShow.playTogether(ObjectAnimator.ofFloat(imageTop, "scaleX", 0, 1),
				ObjectAnimator.ofFloat(imageTop, "scaleY", 0, 1));
		setShow.setDuration(duration);
		setShow.setInterpolator(interpolator);
		setShow.addListener(this);

		setHide = new AnimatorSet();
		setHide.playTogether(ObjectAnimator.ofFloat(imageTop, "scaleX", 1, 0),
				ObjectAnimator.ofFloat(imageTop, "scaleY", 1, 0));
		setHide.setDuration(duration);
		setHide.setInterpolator(interpolator);
		setHide.addListener(this);

		setShowIcon = new AnimatorSet();
		setShowIcon.playTogether(ObjectAnimator.ofFloat(imageIcon, "scaleY", 0, 1));
		setShowIcon.setDuration(durationShort);
		setShowIcon.setInterpolator(interoplatorIcon);

		setHideIcon = new AnimatorSet();
		setHideIcon.playTogether(ObjectAnimator.ofFloat(imageIcon, "scaleY", 1, 0));
		setHideIcon.setDuration(durationShort);
		setHideIcon.setInterpolator(interoplatorIcon);

		this.drawableState = DRAWABLE_STATE_NONE;
	}

	public boolean isProgressState()
	{
		return this.drawableState == DRAWABLE_STATE_PROGRESS;
	}

	/**
	 * Restores the drawable, collapses the icon if it is more than half shown, and collapses the
	 * overlay unless a pulse is running, in which case that pulse's end handles the none state.
	 */
	public void reset()
	{
		this.drawableState = DRAWABLE_STATE_NONE;
		if (this.drawable != null)
		{
			this.drawable.setAlpha(255);
		}

		if (this.imageIcon.getScaleY() > 0.5f)
		{
			this.setHideIcon.start();
		}

		if (!this.setShow.isRunning() && !this.setHide.isRunning())
		{
			this.setHide.start();
		}
	}

	public void startProgress()
	{
		// Starts only from state none, so calls during progress or after setOk or setNok do
		// nothing until reset.
		if (this.drawableState == DRAWABLE_STATE_NONE)
		{
			if (this.drawable != null)
			{
				this.drawable.setAlpha(0);
			}

			if (this.imageIcon.getScaleY() > 0)
			{
				this.setHideIcon.start();
			}

			this.drawableState = DRAWABLE_STATE_PROGRESS;

			this.setShow.start();
		}
	}

	/**
	 * Only changes the state; it has a visible effect only when setShow or setHide is running and
	 * its end reaches onAnimationEnd.
	 */
	public void setOk()
	{
		this.drawableState = DRAWABLE_STATE_OK;
	}

	public void setNok()
	{
		this.drawableState = DRAWABLE_STATE_NOK;
	}

	public void setActive(boolean isActive)
	{
		if (image != null && image.getDrawable() != null)
		{
			// MULTIPLY with orange tints the drawable; false removes the filter.
			if (isActive)
				image.getDrawable()
						.setColorFilter(getContext().getResources().getColor(R.color.orange),
								PorterDuff.Mode.MULTIPLY);
			else
				image.getDrawable().setColorFilter(null);
		}
	}

	/**
	 * Sets the ok or not-ok state on the main thread before the task runs, then calls reset from
	 * onPostExecute after the empty background step completes.
	 */
	public void showStatus(final boolean ok, int duration)
	{
		new AsyncTask<Void, Void, Void>()
		{
			@Override
			protected void onPreExecute()
			{
				if (ok)
					ProgressButton.this.setOk();
				else
					ProgressButton.this.setNok();
			}

			@Override
			protected Void doInBackground(Void... params)
			{
				return null;
			}

			@Override
			protected void onPostExecute(Void result)
			{
				ProgressButton.this.reset();
				super.onPostExecute(result);
			}

		}.execute();
	}

	/**
	 * E.g. after setOk during progress: the pulse end grows the overlay if it is under half size,
	 * and when that grow ends at full size the ok branch colors the ok icon blue and scales it in.
	 * In state none the drawable is restored and a full overlay collapses.
	 */
	@Override
	public void onAnimationEnd(Animator animation)
	{
		// While in progress each end starts the opposite animation, giving a continuous pulse.
		if (this.drawableState == DRAWABLE_STATE_PROGRESS)
		{
			if (this.imageTop.getScaleY() > 0.5f)
			{
				this.setHide.start();
			}
			else
			{
				this.setShow.start();
			}
		}
		else if (this.imageTop.getScaleY() < 0.5f && this.drawableState != DRAWABLE_STATE_NONE)
		{
			this.setShow.start();
		}
		else if (this.drawableState == DRAWABLE_STATE_OK)
		{
			this.imageIcon.setImageResource(R.drawable.ok);
			this.imageIcon.getDrawable().setColorFilter(
					getContext().getResources().getColor(R.color.blue), PorterDuff.Mode.MULTIPLY);
			this.setShowIcon.start();
		}
		else if (this.drawableState == DRAWABLE_STATE_NOK)
		{
			this.imageIcon.setImageResource(R.drawable.cancel);
			this.imageIcon.getDrawable().setColorFilter(
					getContext().getResources().getColor(R.color.orange), PorterDuff.Mode.MULTIPLY);
			this.setShowIcon.start();
		}
		else if (this.drawableState == DRAWABLE_STATE_NONE)
		{
			if (this.drawable != null)
			{
				this.drawable.setAlpha(255);

				if (this.imageTop.getScaleY() > 0.5f)
				{
					this.setHide.start();
				}
			}

			if (this.imageIcon.getDrawable() != null)
			{
				this.imageIcon.getDrawable().setColorFilter(null);
			}
		}
	}

	@Override
	public void onAnimationCancel(Animator animation)
	{

	}

	@Override
	public void onAnimationRepeat(Animator animation)
	{

	}

	@Override
	public void onAnimationStart(Animator animation)
	{
	}

	/**
	 * Shows the ok icon or hides the icon
	 * 
	 * @param b
	 *            True if it needs to be shown and false if needs to be hidden
	 */
	public void showIcon(boolean b)
	{
		// Independent of drawableState; showing always loads the blue ok icon.
		if (b)
		{
			this.imageIcon.setImageResource(R.drawable.ok);
			this.imageIcon.getDrawable().setColorFilter(
					getContext().getResources().getColor(R.color.blue), PorterDuff.Mode.MULTIPLY);
			this.setShowIcon.start();
		}
		else
		{
			this.setHideIcon.start();
		}
	}
}
