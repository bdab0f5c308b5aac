/*
 * Shows and edits a client's profile: on creation it reads the client and session ids from the
 * launching intent, then queues two server requests at once, one for the name fields and one for
 * the profile picture, while a wait dialog is shown. Saving posts the edited names and the picture
 * as a Base64 string. On an OK reply it writes the names into the local user table and the home
 * screen's label, then refetches the picture into the home screen's image view. The ids must be
 * read before the requests start, since every request embeds id_client.
 */
package com.dz.vitvit.client;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.dz.vitvit.client.bdd.Utilisateur;
import com.dz.vitvit.client.bdd.UtilisateurRepository;
import com.dz.vitvit.client.commun.CommunFctAndConfig;
import com.dz.vitvit.client.vo.ReponceProfileVo;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.mikhaellopez.circularimageview.CircularImageView;

import java.io.ByteArrayOutputStream;

import org.json.JSONObject;

public class ProfilActivity extends AppCompatActivity implements View.OnClickListener{
    private EditText editText_nom_update = null;
    private EditText editText_prenom_update = null;
    private ProgressDialog dialogWait = null;
    /**
     * Filled from the launching intent by initId; it becomes null if the "id_client" extra is
     * absent.
     */
    private String id_client = "";
    /**
     * Parsed as an int and used as the local row id when a saved profile is written to the local
     * table, so it must hold a decimal number.
     */
    private String id_session = "";
    /**
     * Static, so each new ProfilActivity replaces the shared instance in initIhm.
     */
    private static UtilisateurRepository utilisateurRepository;
    /**
     * Tags the picker launch so onActivityResult can recognise its result.
     */
    private int REQUEST_CODE = 43 ;
    private int tailleX = 4096;
    private CircularImageView image_profile = null;
    /**
     * Base64 picture sent with each save; it stays empty until a picked picture is encoded, so a
     * save without a pick sends an empty string.
     */
    private String image = "";
    /**
     * Set only after a successful pick and never reset, so every later save re-encodes the view.
     */
    private boolean isUpdatePicture = false;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profil);
        checkWritingPermission();
        getSupportActionBar().hide();
        // initId must run before initIhm, because the requests started there put id_client into
        // their URL and body.
        initId();
        initIhm();
    }
    /**
     * Requests the storage write permission with request code 1 only when it is not granted and
     * the system says no rationale is due; the request is asynchronous, so the screen carries on
     * without waiting for the answer.
     */
    private void checkWritingPermission() {
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED
                && !ActivityCompat.shouldShowRequestPermissionRationale(
                this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    1);
        }
    }
    /**
     * Binds the views, opens the local user database and shows the wait dialog that
     * getProfileClient's callbacks dismiss; getPhotoProfile never touches the dialog, so it closes
     * when the name request ends, whatever the picture request does.
     */
    public  void initIhm()
    {
        editText_nom_update = (EditText) findViewById(R.id.editText_nom_update);
        editText_prenom_update = (EditText) findViewById(R.id.editText_prenom_update);
        image_profile = (CircularImageView) findViewById(R.id.image_profile);
        utilisateurRepository = new UtilisateurRepository(getApplicationContext(), CommunFctAndConfig.bdName, null, CommunFctAndConfig.dataBaseVersion);
        dialogWait =  ProgressDialog.show(ProfilActivity.this,"",getString(R.string.PLEASWAIT), true);
        getProfileClient();
        getPhotoProfile();

    }

    private void initId()
    {
        this.id_client = getIntent().getStringExtra("id_client");
        this.id_session = getIntent().getStringExtra("id_session");


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_edit_profile, menu);

        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int idItem = item.getItemId();

        switch (idItem){

            // Both this menu item and button_update_compte lead to updateProfile.
            case R.id.menu_save_profile:
                updateProfile();
                break;

            case android.R.id.home:
                super.onBackPressed();
                break;

            default:
                break;

        }
        // true is returned for every item, unknown ones included, so none reaches the superclass
        // handler.
        return true;

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Fetches the picture for the given id as a Base64 string and shows it in the home screen's
     * static image view, not in this screen. An empty body or a decoding failure puts the default
     * avatar there, while a network error is only logged and leaves that view as it was.
     */
    public void updatePhotoProfile(final String id)
    {

        RequestQueue requestQueue = CommunFctAndConfig.buildRequestQueue(ProfilActivity.this);
        StringRequest  stringRequest = new StringRequest(Request.Method.GET,
                CommunFctAndConfig.url+"show_image_passager?id="+id,

                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        if(!s.isEmpty())
                        {
                            try {
                                new CommunFctAndConfig().setImageFromBase64(AccueilActivity.imageView, s);
                            } catch (Exception e) {
                                AccueilActivity.imageView.setImageDrawable(ProfilActivity.this.getResources().getDrawable(R.drawable.avatar));
                            }
                        }
                        else {
                            AccueilActivity.imageView.setImageDrawable(ProfilActivity.this.getResources().getDrawable(R.drawable.avatar));

                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        Log.d("error",volleyError.toString());

                    }
                }
        );
        // Uses the shared timeout with Volley's default retry count and backoff multiplier, as
        // every request here does.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                CommunFctAndConfig.time_out,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT ));
        requestQueue.add(stringRequest);
    }

    private void updateProfile()
    {
        // Without a new pick, image keeps its earlier value, which starts as an empty string.
        if(isUpdatePicture)
            image = convertImageToBase64(image_profile,ProfilActivity.this);
        dialogWait =  ProgressDialog.show(ProfilActivity.this,"",getString(R.string.PLEASWAIT), true);
        JSONObject  jsonBody = new JSONObject();
        // A failure here is only printed, so the request still goes out with whatever keys were
        // put before it.
        try {
            jsonBody.put("id", id_client);
            jsonBody.put("nom", editText_nom_update.getText().toString());
            jsonBody.put("prenom", editText_prenom_update.getText().toString());
            jsonBody.put("image",image);

        } catch (Exception e) {
            e.printStackTrace();
        }
        RequestQueue requestQueue = CommunFctAndConfig.buildRequestQueue(ProfilActivity.this);
        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, CommunFctAndConfig.url+"edit_profile_passager",
                jsonBody,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject result) {
                        // Dismissed first, so the dialog closes whether the status is OK or not; a
                        // non-OK status shows no message.
                        dialogWait.dismiss();
                        ObjectMapper mapper = new ObjectMapper();
                        try {
                            ReponceProfileVo reponceProfileVo = mapper.readValue(result.toString(),ReponceProfileVo.class);
                            // A null status throws here and lands in the catch, which shows the
                            // exception message with code 500.
                            if (reponceProfileVo.getStatus().equalsIgnoreCase("OK"))
                            {
                                AccueilActivity.nom_prenom_user.setText(editText_nom_update.getText().toString()+" "+editText_prenom_update.getText().toString());

                                Utilisateur utilisateur = new Utilisateur();
                                // parseInt throws on a missing or non-numeric session id; the
                                // catch then reports it after the home label has already been
                                // changed.
                                utilisateur.setId(Integer.parseInt(id_session));
                                utilisateur.setIdUser(id_client);
                                utilisateur.setNom(editText_nom_update.getText().toString());
                                utilisateur.setPrenom(editText_prenom_update.getText().toString());
                                utilisateurRepository.update(utilisateur);
                                AccueilActivity.nom_prenom_user.setText(utilisateur.getNom()+" "+utilisateur.getPrenom());
                                // Refreshes the home picture from the server, so it shows what the
                                // server stored, not this screen's view.
                                updatePhotoProfile(id_client);
                                dialogWait.dismiss();
                                CommunFctAndConfig.showMessage(getString(R.string.update_succes),"200" , findViewById(android.R.id.content));

                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            CommunFctAndConfig.showMessage(e.getMessage(),"500" , findViewById(android.R.id.content));
                            dialogWait.dismiss();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Hands the error to the shared parser with the application context, then
                        // closes the dialog.
                        CommunFctAndConfig.parseVolleyError(error,ProfilActivity.this.getApplicationContext());
                        dialogWait.dismiss();

                    }
                }
        );
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(
                CommunFctAndConfig.time_out,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(jsonRequest);}

    /**
     * Same request as updatePhotoProfile, but for id_client and targeting this screen's
     * image_profile; here a network error also falls back to the avatar.
     */
    public void getPhotoProfile()
    {

        RequestQueue requestQueue = CommunFctAndConfig.buildRequestQueue(ProfilActivity.this);
        StringRequest stringRequest = new StringRequest(Request.Method.GET,
                CommunFctAndConfig.url+"show_image_passager?id="+id_client,

                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        if(!s.isEmpty())
                        {
                            try {
                                new CommunFctAndConfig().setImageFromBase64(image_profile, s);
                            } catch (Exception e) {
                                image_profile.setImageDrawable(getResources().getDrawable(R.drawable.avatar));

                            }
                        }
                        else
                        {
                            image_profile.setImageDrawable(getResources().getDrawable(R.drawable.avatar));
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        Log.d("error",volleyError.toString());
                        image_profile.setImageDrawable(getResources().getDrawable(R.drawable.avatar));
                    }
                }
        );
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                CommunFctAndConfig.time_out,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT ));
        requestQueue.add(stringRequest);
    }
    /**
     * Hides the retry button while loading and shows it again only on a network error, and that
     * button calls this method again. A retry opens no new dialog, and dismissing the one already
     * closed does nothing.
     */
    private void  getProfileClient()
    {
        findViewById(R.id.button_refrech_1).setVisibility(View.GONE);
        JSONObject  jsonBody = new JSONObject();
        try {
            jsonBody.put("id", id_client);
        } catch (Exception e) {
            e.printStackTrace();
        }
        RequestQueue requestQueue = CommunFctAndConfig.buildRequestQueue(ProfilActivity.this);
        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, CommunFctAndConfig.url+"affiche_profile_passager",
                jsonBody,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject result) {
                        dialogWait.dismiss();
                        ObjectMapper mapper = new ObjectMapper();
                        try {
                            ReponceProfileVo reponceProfileVo = mapper.readValue(result.toString(),ReponceProfileVo.class);
                            if (reponceProfileVo.getStatus().equalsIgnoreCase("OK"))
                            {
                                // Fields are filled only on an OK status; any other status leaves
                                // them as they are.
                                editText_nom_update.setText(reponceProfileVo.getNom());
                                editText_prenom_update.setText(reponceProfileVo.getPrenom());

                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            CommunFctAndConfig.showMessage(e.getMessage(),"500" , findViewById(android.R.id.content));
                            dialogWait.dismiss();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        CommunFctAndConfig.parseVolleyError(error,ProfilActivity.this. getApplicationContext());
                        dialogWait.dismiss();
                        findViewById(R.id.button_refrech_1).setVisibility(View.VISIBLE);

                    }
                }
        );
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(
                CommunFctAndConfig.time_out,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(jsonRequest);
    }

    @Override
    public void onClick(View view) {
        // image_profile opens the picker, and button_refrech_1 retries the name request after a
        // failure.
        switch (view.getId()) {
            case R.id.image_back:
                super.onBackPressed();
                break;

            case R.id.image_profile:
                openImagePicker();
                break;

            case R.id.button_update_compte:
                updateProfile();
                break;

            case R.id.button_refrech_1:
                getProfileClient();
                break;
            default:
                break;

        }
    }

    /**
     * Opens the system document picker for one openable JPEG or PNG image; the result returns to
     * onActivityResult under REQUEST_CODE.
     */
    public void openImagePicker( ) {

        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.setType("image/*");
        String[] mimeTypes = {"image/jpg", "image/jpeg", "image/png"};
        intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        startActivityForResult(intent, REQUEST_CODE);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A different request code or a cancelled pick leaves the view and the flag unchanged.
        if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            Uri filePhat = data.getData();
            // Only the view changes here; the picture is read back from the view and encoded at
            // save time.
            image_profile.setImageURI(filePhat);
            this.isUpdatePicture = true;
        }
    }

    /**
     * Compares the view drawable's constant state with that of a fresh avatar drawable. If they
     * match, an empty string is returned. Otherwise the view's drawing cache is compressed to PNG
     * and Base64-encoded; PNG is lossless, so the quality value 90 has no effect.
     */
    public String convertImageToBase64(ImageView image, Context context)
    {
        String imageBase64 = "";
        // the default avatar is not sent
        if(!image.getDrawable().getConstantState().equals(context.getResources().getDrawable(R.drawable.avatar).getConstantState()))
        {
            // The bitmap comes from the view's drawing cache, so it is the picture as the view
            // draws it, at the view's size, not the original file.
            image.buildDrawingCache();
            Bitmap bm = image.getDrawingCache();
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bm.compress(Bitmap.CompressFormat.PNG, 90, baos);
            byte[] byteArrayImage = baos.toByteArray();
            imageBase64 =  Base64.encodeToString(byteArrayImage, Base64.DEFAULT);
            return  imageBase64;
        }
        else {
            return  imageBase64;
        }

    }

}
