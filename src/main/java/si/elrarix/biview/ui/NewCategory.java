/*
 * An inline row for creating, editing or deleting a category. setCategory switches it into edit
 * mode with the delete control shown, and unsetCategory, or detaching, puts it back into create
 * mode, where categoryId is -1. Confirm and delete start database tasks through AsyncHelper and
 * keep only the most recent one in task, cancelling any earlier one first. Cancel calls the
 * listener directly, and the listener is also handed to AsyncHelper with each task. Nothing is
 * saved or deleted until setGetCategoryPositionInterface has supplied the position and server-id
 * source.
 */
package si.elrarix.biview.ui;

import android.animation.LayoutTransition;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import si.elrarix.biview.R;
import si.elrarix.biview.webservice.http.async.AsyncHelper;
import si.elrarix.biview.webservice.http.async.CategoryDatabaseTask;

public class NewCategory extends LinearLayout {

    EditText name;
    ProgressButton cancel;
    ProgressButton confirm;
    ProgressButton delete;
    View deleteLine;

    public interface GetCategoryPositionInterface {
        float getInsertCategoryPosition();
        long getServerId();
    }

    public interface OnNewCategoryListener {
        void onSave();
        void onUpdate();
        void onDelete();
        void onCancel();
    }

    public NewCategory(Context context) {
        this(context, null);
    }

    public NewCategory(Context context, AttributeSet attrs) {
        super(context, attrs);

        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.new_category, this, true);

        name = (EditText) findViewById(R.id.input_title);
        cancel = (ProgressButton) findViewById(R.id.cancel);
        confirm = (ProgressButton) findViewById(R.id.confirm);
        delete = (ProgressButton) findViewById(R.id.delete);
        deleteLine = findViewById(R.id.delete_line);

        // Animates the delete control and its line appearing and disappearing when the mode
        // changes.
        setLayoutTransition(new LayoutTransition());

    }

    @Override
    protected void onAttachedToWindow() {
        cancel.setOnClickListener(onCancelClickCB);
        confirm.setOnClickListener(onConfirmClickCB);
        delete.setOnClickListener(onDeleteClickCB);

        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Detaching cancels any running task and resets to create mode; position keeps its value,
        // but confirm recomputes it while categoryId is -1.
        cancelAsyncTask();
        categoryId = -1;
        name.setText("");
        cancel.setOnClickListener(null);
        confirm.setOnClickListener(null);
        delete.setOnClickListener(null);
        delete.setVisibility(GONE);
        deleteLine.setVisibility(GONE);

        super.onDetachedFromWindow();
    }

    CategoryDatabaseTask task = null;
    OnNewCategoryListener listener = null;
    /**
     * -1 marks create mode: delete is hidden and confirm asks for a new position on every save.
     */
    long categoryId = -1;
    /**
     * Null until setCategory stores one or a save in create mode fetches one.
     */
    Float position = null;
    GetCategoryPositionInterface getInterface = null;


    private OnClickListener onConfirmClickCB = new OnClickListener() {
        @Override
        public void onClick(View v) {
            InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

            String data = name.getText().toString();
            // Only an empty string fails; for example, " " has length 1 and is saved as typed,
            // while "" shows the empty-field error.
            if(data != null && data.length() >= 1) {
                name.setError(null);
                // Without a position interface, a valid confirm only clears the error and starts
                // nothing.
                if(getInterface != null) {
                    // A new category requests the insert position on every save. An edited category
                    // keeps the position given by setCategory.
                    if(position == null || categoryId == -1)
                        position = getInterface.getInsertCategoryPosition();
                    // Cancelling first makes task refer only to the newest save.
                    cancelAsyncTask();
                    task = AsyncHelper.asyncSaveCategory(confirm, categoryId, data, getInterface.getServerId(), position, listener);
                }
            } else {
                name.setError(name.getContext().getString(R.string.empty_field_error));
            }
        }
    };


    private OnClickListener onDeleteClickCB = new OnClickListener() {
        @Override
        public void onClick(View v) {
            InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

            // Delete also needs the interface set, though it uses neither of its methods.
            if(getInterface != null) {
                cancelAsyncTask();
                // The delete control is made visible only by setCategory, so categoryId here is
                // normally the id given there.
                task = AsyncHelper.asyncDeleteCategory(delete, categoryId, listener);
            }
        }
    };

    private OnClickListener onCancelClickCB = new OnClickListener() {
        @Override
        public void onClick(View v) {
            InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

            if(listener != null) {
                listener.onCancel();
            }
        }
    };

    public void unsetCategory() {
        categoryId = -1;
        name.setText("");
        delete.setVisibility(GONE);
        deleteLine.setVisibility(GONE);
    }
    /**
     * Calling this again replaces the id, name and position, and the delete control stays visible.
     */
    public void setCategory(long categoryId, String name, float position) {
        this.categoryId = categoryId;
        this.name.setText(name);
        this.position = position;
        delete.setVisibility(VISIBLE);
        deleteLine.setVisibility(VISIBLE);
    }

    public void setOnCategoryChangeListener(OnNewCategoryListener listener) {
        this.listener = listener;
    }

    public void setGetCategoryPositionInterface(GetCategoryPositionInterface interf) {
        getInterface = interf;
    }

    /**
     * cancel(true) allows the running task to be interrupted; clearing the field lets the next
     * click start a fresh task.
     */
    void cancelAsyncTask() {
        if(task != null) {
            task.cancel(true);
            task = null;
        }
    }
}
