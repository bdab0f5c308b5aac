/*
 * Runs the passenger's main map screen: choosing an origin and a destination, seeing nearby cars,
 * a drawn route and a cost and time estimate, then ordering or booking a ride, waiting for a
 * driver, cancelling with a reason and rating the driver. Place selections and the location button
 * fill markerOrigin and markerDist. Once both are set, lunchRouting draws the route and
 * getCoutAndTemp asks the server for the estimate, while findTaxiInLocation redraws car markers
 * using the current type_voiture and type_sexe filters. confirmCourse stores the server's reply in
 * responceConfirmeCourse and starts a Timer that polls attendRespoceCommandeConfirme until an "ok"
 * or "ann" status arrives. Overlay panels are shown and hidden along the way, and
 * initAllIhmAfterDeclineCourse clears the map and panels once a ride ends or is cancelled.
 */
package com.dz.vitvit.client;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.directions.route.AbstractRouting;
import com.directions.route.Route;
import com.directions.route.RouteException;
import com.directions.route.Routing;
import com.directions.route.RoutingListener;
import com.dz.vitvit.client.bdd.FirstConnexionRepository;
import com.dz.vitvit.client.bdd.Utilisateur;
import com.dz.vitvit.client.bdd.UtilisateurRepository;
import com.dz.vitvit.client.commun.CommunFctAndConfig;
import com.dz.vitvit.client.vo.BoundVo;
import com.dz.vitvit.client.vo.DistanceVo;
import com.dz.vitvit.client.vo.MarkerVo;
import com.dz.vitvit.client.vo.PolyVo;
import com.dz.vitvit.client.vo.ReponceAccepteChauffeurVo;
import com.dz.vitvit.client.vo.ReponceAnnulerCourseVo;
import com.dz.vitvit.client.vo.ReponceBoudVo;
import com.dz.vitvit.client.vo.ReponceConfirmeCourseVo;
import com.dz.vitvit.client.vo.ReponceCoutVo;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.libraries.places.compat.Place;
import com.google.android.libraries.places.compat.ui.PlaceAutocompleteFragment;
import com.google.android.libraries.places.compat.ui.PlaceSelectionListener;
import com.google.android.material.navigation.NavigationView;
import com.mikhaellopez.circularimageview.CircularImageView;

import io.github.yavski.fabspeeddial.FabSpeedDial;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * The activity implements the drawer, map-ready, routing, click and location-client callbacks
 * itself, so each of those results arrives back in one of the methods below and shares this
 * object's fields.
 */
public class AccueilActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener, OnMapReadyCallback, RoutingListener, View.OnClickListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    private SupportMapFragment supportMapFragment =null ;
    private PlaceAutocompleteFragment searchOrigin =null ;
    private PlaceAutocompleteFragment searchDist =null ;
    private GoogleMap map =null ;
    /**
     * Request code passed with the location permission request in onMapReady and matched again in
     * onRequestPermissionsResult.
     */
    private static final int LOCATION_REQUEST = 500;
    /**
     * onConnected adds the device position here, and fetchMarkersTaxi adds the position of every
     * car it draws.
     */
    private ArrayList<LatLng> listPoints = new ArrayList<>();
    private Geocoder geocoder = null ;
    /**
     * Holds the chosen origin; null means no origin is chosen. Routing, pricing and ordering all
     * read its position, so it must be non-null before those steps run.
     */
    private MarkerOptions markerOrigin = null ;
    /**
     * Holds the chosen destination, with the same rule as markerOrigin: null means not chosen, and
     * the route, estimate and order need it set.
     */
    private MarkerOptions markerDist = null ;
    private LinearLayout layout_time_mony = null ;
    private TextView text_time = null ;
    private TextView text_mony = null ;
    /**
     * Zoom used when the camera centres on a single point, such as one chosen place or the device
     * location.
     */
    private float zoomLevel = 15.0f ;
    /**
     * onRoutingSuccess adds one entry per drawn line, carrying the route's distance and duration
     * values together with the Polyline itself.
     */
    private ArrayList<PolyVo> listPolyVo = new ArrayList<>();
    /**
     * The origin marker actually placed on the map. It is removed before a new one is added, so at
     * most one origin marker is shown.
     */
    private Marker orgin = null ;
    /**
     * The destination marker on the map, replaced in the same way as orgin.
     */
    private Marker destination = null ;
    /**
     * Lines of the route currently drawn. onRoutingSuccess and every reset remove them from the
     * map and then empty this list.
     */
    private List<Polyline> polylines = new ArrayList<>();
    private TextView text_searchOrigin = null ;
    private TextView text_searchDist = null ;
    /**
     * Text size applied to both search input fields.
     */
    private int fontSize = 14 ;
    private GoogleApiClient mGoogleApiClient=null;
    private FirstConnexionRepository firstConnexionRepository = null ;
    /**
     * Local store of the logged-in user. onCreate builds it before fetchProfile reads it.
     */
    private static UtilisateurRepository  utilisateurRepository = null ;
    private TextView tel_user = null ;
    /**
     * First stored user, loaded by fetchProfile. Its id is sent with orders, state checks and
     * drawer navigation, so those paths need fetchProfile to have found a user.
     */
    private static Utilisateur  userSession = null ;
    /**
     * Drawer header views. fetchProfile fills the name, and getPhotoProfile fills the image.
     */
    public static TextView nom_prenom_user = null ;
    public static CircularImageView imageView =null ;
    /**
     * Car markers currently on the map. They are removed before every refresh and on every reset.
     */
    private List<Marker> listTaxi = new ArrayList<>();
    private ProgressBar progress_main = null ;
    /**
     * Server reply to the latest confirmed order, or null when no order is stored. The polling
     * timer and cancellation read its course id, and resets set it back to null.
     */
    private ReponceConfirmeCourseVo responceConfirmeCourse = null ;
    private Button button_confirme = null ;
    private CoordinatorLayout relative_view = null ;
    private Button annuler_course = null ;
    private TextView montant_c = null ;
    private TextView nom_c = null ;
    private TextView marque_v = null ;
    private TextView couleur_v = null ;
    private TextView matricule_v = null ;

    private CoordinatorLayout view_chauffeur = null ;
    /**
     * Timer that polls for a driver's answer. It is cancelled when an answer arrives, when the
     * cancel panel opens, after a successful cancellation and in onDestroy.
     */
    private Timer pollingTimer = null ;
    private Button button_envoyer_annuler = null ;
    private Button button_annuler_chauffeur = null ;
    private CoordinatorLayout view_reason_annuler = null ;
    private RadioGroup radio_annuler = null;
    private TextView text_commentaire_annuler = null;
    private ImageButton type_voiture_1 = null ;
    private ImageButton type_voiture_2 = null ;
    private ImageButton type_voiture_3 = null ;
    private ImageButton type_voiture_4 = null ;
    private ImageButton type_sexe_1 = null ;
    private ImageButton type_sexe_2 = null ;
    private ImageButton type_sexe_3 = null ;
    private LinearLayout view_type_sexe = null ;
    private LinearLayout view_type_voiture = null ;
    /**
     * Car type filter sent as v_type with the car search, the estimate and the order. The four
     * type buttons set it to "1" through "4".
     */
    private String type_voiture = "1";
    /**
     * Filter sent as genre with the car search and the order. The three buttons set it to "0", "1"
     * or "2".
     */
    private String type_sexe    = "0";
    /**
     * Wait dialog created once by verfieirEtat and reused by its retries, so repeated calls do not
     * stack new dialogs.
     */
    private ProgressDialog dialogWaitContenuDossier = null ;
    /**
     * Course id kept as text, set from a confirmed order or from the state check. Cancellation and
     * rating fall back to it when responceConfirmeCourse is null.
     */
    private String course_id = "" ;
    private CoordinatorLayout view_evaluation_chauffeur =null  ;
    private RatingBar ratingBar_evaluation = null ;
    private EditText text_commentaire_evaluation = null ;
    private Button button_envoyer_evaluation = null ;
    private Button button_terminer_evaluation = null ;
    private TextView telephone_c = null ;
    /**
     * Set by the first back press; onBackPressed shows the quit dialog only while it is true.
     */
    private boolean doubleBackToExitPressedOnce = false;
    private FabSpeedDial menu_car = null ;
    private ImageButton button_reserver = null ;
    private DatePickerDialog dialogDate = null ;
    private TimePickerDialog dialogHeure = null ;
    private TextView text_date_reserver = null ;
    private LinearLayout view_reserver = null ;
    private CircularImageView profile_chauffeur = null ;


    /**
     * Width of the route line, in screen pixels, as PolylineOptions.width expects.
     */
    private int widthLine =15;
    /**
     * Factor in the numerator of getZoomForMetersWide's formula; the result scales in direct
     * proportion to it.
     */
    private int EQUATOR_LENGTH = 10 ;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_accueil);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        navigationView = (NavigationView) findViewById(R.id.nav_view);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        // syncState sets the toggle's icon to match the drawer's current open or closed state.
        toggle.syncState();
        navigationView.setNavigationItemSelectedListener(this);
        // The action bar is hidden after the toggle is wired; the drawer is opened from the
        // image_menu click in onClick.
        getSupportActionBar().hide();
        initIhm();
        // If GPS is off, the user is asked to turn it on before any location work.
        statusCheck();
        utilisateurRepository = new UtilisateurRepository(getApplicationContext(), CommunFctAndConfig.bdName,null,CommunFctAndConfig.dataBaseVersion);
        firstConnexionRepository = new FirstConnexionRepository(getApplicationContext(), CommunFctAndConfig.bdName,null,CommunFctAndConfig.dataBaseVersion);
        // Loads the user, starts the state check and the profile photo request, or logs out when
        // nothing is stored.
        fetchProfile();


    }
    @Override
    protected void onDestroy() {
        // Polling and the location client end with the screen.
        if(pollingTimer!=null){
            pollingTimer.cancel();
        }
        if(mGoogleApiClient!=null){
            mGoogleApiClient.disconnect();
        }
        super.onDestroy();
    }

    /**
     * Binds every view, hides the overlay panels, starts loading the map and wires both
     * place-search fragments with their clear buttons. The map field stays null until onMapReady
     * runs, and the place listeners assume it is already set.
     */
    private void initIhm(){
        telephone_c = (TextView)findViewById(R.id.telephone_c);
        view_evaluation_chauffeur = (CoordinatorLayout)findViewById(R.id.view_evaluation_chauffeur) ;
        ratingBar_evaluation = (RatingBar)findViewById(R.id.ratingBar_evaluation) ;
        text_commentaire_evaluation = (EditText)findViewById(R.id.text_commentaire_evaluation) ;
        button_envoyer_evaluation = (Button)findViewById(R.id.button_envoyer_evaluation) ;
        button_terminer_evaluation = (Button)findViewById(R.id.button_terminer_evaluation) ;
        type_voiture_1 = (ImageButton)findViewById(R.id.type_voiture_1) ;
        type_voiture_2 = (ImageButton)findViewById(R.id.type_voiture_2) ;
        type_voiture_3 = (ImageButton)findViewById(R.id.type_voiture_3) ;
        type_voiture_4 = (ImageButton)findViewById(R.id.type_voiture_4) ;
        type_sexe_1 = (ImageButton)findViewById(R.id.type_sexe_1) ;
        type_sexe_2 = (ImageButton)findViewById(R.id.type_sexe_2) ;
        type_sexe_3 = (ImageButton)findViewById(R.id.type_sexe_3) ;
        view_type_voiture = (LinearLayout) findViewById(R.id.view_type_voiture);
        view_type_sexe = (LinearLayout) findViewById(R.id.view_type_sexe);
        button_annuler_chauffeur = (Button)findViewById(R.id.button_annuler_chauffeur) ;
        radio_annuler = (RadioGroup)findViewById(R.id.radio_annuler) ;
        button_envoyer_annuler = (Button)findViewById(R.id.button_envoyer_annuler) ;
        view_chauffeur = (CoordinatorLayout)findViewById(R.id.view_chauffeur) ;
        // The driver panel starts hidden and is shown only when a driver has accepted or the state
        // check reports a course in progress.
        view_chauffeur.setVisibility(View.GONE);
        montant_c = (TextView)findViewById(R.id.montant_c) ;
        nom_c = (TextView)findViewById(R.id.nom_c) ;
        marque_v = (TextView)findViewById(R.id.marque_v) ;
        couleur_v = (TextView)findViewById(R.id.couleur_v) ;
        text_commentaire_annuler = (TextView)findViewById(R.id.text_commentaire_annuler);
        matricule_v = (TextView)findViewById(R.id.matricule_v) ;
        layout_time_mony = (LinearLayout)findViewById(R.id.layout_time_mony) ;
        progress_main = (ProgressBar)findViewById(R.id.progress_main);
        // The progress spinner is shown around each server call and hidden when it answers.
        progress_main.setVisibility(View.GONE);
        text_mony = (TextView)findViewById(R.id.text_mony);
        text_time = (TextView)findViewById(R.id.text_time);
        button_reserver = (ImageButton)findViewById(R.id.button_reserver);
        text_date_reserver = (TextView)findViewById(R.id.text_date_reserver);
        view_reserver = (LinearLayout)findViewById(R.id.view_reserver);
        // The booking panel stays hidden until a future date and time have been picked.
        view_reserver.setVisibility(View.GONE);
        button_confirme = (Button)findViewById(R.id.button_confirme);
        // The confirm button appears only once both endpoints are set and a route has been
        // launched.
        button_confirme.setVisibility(View.GONE);
        relative_view = (CoordinatorLayout)findViewById(R.id.relative_view);
        // Panel shown while an order waits for a driver.
        relative_view.setVisibility(View.GONE);
        annuler_course = (Button)findViewById(R.id.annuler_course);
        view_reason_annuler = (CoordinatorLayout)findViewById(R.id.view_reason_annuler) ;
        view_reason_annuler.setVisibility(View.GONE);
        profile_chauffeur = (CircularImageView)findViewById(R.id.profile_chauffeur);
        supportMapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.maps);
        // The map arrives later in onMapReady; until then the map field is null.
        supportMapFragment.getMapAsync(this);
        // move the map's child view with id 1 to the top right corner
        View mapView = supportMapFragment.getView().findViewById(1);
        if (mapView != null && mapView.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mapView.getLayoutParams();
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            // Converts 60 dp to pixels for this screen's density; at a density of 3.0 the margin
            // is 180 px on each side.
            int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, getResources().getDisplayMetrics());
            params.setMargins(margin, margin, margin, margin);
        }
        // Reverse geocoding uses the device's default locale for the address names.
        geocoder = new Geocoder(this, Locale.getDefault());
        // search place
        searchOrigin = (PlaceAutocompleteFragment) getFragmentManager().findFragmentById(R.id.search_origin);
        searchOrigin.setHint(getString(R.string.Origin));
        // Limits autocomplete suggestions to the given country code.
        searchOrigin.setCountry("DZ");
        searchOrigin.setOnPlaceSelectedListener(new PlaceSelectionListener() {
            @Override
            public void onPlaceSelected(Place place) {
                    // Builds the origin from the chosen place, then swaps out any previous origin
                    // marker so only one is shown.
                    markerOrigin = new MarkerOptions();
                    markerOrigin.position(place.getLatLng());
                    markerOrigin.icon(bitmapDescriptorFromVector(getApplicationContext(),R.drawable.icon_debut));
                    markerOrigin.title(place.getAddress().toString());
                    if(orgin!=null){
                        orgin.remove();
                    }
                    orgin = map.addMarker(markerOrigin);

                // chercher les taxis en mode temps reelle
                BoundVo boundVo = new BoundVo();
                // Coordinates travel to the server as strings made by concatenation, for example
                // "36.5" for a latitude of 36.5.
                boundVo.setLat(""+place.getLatLng().latitude);
                boundVo.setLng(""+place.getLatLng().longitude);
                // Cars are searched again on every origin change. When both endpoints are set, the
                // search's reply also asks for the estimate again.
                findTaxiInLocation(boundVo);
                if(markerDist!=null && markerOrigin!=null){
                    // Only an exact coordinate match counts as the same place, for example picking
                    // one suggestion in both fields; the destination is then dropped and its
                    // marker removed.
                    if(markerDist.getPosition().latitude==markerOrigin.getPosition().latitude && markerDist.getPosition().longitude==markerOrigin.getPosition().longitude){
                        CommunFctAndConfig.showMessage(getString(R.string.Selection_position),"500",findViewById(android.R.id.content));
                         markerDist = null ;
                         destination.remove();
                         return;
                    }else {
                        // lunch routing
                        button_confirme.setVisibility(View.VISIBLE);
                        // The route is computed asynchronously, and the result arrives in
                        // onRoutingSuccess or onRoutingFailure.
                        lunchRouting(markerOrigin,markerDist);
                        DistanceVo distanceVo = new DistanceVo();
                        distanceVo.setLat1(""+markerOrigin.getPosition().latitude);
                        distanceVo.setLng1(""+markerOrigin.getPosition().longitude);
                        distanceVo.setLat2(""+markerDist.getPosition().latitude);
                        distanceVo.setLng2(""+markerDist.getPosition().longitude);
                        // Asks for the cost and time of this origin and destination pair.
                        getCoutAndTemp(distanceVo);

                    }
                }else{
                    // With only one endpoint set, the camera centres on the chosen place at
                    // zoomLevel.
                    map.moveCamera(CameraUpdateFactory.newLatLngZoom(place.getLatLng(), zoomLevel));
                }
                // Both the fragment and its inner input view receive the full address.
                searchOrigin.setText(place.getAddress().toString());
                 text_searchOrigin.setText(place.getAddress().toString());
            }

            @Override
            public void onError(Status status) {
                CommunFctAndConfig.showMessage(status.getStatusMessage(),"500",findViewById(android.R.id.content));
            }
        });
        searchOrigin.getView().setBackground(getApplicationContext().getResources().getDrawable(R.drawable.background_stroke_input_white));
        // The inner input is reached through the library's own view id so its size and typeface
        // can be changed.
        text_searchOrigin = (TextView)searchOrigin.getView().findViewById(R.id.places_autocomplete_search_input);
        text_searchOrigin.setTextSize(fontSize);
        text_searchOrigin.setTypeface(Typeface.create("font/montserrat_bold.otf", Typeface.BOLD));
        ImageView buttonClearOrigin = (ImageView)searchOrigin.getView().findViewById(R.id.places_autocomplete_clear_button);
        ImageView icon_search = (ImageView)searchOrigin.getView().findViewById(R.id.places_autocomplete_search_button);
        icon_search.setVisibility(View.VISIBLE);
        icon_search.setImageDrawable(getApplicationContext().getResources().getDrawable(R.drawable.left_debut_icon));
        // Clearing the origin removes the origin marker, the route lines and the car markers,
        // resets the estimate to "?" and hides the confirm button, the estimate and both filter
        // rows. The destination is left in place.
        buttonClearOrigin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(orgin!=null){
                    orgin.remove();
                }
                // Nulling markerOrigin makes later routing, ordering and filter taps treat the
                // origin as not chosen.
                if(markerOrigin!=null){
                    markerOrigin = null ;
                }
                for(Polyline line : polylines)
                {
                    line.remove();
                }
                for(Marker marker : listTaxi)
                {
                    marker.remove();
                }
                // The list is emptied after its lines are removed, so a later reset does not
                // remove them again.
                polylines.clear();
                initDataCountAndTime();
                searchOrigin.setText("");
                text_searchOrigin.setText("");
                button_confirme.setVisibility(View.GONE);
                layout_time_mony.setVisibility(View.GONE);
                view_type_voiture.setVisibility(View.GONE);
                view_type_sexe.setVisibility(View.GONE);
            }
        });
        // chercher place
         searchDist = (PlaceAutocompleteFragment) getFragmentManager().findFragmentById(R.id.search_distination);
        searchDist.getView().setBackground(getApplicationContext().getResources().getDrawable(R.drawable.background_stroke_input_white));
        searchDist.setHint(getString(R.string.Distination));
        searchDist.setCountry("DZ");
        searchDist.setOnPlaceSelectedListener(new PlaceSelectionListener() {
            @Override
            public void onPlaceSelected(Place place) {

                    // Works like the origin listener, but a destination change does not search for
                    // cars.
                    markerDist = new MarkerOptions();
                    markerDist.position(place.getLatLng());
                    markerDist.icon(bitmapDescriptorFromVector(getApplicationContext(),R.drawable.icon_fin));
                    markerDist.title(place.getAddress().toString());
                    if(destination!=null){
                        destination.remove();
                    }
                    destination = map.addMarker(markerDist);

                // Same exact-match rule as for the origin: identical coordinates drop the
                // destination again.
                if(markerDist!=null && markerOrigin!=null){
                    if(markerDist.getPosition().latitude==markerOrigin.getPosition().latitude && markerDist.getPosition().longitude==markerOrigin.getPosition().longitude){
                        CommunFctAndConfig.showMessage(getString(R.string.Selection_position),"500",findViewById(android.R.id.content));
                        markerDist = null ;
                        destination.remove();
                        return;
                    }else {
                        // lunch routing
                        button_confirme.setVisibility(View.VISIBLE);
                        lunchRouting(markerOrigin,markerDist);
                        DistanceVo distanceVo = new DistanceVo();
                        distanceVo.setLat1(""+markerOrigin.getPosition().latitude);
                        distanceVo.setLng1(""+markerOrigin.getPosition().longitude);
                        distanceVo.setLat2(""+markerDist.getPosition().latitude);
                        distanceVo.setLng2(""+markerDist.getPosition().longitude);
                        getCoutAndTemp(distanceVo);
                    }
                }else{
                    // With only the destination set, the camera centres on it.
                    map.moveCamera(CameraUpdateFactory.newLatLngZoom(place.getLatLng(), zoomLevel));
                }
                text_searchDist.setText(place.getAddress().toString());

            }

            @Override
            public void onError(Status status) {
                CommunFctAndConfig.showMessage(status.getStatusMessage(),"500",findViewById(android.R.id.content));
            }
        });
        text_searchDist = (TextView)searchDist.getView().findViewById(R.id.places_autocomplete_search_input);
        text_searchDist.setTextSize(fontSize);
        text_searchDist.setTypeface(Typeface.create("font/montserrat_bold.otf", Typeface.BOLD));
        ImageView buttonClearDist = (ImageView) searchDist.getView().findViewById(R.id.places_autocomplete_clear_button);
        ImageView icon_search_dis = (ImageView)searchDist.getView().findViewById(R.id.places_autocomplete_search_button);
        icon_search_dis.setVisibility(View.VISIBLE);
        icon_search_dis.setImageDrawable(getApplicationContext().getResources().getDrawable(R.drawable.left_fin_icon));
        // Clearing the destination removes its marker, the route and the car markers and resets
        // the estimate. Unlike the origin clear, it leaves the filter rows visible.
        buttonClearDist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(destination!=null){
                    destination.remove();
                }
                if(markerDist!=null){
                    markerDist = null ;
                }
                for(Polyline line : polylines)
                {
                    line.remove();
                }
                for(Marker marker : listTaxi)
                {
                    marker.remove();
                }
                polylines.clear();
                initDataCountAndTime();
                searchDist.setText("");
                text_searchDist.setText("");
                button_confirme.setVisibility(View.GONE);
                layout_time_mony.setVisibility(View.GONE);

            }
        });
        // navigationview init
        View headerView = navigationView.getHeaderView(0);
        nom_prenom_user =(TextView) headerView.findViewById(R.id.nom_prenom_user);
        tel_user =(TextView) headerView.findViewById(R.id.tel_user);
        imageView =(CircularImageView) headerView.findViewById(R.id.imageView);
    }

    /**
     * Opens the cancellation-reason panel. The polling timer is cancelled first so no further
     * polls are scheduled while the user picks a reason.
     */
    public void createPopWindowAnnuler(){
        if(pollingTimer!=null){
            pollingTimer.cancel();
        }
        relative_view.setVisibility(View.GONE);
        view_chauffeur.setVisibility(View.GONE);
        view_reserver.setVisibility(View.GONE);
        view_reason_annuler.setVisibility(View.VISIBLE);
        text_commentaire_annuler.setText("");
        // The driver photo goes back to a default image so a later driver does not show the
        // previous one.
        profile_chauffeur.setImageDrawable(getResources().getDrawable(R.drawable.avatar_2));

    }
    public ReponceConfirmeCourseVo getResponceConfirmeCourse() {
        return responceConfirmeCourse;
    }
    public void setResponceConfirmeCourse(ReponceConfirmeCourseVo responceConfirmeCourse) {
        this.responceConfirmeCourse = responceConfirmeCourse;
    }
    // init apres annuler la course du client
    public void initAllIhmAfterDeclineCourse(){
        // Both endpoints are nulled so confirm, routing and filter taps see nothing chosen until
        // new places are picked.
        if(markerOrigin!=null){
            markerOrigin = null ;
        }
        if(markerDist!=null){
            markerDist = null ;
        }
        if(orgin!=null){
            orgin.remove();
        }
        if(destination!=null){
            destination.remove();
        }
        // Removes the drawn route and the car markers before the list of lines is emptied.
        for(Polyline line : polylines)
        {
            line.remove();
        }
        for(Marker marker : listTaxi)
        {
            marker.remove();
        }
        polylines.clear();
        initDataCountAndTime();
        searchDist.setText("");
        searchOrigin.setText("");
        text_searchDist.setText("");
        text_searchOrigin.setText("");
        // Confirm and booking panels go back to their starting state, and the booking button shows
        // again.
        button_confirme.setVisibility(View.GONE);
        layout_time_mony.setVisibility(View.GONE);
        view_type_voiture.setVisibility(View.GONE);
        view_type_sexe.setVisibility(View.GONE);
        view_reserver.setVisibility(View.GONE);
        button_reserver.setVisibility(View.VISIBLE);
        // Dropping the stored reply makes cancellation and rating fall back to course_id. The
        // polling timer is not touched here; the callers that need it stopped cancel it
        // themselves.
        setResponceConfirmeCourse(null);
    }
    // reserver course
    public void openReserverCourse(){
        // Gives today's date and the current time as the pickers' starting values.
        final Calendar c = Calendar.getInstance();

        DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, final int year, final int month, final int dayOfMonth) {
                // The date dialog is hidden before the time dialog opens, so only one is on
                // screen.
                dialogDate.hide();
                final int minute = c.get(Calendar.MINUTE);
                final int hour = c.get(Calendar.HOUR_OF_DAY);
                TimePickerDialog.OnTimeSetListener listerner = new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minuteOfHour) {
                        // The Date starts as now and then has its fields overwritten, so it keeps
                        // the current seconds and milliseconds.
                        Date dateSelected = new Date();
                        dateSelected.setDate(dayOfMonth);
                        dateSelected.setMonth(month);
                        // Date.setYear counts years from 1900
                        dateSelected.setYear(year - 1900);
                        dateSelected.setHours(hourOfDay);
                        dateSelected.setMinutes(minuteOfHour);
                        Date dateNow = new Date();

                        // Rejects times that are not in the future. Picking the current minute
                        // fails too: the chosen value has now's seconds and was built just before
                        // dateNow, so dateNow is greater or equal.
                        if(dateNow.getTime() >= dateSelected.getTime()){
                            CommunFctAndConfig.showMessage(getString(R.string.erreur_old_date),"500",findViewById(android.R.id.content));
                            return;
                        }
                        // DatePicker months count from 0, so 1 is added. Single digits get a
                        // leading zero: month index 2 and day 5 give "03" and "05", and 9:07 gives
                        // "09:07".
                        String montn = ""+(month+1);
                        if(montn.length()==1){
                            montn = "0"+montn ;
                        }
                        String day = ""+ (dayOfMonth);
                        if(day.length()==1){
                            day = "0"+day ;
                        }
                        String hours = ""+hourOfDay ;
                        if(hours.length()==1){
                            hours = "0"+hours ;
                        }
                        String minutes = ""+minuteOfHour;
                        if(minutes.length()==1){
                            minutes = "0"+minutes;
                        }

                        // The text shown here is the string that confirmCourse sends as the order
                        // time.
                        text_date_reserver.setText(day+"-"+montn+"-"+year+" "+hours+":"+minutes);
                        view_reserver.setVisibility(View.VISIBLE);
                    }
                };
                // The time dialog opens at the current hour and minute, with false selecting
                // 12-hour display.
                dialogHeure = new TimePickerDialog(AccueilActivity.this, android.R.style.Theme_Holo_Light_Dialog_MinWidth, listerner, hour, minute, false);
                dialogHeure.getWindow().setBackgroundDrawableResource(R.color.TRANSPARENT);
                dialogHeure.show();

            }
        };
        dialogDate = new DatePickerDialog(AccueilActivity.this, android.R.style.Theme_Holo_Light_Dialog_MinWidth,listener,
                c.get(Calendar.YEAR),c.get(Calendar.MONTH),c.get(Calendar.DAY_OF_MONTH));
        dialogDate.getWindow().setBackgroundDrawableResource(R.color.TRANSPARENT);
        dialogDate.show();
    }
    @SuppressLint("WrongConstant")
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.image_menu :
                DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
                // Opens the drawer from the start edge, which also serves as the drawer's menu
                // button since the action bar is hidden.
                drawer.openDrawer(Gravity.START);
                break;
            case  R.id.button_location :
                findMyLocation();
                break;
            case R.id.button_confirme :
                DistanceVo vo = new DistanceVo();
                // The order needs userSession and both endpoints. The confirm button is shown only
                // after both endpoints are chosen, and the user id must parse as an integer.
                vo.setId(Integer.parseInt(userSession.getIdUser()));
                vo.setLat1(""+markerOrigin.getPosition().latitude);
                vo.setLng1(""+markerOrigin.getPosition().longitude);
                vo.setLat2(""+markerDist.getPosition().latitude);
                vo.setLng2(""+markerDist.getPosition().longitude);
                // A time is added only while the booking panel is visible, so hiding it turns the
                // order back into an immediate ride.
                if(view_reserver.getVisibility()==LinearLayout.VISIBLE){
                    vo.setTime(text_date_reserver.getText().toString());
                }
                confirmCourse(vo);
            break;
            case R.id.type_voiture_1 :
                // setBackground exists only from API 16 (JELLY_BEAN), so older devices use
                // setBackgroundDrawable. The chosen button is highlighted and the other three are
                // cleared.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    type_voiture_1.setBackgroundDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.bg_red));
                    type_voiture_2.setBackgroundDrawable(null);
                    type_voiture_3.setBackgroundDrawable(null);
                    type_voiture_4.setBackgroundDrawable(null);
                }else{
                    type_voiture_1.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.bg_red));
                    type_voiture_2.setBackground(null);
                    type_voiture_3.setBackground(null);
                    type_voiture_4.setBackground(null);
                }
                   type_voiture = "1";
                       // With an origin set, cars are searched again under the new type. When a
                       // destination is also set, that search's reply asks for the estimate again,
                       // which uses v_type.
                       if(markerOrigin!=null){
                           BoundVo boundVo = new BoundVo();
                           boundVo.setLat(""+markerOrigin.getPosition().latitude);
                           boundVo.setLng(""+markerOrigin.getPosition().longitude);
                           findTaxiInLocation(boundVo);
                       }

            break;
            case R.id.type_voiture_2 :
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    type_voiture_2.setBackgroundDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.bg_red));
                    type_voiture_1.setBackgroundDrawable(null);
                    type_voiture_3.setBackgroundDrawable(null);
                    type_voiture_4.setBackgroundDrawable(null);
                }else{
                    type_voiture_2.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.bg_red));
                    type_voiture_1.setBackground(null);
                    type_voiture_3.setBackground(null);
                    type_voiture_4.setBackground(null);
                }
                type_voiture = "2";
                if(markerOrigin!=null){
                    BoundVo boundVo = new BoundVo();
                    boundVo.setLat(""+markerOrigin.getPosition().latitude);
                    boundVo.setLng(""+markerOrigin.getPosition().longitude);
                    findTaxiInLocation(boundVo);
                }

            break;
            case R.id.type_voiture_3 :
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    type_voiture_3.setBackgroundDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.bg_red));
                    type_voiture_1.setBackgroundDrawable(null);
                    type_voiture_2.setBackgroundDrawable(null);
                    type_voiture_4.setBackgroundDrawable(null);
                }else{
                    type_voiture_3.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.bg_red));
                    type_voiture_1.setBackground(null);
                    type_voiture_2.setBackground(null);
                    type_voiture_4.setBackground(null);
                }
                type_voiture = "3";
                if(markerOrigin!=null){
                    BoundVo boundVo = new BoundVo();
                    boundVo.setLat(""+markerOrigin.getPosition().latitude);
                    boundVo.setLng(""+markerOrigin.getPosition().longitude);
                    findTaxiInLocation(boundVo);
                }
            break;
            case R.id.type_voiture_4 :
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    type_voiture_4.setBackgroundDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.bg_red));
                    type_voiture_1.setBackgroundDrawable(null);
                    type_voiture_2.setBackgroundDrawable(null);
                    type_voiture_3.setBackgroundDrawable(null);
                }else{
                    type_voiture_4.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.bg_red));
                    type_voiture_1.setBackground(null);
                    type_voiture_2.setBackground(null);
                    type_voiture_3.setBackground(null);
                }
                type_voiture = "4";
                if(markerOrigin!=null){
                    BoundVo boundVo = new BoundVo();
                    boundVo.setLat(""+markerOrigin.getPosition().latitude);
                    boundVo.setLng(""+markerOrigin.getPosition().longitude);
                    findTaxiInLocation(boundVo);
                }
            break;
            case R.id.type_sexe_1 :
                // The gender buttons follow the same highlight pattern as the car types and also
                // search for cars again.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    type_sexe_1.setBackgroundDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.bg_red));
                    type_sexe_2.setBackgroundDrawable(null);
                    type_sexe_3.setBackgroundDrawable(null);
                }else{
                    type_sexe_1.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.bg_red));
                    type_sexe_2.setBackground(null);
                    type_sexe_3.setBackground(null);
                }
                type_sexe = "0";
                if(markerOrigin!=null){
                    BoundVo boundVo = new BoundVo();
                    boundVo.setLat(""+markerOrigin.getPosition().latitude);
                    boundVo.setLng(""+markerOrigin.getPosition().longitude);
                    findTaxiInLocation(boundVo);
                }
            break;
            case R.id.type_sexe_2 :
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    type_sexe_2.setBackgroundDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.bg_red));
                    type_sexe_1.setBackgroundDrawable(null);
                    type_sexe_3.setBackgroundDrawable(null);
                }else{
                    type_sexe_2.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.bg_red));
                    type_sexe_1.setBackground(null);
                    type_sexe_3.setBackground(null);
                }
                type_sexe = "1";
                if(markerOrigin!=null){
                    BoundVo boundVo = new BoundVo();
                    boundVo.setLat(""+markerOrigin.getPosition().latitude);
                    boundVo.setLng(""+markerOrigin.getPosition().longitude);
                    findTaxiInLocation(boundVo);
                }
            break;
            case  R.id.type_sexe_3 :
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    type_sexe_3.setBackgroundDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.bg_red));
                    type_sexe_1.setBackgroundDrawable(null);
                    type_sexe_2.setBackgroundDrawable(null);
                }else{
                    type_sexe_3.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.bg_red));
                    type_sexe_1.setBackground(null);
                    type_sexe_2.setBackground(null);
                }

                type_sexe = "2";
                if(markerOrigin!=null){
                    BoundVo boundVo = new BoundVo();
                    boundVo.setLat(""+markerOrigin.getPosition().latitude);
                    boundVo.setLng(""+markerOrigin.getPosition().longitude);
                    findTaxiInLocation(boundVo);
                }
            break;
            case R.id.button_annuler :
                // Hiding the booking panel stops the booking time from being sent with the next
                // confirm.
                view_reserver.setVisibility(View.GONE);
            break;
            case R.id.button_reserver :
                // Booking needs both endpoints; otherwise a message explains the destination must
                // be chosen first.
                if(markerOrigin!=null && markerDist!=null) {
                    openReserverCourse();
                }else{
                    CommunFctAndConfig.showMessage(getString(R.string.select_destination_avant_reserver),"500",findViewById(android.R.id.content));
                }
            break;
            case R.id.button_terminer_evaluation :
               // Closes the rating panel without sending anything and resets the rating inputs and
               // the whole screen.
               view_evaluation_chauffeur.setVisibility(View.GONE);
               view_type_voiture.setVisibility(View.GONE);
               view_type_sexe.setVisibility(View.GONE);
               ratingBar_evaluation.setRating(0);
               text_commentaire_evaluation.setText("");
               initAllIhmAfterDeclineCourse();
            break;
            case R.id.button_teminer_chauffeur :
                openPopUpEvaluation();
            break;
            case R.id.button_envoyer_evaluation :
                evaluationClientChauffeur();
            break;
            case R.id.button_annuler_chauffeur :
                createPopWindowAnnuler();
            break;
            case R.id.button_envoyer_annuler :
                // The checked radio button maps to reason "1" through "4". With nothing checked,
                // motif stays empty and nothing is sent.
                String motif = "";
                switch (radio_annuler.getCheckedRadioButtonId()){
                    case R.id.choix_annuler_1:
                        motif="1";
                        break;
                    case R.id.choix_annuler_2:
                        motif="2";
                        break;
                    case R.id.choix_annuler_3:
                        motif="3";
                        break;
                    case R.id.choix_annuler_4:
                        motif="4";
                        break;

                }
                if(!motif.isEmpty()){
                    // A stored reply is reused when present. Otherwise a request is built from
                    // course_id, which comes from verfieirEtat or an earlier confirm.
                    if(getResponceConfirmeCourse()!=null){

                        getResponceConfirmeCourse().setMotif(motif);
                        getResponceConfirmeCourse().setCommentaire(
                                text_commentaire_annuler.getText().toString()!=null ?
                                        text_commentaire_annuler.getText().toString() : ""
                        );
                        annulerCourse(getResponceConfirmeCourse());
                    }else{
                        ReponceConfirmeCourseVo vo1 = new ReponceConfirmeCourseVo();
                        vo1.setCourse(Integer.parseInt(course_id));
                        vo1.setMotif(motif);
                        vo1.setCommentaire(
                                text_commentaire_annuler.getText().toString()!=null ?
                                        text_commentaire_annuler.getText().toString() : ""
                        );
                        annulerCourse(vo1);
                    }
                }

            break;
            case R.id.annuler_course :
                // Cancelling while waiting for a driver opens the same reason panel.
                createPopWindowAnnuler();
                relative_view.setVisibility(View.GONE);
                break;
        }
    }

    public void openPopUpEvaluation(){
        view_chauffeur.setVisibility(View.GONE);
        view_evaluation_chauffeur.setVisibility(View.VISIBLE);
    }
    /**
     * Takes the first stored user. If one exists, the header is filled, the account state is
     * checked and the photo requested; with none the user is logged out. Exceptions are only
     * printed.
     */
    public void fetchProfile(){
        try {
            List<Utilisateur> utilisateurList = utilisateurRepository.findAllUtilisateur();
            if(!utilisateurList.isEmpty()){
                userSession = utilisateurList.get(0);
                nom_prenom_user.setText(userSession.getNom()+" "+userSession.getPrenom());
                tel_user.setText(userSession.getTel());
               verfieirEtat();

               getPhotoProfile(userSession.getIdUser());

            }else {
                deconnect();
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }
    /**
     * Empties both local tables and then opens the login screen through switchToIhm(0). This
     * activity itself is not finished here.
     */
    public void deconnect(){
        firstConnexionRepository.deleteAll();
        utilisateurRepository.deleteAll();
        switchToIhm(0);
    }
    public void fetchDataCountAndTime(ReponceCoutVo vo){
        // Each value is shown with its unit, joined by a space.
        text_mony.setText(vo.getCout()+" "+vo.getUnite_cout());
        text_time.setText(vo.getTemp()+" "+vo.getUnite_duree());
        layout_time_mony.setVisibility(View.VISIBLE);
    }
    public void initDataCountAndTime(){
        // "?" marks an estimate that is not known yet.
        text_mony.setText("?");
        text_time.setText("?");
    }
    /**
     * The message depends on whether the routing library passed an exception.
     */
    @Override
    public void onRoutingFailure(RouteException e) {
        if(e!=null) {
            CommunFctAndConfig.showMessage(getString(R.string.ERROR_0),"500",findViewById(android.R.id.content));
        }else {
            CommunFctAndConfig.showMessage(getString(R.string.ERROR_1),"500",findViewById(android.R.id.content));
        }
    }

    @Override
    public void onRoutingStart() {}

    /**
     * Requests one driving route with no alternatives between the two marker positions, using the
     * API key from resources. The result comes back to this activity's routing callbacks.
     */
    public void lunchRouting(MarkerOptions markerOrigin,MarkerOptions markerDist){
        Routing routing = new Routing.Builder()
                .travelMode(AbstractRouting.TravelMode.DRIVING)
                .withListener(this)
                .key(getString(R.string.map_key))
                .alternativeRoutes(false)
                .waypoints(markerOrigin.getPosition(), markerDist.getPosition())
                .build();
        routing.execute();
    }
    /**
     * Returns the display's width in pixels.
     */
    public int getWidthScreen(){
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.widthPixels;
    }
    // zoom level at which the given width in meters fills the screen at this latitude
    public double getZoomForMetersWide(double desiredMeters, double latitude) {
        // Worked example: with a screen 1024 px wide, latitude 0 and 40 meters, arg is
        // 10·1024·1/(40·256) = 1 and the zoom is 0. At latitude 60, cos is 0.5, arg is 0.5 and the
        // zoom is -1.
        double latitudinalAdjustment = Math.cos(latitude * Math.PI / 180.0);
        double arg = EQUATOR_LENGTH * getWidthScreen() * latitudinalAdjustment / (desiredMeters * 256);
        // The base-2 logarithm comes from dividing natural logarithms.
        return (Math.log(arg) / Math.log(2));
    }
    @Override
    public void onRoutingSuccess(ArrayList<Route> route, int shortestRouteIndex) {
        // The old route's lines leave the map before the new route is drawn.
        for(Polyline line : polylines)
        {
            line.remove();
        }
        polylines.clear();
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        // With alternative routes turned off there is normally one route, and each route gets its
        // own clickable geodesic line.
        for (int i = 0; i <route.size(); i++) {
            PolylineOptions polyOptions = new PolylineOptions();
            polyOptions.color(getApplication().getResources().getColor(R.color.color_ligne));
            polyOptions.geodesic(true);
            polyOptions.width(widthLine);
            polyOptions.addAll(route.get(i).getPoints());
            polyOptions.clickable(true);
            final Polyline polyline = map.addPolyline(polyOptions);
            polylines.add(polyline);
            PolyVo polyVo = new PolyVo(polyline.getId(),route.get(i).getDistanceValue(),route.get(i).getDurationValue(),polyline);
            listPolyVo.add(polyVo);
        }
        // The camera bounds come from the two endpoints only, not from the route's points.
        builder.include(markerOrigin.getPosition());
        builder.include(markerDist.getPosition());
        LatLngBounds mapBound = builder.build();
        int width = getResources().getDisplayMetrics().widthPixels;
        int height = getResources().getDisplayMetrics().heightPixels;
        // Padding is 12% of the screen width; on a 1080 px wide screen that is 129 px on each
        // side.
        map.moveCamera(CameraUpdateFactory.newLatLngBounds(mapBound, width, height, (int) (width * 0.12)));
    }
    @Override
    public void onRoutingCancelled() {}
    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap ;
        map.getUiSettings().setZoomControlsEnabled(true);
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, LOCATION_REQUEST);
            return;
        }
        // The built-in my-location dot and button are turned off. The app's own location button
        // goes through findMyLocation instead.
        map.setMyLocationEnabled(false);
        map.getUiSettings().setMyLocationButtonEnabled(false);
        LatLng algerLoc = new LatLng(27.9150411,3.7227860) ;
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(algerLoc, 4));

    }
    @Override
    public void onConnected(Bundle bundle) {
        Location location = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
            progress_main.setVisibility(View.GONE);
        if (location != null) {
            // The old origin marker is removed only when both the options and the marker exist.
            if(markerOrigin!=null && orgin!=null){
                markerOrigin = null ;
                orgin.remove();
            }
            markerOrigin = new MarkerOptions();
            markerOrigin.icon(bitmapDescriptorFromVector(getApplicationContext(),R.drawable.icon_debut));
            LatLng latLng_2 = new LatLng(location.getLatitude(), location.getLongitude());
            markerOrigin.position(latLng_2);
            listPoints.add(latLng_2);
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng_2, zoomLevel));
            // chercher les taxis en mode temps reelle
            BoundVo boundVo = new BoundVo();
            boundVo.setLat(""+location.getLatitude());
            boundVo.setLng(""+location.getLongitude());
            findTaxiInLocation(boundVo);
            List<Address> listAddresses = null ;
            try {
                // Asks for at most one address. On IOException the list stays null and the marker
                // gets the "unknown address" title.
                listAddresses = geocoder.getFromLocation(location.getLatitude(),location.getLongitude(),1);
            } catch (IOException e) {
                e.printStackTrace();
            }
            if(null!=listAddresses&&listAddresses.size()>0){
                // The title joins locality and country with a comma; the marker is added only
                // after its title is set.
                searchOrigin.setText(listAddresses.get(0).getLocality()+","+listAddresses.get(0).getCountryName());
                markerOrigin.title(listAddresses.get(0).getLocality()+","+listAddresses.get(0).getCountryName());
                orgin = map.addMarker(markerOrigin);
            }else {
                markerOrigin.title("Adresse incunnu");
                searchOrigin.setText("Adresse incunnu");
                orgin = map.addMarker(markerOrigin);
            }

        }
    }

    @Override
    public void onConnectionSuspended(int i) {
        progress_main.setVisibility(View.GONE);
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }
    public void findMyLocation(){
        // Offers to turn on GPS before a location is requested.
        statusCheck();
        progress_main.setVisibility(View.VISIBLE);
        // Each tap disconnects the previous client, then builds and connects a new one, and
        // onConnected then places the origin at the device location.
        if(mGoogleApiClient!=null){
            mGoogleApiClient.disconnect();
        }
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
        if(mGoogleApiClient!=null){
            mGoogleApiClient.connect();

        }
    }
    @SuppressLint("MissingPermission")
    @Override
    public void onRequestPermissionsResult(int requestCode,@NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case LOCATION_REQUEST:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    map.setMyLocationEnabled(true);
                }
                break;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            if (doubleBackToExitPressedOnce) {
                new android.app.AlertDialog.Builder(this).setTitle(R.string.ATTENTION).setMessage(R.string.Quitter_text)
                        .setCancelable(false)
                        .setPositiveButton(R.string.oui, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                finishAffinity();
                            }
                        }).setNegativeButton(R.string.non, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        doubleBackToExitPressedOnce = false;
                    }
                }).show();
            } else {
                doubleBackToExitPressedOnce = true;
                Toast.makeText(AccueilActivity.this, getString(R.string.Avert_quitter), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Checks only the GPS provider; the network provider is not looked at.
     */
    public void statusCheck() {
        final LocationManager manager = (LocationManager) getSystemService( Context.LOCATION_SERVICE );
        if ( !manager.isProviderEnabled( LocationManager.GPS_PROVIDER )) {
           buildAlertMessageNoGps();
        }
    }
    /**
     * Offers to open the system location settings. The dialog cannot be dismissed by tapping
     * outside it.
     */
    private void buildAlertMessageNoGps() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.active_gps_message))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.oui), new  DialogInterface.OnClickListener(){
                    public void onClick(final DialogInterface dialog, final int id) {
                        startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .setNegativeButton(getString(R.string.non), new DialogInterface.OnClickListener(){
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.cancel();
                    }
                });
        final AlertDialog alert = builder.create();
        alert.show();
    }


    /**
     * Assigned in onCreate and read by initIhm for the header views.
     */
    private   NavigationView navigationView;
    /**
     * Logs out only after confirmation; a null listener on "non" just closes the dialog.
     */
    public void openDeconnect(){
        new android.app.AlertDialog.Builder(this).setTitle(R.string.ATTENTION).setMessage(R.string.Deconnexion_text)
                .setCancelable(false)
                .setPositiveButton(R.string.oui, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        deconnect();
                    }
                }).setNegativeButton(R.string.non,null).show();
    }
    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id){
            case R.id.nav_home :
                Intent intent = new Intent(AccueilActivity.this, MissionActivity.class);
                // Reads userSession, so these items need a stored user.
                intent.putExtra("id_client",userSession.getIdUser());
                startActivity(intent);
                break;
            case R.id.nav_log_out :
                openDeconnect();
                break;
            case R.id.nav_profil :
                Intent intent_ = new Intent(AccueilActivity.this, ProfilActivity.class);
                intent_.putExtra("id_client",userSession.getIdUser());
                intent_.putExtra("id_session",""+userSession.getId());
                startActivity(intent_);
                break;
            case R.id.politique :
                startActivity(new Intent(AccueilActivity.this,ConditionActivity.class));
                break;
            default: break;
        }
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Only index 0, which opens the login screen, is handled.
     */
    public void switchToIhm(int index){
        if(index==0)
        {
            startActivity(new Intent(AccueilActivity.this,MainActivity.class));
        }
    }
    // renders the drawable into a bitmap usable as a map marker icon
    private BitmapDescriptor bitmapDescriptorFromVector(Context context, @DrawableRes int vectorResId) {
        Drawable vectorDrawable = ContextCompat.getDrawable(context, vectorResId);
        // Drawing uses the drawable's bounds, so they are set to its intrinsic size before drawing
        // into a bitmap of that same size.
        vectorDrawable.setBounds(0, 0, vectorDrawable.getIntrinsicWidth(), vectorDrawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(vectorDrawable.getIntrinsicWidth(), vectorDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        vectorDrawable.draw(canvas);
        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }
    /**
     * Replaces the car markers with those in the reply and shows both filter rows. Every car type
     * gets the same icon. Each car's position is reverse geocoded to title its marker.
     */
    public void fetchMarkersTaxi(List<MarkerVo> markers){
        for(Marker marker : listTaxi)
        {
            marker.remove();
        }
        view_type_voiture.setVisibility(View.VISIBLE);
        view_type_sexe.setVisibility(View.VISIBLE);
        for(MarkerVo markerVo : markers){
            MarkerOptions markerTaxi = new MarkerOptions();
            switch (markerVo.getV_type()){
                case "1":
                    try {
                        markerTaxi.icon(bitmapDescriptorFromVector(getApplicationContext(),R.drawable.icon_voiture));
                    }catch (Exception e){
                        e.getStackTrace();
                    }
                    break;
                case "2":
                    try {
                        markerTaxi.icon(bitmapDescriptorFromVector(getApplicationContext(),R.drawable.icon_voiture));
                    } catch (Exception e){
                        e.getStackTrace();
                    }
                    break;
                case "3":
                    try {
                        markerTaxi.icon(bitmapDescriptorFromVector(getApplicationContext(),R.drawable.icon_voiture));
                    }catch (Exception e){
                        e.getStackTrace();
                    }
                    break;
                case "4":
                    try {
                        markerTaxi.icon(bitmapDescriptorFromVector(getApplicationContext(),R.drawable.icon_voiture));
                    }catch (Exception e){
                        e.getStackTrace();
                    }
                    break;
                default:
                    try {
                        markerTaxi.icon(bitmapDescriptorFromVector(getApplicationContext(),R.drawable.icon_voiture));
                    }catch (Exception e){
                        e.getStackTrace();
                    }
                break;
            }
                // Latitude is read from the altitude field. Both strings go through
                // Float.parseFloat, so a non-numeric value throws out of this loop into the
                // caller's catch.
                LatLng latLng_taxi = new LatLng(Float.parseFloat(markerVo.getAltitude()), Float.parseFloat(markerVo.getLongitude()));
                markerTaxi.position(latLng_taxi);
                listPoints.add(latLng_taxi);
                List<Address> listAddresses_Taxi = null ;
                try {
                    listAddresses_Taxi = geocoder.getFromLocation(latLng_taxi.latitude,latLng_taxi.longitude,1);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if(null!=listAddresses_Taxi&&listAddresses_Taxi.size()>0){
                    // A missing locality gives an empty title; otherwise the title is locality and
                    // country joined by a comma.
                    markerTaxi.title(listAddresses_Taxi.get(0).getLocality() == null ? "":(listAddresses_Taxi.get(0).getLocality()+","+listAddresses_Taxi.get(0).getCountryName()));
                }else {
                    markerTaxi.title("Adresse incunnu");
                }
                Marker marker = map.addMarker(markerTaxi);
                // The new marker is kept so the next refresh or reset can remove it.
                listTaxi.add(marker);
        }

    }
/**
 * Sends the endpoints and car type to calculdistance, plus a time when the DistanceVo has one. An
 * "OK" status fills the estimate. A parse failure shows its message, and a network error goes to
 * the shared error handler.
 */
public void getCoutAndTemp(final DistanceVo distanceVo){
    progress_main.setVisibility(View.VISIBLE);
    JSONObject js = new JSONObject();
    try{
        js.put("lat1",distanceVo.getLat1());
        js.put("lng1",distanceVo.getLng1());
        js.put("lat2",distanceVo.getLat2());
        js.put("lng2",distanceVo.getLng2());
        js.put("v_type",type_voiture);
        if(distanceVo.getTime()!=null){
            js.put("time",distanceVo.getTime());
        }
    }catch (Exception e){
        e.printStackTrace();
    }
    // Each call builds its queue through the shared helper.
    RequestQueue queue = CommunFctAndConfig.buildRequestQueue(this);
    JsonObjectRequest  objectRequest = new JsonObjectRequest (Request.Method.POST,CommunFctAndConfig.url+"calculdistance", js,new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            progress_main.setVisibility(View.GONE);
            ObjectMapper objectMapper = new ObjectMapper();
            try {
                ReponceCoutVo reponceVo =  objectMapper.readValue(response.toString(), ReponceCoutVo.class);
                // Any status other than "OK" leaves the estimate as it was, without a message.
                if(reponceVo.getStatus().equalsIgnoreCase("OK")){
                    fetchDataCountAndTime(reponceVo);
                }
            } catch (Exception e) {
                e.printStackTrace();
                CommunFctAndConfig.showMessage(e.getMessage(),"500",findViewById(android.R.id.content));
            }

        }
    }, new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
          CommunFctAndConfig.parseVolleyError(error,getApplicationContext());
            progress_main.setVisibility(View.GONE);

        }
    });
    // Uses the configured timeout with Volley's default retry count and backoff multiplier; the
    // other requests in this class use the same settings.
    objectRequest.setRetryPolicy(new DefaultRetryPolicy(CommunFctAndConfig.time_out, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    queue.add(objectRequest);
}
    /**
     * Asks get_cars_in_bound for cars near the given point under both filters. Cars in the reply
     * are drawn; an empty reply clears the old markers. After either, when both endpoints are set,
     * it asks for the estimate again so the price follows the filter change.
     */
    public void findTaxiInLocation(BoundVo boundVo){
        JSONObject js = new JSONObject();
        progress_main.setVisibility(View.VISIBLE);
        try{
            js.put("lat",boundVo.getLat());
            js.put("lng",boundVo.getLng());
            js.put("v_type",type_voiture);
            js.put("genre",type_sexe);
        }catch (Exception e){
            e.printStackTrace();
        }
        RequestQueue queue = CommunFctAndConfig.buildRequestQueue(this);
        JsonObjectRequest  objectRequest = new JsonObjectRequest (Request.Method.POST,CommunFctAndConfig.url+"get_cars_in_bound", js,new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                progress_main.setVisibility(View.GONE);
                ObjectMapper objectMapper = new ObjectMapper();
                try {
                    ReponceBoudVo reponceBoudVo =  objectMapper.readValue(response.toString(), ReponceBoudVo.class);
                   // A reply without a markers list throws here, and the catch then shows the
                   // exception's message.
                   if(!reponceBoudVo.getMarkers().isEmpty()){
                       fetchMarkersTaxi(reponceBoudVo.getMarkers());
                   }else{
                       for(Marker marker : listTaxi)
                       {
                           marker.remove();
                       }
                       view_type_voiture.setVisibility(View.VISIBLE);
                       view_type_sexe.setVisibility(View.VISIBLE);
                   }
                    if(markerOrigin!=null && markerDist!=null){
                        DistanceVo distanceVo = new DistanceVo();
                        distanceVo.setLat1(""+markerOrigin.getPosition().latitude);
                        distanceVo.setLng1(""+markerOrigin.getPosition().longitude);
                        distanceVo.setLat2(""+markerDist.getPosition().latitude);
                        distanceVo.setLng2(""+markerDist.getPosition().longitude);
                        getCoutAndTemp(distanceVo);
                    }
                } catch (Exception e) {
                    progress_main.setVisibility(View.GONE);
                    e.printStackTrace();
                    CommunFctAndConfig.showMessage(e.getMessage(),"500",findViewById(android.R.id.content));
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                progress_main.setVisibility(View.GONE);
                CommunFctAndConfig.parseVolleyError(error,getApplicationContext());

            }
        });
        objectRequest.setRetryPolicy(new DefaultRetryPolicy(CommunFctAndConfig.time_out, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(objectRequest);
    }
    /**
     * Posts the order with the user id, endpoints, both filters and the optional time and coupon.
     * An "OK" reply is stored, its course id saved, the waiting panel shown, booking hidden and
     * polling started.
     */
    public void confirmCourse(final DistanceVo distanceVo){
        progress_main.setVisibility(View.VISIBLE);
        // Disabled so a second tap cannot send another order while this one is in flight. It is
        // re-enabled on success, on a refusal, on a parse failure and on a network error.
        button_confirme.setEnabled(false);
        JSONObject js = new JSONObject();
        try{
            js.put("id",distanceVo.getId());
            js.put("lat1",distanceVo.getLat1());
            js.put("lng1",distanceVo.getLng1());
            js.put("lat2",distanceVo.getLat2());
            js.put("lng2",distanceVo.getLng2());
            js.put("v_type",type_voiture);
            js.put("genre",type_sexe);
            if(distanceVo.getTime()!=null){
                js.put("time",distanceVo.getTime());
            }
            if(distanceVo.getCoupon()!=null){
                js.put("coupon",distanceVo.getCoupon());
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        RequestQueue queue = CommunFctAndConfig.buildRequestQueue(this);
        JsonObjectRequest  objectRequest = new JsonObjectRequest (Request.Method.POST,CommunFctAndConfig.url+"confirmer_commande", js,new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                progress_main.setVisibility(View.GONE);
                ObjectMapper objectMapper = new ObjectMapper();
                try {
                    ReponceConfirmeCourseVo reponceConfirmeCourseVo =  objectMapper.readValue(response.toString(), ReponceConfirmeCourseVo.class);
                    if(reponceConfirmeCourseVo.getStatus().equalsIgnoreCase("OK")){
                        setResponceConfirmeCourse(reponceConfirmeCourseVo);
                        // Stored as text so cancellation and rating can fall back to it once the
                        // stored reply is cleared.
                        course_id = ""+reponceConfirmeCourseVo.getCourse();
                        relative_view.setVisibility(View.VISIBLE);
                        button_reserver.setVisibility(View.GONE);
                        button_confirme.setEnabled(true);
                        // Polling reads the stored reply, so setResponceConfirmeCourse must run
                        // before the timer starts.
                        automatiqueLunchRequest();

                    }else {
                        // A refusal leaves the map and the estimate in place, so the user can try
                        // again.
                        CommunFctAndConfig.showMessage(getString(R.string.non_confirme_course),"500",findViewById(android.R.id.content));
                        button_confirme.setEnabled(true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    CommunFctAndConfig.showMessage(e.getMessage(),"500",findViewById(android.R.id.content));
                    button_confirme.setEnabled(true);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                CommunFctAndConfig.parseVolleyError(error,getApplicationContext());
                progress_main.setVisibility(View.GONE);
                button_confirme.setEnabled(true);
            }
        });
        objectRequest.setRetryPolicy(new DefaultRetryPolicy(CommunFctAndConfig.time_out, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(objectRequest);
    }

    /**
     * Sends the cancellation with its reason; the free-text comment is sent only with reason "4".
     * On "OK" the stored order is dropped, the panels are hidden, polling stops and the screen is
     * reset. The send button is disabled while the request is in flight.
     */
    public void annulerCourse(ReponceConfirmeCourseVo param){
        button_envoyer_annuler.setEnabled(false);
        JSONObject js = new JSONObject();
        try{
            js.put("id",param.getCourse());
            js.put("motif",param.getMotif());
            // getMotif must be non-null; onClick only calls this method with a non-empty reason.
            if(param.getMotif().equalsIgnoreCase("4")){
                js.put("commentaire",param.getCommentaire());
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        RequestQueue queue = CommunFctAndConfig.buildRequestQueue(this);
        JsonObjectRequest  objectRequest = new JsonObjectRequest (Request.Method.POST,CommunFctAndConfig.url+"annuler_commande", js,new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                progress_main.setVisibility(View.GONE);
                ObjectMapper objectMapper = new ObjectMapper();
                try {
                    ReponceAnnulerCourseVo reponceAnnulerCourseVo =  objectMapper.readValue(response.toString(), ReponceAnnulerCourseVo.class);
                    if(reponceAnnulerCourseVo.getStatus().equalsIgnoreCase("OK")){
                        setResponceConfirmeCourse(null);
                        button_envoyer_annuler.setEnabled(true);
                        relative_view.setVisibility(View.GONE);
                        view_reason_annuler.setVisibility(View.GONE);
                        view_type_voiture.setVisibility(View.GONE);
                        view_type_sexe.setVisibility(View.GONE);
                        if(pollingTimer!=null){
                            pollingTimer.cancel();
                        }
                        initAllIhmAfterDeclineCourse();
                    }else{
                        // A refusal keeps the reason panel open so the user can try again.
                        button_envoyer_annuler.setEnabled(true);
                    }
                } catch (Exception e) {
                    button_envoyer_annuler.setEnabled(true);
                    e.printStackTrace();
                    CommunFctAndConfig.showMessage(e.getMessage(),"500",findViewById(android.R.id.content));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                CommunFctAndConfig.parseVolleyError(error,getApplicationContext());
                button_envoyer_annuler.setEnabled(true);
            }
        });
        objectRequest.setRetryPolicy(new DefaultRetryPolicy(CommunFctAndConfig.time_out, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(objectRequest);
    }
    // polls the server until a driver answers the confirmed course
    public void automatiqueLunchRequest(){
        // An older Timer is cancelled first, so pollingTimer holds the only one that polls.
        if(pollingTimer!=null){
            pollingTimer.cancel();
        }
        pollingTimer = new Timer();
        // Delay and period are both time_interval_wait_course, so the first poll waits one full
        // interval. run executes on the Timer's own thread and only queues a Volley request, whose
        // replies Volley by default delivers on the main thread.
        pollingTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                attendRespoceCommandeConfirme(getResponceConfirmeCourse());
            }
        }, CommunFctAndConfig.time_interval_wait_course, CommunFctAndConfig.time_interval_wait_course);
    }
    /**
     * Loads the driver photo from url_2 followed by the id, and reads the body as a Base64 image.
     * An empty body or a decode failure shows the default avatar, while a network error is only
     * logged and the current image stays.
     */
    public void updatePhotoChauffeur(String id){
        RequestQueue queue = CommunFctAndConfig.buildRequestQueue(this);
        StringRequest stringRequest  = new StringRequest(Request.Method.GET,CommunFctAndConfig.url_2+id, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if(!response.isEmpty()){
                    try {
                        CommunFctAndConfig communFctAndConfig = new CommunFctAndConfig();
                        communFctAndConfig.setImageFromBase64(profile_chauffeur,response);
                    }catch (Exception e){
                        profile_chauffeur.setImageDrawable(getResources().getDrawable(R.drawable.avatar));
                    }
                }else {
                    profile_chauffeur.setImageDrawable(getResources().getDrawable(R.drawable.avatar));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                Log.d("error",error.toString());

            }

        });
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(CommunFctAndConfig.time_out, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(stringRequest);
    }
    /**
     * Fills the driver panel from an accepted order. The amount gets a " DA" suffix. The phone
     * comes from tel when it is non-empty and otherwise from tel_chauffeur.
     */
    public void fetchDataOfAccepteChauffeur(ReponceAccepteChauffeurVo vo){
        montant_c.setText(vo.getMontant()+" DA");
        nom_c.setText(vo.getNom()+" "+vo.getPrenom());
        marque_v.setText(vo.getV_marque()+" "+vo.getV_model());
        couleur_v.setText(vo.getV_couleur());
        matricule_v.setText(vo.getV_matricule());
        if(vo.getTel().isEmpty()){
            telephone_c.setText(vo.getTel_chauffeur());
        }else {
            telephone_c.setText(vo.getTel());
        }
        // The photo loads asynchronously; the panel is shown before it arrives.
        updatePhotoChauffeur(vo.getId());
        view_chauffeur.setVisibility(View.VISIBLE);


    }
    /**
     * One poll for the order's answer. "ok" shows the driver and stops polling. "ann" hides the
     * waiting panel and stops polling without resetting the map. Any other status leaves the timer
     * running for the next poll.
     */
    public void attendRespoceCommandeConfirme(ReponceConfirmeCourseVo param){

        JSONObject js = new JSONObject();
        try{
            // param is read straight from the stored reply, so it must not be null while the timer
            // runs.
            js.put("id",param.getCourse());
        }catch (Exception e){
            e.printStackTrace();
        }
        RequestQueue queue = CommunFctAndConfig.buildRequestQueue(this);
        JsonObjectRequest  objectRequest = new JsonObjectRequest (Request.Method.POST,CommunFctAndConfig.url+"attente_reponse_commande_confirmee", js,new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                progress_main.setVisibility(View.GONE);
                ObjectMapper objectMapper = new ObjectMapper();
                try {
                    ReponceAccepteChauffeurVo reponceAccepteChauffeurVo =  objectMapper.readValue(response.toString(), ReponceAccepteChauffeurVo.class);
                    if(reponceAccepteChauffeurVo.getStatus().toLowerCase().equalsIgnoreCase("ok")){
                        fetchDataOfAccepteChauffeur(reponceAccepteChauffeurVo);
                        annuler_course.setEnabled(true);
                        relative_view.setVisibility(View.GONE);
                        if(pollingTimer!=null){
                            pollingTimer.cancel();
                        }
                    }else if(reponceAccepteChauffeurVo.getStatus().toLowerCase().equalsIgnoreCase("ann")){
                        annuler_course.setEnabled(true);
                        relative_view.setVisibility(View.GONE);

                        if(pollingTimer!=null){
                            pollingTimer.cancel();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    CommunFctAndConfig.showMessage(e.getMessage(),"500",findViewById(android.R.id.content));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network error re-enables the cancel button but does not stop the timer, so
                // polling carries on.
                CommunFctAndConfig.parseVolleyError(error,getApplicationContext());
                annuler_course.setEnabled(true);
            }
        });
        objectRequest.setRetryPolicy(new DefaultRetryPolicy(CommunFctAndConfig.time_out, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(objectRequest);
    }
    /**
     * Asks verif_etat_passager about the user's account. "bloque" and "NO" log the user out.
     * "course" restores the driver panel, course_id and the driver photo for a ride in progress.
     * Any other status leaves the screen as it is.
     */
    public void verfieirEtat(){
        if(dialogWaitContenuDossier==null){
            // The dialog is created only on the first call; retries reuse it.
            dialogWaitContenuDossier = ProgressDialog.show(AccueilActivity.this, "",getString(R.string.PLEASWAIT), true);
        }
        JSONObject js = new JSONObject();
        try{
            js.put("id",userSession.getIdUser());
        }catch (Exception e){
            e.printStackTrace();
        }
        RequestQueue queue = CommunFctAndConfig.buildRequestQueue(this);
        JsonObjectRequest  objectRequest = new JsonObjectRequest (Request.Method.POST,CommunFctAndConfig.url+"verif_etat_passager", js,new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Any reply closes the wait dialog, whatever its status.
                dialogWaitContenuDossier.dismiss();
                ObjectMapper objectMapper = new ObjectMapper();
                try {
                    ReponceAccepteChauffeurVo reponceAccepteChauffeurVo =  objectMapper.readValue(response.toString(), ReponceAccepteChauffeurVo.class);
                    if(reponceAccepteChauffeurVo.getStatus().equalsIgnoreCase("bloque")){
                        deconnect();
                    }else if(reponceAccepteChauffeurVo.getStatus().equalsIgnoreCase("course")){
                        button_reserver.setVisibility(View.GONE);
                        // This path adds " DZ" to the amount, while fetchDataOfAccepteChauffeur
                        // adds " DA".
                        montant_c.setText(reponceAccepteChauffeurVo.getMontant()+" DZ");
                        nom_c.setText(reponceAccepteChauffeurVo.getNom_chuffeur()+" "+reponceAccepteChauffeurVo.getPrenom_chauffeur());
                        marque_v.setText(reponceAccepteChauffeurVo.getV_marque()+" "+reponceAccepteChauffeurVo.getV_model());
                        couleur_v.setText(reponceAccepteChauffeurVo.getV_couleur());
                        matricule_v.setText(reponceAccepteChauffeurVo.getV_matricule());
                        telephone_c.setText(reponceAccepteChauffeurVo.getTel_chauffeur());
                        button_annuler_chauffeur.setEnabled(true);
                        view_chauffeur.setVisibility(View.VISIBLE);
                        // Lets a later cancellation or rating refer to the course in progress even
                        // though no reply was stored in this session.
                        course_id = reponceAccepteChauffeurVo.getId_course();
                        updatePhotoChauffeur(reponceAccepteChauffeurVo.getId());
                    }else if(reponceAccepteChauffeurVo.getStatus().equalsIgnoreCase("NO")){
                        deconnect();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    CommunFctAndConfig.showMessage(e.getMessage(),"500",findViewById(android.R.id.content));
                    dialogWaitContenuDossier.dismiss();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                   // A network error calls the check again at once, so it keeps retrying with the
                   // dialog open until a reply arrives.
                   verfieirEtat();
            }
        });
        objectRequest.setRetryPolicy(new DefaultRetryPolicy(CommunFctAndConfig.time_out, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(objectRequest);

    }

    /**
     * Sends the star rating and comment for the current course. On "OK" the rating panel closes
     * and the stored order and the whole screen are reset. The send button stays disabled until a
     * reply or an error arrives.
     */
    public void evaluationClientChauffeur(){
        JSONObject js = new JSONObject();
        button_envoyer_evaluation.setEnabled(false);
        try{
            // The course id comes from the stored reply when present, otherwise from course_id.
            js.put("course_id",getResponceConfirmeCourse()==null ? (course_id):(""+getResponceConfirmeCourse().getCourse()));
            // The float rating is sent as text; four stars give "4.0" and three and a half give
            // "3.5".
            js.put("note",""+ratingBar_evaluation.getRating());
            js.put("commentaire",text_commentaire_evaluation.getText().toString());
        }catch (Exception e){
            e.printStackTrace();
        }
        RequestQueue queue = CommunFctAndConfig.buildRequestQueue(this);
        JsonObjectRequest  objectRequest = new JsonObjectRequest (Request.Method.POST,CommunFctAndConfig.url+"evaluer_chauffeur_par_client", js,new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                ObjectMapper objectMapper = new ObjectMapper();
                try {
                    ReponceAccepteChauffeurVo reponceAccepteChauffeurVo =  objectMapper.readValue(response.toString(), ReponceAccepteChauffeurVo.class);
                    if(reponceAccepteChauffeurVo.getStatus().equalsIgnoreCase("OK")){
                        view_evaluation_chauffeur.setVisibility(View.GONE);
                        ratingBar_evaluation.setRating(0);
                        text_commentaire_evaluation.setText("");
                        button_envoyer_evaluation.setEnabled(true);
                        setResponceConfirmeCourse(null);
                        initAllIhmAfterDeclineCourse();
                    }else{
                        // Any status other than "OK" shows a generic error and keeps the panel
                        // open for another try.
                        CommunFctAndConfig.showMessage("ERROR","500",findViewById(android.R.id.content));
                        button_envoyer_evaluation.setEnabled(true);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    CommunFctAndConfig.showMessage(e.getMessage(),"500",findViewById(android.R.id.content));
                    button_envoyer_evaluation.setEnabled(true);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                CommunFctAndConfig.parseVolleyError(error,getApplicationContext());
                button_envoyer_evaluation.setEnabled(true);
            }
        });
        objectRequest.setRetryPolicy(new DefaultRetryPolicy(CommunFctAndConfig.time_out, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(objectRequest);
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.accueil, menu);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_settings) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    /**
     * Loads the passenger's photo into the drawer header as a Base64 image. An empty body, a
     * decode failure or a network error each fall back to the default avatar.
     */
    public void getPhotoProfile(String id){
        RequestQueue queue = CommunFctAndConfig.buildRequestQueue(this);
        StringRequest stringRequest  = new StringRequest(Request.Method.GET,CommunFctAndConfig.url+"show_image_passager?id="+id, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if(!response.isEmpty()){
                    try {
                        CommunFctAndConfig communFctAndConfig = new CommunFctAndConfig();
                        communFctAndConfig.setImageFromBase64(imageView,response);
                    }catch (Exception e){
                        imageView.setImageDrawable(getResources().getDrawable(R.drawable.avatar));
                    }
                }else {
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.avatar));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                Log.d("error",error.toString());
        imageView.setImageDrawable(getResources().getDrawable(R.drawable.avatar));

            }

        });
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(CommunFctAndConfig.time_out, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(stringRequest);
    }
}
