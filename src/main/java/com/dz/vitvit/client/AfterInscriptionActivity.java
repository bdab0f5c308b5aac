/*
 * Screen shown once an account is created; pressing button_continuer opens the home screen and
 * closes the task's activities below it.
 */
package com.dz.vitvit.client;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Confirms the new account, then goes on to the home screen.
 */
public class AfterInscriptionActivity extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_after_inscription);
        getSupportActionBar().hide();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.button_continuer:
                startActivity(new Intent(AfterInscriptionActivity.this, AccueilActivity.class));
                // finishAffinity closes this activity and those beneath it, so Back from the home
                // screen cannot return to the sign-up screens.
                finishAffinity();
                break;
        }
    }
}
