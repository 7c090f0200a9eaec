/*
 * Robolectric tests of paying from the main screen of 0911223344, which openMainScreen opens after
 * emptying the database and granting the call permission. Each test reaches a tab page the way a
 * user does and presses done. Recharges and transfers are judged by the code dialled, orders by
 * what lands under Transactions.
 */
package ralrarel.com.yimulu;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.tabs.TabLayout;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.FirebaseDatabase;
import com.gun0912.tedpermission.TedPermissionActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import ralrarel.com.yimulu.dail.BankUSSDS;
import ralrarel.com.yimulu.model.ReportItemResult;
import ralrarel.com.yimulu.view.MainActivity;
import ralrarel.com.yimulu.view.Recharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Paying: a recharge, an order and a bank transfer, from the main screen's tabs. */
@RunWith(RobolectricTestRunner.class)
public class PaymentTest {
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Opened afresh before each test; the tabs and pages are looked up from it.
     */
    private MainActivity main;

    @Before
    public void openMainScreen() throws Exception {
        FirebaseDatabase.getInstance().getReference().setValue(null);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        main = Start.mainScreen("0911223344");
    }

    /** The tab page at the position, its tab selected as a user would. */
    private View page(int position) {
        ((TabLayout) main.findViewById(R.id.tablayout)).getTabAt(position).select();
        Start.idle();
        // FragmentPagerAdapter tags each page "android:switcher:<pager id>:<position>", so the
        // page is found by that tag once selecting the tab has created it.
        return main.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + position).getView();
    }

    /**
     * Sets phone, amount and bank but never the name, which lets the order test hit the
     * empty-field check first.
     */
    private static void fill(View page, String phone, String amount, int bank) {
        ((EditText) page.findViewById(R.id.phone_number)).setText(phone);
        ((EditText) page.findViewById(R.id.amount)).setText(amount);
        ((Spinner) page.findViewById(R.id.bank)).setSelection(bank);
        page.findViewById(R.id.done).performClick();
        Start.idle();
    }

    private Recharge openRecharge() {
        ((ViewGroup) page(0)).getChildAt(0).performClick();
        return Start.next(Recharge.class);
    }

    @Test
    public void rechargePicksContactAndPresetThenDials() {
        // Two fake contacts, one with an international number written with spaces.
        RoboCursor contacts = new RoboCursor();
        contacts.setColumnNames(Arrays.asList(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.NUMBER));
        contacts.setResults(new Object[][]{{"Sara", "0922000000"}, {"Abebe", "+251 91 122 3355"}});
        shadowOf(app.getContentResolver()).setCursor(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, contacts);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        Recharge recharge = openRecharge();

        recharge.findViewById(R.id.phone_book).performClick();
        ListView list = recharge.findViewById(R.id.list_contacts);
        assertEquals(2, list.getAdapter().getCount());
        ((EditText) recharge.findViewById(R.id.editTextSearch)).setText("abe");
        // "abe" matches Abebe even though the case differs.
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(null, 0, 0);
        // The picked number comes back as ten digits, with a leading 0 in place of +251 and no
        // spaces.
        assertEquals("0911223355", ((EditText) recharge.findViewById(R.id.phone_number)).getText().toString());

        // The 25 preset fills the amount, and with no pin in use the dialled code carries only the
        // phone and the amount.
        recharge.findViewById(R.id._25).performClick();
        recharge.findViewById(R.id.done).performClick();
        Start.confirm();
        assertEquals("*922*2*0911223355*25#", Start.dialled());
    }

    @Test
    public void rechargeChecksFieldsUsesPinAndAsksForCallPermission() {
        // Pin and use-pin are stored before the screen opens, so the dialled code below carries
        // 1234.
        app.getSharedPreferences("appdata", 0).edit().putString("pin", "1234").putBoolean("usepin", true).commit();
        Recharge recharge = openRecharge();
        // contacts not allowed: the phone book lists nothing
        recharge.findViewById(R.id.phone_book).performClick();
        assertEquals(0, ((ListView) recharge.findViewById(R.id.list_contacts)).getAdapter().getCount());
        EditText phone = recharge.findViewById(R.id.phone_number);
        recharge.findViewById(R.id.done).performClick();
        // An empty phone is refused first; with the 10 preset chosen, the six-character "091122"
        // is refused for its length.
        assertEquals("Both fields are required", ShadowToast.getTextOfLatestToast());
        phone.setText("091122");
        recharge.findViewById(R.id._10).performClick();
        recharge.findViewById(R.id.done).performClick();
        assertEquals("Please enter a valid Phone Number", ShadowToast.getTextOfLatestToast());

        phone.setText("0911223344");
        recharge.findViewById(R.id.done).performClick();
        Start.confirm();
        assertEquals("*922*2*0911223344*10*1234*1#", Start.dialled());

        // With the call permission revoked, confirming starts TedPermission's request screen
        // instead of dialling.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CALL_PHONE);
        recharge.findViewById(R.id.done).performClick();
        Start.confirm();
        TedPermissionActivity asking = Start.next(TedPermissionActivity.class);
        // Simulates the user refusing; pressing the negative button of the dialog that follows
        // ends in the denied toast, which lists the permission.
        asking.onRequestPermissionsResult(TedPermissionActivity.REQ_CODE_PERMISSION_REQUEST,
                new String[]{Manifest.permission.CALL_PHONE}, new int[]{PackageManager.PERMISSION_DENIED});
        Start.idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Start.idle();
        assertEquals("Permission Denied\n[android.permission.CALL_PHONE]", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void orderGoesToTransactionsAsPending() {
        View order = page(1);
        fill(order, "0922000000", "50", 2);
        // The name is still empty, so the empty-field toast shows and nothing is written.
        assertEquals("Both fields are required", ShadowToast.getTextOfLatestToast());
        assertNull(Start.read("Transactions").getValue(Object.class));

        long before = System.currentTimeMillis();
        ((EditText) order.findViewById(R.id.name)).setText("Abebe");
        order.findViewById(R.id.done).performClick();
        Start.idle();
        // The first and only child is the order just placed.
        DataSnapshot placed = Start.read("Transactions").getChildren().iterator().next();
        ReportItemResult item = placed.getValue(ReportItemResult.class);
        assertEquals("Abebe", item.getName());
        assertEquals("0922000000", item.getPhoneNumber());
        assertEquals("50", item.getAmount());
        // Bank index 2 is saved under its label.
        assertEquals("Abay", item.getPaymentMethod());
        assertFalse(item.isStatus());
        // The server timestamp resolves to epoch milliseconds within the test's own clock window.
        assertTrue(item.getOrderDate() >= before && item.getOrderDate() <= System.currentTimeMillis());
    }

    @Test
    public void transferDialsTheChosenBanksCode() {
        View transfer = page(3);
        // The Transfer tab hides the name, so fill's phone and amount are enough to pass
        // validation.
        assertEquals(View.GONE, transfer.findViewById(R.id.name).getVisibility());
        // Bank position 5 maps to Awash.
        fill(transfer, "0922000000", "300", 5);
        Start.confirm();
        assertEquals(BankUSSDS.Awash_Transfer("0922000000", "300"), Start.dialled());
        // A transfer only dials; it writes no transaction.
        assertNull(Start.read("Transactions").getValue(Object.class));
    }
}
