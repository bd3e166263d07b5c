/*
 * Robolectric tests of the order history screen, run against a local database server. Each test
 * starts a fresh server, saves the user's phone in the uuid preferences, seeds History, opens
 * HistoryOfOrder and reads its rows. text() reports a hidden view as gone, so one assertion checks
 * both visibility and text. The tests cover filtering by owner, row order, the fields each order
 * type shows, the pay and remove taps, rebinding a reused holder, an order of another service
 * type, and being offline.
 */
package com.cs.sid.caretaker;

import static com.cs.sid.caretaker.LocalDatabase.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cs.sid.caretaker.ViewHolder.HistoryViewHolder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HistoryOfOrderTest {
    /**
     * The opening of an order owned by the phone saved in setUp; each seeded order appends its
     * registration number right after this fragment.
     */
    private static final String MINE = "\"phoneNumber\":\"+919876543210\",\"registrationNumber\":";
    private LocalDatabase database;

    @Before
    public void setUp() throws Exception {
        database = new LocalDatabase();
        // The screen picks orders by this stored phone, and commit writes synchronously, so the
        // value is in place before the activity is built.
        RuntimeEnvironment.getApplication().getSharedPreferences("uuid", Context.MODE_PRIVATE)
                .edit().putString("phone", "+919876543210").commit();
    }

    @After
    public void tearDown() {
        // Stops this test's server thread; each test starts its own on a free port.
        database.server.stop();
    }

    private static String text(View order, int id) {
        TextView view = order.findViewById(id);
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : "gone";
    }

    @Test
    public void listsTheUsersOrdersNewestFirst() throws Exception {
        // Five orders under keys 1 to 5. Four belong to the user, one of each shape: wash, self
        // delivery, pickup and breakdown. Key 5 has another phone and must not appear.
        database.put("History", "{"
                + "\"1\":{" + MINE + "\"KA01\",\"serviceType\":\"Bike wash\",\"washService\":\"Foam\",\"time\":\"10-11\",\"price\":\"Payment Done\"},"
                + "\"2\":{" + MINE + "\"KA02\",\"serviceType\":\"General Service\",\"typofdelivery\":\"By Yourself\",\"typeofOil\":\"Castrol\",\"price\":\"500\"},"
                + "\"3\":{" + MINE + "\"KA03\",\"serviceType\":\"General Service\",\"typofdelivery\":\"Free Pickup and Drop\",\"pickupaddress\":\"MG Road\",\"price\":\"600\"},"
                + "\"4\":{" + MINE + "\"KA04\",\"serviceType\":\"Breakdown Services\",\"typeofService\":\"Puncture\",\"price\":\"200\"},"
                + "\"5\":{\"phoneNumber\":\"+911111111111\",\"registrationNumber\":\"XX99\",\"serviceType\":\"Bike wash\",\"price\":\"1\"}}");
        HistoryOfOrder history = Robolectric.buildActivity(HistoryOfOrder.class).setup().get();
        ViewGroup list = history.findViewById(R.id.recycler_history);
        // Rows appear only after the database replies, so the main looper is run until the first
        // row is laid out.
        waitFor(() -> list.getChildCount() > 0);

        // Four rows shows that order 5 was left out. Key 4 in row 0 and key 1 in row 3 show that
        // the list runs from the last key back to the first.
        assertEquals(4, list.getChildCount());
        View breakdown = list.getChildAt(0);
        assertEquals("Registration Number : KA04", text(breakdown, R.id.RegistrationNumber));
        // A breakdown order shows its typeofService in the TypeOfDelivery view, under its own
        // label.
        assertEquals("Type Of Service: Puncture", text(breakdown, R.id.TypeOfDelivery));
        assertEquals("gone", text(breakdown, R.id.TimeSlot));
        View pickup = list.getChildAt(1);
        assertEquals("Pickup Address: MG Road", text(pickup, R.id.Address));
        assertEquals("Type Of Delivery: Free Pickup and Drop", text(pickup, R.id.TypeOfDelivery));
        View yourself = list.getChildAt(2);
        assertEquals("gone", text(yourself, R.id.Address));
        assertEquals("Oil Name : Castrol", text(yourself, R.id.TypeofOil));
        View wash = list.getChildAt(3);
        assertEquals("Type Of Wash: Foam", text(wash, R.id.TypeOfWash));
        assertEquals("gone", text(wash, R.id.TypeofOil));
        // Order 1's price is the text Payment Done, and its row hides both pay and paytext; order
        // 2 has an amount and keeps pay visible.
        assertEquals(View.GONE, wash.findViewById(R.id.pay).getVisibility());
        assertEquals("gone", text(wash, R.id.paytext));
        assertEquals(View.VISIBLE, yourself.findViewById(R.id.pay).getVisibility());

        yourself.findViewById(R.id.pay).performClick();
        // The toast carries the tapped row's registration number, which shows the listener
        // resolved position 2 to the KA02 order.
        assertEquals("KA02", ShadowToast.getTextOfLatestToast());
        wash.findViewById(R.id.removedata).performClick();
        assertEquals("Contact Admin..", ShadowToast.getTextOfLatestToast());

        // One holder is bound to the breakdown row and then to the pickup row. Address and pay,
        // hidden for position 0, must be visible again after binding position 2, so each bind has
        // to reset visibility, not just set text.
        HistoryViewHolder row = history.adapter.onCreateViewHolder(list, 0);
        history.adapter.onBindViewHolder(row, 0);
        history.adapter.onBindViewHolder(row, 2);
        assertEquals("Pickup Address: MG Road", text(row.itemView, R.id.Address));
        assertEquals(View.VISIBLE, row.pay.getVisibility());
    }

    @Test
    public void otherServicesAskForABooking() throws Exception {
        // A lone order whose service type is none of those seeded above; the screen answers with a
        // toast instead of rows.
        database.put("History/1", "{" + MINE + "\"KA05\",\"serviceType\":\"Painting\",\"price\":\"900\"}");
        Robolectric.buildActivity(HistoryOfOrder.class).setup();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Please Book any service", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void offlineAsksForAConnection() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With a null active network, Common.isConnectedToInternet returns false, so the toast
        // appears during setup with no database reply to wait for.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Robolectric.buildActivity(HistoryOfOrder.class).setup();
        assertEquals("Please check your connection", ShadowToast.getTextOfLatestToast());
    }
}
