/*
 * Callbacks a row fires, each with the tapped view and its adapter position.
 */
package com.cs.sid.caretaker.Interface;

import android.view.View;

public interface ClickListener {
    void Paymentclicklistener(View view, int position);

    void WalletPaymentclicklistener(View view, int position);

    void Cancelclicklistener(View view, int position);
}
