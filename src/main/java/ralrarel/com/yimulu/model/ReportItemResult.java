/*
 * Plain holder for one transaction read back from the database: Firebase's getValue builds it with
 * the no-argument constructor and fills it through the setters, as PaymentTest does after an order
 * is placed. The six-argument constructor sets everything except key.
 */
package ralrarel.com.yimulu.model;

/**
 * A transaction as read back from Transactions/<key>, its order date the server time in epoch
 * milliseconds.
 */
public class ReportItemResult {
    private String name;
    private String phoneNumber;
    private String paymentMethod;
    /**
     * Kept as text, exactly as typed into the amount field, e.g. "50".
     */
    private String amount;
    private long orderDate;
    /**
     * False while an order is pending; PaymentPage writes false, and AdminTest expects true once
     * the admin verifies it.
     */
    private boolean status;
    /**
     * Set by neither constructor, so it stays null until setKey is called with the node's key.
     */
    private String key;

    public ReportItemResult(String name, String phoneNumber, String paymentMethod, String amount, long orderDate, boolean status) {
        this.name = name;
        this.phoneNumber = phoneNumber;
        this.paymentMethod = paymentMethod;
        this.amount = amount;
        this.orderDate = orderDate;
        this.status = status;
    }

    public ReportItemResult() {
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

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public long getOrderDate() {
        return orderDate;
    }

    public void setOrderDate(long orderDate) {
        this.orderDate = orderDate;
    }

    public boolean isStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }
}
