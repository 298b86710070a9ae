/*
 * A standalone drill-out button that starts hidden. A click runs a DrillOutTask that notifies the
 * reload listener, drills out the model given to setData and then refreshes the adapter given to
 * setAdapter. setListener, setData and setAdapter must all be called before the first click,
 * because the task uses each one.
 */
package si.elrarix.biview.ui;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;

import si.elrarix.biview.R;
import si.elrarix.biview.adapter.DetailTableAdapter;
import si.elrarix.biview.classes.model.Model;
import si.elrarix.biview.interfaces.NotfiyDataReloadInterface;

public class DrillUpButtonView extends LinearLayout{
	public Button button;
	private Model data;
	private DrillOutTask mTask; //Drill out asicronous task
	private DetailTableAdapter mListAdapter;
	private NotfiyDataReloadInterface mNotfiyDataReloadInterfaceListener;
	private Handler handler;


	public DrillUpButtonView(Context context) {
		super(context);
		initialize(context);
	}

	public DrillUpButtonView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(context);
	}

	private void initialize(Context context) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Attaches the inflated layout to this view, so findViewById finds the button.
		inflater.inflate(R.layout.drillup, this, true);
		button = (Button) findViewById(R.id.button_drill_up);
		button.setOnClickListener(drillButtonOnClick);
		handler = new Handler();

		// Hidden by default
				
		this.setVisibility(View.GONE);
		
	}

	/**
	 * Sets the given visibility directly instead of flipping the current one.
	 */
	public void toggleVisibility (int visibility) {
		this.setVisibility(visibility);
	}

	public void setListener(NotfiyDataReloadInterface listenerReload) {
		mNotfiyDataReloadInterfaceListener = listenerReload;
	}

	public void setData(Model data)
	{
		this.data = data;
	}
	
	public void setAdapter(DetailTableAdapter listAdapter) {
		this.mListAdapter = listAdapter;
	}

	View.OnClickListener drillButtonOnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			// A new task starts unless the previous one is RUNNING. A PENDING or finished task
			// does not block it.
			if(mTask == null || !mTask.getStatus().equals(AsyncTask.Status.RUNNING))
			{
				mTask = new DrillOutTask(mListAdapter);
				mTask.execute();

			}
		}
	};


	private class DrillOutTask extends AsyncTask<Void, Void, Void>
	{
		/**
		 * Typed as BaseAdapter, so any list adapter can be refreshed after the drill-out.
		 */
		public BaseAdapter adapter;		
		
		private DrillOutTask(BaseAdapter adapter) {				
			this.adapter = adapter;
		}

		@Override
		protected void onPreExecute() {
			// The listener hears of the drill-out on the UI thread, before the model changes.
			mNotfiyDataReloadInterfaceListener.onDrillOut();				
		}

		@Override
		protected Void doInBackground(Void... params) 
		{
			Log.d("ADAPTER ERROR", "ASYNC DRILLING OUT");
			data.drillOutInMainThread();
			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid) 
		{
			// Runs on the UI thread after the model has changed, so the list redraws with the new
			// level.
			adapter.notifyDataSetChanged();				
		}
	}



}
