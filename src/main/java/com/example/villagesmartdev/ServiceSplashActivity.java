/*
 * Shows a service control screen that closes itself after a fixed delay. One button stops
 * DoorCtrlService, and the other broadcasts the service's show-debug-info action. A Handler
 * created on the UI thread posts a Runnable that calls finish once the delay passes.
 */
package com.example.villagesmartdev;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;

import com.px.bluetooth.service.DoorCtrlService;

public class ServiceSplashActivity extends Activity {
    /**
     * Delay in milliseconds for postDelayed: 4300 ms is 4.3 seconds.
     */
    private final int SPLASH_DISPLAY_LENGHT = 4300;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service);
        Button stopService = (Button) findViewById(R.id.service_stop_button);
        stopService.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any exception from stopService is caught and dropped, so the click has no
                // visible effect when it fails.
                try {
                    ServiceSplashActivity.this.stopService(new Intent(ServiceSplashActivity.this, DoorCtrlService.class));
                } catch (Exception e) {
                }
            }
        });
        Button serviceSleep = (Button) findViewById(R.id.service_sleep_button);
        serviceSleep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The intent carries only the action, so it reaches any receiver registered for
                // it.
                Intent intent = new Intent(DoorCtrlService.ACTION_SHOW_DEBUG_INFO);
                ServiceSplashActivity.this.sendBroadcast(intent);
            }
        });
        // Close the splash screen after a fixed delay
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ServiceSplashActivity.this.finish();
            }
        }, SPLASH_DISPLAY_LENGHT);
    }
}
