/*
 * Robolectric tests of the home screen map, driving its two place-search boxes, its location
 * button and its car-type and gender selectors. They check the markers, route, price and selectors
 * that follow. Coordinates are compared as four-decimal "lat,lng" strings, both as constants and
 * as read back from the map's markers. settle() waits for the screen's progress bar to go away
 * after each search or selection. Expected prices come from calling the backend's calculdistance
 * directly. The session tests store users only on the device and check that a user the server
 * refuses or does not have signs out.
 */
package com.dz.vitvit.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.TextView;

import com.dz.vitvit.client.bdd.Utilisateur;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.libraries.places.compat.ui.PlaceAutocompleteFragment;
import com.google.android.material.navigation.NavigationView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.ByteArrayOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/** The home screen's session, place search, taxis, route, price, my location and selectors. */
public class HomeTest extends AppHarness {

    /**
     * Ends of the trips as "lat,lng" at four decimals, matching what spots() produces.
     */
    private static final String POSTE = "36.7727,3.0588", HYDRA = "36.7467,3.0264";
    /**
     * A second destination, used to replace the first.
     */
    private static final String KOUBA = "36.7311,3.0811";
    /**
     * Driver positions the map shows. D1 and D2 come for the default selection and D3 and D4 for
     * car type 2, as the tests below expect.
     */
    private static final String D1 = "36.7560,3.0600", D2 = "36.7515,3.0555", D3 = "36.7625,3.0460", D4 = "36.7470,3.0690";

    private String post(String endpoint, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(backend.url() + endpoint).openConnection();
        c.setDoOutput(true);
        // Marks the body as JSON before writing it. The output stream turns the request into a
        // POST.
        c.setRequestProperty("Content-Type", "application/json");
        c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    /** Price and time the backend gives for Grande Poste to Hydra with that car type. */
    private String[] price(int type) throws Exception {
        // Coordinates and v_type are sent as JSON strings, for the same Grande Poste to Hydra trip
        // that bothEnds() enters.
        JSONObject r = new JSONObject(post("calculdistance",
                "{\"lat1\":\"36.7727\",\"lng1\":\"3.0588\",\"lat2\":\"36.7467\",\"lng2\":\"3.0264\",\"v_type\":\"" + type + "\"}"));
        // Joins each value to its unit with one space, the form the home screen puts in text_mony
        // and text_time.
        return new String[] {r.get("cout") + " " + r.get("unite_cout"), r.get("temp") + " " + r.get("unite_duree")};
    }

    /** Waits until every request the screen started has been answered. */
    private static void settle(AccueilActivity home) throws InterruptedException {
        // Returns at once if the progress bar is already hidden, so it only waits for requests the
        // screen has already started.
        waitFor(() -> !shown(home, R.id.progress_main));
    }

    private static List<String> spots(AccueilActivity home) {
        List<String> spots = new ArrayList<>();
        for (Marker m : map(home).getMarkers()) {
            // Locale.ROOT keeps the decimal point a '.', and four decimals match the constants.
            // The list keeps the map's marker order.
            spots.add(String.format(Locale.ROOT, "%.4f,%.4f", m.getPosition().latitude, m.getPosition().longitude));
        }
        return spots;
    }

    private static PlaceAutocompleteFragment box(AccueilActivity home, int id) {
        // The search boxes are platform fragments, so they are looked up through
        // getFragmentManager().
        return (PlaceAutocompleteFragment) home.getFragmentManager().findFragmentById(id);
    }

    private static void clear(AccueilActivity home, int id) {
        // Clicks the clear button inside the autocomplete fragment's view, then idles so the home
        // screen reacts.
        box(home, id).getView().findViewById(R.id.places_autocomplete_clear_button).performClick();
        idle();
    }

    private static void assertSelected(AccueilActivity home, int selected, int... group) {
        for (int id : group) {
            Drawable bg = home.findViewById(id).getBackground();
            // The selected id must have a background made from bg_red. Each other id must have
            // none, or one not made from a resource; a missing background counts as 0.
            assertEquals(id == selected ? R.drawable.bg_red : 0, bg == null ? 0 : shadowOf(bg).getCreatedFromResId());
        }
    }

    private void storeOnDeviceOnly(String id, String tel) {
        // Builds a user row on the device only, so the server may not know it, and also fills the
        // first-connection table.
        Utilisateur u = new Utilisateur();
        u.setIdUser(id);
        u.setTel(tel);
        u.setNom("Ferhat");
        u.setPrenom("Omar");
        u.setToken("");
        users().create(u);
        firstConnexions().create();
    }

    private AccueilActivity bothEnds() throws Exception {
        storeUser("+213555000010", "Amrani", "Lina");
        AccueilActivity home = openHome();
        // Settling after each box gives the order origin, drivers, destination that the next test
        // expects.
        searchPlace(home, R.id.search_origin, "grande poste");
        settle(home);
        searchPlace(home, R.id.search_distination, "Hydra");
        settle(home);
        return home;
    }

    @Test
    public void homeShowsTheStoredUserAndTheServerPhoto() throws Exception {
        int id = storeUser("+213555000010", "Amrani", "Lina");
        // A 7x5 PNG is uploaded as the profile picture, so a width of 7 later shows the server
        // photo replaced the default image.
        Bitmap photo = Bitmap.createBitmap(7, 5, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        photo.compress(Bitmap.CompressFormat.PNG, 100, png);
        post("edit_profile_passager", "{\"id\":" + id + ",\"nom\":\"Amrani\",\"prenom\":\"Lina\",\"image\":\""
                + Base64.getEncoder().encodeToString(png.toByteArray()) + "\"}");
        AccueilActivity home = openHome();
        View header = ((NavigationView) home.findViewById(R.id.nav_view)).getHeaderView(0);
        assertEquals("Amrani Lina", ((TextView) header.findViewById(R.id.nom_prenom_user)).getText().toString());
        assertEquals("+213555000010", ((TextView) header.findViewById(R.id.tel_user)).getText().toString());
        waitFor(() -> ((BitmapDrawable) AccueilActivity.imageView.getDrawable()).getBitmap().getWidth() == 7);
        // null means the session check passed and nothing was started.
        assertNull(nextStarted(home));
    }

    /** "bloque", "NO" (a user the server does not know) and no stored user all sign out. */
    @Test
    public void blockedUnknownOrMissingUserSignsOut() throws Exception {
        // Ids 2 and 99, with their numbers, are stored locally. Each must send home back to
        // MainActivity and empty both local tables.
        for (String[] user : new String[][] {{"2", "+213661000002"}, {"99", "+213555000099"}}) {
            storeOnDeviceOnly(user[0], user[1]);
            AccueilActivity home = openHome();
            assertEquals(MainActivity.class, nextStarted(home));
            assertTrue(users().findAllUtilisateur().isEmpty());
            assertTrue(firstConnexions().findAllFirstConnexion().isEmpty());
        }
        // After the loop no user is stored, and a bare home screen also signs out.
        assertEquals(MainActivity.class, nextStarted(Robolectric.buildActivity(AccueilActivity.class).setup().get()));
    }

    @Test
    public void originAndDestinationShowTaxisRouteAndPrice() throws Exception {
        AccueilActivity home = bothEnds();
        // Origin first, then the two drivers, then the destination.
        assertEquals(List.of(POSTE, D1, D2, HYDRA), spots(home));
        List<Marker> markers = map(home).getMarkers();
        assertEquals("Boulevard Mohamed Khemisti, Alger Centre, Alger, Algérie", markers.get(0).getTitle());
        assertEquals("Hydra, Alger, Algérie", markers.get(3).getTitle());
        assertTrue(shown(home, R.id.view_type_voiture) && shown(home, R.id.view_type_sexe));
        assertEquals(1, map(home).getPolylines().size());
        // The route is one straight segment, exactly the two end markers' positions.
        assertEquals(List.of(markers.get(0).getPosition(), markers.get(3).getPosition()), map(home).getPolylines().get(0).getPoints());
        // The shown price and time must match what the backend returns directly for type 1.
        String[] expected = price(1);
        assertEquals(expected[0], text(home, R.id.text_mony));
        assertEquals(expected[1], text(home, R.id.text_time));
        assertTrue(shown(home, R.id.layout_time_mony) && shown(home, R.id.button_confirme));
    }

    /** A new destination, then a new origin, each replace the old marker and route. */
    @Test
    public void newEndsReplaceTheOldMarkersAndRoute() throws Exception {
        AccueilActivity home = bothEnds();
        searchPlace(home, R.id.search_distination, "Kouba");
        settle(home);
        searchPlace(home, R.id.search_origin, "Hydra");
        settle(home);
        List<String> spots = spots(home);
        // Replacing ends reorders the markers, so the sorted strings are compared. "36.7311" sorts
        // before "36.7467", "36.7515" and "36.7560", giving KOUBA, HYDRA, D2, D1.
        Collections.sort(spots);
        assertEquals(List.of(KOUBA, HYDRA, D2, D1), spots);
        assertEquals(1, map(home).getPolylines().size());
        List<LatLng> route = map(home).getPolylines().get(0).getPoints();
        // The polyline now runs from the new origin, Hydra, to the new destination, Kouba.
        assertEquals(HYDRA + ">" + KOUBA, String.format(Locale.ROOT, "%.4f,%.4f>%.4f,%.4f",
                route.get(0).latitude, route.get(0).longitude, route.get(1).latitude, route.get(1).longitude));
    }

    /** Identical ends are refused whichever box is filled second: the destination is dropped, no route or price. */
    @Test
    public void identicalEndsAreRefused() throws Exception {
        storeUser("+213555000010", "Amrani", "Lina");
        // Runs once with origin first and once with destination first. A fresh home screen each
        // time keeps the runs apart.
        for (int[] order : new int[][] {{R.id.search_origin, R.id.search_distination}, {R.id.search_distination, R.id.search_origin}}) {
            AccueilActivity home = openHome();
            searchPlace(home, order[0], "Hydra");
            searchPlace(home, order[1], "Hydra");
            settle(home);
            assertEquals(home.getString(R.string.Selection_position), snackbar(home));
            // Hydra and its two drivers stay; no second marker is added for the identical end.
            assertEquals(List.of(HYDRA, D2, D1), spots(home));
            assertTrue(map(home).getPolylines().isEmpty());
            assertFalse(shown(home, R.id.layout_time_mony) || shown(home, R.id.button_confirme));
        }
    }

    /** Destination clear drops destination, taxis, route and price but keeps the selectors; origin clear drops them too. */
    @Test
    public void eachClearButtonResetsWhatDependsOnIt() throws Exception {
        AccueilActivity home = bothEnds();
        clear(home, R.id.search_distination);
        // Only the origin marker is left. The drivers go with the destination.
        assertEquals(List.of(POSTE), spots(home));
        assertTrue(map(home).getPolylines().isEmpty());
        assertEquals("?", text(home, R.id.text_mony));
        assertFalse(shown(home, R.id.layout_time_mony) || shown(home, R.id.button_confirme));
        // The car and gender selectors stay visible while an origin remains.
        assertTrue(shown(home, R.id.view_type_voiture) && shown(home, R.id.view_type_sexe));
        assertEquals("", searchInput(home, R.id.search_distination).getText().toString());
        searchPlace(home, R.id.search_distination, "Hydra");
        settle(home);
        // Refilling the destination brings the route back before the origin is cleared.
        assertEquals(1, map(home).getPolylines().size());
        clear(home, R.id.search_origin);
        assertEquals(List.of(HYDRA), spots(home));
        assertTrue(map(home).getPolylines().isEmpty());
        assertEquals("?", text(home, R.id.text_mony));
        assertFalse(shown(home, R.id.layout_time_mony) || shown(home, R.id.button_confirme));
        // Clearing the origin also hides both selectors.
        assertFalse(shown(home, R.id.view_type_voiture) || shown(home, R.id.view_type_sexe));
        assertEquals("", searchInput(home, R.id.search_origin).getText().toString());
    }

    @Test
    public void placeNotFoundReportsTheErrorFromEitherBox() throws Exception {
        storeUser("+213555000010", "Amrani", "Lina");
        AccueilActivity home = openHome();
        searchPlace(home, R.id.search_origin, "Bourguiba");
        // The error Snackbar quotes the query that found nothing, whichever box sent it.
        assertTrue(snackbar(home).contains("Bourguiba"));
        searchPlace(home, R.id.search_distination, "Carthage");
        assertTrue(snackbar(home).contains("Carthage"));
        // Failed searches add no markers.
        assertTrue(map(home).getMarkers().isEmpty());
    }

    @Test
    public void myLocationPutsTheOriginThereAndLooksForTaxis() throws Exception {
        storeUser("+213555000010", "Amrani", "Lina");
        AccueilActivity home = openHome();
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(36.7538);
        here.setLongitude(3.0588);
        here.setTime(System.currentTimeMillis());
        // The shadow LocationManager reports this fix, with the current time, to the app's
        // location requests.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        click(home, R.id.button_location);
        settle(home);
        // The location becomes the origin marker, and the taxi search adds D1 and D2.
        assertEquals(List.of("36.7538,3.0588", D1, D2), spots(home));
        Marker origin = map(home).getMarkers().get(0);
        // The camera is centred on the new origin.
        assertEquals(origin.getPosition(), map(home).getCameraPosition().target);
        // The origin box shows the same text as the marker's title.
        assertEquals(origin.getTitle(), searchInput(home, R.id.search_origin).getText().toString());
        assertTrue(shown(home, R.id.view_type_voiture) && shown(home, R.id.view_type_sexe));
    }

    @Test
    public void carTypeAndGenderReSearchTaxisAndRePrice() throws Exception {
        AccueilActivity home = bothEnds();
        int[] cars = {R.id.type_voiture_1, R.id.type_voiture_2, R.id.type_voiture_3, R.id.type_voiture_4};
        int[] genders = {R.id.type_sexe_1, R.id.type_sexe_2, R.id.type_sexe_3};
        click(home, R.id.type_voiture_2);
        settle(home);
        // Type 2 brings D3 and D4 in place of D1 and D2, and the price is recomputed for type 2.
        assertEquals(List.of(POSTE, HYDRA, D3, D4), spots(home));
        assertEquals(price(2)[0], text(home, R.id.text_mony));
        assertSelected(home, R.id.type_voiture_2, cars);
        click(home, R.id.type_voiture_4);
        settle(home);
        click(home, R.id.type_sexe_3);
        settle(home);
        // Type 4 with gender 3 leaves only the two ends; no driver marker is shown.
        assertEquals(List.of(POSTE, HYDRA), spots(home));
        assertTrue(shown(home, R.id.view_type_voiture) && shown(home, R.id.view_type_sexe));
        assertEquals(price(4)[0], text(home, R.id.text_mony));
        assertSelected(home, R.id.type_voiture_4, cars);
        // Each group keeps its own selection: car 4 and gender 3 are highlighted at the same time.
        assertSelected(home, R.id.type_sexe_3, genders);
    }
}
