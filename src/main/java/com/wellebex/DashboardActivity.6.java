package com.wellebex;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.wellebex.app.MyApplication;
import com.wellebex.helper.PathUtil;
import com.wellebex.helper.Utility;
import com.wellebex.pojo.AdditionalAttachments;
import com.wellebex.session.SessionManager;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class DashboardActivity extends AppCompatActivity {
    private Spinner spnAttachemnts;
    private ImageView imgPhotoAttachments, imgLeftThumbAttachments, imgRigthThumbAttachments, imgSignatureAttachments;
    private TextView txtPhoto, txtSignature, txtLeftThumb, txtRightThumb;
    private Bitmap bitmap;
    private int d;
    private int SELECT_FILE = 1;
    private String TAG = DashboardActivity.class.getSimpleName();
    private Context context = this;
    private SessionManager sessionManager;
    private HashMap<String, String> userDetails = new HashMap<>();
    private AdditionalAttachmentsRecyclerViewAdapter adapter;
    private ArrayList<AdditionalAttachments> list_AdditionalAttachments = new ArrayList<>();
    private String DOCUMENTTYPE = "";
    private String TAG_PHOTO = "userImg", TAG_LEFT_THUMB = "userLeftThumb", TAG_RIGHT_THUMB = "userRightThumb", TAG_SIGNATURE = "userSign";
    private String BASE64STRING = "", PERSONAL_ATTACHMENT_IMAGE_NAME = "", PERSONAL_ATTACHMENT_SIGNATURE_NAME = "", PERSONAL_ATTACHMENT_LEFT_THUMB_NAME = "", PERSONAL_ATTACHMENT_RIGHT_THUMB_NAME = "", IMAGEID = "";
    private int CURRNET_POSITION = 0;
    private int LEFT_THUMB_ACTIVITY = 10;
    private int RIGHT_THUMB_ACTIVITY = 11;
    private int SIGNATURE_ACTIVITY = 12;
    String filepath = "";
    AdditionalAttachmentsRecyclerViewAdapter.MyViewHolder singleHolder;

    /**
     * Posts the Base64 image held in BASE64STRING. A non-empty DOCUMENTTYPE marks a personal
     * attachment and is sent as ImgID; otherwise IMAGEID is sent. The response text is matched on
     * those same tags to decide which view to update.
     */
    private void sendImageDetailsToServer() {
        showdialog();
        Log.d(TAG, "url sendImage :" + "https://upload.example/WebService.asmx/AppFileUpload");

        StringRequest strReq = new StringRequest(Request.Method.POST,
                "https://upload.example/WebService.asmx/AppFileUpload", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(TAG, "AppFileUPload Response :" + response);

                // Personal attachments come back tagged with "user..."; additional ones with IMAGEID
                if (response.contains("user")) {
                    // With an empty DOCUMENTTYPE a response containing "user" is ignored entirely
                    // apart from closing the progress dialog.
                    if (!DOCUMENTTYPE.equals("")) {
                        if (DOCUMENTTYPE.equals(TAG_PHOTO) && response.contains(".")) {
                            imgPhotoAttachments.setImageBitmap(bitmap);
                            imgPhotoAttachments.setVisibility(View.VISIBLE);
                            // The photo branch strips every underscore first, then removes the
                            // "[\"" prefix and the "userImg\"]" suffix; the other personal
                            // branches instead remove "_" plus the tag, so underscores inside
                            // their file names survive.
                            PERSONAL_ATTACHMENT_IMAGE_NAME = response.replace("_", "");
                            PERSONAL_ATTACHMENT_IMAGE_NAME = PERSONAL_ATTACHMENT_IMAGE_NAME.replace("[\"", "");
                            PERSONAL_ATTACHMENT_IMAGE_NAME = PERSONAL_ATTACHMENT_IMAGE_NAME.replace(TAG_PHOTO + "\"]", "");
                            txtPhoto.setText(PERSONAL_ATTACHMENT_IMAGE_NAME);
                        } else if (DOCUMENTTYPE.equals(TAG_LEFT_THUMB) && response.contains(".")) {
                            imgLeftThumbAttachments.setImageBitmap(bitmap);
                            imgLeftThumbAttachments.setVisibility(View.VISIBLE);
                            PERSONAL_ATTACHMENT_LEFT_THUMB_NAME = response.replace("[\"", "");
                            PERSONAL_ATTACHMENT_LEFT_THUMB_NAME = PERSONAL_ATTACHMENT_LEFT_THUMB_NAME.replace("_" + TAG_LEFT_THUMB + "\"]", "");
                            txtLeftThumb.setText(PERSONAL_ATTACHMENT_LEFT_THUMB_NAME);
                        } else if (DOCUMENTTYPE.equals(TAG_RIGHT_THUMB) && response.contains(".")) {
                            imgRigthThumbAttachments.setImageBitmap(bitmap);
                            imgRigthThumbAttachments.setVisibility(View.VISIBLE);
                            PERSONAL_ATTACHMENT_RIGHT_THUMB_NAME = response.replace("[\"", "");
                            PERSONAL_ATTACHMENT_RIGHT_THUMB_NAME = PERSONAL_ATTACHMENT_RIGHT_THUMB_NAME.replace("_" + TAG_RIGHT_THUMB + "\"]", "");
                            txtRightThumb.setText(PERSONAL_ATTACHMENT_RIGHT_THUMB_NAME);
                        } else if (DOCUMENTTYPE.equals(TAG_SIGNATURE) && response.contains(".")) {
                            imgSignatureAttachments.setImageBitmap(bitmap);
                            imgSignatureAttachments.setVisibility(View.VISIBLE);
                            PERSONAL_ATTACHMENT_SIGNATURE_NAME = response.replace("[\"", "");
                            PERSONAL_ATTACHMENT_SIGNATURE_NAME = PERSONAL_ATTACHMENT_SIGNATURE_NAME.replace("_" + TAG_SIGNATURE + "\"]", "");
                            txtSignature.setText(PERSONAL_ATTACHMENT_SIGNATURE_NAME);
                        }
                        // Cleared only after a personal response, so a later upload does not reuse
                        // this image; it is cleared whether or not a tag branch matched.
                        bitmap = null;
                    }
                } else if (response.contains(IMAGEID) && response.contains(".")) {
                    singleHolder.imgAttachments.setVisibility(View.VISIBLE);
                    try {
                        singleHolder.imgAttachments.setImageBitmap(bitmap);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Underscores are removed only after the prefix and "IMAGEID\"]" suffix are
                    // cut, so the displayed name also loses any underscores it contained.
                    String fileName = response.replace("[\"", "").replace(IMAGEID + "\"]", "").replace("_", "");
                    singleHolder.txtAttachmentName.setText(fileName);
                    // The entry at CURRNET_POSITION is rebuilt with the uploaded flag set to
                    // "true" and the returned file name, keeping its other fields and the current
                    // bitmap; bitmap must still be set here because it is cleared just after.
                    AdditionalAttachments object = new AdditionalAttachments(list_AdditionalAttachments.get(CURRNET_POSITION).getDocumentMasterid(),
                            list_AdditionalAttachments.get(CURRNET_POSITION).getDocumentFolderName(), list_AdditionalAttachments.get(CURRNET_POSITION).getDocumentName(),
                            "true", fileName, list_AdditionalAttachments.get(CURRNET_POSITION).getIsDefaultDocument(), list_AdditionalAttachments.get(CURRNET_POSITION).getDocumentNo(), bitmap);
                    list_AdditionalAttachments.set(CURRNET_POSITION, object);
                    // The item notified uses the spinner's selected position, while the list was
                    // updated at CURRNET_POSITION; the full refresh on the next line redraws every
                    // row either way.
                    adapter.notifyItemChanged(spnAttachemnts.getSelectedItemPosition());
                    adapter.notifyDataSetChanged();
                    bitmap = null;
                } else {
                    try {
                        singleHolder.imgAttachments.setVisibility(View.GONE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Toast.makeText(context, "Try again..." + response, Toast.LENGTH_SHORT).show();
                }
                hideDialog();
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                String output = "";
                if (error instanceof TimeoutError) {
                    // The alert is shown only while the activity is alive, since building a dialog
                    // on a finishing activity can throw.
                    if (!((Activity) context).isFinishing()) {
                        try {
                            output = "Request Timeout. Poor Connection.";
                            hideDialog();
                            AlertDialog.Builder builder = new AlertDialog.Builder(DashboardActivity.this);
                            builder.setCancelable(true);
                            builder.setTitle("Alert")
                                    .setMessage(output)
                                    .setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                                        @Override
                                        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
                                        public void onClick(DialogInterface dialog, int id) {
                                            // Retry resends using the current field values, so it
                                            // depends on BASE64STRING and the tags not having
                                            // changed since the failed attempt.
                                            sendImageDetailsToServer();
                                        }
                                    }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            }).show();
                        } catch (Exception ex) {
                        }
                    }
                } else if (error instanceof ServerError) {
                    if (!((Activity) context).isFinishing()) {
                        try {
                            hideDialog();
                            output = "Please Try Again. If problem persists, please contact Administrator.";
                            AlertDialog.Builder builder = new AlertDialog.Builder(DashboardActivity.this);
                            builder.setCancelable(true);
                            builder.setTitle("Alert")
                                    .setMessage(output)
                                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                        @Override
                                        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.dismiss();
                                        }
                                    }).show();
                        } catch (Exception ex) {
                        }
                    }
                } else if (error instanceof NetworkError) {
                    if (!((Activity) context).isFinishing()) {
                        try {
                            hideDialog();
                            output = "Check Network Connection and Try Again.";
                            AlertDialog.Builder builder = new AlertDialog.Builder(DashboardActivity.this);
                            builder.setCancelable(true);
                            builder.setTitle("Alert")
                                    .setMessage(output)
                                    .setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                                        @Override
                                        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
                                        public void onClick(DialogInterface dialog, int id) {
                                            sendImageDetailsToServer();
                                        }
                                    }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            }).show();
                        } catch (Exception ex) {
                        }
                    }
                } else if (!((Activity) context).isFinishing()) {
                    try {
                        hideDialog();
                        output = error.toString() + ". Please contact Administrator.";
                        final String finalOutput = output;
                        AlertDialog.Builder builder = new AlertDialog.Builder(DashboardActivity.this);
                        // Not cancelable: the only way out is Ok, which clears session affinity
                        // and closes every activity in the task.
                        builder.setCancelable(false);
                        builder.setTitle("Alert")
                                .setMessage(finalOutput)
                                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                    @Override
                                    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
                                    public void onClick(DialogInterface dialog, int id) {
                                        // Runs before finishAffinity so the session state is reset
                                        // before the task's activities are closed.
                                        sessionManager.clearAffinity();
                                        finishAffinity();
                                    }
                                }).show();
                    } catch (Exception ex) {
                    }
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> postParam = new HashMap<String, String>();
                // Both branches send the same fields and differ only in the ImgID value, which
                // selects how the response is parsed in onResponse.
                if (!DOCUMENTTYPE.equals("")) {
                    postParam.put("inputType", "j");
                    try {
                        if (bitmap != null) {
                            postParam.put("Imgfile", BASE64STRING);
                        } else {
                            postParam.put("Imgfile", BASE64STRING);
                        }
                    } catch (Exception ex) {
                        postParam.put("Imgfile", "");
                        ex.printStackTrace();
                        Toast.makeText(context, "Problem image selection", Toast.LENGTH_SHORT).show();
                    }
                    postParam.put("ImgID", DOCUMENTTYPE);
                    // The key is spelled "compnayDatabase"; it must match the key stored in
                    // userDetails exactly.
                    postParam.put("DBName", userDetails.get("compnayDatabase"));
                } else {
                    postParam.put("inputType", "j");
                    try {
                        if (bitmap != null) {
                            postParam.put("Imgfile", BASE64STRING);
                        } else if (BASE64STRING != null) {
                            postParam.put("Imgfile", BASE64STRING);
                        } else {
                            Toast.makeText(context, "Problem in  image selection", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception ex) {
                        postParam.put("Imgfile", "");
                        ex.printStackTrace();
                    }
                    postParam.put("ImgID", IMAGEID);
                    postParam.put("DBName", userDetails.get("compnayDatabase"));
                }
                Log.d(TAG, "Params of sendFileDetails : " + postParam.toString());
                return postParam;
            }
        };
        // 30000 ms timeout with one retry and a backoff multiplier of 1.0, so the retry also waits
        // 30000 ms, giving about 60 seconds before the error listener runs.
        strReq.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
        // Adding request to request queue
        MyApplication.getInstance().addToRequestQueue(strReq);
    }

    public Uri getImageUri(Context inContext, Bitmap inImage) {
        // Saves the bitmap into the shared media store with the title "Title" and returns its
        // content Uri; each call adds a new gallery entry.
        String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "Title", null);
        return Uri.parse(path);
    }

    public String getRealPathFromURI(Uri uri) {
        // Returned unchanged only when the query throws IllegalArgumentException for a missing
        // DATA column.
        String filePath = "sa";
        try {
            String[] projection = {MediaStore.Images.Media.DATA};
            Cursor cursor = managedQuery(uri, projection, null, null, null);
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            // Assumes at least one row; the result of moveToFirst is not checked.
            cursor.moveToFirst();
            filePath = cursor.getString(column_index);
            Log.d(TAG, "File Path : " + filePath);
            return cursor.getString(column_index);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        return filePath;
    }

    /**
     * Encodes the picked gallery image as a Base64 data URI and uploads it.
     */
    private void onSelectFromGalleryResult(Intent data) {
        showdialog();
        if (data != null) {

            if (data != null) {
                Uri imageUri = data.getData();
                try {

                    // Re-encoded as JPEG at quality 100 whatever the source format was, so the
                    // bytes sent are always JPEG even when the prefix below says png.
                    bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), imageUri);
                    ByteArrayOutputStream output = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, output);
                    byte[] img = output.toByteArray();
                    // Base64.DEFAULT inserts line breaks every 76 characters in the output.
                    BASE64STRING = Base64.encodeToString(img, Base64.DEFAULT);

                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    // The file path is used only to choose the data URI prefix below.
                    filepath = PathUtil.getPath(context, imageUri);
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                }
                Log.i(TAG, "Uri: " + imageUri.toString());
            }
            // bitmap is null here if decoding failed above, and the Uri comes from the stored
            // result of insertImage.
            Uri tempUri = getImageUri(getApplicationContext(), bitmap);
            String stringPDfPath = null;
            try {
                Log.d("CC: Realpath URI : ", tempUri.toString() + "");
                stringPDfPath = filepath;
                Log.d("CC: Realpath : ", stringPDfPath);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // The "png" match is case-sensitive while jpg and jpeg are lowercased first; a path
            // matching none leaves BASE64STRING without any data URI prefix.
            if (stringPDfPath.contains("png")) {
                BASE64STRING = "data:image/png;base64," + BASE64STRING;
            } else if (stringPDfPath.toLowerCase().contains("jpg")) {
                BASE64STRING = "data:image/jpg;base64," + BASE64STRING;
            } else if (stringPDfPath.toLowerCase().contains("jpeg")) {
                BASE64STRING = "data:image/jpeg;base64," + BASE64STRING;
            }
            Log.d(TAG, "Base64 Gallery :\n" + BASE64STRING);

            try {
                // The progress dialog from showdialog is closed before the upload, which opens its
                // own.
                hideDialog();

                // Every branch makes the same call; DOCUMENTTYPE only matters later inside the
                // request.
                if (DOCUMENTTYPE.equals(TAG_PHOTO)) {
                    sendImageDetailsToServer();
                } else if (DOCUMENTTYPE.equals(TAG_SIGNATURE)) {
                    sendImageDetailsToServer();
                } else if (DOCUMENTTYPE.equals(TAG_LEFT_THUMB)) {
                    sendImageDetailsToServer();
                } else if (DOCUMENTTYPE.equals(TAG_RIGHT_THUMB)) {
                    sendImageDetailsToServer();
                } else {
                    sendImageDetailsToServer();
                }
                hideDialog();
            } catch (Exception ex) {
                ex.printStackTrace();
                Log.d(TAG, "Error in SetImage");
                hideDialog();
            }

        }
    }

    /**
     * Builds the option list from the caller label and DOCUMENTTYPE: personal signatures add
     * signature capture, personal thumbs add fingerprint capture, and non-personal documents also
     * offer a PDF picker.
     */
    private void selectImage(final String from) {
        final CharSequence[] items;
        if (from.toLowerCase().contains("personal")) {
            if (DOCUMENTTYPE.contains(TAG_SIGNATURE)) {
                items = new CharSequence[]{
                        "Take Photo", "Choose from Library", "Take Signature", "Cancel"
                };
            } else if (DOCUMENTTYPE.contains(TAG_LEFT_THUMB) || DOCUMENTTYPE.contains(TAG_RIGHT_THUMB)) {
                items = new CharSequence[]{
                        "Take Photo", "Choose from Library", "Capture FingerPrint", "Cancel"
                };
            } else {
                items = new CharSequence[]{
                        "Take Photo", "Choose from Library", "Cancel"
                };
            }
        } else {
            items = new CharSequence[]{
                    "Choose PDF", "Take Photo", "Choose from Library", "Cancel"
            };
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Select Document");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                // The read permission is checked for every pick, but only the PDF, camera and
                // gallery options wait for it; signature and fingerprint capture start without it.
                boolean result = Utility.checkPermission_ReadExternalStorage(context);
                if (items[item].equals("Choose PDF")) {
                    if (result)
                        documentIntent();
                }
                else if (items[item].equals("Take Photo")) {
                    if (result)
                        cameraIntent();
                } else if (items[item].equals("Choose from Library")) {
                    if (result)
                        galleryIntent();
                } else if (items[item].equals("Take Signature")) {
                    Intent signatureActivityIntent = new Intent(DashboardActivity.this, GetSignatureActivity.class);
                    startActivityForResult(signatureActivityIntent, SIGNATURE_ACTIVITY);
                } else if (items[item].equals("Capture FingerPrint")) {
                    // Any DOCUMENTTYPE other than the left thumb tag starts the right thumb
                    // request code.
                    if (DOCUMENTTYPE.equals(TAG_LEFT_THUMB)) {
                        Intent leftThumbActivityIntent = new Intent(DashboardActivity.this, GetFingerPrintActivity.class);
                        startActivityForResult(leftThumbActivityIntent, LEFT_THUMB_ACTIVITY);
                    } else {
                        Intent rightThumbActivityIntent = new Intent(DashboardActivity.this, GetFingerPrintActivity.class);
                        startActivityForResult(rightThumbActivityIntent, RIGHT_THUMB_ACTIVITY);
                    }
                } else if (items[item].equals("Cancel")) {

                    dialog.dismiss();

                }
            }
        });
        builder.show();
    }

    private void galleryIntent() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        // The result comes back with request code SELECT_FILE.
        startActivityForResult(Intent.createChooser(intent, "Select File"), SELECT_FILE);
    }
}
