/*
 * Verifies a phone number by SMS through Firebase phone authentication, then asks the backend
 * whether a client with that number exists and routes the user accordingly. onCreate reads the
 * "telephone" extra, signs out any current Firebase user and starts verification; mCallBack stores
 * the verification id and resend token, or fills the code field when Firebase retrieves the SMS
 * itself. Once the code field holds six characters, verifyCode builds a credential from the stored
 * verification id, signInWithCerdential signs in, and on success sendNumber posts the number to
 * "site_if_client_exist". Unknown numbers open VerifierCompteActivity with the number, while known
 * ones are saved locally and the home screen opens in a cleared task.
 */
package com.dz.vitvit.client;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.dz.vitvit.client.bdd.FirstConnexionRepository;
import com.dz.vitvit.client.bdd.Utilisateur;
import com.dz.vitvit.client.bdd.UtilisateurRepository;
import com.dz.vitvit.client.commun.CommunFctAndConfig;
import com.dz.vitvit.client.vo.ReponceVo;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseException;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;

import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class SendSmsActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Set by onCodeSent; verifyCode pairs it with the typed code to build the credential, so it
     * stays empty until Firebase reports that the SMS was sent.
     */
    private String verificationId = "";
    /**
     * Received in onCodeSent and handed back to verifyPhoneNumber, so a refresh from image_refresh
     * asks for a resend instead of a fresh request; null on the first request.
     */
    private PhoneAuthProvider.ForceResendingToken resendToken = null;
    private FirebaseAuth firebaseAuth;
    private ProgressDialog dialogWaitContenuDossier = null;
    private TextView phone_number = null;


    /**
     * Static, so it is shared by every instance of the activity, and it is reassigned in initIhm
     * each time one is created.
     */
    private static UtilisateurRepository utilisateurRepository;


    /**
     * Number from the "telephone" intent extra, used both for the Firebase verification and as the
     * "tel" field of the backend lookup; it stays null when the intent carries no extras.
     */
    private String telephone;
    private FirstConnexionRepository firstConnexionRepository = null;
    private TextView input_sms = null;

    private ProgressBar progress_id = null;
    /**
     * Every callback runs on the main thread because sendVerificationCode passes
     * TaskExecutors.MAIN_THREAD, which is why they can touch views directly.
     */
    private PhoneAuthProvider.OnVerificationStateChangedCallbacks mCallBack = new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
        @Override
        public void onCodeAutoRetrievalTimeOut(@NonNull String s) {
            // Reached when the 60-second auto-retrieval window passes without a code; only the
            // spinner is hidden, and the user can still type the code by hand.
            super.onCodeAutoRetrievalTimeOut(s);
            progress_id.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onCodeSent(@NonNull String s, @NonNull PhoneAuthProvider.ForceResendingToken forceResendingToken) {
            verificationId = s;
            resendToken = forceResendingToken;
        }

        @Override
        public void onVerificationCompleted(@NonNull PhoneAuthCredential phoneAuthCredential) {
            // When the credential carries the SMS code, putting it in input_sms fires the
            // TextWatcher, which at six characters calls verifyCode; without a code (instant
            // verification) the credential is used to sign in directly.
            final String code = phoneAuthCredential.getSmsCode();
            if (code != null) {
                input_sms.setText(code);
            } else {
                signInWithCerdential(phoneAuthCredential);
            }
            progress_id.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onVerificationFailed(@NonNull FirebaseException e) {
            progress_id.setVisibility(View.INVISIBLE);
            // The Firebase error text goes to the shared snackbar helper with the "500" code, and
            // the user stays on this screen.
            CommunFctAndConfig.showMessage(e.getMessage(), "500", findViewById(android.R.id.content));
        }
    };
    private ProgressDialog dialogWait = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_sms);
        getSupportActionBar().hide();
        //TO INIT FIREBASE
        FirebaseApp.initializeApp(this);
        //TO ACCESS FIREBASE
        firebaseAuth = FirebaseAuth.getInstance();
        //TO SET THE LANGUAGE OF THE SMS
        firebaseAuth.setLanguageCode("fr");
        //TO SIGN OUT
        if (FirebaseAuth.getInstance().getCurrentUser() != null) {
            // Ends any existing Firebase session so the sign-in that follows starts from a
            // signed-out state.
            FirebaseAuth.getInstance().signOut();
        }
        // Must run before sendVerificationCode, which changes progress_id, and before any callback
        // writes to input_sms.
        initIhm();

        Bundle param = getIntent().getExtras();
        if (param != null) {
            telephone = param.get("telephone").toString();
        }

        //SEND VERIFICATION CODE
        sendVerificationCode();
    }

    /*
    * ###############################################################################################
    * #                                 TO INIT THE IHM                                             #
    * ###############################################################################################
     */
    public void initIhm() {
        // Both repositories open the same local database named by bdName at dataBaseVersion.
        utilisateurRepository = new UtilisateurRepository(getApplicationContext(), CommunFctAndConfig.bdName, null, CommunFctAndConfig.dataBaseVersion);
        firstConnexionRepository = new FirstConnexionRepository(getApplicationContext(), CommunFctAndConfig.bdName, null, CommunFctAndConfig.dataBaseVersion);
        input_sms = (TextView) findViewById(R.id.input_sms);

        input_sms.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Checked after every edit, so the code is verified as soon as the sixth character
                // arrives, whether typed or filled in by onVerificationCompleted; deleting one
                // character and typing it again triggers another attempt.
                if (input_sms.getText().toString().length() == 6) {
                    verifyCode();
                }
            }
        });
        // Keeps the soft keyboard hidden when the window gains focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        phone_number = (TextView) findViewById(R.id.phone_number);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // TO SIGN OUT IF ALREADY SIGNED IN
        if (FirebaseAuth.getInstance().getCurrentUser() != null) {
            FirebaseAuth.getInstance().signOut();
        }
        progress_id = (ProgressBar) findViewById(R.id.progress_id);
    }

    /*
    * ###############################################################################################
    * #                              TO SEND VERIFICATION CODE                                      #
    * ###############################################################################################
     */
    private void sendVerificationCode() {
        Log.e("TAGS", "1");
        // Asks Firebase to text telephone with a 60-second auto-retrieval timeout, with results
        // delivered to mCallBack on the main thread; once a token has been stored, the same call
        // becomes a resend.
        PhoneAuthProvider.getInstance().verifyPhoneNumber(
                telephone,
                60,
                TimeUnit.SECONDS,
                TaskExecutors.MAIN_THREAD,
                mCallBack,
                resendToken
        );
        progress_id.setVisibility(View.VISIBLE);
    }

    /*
     * ###############################################################################################
     * #                             ACTION FOR BUTTONS                                              #
     * ###############################################################################################
     */
    @Override
    public void onClick(View v) {
        // The back image returns to the previous screen, and the refresh image requests a new SMS
        // through sendVerificationCode.
        switch (v.getId()) {
            case R.id.image_back:
                onBackPressed();
                break;
            case R.id.image_refresh:
                sendVerificationCode();
                break;
        }
    }

    /*
     * ###############################################################################################
     * #                             VERIFY CODE                                                     #
     * ###############################################################################################
     */
    private void verifyCode() {

        if (input_sms.getText().toString().isEmpty()) {
            // An empty code shows the EMPTY_FEILD message in text_error and starts no sign-in.
            TextView error = (TextView) findViewById(R.id.text_error);
            error.setText(getString(R.string.EMPTY_FEILD));
        } else {

            try {
                progress_id.setVisibility(View.VISIBLE);
                // The credential is built from the verificationId stored by onCodeSent and the
                // typed code; an exception while building it or starting sign-in is caught below,
                // which hides the spinner and shows the message.
                PhoneAuthCredential phoneAuthCredential = PhoneAuthProvider.getCredential(
                        verificationId, input_sms.getText().toString());
                signInWithCerdential(phoneAuthCredential);
            } catch (Exception e) {
                Log.e("TAGS", e.getMessage());
                progress_id.setVisibility(View.INVISIBLE);
                if (dialogWaitContenuDossier != null && dialogWaitContenuDossier.isShowing()) {
                    dialogWaitContenuDossier.dismiss();
                }
                CommunFctAndConfig.showMessage(e.getMessage(), "500", findViewById(android.R.id.content));
            }
        }
    }


    private void signInWithCerdential(PhoneAuthCredential phoneAuthCredential) {
        progress_id.setVisibility(View.VISIBLE);
        // Sign-in finishes asynchronously; success moves on to the backend lookup, and failure,
        // for example a wrong code, shows the exception text and leaves the user here to retry.
        firebaseAuth.signInWithCredential(phoneAuthCredential).addOnCompleteListener(new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(@NonNull Task<AuthResult> task) {
                if (task.isSuccessful()) {
                    Log.e("TAGS", "YESSS");
                    progress_id.setVisibility(View.INVISIBLE);
                    sendNumber();
                } else {
                    progress_id.setVisibility(View.INVISIBLE);
                    CommunFctAndConfig.showMessage(task.getException().getMessage(), "500", findViewById(android.R.id.content));
                }
            }
        });
    }

    public void sendNumber() {
        // A non-cancelable wait dialog blocks the screen until the request ends; every response,
        // parse and error path below dismisses it.
        dialogWait = ProgressDialog.show(SendSmsActivity.this, "", getString(R.string.PLEASWAIT), true);
        JSONObject param = new JSONObject();
        try {
            // A JSONException here is only printed and the request is still sent.
            param.put("tel", telephone);
        } catch (Exception e) {
            e.printStackTrace();
        }

        //**** To Create JsonObjectRequest
        RequestQueue queue = CommunFctAndConfig.buildRequestQueue(SendSmsActivity.this);
        JsonObjectRequest postRequest = new JsonObjectRequest(
                Request.Method.POST, CommunFctAndConfig.url + "site_if_client_exist",
                param,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        ObjectMapper objectMapper = new ObjectMapper();
                        try {
                            // Jackson maps the response body onto ReponceVo; any exception from
                            // parsing or from the code below lands in the catch, which only
                            // dismisses the dialog and leaves the user on this screen.
                            ReponceVo vo = objectMapper.readValue(response.toString(), ReponceVo.class);
                            // The comparison ignores case, so "false" and "False" both mean no
                            // account; any other value is treated as an existing client.
                            if (vo.getExiste().equalsIgnoreCase("false")) {
                                if (dialogWait != null) {
                                    dialogWait.dismiss();
                                }
                                Intent send = new Intent(SendSmsActivity.this, VerifierCompteActivity.class);
                                send.putExtra("telephone", telephone);
                                // No finish is called, so this screen stays in the back stack
                                // under the account form.
                                startActivity(send);
                            } else {
                                if (dialogWait != null) {
                                    dialogWait.dismiss();
                                }
                                Utilisateur utilisateur = new Utilisateur();
                                utilisateur.setToken("");
                                // Concatenating with an empty string turns the id into the String
                                // that setIdUser takes; the token is stored empty.
                                utilisateur.setIdUser(vo.getId() + "");
                                utilisateur.setNom(vo.getNom());
                                utilisateur.setPrenom(vo.getPrenom());
                                utilisateur.setTel(telephone);
                                utilisateurRepository.create(utilisateur);
                                // Called after the user row is written and before leaving for the
                                // home screen.
                                firstConnexionRepository.create();
                                switchToIhm(1);
                            }
                        } catch (Exception e1) {
                            e1.printStackTrace();
                            if (dialogWait != null) {
                                dialogWait.dismiss();
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // After parseVolleyError the dialog is dismissed and an alert offers to
                        // retry the lookup.
                        CommunFctAndConfig.parseVolleyError(error, getApplicationContext());
                        if (dialogWait != null) {
                            dialogWait.dismiss();
                        }
                        createDialogErreurSendNumber(error);

                    }
                }
        );
        // Uses the configured timeout with Volley's default retry count and backoff multiplier.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(CommunFctAndConfig.time_out, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(postRequest);

    }


    /**
     * Code 0 opens AfterInscriptionActivity and code 1 opens AccueilActivity, both with NEW_TASK
     * and CLEAR_TASK plus finishAffinity so back cannot return to the verification screens; any
     * other code does nothing.
     */
    public void switchToIhm(int code) {
        switch (code) {
            case 0: //AFTER INSCTIPTION
                try {
                    Intent intent = new Intent(SendSmsActivity.this, AfterInscriptionActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    finishAffinity();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 1: // HOME PAGE
                try {
                    Intent intent = new Intent(SendSmsActivity.this, AccueilActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    finishAffinity();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    public void createDialogErreurSendNumber(VolleyError error) {
        // The positive button calls sendNumber again, which shows a new wait dialog and sends the
        // lookup again.
        new AlertDialog.Builder(SendSmsActivity.this)
                .setTitle(R.string.ERREUR)
                .setMessage(CommunFctAndConfig.returnErreurMessage(error, getApplicationContext()))
                .setPositiveButton(R.string.ACTUALISER, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        sendNumber();
                    }
                })

                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }
}
