/*
 * Shows the end-of-quiz score screen. onCreate reads the speech and rated flags and takes the
 * ResultData list passed in the launching Intent. It sums the points against 10 per question,
 * picks a grade word through calculateGrade, and builds a table with one clickable row per
 * question plus a thin separator row. The same list and the share sentence built in onCreate feed
 * controlShare, while controlRestart and controlRateApp close the screen with RESULT_CANCELED.
 * When speech is on, the result text goes to TTSService, which onPause and onDestroy stop.
 */
package com.renralio.artgallery;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TableRow.LayoutParams;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;

public class Result extends Activity {

	/**
	 * Summed in onCreate from each result's points, while max_points grows by 10 per result.
	 */
	int total_points ;
	int max_points; 
	int mode;
	String grade;
	/**
	 * result_full is displayed and spoken; result_share is the same sentence with the opening
	 * wording swapped, used by controlShare.
	 */
	String result_share;
    String result_full;
    private int requestcode;
	private static final String APP_PNAME = "com.renralio.artgallery";
	Boolean IsSpeechActive;
	Boolean AppRated;
	ComponentName myTTS;
	TextView resultDisplay;
	TextView Lap;
	TextView Query;
	TextView Points_p1;
	ResultData result;
	ArrayList<ResultData> resultList = new ArrayList<ResultData>();
	TableRow row;
	TableRow line;
	TableLayout tableLayout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must run before the rate-button and speech checks, which unbox AppRated and
		// IsSpeechActive; both fields are null until this sets them.
		getPreferences();

		// Retrieving the resultList from the Intent.
		resultList = getIntent().getExtras().getParcelableArrayList("com.renralio.earthquiz.resultList");

        setContentView(R.layout.result);
        tableLayout= findViewById(R.id.tableLayout1);
        resultDisplay = findViewById(R.id.t_result);	
        
        // CALCULATING THE GRADE
        for(int i = 0; i < resultList.size(); i++)
        {
          result = resultList.get(i);
          total_points = total_points + result.getPointsP1();
          // Each question is worth 10 points, so e.g. 7 results give a max_points of 70.
          max_points = max_points + 10;
        }
        
        // max_points is the divisor here and in the rate check, so the list is expected to hold at
        // least one result.
        grade = calculateGrade(total_points, max_points);   
        result_share = "\n" + getString(R.string.result1) + " " + String.valueOf(total_points) + " " + getString(R.string.result2) + " " + String.valueOf(max_points) + " " + getString(R.string.result3) + " " + grade + "!";
        result_full=result_share;
        // Swaps every occurrence of the result1 wording for the share wording; result_full keeps
        // the original text.
        result_share=result_share.replace(getString(R.string.result1), getString(R.string.share_result));
		// Next, the rate button appears only if the app is not yet rated and the integer
		// percentage is above 80: 41 of 50 gives 82 and shows it, while 40 of 50 gives 80 and does
		// not.
		result_full = result_full + "\n";

        // SHOW RATE THE APP BUTTON IF WORTH IT !
        if(!AppRated)
        	if ((total_points*100)/max_points > 80)
       			findViewById(R.id.bt_rateApp).setVisibility(View.VISIBLE);
        
        // DISLPLAY RESULT GRADE
        resultDisplay.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.rosette, 0);
        resultDisplay.setText(result_full);
        
        // SHOW RESULT IN SPEECH IF ACTIVATED
        if (IsSpeechActive) {
            // The service speaks the text passed under this extra key; onPause and onDestroy stop
            // it again.
            Intent iT = new Intent(this, TTSService.class);
            iT.putExtra("com.renralio.earthquiz.tts_out", result_full);
            myTTS = startService(iT);        	
        }
        
        // Converts 60 dp to pixels with rounding, e.g. density 1.5 gives 90.5, which the int cast
        // truncates to 90.
        int myWidth = (int) (60 * getBaseContext().getResources().getDisplayMetrics().density + 0.5f);
        
        // Display result list to user.
		for(int i = 0; i < resultList.size(); i++) {
			result = resultList.get(i);
			
			row= new TableRow(this);
			// The row id equals the list index, which the click handler uses to find this row's
			// result.
			row.setId(i);
			row.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
			        LayoutParams.WRAP_CONTENT));
			// Only the first row gets top padding; all rows get the same bottom padding.
			if (i==0)
			    row.setPadding(25, 25, 0, 25);
			else
			    row.setPadding(25, 0, 0, 25);
			
			row.setClickable(true);
			// Opens the detail screen for the tapped row, passing that result's uri under the mode
			// extra key.
			row.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {				
					Intent myIntent = new Intent(v.getContext(), Query.class);
					myIntent.putExtra("com.renralio.artgallery.mode",resultList.get(v.getId()).getUri() );
					startActivityForResult(myIntent, requestcode);
				}
			});

			Lap= new TextView(this);
			Lap.setText(String.valueOf(i+1));
			Lap.setTextSize(16);
			Lap.setTextColor(Color.WHITE);
			Lap.setMinimumWidth(myWidth);
			Lap.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
			        LayoutParams.WRAP_CONTENT));
			row.addView(Lap);
			
			Query= new TextView(this);
			Query.setText(result.getAnswer());
			Query.setTextSize(16);
			Query.setTextColor(Color.WHITE);

			Query.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
			        LayoutParams.WRAP_CONTENT));
			row.addView(Query);
			
			Points_p1= new TextView(this);
			Points_p1.setText(String.valueOf(result.getPointsP1()));
			Points_p1.setTextSize(16);
			Points_p1.setTypeface(null, Typeface.BOLD);
			Points_p1.setTextColor(Color.BLACK);
			Points_p1.setMinimumWidth(myWidth);
			Points_p1.setGravity(Gravity.CENTER);

			// Scores above 7 are green, 4 to 7 yellow and 3 or less red, e.g. 8 is green, 4 yellow
			// and 3 red.
			if(result.getPointsP1() > 7)
			    Points_p1.setBackgroundColor(Color.GREEN);
			else if(result.getPointsP1() > 3)
			    Points_p1.setBackgroundColor(Color.YELLOW);
			else
			    Points_p1.setBackgroundColor(Color.RED);
				
			Points_p1.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
			        LayoutParams.WRAP_CONTENT));
			row.addView(Points_p1);
			
			tableLayout.addView(row, new TableLayout.LayoutParams(LayoutParams.FILL_PARENT, 
					LayoutParams.WRAP_CONTENT));
			
			// Add separator
			row = new TableRow(this);
			// Separator ids are offset by 101 from the data-row ids; separators are not clickable,
			// so the click handler never reads them.
			row.setId(i+101);
			// One pixel high: each separator is a thin line made of three coloured cells, one
			// under each column.
			row.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
			        1));
			row.setPadding(0, 0, 0, 25);
			Lap = new TextView(this);
			Lap.setBackgroundColor(0xFFD9BD45);
			Lap.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
			        1));
			row.addView(Lap);
			Query = new TextView(this);
			Query.setBackgroundColor(0xFFD9BD45);
			Query.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
			        1));
			row.addView(Query);
            Points_p1 = new TextView(this);
            Points_p1.setBackgroundColor(0xFFD9BD45);
            Points_p1.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
                    1));
            row.addView(Points_p1);
			tableLayout.addView(row, new TableLayout.LayoutParams(LayoutParams.FILL_PARENT, 
					LayoutParams.WRAP_CONTENT));
		}
	}

	/**
	 * commit writes synchronously, so the next getPreferences reads PREF_AppRated as true and the
	 * rate button stays hidden.
	 */
	private void updateAppRated() {
		SharedPreferences settings =
		          PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		SharedPreferences.Editor prefeditor = settings.edit();
		prefeditor.putBoolean("PREF_AppRated", true);
		prefeditor.commit();
		return;
	}

	/**
	 * Returns RESULT_CANCELED to the caller and empties the list before finishing.
	 */
	public void controlRestart(View v) {
		setResult(RESULT_CANCELED);
		resultList.clear();
		finish();
	}

	/**
	 * Marks the app as rated as soon as the store page is opened, whether or not the user rates.
	 * This screen closes, as on restart.
	 */
	public void controlRateApp(View v) {
		// Launch Rate App
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + APP_PNAME)));
		updateAppRated();
		setResult(RESULT_CANCELED);
		resultList.clear();		
		finish();
	}

	/**
	 * Builds the share body as a heading, the quiz title, every answer separated by blank lines,
	 * then the score sentence from result_share, and offers it through a chooser.
	 */
	public void controlShare(View v) {

		Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
		shareIntent.setType("text/plain");

		String resultText = getString(R.string.share_my) + " " + getString(R.string.app_result) + "\n\n";

		resultText = resultText + getString(R.string.title_query) + "\n\n";
		for(int i = 0; i < resultList.size(); i++) {
			result = resultList.get(i);
			resultText = resultText + result.getAnswer() + "\n\n";
		}
		resultText = resultText + result_share ;

		shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.share_my) + " " + getString(R.string.app_result));
		shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, resultText );
		startActivity(Intent.createChooser(shareIntent, getString(R.string.bt_share) + " " + getString(R.string.share_via)));

	}

    // Stop service if still running
    @Override
    public void onPause() {
        // Stops speech when the screen leaves the foreground; stopping a service that is not
        // running has no effect.
        if (IsSpeechActive) {
            Intent iT = new Intent(this, TTSService.class);
            stopService(iT);
        }
        super.onPause();
    }

    // Stop service if still running and close app
	@Override
	public void onDestroy() {
	    if (IsSpeechActive) {
	        Intent iT = new Intent(this, TTSService.class);
	        stopService(iT);
	    }
		resultList.clear();
		finish();
		super.onDestroy();
	}
	
    // Read out preferences here
    private void getPreferences() {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Both default to false when never stored, so a fresh install speaks nothing and may show
        // the rate button.
        IsSpeechActive = settings.getBoolean("PREF_SPACT", false);
        AppRated = settings.getBoolean("PREF_AppRated", false);
    }
    
    // CALCULATING THE GRADE
    private String calculateGrade(int total_points, int max_points)
    {
    	String grade = "";
    	// Integer division truncates the result: 37 of 50 gives 3700 / 50 = 74, which lands in the
    	// 70 to 75 band.
    	int percentage = (total_points*100)/max_points;
    	// German labels are used only when the device language is de; every other language gets
    	// English.
    	boolean is_deutsch = Locale.getDefault().getLanguage().equals("de");
    	
    	if (is_deutsch) {
    		
	    	// Bands are 5 points wide with an inclusive upper bound, so 75 falls in 70 to 75 and
	    	// 76 in 75 to 80; exactly 0 and anything above 95 have labels of their own.
	    	if (percentage == 0)
	    		grade="unter aller Sau";
	    	if (percentage > 0 && percentage <= 5)
	    		grade="katastrophal";
	    	if (percentage > 5 && percentage <= 10)
	    		grade="hundsmiserabel";
	    	if (percentage > 10 && percentage <= 15)
	    		grade="schrecklich";
	    	if (percentage > 15 && percentage <= 20)
	    		grade="mangelhaft";
	    	if (percentage > 20 && percentage <= 25)
	    		grade="unzureichend";
	    	if (percentage > 25 && percentage <= 30)
	    		grade="m\u00e4\u00dfig";
	    	if (percentage > 30 && percentage <= 35)
	    		grade="nicht ausreichend";
	    	if (percentage > 35 && percentage <= 40)
	    		grade="ausreichend";
	    	if (percentage > 40 && percentage <= 45)
	    		grade="bruchst\u00fcckhaft";
	    	if (percentage > 45 && percentage <= 50)
	    		grade="zufriedenstellend";
	    	if (percentage > 50 && percentage <= 55)
	    		grade="nicht schlecht";
	    	if (percentage > 55 && percentage <= 60)
	    		grade="prima";
	    	if (percentage > 60 && percentage <= 65)
	    		grade="pr\u00e4chtig";
	    	if (percentage > 65 && percentage <= 70)
	    		grade="tipptopp";
	    	if (percentage > 70 && percentage <= 75)
	    		grade="super";
	    	if (percentage > 75 && percentage <= 80)
	    		grade="von au\u00dferordentlicher Qualit\u00e4t";
	    	if (percentage > 80 && percentage <= 85)
	    		grade="exzellent";
	    	if (percentage > 85 && percentage <= 90)
	    		grade="ph\u00e4nomenal";
	    	if (percentage > 90 && percentage <= 95)
	    		grade="\u00fcberragend";
	    	if (percentage > 95)
	    		grade="un\u00fcbertrefflich";

    	}
    	else  {
	
	    	// Same bands and bounds as the German branch.
	    	if (percentage == 0)
	        	grade="really lousy";
	    	if (percentage > 0 && percentage <= 5)
	        	grade="disastrously";
	    	if (percentage > 5 && percentage <= 10)
	        	grade="moldy";
	    	if (percentage > 10 && percentage <= 15)
	        	grade="terrible";
	    	if (percentage > 15 && percentage <= 20)
	        	grade="insufficient";
	    	if (percentage > 20 && percentage <= 25)
	        	grade="inadequate";
	    	if (percentage > 25 && percentage <= 30)
	        	grade="unsatisfactory";
	    	if (percentage > 30 && percentage <= 35)
	        	grade="moderate";
	    	if (percentage > 35 && percentage <= 40)
	        	grade="enough";
	    	if (percentage > 40 && percentage <= 45)
	        	grade="fragmentary";
	    	if (percentage > 45 && percentage <= 50)
	        	grade="satisfying";
	    	if (percentage > 50 && percentage <= 55)
	        	grade="not bad";
	    	if (percentage > 55 && percentage <= 60)
	        	grade="cute";
	    	if (percentage > 60 && percentage <= 65)
	        	grade="glorious";
	    	if (percentage > 65 && percentage <= 70)
	        	grade="tip-top";
	    	if (percentage > 70 && percentage <= 75)
	        	grade="super";
	    	if (percentage > 75 && percentage <= 80)
	        	grade="of first-class quality";
	    	if (percentage > 80 && percentage <= 85)
	        	grade="excellent";
	    	if (percentage > 85 && percentage <= 90)
	        	grade="phenomenal";
	    	if (percentage > 90 && percentage <= 95)
	        	grade="outstanding";
	    	if (percentage > 95)
	        	grade="unsurpassable";
    	}
    	
    	return grade;
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
       super.onConfigurationChanged(newConfig);
    }

}
