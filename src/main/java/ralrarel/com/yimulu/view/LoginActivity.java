/*
 * When the login button is clicked, takes the typed email and password, refuses an empty field
 * with a toast, and otherwise signs in with Firebase email authentication.
 */
package ralrarel.com.yimulu.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;

import ralrarel.com.yimulu.R;

/**
 * The admin's sign-in, reached from the main screen's Report item; it opens the dashboard.
 */
public class LoginActivity extends AppCompatActivity {

    private EditText email, password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        email = findViewById(R.id.email);
        password = findViewById(R.id.password);
        findViewById(R.id.login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login(email.getText().toString(), password.getText().toString());
            }
        });
    }

    private void login(String email, String password) {
        // matches("") is true only for an empty string, so a field of spaces passes this check and
        // goes on to Firebase.
        if (email.matches("") || password.matches("")) {
            Toast.makeText(this, "Both fields are required", Toast.LENGTH_LONG).show();
            return;
        }
        FirebaseAuth.getInstance().signInWithEmailAndPassword(email, password)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            startActivity(new Intent(LoginActivity.this, Dashbord.class));
                            // Finishing removes the login form from the back stack, so Back from
                            // the dashboard does not return to it.
                            finish();
                        } else {
                            // Shows the exception's own message, e.g. "The email address is badly
                            // formatted." in AdminTest.
                            Toast.makeText(LoginActivity.this, task.getException().getMessage(), Toast.LENGTH_LONG).show();
                        }
                    }
                });
    }
}
