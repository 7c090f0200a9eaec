/*
 * Adds a registration time, a state and a parent to User. Verify reads it from Users by phone
 * number through the no-argument constructor and setters, and writes a new one in state Trial
 * stamped with System.currentTimeMillis(). Neither constructor sets parent.
 */
package ralrarel.com.yimulu.model;

/**
 * A user's record under Users/<parent>: registration date in epoch milliseconds and state Trial,
 * Active or Deactivated.
 */
public class UserData extends User {
    private long registrationDate;
    private String state;
    private String parent;

    public UserData(String user_id, String phoneNumber, long registrationDate, String state) {
        super(user_id, phoneNumber);
        this.registrationDate = registrationDate;
        this.state = state;
    }

    public UserData() {
    }

    public long getRegistrationDate() {
        return registrationDate;
    }

    public void setRegistrationDate(long registrationDate) {
        this.registrationDate = registrationDate;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getParent() {
        return parent;
    }

    public void setParent(String parent) {
        this.parent = parent;
    }
}
