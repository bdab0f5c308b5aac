/*
 * Launch screen that decides where the user goes next. The connect control first checks that GPS
 * is on, and offers to open the location settings if it is off. Once GPS is on, autologin reads
 * the stored users and, after a short delay, opens the home, phone-entry or service screen,
 * closing this task with finishAffinity. The first-connection flag is read only once, in initIhm,
 * so onCreate must run it before any click. Back presses ask for confirmation before leaving.
 */
package com.dz.vitvit.client;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import com.dz.vitvit.client.bdd.FirstConnexionRepository;
import com.dz.vitvit.client.bdd.UtilisateurRepository;
import com.dz.vitvit.client.commun.CommunFctAndConfig;

import java.util.List;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    private ProgressBar progress_index = null;
    private Button button_se_connecter = null;
    private UtilisateurRepository utilisateurRepository = null;
    private FirstConnexionRepository firstConnexionRepository = null;

    /**
     * Result of checkFirstTime captured at creation; autologin uses it to choose between the
     * phone-entry and service screens when no user is stored.
     */
    private boolean check = false;
    /**
     * Request code passed with the location-settings intent so that its result can be matched to
     * this request.
     */
    private static final int REQUEST_CODE = 200;

    public static boolean SHOULD_FINISH = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        getSupportActionBar().hide();
        initIhm();
    }

    private void initIhm() {

        progress_index = (ProgressBar) findViewById(R.id.progress_index);
        progress_index.setVisibility(View.GONE);
        button_se_connecter = (Button) findViewById(R.id.button_se_connecter);
        utilisateurRepository = new UtilisateurRepository(getApplicationContext(), CommunFctAndConfig.bdName, null, CommunFctAndConfig.dataBaseVersion);
        firstConnexionRepository = new FirstConnexionRepository(getApplicationContext(), CommunFctAndConfig.bdName, null, CommunFctAndConfig.dataBaseVersion);
        check = firstConnexionRepository.checkFirstTime();
    }

    /**
     * Entry point of the connect flow: autologin runs only when the GPS provider is enabled;
     * otherwise the user is asked to turn it on and nothing else happens here.
     */
    public void statusCheck() {
        final LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            buildAlertMessageNoGps();
        }else{
            autologin();
        }
    }

    /**
     * The dialog cannot be dismissed by tapping outside it; Yes opens the system location
     * settings, while No just closes it, leaving the user on this screen to press connect again.
     */
    private void buildAlertMessageNoGps() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.active_gps_message))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.OUI), new  DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS),REQUEST_CODE);
                    }
                })
                .setNegativeButton(getString(R.string.NON), new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.cancel();
                    }
                });
        final AlertDialog alert = builder.create();
        alert.show();
    }

    private void autologin() {
        progress_index.setVisibility(View.VISIBLE);
        // Stored users are read at once on the main thread; the 500 ms delay only postpones
        // navigation, so the progress bar stays visible briefly.
        final List list = utilisateurRepository.findAllUtilisateur();
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                // Any stored user leads to AccueilActivity. With none, check false leads to
                // PutPhoneActivity and check true to ServiceActivity. finishAffinity also finishes
                // the activities below this one in the task, so Back cannot return here.
                if (!list.isEmpty()) {
                    Intent intent = new Intent(MainActivity.this, AccueilActivity.class);
                    MainActivity.this.startActivity(intent);
                    finishAffinity();
                } else {
                    progress_index.setVisibility(View.GONE);
                    if (!check) {
                        Intent intent = new Intent(MainActivity.this, PutPhoneActivity.class);
                        MainActivity.this.startActivity(intent);
                        finishAffinity();
                    } else {
                        Intent intent = new Intent(MainActivity.this, ServiceActivity.class);
                        MainActivity.this.startActivity(intent);
                        finishAffinity();
                    }
                }
            }
        }, 500);
    }

    // 0 : écran de connexion, 1 : choix du service
    public void switchToIhm(final int ihmCode) {
        // Codes other than 0 and 1 are ignored; the two targets match the screens autologin picks
        // when no user is stored.
        switch (ihmCode) {
            case 0:
                button_se_connecter.setEnabled(false);
                progress_index.setVisibility(View.VISIBLE);
                startActivity(new Intent(MainActivity.this, PutPhoneActivity.class));
                finishAffinity();
                break;
            case 1:
                button_se_connecter.setEnabled(false);
                progress_index.setVisibility(View.VISIBLE);
                startActivity(new Intent(MainActivity.this, ServiceActivity.class));
                finishAffinity();
                break;
        }
    }

    @Override
    public void onClick(View view) {
        // The connect button goes through the GPS check rather than straight to login, while the
        // conditions text opens ConditionActivity without finishing this screen.
        switch (view.getId()) {
            case R.id.button_se_connecter:
                statusCheck();
                break;
            case R.id.condition_text:
                Intent intent = new Intent(MainActivity.this, ConditionActivity.class);
                MainActivity.this.startActivity(intent);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back asks for confirmation first; only Yes leaves, through quitter.
        new AlertDialog.Builder(this)
                .setTitle(R.string.ATTENTION)
                .setMessage(R.string.Quitter_app)
                .setCancelable(false)
                .setPositiveButton(R.string.oui, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        quitter();
                    }
                })
                .setNegativeButton(R.string.non, null)
                .show();
    }

    public void quitter() {
        // Calls the superclass back handling directly, since calling onBackPressed here would show
        // the confirmation dialog again.
        super.onBackPressed();
    }
}
