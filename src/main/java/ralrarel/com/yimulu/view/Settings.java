/*
 * Edits the "appdata" preferences that Recharge reads: the PIN is saved on every keystroke and the
 * use-PIN flag on every checkbox tap. Two checkboxes work as a pair to pick English or Amharic.
 * The choice is stored in a separate "Lang" preferences file, applied to this activity's
 * resources, and the activity is then relaunched. The privacy-policy row opens PrivacyPolicy.
 */
package ralrarel.com.yimulu.view;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.util.Locale;

import ralrarel.com.yimulu.PrivacyPolicy;
import ralrarel.com.yimulu.R;

public class Settings extends AppCompatActivity {
    Toolbar toolbar;
    private CheckBox chkUsePin,chklangAmharic,chklangEng;
    /**
     * One editor from prefs is shared by the PIN watcher and the checkbox listener.
     */
    private SharedPreferences.Editor editor;
    LinearLayout linearLayoutPrivacyPolicy;
    private String YIMULU_PREFS = "appdata";
    private EditText pin;
    private String user_pin;
    private SharedPreferences prefs;
    private boolean use_pin;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        toolbar = findViewById(R.id.toolbar);
        chklangAmharic = findViewById(R.id.chklangAmharic);
        chklangEng = findViewById(R.id.chklangEng);
        toolbar.setTitle("Settings");
        linearLayoutPrivacyPolicy=findViewById(R.id.linearLayoutPrivacyPolicy);
        setSupportActionBar(toolbar);
        chkUsePin = findViewById(R.id.chkUsepin);
        pin = findViewById(R.id.pin);
        prefs = getSharedPreferences(YIMULU_PREFS, MODE_PRIVATE);
        editor = prefs.edit();
        user_pin = prefs.getString("pin", "");
        use_pin = prefs.getBoolean("usepin", false);
        // The stored PIN is shown before the watcher is added, so loading it does not trigger a
        // save.
        pin.setText(user_pin);
        chkUsePin.setChecked(use_pin);

        linearLayoutPrivacyPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Settings.this, PrivacyPolicy.class));
            }
        });

        pin.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every change is saved, so clearing the field stores an empty PIN.
                updatePin(s.toString());
            }
        });
        chkUsePin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stores whatever state the checkbox has after the tap.
                if (((CheckBox) v).isChecked()) {
                    editor.putBoolean("usepin", true);
                    editor.apply();
                    editor.commit();
                } else {
                    editor.putBoolean("usepin", false);
                    editor.apply();
                    editor.commit();
                }
            }
        });

        chklangAmharic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chklangEng.setChecked(false);
                chklangAmharic.setChecked(true);
                // The language is saved before the relaunch, so getlang in the new instance reads
                // the new value and checks the matching box.
                changeLoacle("am");
                // restart the activity
                finish();
                startActivity(getIntent());
            }
        });

        chklangEng.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chklangAmharic.setChecked(false);
                chklangEng.setChecked(true);
                changeLoacle("en");
                // restart the activity
                finish();
                startActivity(getIntent());
            }
        });
        // getlang returns "en" when nothing has been saved, so a first run checks English. Any
        // value other than "en" or "am" leaves both boxes unchecked.
        if (getlang().equalsIgnoreCase("en")) {
            chklangAmharic.setChecked(false);
            chklangEng.setChecked(true);
        } else if (getlang().equalsIgnoreCase("am")) {
            chklangAmharic.setChecked(true);
            chklangEng.setChecked(false);
        }
    }

    public String getlang() {
        SharedPreferences shared = getSharedPreferences("Lang", MODE_PRIVATE);
        return shared.getString("Lang", "en");
    }

    private void updatePin(String pin) {
        editor.putString("pin", pin);
        editor.apply();
        editor.commit();
    }

    /**
     * Saves the code, then sets it as the locale on the current resource configuration. For
     * example, "AM" is lowercased to "am". API 17 and later use setLocale, and older versions
     * assign the locale field.
     */
    public void changeLoacle(String lang) {
        saveLang(lang);
        Resources resources = getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        Configuration config = resources.getConfiguration();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            config.setLocale(new Locale(lang.toLowerCase()));
        } else {
            config.locale = new Locale(lang.toLowerCase());
        }
        resources.updateConfiguration(config, dm);
    }

    public void saveLang(String lang) {
        // Uses its own editor on the "Lang" file, separate from the "appdata" editor field.
        SharedPreferences.Editor editor = getSharedPreferences("Lang", MODE_PRIVATE).edit();
        editor.putString("Lang", lang);
        editor.apply();
    }
}
