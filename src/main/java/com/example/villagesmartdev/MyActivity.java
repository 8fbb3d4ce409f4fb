/*
 * Shows the room menu layout: the repair icon opens ErrorReportActivity, and the account entry
 * gets a click listener with an empty body.
 */
package com.example.villagesmartdev;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

public class MyActivity extends Activity{
   
    /** Called when the activity is first created. */  
    @Override  
    public void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState);  
        setContentView(R.layout.menu_room_pop_view);  
      
        //报修
        View errRepView = findViewById(R.id.baoxiu_imageview);
        // Each tap starts a new ErrorReportActivity from this screen.
        errRepView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mainIntent = new Intent(MyActivity.this, ErrorReportActivity.class);
                MyActivity.this.startActivity(mainIntent);
            }
        });

        //我的帐号
		View accountView = findViewById(R.id.my_account_layout);
		accountView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
    }   
  
}
