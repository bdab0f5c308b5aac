/*
 * Read-only screen of the conditions of use; its only action, image_back, leaves it.
 */
package com.dz.vitvit.client;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows the conditions of use.
 */
public class ConditionActivity extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_condition);
        getSupportActionBar().hide();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.image_back:
                // Same exit as the system Back key, returning to the screen that opened this one.
                onBackPressed();
                break;
        }
    }
}
