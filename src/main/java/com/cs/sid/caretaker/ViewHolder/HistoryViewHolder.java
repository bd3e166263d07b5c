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

    private ClickListener itemClickListener;

    public HistoryViewHolder(View itemView) {
        super(itemView);
        RegistrationNumber = (TextView) itemView.findViewById(R.id.RegistrationNumber);
        KmsDone = (TextView) itemView.findViewById(R.id.KmsDone);
        ServiceType = (TextView) itemView.findViewById(R.id.ServiceType);
        CompanyName = (TextView) itemView.findViewById(R.id.CompanyName);
        ModelName = (TextView) itemView.findViewById(R.id.ModelName);
        Date = (TextView) itemView.findViewById(R.id.Date);
        TypeOfWash = (TextView) itemView.findViewById(R.id.TypeOfWash);
        TimeSlot = (TextView) itemView.findViewById(R.id.TimeSlot);
        Address = (TextView) itemView.findViewById(R.id.Address);
        TypeofOil = (TextView) itemView.findViewById(R.id.TypeofOil);
        TypeOfDelivery = (TextView) itemView.findViewById(R.id.TypeOfDelivery);
        totalprice = (TextView) itemView.findViewById(R.id.totalprice);
        paytext = (TextView) itemView.findViewById(R.id.paytext);
        removedata = (ImageView) itemView.findViewById(R.id.removedata);
        pay = (Button) itemView.findViewById(R.id.pay);
        pay.setOnClickListener(this);
    }

    public void setItemClickListener(ClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public void onClick(View view) {
        if (itemClickListener != null) {
            itemClickListener.Paymentclicklistener(view, getAdapterPosition());
        }
    }
}
