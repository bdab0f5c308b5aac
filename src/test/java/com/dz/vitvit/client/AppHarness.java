package com.dz.vitvit.client;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dz.vitvit.backend.BackendStandIn;
import com.dz.vitvit.client.bdd.FirstConnexionRepository;
import com.dz.vitvit.client.bdd.Utilisateur;
import com.dz.vitvit.client.bdd.UtilisateurRepository;
import com.dz.vitvit.client.commun.CommunFctAndConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.function.BooleanSupplier;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import android.Manifest;
import android.view.inputmethod.EditorInfo;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Shared set-up of the tests: the backend stand-in, GPS on, and waiting for the app's requests. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHarness {

    protected BackendStandIn backend;
    protected Application app;
    /** The last home screen openHome started, to close it. */
    protected ActivityController<AccueilActivity> homeScreen;

    @Before
    public void startBackend() throws Exception {
        backend = BackendStandIn.start(0);
        CommunFctAndConfig.url = backend.url();
        CommunFctAndConfig.url_2 = backend.url2();
        app = RuntimeEnvironment.getApplication();
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    @After
    public void stopBackend() throws Exception {
        // Lets a Snackbar still shown time out, then forgets any left in Material's one
        // SnackbarManager, which outlives the test: the next test's first Snackbar would wait behind it.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(4));
        Method instance = Class.forName("com.google.android.material.snackbar.SnackbarManager").getDeclaredMethod("getInstance");
        instance.setAccessible(true);
        Object manager = instance.invoke(null);
        for (String name : new String[] {"currentSnackbar", "nextSnackbar"}) {
            Field field = manager.getClass().getDeclaredField(name);
            field.setAccessible(true);
            field.set(manager, null);
        }
        backend.stop();
    }

    /** Runs the main looper until the condition holds (Volley answers arrive there). */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected UtilisateurRepository users() {
        return new UtilisateurRepository(app, CommunFctAndConfig.bdName, null, CommunFctAndConfig.dataBaseVersion);
    }

    protected FirstConnexionRepository firstConnexions() {
        return new FirstConnexionRepository(app, CommunFctAndConfig.bdName, null, CommunFctAndConfig.dataBaseVersion);
    }

    /** A passenger known to the server and stored on the device, as after a sign-in. */
    protected int storeUser(String tel, String nom, String prenom) {
        int id = backend.addPassenger(tel, nom, prenom);
        Utilisateur u = new Utilisateur();
        u.setIdUser("" + id);
        u.setTel(tel);
        u.setNom(nom);
        u.setPrenom(prenom);
        u.setToken("");
        users().create(u);
        firstConnexions().create();
        return id;
    }

    /** Home screen of a stored passenger, once verif_etat_passager has answered. */
    protected AccueilActivity openHome() throws InterruptedException {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        homeScreen = Robolectric.buildActivity(AccueilActivity.class).setup();
        AccueilActivity home = homeScreen.get();
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        return home;
    }

    /** Types a place name in one of the two search boxes and runs the search. */
    protected static void searchPlace(AccueilActivity home, int boxId, String name) {
        EditText input = searchInput(home, boxId);
        input.setText(name);
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idle();
    }

    /** The text field of one of the two search boxes. */
    protected static EditText searchInput(AccueilActivity home, int boxId) {
        return home.getFragmentManager().findFragmentById(boxId).getView().findViewById(R.id.places_autocomplete_search_input);
    }

    /** The map that the home screen draws on. */
    protected static GoogleMap map(AccueilActivity home) {
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) home.getSupportFragmentManager().findFragmentById(R.id.maps)).getMapAsync(m -> map[0] = m);
        idle();
        return map[0];
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static boolean shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** The Snackbar text shown in the activity, or null. */
    protected static String snackbar(Activity activity) {
        TextView view = activity.findViewById(com.google.android.material.R.id.snackbar_text);
        return view == null ? null : view.getText().toString();
    }

    protected static Class<?> nextStarted(Activity activity) throws ClassNotFoundException {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : Class.forName(intent.getComponent().getClassName());
    }
}
