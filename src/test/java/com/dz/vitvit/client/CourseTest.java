/*
 * Drives ordering, reserving, cancelling and rating on AccueilActivity against the backend that
 * AppHarness starts for each test. A listener on the Volley queue records every URL queued and the
 * requests not yet finished, so tests can count calls per endpoint and wait until the network is
 * idle. Helpers build a trip, work the confirm, reserve, cancel and rating panels, and read course
 * 1 back as the backend stored it.
 */
package com.dz.vitvit.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.dz.vitvit.backend.BackendStandIn;
import com.dz.vitvit.client.commun.CommunFctAndConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/** Ordering a taxi, reserving, cancelling and rating, against the backend stand-in. */
public class CourseTest extends AppHarness {

    /**
     * Endpoint of the waiting poll; count(POLL) shows whether polling goes on.
     */
    private static final String POLL = "attente_reponse_commande_confirmee";
    /**
     * Concurrent collections, because Volley may report queue events from its own threads while
     * the test thread reads them.
     */
    private final List<String> sent = new CopyOnWriteArrayList<>();
    private final Set<Request<?>> open = ConcurrentHashMap.newKeySet();
    /**
     * An empty open means every request queued so far has finished. sent is never cleared within a
     * test, so counts include earlier trips.
     */
    private final RequestQueue.RequestEventListener requests = (request, event) -> {
        if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) {
            sent.add(request.getUrl());
            open.add(request);
        } else if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) {
            open.remove(request);
        }
    };

    @Before
    public void fastPolling() {
        // 300 ms between polls keeps waits short; some tests set their own value, and
        // restorePolling puts back 3000 either way.
        CommunFctAndConfig.time_interval_wait_course = 300;
        // Attaches the recorder before any screen is built, so the first requests of openHome are
        // recorded too.
        CommunFctAndConfig.buildRequestQueue(app).addRequestEventListener(requests);
    }

    @After
    public void restorePolling() {
        CommunFctAndConfig.time_interval_wait_course = 3000;
        // Detaches the recorder so that later tests' requests are not added here.
        CommunFctAndConfig.buildRequestQueue(app).removeRequestEventListener(requests);
    }

    /**
     * Prefix match on the current base URL plus the endpoint, so a query string after the name
     * still counts, and requests sent to another base do not.
     */
    private long count(String endpoint) {
        return sent.stream().filter(url -> url.startsWith(CommunFctAndConfig.url + endpoint)).count();
    }

    /**
     * Waits by spinning waitFor rather than sleeping, so the main looper keeps delivering Volley
     * answers and posted polls; waitFor's 10 s limit caps the pause.
     */
    private static void pause(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        waitFor(() -> System.currentTimeMillis() >= end);
    }

    /** A signed-in passenger's home with Grande Poste to Hydra chosen, once taxis and price have answered. */
    private AccueilActivity trip() throws InterruptedException {
        storeUser("+213555000001", "Amrani", "Lina");
        return ends(openHome());
    }

    private AccueilActivity ends(AccueilActivity home) throws InterruptedException {
        searchPlace(home, R.id.search_origin, "Grande Poste d'Alger");
        searchPlace(home, R.id.search_distination, "Hydra");
        // Both searches start requests; waiting for open to drain as well as for the panels to
        // show means taxis and price have actually answered.
        waitFor(() -> open.isEmpty() && shown(home, R.id.layout_time_mony) && shown(home, R.id.view_type_voiture));
        return home;
    }

    /** Confirms the order and waits for the waiting view. */
    private static void waiting(AccueilActivity home) throws InterruptedException {
        click(home, R.id.button_confirme);
        // relative_view is the waiting view shown while the order polls.
        waitFor(() -> shown(home, R.id.relative_view));
    }

    /** Lets a poll in flight land, checks that no further poll follows and returns the polls sent. */
    private long pollingStopped() throws InterruptedException {
        // 300 ms lets the answer to a poll already sent arrive; the next 500 ms outlasts the 300
        // and 50 ms intervals the callers use, so live polling would add a call.
        pause(300);
        long polls = count(POLL);
        pause(500);
        assertEquals(polls, count(POLL));
        return polls;
    }

    private static void order(AccueilActivity home) throws InterruptedException {
        click(home, R.id.button_confirme);
        accepted(home);
    }

    /** Waits for driver 1's card and photo. */
    private static void accepted(AccueilActivity home) throws InterruptedException {
        // && checks the card first, so photo is read only once the card shows; equal centre pixels
        // mean driver 1's picture has loaded.
        waitFor(() -> shown(home, R.id.view_chauffeur) && photo(home) == driverPhoto(1));
    }

    /**
     * Integer halves: a 100 x 80 bitmap is sampled at (50, 40).
     */
    private static int centre(Bitmap bitmap) {
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    /**
     * The view's drawable must be a BitmapDrawable here, or the cast throws.
     */
    private static int photo(AccueilActivity home) {
        return centre(((BitmapDrawable) ((ImageView) home.findViewById(R.id.profile_chauffeur)).getDrawable()).getBitmap());
    }

    private static int driverPhoto(int id) {
        // Path is relative to the working directory the tests run in.
        return centre(BitmapFactory.decodeFile("stubs/backend/data/driver_" + id + ".png"));
    }

    private static String card(AccueilActivity home) {
        // Joins the five card texts with |, so one assertEquals checks name, car, colour, plate
        // and phone together.
        return text(home, R.id.nom_c) + "|" + text(home, R.id.marque_v) + "|" + text(home, R.id.couleur_v) + "|"
                + text(home, R.id.matricule_v) + "|" + text(home, R.id.telephone_c);
    }

    private String stored(String... fields) {
        // Always reads course 1 of the backend this test started.
        Map<String, Object> course = backend.course(1);
        StringBuilder s = new StringBuilder();
        for (String field : fields) {
            // append(Object) writes a missing field as "null"; for example, driver absent, v_type
            // 4, genre 2 and etat Annulée give "null|4|2|Annulée".
            s.append(s.length() == 0 ? "" : "|").append(course.get(field));
        }
        return s.toString();
    }

    /** Picks 15 June 09:05 of this year plus the shift in the two pickers; returns the text expected. */
    private static String reserve(AccueilActivity home, int years) {
        // years shifts the year: 1 gives a future moment, and -1 one already past.
        int year = Calendar.getInstance().get(Calendar.YEAR) + years;
        click(home, R.id.button_reserver);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Month 5 is June, since DatePickerDialog months count from 0.
        date.updateDate(year, 5, 15);
        // The positive button applies the date; idle lets the time picker that follows open before
        // it is fetched.
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(9, 5);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The day-month-year hour:minute text the reservation panel is expected to show.
        return "15-06-" + year + " 09:05";
    }

    private static void cancel(AccueilActivity home, int reason, String comment) throws InterruptedException {
        click(home, reason);
        ((TextView) home.findViewById(R.id.text_commentaire_annuler)).setText(comment);
        click(home, R.id.button_envoyer_annuler);
        waitFor(() -> !shown(home, R.id.view_reason_annuler));
    }

    private static void rate(AccueilActivity home, float stars, String comment) {
        click(home, R.id.button_teminer_chauffeur);
        // Finishing must swap the driver card for the rating panel before rating.
        assertTrue(shown(home, R.id.view_evaluation_chauffeur));
        assertFalse(shown(home, R.id.view_chauffeur));
        ((RatingBar) home.findViewById(R.id.ratingBar_evaluation)).setRating(stars);
        ((TextView) home.findViewById(R.id.text_commentaire_evaluation)).setText(comment);
        click(home, R.id.button_envoyer_evaluation);
    }

    /** The screen as it opens: nothing on the map, empty search boxes, only the reserve button shown. */
    private static void assertStartState(AccueilActivity home) {
        assertTrue(map(home).getMarkers().isEmpty());
        assertTrue(map(home).getPolylines().isEmpty());
        for (int box : new int[]{R.id.search_origin, R.id.search_distination}) {
            assertEquals("", searchInput(home, box).getText().toString());
        }
        for (int id : new int[]{R.id.button_confirme, R.id.layout_time_mony, R.id.view_type_voiture, R.id.view_reserver,
                R.id.relative_view, R.id.view_chauffeur, R.id.view_reason_annuler, R.id.view_evaluation_chauffeur}) {
            // The entry name labels a failing assertion with the view's id name.
            assertFalse(home.getResources().getResourceEntryName(id), shown(home, id));
        }
        assertTrue("button_reserver", shown(home, R.id.button_reserver));
    }

    /** The order waits and polls; the nearest matching car's driver fills the card, photo included. */
    @Test
    public void orderIsTakenByTheNearestCarWhoseDriverFillsTheCard() throws Exception {
        AccueilActivity home = trip();
        waiting(home);
        accepted(home);
        assertFalse(shown(home, R.id.relative_view));
        assertTrue(count(POLL) > 0);
        // No type or gender was chosen, so these are the values the screen sends by default;
        // driver 1 is the one the backend matched.
        assertEquals("1|1|0|En Attente", stored("driver", "v_type", "genre", "etat"));
        assertEquals("Benali Mohamed|Renault Symbol|Blanc|01234-115-16|0550100201", card(home));
        // The amount shown is the stored montant followed by " DA".
        assertEquals(stored("montant") + " DA", text(home, R.id.montant_c));
    }

    /** An order the server refuses (here one that doesn't know the passenger) leaves the confirm button usable. */
    @Test
    public void refusedOrderLeavesTheConfirmButtonUsable() throws Exception {
        AccueilActivity home = trip();
        // A fresh backend has no passengers, so the order sent to it is refused; only url is
        // switched, and url_2 stays on the first backend.
        BackendStandIn other = BackendStandIn.start(0);
        CommunFctAndConfig.url = other.url();
        click(home, R.id.button_confirme);
        waitFor(open::isEmpty);
        other.stop();
        // Restores the base URL once the refused request has finished, so the retry reaches the
        // backend that knows the passenger.
        CommunFctAndConfig.url = backend.url();
        assertEquals(home.getString(R.string.non_confirme_course), snackbar(home));
        assertTrue(home.findViewById(R.id.button_confirme).isEnabled());
        order(home);
    }

    /** A second confirm while waiting, or closing the screen before the first poll, leaves no polling behind. */
    @Test
    public void anotherConfirmOrClosingTheScreenLeavesNoPolling() throws Exception {
        // 50 ms polling makes a leftover poll loop show up within pollingStopped's pauses.
        CommunFctAndConfig.time_interval_wait_course = 50;
        AccueilActivity home = trip();
        waiting(home);
        // A second confirm while already waiting; the card must still show and no poll may follow.
        click(home, R.id.button_confirme);
        waitFor(() -> shown(home, R.id.view_chauffeur));
        long polls = pollingStopped();
        rate(home, 4, "");
        waitFor(() -> !shown(home, R.id.view_evaluation_chauffeur));
        // 1000 ms keeps the second order's first poll from being sent before the screen is
        // destroyed; the 1500 ms pause then outlasts one interval, so a surviving timer would have
        // polled.
        CommunFctAndConfig.time_interval_wait_course = 1000;
        waiting(ends(home));
        homeScreen.pause().stop().destroy();
        pause(1500);
        // Same count as before the second order, so that order sent no poll at all.
        assertEquals(polls, count(POLL));
    }

    /** An order that no car matches is answered "ann": the waiting view goes and the polling stops. */
    @Test
    public void annHidesTheWaitingViewAndStopsThePolling() throws Exception {
        CommunFctAndConfig.time_interval_wait_course = 50;
        AccueilActivity home = trip();
        // Car type 4 with type_sexe_3 is stored as v_type 4 and genre 2, which no car matches.
        click(home, R.id.type_voiture_4);
        click(home, R.id.type_sexe_3);
        click(home, R.id.button_confirme);
        waitFor(() -> count(POLL) > 0 && !shown(home, R.id.relative_view));
        pollingStopped();
        assertFalse(shown(home, R.id.view_chauffeur));
        // A null driver means no car took the course.
        assertEquals("null|4|2|Annulée", stored("driver", "v_type", "genre", "etat"));
    }

    /** A future moment shows the reservation panel and the order sends it as the course's time. */
    @Test
    public void reservationSendsThePickedMomentWithTheOrder() throws Exception {
        AccueilActivity home = trip();
        String when = reserve(home, 1);
        assertTrue(shown(home, R.id.view_reserver));
        assertEquals(when, text(home, R.id.text_date_reserver));
        order(home);
        assertEquals(when + "|true", stored("date", "reservation"));
        click(home, R.id.button_teminer_chauffeur);
        click(home, R.id.button_terminer_evaluation);
        assertStartState(home);
    }

    /** Reserving needs both ends and a future moment; button_annuler drops it and the order is for now. */
    @Test
    public void reservationNeedsBothEndsAndAFutureMomentAndCanBeDropped() throws Exception {
        storeUser("+213555000001", "Amrani", "Lina");
        AccueilActivity bare = openHome();
        // No ends have been chosen yet, so a snackbar explains and no date picker opens.
        click(bare, R.id.button_reserver);
        assertEquals(bare.getString(R.string.select_destination_avant_reserver), snackbar(bare));
        // getLatestDialog may still be the dialog openHome waited on; the check is only that it is
        // not a date picker.
        assertFalse(ShadowDialog.getLatestDialog() instanceof DatePickerDialog);
        AccueilActivity home = ends(bare);
        reserve(home, -1);
        assertEquals(home.getString(R.string.erreur_old_date), snackbar(home));
        assertFalse(shown(home, R.id.view_reserver));
        reserve(home, 1);
        // A valid moment is picked before it is dropped, so reservation false reflects the drop
        // and not a missing pick.
        click(home, R.id.button_annuler);
        assertFalse(shown(home, R.id.view_reserver));
        order(home);
        assertEquals("false", stored("reservation"));
    }

    /** Cancelling while waiting with reason 4 stores the reason and comment, and "OK" resets the screen. */
    @Test
    public void cancelWhileWaitingStoresReasonFourWithItsCommentAndResets() throws Exception {
        // 60 s between polls keeps any further poll from arriving while the test cancels.
        CommunFctAndConfig.time_interval_wait_course = 60000;
        AccueilActivity home = trip();
        waiting(home);
        click(home, R.id.annuler_course);
        assertTrue(shown(home, R.id.view_reason_annuler));
        assertFalse(shown(home, R.id.relative_view));
        cancel(home, R.id.choix_annuler_4, "Trop long");
        assertEquals("Annulée|4|Trop long", stored("etat", "motif", "commentaire"));
        assertStartState(home);
    }

    /** From the driver card: no reason checked sends nothing, and reasons 1 to 3 send no comment. */
    @Test
    public void cancelSendsNothingWithoutAReasonAndNoCommentBesideReasonFour() throws Exception {
        AccueilActivity home = trip();
        order(home);
        click(home, R.id.button_annuler_chauffeur);
        assertTrue(shown(home, R.id.view_reason_annuler));
        assertFalse(shown(home, R.id.view_chauffeur));
        // Sending with no reason checked: once the network is idle, no annuler_commande was queued
        // and the course is unchanged.
        click(home, R.id.button_envoyer_annuler);
        waitFor(open::isEmpty);
        assertEquals(0, count("annuler_commande"));
        assertEquals("En Attente", stored("etat"));
        assertTrue(home.findViewById(R.id.button_envoyer_annuler).isEnabled());
        // The typed comment is dropped, so commentaire stays null.
        cancel(home, R.id.choix_annuler_2, "Trop cher");
        assertEquals("Annulée|2|null", stored("etat", "motif", "commentaire"));
    }

    /** A restart during an accepted course restores that driver's card and photo and cancels by the restored id. */
    @Test
    public void restartRestoresTheDriverCardAndCancelsTheRestoredCourse() throws Exception {
        AccueilActivity first = trip();
        order(first);
        // A second home screen on the same device data stands in for the restart;
        // verif_etat_passager brings back the accepted course.
        AccueilActivity home = openHome();
        waitFor(() -> shown(home, R.id.view_chauffeur) && photo(home) == driverPhoto(1));
        assertEquals(card(first), card(home));
        // Only the amount prefix is checked, leaving the restored unit text free.
        assertTrue(text(home, R.id.montant_c).startsWith(stored("montant") + " "));
        click(home, R.id.button_annuler_chauffeur);
        cancel(home, R.id.choix_annuler_1, "");
        assertEquals("Annulée|1", stored("etat", "motif"));
        assertStartState(home);
    }

    /** Finishing opens the rating; 4 stars and a comment are stored "Terminée", and "OK" resets the screen. */
    @Test
    public void finishRatesTheDriverAndResets() throws Exception {
        AccueilActivity home = trip();
        order(home);
        rate(home, 4, "Très bien");
        waitFor(() -> !shown(home, R.id.view_evaluation_chauffeur));
        // The RatingBar's 4 is stored as the float 4.0.
        assertEquals("Terminée|4.0|Très bien", stored("etat", "note", "commentaire"));
        assertStartState(home);
    }

    /** A rating the server refuses keeps the panel with a red "ERROR"; button_terminer_evaluation closes it unsent. */
    @Test
    public void refusedRatingKeepsThePanelAndClosingSendsNothing() throws Exception {
        AccueilActivity first = trip();
        order(first);
        // A second screen on the same course rates it first, so the first screen's later rating is
        // refused.
        AccueilActivity home = openHome();
        waitFor(() -> shown(home, R.id.view_chauffeur));
        rate(home, 5, "");
        waitFor(() -> !shown(home, R.id.view_evaluation_chauffeur));
        rate(first, 3, "Moyen");
        waitFor(() -> count("evaluer_chauffeur_par_client") == 2 && open.isEmpty());
        assertTrue(shown(first, R.id.view_evaluation_chauffeur));
        assertEquals("ERROR", snackbar(first));
        assertTrue(first.findViewById(R.id.button_envoyer_evaluation).isEnabled());
        // The refused rating changed nothing: the stored note is still the second screen's 5.
        assertEquals("Terminée|5.0", stored("etat", "note"));
        click(first, R.id.button_terminer_evaluation);
        waitFor(open::isEmpty);
        // Closing the panel queued no third rating call.
        assertEquals(2, count("evaluer_chauffeur_par_client"));
        assertStartState(first);
    }
}
