/*
 * Robolectric tests of the home screen, with a signed-in user saved in the uuid preferences before
 * the activity is built. Clicks go to real views. The intent each click starts is taken from the
 * shadow activity and checked by its target class and string extras. The tests cover the service
 * buttons, the navigation drawer and its header, logout, and the double back press that leaves the
 * app.
 */
package com.cs.sid.caretaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.cs.sid.caretaker.common.Common;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomepageTest {
    private SharedPreferences preferences;
    private Homepage home;

    @Before
    public void setUp() {
        preferences = RuntimeEnvironment.getApplication().getSharedPreferences("uuid", Context.MODE_PRIVATE);
        // uid, name and phone must be stored before setup, because the buttons pass the phone on
        // and the drawer header shows the name and phone.
        preferences.edit().putString("uid", "u1").putString("name", "Asha").putString("phone", "+919876543210").commit();
        home = Robolectric.buildActivity(Homepage.class).setup().get();
    }

    /**
     * getNextStartedActivity removes the intent it returns, so each call checks one new start, and
     * it gives null when none is pending.
     */
    private Intent started() {
        return shadowOf(home).getNextStartedActivity();
    }

    /**
     * extras alternate key and expected value, so they must come in pairs; each key is looked up
     * as a string extra on the started intent.
     */
    private void assertOpens(Class<?> screen, String... extras) {
        Intent intent = started();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        for (int i = 0; i < extras.length; i += 2) {
            assertEquals(extras[i + 1], intent.getStringExtra(extras[i]));
        }
    }

    /**
     * Finds an item by its visible title among nav_view's direct children and clicks it; a title
     * not found fails the test, so a renamed item cannot pass unnoticed.
     */
    private void tapDrawerItem(String title) {
        ViewGroup nav = home.findViewById(R.id.nav_view);
        for (int i = 0; i < nav.getChildCount(); i++) {
            View item = nav.getChildAt(i);
            if (item instanceof TextView && title.contentEquals(((TextView) item).getText())) {
                item.performClick();
                return;
            }
        }
        throw new AssertionError("no drawer item " + title);
    }

    @Test
    public void serviceButtonsOpenTheirScreens() {
        home.findViewById(R.id.wash).performClick();
        // The wash, booking and breakdown buttons all open ModelActivity and differ only in the
        // Service extra; lubricant has its own screen and a Lubricant extra, and no extras are
        // checked for parts or offers.
        assertOpens(ModelActivity.class, "Service", "Bike wash", "phone", "+919876543210");
        home.findViewById(R.id.booking).performClick();
        assertOpens(ModelActivity.class, "Service", "General Service", "phone", "+919876543210");
        home.findViewById(R.id.breakdown).performClick();
        assertOpens(ModelActivity.class, "Service", "Breakdown Services", "phone", "+919876543210");
        home.findViewById(R.id.lubricant).performClick();
        assertOpens(LubricantActivity.class, "Lubricant", "Lubricant", "phone", "+919876543210");
        home.findViewById(R.id.parts).performClick();
        assertOpens(PartsAccActivity.class);
        home.findViewById(R.id.offer).performClick();
        assertOpens(OffersActivity.class);
    }

    @Test
    public void drawerShowsTheUserAndOpensItsScreens() {
        DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
        ViewGroup toolbar = home.findViewById(R.id.toolbar);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        // The drawer toggle is reached by its type, as the ImageButton among the toolbar's
        // children, and clicked.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        // Six entries: the five tapped below plus Logout, which is tested separately.
        assertEquals(6, ((ViewGroup) home.findViewById(R.id.nav_view)).getChildCount());
        assertEquals("Asha", ((TextView) home.findViewById(R.id.loginsuername)).getText().toString());
        assertEquals("+919876543210", ((TextView) home.findViewById(R.id.numberofuser)).getText().toString());
        // With the drawer open, back only closes it and starts no activity.
        home.onBackPressed();
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertNull(started());

        tapDrawerItem("Order history");
        assertOpens(HistoryOfOrder.class);
        tapDrawerItem("Wallet");
        assertOpens(WalletActivity.class, "user", "Asha", "phone", "+919876543210");
        tapDrawerItem("Complaint");
        assertOpens(Feedback.class, "phoneid", "+919876543210");
        tapDrawerItem("Contact us");
        assertOpens(Contactus.class);
    }

    @Test
    public void logoutKeepsThePointsAndForgetsTheUser() {
        // Points held only in memory must be saved to preferences under point when the user logs
        // out, while uid, name and phone are removed and the homepage finishes after opening
        // LoginPage.
        Common.points = "40";
        tapDrawerItem("Logout");
        assertOpens(LoginPage.class);
        assertTrue(home.isFinishing());
        assertEquals("40", preferences.getString("point", null));
        assertNull(preferences.getString("name", null));
        assertNull(preferences.getString("phone", null));
        assertNull(preferences.getString("uid", null));
    }

    @Test
    public void backTwiceLeaves() {
        // The first press only warns with a toast and starts nothing; the second starts a
        // CATEGORY_HOME intent, which leaves the app.
        home.onBackPressed();
        assertEquals("Press Once again to exit !", ShadowToast.getTextOfLatestToast());
        assertNull(started());
        home.onBackPressed();
        assertTrue(started().hasCategory(Intent.CATEGORY_HOME));
    }
}
