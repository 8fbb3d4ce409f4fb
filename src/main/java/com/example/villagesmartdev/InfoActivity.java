/*
 * Shows the user-information layout, whose back image finishes the activity and returns to the
 * screen that started it.
 */
package com.example.villagesmartdev;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

/*
 * 用户信息
 */
public class InfoActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_info);

		//返回，退出
		View backView = findViewById(R.id.back_imageview);
		backView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// No result is set, so a caller that started this screen for a result gets
				// RESULT_CANCELED.
				InfoActivity.this.finish();
			}
		});
	}

}
