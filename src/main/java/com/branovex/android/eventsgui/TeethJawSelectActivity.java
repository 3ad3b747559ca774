/*
 * Lets the user pick the upper or lower jaw with two taps. The first tap on a jaw image selects
 * and highlights it. A second tap on the same image opens TeethActivity for that jaw. The two
 * selection flags exclude each other, and they drive both the highlight in setNeedSelected and the
 * boolean extra sent to the next screen. When TeethActivity returns RESULT_OK, its extras are
 * passed on to this screen's caller and this screen closes; any other result leaves it open.
 */
package com.branovex.android.eventsgui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.branovex.android.BaseMyBabyActivity;
import com.branovex.android.R;
import com.branovex.common.LuckyChildCommonApp;

public class TeethJawSelectActivity extends BaseMyBabyActivity implements View.OnClickListener {
	/**
	 * Request code that lets onActivityResult recognise the result coming back from TeethActivity.
	 */
	protected static final int FOR_RESULT_TEETH_ACTIVITY = 10001;	
	
	View topJawSelection;
	TextView topJawText;

	View bottomJawSelection;
	TextView bottomJawText;
	
	/**
	 * At most one of the two flags is true. Both start false, so the first tap on either jaw only
	 * selects it.
	 */
	private boolean isSelectTopJaw = false;
	private boolean isSelectBotoomJaw = false; 	
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.teeth_jaw_select_activity);
        
        setViewBackground(findViewById(R.id.teeth_jaw_select_appbar), R.drawable.n_ab_bg);
        
		
		Toolbar mToolbar = (Toolbar) findViewById(R.id.teeth_jaw_select_toolbar);
		mToolbar.setTitle("");
		View homeImg = mToolbar.findViewById(R.id.teeth_jaw_select_toolbar_home);
		// The toolbar home icon closes the screen without setting any result.
		homeImg.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		setSupportActionBar(mToolbar);
        View captionTextView = mToolbar.findViewById(R.id.teeth_jaw_select_toolbar_caption);
        setTextToTextView(captionTextView, LuckyChildCommonApp.getStringResource(R.string.teeth_caption));	
        
        topJawSelection = findViewById(R.id.teeth_jaw_select_top_jaw_selection_image);
        bottomJawSelection = findViewById(R.id.teeth_jaw_select_bottom_jaw_selection_image);
        
        topJawText = (TextView) findViewById(R.id.teeth_jaw_select_top_jaw_description);
        bottomJawText = (TextView) findViewById(R.id.teeth_jaw_select_bottom_jaw_description);
        
        // Both jaw images share this activity as their listener, and onClick tells them apart by
        // view id.
        View but = findViewById(R.id.teeth_jaw_select_top_jaw_image);
        but.setOnClickListener(this);
        but = findViewById(R.id.teeth_jaw_select_bottom_jaw_image);
        but.setOnClickListener(this);
    }

	@Override
	public void onClick(View v) {
        int id = v.getId();
        // Example: with nothing selected, a tap on the top image sets isSelectTopJaw and
        // highlights it. A second top tap opens TeethActivity with the extra set to true. A bottom
        // tap in between moves the selection to the bottom jaw instead.
        if (id == R.id.teeth_jaw_select_top_jaw_image) {
                if (isSelectTopJaw) {
                	startNextActivity();
                } else {
                	isSelectTopJaw = true;
                	isSelectBotoomJaw = false;
    	            setNeedSelected();
                }
        } else if (id == R.id.teeth_jaw_select_bottom_jaw_image) {
            	if (isSelectBotoomJaw) {
                	startNextActivity();
                } else {
                	isSelectBotoomJaw = true;
                	isSelectTopJaw = false;
    	            setNeedSelected();
                }
        }
	}
	
    private void startNextActivity() {
        Intent intent = new Intent(this, TeethActivity.class);
    	// startNextActivity runs only while one flag is set, so false here means the bottom jaw
    	// was chosen.
    	intent.putExtra("jaw-type-data", isSelectTopJaw);
    	startActivityForResult(intent, FOR_RESULT_TEETH_ACTIVITY);  
    }

    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent resultData) {
		super.onActivityResult(requestCode, resultCode, resultData);

		// A cancelled or other result keeps this screen open with its current selection.
		if (requestCode == FOR_RESULT_TEETH_ACTIVITY) {
	        if (resultCode == Activity.RESULT_OK) {
	        	Bundle extras = null;
	        	if (resultData!=null)
	        		extras = resultData.getExtras();
				// The extras are copied into a new Intent so the caller gets the same keys.
				// Without extras, only the result code is passed on.
				if (extras !=null) {
					setResult(Activity.RESULT_OK, (new Intent()).putExtras(extras));
				} else {
					setResult(Activity.RESULT_OK);
				}
				finish();
	        } 
		}
    }
    
    /**
     * INVISIBLE, unlike GONE, keeps each marker's layout space, so the jaw images don't shift when
     * the selection changes.
     */
    private void setNeedSelected() {
    	int mainColor = ContextCompat.getColor(this, R.color.mainColor);
    	int otherColor = ContextCompat.getColor(this, R.color.editTextColor);
    	
    	topJawSelection.setVisibility(isSelectTopJaw ? View.VISIBLE : View.INVISIBLE);
    	topJawText.setTextColor(isSelectTopJaw ?  mainColor: otherColor);
    	
    	bottomJawSelection.setVisibility(isSelectBotoomJaw ? View.VISIBLE : View.INVISIBLE);
    	bottomJawText.setTextColor(isSelectBotoomJaw ? mainColor : otherColor);
    }

}
