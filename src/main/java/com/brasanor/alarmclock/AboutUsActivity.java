/*
 * Shows the about screen without a title bar and closes it when the confirm button is tapped.
 * initConfirmButton runs after setContentView because the button is looked up in that layout.
 */
package com.brasanor.alarmclock;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;

public class AboutUsActivity extends Activity implements	OnClickListener {
	
	public Button confirmButton;
	
	public void initConfirmButton(){
		confirmButton = (Button) findViewById(R.id.about_us_confirmButton);
		confirmButton.setOnClickListener(this);
	}
	 
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.about_us_confirmButton:
			finish();
			break;
		}
	}
	
	@Override
	protected void onCreate(Bundle saveInstanceState) {
		
		super.onCreate(saveInstanceState);
		// The no-title feature has to be requested before setContentView, or the framework throws.
		super.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.setContentView(R.layout.about_us_main_view);
		initConfirmButton();
	}

}
