/*
 * Shows the current client's courses in a list fetched from the server. onCreate must build the
 * views and adapter first, then read the client id from the launching intent, before getMesCourse
 * posts that id to the mes_courses_passager endpoint with Volley. Jackson maps the JSON reply into
 * MesMissionsVo, whose courses replace the contents of the shared list behind CourseAdapter. A
 * wait dialog covers the request and is dismissed on success, on a non-OK status, on a network
 * error and on a mapping error.
 */
package com.dz.vitvit.client;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.dz.vitvit.client.adapter.CourseAdapter;
import com.dz.vitvit.client.commun.CommunFctAndConfig;
import com.dz.vitvit.client.vo.MesMissionsVo;
import com.dz.vitvit.client.vo.MissionVo;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MissionActivity extends AppCompatActivity implements View.OnClickListener {

    private String id_client = "";
    /**
     * A single list instance is shared with the adapter; each response clears and refills it
     * rather than replacing it.
     */
    private List<MissionVo> list = new ArrayList<MissionVo>();
    private CourseAdapter listCourseAdapter = null;
    private ListView list_course = null;
    private ProgressDialog dialogWaitContenuDossier = null;
    private TextView text_no_items = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mission);
        getSupportActionBar().hide();
        initIhm();
        initId();
        // Must follow initIhm and initId, because the response handler uses the adapter and views,
        // and the request body uses id_client.
        getMesCourse();

    }

    private void initIhm() {
        listCourseAdapter = new CourseAdapter(MissionActivity.this, list);
        list_course = (ListView) findViewById(R.id.list_course);
        text_no_items = (TextView) findViewById(R.id.text_no_items);
    }

    private void initId() {
        // getStringExtra returns null when the launching intent has no such extra.
        id_client = getIntent().getStringExtra("id_client");
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_back:
                super.onBackPressed();
                break;

        }
    }

    public void getMesCourse() {
        dialogWaitContenuDossier = ProgressDialog
                .show(MissionActivity.this, "", getString(R.string.PLEASWAIT), true);
        // The request body holds only the client id, under the key id.
        JSONObject identifiant = new JSONObject();
        try {
            identifiant.put("id", id_client);
        } catch (Exception e) {
            e.printStackTrace();
        }
        RequestQueue mRequestQueue = CommunFctAndConfig.buildRequestQueue(MissionActivity.this);

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,
                CommunFctAndConfig.url + "mes_courses_passager", identifiant,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        ObjectMapper objectMapper = new ObjectMapper();
                        try {
                            MesMissionsVo mesMissionsVo = objectMapper.readValue(response.toString(), MesMissionsVo.class);
                            // The status is compared case-insensitively, so ok and OK both count
                            // as success.
                            if (mesMissionsVo.getStatus().equalsIgnoreCase("OK")) {
                                list.clear();
                                list.addAll(mesMissionsVo.getMes_courses());
                                listCourseAdapter.setList(list);
                                list_course.setAdapter(listCourseAdapter);
                                // An OK reply with no courses shows the no-items message.
                                if (list.isEmpty()) {
                                    //si aucune mission n'est trouvé
                                    text_no_items.setVisibility(View.VISIBLE);
                                }
                                dialogWaitContenuDossier.dismiss();
                            } else {
                                // Any non-OK status empties the list without showing the no-items
                                // message.
                                list.clear();
                                listCourseAdapter.setList(list);
                                list_course.setAdapter(listCourseAdapter);
                                dialogWaitContenuDossier.dismiss();
                            }
                        } catch (Exception e) {
                            // Mapping or other failures in the handler are only printed, and then
                            // the dialog is closed.
                            e.printStackTrace();
                            dialogWaitContenuDossier.dismiss();
                        }
                    }

                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Network and HTTP errors are reported through the shared parseVolleyError helper,
                // using the application context, before the dialog closes.
                CommunFctAndConfig.parseVolleyError(error, MissionActivity.this.getApplicationContext());
                dialogWaitContenuDossier.dismiss();
            }

        });

        // The timeout comes from CommunFctAndConfig.time_out, with Volley's default retry count
        // and backoff multiplier.
        request.setRetryPolicy(new DefaultRetryPolicy(CommunFctAndConfig.time_out,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        mRequestQueue.add(request);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the home item navigates back, but every item is reported as handled by returning
        // true.
        if (item.getItemId() == android.R.id.home)
            super.onBackPressed();
        return true;
    }

}
