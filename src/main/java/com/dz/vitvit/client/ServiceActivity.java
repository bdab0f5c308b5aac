package com.dz.vitvit.client;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Service choice, shown on a first connection. Choosing the service goes on to phone entry.
 */
public class ServiceActivity extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service);
        getSupportActionBar().hide();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.button_service_taxi:
                startActivity(new Intent(ServiceActivity.this, PutPhoneActivity.class));
                break;
        }
    }
}
