/*
 * Checks that the typed number has 10 characters, then reads once the Users children whose
 * phoneNumber equals it. With no match it creates a Trial account. Either way it passes the user
 * to MainActivity as JSON in the "user" extra and finishes, so Back does not return here.
 */
package ralrarel.com.yimulu.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;

import ralrarel.com.yimulu.R;
import ralrarel.com.yimulu.model.User;
import ralrarel.com.yimulu.model.UserData;

/**
 * The app's start: finds the account of the phone number typed in, or opens a new one on trial,
 * and hands its user to MainActivity.
 */
public class Verify extends AppCompatActivity {

    private EditText phone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify);
        phone = findViewById(R.id.phone_number);
        findViewById(R.id.verify).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verify(phone.getText().toString());
            }
        });
    }

    private void verify(final String phoneNumber) {
        if (phoneNumber.length() != 10) {
            phone.setError("Enter a valid mobile");
            phone.requestFocus();
            Toast.makeText(this, "Please enter a valid Phone Number", Toast.LENGTH_LONG).show();
            return;
        }
        final DatabaseReference users = FirebaseDatabase.getInstance().getReference("Users");
        // A single-value listener fires once and detaches, so later writes to Users do not open
        // MainActivity again.
        users.orderByChild("phoneNumber").equalTo(phoneNumber).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                UserData user = null;
                // If several accounts share the number, the last child in the snapshot wins.
                for (DataSnapshot postSnapshot : snapshot.getChildren()) {
                    user = postSnapshot.getValue(UserData.class);
                }
                if (user == null) {
                    // push().getKey() only creates a unique key locally; the same key is stored as
                    // user_id, so the two always match for accounts made here.
                    String key = users.push().getKey();
                    // Registration uses the device clock, unlike orders, which take the server's
                    // timestamp.
                    user = new UserData(key, phoneNumber, System.currentTimeMillis(), "Trial");
                    users.child(key).setValue(user);
                }
                Intent intent = new Intent(Verify.this, MainActivity.class);
                // Only the id and the phone go along; state and registration date are left out of
                // the JSON.
                intent.putExtra("user", new Gson().toJson(new User(user.getUser_id(), user.getPhoneNumber())));
                startActivity(intent);
                finish();
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                // A failed read just shows a toast, and the user stays on this screen.
                Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }
}
