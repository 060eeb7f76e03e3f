package com.wellebex;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.Toast;
import com.android.volley.NetworkError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.wellebex.app.MyApplication;
import com.wellebex.database.dbhandler;
import com.wellebex.helper.FileUtils;
import com.wellebex.helper.NetConnectivity;
import com.wellebex.helper.PathUtil;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.URISyntaxException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Objects;

public class DashboardActivity extends AppCompatActivity {
    private Bitmap bitmap;

    private EditText edtEffectDate, edtJoiningDate, edtBirthDate;

    private TextInputLayout edtEffectDateWrapper, edtJoiningDateWrapper, edtBirthDateWrapper;

    private Switch switchPersonalDetails;

    private int y;
    private int m;
    private int d;
    private CoordinatorLayout coordinatorLayout;

    // Activity request codes
    private int REQUEST_CAMERA = 0, SELECT_FILE = 1, REQUEST_PDF = 2;
    private Context context = this;



    private HashMap<String, String> userDetails = new HashMap<>();
    /**
     * LOG Tags
     */
    private String TAG = DashboardActivity.class.getSimpleName();
    private String DOCUMENTTYPE = "";
    /**
     * Documents Tags
     */
    private String TAG_PHOTO = "userImg", TAG_LEFT_THUMB = "userLeftThumb", TAG_RIGHT_THUMB = "userRightThumb", TAG_SIGNATURE = "userSign";

    /**
     * Binary String Documents
     */
    private String BASE64STRING = "", BINARYSTRING_LEFT = "", BINARYSTRING_RIGHT = "";

    // Request codes of the thumb and signature capture activities
    private int LEFT_THUMB_ACTIVITY = 10, RIGHT_THUMB_ACTIVITY = 11, SIGNATURE_ACTIVITY = 12;

    String filepath = "";


    private void verifyEffectDate(final String showsdate) {
        // An effect date is checked against the joining date, so a joining date must be entered
        // first. Otherwise the effect date is cleared and focus moves to the joining-date field.
        if (edtJoiningDate.getText().toString().trim().contentEquals("")) {
            edtEffectDate.setText("");
            // Unchecking and then rechecking fires the switch's change listener in both
            // directions, whatever state it was in before.
            switchPersonalDetails.setChecked(false);
            switchPersonalDetails.setChecked(true);
            switchPersonalDetails.clearFocus();
            edtJoiningDate.setFocusable(true);
            edtJoiningDate.setFocusableInTouchMode(true);
            edtJoiningDate.requestFocus();
            edtJoiningDate.requestFocusFromTouch();
            edtJoiningDateWrapper.setErrorEnabled(true);
            edtJoiningDateWrapper.setError("Please Enter Joining Date");

        } else {
            showdialog();
            // The dates are put into the query unencoded, so characters such as '&' or spaces in
            // the text would break the URL.
            String url = "https://hr-portal.example/WebService.asmx/effectDate?effectDate=" + showsdate.trim() + "&joingDate=" + edtJoiningDate.getText().toString().trim();
            Log.d(TAG, "URL GET District Details : " + url);

            StringRequest request = new StringRequest(Request.Method.GET, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {

                            Log.d(TAG, "Response District :" + response);
                            try {
                                // An empty response is treated the same as "false". Any other text
                                // leaves the field and its error state untouched.
                                if (response.trim().contentEquals("false")) {
                                    edtEffectDate.setText("");
                                    edtEffectDateWrapper.setErrorEnabled(true);
                                    edtEffectDateWrapper.setError("Effect Date cannot be before Joining Date");
                                } else if (response.trim().contentEquals("")) {
                                    edtEffectDate.setText("");
                                    edtEffectDateWrapper.setErrorEnabled(true);
                                    edtEffectDateWrapper.setError("Effect Date cannot be before Joining Date");
                                } else if (response.trim().contentEquals("true")) {
                                    edtEffectDateWrapper.setErrorEnabled(false);
                                    edtEffectDate.setText(showsdate);
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            hideDialog();
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // error
                    if (error instanceof ServerError || error instanceof NetworkError) {
                        hideDialog();
                    } else {
                        verifyEffectDate(showsdate);
                    }
                }
            });
            MyApplication.getInstance().addToRequestQueue(request);
        }

    }

    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            // This id must match the one passed to showDialog. The picker opens on the y, m and d
            // fields, where m follows DatePickerDialog's zero-based month.
            case 1111:
                return new DatePickerDialog(this, pickerListener, y, m, d);
        }
        return null;
    }



    private void GetBirthDateValidationFromServer(final String showsdate) {

        showdialog();
        String url = "https://hr-portal.example/WebService.asmx/AppBirthDate?inputType=j&date=" + showsdate + "&controlId=null&DBName=" + dbhandler.convertEncodedString(userDetails.get("compnayDatabase"));
        Log.d(TAG, "URL Check Validation :" + url);

        StringRequest request = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {


                        Log.d(TAG, "App Birth Date Response : " + response);
                        // This is a substring test, so any response that contains "true" anywhere
                        // is accepted.
                        if (response.contains("true")) {
                            edtBirthDate.setText(showsdate);
                            edtBirthDateWrapper.setErrorEnabled(false);
                        } else {
                            edtBirthDateWrapper.setErrorEnabled(true);
                            edtBirthDateWrapper.setError("Can't eligible given Birth date");

                        }

                        hideDialog();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // error
                if (error instanceof ServerError || error instanceof NetworkError) {
                    GetBirthDateValidationFromServer(showsdate);
                } else {
                    hideDialog();
                }
            }
        });
        MyApplication.getInstance().addToRequestQueue(request);

    }

    private void GetJoiningDateValidationFromServer(final String showsdate) {

        showdialog();

        String url = "https://hr-portal.example/WebService.asmx/AppJoiningDate?inputType=j&date=" + showsdate + "&controlId=null&DBName=" + dbhandler.convertEncodedString(userDetails.get("compnayDatabase"));
        Log.d(TAG, "URL Check Validation :" + url);

        StringRequest request = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "App Joinging Date Response : " + response);
                        // This is a substring test as in the birth-date check. On rejection the
                        // field is cleared so that a stale date is not kept.
                        if (response.contains("true")) {
                            edtJoiningDate.setText(showsdate);
                            edtJoiningDateWrapper.setErrorEnabled(false);
                        } else {
                            edtJoiningDateWrapper.setErrorEnabled(true);
                            edtJoiningDateWrapper.setError("Can't eligible given Joining date");
                            edtJoiningDate.setText("");
                        }

                        hideDialog();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // error
                if (error instanceof ServerError || error instanceof NetworkError) {
                    GetJoiningDateValidationFromServer(showsdate);
                } else {
                    hideDialog();
                }
            }
        });
        MyApplication.getInstance().addToRequestQueue(request);
    }

    /**
     * Pick Document
     */
    private void documentIntent() {
        try {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("application/pdf");
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            // This replaces the PDF type set above, so the chooser offers every file type. PDFs
            // are enforced later by the path check in onSelectPDFFromGalleryResult.
            intent.setType("*/*");
            try {
                startActivityForResult(Intent.createChooser(intent, "Select File"), REQUEST_PDF);
            } catch (ActivityNotFoundException ex) {
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private String pictureImagePath = "";

    private void cameraIntent() {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = timeStamp + ".jpg";
        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // The path is kept in a field because onCaptureImageResult reads the photo from here. The
        // camera's returned Intent is not used for this.
        pictureImagePath = storageDir.getAbsolutePath() + "/" + imageFileName;
        File file = new File(pictureImagePath);
        Uri outputFileUri = Uri.fromFile(file);
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
        if (Build.VERSION.SDK_INT >= 24) {
            try {
                Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                m.invoke(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        startActivityForResult(cameraIntent, REQUEST_CAMERA);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results are handled. A cancelled result is ignored and any previous
        // BASE64STRING is kept.
        if (resultCode == RESULT_OK) {
            if (requestCode == SELECT_FILE)
                onSelectFromGalleryResult(data);
            else if (requestCode == REQUEST_CAMERA) {
                onCaptureImageResult(data);
            } else if (requestCode == REQUEST_PDF) {
                onSelectPDFFromGalleryResult(data);
            } else if (requestCode == LEFT_THUMB_ACTIVITY) {
                // The thumb and signature capture screens return their output as extras. A missing
                // "REALPATH" gives new File(null), which throws NullPointerException.
                DOCUMENTTYPE = TAG_LEFT_THUMB;
                Bundle extras = data.getExtras();
                BASE64STRING = extras.getString("BASE64STR");
                BINARYSTRING_LEFT = extras.getString("BINARYSIGN");
                String filePath = extras.getString("REALPATH");
                File imgFile = new File(filePath);

                if (imgFile.exists()) {

                    bitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());

                }
                sendImageDetailsToServer();

            } else if (requestCode == RIGHT_THUMB_ACTIVITY) {
                DOCUMENTTYPE = TAG_RIGHT_THUMB;
                Bundle extras = data.getExtras();
                // Only this branch checks extras for null. The left-thumb and signature branches
                // would fail with a plain NullPointerException instead.
                BASE64STRING = Objects.requireNonNull(extras).getString("BASE64STR");
                BINARYSTRING_RIGHT = extras.getString("BINARYSIGN");
                String filePath = extras.getString("REALPATH");
                File imgFile = new File(filePath);

                if (imgFile.exists()) {

                    bitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());

                }
                sendImageDetailsToServer();


            } else if (requestCode == SIGNATURE_ACTIVITY) {
                DOCUMENTTYPE = TAG_SIGNATURE;
                Bundle extras = data.getExtras();
                BASE64STRING = extras.getString("BASE64STR");
                String filePath = extras.getString("REALPATH");
                File imgFile = new File(filePath);

                if (imgFile.exists()) {

                    bitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());

                }
                sendImageDetailsToServer();
            }
        }
    }



    public static byte[] loadFileAsBytesArray(String fileName) throws Exception {

        File file = new File(fileName);
        // The int cast means a file over Integer.MAX_VALUE bytes gives a wrong length. The array
        // is sized once from the file length taken here.
        int length = (int) file.length();

        BufferedInputStream reader = new BufferedInputStream(new FileInputStream(file));
        byte[] bytes = new byte[length];

        // This encodes the freshly allocated, still-zeroed array before read() fills it, so the
        // logged text does not reflect the file's contents.
        String data = Base64.encodeToString(bytes, Base64.DEFAULT);
        Log.d("PDF ", "PDF BASE64 : " + data);


        // A single read() may return fewer bytes than requested. Its return value is not checked,
        // so any bytes it does not fill stay zero.
        reader.read(bytes, 0, length);
        reader.close();
        return bytes;
    }


    private void onSelectPDFFromGalleryResult(Intent data) {
        Uri selectedFileUri;
        selectedFileUri = data.getData();
        // A null path is turned into an empty string so that it can be told apart below from a
        // non-PDF file. The empty case is reported as a storage-location problem.
        String path = FileUtils.getRealPath(context, selectedFileUri);
        Log.d(TAG, "File Path  : " + path);
        if (path == null) {
            path = "";
        }
        // The PDF check is a substring match on the path, not on the file's content type.
        if (path.toLowerCase().contains(".pdf")) {

            try {
                showdialog();
                byte[] filecontent = loadFileAsBytesArray(path);
                BASE64STRING = Base64.encodeToString(filecontent, Base64.DEFAULT);
                hideDialog();
                // The data-URI prefix is added after encoding so that the Base64 text itself is
                // unchanged.
                BASE64STRING = "data:application/pdf;base64," + BASE64STRING;
                sendImageDetailsToServer();
                Log.d(TAG, "Base64 PDF :" + "\n" + BASE64STRING);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            if (path.equals("")) {
                Snackbar.make(coordinatorLayout, "Only Internal OR External storage pdf files are allowed", Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
            } else {
                Snackbar.make(coordinatorLayout, "Only pdf files are allowed", Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
            }


        }

    }

    private void onCaptureImageResult(Intent data) {
        // Parsing the bitmap to base 64 String
        showdialog();
        Uri tempUri = null;
        String path = null;
        File file = new File(pictureImagePath);
        if (file.exists()) {
            Bitmap myBitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
            tempUri = getImageUri(getApplicationContext(), myBitmap);
            try {
                bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), tempUri);
                // Keeps the aspect ratio at a fixed width of 512. For example, 4000x3000 becomes
                // 512 x (3000 * 512 / 4000) = 512x384. The int cast truncates the height.
                int nh = (int) (bitmap.getHeight() * (512.0 / bitmap.getWidth()));
                Bitmap scaled = Bitmap.createScaledBitmap(bitmap, 512, nh, true);
                bitmap = scaled;
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // At quality 100 the bytes are always JPEG, whatever data-URI prefix is added
                // below.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                byte[] imageBytes = baos.toByteArray();
                BASE64STRING = Base64.encodeToString(imageBytes, Base64.DEFAULT);
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                filepath = PathUtil.getPath(context, tempUri);

            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
            // If the captured file was missing, tempUri is still null here and this line throws.
            Log.i(TAG, "Uri: " + tempUri.toString());
        }
        try {
            // A null tempUri throws here. The catch leaves path null, and the contains() call
            // below then throws.
            Log.d("C: Realpath URI : ", "" + tempUri.toString());
            path = filepath;
            Log.d("C: Realpath : ", path);
        } catch (Exception e) {
            e.printStackTrace();
        }



        // The prefix is chosen by substring match on the path. The png check is case-sensitive,
        // while jpg and jpeg are lowercased first. Because "jpeg" also contains "jpg"... no,
        // "jpeg" does not contain "jpg", so each extension reaches its own branch. If the path
        // matches none of them, the value is left without a prefix.
        if (path.contains("png")) {
            BASE64STRING = "data:image/png;base64," + BASE64STRING;
        } else if (path.toLowerCase().contains("jpg")) {
            BASE64STRING = "data:image/jpg;base64," + BASE64STRING;
        } else if (path.toLowerCase().contains("jpeg")) {
            BASE64STRING = "data:image/jpeg;base64," + BASE64STRING;
        }

        Log.d(TAG, "Base64 CAmera :" + "\n" + BASE64STRING);
        // This only builds a File object. Nothing is written to it.
        File destination = new File(Environment.getExternalStorageDirectory(),
                System.currentTimeMillis() + ".png");

        hideDialog();

        // Every DOCUMENTTYPE branch makes the same call, so the upload depends only on
        // connectivity and not on the document type.
        if (NetConnectivity.isOnline(context)) {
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
        } else {
            Toast.makeText(context, "Please enable internet", Toast.LENGTH_SHORT).show();
        }

    }

}
