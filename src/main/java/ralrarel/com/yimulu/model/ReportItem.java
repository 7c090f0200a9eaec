/*
 * Plain holder for one order record: name, amount, phone number, payment method, order date as a
 * string map, and a status flag, each read and written through getters and setters.
 */
package ralrarel.com.yimulu.model;

import java.util.Map;

public class ReportItem {
    private String name;
    private String amount;
    private String phoneNumber;
    private String paymentMethod;
    private Map<String, String> orderDate;
    private boolean status;

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setOrderDate(Map<String, String> orderDate) {
        this.orderDate = orderDate;
    }

    /**
     * Takes a raw Map for the order date and does not set amount, which stays null until setAmount
     * is called.
     */
    public ReportItem(String name, String phoneNumber, String paymentMethod, Map orderDate, boolean status) {
        this.name = name;
        this.phoneNumber = phoneNumber;
        this.paymentMethod = paymentMethod;
        this.orderDate = orderDate;
        this.status = status;
    }

    /**
     * Leaves every field at its default: null for the references, false for status.
     */
    public ReportItem() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getPaymentMethod() {
        return paymentMethod;
    }

    public void setPaymentMethod(String paymentMethod) {
        this.paymentMethod = paymentMethod;
    }

    /**
     * Returns the map with its type parameters dropped.
     */
    public Map getOrderDate() {
        return orderDate;
    }

    public boolean isStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }
}
