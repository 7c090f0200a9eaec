/*
 * Robolectric tests of the user's side, each starting from an emptied database. They cover account
 * creation on the start screen, the main screen's tabs, the trial and state checks that send a
 * user back to Verify, and the settings screen's stored pin, language and privacy page. Accounts
 * are seeded straight into Users with chosen registration dates.
 */
package ralrarel.com.yimulu;

import android.content.Context;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import ralrarel.com.yimulu.model.UserData;
import ralrarel.com.yimulu.view.MainActivity;
import ralrarel.com.yimulu.view.Settings;
import ralrarel.com.yimulu.view.Verify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The user's side: the start, the main screen, the trial check and the settings. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {
    /**
     * One day in milliseconds, 86,400,000; the long literal keeps DAY a long, so 60 * DAY does not
     * overflow int.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;

    @Before
    public void clearData() {
        FirebaseDatabase.getInstance().getReference().setValue(null);
    }

    /**
     * Copies the Users children into a list so tests can count them and index them by position.
     */
    private static List<DataSnapshot> users() {
        List<DataSnapshot> users = new ArrayList<>();
        for (DataSnapshot user : Start.read("Users").getChildren()) {
            users.add(user);
        }
        return users;
    }

    @Test
    public void newNumberOpensTrialAccountThatTheSameNumberFindsAgain() throws Exception {
        MainActivity main = Start.mainScreen("0911223344");
        assertEquals("User : 0911223344", ShadowToast.getTextOfLatestToast());
        // A first visit creates exactly one Trial account whose key equals its user_id, and the
        // main screen stays open.
        List<DataSnapshot> users = users();
        assertEquals(1, users.size());
        UserData user = users.get(0).getValue(UserData.class);
        assertEquals(users.get(0).getKey(), user.getUser_id());
        assertEquals("0911223344", user.getPhoneNumber());
        assertEquals("Trial", user.getState());
        assertNull(shadowOf(main).getNextStartedActivity());

        // A second visit with the same number reuses the account: still one child, with the same
        // registration date.
        Start.mainScreen("0911223344");
        assertEquals(1, users().size());
        assertEquals(user.getRegistrationDate(), users().get(0).getValue(UserData.class).getRegistrationDate());
    }

    @Test
    public void numberThatIsNotTenDigitsIsRefused() throws Exception {
        Verify verify = (Verify) Start.launch();
        ((EditText) verify.findViewById(R.id.phone_number)).setText("091122");
        verify.findViewById(R.id.verify).performClick();
        Start.idle();
        assertEquals("Please enter a valid Phone Number", ShadowToast.getTextOfLatestToast());
        assertNull(Start.read("Users").getValue(Object.class));
        assertNull(shadowOf(verify).getNextStartedActivity());
    }

    @Test
    public void mainScreenTabsPageTheViewPager() throws Exception {
        MainActivity main = Start.mainScreen("0911223344");
        TabLayout tabs = main.findViewById(R.id.tablayout);
        ViewPager pager = main.findViewById(R.id.viewPager);
        // Tabs and pager stay linked both ways: selecting tab 3 moves the pager, and moving the
        // pager selects tab 1.
        assertEquals(4, tabs.getTabCount());
        assertEquals(4, pager.getAdapter().getCount());
        tabs.getTabAt(3).select();
        assertEquals(3, pager.getCurrentItem());
        pager.setCurrentItem(1);
        assertEquals(1, tabs.getSelectedTabPosition());
    }

    @Test
    public void trialOverDeactivatesAndSendsBackToVerify() throws Exception {
        // Registered 31 days ago and still on trial, so the main screen writes Deactivated and
        // returns to Verify.
        FirebaseDatabase.getInstance().getReference("Users").child("old")
                .setValue(new UserData("old", "0911000000", System.currentTimeMillis() - 31 * DAY, "Trial"));
        Start.mainScreen("0911000000");
        Start.next(Verify.class);
        assertEquals("Deactivated", Start.read("Users/old/state").getValue(String.class));

        // started with no user, the main screen goes to Verify and ends before it resumes, as Android does
        assertTrue(Robolectric.buildActivity(MainActivity.class).create().get().isFinishing());
        Start.next(Verify.class);
    }

    @Test
    public void deactivatedUserGoesBackButActiveOneStaysAfterTrial() throws Exception {
        // One Deactivated user registered a day ago, and one Active user registered 60 days ago.
        FirebaseDatabase.getInstance().getReference("Users").child("off")
                .setValue(new UserData("off", "0911000001", System.currentTimeMillis() - DAY, "Deactivated"));
        FirebaseDatabase.getInstance().getReference("Users").child("on")
                .setValue(new UserData("on", "0911000002", System.currentTimeMillis() - 60 * DAY, "Active"));
        Start.mainScreen("0911000001");
        Start.next(Verify.class);
        // A Deactivated user is sent back even one day in, with this toast, leading space and all.
        assertEquals(" Deactivated contact Admin", ShadowToast.getTextOfLatestToast());

        MainActivity main = Start.mainScreen("0911000002");
        // An Active account stays well past the trial age, and its state is left unchanged.
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals("Active", Start.read("Users/on/state").getValue(String.class));
    }

    @Test
    public void settingsKeepPinAndLanguageAndShowPolicy() throws Exception {
        MainActivity main = Start.mainScreen("0911223344");
        shadowOf(main).clickMenuItem(R.id.action_info);
        Settings settings = Start.next(Settings.class);
        ((EditText) settings.findViewById(R.id.pin)).setText("1234");
        // Checking use-pin saves the typed pin and the flag to the "appdata" preferences.
        settings.findViewById(R.id.chkUsepin).performClick();
        Context app = RuntimeEnvironment.getApplication();
        assertEquals("1234", app.getSharedPreferences("appdata", 0).getString("pin", ""));
        assertEquals(true, app.getSharedPreferences("appdata", 0).getBoolean("usepin", false));

        // Choosing Amharic restarts Settings, which then shows the Amharic label and keeps the box
        // checked.
        settings.findViewById(R.id.chklangAmharic).performClick();
        Settings restarted = Start.next(Settings.class);
        assertEquals("ፒን ተጠቀም", ((CheckBox) restarted.findViewById(R.id.chkUsepin)).getText().toString());
        assertEquals(true, ((CheckBox) restarted.findViewById(R.id.chklangAmharic)).isChecked());

        restarted.findViewById(R.id.linearLayoutPrivacyPolicy).performClick();
        PrivacyPolicy policy = Start.next(PrivacyPolicy.class);
        WebView page = policy.findViewById(R.id.webviewPrivacy);
        // The policy page loads a bundled asset; opening it directly proves the file is packaged.
        assertEquals("file:///android_asset/policy.html", shadowOf(page).getLastLoadedUrl());
        app.getAssets().open("policy.html").close();
    }
}
