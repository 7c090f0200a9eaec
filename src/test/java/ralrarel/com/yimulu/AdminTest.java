/*
 * Robolectric tests of the admin's side, run against FirebaseDatabase.getInstance(), whose data
 * clearData deletes before each test. Helpers seed orders straight into Transactions, log in
 * through the form, and force a RecyclerView through measure and layout so that its view holders
 * exist to be read and clicked. The verification test and the users test walk the whole path: a
 * user's main screen, the report menu, login, then Dashbord or DashbordUsers.
 */
package ralrarel.com.yimulu;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

import ralrarel.com.yimulu.Service.MyFirebaseMessagingService;
import ralrarel.com.yimulu.model.ReportItem;
import ralrarel.com.yimulu.model.UserData;
import ralrarel.com.yimulu.view.Dashbord;
import ralrarel.com.yimulu.view.DashbordUsers;
import ralrarel.com.yimulu.view.LoginActivity;
import ralrarel.com.yimulu.view.MainActivity;
import ralrarel.com.yimulu.view.SettingsAdmin;
import ralrarel.com.yimulu.view.Verify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The admin's side: login, the transactions and users dashboards, the admin PIN, push messages. */
@RunWith(RobolectricTestRunner.class)
public class AdminTest {
    /**
     * Application context, used to read the "appdata" SharedPreferences that hold the admin pin.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void clearData() {
        // Writing null at the root deletes everything, so each test starts with no users and no
        // transactions.
        FirebaseDatabase.getInstance().getReference().setValue(null);
        // Verifying an order dials, so the call permission is granted up front.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
    }

    private static void login(LoginActivity login, String email, String password) {
        ((EditText) login.findViewById(R.id.email)).setText(email);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.login).performClick();
        // Start.idle follows the click because the sign-in result arrives through a callback, not
        // inside performClick.
        Start.idle();
    }

    /**
     * Goes the whole way a user would: opening the main screen for 0911223344 also creates that
     * number's account, then the report menu and a successful login open the dashboard.
     */
    private static Dashbord dashboard() throws Exception {
        MainActivity main = Start.mainScreen("0911223344");
        shadowOf(main).clickMenuItem(R.id.action_report);
        login(Start.next(LoginActivity.class), "admin@example.com", "secret");
        return Start.next(Dashbord.class);
    }

    /** The text of a column in a row of the table, row 0 being its header. */
    private static TextView cell(RecyclerView table, int row, int column) {
        // Without measure and layout no view holders exist; a 1000 by 2000 area is tall enough for
        // the few rows these tests read, and a row that is not laid out gives null here.
        table.measure(0, 0);
        table.layout(0, 0, 1000, 2000);
        return table.findViewHolderForAdapterPosition(row).itemView.findViewById(column);
    }

    /** Scrolls a short table down and back a step at a time, so that its header and rows swap views. */
    private static void scrollDownAndUp(RecyclerView table, int column) {
        // With no view cache, rows scrolled out go to the recycled pool and are rebound, so header
        // views and row views get reused for each other.
        table.setItemViewCacheSize(0);
        table.measure(0, 0);
        // Only 20 pixels tall, so a row or two fit at a time and scrolling has to recycle.
        table.layout(0, 0, 1000, 20);
        for (int step : new int[]{10, -10}) {
            for (int i = 0; i < 30; i++) {
                table.scrollBy(0, step);
                for (int child = 0; child < table.getChildCount(); child++) {
                    View row = table.getChildAt(child);
                    boolean header = table.getChildAdapterPosition(row) == 0;
                    // Rule for every bound view: the header's text is white and a row's is not,
                    // and only rows have a status click listener, so rebinding must reset both.
                    assertEquals(header, ((TextView) row.findViewById(column)).getCurrentTextColor() == Color.WHITE);
                    assertEquals(!header, row.findViewById(R.id.txtStatus).hasOnClickListeners());
                }
            }
        }
    }

    private static void order(String name, String phone, String amount) {
        // Writes the same shape PaymentPage writes for an order: pending, method CBE, server
        // timestamp.
        ReportItem item = new ReportItem(name, phone, "CBE", ServerValue.TIMESTAMP, false);
        item.setAmount(amount);
        FirebaseDatabase.getInstance().getReference("Transactions").push().setValue(item);
    }

    @Test
    public void reportMenuLogsTheAdminIntoTheDashboard() throws Exception {
        MainActivity main = Start.mainScreen("0911223344");
        shadowOf(main).clickMenuItem(R.id.action_report);
        LoginActivity login = Start.next(LoginActivity.class);
        // An empty field stops at the toast; a malformed email reaches Firebase, whose message is
        // shown, and nothing starts.
        login(login, "", "");
        assertEquals("Both fields are required", ShadowToast.getTextOfLatestToast());
        login(login, "admin", "secret");
        assertEquals("The email address is badly formatted.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
        login(login, "admin@example.com", "secret");
        Dashbord dashbord = Start.next(Dashbord.class);

        // The dashboard's menu leads to the users list and to the admin settings.
        shadowOf(dashbord).clickMenuItem(R.id.action_users);
        Start.next(DashbordUsers.class);
        shadowOf(dashbord).clickMenuItem(R.id.action_settings);
        Start.next(SettingsAdmin.class);
    }

    @Test
    public void verifyingAPendingOrderWritesItAndDialsWithTheAdminPin() throws Exception {
        order("Abebe", "0911000001", "20");
        order("Sara", "0922000002", "50");
        Dashbord first = dashboard();
        shadowOf(first).clickMenuItem(R.id.action_settings);
        ((EditText) Start.next(SettingsAdmin.class).findViewById(R.id.pin)).setText("4321");
        // Typing alone stores nothing yet, as the empty pref shows; by the time the order is
        // verified below, the dialled code carries 4321.
        assertEquals("", app.getSharedPreferences("appdata", 0).getString("pin", ""));

        Dashbord dashbord = dashboard();
        RecyclerView table = dashbord.findViewById(R.id.item_list);
        // Row 0 is the header; Sara's order, placed last, heads the rows, so the newest comes
        // first.
        assertEquals("Name", cell(table, 0, R.id.txtName).getText().toString());
        assertEquals("Sara", cell(table, 1, R.id.txtName).getText().toString());
        ((SearchView) dashbord.findViewById(R.id.searchView)).setQuery("0911", false);
        // The count includes the header, so 2 means one matching order, Abebe's.
        assertEquals(2, table.getAdapter().getItemCount());
        TextView status = cell(table, 1, R.id.txtStatus);
        assertEquals("Pending", status.getText().toString());

        status.performClick();
        Start.confirm();
        // Confirming dials a code built from the order's phone, its amount and the admin pin.
        assertEquals("*922*1*0911000001*20*4321*1#", Start.dialled());
        // Push keys sort by creation, so the first child is Abebe's earlier order, as the name
        // check confirms.
        String key = Start.read("Transactions").getChildren().iterator().next().getKey();
        assertEquals(true, Start.read("Transactions/" + key + "/status").getValue(Boolean.class));
        assertEquals("Abebe", Start.read("Transactions/" + key + "/name").getValue(String.class));
        // Row 2 now holds the verified order, Abebe's, under Sara's newer one, so the list shows
        // both orders again after the write.
        assertEquals("Verified", cell(table, 2, R.id.txtStatus).getText().toString());
        cell(table, 2, R.id.txtStatus).performClick();
        // A verified order cannot be verified twice; clicking its status only shows a toast.
        assertEquals("Transaction Already Verified", ShadowToast.getTextOfLatestToast());
        scrollDownAndUp(table, R.id.txtName);
    }

    @Test
    public void usersListNewestFirstFilterByDateAndToggleState() throws Exception {
        long now = System.currentTimeMillis();
        // User a is on Trial and three days old, and user b is Deactivated and two days old; both
        // are older than the account made on the way in.
        FirebaseDatabase.getInstance().getReference("Users").child("a")
                .setValue(new UserData("a", "0911000001", now - 3 * 24 * 3600 * 1000L, "Trial"));
        FirebaseDatabase.getInstance().getReference("Users").child("b")
                .setValue(new UserData("b", "0911000002", now - 2 * 24 * 3600 * 1000L, "Deactivated"));
        shadowOf(dashboard()).clickMenuItem(R.id.action_users);
        DashbordUsers users = Start.next(DashbordUsers.class);
        RecyclerView table = users.findViewById(R.id.item_list);
        // the admin's own number, verified on the way in, is the newest
        for (int i = 0; i < 100 && !"0911000002".equals(cell(table, 2, R.id.txtPhone).getText().toString()); i++) {
            Thread.sleep(20);
            Start.idle();
        }
        // Rows run by newest registration first: the admin's own number, then b, then a.
        assertEquals("0911223344", cell(table, 1, R.id.txtPhone).getText().toString());
        assertEquals("0911000001", cell(table, 3, R.id.txtPhone).getText().toString());

        ((RadioGroup) users.findViewById(R.id.radioSearchBy)).check(R.id.radioDate);
        // Date search matches the dd/MM/yyyy form of the registration day, taken here in the
        // default time zone.
        String day = new SimpleDateFormat("dd/MM/yyyy").format(new Date(now - 3 * 24 * 3600 * 1000L));
        ((SearchView) users.findViewById(R.id.searchView)).setQuery(day, false);
        assertEquals(2, table.getAdapter().getItemCount());
        cell(table, 1, R.id.txtStatus).performClick();
        Start.confirm();
        // Toggling a Trial user deactivates them.
        assertEquals("Deactivated", Start.read("Users/a/state").getValue(String.class));

        ((SearchView) users.findViewById(R.id.searchView)).setQuery("", false);
        TextView deactivated = cell(table, 2, R.id.txtStatus);
        deactivated.performClick();
        Start.confirm();
        // Toggling a Deactivated user, b once the query is cleared, makes them Active.
        assertEquals("Active", Start.read("Users/b/state").getValue(String.class));
        scrollDownAndUp(table, R.id.txtPhone);

        // A second list screen is set up and then destroyed; a user written afterwards must not
        // change its row count, so the screen stops listening to Users when torn down.
        ActivityController<DashbordUsers> left = Robolectric.buildActivity(DashbordUsers.class).setup();
        left.pause().stop().destroy();
        RecyclerView.Adapter<?> shown = ((RecyclerView) left.get().findViewById(R.id.item_list)).getAdapter();
        int rows = shown.getItemCount();
        FirebaseDatabase.getInstance().getReference("Users/c").setValue(new UserData("c", "0911000003", now, "Trial"));
        Start.idle();
        assertEquals(rows, shown.getItemCount());
    }

    @Test
    public void pushMessageShowsANotification() {
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        Bundle data = new Bundle();
        // The data keys Title and Message become the notification's big title and its text, and
        // tapping the notification opens Verify.
        data.putString("Title", "New order");
        data.putString("Message", "Abebe ordered 20");
        service.onMessageReceived(new RemoteMessage(data));
        Notification shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().get(0);
        assertEquals("New order", shown.extras.getString(Notification.EXTRA_TITLE_BIG));
        assertEquals("Abebe ordered 20", shown.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(Verify.class.getName(), shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
    }
}
