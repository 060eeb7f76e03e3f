package com.wellebex;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import com.wellebex.database.dbhandler;
import com.wellebex.helper.Country;
import com.wellebex.helper.HttpHandler;
import com.wellebex.pojo.AdditionalAttachments;
import com.wellebex.session.SessionManager;

import dmax.dialog.SpotsDialog;
import java.util.ArrayList;
import java.util.HashMap;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DashboardActivity extends AppCompatActivity {

    private Context context = this;
    private SessionManager sessionManager;
    private HashMap<String, String> userDetails = new HashMap<String, String>();
    private String TAG = DashboardActivity.class.getSimpleName();


    private Spinner spnAttachemnts;

    private TextView txtBankBranchName;
    TextView txtIfsCode;


    Dialog dialogBankBranch;

    private ArrayList<Integer> list_BankBranchMasterID = new ArrayList<Integer>();
    int positionBranch = 0;



    private ArrayList<AdditionalAttachments> list_AdditionalAttachments = new ArrayList<AdditionalAttachments>();
    private String DOCUMENTTYPE = "";
    private String IMAGEID = "";
    private int CURRNET_POSITION = 0;
    AdditionalAttachmentsRecyclerViewAdapter.MyViewHolder singleHolder;


    private Button btnSave;

    // Per-document length check state, filled by getLengthCheck
    Boolean[] booleenArray;
    String[] val;
    int mainCount = 0;
    int subCount = 0;
    int iii = 0;

    private AdditionalAttachmentsRecyclerViewAdapter adapter;
    private String ADHAAR_RESPONSE = "";

    private SpotsDialog spotsDialog;
    private int d;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        try {
            getMenuInflater().inflate(R.menu.dash_board, menu);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        // Company selection and Aadhaar lookup each start a new screen and finish this one, so
        // back will not return here.
        if (item.getItemId() == R.id.action_company_selection) {

            Intent i = new Intent(context, CompanySelectionActivity.class);
            startActivity(i);
            finish();

        } else if (item.getItemId() == R.id.action_logout) {
            // Logout calls the session manager and then closes this activity.
            sessionManager.logoutUser();
            finish();
        } else if (item.getItemId() == R.id.action_aadhar) {
            Intent ii = new Intent(context, GetAadharDeailsActivity.class);
            startActivity(ii);
            finish();
        }


        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onBackPressed() {
        // Back asks for confirmation; "Yes" finishes this activity and every activity below it in
        // the task.
        AlertDialog.Builder ab = new AlertDialog.Builder(this);
        ab.setTitle("Alert").setMessage("Do you wish to exit?").setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
            public void onClick(DialogInterface dialog, int which) {
                finishAffinity();
            }
        })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {


                    }
                })
                .show();

    }

    /**
     * hideDialog and showdialog skip work while the activity is finishing and swallow window
     * errors; spotsDialog must be non-null, which onDestroy no longer guarantees.
     */
    private void hideDialog() {
        if (!((Activity) context).isFinishing()) {
            if (spotsDialog.isShowing()) {
                try {
                    spotsDialog.dismiss();
                } catch (Exception e) {

                }
            }
        }
    }

    private void showdialog() {
        if (!((Activity) context).isFinishing()) {

            if (!spotsDialog.isShowing()) {
                try {
                    spotsDialog.show();
                } catch (Exception e) {

                }
            }

        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps the progress dialog from leaking its window once the activity is
        // gone; later showdialog or hideDialog calls would then hit a null dialog.
        if (spotsDialog != null) {
            spotsDialog.dismiss();
            spotsDialog = null;
        }
    }

    /**
     * Filterable adapter over branches: originalList keeps the full set for filtering, countryList
     * holds what getView currently shows.
     */
    private class MyCustomBranchAdapter extends ArrayAdapter<Country> {
        private ArrayList<Country> countryList = new ArrayList<Country>();
        private ArrayList<Country> originalList;

        private CountryFilter filter;

        MyCustomBranchAdapter(Context context, int textViewResourceId,
                              ArrayList<Country> countryList) {
            super(context, textViewResourceId, countryList);
            this.countryList.addAll(countryList);
            originalList = new ArrayList<Country>();
            originalList.addAll(countryList);
        }

        @NonNull
        @Override
        public Filter getFilter() {
            if (filter == null) {
                filter = new DashboardActivity.MyCustomBranchAdapter.CountryFilter();
            }
            return filter;
        }

        private class CountryFilter extends Filter {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // constraint is assumed non-null; a null filter text would throw here.
                constraint = constraint.toString().toLowerCase();
                FilterResults result = new FilterResults();
                if (constraint.toString().length() > 0) {
                    ArrayList<Country> filteredItems = new ArrayList<Country>();

                    for (int i = 0, l = originalList.size(); i < l; i++) {
                        Country country = originalList.get(i);
                        if (country.toString().toLowerCase().contains(constraint))
                            filteredItems.add(country);
                    }
                    result.count = filteredItems.size();
                    result.values = filteredItems;
                } else {
                    // Synchronizing on the filter instance guards only this block; publishResults
                    // reads the same list without it.
                    synchronized (this) {
                        result.values = originalList;
                        result.count = originalList.size();
                    }
                }
                return result;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // publishResults replaces countryList with the filtered list and then refills the
                // adapter from it; when the constraint is empty the result is originalList itself,
                // so countryList then aliases it.
                countryList = (ArrayList<Country>) results.values;
                notifyDataSetChanged();
                clear();
                for (int i = 0, l = countryList.size(); i < l; i++)
                    add(countryList.get(i));
                notifyDataSetInvalidated();
            }
        }

        @SuppressLint({"InflateParams", "SetTextI18n"})
        @NonNull
        @Override
        public View getView(int position, View convertView, @NonNull ViewGroup parent) {
            final DashboardActivity.MyCustomBranchAdapter.ViewHolder holder;
            Log.v("ConvertView", String.valueOf(position));
            if (convertView == null) {
                LayoutInflater vi = (LayoutInflater) getContext()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = vi.inflate(R.layout.simple_textview, null);
                holder = new DashboardActivity.MyCustomBranchAdapter.ViewHolder();
                holder.text1 = (TextView) convertView.findViewById(R.id.text1);
                convertView.setTag(holder);
            } else {
                holder = (DashboardActivity.MyCustomBranchAdapter.ViewHolder) convertView.getTag();
            }

            final Country country = countryList.get(position);

            // Each row shows "name - IFSC", and filtering matches against Country.toString(),
            // which may differ from this text.
            holder.text1.setText(country.getBranchName() + " - " + country.getBranchIfsc());

            holder.text1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {

                    txtBankBranchName.setText(country.getBranchName());
                    txtIfsCode.setText(country.getBranchIfsc());
                    dialogBankBranch.cancel();
                    // positionBranch becomes -1 when the parsed branch id is absent from
                    // list_BankBranchMasterID; getBranchId must parse as an integer or this throws
                    // NumberFormatException.
                    positionBranch = list_BankBranchMasterID.indexOf(Integer.parseInt(country.getBranchId()));
                }
            });


            return convertView;

        }

        private class ViewHolder {

            TextView text1;
        }
    }


    @SuppressLint("StaticFieldLeak")
    private class getLengthCheck extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {

            // showdialog runs here on the background thread, while hideDialog is never called from
            // this task.
            showdialog();
            // The request passes params[0] as the entered length, params[1] as the document id,
            // and params[2] (label) and params[3] (array index) come back through the result
            // string; params[3] must be a valid index into both val and booleenArray.
            String url = "https://service.example/WebService.asmx/lengthCheck" + "?inputType=j&length=" + params[0] + "&id=" + params[1] + "&controlId=0&DBName=" +
                    dbhandler.convertEncodedString(userDetails.get("compnayDatabase"));
            HttpHandler sh = new HttpHandler();
            Log.d(TAG, "URL getLengthCheck : " + url);

            String jsonStr = sh.makeServiceCall(url);

            if (jsonStr != null) {
                try {
                    JSONObject jsonObject = new JSONObject(jsonStr);
                    JSONArray jsonArray = jsonObject.getJSONArray("checkLength");
                    // Only the first element of "checkLength" is read; a JSON error leaves val and
                    // booleenArray at this index unchanged, yet the task still returns
                    // "label:index", so onPostExecute treats it as a completed check.
                    val[Integer.parseInt(params[3])] = jsonArray.getJSONObject(0).getString("DocumentLength");
                    // A server length of "0" means no length rule, so any entry passes; otherwise
                    // the entered length must match the returned text exactly after trimming.
                    if (val[Integer.parseInt(params[3])].contentEquals("0")) {
                        iii = 0;
                        booleenArray[Integer.parseInt(params[3])] = true;
                    } else if (!val[Integer.parseInt(params[3])].contentEquals(params[0].trim())) {
                        // iii is shared by every running check, so it holds the outcome of
                        // whichever task finished last, not of all of them.
                        iii = 1;
                        booleenArray[Integer.parseInt(params[3])] = false;
                    } else {
                        iii = 0;
                        booleenArray[Integer.parseInt(params[3])] = true;
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The label and index are joined with ':' so onPostExecute can split them again; a
                // label containing ':' would shift the index into the wrong slot.
                return params[2] + ":" + params[3];
            } else {
                // The literal "null" marks a failed service call; onPostExecute tests for this
                // text, not for a null reference.
                return "null";
            }


        }

        @Override
        protected void onPostExecute(String result) {
            // contentEquals on result requires doInBackground to never return null, which holds
            // for both branches.
            if (!result.contentEquals("null")) {
                String arr[] = result.split(":");

                if (!booleenArray[Integer.parseInt(arr[1])]) {
                    Toast.makeText(context, arr[0] + " length should be " + val[Integer.parseInt(arr[1])], Toast.LENGTH_SHORT).show();
                }
                subCount = 0;
                // Unboxing each flag throws if any slot of booleenArray was left null, so every
                // slot must be set before the last check completes.
                for (Boolean flag : booleenArray) {
                    if (flag) {
                        subCount++;
                    }
                }
                // The POST is sent only when the number of passing checks equals mainCount and the
                // latest check passed; since each finishing task recounts, several tasks can each
                // reach this line and send more than once.
                if (subCount == mainCount && iii == 0) {
                    SendEmployeeDetailsToServerPOST();
                }

            } else {
                Toast.makeText(context, "Network error", Toast.LENGTH_SHORT).show();

            }
            // Save is re-enabled after every result, success, failure or network error alike.
            btnSave.setEnabled(true);

        }

    }

    //----------------------------------------- Additional Attachments Recyclerview class -------------------------------------

    public class AdditionalAttachmentsRecyclerViewAdapter extends RecyclerView.Adapter<AdditionalAttachmentsRecyclerViewAdapter.MyViewHolder> {
        AdditionalAttachmentsRecyclerViewAdapter() {
        }

        @NonNull
        @Override
        public AdditionalAttachmentsRecyclerViewAdapter.MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(context).inflate(R.layout.row_single_additional_attachements, parent, false);
            return new AdditionalAttachmentsRecyclerViewAdapter.MyViewHolder(itemView);
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void onBindViewHolder(@NonNull final MyViewHolder holder, @SuppressLint("RecyclerView") final int position) {
            // Only rows whose DocumentStatus is "true" are shown; other rows keep their slot in
            // the list but collapse every view to GONE.
            if (list_AdditionalAttachments.get(position).getDocumentStatus().equals("true")) {
                holder.llmain.setVisibility(View.VISIBLE);
                holder.cvDocumentUI.setVisibility(View.VISIBLE);

                if (list_AdditionalAttachments.get(position).getBitmap() != null) {
                    holder.imgAttachments.setVisibility(View.VISIBLE);
                    holder.imgAttachments.setImageBitmap(list_AdditionalAttachments.get(position).getBitmap());
                } else {
                    holder.imgAttachments.setVisibility(View.GONE);
                }

                holder.txtAttachmentTitle.setVisibility(View.VISIBLE);
                holder.txtAttachmentName.setVisibility(View.VISIBLE);
                holder.btnAttachment.setVisibility(View.VISIBLE);
                holder.btnAttachment.setVisibility(View.VISIBLE);
                holder.edtNo.setVisibility(View.VISIBLE);

                holder.edtNoWrapper.setVisibility(View.VISIBLE);

                holder.edtNo.setText(list_AdditionalAttachments.get(position).getDocumentNo());

                // Document master id "5" locks the number field only when a number exists and
                // ADHAAR_RESPONSE is non-empty; all other cases leave it editable.
                if (list_AdditionalAttachments.get(position).getDocumentMasterid().equals("5")) {
                    if (!list_AdditionalAttachments.get(position).getDocumentNo().equals("")) {
                        if (!ADHAAR_RESPONSE.equals("")) {
                            holder.edtNo.setEnabled(false);
                        } else {
                            holder.edtNo.setEnabled(true);
                        }
                    } else {
                        holder.edtNo.setEnabled(true);
                    }
                } else {
                    holder.edtNo.setEnabled(true);
                }

                // The typed number is copied back into the list on every focus change, both
                // gaining and losing, so the model only updates when focus moves.
                holder.edtNo.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        list_AdditionalAttachments.get(position).setDocumentNo(holder.edtNo.getText().toString().trim());
                    }
                });

                // Default documents cannot be deleted, so their delete control is hidden.
                if (list_AdditionalAttachments.get(position).getIsDefaultDocument().equals("true")) {
                    holder.txtAttachmentDelete.setVisibility(View.GONE);
                } else {
                    holder.txtAttachmentDelete.setVisibility(View.VISIBLE);
                }


                holder.cvDocumentUI.setVisibility(View.VISIBLE);
                holder.llmain.setVisibility(View.VISIBLE);
                holder.txtAttachmentTitle.setText(list_AdditionalAttachments.get(position).getDocumentName());
                if (list_AdditionalAttachments.get(position).getReturnFileName().equals("")) {
                    holder.txtAttachmentName.setText(" Upload  " + list_AdditionalAttachments.get(position).getDocumentName());
                } else {
                    holder.txtAttachmentName.setText(list_AdditionalAttachments.get(position).getReturnFileName());
                }
                holder.edtNo.setHint(list_AdditionalAttachments.get(position).getDocumentName()+" No ");

                // Choosing a new file clears the stored file name and bitmap first, so cancelling
                // the picker leaves the row empty; CURRNET_POSITION, IMAGEID and singleHolder tell
                // the result handler which row to fill.
                holder.btnAttachment.setOnClickListener(new View.OnClickListener() {
                    @SuppressLint("SetTextI18n")
                    @Override
                    public void onClick(View v) {
                        DOCUMENTTYPE = "";
                        IMAGEID = list_AdditionalAttachments.get(position).getDocumentMasterid();

                        list_AdditionalAttachments.get(position).setReturnFileName("");
                        list_AdditionalAttachments.get(position).setBitmap(null);
                        holder.txtAttachmentName.setText("Upload " + list_AdditionalAttachments.get(position).getDocumentName());

                        holder.imgAttachments.setVisibility(View.GONE);

                        CURRNET_POSITION = position;
                        selectImage("additionalAttahments");

                        singleHolder = holder;
                    }
                });

                holder.txtAttachmentDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Toast.makeText(context, "Document Deleted", Toast.LENGTH_SHORT).show();
                        // Deleting rebuilds the item with DocumentStatus "false" and keeps all
                        // other fields, hiding the row rather than removing it from the list.
                        AdditionalAttachments adm = new AdditionalAttachments(list_AdditionalAttachments.get(position).getDocumentMasterid(), list_AdditionalAttachments.get(position).getDocumentFolderName(),
                                list_AdditionalAttachments.get(position).getDocumentName(), "false",
                                list_AdditionalAttachments.get(position).getReturnFileName(),
                                list_AdditionalAttachments.get(position).getIsDefaultDocument(), list_AdditionalAttachments.get(position).getDocumentNo(), list_AdditionalAttachments.get(position).getBitmap());
                        list_AdditionalAttachments.set(position, adm);
                        adapter.notifyItemChanged(spnAttachemnts.getSelectedItemPosition());
                        adapter.notifyDataSetChanged();
                    }
                });

            } else {
                holder.llmain.setVisibility(View.GONE);
                holder.cvDocumentUI.setVisibility(View.GONE);
                holder.imgAttachments.setVisibility(View.GONE);
                holder.txtAttachmentTitle.setVisibility(View.GONE);
                holder.txtAttachmentName.setVisibility(View.GONE);
                holder.btnAttachment.setVisibility(View.GONE);
                holder.edtNo.setVisibility(View.GONE);

                holder.edtNoWrapper.setVisibility(View.GONE);


                holder.txtAttachmentDelete.setVisibility(View.GONE);
            }
        }

        @Override
        public int getItemCount() {
            return list_AdditionalAttachments.size();
        }

        class MyViewHolder extends RecyclerView.ViewHolder {
            private final CardView cvDocumentUI;
            private final LinearLayout llmain;
            private final ImageView imgAttachments;
            private final TextView txtAttachmentTitle;
            private final TextView txtAttachmentName;
            private final TextView txtAttachmentDelete;
            private final TextView btnAttachment;

            private final EditText edtNo;
            private final TextInputLayout edtNoWrapper;


            MyViewHolder(View view) {
                super(view);

                cvDocumentUI = view.findViewById(R.id.cvDocumentUI);
                llmain = view.findViewById(R.id.llmain);
                imgAttachments = view.findViewById(R.id.imgAttachments);
                txtAttachmentTitle = view.findViewById(R.id.txtAttachmentTitle);
                txtAttachmentName = view.findViewById(R.id.txtAttachmentName);
                btnAttachment = view.findViewById(R.id.btnAttachment);
                edtNo = view.findViewById(R.id.edtNo);
                edtNoWrapper = view.findViewById(R.id.edtNoWrapper);
                txtAttachmentDelete = view.findViewById(R.id.txtAttachmentDelete);
            }
        }


    }

}
