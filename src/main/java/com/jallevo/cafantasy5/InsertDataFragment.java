/*
 * Imports the bundled draw history into the local SQLite database and then fetches newer draws
 * from the draw server, showing progress while it works. The user picks a value in a draws dialog,
 * either from the insert button or straight away when the fragment is opened for a re-import. That
 * value builds an InsertDataTask. The task's background step fills the draw and summary tables and
 * returns the last draw read from the file and from the server. onPostExecute uses that result to
 * choose the message, refresh the stats and finish the data setup on the activity.
 */
package com.jallevo.cafantasy5;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseLockedException;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.jallevo.educatednumbers.DateUtils;
import com.jallevo.educatednumbers.DeviceUtils;
import com.jallevo.educatednumbers.DrawServer;
import com.jallevo.educatednumbers.DrawTables;
import com.jallevo.educatednumbers.InsertDataViews;
import com.jallevo.educatednumbers.NetworkUtils;
import com.jallevo.educatednumbers.StatsOptions;
import com.jallevo.educatednumbers.StatsQueries;
import com.jallevo.educatednumbers.UpdateRegistration;
import com.jallevo.educatednumbers.UpdateScheduler;
import com.jallevo.educatednumbers.AdUtils;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.MessageFormat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the screen on while an import may run; the privacy policy and preferences screens clear
 * that flag again.
 */
public class InsertDataFragment extends Fragment implements OnClickListener {
	View rootView;
	//true when the "reImportData" argument is set, the draws dialog is then shown at once
	boolean bCheckForUpdates = false;
	/**
	 * Holds only the task made from the button path; the re-import path does not store its task
	 * here.
	 */
	InsertDataTask insertTask;
	
	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.btnInsertInitialData){
				final InsertDataViews.DrawsDialog dialog = InsertDataViews.createDrawsDialog(getActivity(), MainActivityFragment.gameConfig.settings.totalDraws, MainActivityFragment.gameConfig.settings.defaultSelection);
				dialog.dialog.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getText(R.string.wordAcceptValueWindowButton), new DialogInterface.OnClickListener() {  

			                @Override  
			                public void onClick(DialogInterface dialogInterface, int which) {  
			    				// An AsyncTask runs only once, so each accept builds its own.
			    				insertTask = new InsertDataTask(dialog.rangeBar.getSelectedMaxValue().intValue());

			    				// Without storage access, the task is not started here but handed
			    				// to the activity, which decides when to run it.
			    				if (DeviceUtils.Permissions.hasStorageAccess(getActivity()))
			    					insertTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null, null, null);
								else
									((MainActivityFragment) getActivity()).runWithPermission(insertTask);
			                }  
			            }  
			        );  
			    dialog.dialog.show();

		} else if (view.getId() == R.id.btnUseWithoutData) {
			InsertDataViews.hideChoiceButtons(getActivity(), rootView);
			
			// Uses the same status code, -1, as a failed import, then closes setup with no data.
			InsertDataViews.showConnectionStatus(getActivity(), MainActivityFragment.versionCode, rootView, -1);

			((MainActivityFragment) getActivity()).finishDataSetup(false, false);		
		}
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		getActivity().getWindow().addFlags( WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// An empty argument bundle leaves the flag false, so only the choice buttons are shown.
		if (!getArguments().isEmpty())
			bCheckForUpdates = getArguments().getBoolean("reImportData");

		rootView = inflater.inflate(R.layout.activity_main_insert_data,
				container, false);

		InsertDataViews.initViews(getActivity(), MainActivityFragment.gameConfig, rootView, this, bCheckForUpdates);

		if (bCheckForUpdates) {
			final InsertDataViews.DrawsDialog dialog = InsertDataViews.createDrawsDialog(getActivity(), MainActivityFragment.gameConfig.settings.totalDraws, MainActivityFragment.gameConfig.settings.defaultSelection);
		    dialog.dialog.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getText(R.string.wordAcceptValueWindowButton), new DialogInterface.OnClickListener() {  

		                @Override  
		                public void onClick(DialogInterface dialogInterface, int which) {  
		    					// As on the button path, a new task is built on every accept, so
		    					// repeated accepts can run several imports on the pool at once.
		    					new InsertDataTask(dialog.rangeBar.getSelectedMaxValue().intValue()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		                }  
		            }  
		        );  
		    dialog.dialog.show();
		}
			
		return rootView;
	}

	@Override
	public void onStart() {
		super.onStart();
		MainActivityFragment.trackScreen(getActivity(), this.getResources().getString(R.string.screenInsertData));
	}

	/**
	 * Holds the last draw parsed from each source; null means that source gave nothing.
	 */
	class DrawResult {
		DrawParser.DrawInfo fileData;
		DrawParser.DrawInfo remoteData;
		DrawResult(){
			fileData = null;
			remoteData = null;
		}
	}

	class InsertDataTask extends AsyncTask<Void, String, DrawResult>{
		int skipCount = 0;
		// Taken on the UI thread, as getActivity() is null once the screen is rotated or left.
		final Context context = getActivity().getApplicationContext();

		InsertDataTask(int drawsToKeep){
			skipCount = drawsToKeep;
			// Saved at construction, on the UI thread, so the choice is kept even while the task
			// waits for permission.
			AdUtils.getPrefs(getActivity()).edit().putInt("userSelectionDrawsEntriesToSkip", skipCount).apply();
		}
		
		@Override
		protected DrawResult doInBackground(Void... params) {
			boolean bSQLiteLocked = false;
			DrawResult result = new DrawResult();
			SQLiteDatabase db;
			db = context.openOrCreateDatabase("jallevo.cafantasy5.db", MainActivityFragment.gameConfig.settings.dbOpenMode, null);
			DrawParser drawParse = new DrawParser(db);
			// One-based number of the next file line; lines are parsed only once it is above
			// skipCount.
			int drawCount = 1;
			//Repeat while the local database is locked or fewer draws than expected were read
			do {
				bSQLiteLocked = false;
				//Insert initial data into the database
				try {
					// Tables are created inside the try, so a lock retry creates them again before
					// reading.
					DrawTables.createDrawTable(db);
					DrawTables.createSummaryTable(db);
					//Start reading lines. Each line is parsed and stored in the database.
					InputStream is = context.getResources().getAssets().open("drawdata.txt");
					if (is != null) {
			           InputStreamReader ir = new InputStreamReader(is);
			           BufferedReader reader = new BufferedReader(ir);
			           String line;
			           db.beginTransaction();
			           do {
				           line = reader.readLine();
				           if (line != null){
				        	   if (drawCount > skipCount){
				        		   String[] draw = line.split("#");
				        		   // Ends up holding the last parsed line. If every line is
				        		   // skipped, it stays null and the import is reported as failed.
				        		   result.fileData = drawParse.parseDraw(draw);
									//Update UI percent completed
									publishProgress(String.valueOf(drawCount-skipCount));
				        	   }
				        	   // Counts skipped lines too, so after N lines drawCount is N+1. It
				        	   // is reset only on a lock error, so another pass caused by a short
				        	   // file keeps counting from where the last pass ended.
				        	   ++drawCount;
				           }
			           } while (line != null);
					   // Streams are closed only on the normal path; on an exception they stay open.
					   reader.close();
					   ir.close();
					   is.close();
					   db.setTransactionSuccessful();
			           db.endTransaction();
					} 
				} 
				catch (FileNotFoundException foe ) { 
					// catch file open error
					Log.d("data insert", "File not found: " + foe.toString());
					// Null stops the outer loop and makes onPostExecute take the failure path,
					// even when some lines had been parsed before the error.
					result.fileData = null;
				} catch (IOException ioe) { 
					// catch file read error
					Log.d("data insert", "Can not read file: " + ioe.toString());
					result.fileData = null;
				}
				catch (SQLiteDatabaseLockedException s){
					//Local database is locked, start over
					drawCount = 1;
					bSQLiteLocked = true;
				}
				// An exception leaves the transaction open; it is rolled back here.
				if (db.inTransaction()) db.endTransaction();
			} while (bSQLiteLocked || (drawCount < MainActivityFragment.gameConfig.settings.totalDraws && result.fileData != null));		

			if (result.fileData != null) {
				// A null progress value goes straight to InsertDataViews.updateProgress, the same
				// as the counted values.
				publishProgress(null);
				//Get draws added after the stored draw data from the server
				boolean canUseNetwork = (new NetworkUtils(context)).isConnected() && MainActivityFragment.isOnline();
				if (canUseNetwork){
					DrawParser.DrawInfo dbData = result.fileData;
					// The id and date of the last draw from the file tell the server where new
					// draws start.
					JSONObject json = DrawServer.fetchNewDraws(context, "https://draws-server.example", MainActivityFragment.getAppId(), dbData.drawId, null, dbData.drawDate, true);
					try {
						// A missing or empty array leaves remoteData holding a draw with an empty
						// id, which onPostExecute reads as "no new draws".
						if ((json != null) && (json.getJSONArray("JsonRespDrawData").length() > 0)){
							JSONArray jArray = json.getJSONArray("JsonRespDrawData");
							//update progress percent of data pulled
							publishProgress(String.valueOf(jArray.length())+","+ String.valueOf(1));
							AdUtils.pause(100, null, null);
							db.beginTransaction();
							//Now insert data into local db
							for (int i = 0; i < jArray.length(); i++) {
								// remoteData ends as the last draw in the array, which becomes the
								// draw shown afterwards.
								result.remoteData = drawParse.parseDraw(jArray.getJSONObject(i).getString("drawdata").split("#"));
								publishProgress(String.valueOf(jArray.length()) + "," + String.valueOf(i+1));
							}
							db.setTransactionSuccessful();
					        db.endTransaction();
						} else
							(result.remoteData = new DrawParser.DrawInfo()).drawId = "";

					} catch (JSONException e) {
						AdUtils.log("GetDrawData JSONException", e.toString());
						// Null here means the update failed. The transaction is then rolled back
						// below, so none of the downloaded draws is kept.
						result.remoteData = null;
					} catch (SQLiteDatabaseLockedException s){
						AdUtils.log("GetDrawData SQLite", s.toString());
						result.remoteData = null;
					} 
					if (db.inTransaction()) db.endTransaction();
				}
			}
			
			// The summary is rebuilt on every outcome, including a failed import, before the
			// database is closed.
			DrawTables.updateSummary(MainActivityFragment.gameConfig, db);
			db.close();
			return result;
		}

		@Override
		protected void onPostExecute(DrawResult result) {
			super.onPostExecute(result);
			//Update UI
			if ((getActivity() == null) || !isAdded())
				return;
			if (result.fileData == null){
				// Line breaks are removed from the button label so it reads as part of one
				// sentence in the toast.
				Toast.makeText(getActivity(), getString(R.string.insertInitialDataProcedureFailed) + "\n" + getString(R.string.btnUseWithoutData).replaceAll("(\\r|\\n)", " "), Toast.LENGTH_LONG).show();
				InsertDataViews.showConnectionStatus(getActivity(), MainActivityFragment.versionCode, rootView, -1);
				((MainActivityFragment) getActivity()).finishDataSetup(false, false);
			} else {
				Integer selectedDraw;
				// remoteData is also null when the network was not used at all, so that case shows
				// the same update-error message.
				if (result.remoteData == null){
					//in this case we have data only from the file but none online
					Toast.makeText(getActivity(), 
							MessageFormat.format(getString(R.string.checkForDrawsUpdateSuccess), result.fileData.drawId + ", " + DateUtils.formatDate(result.fileData.drawDate)) + "\n"
							+ getString(R.string.insInitDataProcCompletedErrorUpdate), Toast.LENGTH_LONG).show();
					selectedDraw = Integer.valueOf(result.fileData.drawId);
				} else if (result.remoteData.drawId.length() == 0){
					//in this case we got no new data online
					Toast.makeText(getActivity(), 
							MessageFormat.format(getString(R.string.checkForDrawsUpdateSuccess), result.fileData.drawId + ", " + DateUtils.formatDate(result.fileData.drawDate)) + "\n"
							+ getString(R.string.checkForDrawsUpdateNoNewData), Toast.LENGTH_LONG).show();
					selectedDraw = Integer.valueOf(result.fileData.drawId);
				} else {
					//In this case we got new online data
					Toast.makeText(getActivity(), 
							MessageFormat.format(getString(R.string.checkForDrawsUpdateSuccess), result.remoteData.drawId + ", " + DateUtils.formatDate(result.remoteData.drawDate)), Toast.LENGTH_LONG).show();
					//Keep the latest draw returned
					selectedDraw = Integer.valueOf(result.remoteData.drawId);
				}
				
				// Status code 4 is shown on every successful import, whatever the server result
				// was.
				InsertDataViews.showConnectionStatus(getActivity(), MainActivityFragment.versionCode, rootView, 4);

				// Stats are recomputed from the new data before the selected draw is shown with
				// them.
				StatsQueries.refreshStats(getActivity(), MainActivityFragment.gameConfig,
						"jallevo.cafantasy5.db", MainActivityFragment.getStatsRangeStart(),
						MainActivityFragment.getStatsRangeEnd(), "", "");
	    		MainActivityFragment mainFragment = (MainActivityFragment) getActivity();
	    		mainFragment.showDrawStats(MainActivityFragment.gameConfig.settings.numbersPerDraw, MainActivityFragment.gameConfig.settings.maxNumber, 
	    				StatsQueries.buildSelection(mainFragment.getStatsSelection(), new StatsOptions(MainActivityFragment.gameConfig) , false), false, selectedDraw, true);
	    		// Regular update checks are set up only after a successful import.
	    		UpdateScheduler.schedule(getActivity(), true);
				
				((MainActivityFragment) getActivity()).finishDataSetup(true, false);
			}
		}
		
		@Override
		protected void onPreExecute() {
	    	LinearLayout progressBarContainer = (LinearLayout) rootView.findViewById(R.id.inserDrawsDataContainer);
			Animation in = new AlphaAnimation(0.0f, 1.0f);
			in.setInterpolator(new AccelerateInterpolator());
	    	// A duration of 0 skips the fade when the progress area is already visible, as on a
	    	// repeated import.
	    	in.setDuration(progressBarContainer.getVisibility() == View.VISIBLE ? 0 : 300);
	    	progressBarContainer.startAnimation(in);
	    	progressBarContainer.setVisibility(View.VISIBLE);
	    	in.start();
	    	//Register for updates once the privacy policy choice is made
			SharedPreferences prefs = AdUtils.getPrefs(getActivity());
			// Server registration waits until the user has made the privacy policy choice.
			if (prefs.getBoolean("hasDecidedAboutPrivacyPolicy", false)){
				UpdateRegistration.register(getActivity(), MainActivityFragment.getAppId(), "https://draws-server.example", false);
			}
			InsertDataViews.hideChoiceButtons(getActivity(), rootView);
			// The progress total counts only lines that will be parsed; for example, 500 draws
			// with 100 skipped gives 400.
			InsertDataViews.showProgress(getActivity(), MainActivityFragment.gameConfig.settings.totalDraws - skipCount, rootView);
			super.onPreExecute();
		}
		
		@Override
		protected void onProgressUpdate(String... values) {
			InsertDataViews.updateProgress(getActivity(), values, MainActivityFragment.gameConfig.settings.totalDraws - skipCount, rootView);
			super.onProgressUpdate(values);
		}
	}
}
