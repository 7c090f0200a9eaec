/*
 * Main tabbed screen whose ViewPager pages and TabLayout tabs are kept in step with each other. It
 * needs a JSON User in the "user" extra; without one it opens Verify and finishes. Each onResume
 * looks the user up under Users by user_id. dateDiff then compares whole days since registration
 * with the trial period, and may write Deactivated to the record's state and open Verify.
 */
package ralrarel.com.yimulu.view;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabItem;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;

import ralrarel.com.yimulu.R;
import ralrarel.com.yimulu.controller.PageAdapter;
import ralrarel.com.yimulu.model.User;
import ralrarel.com.yimulu.model.UserData;

public class MainActivity extends AppCompatActivity {

    TabLayout tabLayout;
    TabItem tabRecharge, tabOrder, tabOthers, tabTransfer;
    SharedPreferences pref;
    Toolbar toolbar;
    ViewPager viewPager;
    PageAdapter pageAdapter;
    /**
     * Trial length in days, compared with whole days since registration.
     */
    int trial_period = 30;
    private FirebaseAuth mAuth;

    private User user_;

    /**
     * The names are written to and compared with the record's state field as strings, ignoring
     * case.
     */
    private enum Status {
        Active, Trial, Deactivated

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getString(R.string.app_name));
        setSupportActionBar(toolbar);
        tabLayout = findViewById(R.id.tablayout);
        tabRecharge = findViewById(R.id.tabRecharge);
        tabOrder = findViewById(R.id.tabOrder);
        tabOthers = findViewById(R.id.tabOthers);
        tabTransfer = findViewById(R.id.tabTransfer);
        viewPager = findViewById(R.id.viewPager);
        mAuth = FirebaseAuth.getInstance();
        pageAdapter = new PageAdapter(getSupportFragmentManager(), tabLayout.getTabCount());
        viewPager.setAdapter(pageAdapter);


        Gson gson = new Gson();
        String json = getIntent().getStringExtra("user");
        // Gson returns null for a null string, so user_ is null in the else branch below.
        user_ = gson.fromJson(json, User.class);
        if (json != null) {
            Toast.makeText(this, "User : " + user_.getPhoneNumber(), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, "no user data request for new data ", Toast.LENGTH_SHORT).show();
            startActivity(new Intent(this, Verify.class));
            // Finishing from onCreate skips onResume, so getUser is never reached with a null
            // user_.
            finish();

        }

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Selecting a tab moves the pager to the same position.
                viewPager.setCurrentItem(tab.getPosition());
                if (tab.getPosition() == 0) {

                } else if (tab.getPosition() == 1) {

                } else if (tab.getPosition() == 2) {

                } else if (tab.getPosition() == 3) {

                } else {

                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });


        // Swiping the pager selects the matching tab, the other half of the two-way sync.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

    }

    /**
     * Writes Deactivated to Users/<key>/state, where the key is the one getUser stored as parent.
     */
    private void updateStatus(UserData user) {

        FirebaseDatabase.getInstance().getReference("Users").child(user.getParent()).child("state").setValue(Status.Deactivated.toString());
    }

    private void dateDiff(UserData user) {
        long dateStart = user.getRegistrationDate();
        String status = user.getState();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy.MM.dd");
        long dateEnd = System.currentTimeMillis();
        long mills = dateEnd - dateStart;
        // Integer division truncates at each step, so 30 days and 20 hours since registration
        // counts as 30 days.
        long seconds = mills / 1000;
        long minutes = seconds / 60;
        long hours = minutes / 60;
        long days = hours / 24;
        System.out.println("DAYS : " + days);


        ///for trial
        if (days < trial_period) {
            // Inside the trial period, a user already marked Deactivated is told so and sent to
            // Verify; any other state passes.
            if (status.equalsIgnoreCase(Status.Deactivated.toString())) {
                Toast.makeText(getApplicationContext(), " Deactivated contact Admin", Toast.LENGTH_LONG).show();
                Intent intent = new Intent(MainActivity.this, Verify.class);
                // MainActivity is not finished here, so it stays beneath Verify.
                startActivity(intent);

            }
        } else if (days > trial_period && status.equalsIgnoreCase(Status.Active.toString())) {

        } else {
            ///update status and send the user to verification
            if (days > trial_period && status.equalsIgnoreCase(Status.Trial.toString())) {
                // Reached when more than trial_period days have passed on a Trial user; the record
                // is deactivated and Verify opened.
                updateStatus(user);
                Intent intent = new Intent(MainActivity.this, Verify.class);

                startActivity(intent);

            } else {
                // Every remaining case lands here: exactly trial_period days in any state, so 30
                // days on an Active user too, or more days with a state other than Active or
                // Trial, such as Deactivated.
                updateStatus(user);
                Toast.makeText(getApplicationContext(), "Deactivated contact Admin", Toast.LENGTH_LONG).show();

                Intent intent = new Intent(MainActivity.this, Verify.class);
                startActivity(intent);
            }
        }

    }

    private void getUser(String user_id) {


        DatabaseReference databaseReference = FirebaseDatabase.getInstance().getReference();
        // Can match several records or none; each match found is checked in turn, and none means
        // nothing happens.
        Query query = databaseReference.child("Users").orderByChild("user_id").equalTo(user_id);
        // Reads once per call, so the check repeats on every resume rather than following later
        // changes.
        query.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {


                for (DataSnapshot postSnapshot : snapshot.getChildren()) {
                    UserData user = postSnapshot.getValue(UserData.class);
                    user.setParent(postSnapshot.getKey());

                    if (user != null) {
                        String state = user.getState();
                        dateDiff(user);
                    } else {
                        Toast.makeText(getApplicationContext(), "User not found", Toast.LENGTH_LONG).show();
                    }
                }


            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_SHORT).show();

            }
        });


    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs each time the screen returns to the foreground, including when coming back from
        // Verify.
        getUser(user_.getUser_id());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();


        if (id == R.id.action_info) {
            startActivity(new Intent(this, Settings.class));
            return true;
        } if (id == R.id.action_report) {
            // The report item opens LoginActivity.
            startActivity(new Intent(this, LoginActivity.class));
            return true;
        }


        return super.onOptionsItemSelected(item);
    }

}
