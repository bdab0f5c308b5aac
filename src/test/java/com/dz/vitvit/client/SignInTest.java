package com.dz.vitvit.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.dz.vitvit.backend.BackendStandIn;
import com.dz.vitvit.client.bdd.Utilisateur;
import com.dz.vitvit.client.commun.CommunFctAndConfig;
import com.google.firebase.auth.PhoneAuthProvider;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.Locale;

/** Service choice, conditions, phone entry, SMS check and account creation. */
public class SignInTest extends AppHarness {

    /** Builds the activity that the given one started, checking its class. */
    private static <T extends Activity> T follow(Activity from, Class<T> next) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(next.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(next, intent).setup().get();
    }

    /** Start screen on a first connection, then the service choice, up to phone entry. */
    private PutPhoneActivity phoneEntry() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main, R.id.button_se_connecter);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        ServiceActivity service = follow(main, ServiceActivity.class);
        click(service, R.id.button_service_taxi);
        return follow(service, PutPhoneActivity.class);
    }

    private static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
        idle();
    }

    /** Phone entry with a 9-digit number, then the SMS screen it opens. */
    private SendSmsActivity smsScreen(String number) {
        PutPhoneActivity put = phoneEntry();
        type(put, R.id.editText_Number, number);
        click(put, R.id.button_envoye);
        return follow(put, SendSmsActivity.class);
    }

    private static List<ShadowLog.LogItem> sms() {
        return ShadowLog.getLogsForTag(PhoneAuthProvider.SMS_LOG_TAG);
    }

    /** The code of the newest SMS, read from the log. */
    private static String code() {
        String line = sms().get(sms().size() - 1).msg;
        return line.substring(line.length() - 6);
    }

    /** Types the code and waits for the screen it leads to. */
    private static void enterCode(Activity sms) throws InterruptedException {
        type(sms, R.id.input_sms, code());
        waitFor(() -> shadowOf(sms).peekNextStartedActivity() != null);
    }

    private static void assertRedSnackbar(Activity activity, String text) {
        TextView view = activity.findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals(text, view.getText().toString());
        View bar = (View) view.getParent().getParent();
        assertEquals(Color.rgb(182, 70, 69), ((ColorDrawable) bar.getBackground()).getColor());
    }

    private Utilisateur storedUser() {
        List<Utilisateur> list = users().findAllUtilisateur();
        assertEquals(1, list.size());
        assertFalse(firstConnexions().checkFirstTime());
        return list.get(0);
    }

    /** A first connection opens the service choice, whose taxi service leads to phone entry. */
    @Test
    public void firstConnectionChoosesTheServiceThenPhoneEntry() {
        assertFalse(phoneEntry().isFinishing());
    }

    /** The conditions, from the start screen and from phone entry; image_back closes them. */
    @Test
    public void conditionsShownAndClosed() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main, R.id.condition_text);
        ConditionActivity conditions = follow(main, ConditionActivity.class);
        assertTrue(shadowOf((View) conditions.findViewById(android.R.id.content)).innerText()
                .contains(conditions.getString(R.string.conditions_texte)));
        click(conditions, R.id.image_back);
        assertTrue(conditions.isFinishing());
        PutPhoneActivity put = Robolectric.buildActivity(PutPhoneActivity.class).setup().get();
        click(put, R.id.condition_text);
        assertEquals(ConditionActivity.class, nextStarted(put));
    }

    /** The preselected +213 and 9 digits open the SMS screen with the whole number. */
    @Test
    public void phoneEntryOpensTheSmsScreenWithTheWholeNumber() {
        PutPhoneActivity put = phoneEntry();
        assertEquals("+213", ((Spinner) put.findViewById(R.id.input_indicature)).getSelectedItem());
        type(put, R.id.editText_Number, "555123456");
        click(put, R.id.button_envoye);
        assertEquals("+213555123456", shadowOf(put).getNextStartedActivity().getStringExtra("telephone"));
    }

    /** A known number, with the code sent again, is stored with its row and opens home. */
    @Test
    public void knownNumberIsStoredAndOpensHome() throws Exception {
        SendSmsActivity sms = smsScreen("661000001");
        assertTrue(sms().get(0).msg.startsWith("SMS to +213661000001: code "));
        click(sms, R.id.image_refresh);
        assertEquals(2, sms().size());
        enterCode(sms);
        assertEquals(AccueilActivity.class, nextStarted(sms));
        Utilisateur user = storedUser();
        assertEquals("1 +213661000001 Brahimi Sara", user.getIdUser() + " " + user.getTel() + " " + user.getNom() + " " + user.getPrenom());
    }

    /** A new number creates the account on the server, is stored, and goes on to home. */
    @Test
    public void newNumberCreatesTheAccountThenOpensHome() throws Exception {
        SendSmsActivity sms = smsScreen("555123456");
        enterCode(sms);
        VerifierCompteActivity account = follow(sms, VerifierCompteActivity.class);
        assertEquals("+213555123456", text(account, R.id.editText_Number));
        type(account, R.id.editText_nom, "Amrani");
        type(account, R.id.editText_prenom, "Ali");
        click(account, R.id.button_creer_compte);
        waitFor(() -> shadowOf(account).peekNextStartedActivity() != null);
        AfterInscriptionActivity after = follow(account, AfterInscriptionActivity.class);
        Utilisateur user = storedUser();
        assertEquals("3 +213555123456 Amrani Ali", user.getIdUser() + " " + user.getTel() + " " + user.getNom() + " " + user.getPrenom());
        click(after, R.id.button_continuer);
        assertEquals(AccueilActivity.class, nextStarted(after));
    }

    /** Phone checks: empty, not 9 long and a leading 0 each get a red Snackbar and go nowhere. */
    @Test
    public void phoneChecks() {
        PutPhoneActivity put = phoneEntry();
        String[][] cases = {{"", put.getString(R.string.EMPTY_FEILD)}, {"55512345", put.getString(R.string.PHONE_NOT_CORRECT)},
                {"055512345", put.getString(R.string.PHONE_NOT_ZERO)}};
        for (String[] c : cases) {
            type(put, R.id.editText_Number, c[0]);
            click(put, R.id.button_envoye);
            assertRedSnackbar(put, c[1]);
            assertNull(shadowOf(put).getNextStartedActivity());
        }
    }

    /** A wrong SMS code gets a red Snackbar and goes nowhere. */
    @Test
    public void wrongSmsCode() {
        SendSmsActivity sms = smsScreen("555123456");
        type(sms, R.id.input_sms, String.format(Locale.ROOT, "%06d", (Integer.parseInt(code()) + 1) % 1000000));
        assertRedSnackbar(sms, "The SMS verification code is wrong.");
        assertNull(shadowOf(sms).getNextStartedActivity());
    }

    /** Account form: names shorter than 3 send and show nothing; a number the server knows by now gets a red Snackbar. */
    @Test
    public void accountCreationRefusals() throws Exception {
        SendSmsActivity sms = smsScreen("555123456");
        enterCode(sms);
        VerifierCompteActivity account = follow(sms, VerifierCompteActivity.class);
        Dialog before = ShadowDialog.getLatestDialog();
        for (String[] names : new String[][] {{"", "Lina"}, {"Am", "Lina"}, {"Amrani", "Li"}}) {
            type(account, R.id.editText_nom, names[0]);
            type(account, R.id.editText_prenom, names[1]);
            click(account, R.id.button_creer_compte);
            assertSame(before, ShadowDialog.getLatestDialog());
            assertNull(snackbar(account));
            assertNull(shadowOf(account).getNextStartedActivity());
        }
        backend.addPassenger("+213555123456", "Amrani", "Lina");
        type(account, R.id.editText_prenom, "Lina");
        click(account, R.id.button_creer_compte);
        waitFor(() -> snackbar(account) != null);
        assertRedSnackbar(account, account.getString(R.string.Pas_creation_de_compte));
        assertTrue(account.findViewById(R.id.button_creer_compte).isEnabled());
        assertNull(shadowOf(account).getNextStartedActivity());
        assertTrue(users().findAllUtilisateur().isEmpty());
    }

    /** A network error on site_if_client_exist shows the toast and a dialog whose button retries. */
    @Test
    public void networkErrorOffersRetry() throws Exception {
        SendSmsActivity sms = smsScreen("661000001");
        backend.stop();
        type(sms, R.id.input_sms, code());
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(sms.getString(R.string.error_network_timeout), ShadowToast.getTextOfLatestToast());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(sms.getString(R.string.ACTUALISER), dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertNull(shadowOf(sms).getNextStartedActivity());
        backend = BackendStandIn.start(0);
        CommunFctAndConfig.url = backend.url();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        waitFor(() -> shadowOf(sms).peekNextStartedActivity() != null);
        assertEquals(AccueilActivity.class, nextStarted(sms));
        assertEquals("1", storedUser().getIdUser());
    }
}
