/*
 * Admin screen that keeps a live list of every record under the database's Users node, sorted by
 * registration date newest first, with search by phone number or by formatted registration date.
 * Each change builds a new users list, shows it at once, and hands it to SortDates. SortDates
 * sorts a copy on a background thread behind a non-cancelable progress dialog, then swaps the
 * sorted copy in on the UI thread only if no newer read has replaced the list. The filters read
 * users on each keystroke and show the matches or, when nothing matches, the full list.
 */
package ralrarel.com.yimulu.view;

import android.app.ProgressDialog;
import android.os.Bundle;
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

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import ralrarel.com.yimulu.R;
import ralrarel.com.yimulu.controller.TableViewAdapterUsers;
import ralrarel.com.yimulu.model.UserData;

public class DashbordUsers extends AppCompatActivity {
    RadioGroup radioSearchBy;
    SearchView searchView;
    private TableViewAdapterUsers adapter;
    private RecyclerView recyclerView;
    private List<UserData> users;
    private Toolbar toolbar;
    /**
     * Kept so onDestroy can detach the same listener.
     */
    private ValueEventListener usersListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard_users);

        toolbar = findViewById(R.id.toolbar);
        recyclerView = findViewById(R.id.item_list);
        radioSearchBy = findViewById(R.id.radioSearchBy);
        searchView = findViewById(R.id.searchView);
        toolbar.setTitle("System Users");
        users = new ArrayList<>();
        fetchData();
        LinearLayoutManager layoutManager
                = new LinearLayoutManager(DashbordUsers.this);
        recyclerView.setLayoutManager(layoutManager);

        radioSearchBy.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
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
     * Substring match on phone numbers, skipping nulls. An empty query keeps every non-null
     * number, and no match shows all users.
     */
    private void filterByPhone(String query) {
        List<UserData> results = new ArrayList<>();

        for (UserData res : users) {
            if (res.getPhoneNumber() != null) {
                if (res.getPhoneNumber().contains(query)) {
                    results.add(res);
                }
            }

        }
        if (results.size() > 0) {
            adapter = new TableViewAdapterUsers(results);
            recyclerView.setAdapter(adapter);
        } else {
            adapter = new TableViewAdapterUsers(users);
            recyclerView.setAdapter(adapter);
        }

    }

    /**
     * Matches the query against the registration time formatted as dd/MM/yyyy HH:mm, so "/09/2023"
     * finds every user registered in September 2023; no match shows all users.
     */
    private void filterByDate(String query) {
        List<UserData> results = new ArrayList<>();

        for (UserData res : users) {
            String registrationDate = getDate(res.getRegistrationDate());
            if (registrationDate.contains(query)) {
                results.add(res);
            }
        }
        if (results.size() > 0) {
            adapter = new TableViewAdapterUsers(results);
            recyclerView.setAdapter(adapter);
        } else {
            adapter = new TableViewAdapterUsers(users);
            recyclerView.setAdapter(adapter);
        }
    }

    private void fetchData() {

        DatabaseReference databaseReference = FirebaseDatabase.getInstance().getReference();
        Query query = databaseReference.child("Users");
        usersListener = query.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                // A new list, so that a sort still running keeps the one it was given.
                users = new ArrayList<>();
                for (DataSnapshot postSnapshot : snapshot.getChildren()) {
                    UserData data = postSnapshot.getValue(UserData.class);
                    // Keeps the record's database key on it as its parent.
                    data.setParent(postSnapshot.getKey());
                    users.add(data);

                }

                // Returns at once; the unsorted list set just below stays on screen until the sort
                // finishes and replaces it.
                SortDates();
                adapter = new TableViewAdapterUsers(users);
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
        // Stops updates to this screen after it is destroyed.
        FirebaseDatabase.getInstance().getReference().child("Users").removeEventListener(usersListener);
    }

    // Sorts a copy of the users by registration date, newest first, on a background thread
    void SortDates() {
        // Remembers which list this sort belongs to, so the result can be dropped if a newer read
        // replaces users meanwhile.
        final List<UserData> fetched = users;
        // Sorting a copy means the list the adapter is showing is never changed from the
        // background thread.
        final List<UserData> sorted = new ArrayList<>(fetched);

        final ProgressDialog pb = new ProgressDialog(DashbordUsers.this);
        pb.setMessage("Sorting The List ....");
        pb.setCancelable(false);
        // Dismissed only in the finally block, so it goes away even when a parse fails.
        pb.show();


        new Thread() {
            @Override
            public void run() {
                try {
                    int i, j;
                    int len = sorted.size();
                    // Bubble sort that swaps neighbours when the first is earlier, so the newest
                    // ends up first. For dates 1, 3, 2 January, the first pass gives 3,1,2 and
                    // then 3,2,1.
                    for (i = 0; i < len - 1; i++) {
                        for (j = 0; j < len - i - 1; j++) {
                            UserData first = sorted.get(j);
                            UserData second = sorted.get(j + 1);
                            // Each comparison formats both times to minute precision and parses
                            // them back, so two users registered within the same minute compare
                            // equal and keep their order.
                            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm");
                            Date date1 = sdf.parse(getDate(first.getRegistrationDate()));
                            Date date2 = sdf.parse(getDate(second.getRegistrationDate()));
                            if (date1.before(date2)) {
                                sorted.set(j, second);
                                sorted.set(j + 1, first);
                            }

                        }
                    }

                } catch (ParseException e) {

                    // A parse failure ends the sort early and leaves the copy partly sorted; the
                    // finally block still shows it.
                    System.out.println("EXCEPTION " + e.getMessage());
                    e.printStackTrace();
                } finally {
                    // The dialog and the RecyclerView may only be touched on the main thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            pb.dismiss();

                            // Unless a newer read has replaced the list meanwhile
                            if (users == fetched) {
                                users = sorted;
                            }
                            // When users was replaced, this shows the newer list as it stands, and
                            // that list's own sort replaces it later.
                            adapter = new TableViewAdapterUsers(users);
                            recyclerView.setAdapter(adapter);
                        }
                    });
                }
            }
        }.start();
    }

    /**
     * Formats with the device's default time zone and locale to dd/MM/yyyy HH:mm, dropping
     * seconds.
     */
    private String getDate(long milliSeconds) {

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(milliSeconds);

        Date date = calendar.getTime();
        SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy HH:mm");
        return formatter.format(date);
    }


}
