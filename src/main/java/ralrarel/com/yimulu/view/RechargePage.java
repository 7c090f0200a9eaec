/*
 * Builds the Recharge tab in code, without a layout file: a LinearLayout holding one button,
 * labelled from R.string.recharge, that starts the Recharge activity. PaymentTest clicks the
 * layout's child 0, so any view added before the button changes what that test reaches.
 */
package ralrarel.com.yimulu.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import ralrarel.com.yimulu.R;

/**
 * The Recharge tab: one button that opens the Recharge screen.
 */
public class RechargePage extends Fragment {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout page = new LinearLayout(getContext());
        Button open = new Button(getContext());
        open.setText(R.string.recharge);
        open.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getContext(), Recharge.class));
            }
        });
        page.addView(open);
        return page;
    }
}
