/*
 * Feeds a RecyclerView that lists registered users as a table, with a fixed header row followed by
 * one row per list entry. Tapping a row's status cell opens a Yes/No dialog labelled Activate or
 * Deactivate. Yes flips the user's state between "Deactivated" and "Active", changes the shared
 * UserData object, and writes it to the Firebase "Users" node under the key from getParent.
 */
package ralrarel.com.yimulu.controller;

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

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import ralrarel.com.yimulu.R;
import ralrarel.com.yimulu.model.UserData;

public class TableViewAdapterUsers extends RecyclerView.Adapter {
    /**
     * Held by reference from the caller; updateStatus changes these objects in place, so the
     * caller's list also sees the new state.
     */
    List<UserData> users;

    public TableViewAdapterUsers(List<UserData> users) {
        this.users = users;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // infalte the item Layout
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View listItem = layoutInflater.inflate(R.layout.table_list_user, parent, false);

        return new RowViewHolder(listItem);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // get the reference of RowViewHolder
        RowViewHolder rowViewHolder = (RowViewHolder) holder;

        // Position 0 is the header; user rows are read at position − 1, so position 1 shows
        // users.get(0).
        final Integer currentPosition = rowViewHolder.getAdapterPosition();

        if (currentPosition == 0) {
            // set the data in items
            rowViewHolder.txtState.setBackgroundResource(R.drawable.table_header_cell_bg);
            rowViewHolder.txtStatus.setBackgroundResource(R.drawable.table_header_cell_bg);
            rowViewHolder.txtPhone.setBackgroundResource(R.drawable.table_header_cell_bg);
            rowViewHolder.txtDate.setBackgroundResource(R.drawable.table_header_cell_bg);

            rowViewHolder.txtState.setTextColor(Color.WHITE);
            rowViewHolder.txtStatus.setTextColor(Color.WHITE);
            rowViewHolder.txtPhone.setTextColor(Color.WHITE);
            rowViewHolder.txtDate.setTextColor(Color.WHITE);

            rowViewHolder.txtPhone.setText("Phone");
            rowViewHolder.txtState.setText("State");
            rowViewHolder.txtDate.setText("Date");
            rowViewHolder.txtStatus.setText("Status");
            // A recycled row's listener would act on its old item.
            rowViewHolder.txtStatus.setOnClickListener(null);

        } else {
            final UserData modal = users.get(currentPosition - 1);
            // set the data in items
            rowViewHolder.txtPhone.setBackgroundResource(R.drawable.table_content_cell_bg);
            rowViewHolder.txtDate.setBackgroundResource(R.drawable.table_content_cell_bg);
            rowViewHolder.txtState.setBackgroundResource(R.drawable.table_content_cell_bg);
            rowViewHolder.txtStatus.setBackgroundResource(R.drawable.table_content_cell_bg);
            // A recycled header row would keep its white text.
            rowViewHolder.txtPhone.setTextColor(Color.BLACK);
            rowViewHolder.txtState.setTextColor(Color.BLACK);
            rowViewHolder.txtDate.setTextColor(Color.BLACK);

            // Deactivated users are shown in red, others in green
            if (modal.getState().equalsIgnoreCase("Deactivated")) {
                rowViewHolder.txtStatus.setText("Deactivated");
                rowViewHolder.txtStatus.setTextColor(Color.RED);
            } else {
                // Any other state, such as Active, is shown as stored.
                rowViewHolder.txtStatus.setText(modal.getState());
                rowViewHolder.txtStatus.setTextColor(Color.GREEN);
            }

            rowViewHolder.txtPhone.setText(modal.getPhoneNumber());
            rowViewHolder.txtState.setText(modal.getState());
            rowViewHolder.txtDate.setText(getDate(modal.getRegistrationDate()));

            // The label is chosen from the state at tap time. Because updateStatus mutates modal,
            // a second tap on the same row offers the opposite action even before the row is
            // rebound.
            rowViewHolder.txtStatus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    if (modal.getState().equalsIgnoreCase("Deactivated")) {
                        comfirm(view,modal,"Activate");
                    }
                    else {
                        comfirm(view,modal,"Deactivate");
                    }

                }
            });
        }
    }

    /**
     * The action text only labels the message; updateStatus decides the new state from the data
     * itself.
     */
    private void comfirm(final View v,final UserData modal,String action){
        new AlertDialog.Builder(v.getContext())
                .setTitle("Confirm")
                .setMessage(action +" : \n Phone - " + modal.getPhoneNumber())
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        updateStatus(v, modal);
                    }})
                .setNegativeButton(android.R.string.no, null)
                .setIcon(R.drawable.ic_action_warn)
                .show();
    }

    /**
     * Writes the whole UserData object over Users/<parent>, so every field of that node takes the
     * local copy's values. Deactivated becomes Active, and any other state, however spelled,
     * becomes Deactivated. The toast shows at once without waiting for the write, and the visible
     * row keeps its old text until it is bound again.
     */
    private void updateStatus(View view, UserData data) {
        DatabaseReference reference=FirebaseDatabase.getInstance().getReference("Users").child(data.getParent());
        if (data.getState().equalsIgnoreCase("Deactivated")) {
            data.setState("Active");
            reference.setValue(data);
            Toast.makeText(view.getContext()," Done ",Toast.LENGTH_LONG).show();
        }
        else {
            data.setState("Deactivated");
            reference.setValue(data);
            Toast.makeText(view.getContext()," Done ",Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public int getItemCount() {
        // Plus one for the header row, which is shown even when there are no users.
        return (users.size() + 1);
    }

    /****** Create sub class of RecyclerView.ViewHolder ******/
    public class RowViewHolder extends RecyclerView.ViewHolder {
        /**
         * The four cells are fetched once per inflated row.
         */
        protected TextView txtPhone, txtState, txtDate, txtStatus;

        public RowViewHolder(View itemView) {
            super(itemView);
            this.txtPhone = itemView.findViewById(R.id.txtPhone);
            this.txtState = itemView.findViewById(R.id.txtState);
            this.txtDate = itemView.findViewById(R.id.txtDate);
            this.txtStatus = itemView.findViewById(R.id.txtStatus);

        }
    }

    /**
     * Uses the same format as the transactions table: epoch milliseconds to dd/MM/yyyy HH:mm in
     * the default time zone.
     */
    private String getDate(long time) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(time);
        Date date = cal.getTime();
        SimpleDateFormat timeFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm");
        return timeFormat.format(date);
    }


}
