/*
 * Reuses the settings layout to edit a separate "pin_admin" value in the "appdata" preferences,
 * saving it on every change. The use-PIN checkbox is hidden, so only the PIN field is edited
 * through this screen.
 */
package ralrarel.com.yimulu.view;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import ralrarel.com.yimulu.R;

public class SettingsAdmin extends AppCompatActivity {
    Toolbar toolbar;
    private CheckBox chkUsePin;
    private SharedPreferences.Editor editor;
    private String YIMULU_PREFS = "appdata";
    private EditText pin;
    private String admin_pin;
    private SharedPreferences prefs;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Settings");
        setSupportActionBar(toolbar);
        chkUsePin = findViewById(R.id.chkUsepin);
        pin = findViewById(R.id.pin);
        // INVISIBLE hides the checkbox but keeps its space in the layout.
        chkUsePin.setVisibility(View.INVISIBLE);
        prefs = getSharedPreferences(YIMULU_PREFS, MODE_PRIVATE);
        editor = prefs.edit();
        admin_pin = prefs.getString("pin_admin", "");
        // The stored value is shown before the watcher is added, so loading it does not write it
        // back.
        pin.setText(admin_pin);
        pin.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updatePin(s.toString());
            }
        });
    }

    /**
     * Saves under "pin_admin", separate from the "pin" key that Settings and Recharge use. An
     * empty field stores an empty string.
     */
    private void updatePin(String pin) {
        editor.putString("pin_admin", pin);
        editor.apply();
        editor.commit();
    }
}
