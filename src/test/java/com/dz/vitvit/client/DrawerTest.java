/*
 * Robolectric tests that drive the home screen's navigation drawer, the My courses list and the
 * profile screen against the backend at backend.url(). A Volley listener keeps a running count of
 * the app's open requests, so answered() can wait for every reply before a test asserts anything.
 * Tests seed orders, ratings and cancellations by posting straight to the backend over HTTP, which
 * the app's queue never sees. They then reach each screen through the drawer menu and check list
 * rows, badges, Snackbars, dialogs and the stored user row.
 */
package com.dz.vitvit.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.android.volley.RequestQueue;
import com.dz.vitvit.client.adapter.CourseAdapter;
import com.dz.vitvit.client.bdd.Utilisateur;
import com.dz.vitvit.client.commun.CommunFctAndConfig;
import com.dz.vitvit.client.vo.MissionVo;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.android.material.navigation.NavigationView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/** The home screen's drawer, My courses and the profile. */
public class DrawerTest extends AppHarness {

    /**
     * Count of the app's requests queued but not yet finished. Zero means the queue has nothing
     * outstanding.
     */
    private final AtomicInteger open = new AtomicInteger();
    /**
     * Adds 1 on REQUEST_QUEUED, subtracts 1 on REQUEST_FINISHED and adds 0 for any other event. It
     * is kept in a field so stopCounting can remove this same instance.
     */
    private final RequestQueue.RequestEventListener counter = (request, event) -> open.addAndGet(
            event == RequestQueue.RequestEvent.REQUEST_QUEUED ? 1 : event == RequestQueue.RequestEvent.REQUEST_FINISHED ? -1 : 0);

    @Before
    public void countRequests() {
        // Attaches the counter to the queue that buildRequestQueue returns for app before each
        // test runs.
        CommunFctAndConfig.buildRequestQueue(app).addRequestEventListener(counter);
    }

    @After
    public void stopCounting() {
        // Detaches the same listener instance, so it does not go on counting into the next test if
        // that queue is reused.
        CommunFctAndConfig.buildRequestQueue(app).removeRequestEventListener(counter);
    }

    /** Idles until every request the app sent has been answered. */
    private void answered() throws InterruptedException {
        // Returns at once when nothing has been queued yet, so it only means something after the
        // action that sends the requests.
        waitFor(() -> open.get() == 0);
    }

    /** A second of screen frames: the drawer only slides while the screen is drawn. */
    private static void frames(Activity activity) {
        // A 1x1 bitmap only gives draw() a target. Sixty steps of 16 ms idle about 0.96 s of
        // main-looper time, and the decor view is drawn after each step.
        Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            activity.getWindow().getDecorView().draw(canvas);
        }
    }

    /** Chooses a drawer item as the NavigationView hands it to the home screen; the started intent. */
    private static Intent navigate(AccueilActivity home, int item) {
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        // Runs the work the menu action posted, so any startActivity call has happened before the
        // intent is read.
        idle();
        // getNextStartedActivity consumes the intent. It returns null when the item starts
        // nothing, as log out does before its dialog is answered.
        return shadowOf(home).getNextStartedActivity();
    }

    private static void answer(int button) {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(button).performClick();
        // Idles so the button's click handler and anything it posts have run before the caller
        // asserts.
        idle();
    }

    /**
     * Posts straight to the backend through HttpURLConnection rather than the app's queue, so
     * these calls never move the open counter. Returns the reply body decoded as UTF-8.
     */
    private String post(String endpoint, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(backend.url() + endpoint).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    /** An order for a woman driver from the centre to the Grande Poste: type 1 gets driver 2, type 4 none. */
    private int order(int passenger, int type) throws Exception {
        // Returns the reply's "course" field, the new course id. genre is always 2 and the two
        // points are fixed; only the passenger and vehicle type vary.
        return new JSONObject(post("confirmer_commande", "{\"id\":" + passenger + ",\"lat1\":36.7538,\"lng1\":3.0588,"
                + "\"lat2\":36.7727,\"lng2\":3.0588,\"v_type\":" + type + ",\"genre\":2}")).getInt("course");
    }

    private ListView myCourses(AccueilActivity home) throws Exception {
        // Starts My courses from the intent the drawer produces, then waits for its list request
        // before the ListView is read.
        MissionActivity courses = Robolectric.buildActivity(MissionActivity.class, navigate(home, R.id.nav_home)).setup().get();
        answered();
        return courses.findViewById(R.id.list_course);
    }

    private static String field(View row, int id) {
        // Reads the text of a row's child view by id.
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static int badge(View row) {
        // getCreatedFromResId gives the drawable resource the badge background was inflated from,
        // which the tests compare with R.drawable ids.
        return shadowOf(row.findViewById(R.id.course_badge).getBackground()).getCreatedFromResId();
    }

    private ProfilActivity profile(Intent intent) throws Exception {
        // setup() takes the activity through create, start and resume. answered() then waits for
        // the requests it sent while loading the profile.
        ProfilActivity profile = Robolectric.buildActivity(ProfilActivity.class, intent).setup().get();
        answered();
        return profile;
    }

    private static boolean isAvatar(ImageView view) {
        // Equal constant states mean the view still shows the avatar resource rather than a chosen
        // or downloaded picture.
        return view.getDrawable().getConstantState().equals(view.getResources().getDrawable(R.drawable.avatar).getConstantState());
    }

    /** Lets the Snackbar time out: its manager lives for the whole run, and one left up holds back the next test's. */
    private static void snackbarTimesOut(Activity activity) {
        // Four seconds of looper time is enough for the Snackbar to be dismissed. The assertion
        // checks that none is left showing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(null, snackbar(activity));
    }

    private static String drawerName() {
        // Reads the static header TextView on AccueilActivity, so it reflects the home instance
        // that set it most recently.
        return AccueilActivity.nom_prenom_user.getText().toString();
    }

    @Test
    public void drawerOpensEachScreenAndSignsOut() throws Exception {
        int id = storeUser("+213555000001", "Amrani", "Lina");
        AccueilActivity home = openHome();
        click(home, R.id.image_menu);
        // Without drawn frames the drawer's slide never finishes and isDrawerOpen stays false.
        frames(home);
        assertTrue(((DrawerLayout) home.findViewById(R.id.drawer_layout)).isDrawerOpen(GravityCompat.START));
        Intent courses = navigate(home, R.id.nav_home);
        assertEquals(MissionActivity.class.getName(), courses.getComponent().getClassName());
        // The ids travel as strings, hence "" + id.
        assertEquals("" + id, courses.getStringExtra("id_client"));
        Intent profile = navigate(home, R.id.nav_profil);
        assertEquals(ProfilActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("" + id, profile.getStringExtra("id_client"));
        assertEquals("1", profile.getStringExtra("id_session"));
        assertEquals(ConditionActivity.class.getName(), navigate(home, R.id.politique).getComponent().getClassName());
        // Log out only opens a confirmation dialog, so nothing is started and the stored user is
        // still there until the positive button is clicked.
        assertEquals(null, navigate(home, R.id.nav_log_out));
        assertEquals(1, users().findAllUtilisateur().size());
        answer(DialogInterface.BUTTON_POSITIVE);
        // Confirming empties both the user table and the first-connection table, then returns to
        // MainActivity.
        assertTrue(users().findAllUtilisateur().isEmpty());
        assertTrue(firstConnexions().findAllFirstConnexion().isEmpty());
        assertEquals(MainActivity.class, nextStarted(home));
    }

    @Test
    public void myCoursesListsFinishedAndCancelledCourses() throws Exception {
        int id = storeUser("+213555000001", "Amrani", "Lina");
        // Both orders use type 1, so each gets a driver. The first is rated 4 and counts as
        // finished; the second is cancelled with a reason.
        post("evaluer_chauffeur_par_client", "{\"course_id\":" + order(id, 1) + ",\"note\":4,\"commentaire\":\"\"}");
        post("annuler_commande", "{\"id\":" + order(id, 1) + ",\"motif\":\"retard\"}");
        ListView list = myCourses(openHome());
        assertEquals(2, list.getAdapter().getCount());
        // The cancelled course, created second, sits at position 0, so the list shows the newest
        // course first.
        View cancelled = list.getAdapter().getView(0, null, list), finished = list.getAdapter().getView(1, null, list);
        assertEquals("Khelifi Amina", field(finished, R.id.course_client));
        // The amount is the backend's own montant for course 1 with "DZ" appended.
        assertEquals(backend.course(1).get("montant") + "DZ", field(finished, R.id.course_montant));
        assertEquals("Terminée", field(finished, R.id.course_badge));
        assertEquals(R.drawable.badge_terminer, badge(finished));
        assertEquals("Annulée", field(cancelled, R.id.course_badge));
        assertEquals(R.drawable.badge_annuler, badge(cancelled));
    }

    @Test
    public void courseBadgePerStateAndEmptyList() throws Exception {
        int id = storeUser("+213555000001", "Amrani", "Lina");
        AccueilActivity home = openHome();
        // With no courses at all, the list screen shows text_no_items.
        ListView empty = myCourses(home);
        assertTrue(empty.getRootView().findViewById(R.id.text_no_items).isShown());
        // Type 4 gets no driver, so the row shows the Pas_chauffeur text in place of a driver name
        // and uses the waiting badge.
        order(id, 4);
        ListView list = myCourses(home);
        assertFalse(list.getRootView().findViewById(R.id.text_no_items).isShown());
        View waiting = list.getAdapter().getView(0, null, list);
        assertEquals(app.getString(R.string.Pas_chauffeur), field(waiting, R.id.course_client));
        assertEquals(R.drawable.badge_attente, badge(waiting));
        // An etat of "Programmée" is built by hand and fed to a new CourseAdapter. The badge is
        // left with black text and no background.
        MissionVo other = new ObjectMapper().readValue("{\"chauffeur\":\"\",\"date\":\"\",\"montant\":\"1\","
                + "\"depart_longue\":\"\",\"arrivee_longue\":\"\",\"etat\":\"Programmée\"}", MissionVo.class);
        TextView badge = new CourseAdapter(app, List.of(other)).getView(0, null, list).findViewById(R.id.course_badge);
        assertEquals(Color.BLACK, badge.getCurrentTextColor());
        assertEquals(null, badge.getBackground());
    }

    @Test
    public void profileSavesNameAndPictureThatSurviveARestart() throws Exception {
        int id = storeUser("+213555000001", "Amrani", "Lina");
        ProfilActivity profile = profile(navigate(openHome(), R.id.nav_profil));
        assertEquals("Amrani", text(profile, R.id.editText_nom_update));
        assertEquals("Lina", text(profile, R.id.editText_prenom_update));
        click(profile, R.id.image_profile);
        Intent pick = shadowOf(profile).getNextStartedActivity();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.getAction());
        // A document URI whose content the shadow resolver serves from the given bytes, as if the
        // user picked that image.
        Uri photo = Uri.parse("content://com.android.providers.media.documents/document/image%3A7");
        shadowOf(app.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(Base64.getDecoder().decode(
                "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==")));
        // Delivers the picker result to the activity, which loads the image into image_profile in
        // place of the avatar.
        shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
        assertFalse(isAvatar(profile.findViewById(R.id.image_profile)));
        ((EditText) profile.findViewById(R.id.editText_nom_update)).setText("Kaci");
        ((EditText) profile.findViewById(R.id.editText_prenom_update)).setText("Yasmine");
        click(profile, R.id.button_update_compte);
        answered();
        assertEquals(profile.getString(R.string.update_succes), snackbar(profile));
        View bar = (View) profile.findViewById(com.google.android.material.R.id.snackbar_text).getParent().getParent();
        // The success Snackbar's bar has a solid colour of rgb(149, 183, 93).
        assertEquals(Color.rgb(149, 183, 93), ((ColorDrawable) bar.getBackground()).getColor());
        // Dismisses this Snackbar so it cannot delay the next test's.
        snackbarTimesOut(profile);
        // Saving updates the drawer header and picture on the home screen too, not just the
        // profile.
        assertEquals("Kaci Yasmine", drawerName());
        assertFalse(isAvatar(AccueilActivity.imageView));
        Utilisateur row = users().findAllUtilisateur().get(0);
        assertEquals("Kaci Yasmine", row.getNom() + " " + row.getPrenom());
        // A freshly built home screen must still show the new name and picture, which it loads
        // from stored data and the server.
        openHome();
        answered();
        assertEquals("Kaci Yasmine", drawerName());
        assertFalse(isAvatar(AccueilActivity.imageView));
        // The backend returns the stored picture as text, which begins with the same base64 prefix
        // that was uploaded.
        String stored = new String(new URL(backend.url() + "show_image_passager?id=" + id).openStream().readAllBytes());
        assertTrue(stored, stored.startsWith("iVBORw0KGgo"));
    }

    @Test
    public void profileRefusedSaveAndNetworkErrorRetry() throws Exception {
        storeUser("+213555000001", "Amrani", "Lina");
        AccueilActivity home = openHome();
        ProfilActivity profile = profile(navigate(home, R.id.nav_profil));
        ((EditText) profile.findViewById(R.id.editText_nom_update)).setText("");
        click(profile, R.id.button_update_compte);
        answered();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(null, snackbar(profile));
        assertEquals("Amrani Lina", drawerName());
        assertEquals("Amrani", users().findAllUtilisateur().get(0).getNom());
        // The profile intent is taken before the URL is switched, so only the profile's own
        // requests fail.
        Intent intent = navigate(home, R.id.nav_profil);
        // Port 0 gets a free port, and try-with-resources closes it at once, so the profile's
        // requests go to a port where nothing listens.
        try (ServerSocket closed = new ServerSocket(0)) {
            CommunFctAndConfig.url = "http://127.0.0.1:" + closed.getLocalPort() + "/restfull/";
        }
        ProfilActivity offline = profile(intent);
        // After the failed load, the screen offers the button_refrech_1 retry button.
        assertTrue(shown(offline, R.id.button_refrech_1));
        // Restores the working backend before the retry, so the second load fills the form and
        // hides the button.
        CommunFctAndConfig.url = backend.url();
        click(offline, R.id.button_refrech_1);
        answered();
        assertEquals("Amrani", text(offline, R.id.editText_nom_update));
        assertFalse(shown(offline, R.id.button_refrech_1));
    }

    @Test
    public void backClosesTheDrawerWarnsOnceThenAsks() throws Exception {
        storeUser("+213555000001", "Amrani", "Lina");
        AccueilActivity home = openHome();
        DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
        click(home, R.id.image_menu);
        frames(home);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        // With the drawer open, the first back press only closes it and shows no toast.
        home.onBackPressed();
        frames(home);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertEquals(0, ShadowToast.shownToastCount());
        // The next press shows the Avert_quitter toast without finishing.
        home.onBackPressed();
        assertEquals(home.getString(R.string.Avert_quitter), ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        // The press after the warning opens a dialog, and its negative button keeps the screen.
        home.onBackPressed();
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(home.isFinishing());
        // After a refusal, the next back press warns again, so the toast count reaches 2 before
        // the following press asks once more.
        home.onBackPressed();
        assertEquals(2, ShadowToast.shownToastCount());
        home.onBackPressed();
        // Confirming the dialog finishes the home screen.
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(home.isFinishing());
    }
}
