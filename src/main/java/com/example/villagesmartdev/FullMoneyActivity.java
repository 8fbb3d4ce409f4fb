/*
 * Shows a fixed screen from activity_full_money, whose back view closes it with finish; it has no
 * other behaviour or state.
 */
package com.example.villagesmartdev;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

public class FullMoneyActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_money);

        View topbarView = findViewById(R.id.back_imageview);
        topbarView.setOnClickListener(
                new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                }
        );
    }
}
