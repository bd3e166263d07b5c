/*
 * Robolectric tests of the phone login screen against a fresh local database server for each test.
 * submit fills the name and number fields and taps start. Tests then wait on the looper for the
 * code field, read the six-digit code the phone auth provider logged, and tap verify. They cover
 * field checks, the terms dialog, refusing a known number under another name, creating a wallet
 * for a new number, a wrong code then the right one, and skipping login when a uid is stored.
 */
package com.cs.sid.caretaker;

import static com.cs.sid.caretaker.LocalDatabase.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cs.sid.caretaker.common.Common;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LoginPageTest {
    /**
     * A wallet holding one user keyed by full phone number, with 40 points stored as a string.
     */
    private static final String KNOWN = "{\"+919876543210\":{\"name\":\"Asha\",\"point\":\"40\",\"phone\":\"+919876543210\"}}";
    private LocalDatabase database;
    private LoginPage page;

    @Before
    public void setUp() throws Exception {
        database = new LocalDatabase();
        // The page is built after the server sets the database URL, so the page connects to this
        // test's server.
        page = Robolectric.buildActivity(LoginPage.class).setup().get();
    }

    @After
    public void tearDown() {
        database.server.stop();
    }

    private void submit(String name, String number) {
        ((EditText) page.findViewById(R.id.user_name)).setText(name);
        ((EditText) page.findViewById(R.id.phone_number_edt)).setText(number);
        page.findViewById(R.id.start_auth_button).performClick();
    }

    @Test
    public void loginScreenChecksItsFields() {
        assertNotEquals(Typeface.DEFAULT, ((TextView) page.findViewById(R.id.app_name)).getTypeface());

        page.findViewById(R.id.termss).performClick();
        assertEquals(page.getString(R.string.terms),
                shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());

        // Five digits fail the number check and an empty name fails the name check; each error is
        // set on its field, and no code is sent.
        submit("Asha", "98765");
        assertEquals("Invalid phone number.", ((EditText) page.findViewById(R.id.phone_number_edt)).getError());
        submit("", "9876543210");
        assertEquals("Enter User name", ((EditText) page.findViewById(R.id.user_name)).getError());

        page.onBackPressed();
        // Unlike Homepage, a single back press here goes straight to the home screen.
        assertTrue(shadowOf(page).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
    }

    /**
     * The provider logs each sent code as the last six characters of its message under this tag;
     * the latest entry belongs to the last submit.
     */
    private String sentCode() {
        List<ShadowLog.LogItem> sent = ShadowLog.getLogsForTag("PhoneAuthProvider");
        String message = sent.get(sent.size() - 1).msg;
        return message.substring(message.length() - 6);
    }

    @Test
    public void newNumberGetsAWalletOnceVerified() throws Exception {
        submit("Ravi", "9123456789");
        // The ten digits typed gain the +91 prefix, and the wallet path is keyed by that full
        // number.
        assertTrue(page.walletUrl.endsWith("/Wallet/+919123456789.json"));
        EditText code = page.findViewById(R.id.sms_code_edt);
        waitFor(() -> code.getVisibility() == View.VISIBLE);
        // Sending the code writes nothing; the wallet is created only after verification.
        assertEquals("null", database.get("Wallet/+919123456789"));

        code.setText(sentCode());
        page.findViewById(R.id.verify_auth_button).performClick();
        waitFor(() -> !"null".equals(database.get("Wallet/+919123456789")));
        // A new wallet starts at point 0, with the typed name and the full number.
        assertEquals("{\"name\":\"Ravi\",\"point\":\"0\",\"phone\":\"+919123456789\"}", database.get("Wallet/+919123456789"));
    }

    @Test
    public void knownNumberWithAnotherNameIsRefused() throws Exception {
        database.put("Wallet", KNOWN);
        submit("Ravi", "9876543210");
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // A number already stored under another name is refused with a toast before any code is
        // requested, as the empty provider log shows.
        assertEquals("invalid user name", ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowLog.getLogsForTag("PhoneAuthProvider").isEmpty());
    }

    @Test
    public void signsInWithTheCodeSent() throws Exception {
        database.put("Wallet", KNOWN);
        submit("Asha", "9876543210");
        EditText code = page.findViewById(R.id.sms_code_edt);
        waitFor(() -> code.getVisibility() == View.VISIBLE);
        assertEquals("Validating....Please wait!!",
                shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        assertEquals(View.VISIBLE, page.findViewById(R.id.verify_auth_button).getVisibility());

        page.findViewById(R.id.verify_auth_button).performClick();
        // Verify with an empty code sets a field error without calling the provider.
        assertEquals("Enter verification Code.", code.getError());

        String right = sentCode();
        // Whatever code was sent, this picks six digits that differ from it, so the attempt is
        // always wrong.
        code.setText(right.equals("000000") ? "111111" : "000000");
        page.findViewById(R.id.verify_auth_button).performClick();
        waitFor(() -> code.getError() != null && code.getError().toString().equals("Invalid code."));
        // A rejected code leaves the user on this screen, with no activity started.
        assertNull(shadowOf(page).getNextStartedActivity());

        code.setText(right);
        page.findViewById(R.id.verify_auth_button).performClick();
        // peek leaves the intent in place, so the following get can still check its target.
        waitFor(() -> shadowOf(page).peekNextStartedActivity() != null);
        assertEquals(Homepage.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        SharedPreferences saved = page.getSharedPreferences("uuid", Context.MODE_PRIVATE);
        assertEquals("Asha", saved.getString("name", null));
        assertEquals("+919876543210", saved.getString("phone", null));
        // Success stores name, phone and a non-empty uid, and loads the wallet's 40 points into
        // Common.points.
        assertTrue(!saved.getString("uid", "").isEmpty());
        assertEquals("40", Common.points);
    }

    @Test
    public void storedLoginGoesToHomepage() {
        // A stored uid alone makes LoginPage open Homepage during setup, with no database
        // involved.
        RuntimeEnvironment.getApplication().getSharedPreferences("uuid", Context.MODE_PRIVATE)
                .edit().putString("uid", "u1").commit();
        LoginPage again = Robolectric.buildActivity(LoginPage.class).setup().get();
        assertEquals(Homepage.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }
}
