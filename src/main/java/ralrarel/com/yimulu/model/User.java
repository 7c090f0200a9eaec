/*
 * Pairs a user's database key with their phone number; Verify turns one into JSON with Gson for
 * MainActivity, so the field names user_id and phoneNumber become the JSON keys.
 */
package ralrarel.com.yimulu.model;

public class User {
    private String user_id;
    private String phoneNumber;

    public User(String user_id, String phoneNumber) {
        this.user_id = user_id;
        this.phoneNumber = phoneNumber;
    }

    public User() {
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }
}
