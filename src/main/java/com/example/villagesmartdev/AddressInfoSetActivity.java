/*
 * Shows the address settings layout; nothing beyond inflating it happens here.
 */
package com.example.villagesmartdev;

import android.app.Activity;
import android.os.Bundle;

/*
 * 本Activity实现地址信息的设置
 */
public class AddressInfoSetActivity extends Activity 
{
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address2);
	}
	
}
