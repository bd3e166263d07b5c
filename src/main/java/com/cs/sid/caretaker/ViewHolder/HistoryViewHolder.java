/*
 * Holds the views of one order row. The constructor looks up each labelled view once, so the
 * adapter can fill them without searching again, and it sends taps on the pay button only to this
 * holder. A pay tap reaches the registered ClickListener as a payment click, with the row's
 * adapter position at the time of the tap. If no listener is set, the tap does nothing.
 */
package com.cs.sid.caretaker.ViewHolder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cs.sid.caretaker.Interface.ClickListener;
import com.cs.sid.caretaker.R;

/** One order in the history, laid out by history_design. */
public class HistoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public TextView RegistrationNumber, KmsDone, ServiceType, CompanyName, ModelName, Date,
            TypeOfWash, TimeSlot, Address, TypeofOil, TypeOfDelivery, totalprice, paytext;
    public ImageView removedata;
    public Button pay;

    /**
     * Null until the adapter calls setItemClickListener, so a tap before that is dropped by the
     * check in onClick.
     */
    private ClickListener itemClickListener;

    public HistoryViewHolder(View itemView) {
        super(itemView);
        RegistrationNumber = itemView.findViewById(R.id.RegistrationNumber);
        KmsDone = itemView.findViewById(R.id.KmsDone);
        ServiceType = itemView.findViewById(R.id.ServiceType);
        CompanyName = itemView.findViewById(R.id.CompanyName);
        ModelName = itemView.findViewById(R.id.ModelName);
        Date = itemView.findViewById(R.id.Date);
        TypeOfWash = itemView.findViewById(R.id.TypeOfWash);
        TimeSlot = itemView.findViewById(R.id.TimeSlot);
        Address = itemView.findViewById(R.id.Address);
        TypeofOil = itemView.findViewById(R.id.TypeofOil);
        TypeOfDelivery = itemView.findViewById(R.id.TypeOfDelivery);
        totalprice = itemView.findViewById(R.id.totalprice);
        paytext = itemView.findViewById(R.id.paytext);
        removedata = itemView.findViewById(R.id.removedata);
        pay = itemView.findViewById(R.id.pay);
        // Only pay is routed through onClick; removedata gets no listener here.
        pay.setOnClickListener(this);
    }

    public void setItemClickListener(ClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public void onClick(View view) {
        if (itemClickListener != null) {
            // The position is read at tap time, so it follows the row after list changes;
            // RecyclerView gives NO_POSITION (-1) while a layout is pending.
            itemClickListener.Paymentclicklistener(view, getAdapterPosition());
        }
    }
}
