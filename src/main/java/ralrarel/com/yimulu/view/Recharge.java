/*
 * Lets the user recharge a phone number by building a USSD string and passing it to Dail.runUSSD.
 * The number is typed in or picked from contacts, and the amount is typed in or set by preset
 * buttons. Tapping the phone-book button loads every contact phone row into StoreContacts as "name
 * : number" text. The search field narrows that list, and a picked entry is normalised into the
 * phone field. The done button or the Enter key runs comfirm, which validates the fields and asks
 * for confirmation before ussdRecharge builds the string. The PIN and its on/off flag are read
 * from the "appdata" preferences only in onCreate, so a change made in Settings shows up only
 * after this activity is created again.
 */
package ralrarel.com.yimulu.view;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import java.util.ArrayList;

import ralrarel.com.yimulu.R;
import ralrarel.com.yimulu.dail.Dail;

/**
 * The activity is its own click listener for the six preset buttons and the done button, and
 * onClick tells them apart by view id.
 */
public class Recharge extends AppCompatActivity implements View.OnClickListener {

    private EditText phone, amount;
    /**
     * Scratch values that GetContactsIntoArrayList overwrites for each row it reads.
     */
    private String name, phonenumber;
    /**
     * Only GetContactsIntoArrayList opens this cursor, and it closes it after the last row.
     */
    private Cursor cursor;
    private Button done;
    private Button e5;
    private Button e10;
    private Button e15;
    private Button e25;
    private Button e50;
    private Button e100;

    //request code for the contacts permission
    public static final int RequestPermissionCode = 1;
    private ListView listView;

    //Adapter for Contacts
    private ArrayList<String> StoreContacts;
    /**
     * Replaced by a new adapter each time the list is reloaded or filtered.
     */
    private ArrayAdapter<String> arrayAdapter;
    private ImageButton button;
    private String report_string = "Recharge transaction";
    /**
     * Made visible by the phone-book button and hidden again once a contact is picked.
     */
    LinearLayout search_view;
    EditText search;

    /**
     * Read from the same "appdata" keys ("usepin", "pin") that Settings writes.
     */
    private boolean use_pin;
    private SharedPreferences prefs;
    private String YIMULU_PREFS = "appdata";
    private String user_pin;

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recharge);
        phone = findViewById(R.id.phone_number);
        amount = findViewById(R.id.amount);
        done = findViewById(R.id.done);
        listView = findViewById(R.id.list_contacts);
        button = findViewById(R.id.phone_book);
        search_view = findViewById(R.id.search_view);
        search = findViewById(R.id.editTextSearch);
        // The contacts permission is requested as soon as the screen opens. The answer arrives
        // later in onRequestPermissionsResult.
        EnableRuntimePermission();
        // The list must exist before the phone-book button or the search filter can use it.
        StoreContacts = new ArrayList<>();
        prefs = getSharedPreferences(YIMULU_PREFS, MODE_PRIVATE);
        user_pin = prefs.getString("pin", "");
        use_pin = prefs.getBoolean("usepin", false);
        e5 = findViewById(R.id._5);
        e10 = findViewById(R.id._10);
        e15 = findViewById(R.id._15);
        e25 = findViewById(R.id._25);
        e50 = findViewById(R.id._50);
        e100 = findViewById(R.id._100);
        e5.setOnClickListener(this);
        e10.setOnClickListener(this);
        e15.setOnClickListener(this);
        e25.setOnClickListener(this);
        e50.setOnClickListener(this);
        e100.setOnClickListener(this);
        done.setOnClickListener(this);
        amount.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only ACTION_DOWN is handled, so the matching key-up does not open a second
                // dialog. Returning true consumes Enter so the field gets no newline.
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                    comfirm(v, amount.getText().toString(), phone.getText().toString());
                    return true;
                }
                return false;
            }
        });
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search_view.setVisibility(View.VISIBLE);
                // Contacts are reloaded on every tap, so the list shows current contacts. Without
                // the permission the list stays empty.
                GetContactsIntoArrayList();
                arrayAdapter = new ArrayAdapter<>
                        (Recharge.this, android.R.layout.simple_list_item_1, StoreContacts);
                listView.setAdapter(arrayAdapter);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Entries have the "name : number" form built in GetContactsIntoArrayList,
                        // and the text after the last colon is taken as the number.
                        String temp_number = StoreContacts.get(position).replaceAll(".*:", "").trim();
                        // convert an international number (+251... or 251...) to the local 0... form
                        if (temp_number.startsWith("+")) {
                            // Example: "+251 911 234567" drops its first four characters and
                            // becomes "0 911 234567". The space is removed below, giving
                            // "0911234567".
                            temp_number = "0" + temp_number.substring(4);
                        } else if (temp_number.startsWith("2")) {
                            // Example: "251911234567" drops its first three characters and becomes
                            // "0911234567".
                            temp_number = "0" + temp_number.substring(3);
                        }
                        // Spaces from formatted contact numbers are removed so the 10-character
                        // check in comfirm can pass.
                        phone.setText(temp_number.replaceAll("\\s+", ""));
                        search_view.setVisibility(View.GONE);
                    }
                });
            }
        });
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs on every edit, so the list follows each keystroke.
                filter(s.toString());
            }
        });
    }

    private void dail(String ussd) {
        Dail.runUSSD(this, ussd, 2);
    }

    /**
     * Checks the fields in order: an empty field shows a toast, then a number that is not exactly
     * 10 characters is flagged on the phone field. Only input that passes both checks opens the
     * dialog. The dialog shows the values passed in, but ussdRecharge reads both fields again when
     * Yes is tapped.
     */
    private void comfirm(View v, String amount, String phone) {
        // matches("") is true only for an empty string, so input made only of spaces passes this
        // check.
        if (amount.matches("") || phone.matches("")) {
            Toast.makeText(this, "Both fields are required", Toast.LENGTH_LONG).show();
        } else if (phone.length() != 10) {
            this.phone.setError("Enter a valid mobile");
            this.phone.requestFocus();
            Toast.makeText(this, "Please enter a valid Phone Number", Toast.LENGTH_LONG).show();
        } else {
            new AlertDialog.Builder(v.getContext())
                    .setTitle("Confirm Recharge")
                    .setMessage(" Amount - " + amount + "\n Phone number - " + phone)

                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            ussdRecharge();
                        }
                    })
                    .setNegativeButton(android.R.string.no, null)
                    .setIcon(R.drawable.ic_action_warn).show();
        }
    }

    public void GetContactsIntoArrayList() {
        // Clearing first stops repeated phone-book taps from adding every contact again.
        StoreContacts.clear();
        // Without the contacts permission the query fails, so the permission is asked for again.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            EnableRuntimePermission();
            return;
        }
        // With no projection or selection, the query returns every phone row. A contact with two
        // numbers therefore gives two entries.
        cursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null, null);
        while (cursor.moveToNext()) {
            name = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
            phonenumber = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
            // The " : " separator is what the greedy ".*:" in the click handlers strips, keeping
            // only the text after the last colon.
            StoreContacts.add(name + " : " + phonenumber);
        }
        cursor.close();
    }

    /**
     * Matches the search text anywhere in the whole entry, ignoring case, so it finds names and
     * numbers alike. An empty search keeps every entry.
     */
    private void filter(String text) {
        ArrayList<String> filterdNames = new ArrayList<>();
        for (String s : StoreContacts) {
            if (s.toLowerCase().contains(text.toLowerCase())) {
                filterdNames.add(s);
            }
        }
        arrayAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, filterdNames);
        listView.setAdapter(arrayAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads from filterdNames, not StoreContacts, so the tapped position matches the
                // row shown in the filtered list.
                String temp_number = filterdNames.get(position).replaceAll(".*:", "").trim();
                // convert an international number (+251... or 251...) to the local 0... form
                if (temp_number.startsWith("+")) {
                    temp_number = "0" + temp_number.substring(4);
                } else if (temp_number.startsWith("2")) {
                    temp_number = "0" + temp_number.substring(3);
                }
                phone.setText(temp_number.replaceAll("\\s+", ""));
                search_view.setVisibility(View.GONE);
            }
        });
    }

    /**
     * When Android says a rationale should be shown, only a toast appears and no request is made
     * on this call.
     */
    public void EnableRuntimePermission() {
        if (ActivityCompat.shouldShowRequestPermissionRationale(Recharge.this,
                Manifest.permission.READ_CONTACTS)) {

            Toast.makeText(Recharge.this, "CONTACTS permission allows us to Access CONTACTS app", Toast.LENGTH_LONG).show();

        } else {

            ActivityCompat.requestPermissions(Recharge.this, new String[]{
                    Manifest.permission.READ_CONTACTS}, RequestPermissionCode);

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // A grant needs no action here, because contacts are loaded on the next phone-book tap. A
        // denial or an empty result shows a toast.
        if (requestCode == RequestPermissionCode) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            } else {
                Toast.makeText(Recharge.this, "Permission Canceled, Now your application cannot access CONTACTS.", Toast.LENGTH_LONG).show();
            }
        }
    }

    private void ussdRecharge() {
        // Example: phone "0911234567" and amount "10" give "*922*2*0911234567*10#".
        String ussd = "*922*2*" + phone.getText().toString() + "*" + amount.getText().toString() + "#";
        if (use_pin) {
            // With PIN "1234" the same input gives "*922*2*0911234567*10*1234*1#".
            ussd = "*922*2*" + phone.getText().toString() + "*" + amount.getText().toString() + "*" + user_pin + "*1#";
        }
        dail(ussd);
    }

    @Override
    public void onClick(View v) {
        // Each id matches at most one of these separate checks. A preset only fills the amount
        // field and does not confirm.
        if (v.getId() == R.id._5) {
            amount.setText("5");
        }
        if (v.getId() == R.id._10) {
            amount.setText("10");
        }
        if (v.getId() == R.id._15) {
            amount.setText("15");
        }
        if (v.getId() == R.id._25) {
            amount.setText("25");
        }
        if (v.getId() == R.id._50) {
            amount.setText("50");
        }
        if (v.getId() == R.id._100) {
            amount.setText("100");
        }
        if (v.getId() == R.id.done) {
            comfirm(v, amount.getText().toString(), phone.getText().toString());
        }
    }
}
