/*
 * Shows the broadcast layout with a back control that finishes the activity; nothing else happens
 * on this screen.
 */
package com.example.villagesmartdev;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

public class BordCastActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bord_cast);
		
		//返回，退出
        View backView = findViewById(R.id.back_imageview);
        backView.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) 
			{		
				BordCastActivity.this.finish();	
			}
		});	
	}

}
