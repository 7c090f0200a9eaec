/*
 * Feeds a RecyclerView that draws payment transactions as a table: the first row is a fixed header
 * and each later row maps to a list entry offset by one. Tapping the status cell of a pending row
 * asks for confirmation. On Yes, it writes the transaction back to the Firebase "Transactions"
 * node with status true, then runs a USSD request built from the row's phone, amount and the
 * constructor's PIN. Verified rows only show a toast. Both the write and the USSD call are skipped
 * when the phone or amount is null or contains '*' or '#'.
 */
package ralrarel.com.yimulu.controller;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.FirebaseDatabase;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import ralrarel.com.yimulu.R;
import ralrarel.com.yimulu.dail.Dail;
import ralrarel.com.yimulu.model.ReportItemResult;

public class TableViewAdapter extends RecyclerView.Adapter {
    /**
     * Held by reference from the caller; adapter row i (i ≥ 1) shows element i − 1.
     */
    List<ReportItemResult> transactions;
    /**
     * Inserted unchanged into every USSD string this adapter builds.
     */
    String PIN;

    public TableViewAdapter(List<ReportItemResult> transactions, String PIN) {
        this.transactions = transactions;
        this.PIN = PIN;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // infalte the item Layout
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View listItem = layoutInflater.inflate(R.layout.table_list_item, parent, false);

        return new RowViewHolder(listItem);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        // get the reference of RowViewHolder
        RowViewHolder rowViewHolder = (RowViewHolder) holder;

        // The header is chosen by adapter position 0 rather than by the position argument.
        final Integer currentPosition = rowViewHolder.getAdapterPosition();

        if (currentPosition == 0) {
            // set the data in items
            rowViewHolder.txtName.setBackgroundResource(R.drawable.table_header_cell_bg);
            rowViewHolder.txtAmount.setBackgroundResource(R.drawable.table_header_cell_bg);
            rowViewHolder.txtMethod.setBackgroundResource(R.drawable.table_header_cell_bg);
            rowViewHolder.txtStatus.setBackgroundResource(R.drawable.table_header_cell_bg);
            rowViewHolder.txtPhone.setBackgroundResource(R.drawable.table_header_cell_bg);
            rowViewHolder.txtDate.setBackgroundResource(R.drawable.table_header_cell_bg);

            rowViewHolder.txtName.setTextColor(Color.WHITE);
            rowViewHolder.txtAmount.setTextColor(Color.WHITE);
            rowViewHolder.txtMethod.setTextColor(Color.WHITE);
            rowViewHolder.txtStatus.setTextColor(Color.WHITE);
            rowViewHolder.txtPhone.setTextColor(Color.WHITE);
            rowViewHolder.txtDate.setTextColor(Color.WHITE);


            rowViewHolder.txtName.setText("Name");
            rowViewHolder.txtPhone.setText("Phone");
            rowViewHolder.txtMethod.setText("PaymentMethod");
            rowViewHolder.txtAmount.setText("Amount");
            rowViewHolder.txtDate.setText("Date");
            rowViewHolder.txtStatus.setText("Status");
            // A recycled row's listener would act on its old item.
            rowViewHolder.txtStatus.setOnClickListener(null);

        } else {
            // Minus one skips the header, so adapter position 3 reads transactions.get(2).
            final ReportItemResult modal = transactions.get(currentPosition - 1);
            // set the data in items
            rowViewHolder.txtName.setBackgroundResource(R.drawable.table_content_cell_bg);
            rowViewHolder.txtAmount.setBackgroundResource(R.drawable.table_content_cell_bg);
            rowViewHolder.txtMethod.setBackgroundResource(R.drawable.table_content_cell_bg);
            rowViewHolder.txtStatus.setBackgroundResource(R.drawable.table_content_cell_bg);
            rowViewHolder.txtPhone.setBackgroundResource(R.drawable.table_content_cell_bg);
            rowViewHolder.txtDate.setBackgroundResource(R.drawable.table_content_cell_bg);
            // A recycled header row would keep its white text.
            rowViewHolder.txtName.setTextColor(Color.BLACK);
            rowViewHolder.txtAmount.setTextColor(Color.BLACK);
            rowViewHolder.txtMethod.setTextColor(Color.BLACK);
            rowViewHolder.txtPhone.setTextColor(Color.BLACK);
            rowViewHolder.txtDate.setTextColor(Color.BLACK);

            // Status text and colour are set on every bind, so a recycled row never keeps the
            // other state's label.
            if (modal.isStatus()) {
                rowViewHolder.txtStatus.setText("Verified");
                rowViewHolder.txtStatus.setTextColor(Color.GREEN);
            } else {
                rowViewHolder.txtStatus.setText("Pending");
                rowViewHolder.txtStatus.setTextColor(Color.RED);
            }

            rowViewHolder.txtName.setText(modal.getName());
            rowViewHolder.txtPhone.setText(modal.getPhoneNumber());
            rowViewHolder.txtAmount.setText(modal.getAmount());
            rowViewHolder.txtMethod.setText(modal.getPaymentMethod());

            rowViewHolder.txtDate.setText(getDate(modal.getOrderDate()));

            // The listener captures this row's modal, so each bind replaces it to follow the
            // current item.
            rowViewHolder.txtStatus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    if (modal.isStatus()) {
                        Toast.makeText(view.getContext(), "Transaction Already Verified", Toast.LENGTH_LONG).show();
                    }
                    else {
                        comfirm(view,modal);
                    }
                }
            });
        }
    }

    /**
     * Only the Yes button leads to updateStatus; No just dismisses the dialog.
     */
    private void comfirm(final View v,final ReportItemResult modal){
        new AlertDialog.Builder(v.getContext())
                .setTitle("Confirm")
                .setMessage("Verify this Transaction : \n Name - " + modal.getName() + "\n Amount - " + modal.getAmount())
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        updateStatus(v, modal);
                    }})
                .setNegativeButton(android.R.string.no, null)
                .setIcon(R.drawable.ic_action_warn)
                .show();
    }

    /**
     * These checks reject values that would add or end a USSD segment; a rejected row is neither
     * written nor dialled.
     */
    private void updateStatus(View view, ReportItemResult result) {
        if (!isUssdField(result.getPhoneNumber()) || !isUssdField(result.getAmount())) {
            Toast.makeText(view.getContext(), "Invalid transaction details", Toast.LENGTH_LONG).show();
            return;
        }
        // Writes a new object built from the old fields with status true over the row's key,
        // replacing the whole child node. The local modal is not changed, so this row still reads
        // Pending and still offers verification until the list is rebuilt.
        FirebaseDatabase.getInstance().getReference("Transactions").child(result.getKey())
                .setValue(new ReportItemResult(result.getName(), result.getPhoneNumber(), result.getPaymentMethod(),
                        result.getAmount(), result.getOrderDate(), true));

        // Dialling starts right after the write is queued, without waiting for the write to
        // succeed.
        dail(result.getPhoneNumber(), result.getAmount(), view.getContext());
        Toast.makeText(view.getContext(), "Transaction Verified", Toast.LENGTH_LONG).show();
    }


    private void dail(String phone, String amount, Context context) {
        if (!isUssdField(phone) || !isUssdField(amount)) {
            return;
        }
        // Example: phone 0911, amount 50 and PIN 1234 give *922*1*0911*50*1234*1#.
        String ussdCode = "*922*1*" + phone + "*" + amount + "*" + PIN + "*1#";
        Dail.runUSSD(context, ussdCode, 2);
    }

    /**
     * Returns false for null or for any string containing '*' (the separator) or '#' (the
     * terminator); an empty string passes.
     */
    private static boolean isUssdField(String value) {
        return value != null && value.indexOf('*') < 0 && value.indexOf('#') < 0;
    }


    @Override
    public int getItemCount() {
        // One extra row for the header, so an empty list still shows a header-only table.
        return (transactions.size() + 1);
    }

    /****** Create sub class of RecyclerView.ViewHolder ******/
    public class RowViewHolder extends RecyclerView.ViewHolder {
        /**
         * The six cells are looked up once per inflated row, so binding avoids repeated
         * findViewById calls.
         */
        protected TextView txtName, txtPhone, txtAmount,txtMethod,txtDate,txtStatus;

        public RowViewHolder(View itemView) {
            super(itemView);

            this.txtName = itemView.findViewById(R.id.txtName);
            this.txtPhone = itemView.findViewById(R.id.txtPhone);
            this.txtAmount = itemView.findViewById(R.id.txtAmount);
            this.txtMethod=itemView.findViewById(R.id.txtMethod);
            this.txtDate=itemView.findViewById(R.id.txtDate);
            this.txtStatus=itemView.findViewById(R.id.txtStatus);

        }
    }

    /**
     * Formats epoch milliseconds as dd/MM/yyyy HH:mm in the device's default time zone; for
     * example, 0 in UTC gives 01/01/1970 00:00.
     */
    private String getDate(long time) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(time);
        Date date = cal.getTime();
        SimpleDateFormat timeFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm");
        return timeFormat.format(date);
    }
}
