/*
 * Wraps a single customer phone string that is never null: it starts empty, and the setter turns
 * null into "".
 */
package com.valrador.model;

public class CustomerPhone {

    private String customerPhone;

    public CustomerPhone(){
        super();
        customerPhone = "";
    }

    public String getCustomerPhone() { return customerPhone; }

    public void setCustomerPhone(String customerPhone) {
        if (customerPhone == null)
            this.customerPhone = "";
        else
            this.customerPhone = customerPhone;
    }
}
