/*
 * Registers a new passenger for the phone number passed as "telephone", and can also re-check
 * whether that number already belongs to a client. onCreate binds the views in initIhm, opens the
 * user and first-connection repositories and fills the number field from the extra. createAccount
 * validates both names, locks the form, posts tel, nom and prenom to "submit_new_passager", and on
 * status "ok" saves the user locally and moves to AfterInscriptionActivity; a refusal or failure
 * unlocks the form. sendNumber posts the number to "site_if_client_exist", reveals the form when
 * the client is unknown, and goes to the home screen after saving the returned user when the
 * client exists.
 */
package com.dz.vitvit.client;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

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

import org.json.JSONObject;

public class VerifierCompteActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Copied into editText_Number in onCreate; later requests read the field, not this value.
     */
    private String telephone;
    private FirstConnexionRepository firstConnexionRepository = null;
    /**
     * Snapshot of the number field taken by sendNumber and reused in its response callback, so
     * edits made while the request runs do not change the saved tel.
     */
    private String number = "";
    private EditText editText_Number = null;
    private ProgressDialog dialogWait = null;
    private EditText editText_nom = null;
    private EditText editText_prenom = null;
    private Button button_creer_compte = null;
    /**
     * Static, shared by every instance, and reassigned in each onCreate.
     */
    private static UtilisateurRepository utilisateurRepository;
    /**
     * Container that sendNumber makes visible when the backend reports no client for the number.
     */
    private CoordinatorLayout layout_ihm = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verifier_compte);
        getSupportActionBar().hide();
        //TO INIT IHM
        initIhm();

        // Opened before any request can start, since both response paths write through these
        // repositories.
        utilisateurRepository = new UtilisateurRepository(getApplicationContext(), CommunFctAndConfig.bdName, null, CommunFctAndConfig.dataBaseVersion);
        firstConnexionRepository = new FirstConnexionRepository(getApplicationContext(), CommunFctAndConfig.bdName, null, CommunFctAndConfig.dataBaseVersion);

        Bundle param = getIntent().getExtras();
        if (param != null) {
            telephone = param.get("telephone").toString();
            // editText_Number is bound inside initIhm, so initIhm has to run before this line.
            editText_Number.setText(telephone);
        }
    }

    /*
     * #######################################################################
     * #                                 INIT IHM                            #
     * #######################################################################
     */
    private void initIhm() {
        layout_ihm = (CoordinatorLayout) findViewById(R.id.layout_ihm);
        editText_Number = (EditText) findViewById(R.id.editText_Number);
        editText_nom = (EditText) findViewById(R.id.editText_nom);
        editText_prenom = (EditText) findViewById(R.id.editText_prenom);
        button_creer_compte = (Button) findViewById(R.id.button_creer_compte);
    }

    /**
     * Unlocks the submit button and both name fields, the same state the failure paths in
     * createAccount restore.
     */
    private void actionButton() {
        button_creer_compte.setEnabled(true);
        editText_nom.setEnabled(true);
        editText_prenom.setEnabled(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    // Back navigation is disabled on this screen
    @Override
    public void onBackPressed() {
    }


    public void createAccount() {
        // Both names must be non-empty and at least three characters long; "Al" fails and "Ali"
        // passes, and a failed check only re-enables the form without a message.
        if (!editText_nom.getText().toString().isEmpty() &&
                !editText_prenom.getText().toString().isEmpty()) {


            if (editText_nom.getText().toString().length() >= 3 &&
                    editText_prenom.getText().toString().length() >= 3) {
                // The wait dialog and the disabled inputs stop a second submission while the
                // request runs.
                dialogWait = ProgressDialog.show(VerifierCompteActivity.this, "", getString(R.string.PLEASWAIT), true);

                button_creer_compte.setEnabled(false);
                editText_nom.setEnabled(false);
                editText_prenom.setEnabled(false);

                // To Create ReponseVo
                final ReponceVo reponceVo = new ReponceVo();
                reponceVo.setNom(editText_nom.getText().toString());
                reponceVo.setPrenom(editText_prenom.getText().toString());
                // The tel sent comes from the number field, which holds telephone unless the user
                // edited it.
                reponceVo.setTel(editText_Number.getText().toString());


                JSONObject jsonParam = new JSONObject();
                try {
                    jsonParam.put("tel", reponceVo.getTel());
                    jsonParam.put("nom", reponceVo.getNom());
                    jsonParam.put("prenom", reponceVo.getPrenom());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                //**** To Create JsonObjectRequest
                RequestQueue queue = CommunFctAndConfig.buildRequestQueue(VerifierCompteActivity.this);
                JsonObjectRequest postRequest = new JsonObjectRequest(
                        Request.Method.POST, CommunFctAndConfig.url + "submit_new_passager", jsonParam,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                ObjectMapper objectMapper = new ObjectMapper();
                                try {
                                    ReponceVo reponceReg = objectMapper.readValue(response.toString(), ReponceVo.class);
                                    // Compared without case, so "OK" also succeeds; any other
                                    // status shows Pas_creation_de_compte and unlocks the form.
                                    if (reponceReg.getStatus().equalsIgnoreCase("ok")) {

                                        //SAUVE USER ON LOCAL DATABASE
                                        Utilisateur utilisateur = new Utilisateur();
                                        utilisateur.setToken("");
                                        utilisateur.setIdUser(reponceReg.getId() + "");
                                        // Names are read back from the fields, which stay disabled
                                        // during the request and so still hold the values that
                                        // were sent.
                                        utilisateur.setNom(editText_nom.getText().toString());
                                        utilisateur.setPrenom(editText_prenom.getText().toString());
                                        utilisateur.setTel(reponceVo.getTel());

                                        // The user and first-connection rows are written before
                                        // the dialog closes and the screen changes.
                                        utilisateurRepository.create(utilisateur);
                                        firstConnexionRepository.create();
                                        if (dialogWait != null) {
                                            dialogWait.dismiss();
                                        }
                                        // Code 0 opens AfterInscriptionActivity in a cleared task.
                                        switchToIhm(0);
                                    } else {
                                        CommunFctAndConfig.showMessage(getString(R.string.Pas_creation_de_compte),
                                                "500", findViewById(android.R.id.content));

                                        button_creer_compte.setEnabled(true);
                                        editText_nom.setEnabled(true);
                                        editText_prenom.setEnabled(true);
                                        if (dialogWait != null) {
                                            dialogWait.dismiss();
                                        }
                                    }
                                } catch (Exception e) {
                                    // A parse failure is handled like a refusal: the same message,
                                    // and the form is unlocked.
                                    e.printStackTrace();
                                    CommunFctAndConfig.showMessage(getString(R.string.Pas_creation_de_compte),
                                            "500", findViewById(android.R.id.content));
                                    button_creer_compte.setEnabled(true);
                                    editText_nom.setEnabled(true);
                                    editText_prenom.setEnabled(true);
                                    if (dialogWait != null) {
                                        dialogWait.dismiss();
                                    }
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // A network or server error unlocks the form and closes the
                                // dialog; unlike sendNumber, no retry alert is shown here.
                                CommunFctAndConfig.parseVolleyError(error, getApplicationContext());
                                button_creer_compte.setEnabled(true);
                                editText_nom.setEnabled(true);
                                editText_prenom.setEnabled(true);

                                if (dialogWait != null) {
                                    dialogWait.dismiss();
                                }
                            }
                        }
                );

                // Configured timeout, with Volley's default retry count and backoff multiplier.
                postRequest.setRetryPolicy(new DefaultRetryPolicy(CommunFctAndConfig.time_out,
                        DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                queue.add(postRequest);

            } else {
                button_creer_compte.setEnabled(true);
                editText_nom.setEnabled(true);
                editText_prenom.setEnabled(true);
            }
        } else {
            button_creer_compte.setEnabled(true);
            editText_nom.setEnabled(true);
            editText_prenom.setEnabled(true);
        }
    }


    /**
     * Code 0 opens AfterInscriptionActivity and code 1 opens AccueilActivity, each with NEW_TASK
     * and CLEAR_TASK plus finishAffinity so back cannot return here; other codes do nothing.
     */
    public void switchToIhm(int code) {
        switch (code) {
            case 0: //AFTER INSCTIPTION
                try {
                    Intent intent = new Intent(VerifierCompteActivity.this, AfterInscriptionActivity.class);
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
                    Intent intent = new Intent(VerifierCompteActivity.this, AccueilActivity.class);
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

    public void sendNumber() {
        dialogWait = ProgressDialog.show(VerifierCompteActivity.this, "", getString(R.string.PLEASWAIT), true);
        // The refresh button stays hidden while the lookup runs and reappears only in the error
        // path.
        findViewById(R.id.button_refrech).setVisibility(View.GONE);
        number = editText_Number.getText().toString();
        JSONObject param = new JSONObject();
        try {
            param.put("tel", number);
        } catch (Exception e) {
            e.printStackTrace();
        }

        //**** To Create JsonObjectRequest
        RequestQueue queue = CommunFctAndConfig.buildRequestQueue(VerifierCompteActivity.this);
        JsonObjectRequest postRequest = new JsonObjectRequest(
                Request.Method.POST, CommunFctAndConfig.url + "site_if_client_exist",
                param,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        ObjectMapper objectMapper = new ObjectMapper();
                        try {
                            ReponceVo vo = objectMapper.readValue(response.toString(), ReponceVo.class);
                            // The comparison ignores case; "false" reveals the registration form
                            // and enables its button, and any other value is treated as an
                            // existing client.
                            if (vo.getExiste().equalsIgnoreCase("false")) {
                                if (dialogWait != null) {
                                    dialogWait.dismiss();
                                }
                                layout_ihm.setVisibility(View.VISIBLE);
                                button_creer_compte.setEnabled(true);

                            } else {
                                if (dialogWait != null) {
                                    dialogWait.dismiss();
                                }
                                //SAUVE USER ON LOCAL DATABASE
                                Utilisateur utilisateur = new Utilisateur();
                                utilisateur.setToken("");
                                // The id is turned into a String by concatenation, the token is
                                // stored empty and tel is the snapshot taken before the request.
                                utilisateur.setIdUser(vo.getId() + "");
                                utilisateur.setNom(vo.getNom());
                                utilisateur.setPrenom(vo.getPrenom());
                                utilisateur.setTel(number);

                                utilisateurRepository.create(utilisateur);
                                // Code 1 opens AccueilActivity in a cleared task.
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
                        CommunFctAndConfig.parseVolleyError(error, getApplicationContext());
                        if (dialogWait != null) {
                            dialogWait.dismiss();
                        }
                        // After an error the refresh button comes back alongside the retry alert,
                        // so the user has two ways to retry.
                        findViewById(R.id.button_refrech).setVisibility(View.VISIBLE);
                        createDialogErreurSendNumber(error);

                    }
                }

        );
        postRequest.setRetryPolicy(new DefaultRetryPolicy(CommunFctAndConfig.time_out, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(postRequest);
    }

    public void createDialogErreurSendNumber(VolleyError error) {
        // Retrying from the alert calls sendNumber again, which hides the refresh button and shows
        // a new wait dialog.
        new AlertDialog.Builder(this)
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


    /*
     * #############################################################################
     * #                               Listener                                    #
     * #############################################################################
     */
    @Override
    public void onClick(View v) {
        // Only the create-account button is handled here, and any other view id is ignored.
        switch (v.getId()) {
            case R.id.button_creer_compte:
                createAccount();
                break;
        }

    }
}
