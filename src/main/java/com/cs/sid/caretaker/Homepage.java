/*
 * Main screen shown after sign-in. It reads the user's name and phone from the "uuid" preferences
 * and shows them in the navigation drawer header. Its buttons open the booking screens, passing a
 * "Service" string and the phone where needed. The drawer menu leads to order history, wallet,
 * feedback and contact, and handles logout, which clears the stored identity and returns to
 * LoginPage. Back presses close the drawer first, then need a second press within two seconds to
 * leave for the home screen.
 */
package com.cs.sid.caretaker;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.cs.sid.caretaker.common.Common;

/**
 * Registers itself as the drawer's item listener in onCreate, so onNavigationItemSelected receives
 * every menu tap.
 */
public class Homepage extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener{
    Button bwash;
    Button service;
    Button part;
    Button lubricants;
    Button offer;
    Button breakdownservice;

    SharedPreferences preferences;
    SharedPreferences.Editor editor;

    TextView nameView,phoneView;
    /**
     * Both come from preferences and default to "" when nothing was saved.
     */
    String user,phone;

    /**
     * Counts recent back presses; it is only ever 0 or 1 and is reset by a delayed Handler task.
     */
    int counter =0;
    /**
     * getSystemService(Class), used in this method, exists only from API 23, which is why the
     * method is limited to Marshmallow and up.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_homepage);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        bwash = findViewById(R.id.wash);
        service = findViewById(R.id.booking);
        offer = findViewById(R.id.offer);
        NotificationManager notificationManager =
                getSystemService(NotificationManager.class);

        lubricants = findViewById(R.id.lubricant);
        breakdownservice= findViewById(R.id.breakdown);
        part = findViewById(R.id.parts);

        getIntent();
        /** get user info saved at login*/

        preferences = getSharedPreferences("uuid", Context.MODE_PRIVATE);
        editor = preferences.edit();
        user = preferences.getString("name","");
        phone = preferences.getString("phone","");

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // The toggle links the toolbar's menu icon to the drawer; syncState makes the icon match
        // the drawer's current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);

        // Header index 0 is the first header of the navigation view, which holds the name and
        // phone labels.
        View headerview = navigationView.getHeaderView(0);
        phoneView = headerview.findViewById(R.id.numberofuser);
        nameView = headerview.findViewById(R.id.loginsuername);
        phoneView.setText(phone);
        nameView.setText(user);

        navigationView.setNavigationItemSelectedListener(this);

        bwash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Wash, general service and breakdown all open ModelActivity and differ only in
                // the "Service" string, which HistoryOfOrder later matches to lay out each order
                // row.
                Intent intent = new Intent(Homepage.this,ModelActivity.class);
                intent.putExtra("Service","Bike wash");
                intent.putExtra("phone",phone);
                startActivity(intent);

            }
        });
        lubricants.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Homepage.this,LubricantActivity.class);
                // The lubricant screen gets a fixed "Lubricant" marker plus the phone; the parts
                // and offers screens below get no extras.
                intent.putExtra("Lubricant","Lubricant");
                intent.putExtra("phone",phone);
                startActivity(intent);
            }
        });
        service.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Homepage.this,ModelActivity.class);
                intent.putExtra("Service","General Service");
                intent.putExtra("phone",phone);
                startActivity(intent);
            }
        });

        part.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent partsintent = new Intent(Homepage.this, PartsAccActivity.class);
                startActivity(partsintent);

            }
        });

        offer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent offersintent=new Intent(Homepage.this,OffersActivity.class);
                startActivity(offersintent);
            }
        });
        breakdownservice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent breakdowm=new Intent(Homepage.this,ModelActivity.class);
                breakdowm.putExtra("Service","Breakdown Services");
                breakdowm.putExtra("phone",phone);

                startActivity(breakdowm);
            }
        });
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // An open drawer absorbs the back press, and that press does not count toward exiting.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            // A second press within the window launches the device home screen instead of
            // finishing this activity, then resets the counter.
            if (counter == 1) {
                Intent startMain = new Intent(Intent.ACTION_MAIN);
                startMain.addCategory(Intent.CATEGORY_HOME);
                startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(startMain);
                counter = 0;
            } else {
                Toast.makeText(this, "Press Once again to exit !", Toast.LENGTH_SHORT).show();
                // The first press arms the exit; after 2000 ms the Handler sets counter back to 0,
                // so two presses 3 s apart each show the toast again.
                counter++;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        counter = 0;
                    }
                }, 2000);
            }

        }
    }



    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {

        int id = item.getItemId();

        if (id == R.id.history) {
            // No extras are needed because HistoryOfOrder reads the phone from the same
            // preferences.
            Intent startIntent = new Intent(Homepage.this, HistoryOfOrder.class);
            startActivity(startIntent);
        } else if (id == R.id.wallet) {
            Intent walletintent = new Intent(Homepage.this, WalletActivity.class);
            walletintent.putExtra("user", user);
            walletintent.putExtra("phone", phone);
            startActivity(walletintent);
        } else if (id == R.id.complaint) {
            Intent feedback = new Intent(Homepage.this, Feedback.class);
            // Feedback expects the phone under the key "phoneid", not "phone".
            feedback.putExtra("phoneid", phone);
            startActivity(feedback);
        } else if (id == R.id.contact) {
            Intent contactintent = new Intent(Homepage.this, Contactus.class);
            startActivity(contactintent);
        } else if (id == R.id.logout) {
            Intent logoutintent = new Intent(Homepage.this, LoginPage.class);
            // The points kept in Common are saved under "point" before the identity keys are
            // removed; removing "uid" is what makes LoginPage show the sign-in form again instead
            // of jumping straight back here.
            editor.putString("point", Common.points).commit();

            editor.remove("name");
            editor.remove("phone");
            editor.remove("uid");
            editor.commit();

            startActivity(logoutintent);
            finish();
            // Returns before closing the drawer, since this activity is already finishing.
            return true;
        }
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

}
