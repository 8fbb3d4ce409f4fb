/*
 * Shows the about-us layout, whose back image is the only control; clicking it finishes the
 * activity and returns to the screen that started it.
 */
package com.example.villagesmartdev;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

/*
 * 关于我们
 */
public class AboutUsActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_us);

		//返回，退出
		View backView = findViewById(R.id.back_imageview_activity_about_us);
		// This layout's back view has its own id, back_imageview_activity_about_us, not the shared
		// back_imageview.
		backView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AboutUsActivity.this.finish();
			}
		});
	}

}
