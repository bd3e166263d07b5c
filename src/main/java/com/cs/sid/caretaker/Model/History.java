/*
 * Carries one order's details as strings, read through getters; nothing in the class sets a field,
 * so an object built with the empty constructor returns null from every getter until the fields
 * are filled from outside.
 */
package com.cs.sid.caretaker.Model;

/** One order, stored under History. */
public class History {
    private String serviceType;
    private String registrationNumber;
    private String kmsDone;
    private String companyName;
    private String modelName;
    private String date;
    private String washService;
    private String time;
    /**
     * The test data stores either an amount here or the text Payment Done, and a row whose price
     * is that text is shown without its pay button.
     */
    private String price;
    /**
     * The field names match the stored key spellings used in the test data, such as typofdelivery
     * and typeofOil, so renaming a field breaks that match.
     */
    private String typofdelivery;
    private String typeofOil;
    private String pickupaddress;
    private String typeofService;
    private String phoneNumber;

    public History() {
    }

    public String getServiceType() {
        return serviceType;
    }

    public String getRegistrationNumber() {
        return registrationNumber;
    }

    public String getKmsDone() {
        return kmsDone;
    }

    public String getCompanyName() {
        return companyName;
    }

    public String getModelName() {
        return modelName;
    }

    public String getDate() {
        return date;
    }

    public String getWashService() {
        return washService;
    }

    public String getTime() {
        return time;
    }

    public String getPrice() {
        return price;
    }

    public String getTypofdelivery() {
        return typofdelivery;
    }

    public String getTypeofOil() {
        return typeofOil;
    }

    public String getPickupaddress() {
        return pickupaddress;
    }

    public String getTypeofService() {
        return typeofService;
    }
}
