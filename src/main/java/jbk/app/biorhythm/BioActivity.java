/*
 * Shows a person's biorhythm: body, emotion and intelligence values from sine waves of 23, 28 and
 * 33 days, counted from a stored birth date, for a chosen day and for the days before and after
 * it. onCreate loads the user through Config into mData and mCalBirth, computes today's day number
 * into mPassDay and calls setBio. setBio fills the main values and images, gets the verdict text
 * from setTitle and fills the neighbour rows through setBio2. The search button's date picker
 * feeds m_DateSetListener, which redraws for the picked date. The add/edit dialog edits the name
 * and, through m_DateSetListener2, mCalBirth, then saves and redraws; setBio draws nothing until
 * mData.id is nonzero, so with no saved user onCreate opens that dialog.
 */
package jbk.app.biorhythm;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Calendar;
import java.util.Locale;

public class BioActivity extends Activity{
	Locale locale = Locale.getDefault();
	String languages = locale.getLanguage();
	String KOREAN = "ko";	

	TextView	tvName = null;
	TextView	tvToday = null;
	TextView	tvDate = null;
	Button		btnSearch = null;
	TextView	tvBodyNum = null;
	TextView	tvEmotionNum = null;
	TextView	tvIntelligenceNum = null;
	ImageView	ivBody = null;
	ImageView	ivEmotion = null;
	ImageView	ivIntelligence = null;

	TextView	tvTitle = null;
	TextView	tvDes = null;
	TextView	tvDate2 = null;
	TextView	tvBodyNum2 = null;
	TextView	tvEmotionNum2 = null;
	TextView	tvIntelligenceNum2 = null;
	TextView	tvDate3 = null;
	TextView	tvBodyNum3 = null;
	TextView	tvEmotionNum3 = null;
	TextView	tvIntelligenceNum3 = null;
	
	/**
	 * The date last picked with the search button, and the date its picker opens on; it starts as
	 * the current moment and is replaced by a copy of yesterday after the add dialog saves.
	 */
	Calendar	mCal = Calendar.getInstance();
	/**
	 * Day number of today counted from the birth date, with the birth day itself as day 1; setBio
	 * uses it whenever it is passed 0.
	 */
	int			mPassDay = 0;

	/**
	 * Birth date that every day count is measured from; onCreate clears its time of day and loads
	 * it from the stored user, and the birth date picker overwrites it.
	 */
	Calendar	mCalBirth = Calendar.getInstance();
	
	/**
	 * Handles a pick from the search button: builds labels for the picked day and its two
	 * neighbours, computes the day's number and redraws through setBio.
	 */
	DatePickerDialog.OnDateSetListener m_DateSetListener =
    new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                int dayOfMonth) {
        	// Picked dates before the birth date are ignored, compared by year, then month, then
        	// day; the birth date itself is accepted and counts as day 1.
        	if( (mCalBirth.get(Calendar.YEAR) > year) ||
        		((mCalBirth.get(Calendar.YEAR) == year) &&
        		 (mCalBirth.get(Calendar.MONTH) > monthOfYear)) ||
         		((mCalBirth.get(Calendar.YEAR) == year) &&
          		 (mCalBirth.get(Calendar.MONTH) == monthOfYear) &&
          		 (mCalBirth.get(Calendar.DAY_OF_MONTH) > dayOfMonth)))
        		return;
        	mCal.set(Calendar.YEAR, year);
        	mCal.set(Calendar.MONTH, monthOfYear);
        	mCal.set(Calendar.DAY_OF_MONTH, dayOfMonth);        	
    		String dateText1 = "", dateText2 = "", dateText3 = "";
    		String monthBlank = "", dayBlank = "";
    		// Month and day are zero-padded to two digits, so March 5, 2024 is shown as
    		// 2024.03.05.
    		if(mCal.get(Calendar.MONTH) + 1 < 10) monthBlank = "0";
    		if(mCal.get(Calendar.DAY_OF_MONTH) < 10) dayBlank = "0";
            dateText1 = "" + mCal.get(Calendar.YEAR) + "." + monthBlank +
            	(mCal.get(Calendar.MONTH) + 1) + "." + dayBlank +
            	mCal.get(Calendar.DAY_OF_MONTH);
            // Calendar is lenient, so day - 1 rolls back across month and year ends, e.g. a pick
            // of 2024.03.01 gives 2024.02.29; the +2 below then lands on the day after the pick.
            Calendar source = Calendar.getInstance(); 
            source.set(mCal.get(Calendar.YEAR), mCal.get(Calendar.MONTH),
        			mCal.get(Calendar.DAY_OF_MONTH) - 1, 0, 0, 0);
            monthBlank = dayBlank = ""; 
    		if(source.get(Calendar.MONTH) + 1 < 10) monthBlank = "0";
    		if(source.get(Calendar.DAY_OF_MONTH) < 10) dayBlank = "0";
            dateText2 = "" + source.get(Calendar.YEAR) + "." + monthBlank +
            	(source.get(Calendar.MONTH) + 1) + "." + dayBlank +
            	source.get(Calendar.DAY_OF_MONTH);
            source.set(source.get(Calendar.YEAR), source.get(Calendar.MONTH),
        			source.get(Calendar.DAY_OF_MONTH) + 2, 0, 0, 0);
            monthBlank = dayBlank = "";
            if(source.get(Calendar.MONTH) + 1 < 10) monthBlank = "0";
    		if(source.get(Calendar.DAY_OF_MONTH) < 10) dayBlank = "0";
            dateText3 = "" + source.get(Calendar.YEAR) + "." + monthBlank +
            	(source.get(Calendar.MONTH) + 1) + "." + dayBlank +
            	source.get(Calendar.DAY_OF_MONTH);            
            // The check above keeps this day number at 1 or more, so setBio treats it as a picked
            // date rather than as today, which it signals with 0.
            int passDay = getPassDayByBirth(mCal.get(Calendar.YEAR),
        			mCal.get(Calendar.MONTH) + 1, mCal.get(Calendar.DAY_OF_MONTH));
            setBio(passDay, dateText1, dateText2, dateText3);
        }
    };
    DatePickerDialog.OnDateSetListener m_DateSetListener2 =
        new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                    int dayOfMonth) {
            	// Only the birth calendar and the dialog's birth field change here; nothing is
            	// saved until the dialog's add button is pressed, and m_dialog is non-null while
            	// that dialog is open.
            	mCalBirth.set(Calendar.YEAR, year);
            	mCalBirth.set(Calendar.MONTH, monthOfYear);
            	mCalBirth.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            	((EditText) m_dialog.findViewById(R.id.childEditText2)).setText(
            			"" + mCalBirth.get(Calendar.YEAR) + "/" + (mCalBirth.get(Calendar.MONTH) + 1) +
            			"/" + mCalBirth.get(Calendar.DAY_OF_MONTH));
            }
        };
     
	/**
	 * Stored user; an id of 0 means none is saved yet, which makes setBio draw nothing and the
	 * name tap do nothing.
	 */
	UserData mData = null;
	boolean mNoBaby = true;
		
	/**
	 * The open add/edit dialog, or null; the birth date listener writes into its birth field.
	 */
	Dialog m_dialog = null;
	
	public void AddAdam(){
    	RelativeLayout v = (RelativeLayout) findViewById(R.id.ad);
	}
    /**
     * Sorts each signed value into a band from 1 to 5 with getBioClass, picks a verdict title from
     * the three bands and builds a three-line description, one line per rhythm. Example: 95, 30
     * and -50 give bands 5, 3 and 1, which first match the bio_t4 group, with the lines bio_s1_1,
     * bio_s2_2 and bio_s3_5.
     */
    public void setTitle(int nBody, int nEmotion, int nIntelligence){    	
    	int bodyClass = getBioClass(nBody);
    	int emotionClass = getBioClass(nEmotion);
    	int intelligenceClass = getBioClass(nIntelligence);
    	// All three in the top band, or all three in the middle band, set their own description
    	// and return before the per-rhythm lines are built.
    	if(bodyClass == 5 && emotionClass == 5 && intelligenceClass == 5){
    		tvTitle.setText(R.string.bio_t1);
    		tvDes.setText(R.string.bio_t1_d);
    		return;
    	}
    	else if(bodyClass == 2 && emotionClass == 2 && intelligenceClass == 2){
    		tvTitle.setText(R.string.bio_t2);
    		tvDes.setText(R.string.bio_t2_d);    		
    		return;
    	}
    	else if((bodyClass == 1 && (emotionClass > 2 && intelligenceClass == 1)) ||
    			(bodyClass == 1 && (emotionClass > 2 && intelligenceClass > 2)) ||
    			(bodyClass == 2 && (emotionClass > 2 && intelligenceClass == 2)) ||
    			(bodyClass == 2 && (emotionClass > 2 && intelligenceClass > 2)) ||
    			(bodyClass == 2 && (emotionClass == 1 && intelligenceClass > 2))    			
			    ){
    		tvTitle.setText(R.string.bio_t3);    		    		
    	}    			    	
    	else if((bodyClass > 2 && emotionClass > 2 && intelligenceClass > 2) ||
    			(bodyClass > 2 && emotionClass > 2 && intelligenceClass == 1) ||    			
    			(bodyClass > 2 && emotionClass == 1 && intelligenceClass > 2) ||
    			(bodyClass > 2 && emotionClass > 2 && intelligenceClass == 2) ||
    			(bodyClass > 2 && emotionClass == 2 && intelligenceClass == 2)
			    ){
    		tvTitle.setText(R.string.bio_t4);    		    		
    	}
    	else if((bodyClass > 2 && emotionClass == 1 && intelligenceClass == 1) ||
    			(bodyClass > 2 && emotionClass == 2 && intelligenceClass == 1) ||
    			(bodyClass == 2 && emotionClass == 1 && intelligenceClass == 2)
    			){
    		tvTitle.setText(R.string.bio_t5);    		    		
    	}
    	else if((bodyClass == 2 && emotionClass == 2 && intelligenceClass > 2) ||
    			(bodyClass == 1 && emotionClass == 2 && intelligenceClass == 2) ||
    			(bodyClass == 1 && emotionClass == 2 && intelligenceClass > 2) ||
    			(bodyClass == 1 && emotionClass == 1 && intelligenceClass > 2) ||
    			(bodyClass > 2 && emotionClass == 2 && intelligenceClass > 2)    			    			
			    ){
    		tvTitle.setText(R.string.bio_t6);    		    		
    	}    	    	    	    	
    	else if((bodyClass == 2 && emotionClass > 2 && intelligenceClass == 1) ||
    	   		(bodyClass == 2 && emotionClass == 2 && intelligenceClass == 1) ||
    			(bodyClass > 2 && emotionClass == 1 && intelligenceClass == 2) ||
    			(bodyClass == 1 && emotionClass > 2 && intelligenceClass == 2)    			    			
    			){
    		tvTitle.setText(R.string.bio_t7);    		    		
    	}
    	else if((bodyClass == 2 && emotionClass == 2 && intelligenceClass == 2) ||
    			(bodyClass == 1 && emotionClass == 1 && intelligenceClass == 2) ||
    			(bodyClass == 1 && emotionClass == 2 && intelligenceClass == 1)
    			){
    		tvTitle.setText(R.string.bio_t8);    		
    	}    	
    	else{
    		tvTitle.setText(R.string.bio_t9);    		    		    		    		
    	}
    	    	
    	String statusDes = "";    	
    	if(bodyClass == 5)
    		statusDes = getString(R.string.bio_s1_1);
    	else if(bodyClass == 4)
    		statusDes = getString(R.string.bio_s1_2);
    	else if(bodyClass == 3)
    		statusDes = getString(R.string.bio_s1_3);
    	else if(bodyClass == 2)
    		statusDes = getString(R.string.bio_s1_4);
    	else
    		statusDes = getString(R.string.bio_s1_5);    	
    	// Emotion bands 5 and 4 share one line, so emotion has four possible lines while body and
    	// intelligence have five.
    	if(emotionClass == 5 || emotionClass == 4)
    		statusDes += "\n" + getString(R.string.bio_s2_1);
    	else if(emotionClass == 3)
    		statusDes += "\n" + getString(R.string.bio_s2_2);    		    	    	
    	else if(emotionClass == 2)
    		statusDes += "\n" + getString(R.string.bio_s2_3);
    	else
    		statusDes += "\n" + getString(R.string.bio_s2_4);

    	if(intelligenceClass == 5)
    		statusDes += "\n" + getString(R.string.bio_s3_1);
    	else if(intelligenceClass == 4)
    		statusDes += "\n" + getString(R.string.bio_s3_2);    		
    	else if(intelligenceClass == 3)
    		statusDes += "\n" + getString(R.string.bio_s3_3);    		
    	else if(intelligenceClass == 2)
    		statusDes += "\n" + getString(R.string.bio_s3_4);
    	else
    		statusDes += "\n" + getString(R.string.bio_s3_5);
    	
    	tvDes.setText(statusDes);
    }
    
    /**
     * Fills the neighbour rows, the day before passDay in row 2 and the day after in row 3, with
     * the same formula and colours as setBio but with no images or verdict.
     */
    public void setBio2(int passDay){    	
		double tempDay = passDay - 1;
		// Each rhythm is sin(2π·day/period)·100 truncated toward zero by the int cast, so it runs
		// from -100 to 100; e.g. body on day 12: 12/23·2π ≈ 3.278, sine ≈ -0.136, giving -13,
		// shown as 13 in red.
		int body = (int)(Math.sin((tempDay/23)*2*3.141592)*100);
		int emotion = (int)(Math.sin((tempDay/28)*2*3.141592)*100);
		int intelligence = (int)(Math.sin((tempDay/33)*2*3.141592)*100);

		// The sign shows only through colour, red for negative and blue for zero or positive,
		// while the number is shown as its absolute value.
		if(body < 0) tvBodyNum2.setTextColor(Color.parseColor("#e73723"));
		else tvBodyNum2.setTextColor(Color.parseColor("#0095fe"));
		if(emotion < 0) tvEmotionNum2.setTextColor(Color.parseColor("#e73723"));
		else tvEmotionNum2.setTextColor(Color.parseColor("#0095fe"));
		if(intelligence < 0) tvIntelligenceNum2.setTextColor(Color.parseColor("#e73723"));
		else tvIntelligenceNum2.setTextColor(Color.parseColor("#0095fe"));
		
		body = Math.abs(body); emotion = Math.abs(emotion);
		intelligence = Math.abs(intelligence);

		tvBodyNum2.setText(""+body);
		tvEmotionNum2.setText(""+emotion);
		tvIntelligenceNum2.setText(""+intelligence);
		
		tempDay = passDay + 1;
		body = (int)(Math.sin((tempDay/23)*2*3.141592)*100);
		emotion = (int)(Math.sin((tempDay/28)*2*3.141592)*100);
		intelligence = (int)(Math.sin((tempDay/33)*2*3.141592)*100);
		if(body < 0) tvBodyNum3.setTextColor(Color.parseColor("#e73723"));
		else tvBodyNum3.setTextColor(Color.parseColor("#0095fe"));
		if(emotion < 0) tvEmotionNum3.setTextColor(Color.parseColor("#e73723"));
		else tvEmotionNum3.setTextColor(Color.parseColor("#0095fe"));
		if(intelligence < 0) tvIntelligenceNum3.setTextColor(Color.parseColor("#e73723"));
		else tvIntelligenceNum3.setTextColor(Color.parseColor("#0095fe"));
		
		body = Math.abs(body); emotion = Math.abs(emotion);
		intelligence = Math.abs(intelligence);

		tvBodyNum3.setText(""+body);
		tvEmotionNum3.setText(""+emotion);
		tvIntelligenceNum3.setText(""+intelligence);    	
    }
    /**
     * Draws the main row for passDay, or for today when passDay is 0, sets the three date labels
     * and then fills the neighbour rows through setBio2. With no saved user it returns at once and
     * draws nothing.
     */
    public void setBio(int passDay, String dateText1, String dateText2, String dateText3){
    	if(mData.id == 0) return;
		tvName.setText(mData.sName);
		tvDate.setText(dateText1);
		// A nonzero passDay comes from the date picker, so the today-only labels are hidden;
		// nothing in this class shows them again.
		if(passDay != 0)
		{
			tvToday.setVisibility(View.INVISIBLE);
			TextView pt = (TextView) findViewById(R.id.textView10);
			pt.setVisibility(View.INVISIBLE);
			pt = (TextView) findViewById(R.id.TextView06);
			pt.setVisibility(View.INVISIBLE);					
		}
		else
			passDay = mPassDay;

		// The main row uses passDay itself, while setBio2 uses passDay - 1 and passDay + 1, so the
		// three rows match the three date labels.
		double tempDay = passDay;		
		int body = (int)(Math.sin((tempDay/23)*2*3.141592)*100);
		int emotion = (int)(Math.sin((tempDay/28)*2*3.141592)*100);
		int intelligence = (int)(Math.sin((tempDay/33)*2*3.141592)*100);				
		
		if(body < 0) tvBodyNum.setTextColor(Color.parseColor("#e73723"));
		else tvBodyNum.setTextColor(Color.parseColor("#0095fe"));
		if(emotion < 0) tvEmotionNum.setTextColor(Color.parseColor("#e73723"));
		else tvEmotionNum.setTextColor(Color.parseColor("#0095fe"));
		if(intelligence < 0) tvIntelligenceNum.setTextColor(Color.parseColor("#e73723"));
		else tvIntelligenceNum.setTextColor(Color.parseColor("#0095fe"));

		
		// Same bands as getBioClass: images s1, s2, s3, s5 and s4 stand for bands 5 down to 1.
		if(body >= 90) ivBody.setImageResource(R.drawable.s1);
		else if(body >= 50) ivBody.setImageResource(R.drawable.s2);
		else if(body > 20) ivBody.setImageResource(R.drawable.s3);
		else if(body >= -20) ivBody.setImageResource(R.drawable.s5);		
		else ivBody.setImageResource(R.drawable.s4);

		if(emotion >= 90) ivEmotion.setImageResource(R.drawable.s1);
		else if(emotion >= 50) ivEmotion.setImageResource(R.drawable.s2);
		else if(emotion > 20) ivEmotion.setImageResource(R.drawable.s3);
		else if(emotion >= -20) ivEmotion.setImageResource(R.drawable.s5);		
		else ivEmotion.setImageResource(R.drawable.s4);

		if(intelligence >= 90) ivIntelligence.setImageResource(R.drawable.s1);
		else if(intelligence >= 50) ivIntelligence.setImageResource(R.drawable.s2);
		else if(intelligence > 20) ivIntelligence.setImageResource(R.drawable.s3);
		else if(intelligence >= -20) ivIntelligence.setImageResource(R.drawable.s5);		
		else ivIntelligence.setImageResource(R.drawable.s4);
		
		// setTitle must get the signed values: after Math.abs below, a low value such as -50 would
		// fall into a high band.
		setTitle(body, emotion, intelligence);
		body = Math.abs(body); emotion = Math.abs(emotion);
		intelligence = Math.abs(intelligence);

		tvBodyNum.setText(""+body);
		tvEmotionNum.setText(""+emotion);
		tvIntelligenceNum.setText(""+intelligence);
		
		tvDate2.setText(dateText2);
		tvDate3.setText(dateText3);
		
		setBio2(passDay);
    }  
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bio);

        // Clearing the birth time to midnight makes day counts run from the start of the birth
        // day.
        mCalBirth.set(Calendar.HOUR_OF_DAY, 0); 
    	mCalBirth.set(Calendar.MINUTE, 0); 
    	mCalBirth.set(Calendar.SECOND, 0);        
        
        // Loads the stored user; with none, an empty UserData is used and the add dialog opens at
        // the end of this method.
        Config config = new Config(this);
    	mData = config.getUser();

    	if(mData == null)
    		mData = new UserData();
    	else
    	{
    		mNoBaby = false;
    		this.setDateFromDB(mData.sBirth, this.mCalBirth);
    	}        	

        tvName = (TextView) findViewById(R.id.textView1);
        tvToday = (TextView) findViewById(R.id.textView5);        
        tvDate = (TextView) findViewById(R.id.textView6);        
        tvBodyNum = (TextView) findViewById(R.id.textView3);
        tvEmotionNum = (TextView) findViewById(R.id.textView3_2);
        tvIntelligenceNum = (TextView) findViewById(R.id.textView3_3);
        tvTitle = (TextView) findViewById(R.id.textView14);
        tvDes = (TextView) findViewById(R.id.textView15);
        tvDate2 = (TextView) findViewById(R.id.textView11);
        tvBodyNum2 = (TextView) findViewById(R.id.textView13);
        tvEmotionNum2 = (TextView) findViewById(R.id.TextView01);
        tvIntelligenceNum2 = (TextView) findViewById(R.id.TextView04);
        tvDate3 = (TextView) findViewById(R.id.TextView05);
        tvBodyNum3 = (TextView) findViewById(R.id.TextView07);
        tvEmotionNum3 = (TextView) findViewById(R.id.TextView12);
        tvIntelligenceNum3 = (TextView) findViewById(R.id.TextView08);
        tvName.setOnClickListener(new View.OnClickListener(){

  			@Override
  			public void onClick(View arg0) {				
  				// Editing is offered only once a user is saved.
  				if(mData.id != 0)
  					createModifyDialog(BioActivity.this, true);
  			}        	
        });
        btnSearch = (Button) findViewById(R.id.button1);
        btnSearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
            	// The picker opens on mCal, the last picked date, and reports to
            	// m_DateSetListener.
            	new DatePickerDialog(BioActivity.this, m_DateSetListener, mCal.get(Calendar.YEAR),
            			mCal.get(Calendar.MONTH),
            			mCal.get(Calendar.DAY_OF_MONTH)).show();
										
			}        	
        });
        
        ivBody = (ImageView) findViewById(R.id.imageView1);
        ivEmotion = (ImageView) findViewById(R.id.imageView2);
        ivIntelligence = (ImageView) findViewById(R.id.imageView3);
        
        AddAdam();

        // Builds YYYY.MM.DD labels for today, yesterday and tomorrow; dateText2 holds today and
        // dateText1 yesterday, so the setBio call below passes them in the order today, yesterday,
        // tomorrow.
        Calendar source = Calendar.getInstance();
		String monthBlank = "0", dayBlank = "0", dateText1 = "", dateText2 = "", dateText3 = "";

		if(source.get(Calendar.MONTH) + 1 < 10) monthBlank = "0";
		else monthBlank = "";
		if(source.get(Calendar.DAY_OF_MONTH) < 10) dayBlank = "0";
		else dayBlank = "";

		dateText2 = "" + source.get(Calendar.YEAR) + "." + monthBlank +
			(source.get(Calendar.MONTH) + 1) + "." + dayBlank +
			source.get(Calendar.DAY_OF_MONTH);
        // source moves to the day before today, but mPassDay is computed for today itself (the day
        // after source), as the date picker computes it for a picked date.
        source.set(source.get(Calendar.YEAR), source.get(Calendar.MONTH),
    			source.get(Calendar.DAY_OF_MONTH) - 1, 0, 0, 0);
        // Adding 1 to yesterday's day can give a day past the month's end, e.g. 32 after January
        // 31; the lenient Calendar in getPassDayByBirth rolls it over to February 1.
        mPassDay = getPassDayByBirth(source.get(Calendar.YEAR), source.get(Calendar.MONTH) + 1,
        		source.get(Calendar.DAY_OF_MONTH) + 1);
        
    	if(source.get(Calendar.MONTH) + 1 < 10) monthBlank = "0";
		else monthBlank = "";
		if(source.get(Calendar.DAY_OF_MONTH) < 10) dayBlank = "0";
		else dayBlank = "";
        dateText1 = "" + source.get(Calendar.YEAR) + "." + monthBlank +
    		(source.get(Calendar.MONTH) + 1) + "." + dayBlank +
    		source.get(Calendar.DAY_OF_MONTH);

        source.set(source.get(Calendar.YEAR), source.get(Calendar.MONTH),
			source.get(Calendar.DAY_OF_MONTH) + 2, 0, 0, 0);
        if(source.get(Calendar.MONTH) + 1 < 10) monthBlank = "0";
		else monthBlank = "";
		if(source.get(Calendar.DAY_OF_MONTH) < 10) dayBlank = "0";
		else dayBlank = "";
        dateText3 = "" + source.get(Calendar.YEAR) + "." + monthBlank +
        	(source.get(Calendar.MONTH) + 1) + "." + dayBlank +
        	source.get(Calendar.DAY_OF_MONTH);        
        // Passing 0 makes setBio use mPassDay, so this call must come after mPassDay is set and
        // the views are found.
        setBio(0, dateText2, dateText1, dateText3);
        
        // With no saved user the add dialog opens; until it is saved, setBio draws nothing.
        if(mData.id == 0)
        	createAddDialog(BioActivity.this, false);
    }    
        
    @Override
    public void onBackPressed() {
	    // Sends the widget update broadcast carrying the ids of all placed BabyMCWidget instances
	    // before leaving.
	    AppWidgetManager mngr = AppWidgetManager.getInstance(this);
	    Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
	    intent.setClass(this, BabyMCWidget.class);
	    intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS,
	            mngr.getAppWidgetIds(new ComponentName(this,
	                    BabyMCWidget.class)));
	    sendBroadcast(intent);
    	// super.onBackPressed is not called, so closing is left to JBUtil; the popup is shown
    	// instead of exiting once the run counter reaches 3 while FLAG_REVIEW_END is still 0.
    	Config config = new Config(this);
    	int cnt = config.getFlagData(Config.FLAG_APP_EXCUTE_CNT, 0);
    	int bReview = config.getFlagData(Config.FLAG_REVIEW_END, 0);    
    	if(cnt >= 3 && bReview == 0)
    		JBUtil.reviewPopup(this);
    	else
    		JBUtil.exitApp(this);
    }
   
    static public String KEY_ADDED = "ADDED";
	static public String KEY_NAME = "NAME";
	static public String KEY_BIRTH = "BIRTH";
    
    /**
     * Builds the add/edit dialog for a name and a birth date, prefilled from mData and mCalBirth.
     * It is not cancelable, so only its add and cancel buttons close it, and both clear m_dialog.
     */
    public void createAddDialog(Activity activity, boolean update){

    	// m_dialog is set first because m_DateSetListener2 writes the picked birth date into this
    	// dialog's field.
    	m_dialog = new Dialog(activity);	    	
    	final Dialog dialog = m_dialog;
    	dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    	  	
    	dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setOwnerActivity(activity);            
    	
    	dialog.setContentView(R.layout.add_dialog);

    	EditText et = (EditText) dialog.findViewById(R.id.childEditText2);
    	{    		
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
    	}
    	// The picker opens both on focus and on click: a tap that moves focus into the field fires
    	// the focus listener, and later taps on the focused field fire the click listener.
    	et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if( hasFocus )
					new DatePickerDialog(BioActivity.this, m_DateSetListener2, mCalBirth.get(Calendar.YEAR),
	            			mCalBirth.get(Calendar.MONTH), mCalBirth.get(Calendar.DAY_OF_MONTH)).show();
			}    		
    	});
    	et.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				new DatePickerDialog(BioActivity.this, m_DateSetListener2, mCalBirth.get(Calendar.YEAR),
            			mCalBirth.get(Calendar.MONTH), mCalBirth.get(Calendar.DAY_OF_MONTH)).show();
			}    		
    	});
    	// The birth date is shown as unpadded year/month/day, e.g. 1990/7/5, the same form
    	// setDateFromDB parses back.
    	et.setText(""+mCalBirth.get(Calendar.YEAR) + "/" + (mCalBirth.get(Calendar.MONTH) + 1) +
    			"/" + mCalBirth.get(Calendar.DAY_OF_MONTH));
    	
		et = (EditText) dialog.findViewById(R.id.childEditText1);
		et.setText(mData.sName);		
    	
    	Button button;
    	button = (Button) dialog.findViewById(R.id.childAddBtn);
    	button.setOnClickListener(new View.OnClickListener(){
    		public void onClick(View v){
    			EditText et = (EditText) dialog.findViewById(R.id.childEditText1);
    			String name = et.getText().toString();
    			// An empty name keeps the dialog open with a message; the birth date has no check
    			// here.
    			if(name.length() == 0)
    			{
    				Toast.makeText(BioActivity.this, R.string.Please_enter_name, Toast.LENGTH_SHORT).show();
    				return;
    			}
    			// The birth date is stored in the form setDateFromDB reads, and id is set to 1 so
    			// that setBio below no longer returns early.
    			BioActivity.this.mData.sName = name;
    			BioActivity.this.mData.sBirth = "" + mCalBirth.get(Calendar.YEAR) + "/" + (mCalBirth.get(Calendar.MONTH) + 1) +
    			"/" + mCalBirth.get(Calendar.DAY_OF_MONTH);
    			BioActivity.this.mData.id = 1;
    			Config config = new Config(BioActivity.this);
    			config.setUser(mData.sName, mData.sBirth);
    			dialog.dismiss();
    			m_dialog = null;
    			
                // Same date work as onCreate, but here dateText3 holds yesterday and dateText1
                // tomorrow; the setBio call passes them in the order today, yesterday, tomorrow.
                Calendar source = Calendar.getInstance();
        		String monthBlank = "0", dayBlank = "0", dateText1 = "", dateText2 = "", dateText3 = "";
        		
        		if(source.get(Calendar.MONTH) + 1 < 10) monthBlank = "0";
        		else monthBlank = "";
        		if(source.get(Calendar.DAY_OF_MONTH) < 10) dayBlank = "0";
        		else dayBlank = "";
        		
        		dateText2 = "" + source.get(Calendar.YEAR) + "." + monthBlank +
        			(source.get(Calendar.MONTH) + 1) + "." + dayBlank +
        			source.get(Calendar.DAY_OF_MONTH);
                source.set(source.get(Calendar.YEAR), source.get(Calendar.MONTH),
            			source.get(Calendar.DAY_OF_MONTH) - 1, 0, 0, 0);
                // As in onCreate, mPassDay is computed for today, the day after source.
                mPassDay = getPassDayByBirth(source.get(Calendar.YEAR), source.get(Calendar.MONTH) + 1,
                		source.get(Calendar.DAY_OF_MONTH) + 1);
                // mCal is set to a copy of the previous day, so the next date picker opens on that day.
                mCal = (Calendar) source.clone();
            	if(source.get(Calendar.MONTH) + 1 < 10) monthBlank = "0";
        		else monthBlank = "";
        		if(source.get(Calendar.DAY_OF_MONTH) < 10) dayBlank = "0";
        		else dayBlank = "";
                dateText3 = "" + source.get(Calendar.YEAR) + "." + monthBlank +
            		(source.get(Calendar.MONTH) + 1) + "." + dayBlank +
            		source.get(Calendar.DAY_OF_MONTH);

                source.set(source.get(Calendar.YEAR), source.get(Calendar.MONTH),
        			source.get(Calendar.DAY_OF_MONTH) + 2, 0, 0, 0);
                if(source.get(Calendar.MONTH) + 1 < 10) monthBlank = "0";
        		else monthBlank = "";
        		if(source.get(Calendar.DAY_OF_MONTH) < 10) dayBlank = "0";
        		else dayBlank = "";
                dateText1 = "" + source.get(Calendar.YEAR) + "." + monthBlank +
                	(source.get(Calendar.MONTH) + 1) + "." + dayBlank +
                	source.get(Calendar.DAY_OF_MONTH);
                
    			setBio(0, dateText2, dateText3, dateText1);
    		}
    	});
    	
    	button = (Button) dialog.findViewById(R.id.childAddCancelBtn);
    	button.setOnClickListener(new View.OnClickListener(){
    		// With no saved user, a picked birth date stays in mCalBirth, and setBio keeps drawing
    		// nothing.
    		public void onClick(View v){
    			// A birth date picked but not saved is dropped: the stored one is read back.
    			if(mData.id != 0)
    				setDateFromDB(mData.sBirth, mCalBirth);
    			dialog.dismiss();    			
    			m_dialog = null;
    		}
    	});
    	
    	dialog.setCancelable(false);
    	
    	dialog.show();
    }
    /**
     * Editing reuses the add dialog; its fields start from the current mData and mCalBirth.
     */
    public void createModifyDialog(Activity activity, boolean update)
    {
    	createAddDialog(activity, update);
    }
    
    // Parses a "year/month/day" string into the calendar, with the time set to midnight
    public void setDateFromDB(String sBirth, Calendar calendar){
		 	// Scans to the first '/' for the year, then to the second for the month, and takes the
		 	// rest as the day; e.g. "1990/7/15" sets YEAR 1990, MONTH 6 and DAY_OF_MONTH 15.
		 	int len = sBirth.length();
			char[] sDel = new char[len];
			int i;
			for(i = 0; i < len; i++)
			{
				sDel[i] = sBirth.charAt(i);
				if(sDel[i] == '/')
				{
					calendar.set(Calendar.YEAR, Integer.parseInt(String.valueOf(sDel,0,i)));
					break;
				}
			}
			int monthStart = i + 1;
			int j;
			for(j = monthStart; j < len; j++)
			{
				sDel[j] = sBirth.charAt(j);
				if(sDel[j] == '/')
				{
					// Calendar months count from 0, so the stored month is reduced by 1.
					calendar.set(Calendar.MONTH, Integer.parseInt(String.valueOf(sDel,monthStart,j - monthStart)) - 1);
					break;
				}
			}
			int dayStart = j + 1;
			for(int k = dayStart; k < len; k++)
			{
				sDel[k] = sBirth.charAt(k);
			}
			// The input needs two '/' separators with only digits between them; otherwise
			// Integer.parseInt or String.valueOf throws here or above.
			calendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(String.valueOf(sDel,dayStart,len - dayStart)));
    		
    		calendar.set(Calendar.HOUR_OF_DAY, 0); 
        	calendar.set(Calendar.MINUTE, 0); 
        	calendar.set(Calendar.SECOND, 0);
    }
    /**
     * Returns the 1-based day number of year/month/day (month 1 to 12) counted from mCalBirth, so
     * the birth day is day 1. Example: a birth on 2000/1/1 and 2000/1/3 are 2 days and 11 hours
     * apart, which divides to 2, plus 1 gives 3.
     */
    public int getPassDayByBirth(int year, int month, int day)
    {
    	int		nPassDay = 0;

    	Calendar source = Calendar.getInstance();
    	long millseconds1 = mCalBirth.getTimeInMillis();    	
		// Calendar.set is lenient here, so a day past the month's end rolls into the next month.
		source.set(year, month - 1, day);
		// Measuring from 11:00 against a midnight birth keeps the difference 11 hours past a whole
		// day, so an hour's daylight-saving shift does not change the integer division.
		source.set(Calendar.HOUR_OF_DAY, 11); 
    	source.set(Calendar.MINUTE, 0); 
    	source.set(Calendar.SECOND, 0);
		long millseconds2 = source.getTimeInMillis();
		long diff = millseconds2 - millseconds1;
		// Integer division truncates toward zero, so a date one day before the birth gives 1 as
		// well.
		nPassDay = (int)(diff / (3600 * 24 * 1000) + 1);
    	return nPassDay;
    }
    /**
     * Sorts a rhythm value into bands: 5 for 90 and up, 4 for 50 to 89, 3 for 21 to 49, 2 for -20
     * to 20 and 1 below -20.
     */
    public int getBioClass(int value) {
    	int returnVal = 0;
		if(value >= 90)	returnVal = 5;
		else if(value >= 50)	returnVal = 4;
		else if(value > 20)	returnVal = 3;
		else if(value >= -20)   returnVal = 2;		
		else    returnVal = 1;	
		return returnVal;
	}
}
