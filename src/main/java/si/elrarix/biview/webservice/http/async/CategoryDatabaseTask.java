/*
 * Inserts, updates or deletes one category row off the UI thread, with the operation chosen by the
 * Type passed in. onPreExecute starts the button's progress, doInBackground runs the matching
 * DatabaseUtils call, and onPostExecute resets the button, shows a toast and calls the listener.
 * The button and listener are held by SoftReference, so once the button is gone the database write
 * is skipped and no toast or callback follows.
 */
package si.elrarix.biview.webservice.http.async;

import android.os.AsyncTask;
import android.widget.Toast;

import java.lang.ref.SoftReference;

import si.elrarix.biview.Application;
import si.elrarix.biview.R;
import si.elrarix.biview.ui.NewCategory;
import si.elrarix.biview.ui.ProgressButton;
import si.elrarix.biview.utils.Config;
import si.elrarix.biview.utils.DatabaseUtils;

public class CategoryDatabaseTask extends AsyncTask<Void, Void, Boolean> {

	private SoftReference<ProgressButton> buttonRef;
	private Type command;
	private String name;
	private long categoryId, serverId;
	private float position;
	private SoftReference<NewCategory.OnNewCategoryListener> listenerRef;

	/**
	 * Constructor
	 * 
	 * @param btn
	 * @param type
	 * @param catId
	 * @param catName
	 * @param serverId
	 * @param pos
	 * @param listener
	 */
	public CategoryDatabaseTask(Type type, ProgressButton btn, final long catId,
			final String catName, final long serverId, final float pos,
			NewCategory.OnNewCategoryListener listener) {
		// Each phase re-reads this reference and does its UI or database work only while the
		// button is still reachable.
		this.buttonRef = new SoftReference<ProgressButton>(btn);
		this.categoryId = catId;
		this.name = catName;
		this.serverId = serverId;
		this.position = pos;
		this.command = type;
		this.listenerRef = new SoftReference<NewCategory.OnNewCategoryListener>(listener);
	}

	public CategoryDatabaseTask(Type type, ProgressButton btn, final long catId,
			NewCategory.OnNewCategoryListener listener) {
		// Delete-only constructor: the null name, serverId -1 and position -1f are not read by the
		// DELETE branch.
		this(type, btn, catId, null, -1, -1f, listener);
	}

	@Override
	protected void onPreExecute() {
		ProgressButton btn = buttonRef.get();
		if (btn != null) {
			btn.startProgress();
		}
		super.onPreExecute();
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		long startTime = System.currentTimeMillis();
		boolean success = false;
		ProgressButton btn = buttonRef.get();
		// If the button was reclaimed or command is null, success stays false and nothing is
		// written.
		if (btn != null && command != null) {
			switch (command) {
				case SAVE:
					// insertCategory counts as successful for any return above -1; the trailing 1
					// is passed as is.
					success = DatabaseUtils.insertCategory(Application.getInstance(), name,
							serverId, position, 1) > -1;
					break;
				case UPDATE:
					success = DatabaseUtils.updateCategory(Application.getInstance(), categoryId,
							name, serverId, position);
					break;
				case DELETE:
					success = DatabaseUtils.deleteCategory(Application.getInstance(), categoryId);
					break;
			}
		}
		if (System.currentTimeMillis() - startTime < Config.PROGRESS_DIALOG_MINIMAL_TIME) {
		}
		return success;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		ProgressButton btn = buttonRef.get();
		if (btn != null) {
			btn.reset();

			// A null result is treated like false and takes the failure branch.
			if (result != null && result) {
				if (command != null) {
					switch (command) {
						case SAVE:
							Toast.makeText(btn.getContext().getApplicationContext(),
									R.string.save_succed, Toast.LENGTH_SHORT).show();
							// The listener is optional; a callback runs only while its reference
							// still resolves.
							if (listenerRef.get() != null) {
								listenerRef.get().onSave();
							}
							break;
						case UPDATE:
							if (listenerRef.get() != null) {
								listenerRef.get().onUpdate();
							}
							Toast.makeText(btn.getContext().getApplicationContext(),
									R.string.save_succed, Toast.LENGTH_SHORT).show();
							break;
						case DELETE:
							Toast.makeText(btn.getContext().getApplicationContext(),
									R.string.delete_succed, Toast.LENGTH_SHORT).show();
							if (listenerRef.get() != null) {
								listenerRef.get().onDelete();
							}
							break;
					}
				}
			} else {
				if (command != null) {
					switch (command) {
						case SAVE:
						case UPDATE:
							Toast.makeText(btn.getContext().getApplicationContext(),
									R.string.save_failed, Toast.LENGTH_SHORT).show();
							break;
						case DELETE:
							Toast.makeText(btn.getContext().getApplicationContext(),
									R.string.delete_failed, Toast.LENGTH_SHORT).show();
							break;
					}
				}
				// Every failure, including a null command, ends with onCancel so the listener
				// learns nothing was saved.
				if (listenerRef.get() != null) {
					listenerRef.get().onCancel();
				}
			}
		}
		super.onPostExecute(result);
	}

	/**
	 * AsyncHelper.asyncSaveCategory picks SAVE for a negative categoryId and UPDATE otherwise.
	 */
	public static enum Type {
		SAVE,
		DELETE,
		UPDATE
	}
}
