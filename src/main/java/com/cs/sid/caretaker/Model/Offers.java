package com.cs.sid.caretaker.Model;

/** A user's wallet record, stored under Wallet/<phone>. */
public class Offers {
    private String name;
    private String point;
    private String phone;

    /**
     * Points are kept as text, e.g. "0" for a new wallet.
     */
    public Offers(String name, String point, String phone) {
        this.name = name;
        this.point = point;
        this.phone = phone;
    }
}
