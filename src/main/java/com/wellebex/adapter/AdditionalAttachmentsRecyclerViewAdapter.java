/*
 * Fills a RecyclerView from a list of AdditionalAttachments, one row per document. Each row shows
 * the document name as its title, inside an upload label, and in the hint of the number field.
 * Rows are inflated from one layout, and their views are looked up once per holder and reused as
 * holders are recycled.
 */
package com.wellebex.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellebex.R;
import com.wellebex.pojo.AdditionalAttachments;

import java.util.ArrayList;

public class AdditionalAttachmentsRecyclerViewAdapter extends
        RecyclerView.Adapter<AdditionalAttachmentsRecyclerViewAdapter.MyViewHolder> {

    private final Context _context;
    /**
     * Stored by reference, not copied, so the item count and rows reflect changes the owner makes
     * to this list once the adapter is notified.
     */
    private final ArrayList<AdditionalAttachments> list_AdditionalAttachments;
    private String DOCUMENTTYPE = "";
    private String userChoosenTask = "";
    private Uri fileUri;


    public AdditionalAttachmentsRecyclerViewAdapter(Context context, ArrayList<AdditionalAttachments> list_AdditionalReimbursements) {
        this._context = context;
        this.list_AdditionalAttachments = list_AdditionalReimbursements;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates against the parent so layout params apply, but with attachToRoot false because
        // the RecyclerView attaches the row itself.
        View itemView = LayoutInflater.from(_context)
                .inflate(R.layout.row_single_additional_attachements, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        // All three texts come from getDocumentName at this position. For example, a name of "PAN"
        // gives the title "PAN", the label " Upload  PAN" and the hint "PAN NO ".
        holder.txtAttachmentTitle.setText(list_AdditionalAttachments.get(position).getDocumentName());
        holder.txtAttachmentName.setText(" Upload  " + list_AdditionalAttachments.get(position).getDocumentName());
        holder.edtNoWrapper.setHint(list_AdditionalAttachments.get(position).getDocumentName() + " NO ");

        // The listener is set again on every bind because holders are reused across positions.
        holder.btnAttachment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
    }

    @Override
    public int getItemCount() {
        return list_AdditionalAttachments.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private final TextView txtAttachmentTitle, txtAttachmentName, btnAttachment;
        private final EditText edtNo;
        private final ImageView imgAttachments;
        private final TextInputLayout edtNoWrapper;
        /**
         * Looks up each row view once when the holder is created, so binding does not repeat
         * findViewById. btnAttachment is a TextView used as the button.
         */
        public MyViewHolder(View view) {
            super(view);
            imgAttachments = (ImageView) view.findViewById(R.id.imgAttachments);
            txtAttachmentTitle = (TextView) view.findViewById(R.id.txtAttachmentTitle);
            txtAttachmentName = (TextView) view.findViewById(R.id.txtAttachmentName);
            btnAttachment = (TextView) view.findViewById(R.id.btnAttachment);
            edtNo = (EditText) view.findViewById(R.id.edtNo);
            edtNoWrapper = (TextInputLayout) view.findViewById(R.id.edtNoWrapper);
        }
    }

}
