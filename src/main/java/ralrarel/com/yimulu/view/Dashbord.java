/*
 * Admin screen that keeps a live list of every record under the database's Transactions node and
 * shows it in a RecyclerView, reversed from the order the snapshot delivers. fetchData refills the
 * shared transactions list on each change. filterByPhone and filterByDate read that list on every
 * keystroke and swap in a new TableViewAdapter built from the matches, or from the full list when
 * nothing matches. The admin PIN from shared preferences is passed to each adapter, the listener
 * is detached in onDestroy, and the menu opens the users and settings screens.
 */
package ralrarel.com.yimulu.view;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.RadioGroup;
import android.widget.SearchView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.messaging.FirebaseMessaging;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import ralrarel.com.yimulu.R;
import ralrarel.com.yimulu.controller.TableViewAdapter;
import ralrarel.com.yimulu.model.ReportItemResult;

public class Dashbord extends AppCompatActivity {
    RadioGroup radioSearchBy;
    SearchView searchView;
    private TableViewAdapter adapter;
    private RecyclerView recyclerView;
    private List<ReportItemResult> transactions;
    private Toolbar toolbar;
    private String YIMULU_PREFS = "appdata";
    private SharedPreferences prefs;
    /**
     * Read once in onCreate and handed to every adapter; it is an empty string when no PIN is
     * stored.
     */
    private String admin_pin;
    /**
     * Kept so onDestroy can remove the same listener from the same path.
     */
    private ValueEventListener transactionsListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);
        // Registers this device for messages sent to the Admin topic.
        FirebaseMessaging.getInstance().subscribeToTopic("Admin");
        toolbar = findViewById(R.id.toolbar);
        recyclerView = findViewById(R.id.item_list);
        toolbar.setTitle("DashBoard");
        setSupportActionBar(toolbar);
        radioSearchBy = findViewById(R.id.radioSearchBy);
        searchView = findViewById(R.id.searchView);
        prefs = getSharedPreferences(YIMULU_PREFS, MODE_PRIVATE);
        admin_pin = prefs.getString("pin_admin", "");

        transactions = new ArrayList<>();
        // Results come later through the listener callback, which is when the list is filled and
        // an adapter attached.
        fetchData();
        LinearLayoutManager layoutManager
                = new LinearLayoutManager(Dashbord.this);
        recyclerView.setLayoutManager(layoutManager);

        radioSearchBy.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Changes only the hint; the filter used is chosen anew from the checked button on
                // each text change.
                if (radioSearchBy.getCheckedRadioButtonId() == R.id.radioDate) {

                    searchView.setQueryHint("Search By Date (dd/MM/yyyy HH:mm)");
                } else {
                    searchView.setQueryHint("Search By PhoneNumber");

                }
            }
        });
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                if (radioSearchBy.getCheckedRadioButtonId() == R.id.radioDate) {

                    filterByDate(newText.trim());
                } else {
                    filterByPhone(newText.trim());

                }
                return false;
            }
        });


    }

    /**
     * Keeps records whose phone number contains the query anywhere, skipping null numbers; "0911"
     * matches "0911223344". An empty query matches every non-null number, and no match at all
     * shows the full list instead of an empty one.
     */
    private void filterByPhone(String query) {
        List<ReportItemResult> results = new ArrayList<>();

        for (ReportItemResult res : transactions) {
            if (res.getPhoneNumber() != null) {
                if (res.getPhoneNumber().contains(query)) {
                    results.add(res);
                }
            }

        }
        if (results.size() > 0) {
            adapter = new TableViewAdapter(results, admin_pin);
            recyclerView.setAdapter(adapter);
        } else {
            adapter = new TableViewAdapter(transactions, admin_pin);
            recyclerView.setAdapter(adapter);
        }

    }

    /**
     * Formats each order time as dd/MM/yyyy HH:mm and keeps substring matches, so "13/04" finds
     * orders on 13 April of any year. As with the phone filter, no match falls back to the full
     * list.
     */
    private void filterByDate(String query) {
        List<ReportItemResult> results = new ArrayList<>();

        for (ReportItemResult res : transactions) {
            String orderDate = getDate(res.getOrderDate());
            if (orderDate.contains(query)) {
                results.add(res);
            }
        }
        if (results.size() > 0) {
            adapter = new TableViewAdapter(results, admin_pin);
            recyclerView.setAdapter(adapter);
        } else {
            adapter = new TableViewAdapter(transactions, admin_pin);
            recyclerView.setAdapter(adapter);
        }
    }

    /**
     * Uses the device's default time zone and locale, so the same timestamp can show a different
     * day or hour on another device.
     */
    private String getDate(long milliSeconds) {

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(milliSeconds);

        Date date = calendar.getTime();
        SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy HH:mm");
        return formatter.format(date);
    }

    private void fetchData() {

        DatabaseReference databaseReference = FirebaseDatabase.getInstance().getReference();
        Query query = databaseReference.child("Transactions");
        transactionsListener = query.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                // The list is rebuilt in place on each change because the filters iterate this
                // same object.
                transactions.clear();
                for (DataSnapshot postSnapshot : snapshot.getChildren()) {
                    ReportItemResult data = postSnapshot.getValue(ReportItemResult.class);
                    // Keeps the record's database key with it.
                    data.setKey(postSnapshot.getKey());
                    transactions.add(data);
                }
                // Snapshot children come in key order; reversing puts the last key first.
                Collections.reverse(transactions);
                // A fresh adapter over the whole list replaces any filtered view; the current
                // search text is not applied again.
                adapter = new TableViewAdapter(transactions, admin_pin);
                recyclerView.setAdapter(adapter);


            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the listener from receiving updates after this activity is gone.
        FirebaseDatabase.getInstance().getReference().child("Transactions").removeEventListener(transactionsListener);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.dash_menu, menu);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_users) {
            startActivity(new Intent(this, DashbordUsers.class));
            return true;
        } if (id == R.id.action_settings) {
            startActivity(new Intent(this, SettingsAdmin.class));
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
