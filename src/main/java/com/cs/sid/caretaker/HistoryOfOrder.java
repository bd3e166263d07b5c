/*
 * Shows the signed-in user's past orders as a scrolling list read from the "History" node of the
 * Firebase Realtime Database. Only entries whose phoneNumber child equals the phone saved in the
 * "uuid" preferences are shown. onCreate sets up the list and reads that phone. It calls
 * loadOrderHistory only when the phone is non-empty and the device reports a connection.
 * loadOrderHistory binds a FirebaseRecyclerAdapter that fills each row according to the order's
 * service type, and onDestroy releases that adapter.
 */
package com.cs.sid.caretaker;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.cs.sid.caretaker.Interface.ClickListener;
import com.cs.sid.caretaker.Model.History;
import com.cs.sid.caretaker.ViewHolder.HistoryViewHolder;
import com.cs.sid.caretaker.common.Common;
import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

public class HistoryOfOrder extends AppCompatActivity {
    FirebaseDatabase database;
    DatabaseReference HistoryList;
    ImageView cancelimg;

    /**
     * Stays null until loadOrderHistory runs, which is why onDestroy checks it before cleanup.
     */
    FirebaseRecyclerAdapter<History,HistoryViewHolder> adapter;

    /**
     * Starts empty, so if no phone was saved the history query is never built.
     */
    String Phone = "";
    RecyclerView recyclerView;

    LinearLayoutManager linearLayoutManager;
    RecyclerView.LayoutManager layoutManager;

    SharedPreferences preferences;
    SharedPreferences.Editor editor;

    History historypay;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_of_order);

        //Firebase
        database = FirebaseDatabase.getInstance();
        HistoryList = database.getReference("History");

        //Init

        recyclerView = findViewById(R.id.recycler_history);
        recyclerView.setHasFixedSize(true);
        cancelimg = findViewById(R.id.canceldata);
        layoutManager = new LinearLayoutManager(this);

        // Newest orders first
        linearLayoutManager = new LinearLayoutManager(this);
        // With a reversed layout, the adapter's last item is drawn at the top; stackFromEnd
        // anchors the list to that end, so the screen opens on it rather than on the oldest entry.
        linearLayoutManager.setReverseLayout(true);
        linearLayoutManager.setStackFromEnd(true);
        recyclerView.setLayoutManager(linearLayoutManager);
        // Same "uuid" preferences file that LoginPage writes uid, name and phone into after
        // sign-in.
        preferences = getSharedPreferences("uuid", Context.MODE_PRIVATE);
        editor = preferences.edit();

        if(getIntent()!=null){
            getIntent();

            // Defaults to "" when nothing was saved, which leads to the empty-phone branch below.
            Phone = preferences.getString("phone","");

        }
        // With an empty phone the RecyclerView gets no adapter, so the screen stays blank and no
        // message is shown.
        if(!Phone.isEmpty()&&Phone!=null){
            // Without a connection the user only sees a toast; the list is not loaded later on its
            // own.
            if(Common.isConnectedToInternet(getBaseContext())) {
                loadOrderHistory();
            }
            else{
                Toast.makeText(this, "Please check your connection", Toast.LENGTH_SHORT).show();
                return;
            }

        }
    }

    private void loadOrderHistory() {
        // The query sorts History by phoneNumber and keeps only this user's entries. Each child is
        // deserialized into a History object and bound to a history_design row through
        // HistoryViewHolder, and the adapter keeps listening, so later changes redraw the rows.
        adapter = new FirebaseRecyclerAdapter<History,HistoryViewHolder>(History.class,R.layout.history_design,HistoryViewHolder.class,HistoryList.orderByChild("phoneNumber").equalTo(Phone)) {
            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
            @Override
            protected void populateViewHolder(HistoryViewHolder viewHolder, final History model, int position) {
                // Overwritten on every bind, so it holds whichever row was bound last, not a row
                // the user picked.
                historypay = model;
                // a recycled row may hold views hidden for another order
                viewHolder.TypeOfWash.setVisibility(View.VISIBLE);
                viewHolder.TimeSlot.setVisibility(View.VISIBLE);
                viewHolder.Address.setVisibility(View.VISIBLE);
                viewHolder.TypeofOil.setVisibility(View.VISIBLE);
                viewHolder.TypeOfDelivery.setVisibility(View.VISIBLE);
                // pay and paytext are reset here too, because paid orders hide them further down.
                viewHolder.pay.setVisibility(View.VISIBLE);
                viewHolder.paytext.setVisibility(View.VISIBLE);
                // Orders cannot be removed from the app; the row's remove control only shows a
                // toast.
                viewHolder.removedata.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Toast.makeText(HistoryOfOrder.this, "Contact Admin..", Toast.LENGTH_LONG).show();
                    }
                });


                // The branch is chosen by the exact service-type string, the same strings Homepage
                // sends as the "Service" extra; each branch shows or hides the optional views to
                // suit that order type.
                if (model.getServiceType().equals("Bike wash"))
                {
                    viewHolder.RegistrationNumber.setText("Registration Number : "+model.getRegistrationNumber());
                    viewHolder.KmsDone.setText("Current KMS : "+model.getKmsDone());
                    viewHolder.ServiceType.setText("Service type: "+model.getServiceType());
                    viewHolder.CompanyName.setText("Company name: "+model.getCompanyName());
                    viewHolder.ModelName.setText("Model name: "+model.getModelName());
                    viewHolder.Date.setText("Date: "+model.getDate());
                    viewHolder.TypeOfWash.setText("Type Of Wash: "+model.getWashService());
                    viewHolder.TimeSlot.setText("Time Slot: "+model.getTime());
                    // A bike wash has no address, oil or delivery type, so those views are hidden.
                    viewHolder.Address.setVisibility(View.GONE);
                    viewHolder.TypeofOil.setVisibility(View.GONE);
                    viewHolder.TypeOfDelivery.setVisibility(View.GONE);
                    viewHolder.totalprice.setText("Total Payment: "+model.getPrice());
                    // The price field also carries payment status: when it reads "Payment Done",
                    // the pay button and its label are hidden and totalprice shows "Total Payment:
                    // Payment Done".
                    if (model.getPrice().equals("Payment Done"))
                    {
                        viewHolder.pay.setVisibility(View.GONE);
                        viewHolder.paytext.setVisibility(View.GONE);
                    }
                }
                else if (model.getServiceType().equals("General Service"))
                {
                    // General Service orders differ by delivery type: "By Yourself" needs no
                    // pickup, so the time slot and address are hidden.
                    if (model.getTypofdelivery().equals("By Yourself"))
                    {
                        viewHolder.RegistrationNumber.setText("Registration Number : "+model.getRegistrationNumber());
                        viewHolder.KmsDone.setText("Current KMS : "+model.getKmsDone());
                        viewHolder.ServiceType.setText("Service type: "+model.getServiceType());
                        viewHolder.CompanyName.setText("Company name: "+model.getCompanyName());
                        viewHolder.ModelName.setText("Model name: "+model.getModelName());
                        viewHolder.Date.setText("Date: "+model.getDate());
                        viewHolder.TypeOfWash.setVisibility(View.GONE);
                        viewHolder.TimeSlot.setVisibility(View.GONE);
                        viewHolder.Address.setVisibility(View.GONE);
                        viewHolder.TypeOfDelivery.setText("Type Of Delivery: "+model.getTypofdelivery());
                        viewHolder.TypeofOil.setText("Oil Name : "+model.getTypeofOil());
                        viewHolder.totalprice.setText("Total Payment: "+model.getPrice());
                        if (model.getPrice().equals("Payment Done"))
                        {
                            viewHolder.pay.setVisibility(View.GONE);
                            viewHolder.paytext.setVisibility(View.GONE);
                        }
                    }
                    else if (model.getTypofdelivery().equals("Free Pickup and Drop"))
                    {
                        viewHolder.RegistrationNumber.setText("Registration Number : "+model.getRegistrationNumber());
                        viewHolder.KmsDone.setText("Current KMS : "+model.getKmsDone());
                        viewHolder.ServiceType.setText("Service type: "+model.getServiceType());
                        viewHolder.CompanyName.setText("Company name: "+model.getCompanyName());
                        viewHolder.ModelName.setText("Model name: "+model.getModelName());
                        viewHolder.Date.setText("Date: "+model.getDate());
                        viewHolder.TypeOfWash.setVisibility(View.GONE);
                        viewHolder.TimeSlot.setText("Time Slot: "+model.getTime());
                        viewHolder.Address.setText("Pickup Address: "+model.getPickupaddress());
                        viewHolder.TypeOfDelivery.setText("Type Of Delivery: "+model.getTypofdelivery());
                        viewHolder.TypeofOil.setText("Oil Name : "+model.getTypeofOil());
                        viewHolder.totalprice.setText("Total Payment: "+model.getPrice());
                        if (model.getPrice().equals("Payment Done"))
                        {
                            viewHolder.pay.setVisibility(View.GONE);
                            viewHolder.paytext.setVisibility(View.GONE);
                        }
                    }
                }
                else if (model.getServiceType().equals("Breakdown Services"))
                {
                    viewHolder.RegistrationNumber.setText("Registration Number : "+model.getRegistrationNumber());
                    viewHolder.KmsDone.setText("Current KMS : "+model.getKmsDone());
                    viewHolder.ServiceType.setText("Service type: "+model.getServiceType());
                    viewHolder.CompanyName.setText("Company name: "+model.getCompanyName());
                    viewHolder.ModelName.setText("Model name: "+model.getModelName());
                    viewHolder.TypeOfDelivery.setText("Type Of Service: "+model.getTypeofService());
                    viewHolder.Date.setText("Date: "+model.getDate());
                    viewHolder.TypeOfWash.setVisibility(View.GONE);
                    viewHolder.TimeSlot.setVisibility(View.GONE);
                    viewHolder.Address.setVisibility(View.GONE);
                    viewHolder.TypeofOil.setVisibility(View.GONE);
                    viewHolder.totalprice.setText("Total Payment: "+model.getPrice());

                }
                else {
                    // Shown once for every bound row whose service type matches none of the
                    // branches.
                    Toast.makeText(HistoryOfOrder.this, "Please Book any service", Toast.LENGTH_LONG).show();
                }

                // A fresh listener is set on each bind, so the captured model always belongs to
                // the current row; only the payment callback acts (it toasts the registration
                // number), and the position argument is not used.
                viewHolder.setItemClickListener(new ClickListener() {
                    @Override
                    public void Paymentclicklistener(View view, int position) {

                        Toast.makeText(HistoryOfOrder.this, model.getRegistrationNumber(), Toast.LENGTH_SHORT).show();

                    }

                    @Override
                    public void WalletPaymentclicklistener(View view, int position) {

                    }

                    @Override
                    public void Cancelclicklistener(View view, int position) {

                    }
                });
            }
        };
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The adapter is null when loading was skipped (no phone or offline); cleanup detaches the
        // adapter's Firebase listeners.
        if (adapter != null) {
            adapter.cleanup();
        }
    }
}
