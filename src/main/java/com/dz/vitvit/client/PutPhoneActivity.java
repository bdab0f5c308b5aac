/*
 * Collects a phone number as a country code picked from a spinner plus a local number, checks the
 * number, and passes the joined string to SendSmsActivity in the "telephone" extra. The spinner is
 * filled from the CountryCodes string array when the screen is built, and one click handler also
 * serves the back arrow and the terms link.
 */
package com.dz.vitvit.client;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import com.dz.vitvit.client.adapter.SpinnerAdapterList;
import com.dz.vitvit.client.commun.CommunFctAndConfig;

import java.util.ArrayList;
import java.util.Arrays;

public class PutPhoneActivity extends AppCompatActivity  implements View.OnClickListener{
    private  String[] countryCodes  = null;
    private Spinner input_indicature  = null;
    private TextView  editText_Number = null;
    private SpinnerAdapterList indicatureGroupe;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_put_phone);
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        getSupportActionBar().hide();
        initIhm();

    }

    public  void initIhm()
    {
        countryCodes = getResources().getStringArray(R.array.CountryCodes);
        ArrayList<String > countryCodesList = new ArrayList<>();
        // The list copies the array; toArray then writes the same items back into countryCodes,
        // which has room for them, so the array's contents are unchanged.
        countryCodesList.addAll(Arrays.asList(countryCodes));
        countryCodesList.toArray(countryCodes);
        this.input_indicature = (Spinner) findViewById(R.id.input_indicature);
        this.indicatureGroupe = new SpinnerAdapterList(PutPhoneActivity.this, countryCodesList);
        this.input_indicature.setAdapter(indicatureGroupe);
        this.editText_Number  = (TextView) findViewById(R.id.editText_Number);
        // Preselects the third code in the list (index 2).
        this.input_indicature.setSelection(2);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.image_back:
                onBackPressed();
                break;

            case R.id.condition_text:
                startActivity(new Intent(this, ConditionActivity.class));
                break;

            case R.id.button_envoye:
                // The number must be exactly nine characters and must not start with 0. For
                // example, "1234567890" fails the length check, "012345678" passes the length
                // check but fails the zero check, and "123456789" passes both.
                if (!editText_Number.getText().toString().isEmpty()) {
                    if ( editText_Number.getText().toString().length()>9 ||  editText_Number.getText().toString().length() <9  ) {
                        CommunFctAndConfig.showMessage(getString(R.string.PHONE_NOT_CORRECT), "500", findViewById(android.R.id.content));
                        return;
                    }
                    if ( editText_Number.getText().toString().indexOf("0") == 0 ) {
                        CommunFctAndConfig.showMessage(getString(R.string.PHONE_NOT_ZERO), "500", findViewById(android.R.id.content));
                        return;
                    }
                    Intent intent = new Intent(getApplicationContext(), SendSmsActivity.class);
                    // The selected code's text is followed directly by the digits, with no
                    // separator between them.
                    intent.putExtra("telephone", input_indicature.getSelectedItem().toString() + editText_Number.getText());
                    startActivity(intent);
                }
                else
                {
                    CommunFctAndConfig.showMessage(getString(R.string.EMPTY_FEILD), "500", findViewById(android.R.id.content));
                }
                break;
              default:
                  break;

        }
    }
}
