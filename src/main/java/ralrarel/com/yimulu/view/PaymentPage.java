/*
 * Backs both the Order tab and the Transfer tab, chosen by the "order" flag that newInstance
 * stores in the arguments and onCreateView reads back. A click on done passes the field texts to
 * comfirm, which validates them. It then either pushes a pending ReportItem under Transactions, or
 * builds the selected bank's transfer code and dials it once the dialog is confirmed.
 */
package ralrarel.com.yimulu.view;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;

import ralrarel.com.yimulu.R;
import ralrarel.com.yimulu.dail.BankUSSDS;
import ralrarel.com.yimulu.dail.Dail;
import ralrarel.com.yimulu.model.ReportItem;

/**
 * The Order and Transfer tabs. An order (name, phone number, amount, bank) goes to Transactions
 * as pending, for the admin to verify; a transfer dials the chosen bank's USSD code once
 * confirmed.
 */
public class PaymentPage extends Fragment {

    private boolean order;
    private EditText name, phone, amount;
    private Spinner bank;

    /**
     * Keeping the flag in the arguments Bundle lets it survive the FragmentManager recreating the
     * page through the no-argument constructor.
     */
    public static PaymentPage newInstance(boolean order) {
        PaymentPage page = new PaymentPage();
        Bundle args = new Bundle();
        args.putBoolean("order", order);
        page.setArguments(args);
        return page;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.payment, container, false);
        // Needs arguments from newInstance; a page built any other way has none, and this line
        // throws.
        order = getArguments().getBoolean("order");
        name = view.findViewById(R.id.name);
        bank = view.findViewById(R.id.bank);
        phone = view.findViewById(R.id.phone_number);
        amount = view.findViewById(R.id.amount);
        // The name field is hidden on the Transfer tab, and comfirm ignores the name there.
        if (!order) {
            name.setVisibility(View.GONE);
        }
        view.findViewById(R.id.done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                comfirm(v, name.getText().toString(), amount.getText().toString(), phone.getText().toString());
            }
        });
        return view;
    }

    /**
     * Recharge's checks: no empty field (the name only for an order) and a 10-character phone.
     */
    private void comfirm(View v, String name, String amount, String phone) {
        // The spinner's label, e.g. "Abay" at position 2, becomes the order's payment method.
        final String method = bank.getSelectedItem().toString();
        if (amount.matches("") || phone.matches("") || (order && name.matches(""))) {
            Toast.makeText(getContext(), "Both fields are required", Toast.LENGTH_LONG).show();
        } else if (phone.length() != 10) {
            this.phone.setError("Enter a valid mobile");
            this.phone.requestFocus();
            Toast.makeText(getContext(), "Please enter a valid Phone Number", Toast.LENGTH_LONG).show();
        } else if (order) {
            // ServerValue.TIMESTAMP is a placeholder that the server replaces with its own epoch
            // milliseconds, which ReportItemResult reads back as orderDate; status false marks the
            // order pending.
            ReportItem item = new ReportItem(name, phone, method, ServerValue.TIMESTAMP, false);
            item.setAmount(amount);
            // push() makes a new unique child for each order; the write is not awaited, so the
            // toast shows whether or not it succeeds.
            FirebaseDatabase.getInstance().getReference("Transactions").push().setValue(item);
            Toast.makeText(getContext(), "Order placed", Toast.LENGTH_LONG).show();
        } else {
            // Computed before the dialog opens, from the spinner's position rather than its label.
            final String ussd = transferCode(bank.getSelectedItemPosition(), phone, amount);
            new AlertDialog.Builder(v.getContext())
                    .setTitle("Confirm Transfer")
                    .setMessage(" Bank - " + method + "\n Amount - " + amount + "\n Phone number - " + phone)
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Dail.runUSSD(getContext(), ussd, 2);
                        }
                    })
                    .setNegativeButton(android.R.string.no, null)
                    .setIcon(R.drawable.ic_action_warn).show();
        }
    }

    /**
     * The banks in the order of the "banks" array.
     */
    private static String transferCode(int bank, String phone, String amount) {
        // Position 5 and any higher position fall to the default, Awash, as PaymentTest checks
        // with position 5.
        switch (bank) {
            case 0:
                return BankUSSDS.CBE_Transfer(phone, amount);
            case 1:
                return BankUSSDS.CBE_Birr_Transfer(phone, amount);
            case 2:
                return BankUSSDS.Abay_Transfer(phone, amount);
            case 3:
                return BankUSSDS.Abyssinia_Transfer(phone, amount);
            case 4:
                return BankUSSDS.Dashen_Transfer(phone, amount);
            default:
                return BankUSSDS.Awash_Transfer(phone, amount);
        }
    }
}
