package com.wellebex.qrscanner;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.vision.barcode.Barcode;
import com.wellebex.DisplayTempAadhaarDetails;
import com.wellebex.R;
import com.wellebex.session.SessionManager;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.XML;

/**
 * Main activity demonstrating how to pass extra parameters to an activity that
 * reads barcodes.
 */
public class MainActivity extends Activity implements View.OnClickListener {

    // use a compound button so either checkbox or switch widgets work.
    private CompoundButton autoFocus;
    private CompoundButton useFlash;
    private TextView statusMessage;
    private TextView barcodeValue;

    /**
     * Request code that lets onActivityResult tell the capture result apart from any other child
     * activity's result.
     */
    private static final int RC_BARCODE_CAPTURE = 9001;
    private static final String TAG = "BarcodeMain";

    SessionManager sessionManager ;
    String uid="",name="",gender="",yob="",dob="",house="",street="",lm="",loc="",vtc="",po="",dist="",
            subdist="",state="",pc="",address="";

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_main);
        sessionManager = new SessionManager(getApplicationContext());
        statusMessage = (TextView)findViewById(R.id.status_message);
        barcodeValue = (TextView)findViewById(R.id.barcode_value);

        autoFocus = (CompoundButton) findViewById(R.id.auto_focus);
        useFlash = (CompoundButton) findViewById(R.id.use_flash);

        findViewById(R.id.read_barcode).setOnClickListener(this);
    }

    /**
     * Called when a view has been clicked.
     *
     * @param v The view that was clicked.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.read_barcode) {
            // launch barcode activity.
            Intent intent = new Intent(this, BarcodeCaptureActivity.class);
            // These extra keys must match the names BarcodeCaptureActivity reads; the values are
            // only the checkbox or switch states at click time.
            intent.putExtra("AutoFocus", autoFocus.isChecked());
            intent.putExtra("UseFlash", useFlash.isChecked());

            startActivityForResult(intent, RC_BARCODE_CAPTURE);
        }
    }

    /**
     * Called when an activity you launched exits, giving you the requestCode
     * you started it with, the resultCode it returned, and any additional
     * data from it.  The <var>resultCode</var> will be
     * {@link #RESULT_CANCELED} if the activity explicitly returned that,
     * didn't return any result, or crashed during its operation.
     * <p/>
     * <p>You will receive this call immediately before onResume() when your
     * activity is re-starting.
     * <p/>
     *
     * @param requestCode The integer request code originally supplied to
     *                    startActivityForResult(), allowing you to identify who this
     *                    result came from.
     * @param resultCode  The integer result code returned by the child activity
     *                    through its setResult().
     * @param data        An Intent, which can return result data to the caller
     *                    (various data can be attached to Intent "extras").
     * @see #startActivityForResult
     * @see #createPendingResult
     * @see #setResult(int)
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for any other request code go to the superclass untouched.
        if (requestCode == RC_BARCODE_CAPTURE) {
            if (resultCode == CommonStatusCodes.SUCCESS) {
                // A successful result code can still come with no intent, so the missing-data case
                // gets its own failure message.
                if (data != null) {
                    Barcode barcode = (Barcode) data.getParcelableExtra("Barcode");
                    statusMessage.setText(R.string.barcode_success);
                    barcodeValue.setText(barcode.displayValue);
                    write(barcode.displayValue);
                    Log.d(TAG, "Barcode read");
                } else {
                    statusMessage.setText(R.string.barcode_failure);
                    Log.d(TAG, "No barcode captured, intent data is null");
                }
            } else {
                statusMessage.setText(String.format(getString(R.string.barcode_error),
                        CommonStatusCodes.getStatusCodeString(resultCode)));
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    // Parses the Aadhaar QR XML, builds the details JSON and opens the details screen.
    public void write(String bar){

        // Only text holding both the PrintLetterBarcodeData tag and a uid attribute is parsed;
        // anything else just sets the status to "Invalid Qr Code".
        if(bar.contains("PrintLetterBarcodeData")&&bar.contains("uid")){

            // Turns a "</?" opening into "<?" so the XML prolog reads as a processing instruction
            // before XML.toJSONObject parses it.
            String xmlString = bar.replace("</?","<?");

            JSONObject xmlJSONObj = null;
            try {
                xmlJSONObj = XML.toJSONObject(xmlString);
            } catch (JSONException e) {
                Log.e("JSON exception", e.getMessage());
                e.printStackTrace();
                statusMessage.setText("Invalid Qr Code");
                return;
            }
            try {
                String jsonString = xmlJSONObj.toString();
                // Removes the root wrapper so the attributes become top-level keys, e.g.
                // {"PrintLetterBarcodeData":{"uid":"1"}} becomes {"uid":"1"}.
                jsonString = jsonString.replace("{\"PrintLetterBarcodeData\":","");
                jsonString = jsonString.replace("}}","}");
                // These renames touch only the keys. The lookups below depend on the new names:
                // Aadhar_Id, Name, Gender and landmark.
                jsonString = jsonString.replace("\"uid\":","\"Aadhar_Id\":");
                jsonString = jsonString.replace("\"name\":","\"Name\":");
                jsonString = jsonString.replace("\"gender\":","\"Gender\":");
                jsonString = jsonString.replace("\"lm\":","\"landmark\":");

                xmlJSONObj = new JSONObject(jsonString);

            } catch (JSONException e) {
                e.printStackTrace();
                barcodeValue.setText(e.toString());
            }
            barcodeValue.setText(xmlJSONObj.toString());
            // The output JSON is built by hand. Each field is appended only if its key was found,
            // and values go through JSONObject.quote so quotes in the data are escaped.
            aadhaar_string = "{\"Aadhar_Id\":";
            try {
                uid = xmlJSONObj.getString("Aadhar_Id").trim();
                aadhaar_string = aadhaar_string + JSONObject.quote(uid)+",";
            } catch (Exception e) {
                uid = "";
            }
            aadhaar_string = aadhaar_string + "\"e_Kyc\":{\"Poi\":{";
            try {
                name = xmlJSONObj.getString("Name").trim();
                aadhaar_string = aadhaar_string + "\"Name\":"+JSONObject.quote(name)+",";
            } catch (Exception e) {
                name = "";
            }
            try {
                gender  = xmlJSONObj.getString("Gender").trim();
                // Only the gender extra gets the spelled-out form. "m" and "f" map to Male and
                // Female and any other code to ""; the JSON keeps the raw code from the next
                // append.
                if(gender.equalsIgnoreCase("m")){
                    gender = "Male";
                }else if(gender.equalsIgnoreCase("f")){
                    gender = "Female";
                }else{
                    gender = "";
                }
                // Gender is the last Poi entry, so it gets no trailing comma before Poi closes.
                aadhaar_string = aadhaar_string + "\"Gender\":"+JSONObject.quote(xmlJSONObj.getString("Gender").trim());

            } catch (Exception e) {
                gender = "";
            }
            // A Poi without gender ends in a comma, which goes before Poi closes.
            aadhaar_string = aadhaar_string.replaceAll(",$", "")+"},\"Poa\":{";
            // The address is reset on every scan because it is a field. It collects each part
            // found, each followed by a comma, so "12", "Main", "X" gives "12,Main,X,". With no
            // parts found it stays "".
            address ="";
            try {
                yob = xmlJSONObj.getString("yob").trim();
            } catch (Exception e) {
                yob = "";
            }

            try {
                dob = xmlJSONObj.getString("dob").trim();
            } catch (Exception e) {
                dob = "";
            }
            try {
                // House and street go only into the address string, never into the JSON as keys of
                // their own.
                house = xmlJSONObj.getString("house").trim();
                address = address + house+",";
            } catch (Exception e) {
                house = "";
            }
            try {
                street = xmlJSONObj.getString("street").trim();
                address = address + street+",";
            } catch (Exception e) {
                street = "";
            }
            try {
                loc = xmlJSONObj.getString("loc").trim();
                address = address + loc+",";
                // The loc entry stores the address built so far (house, street, loc), not just
                // loc.
                aadhaar_string = aadhaar_string + "\"loc\":"+JSONObject.quote(address)+",";
            } catch (Exception e) {
                loc = "";
            }
            try {
                lm = xmlJSONObj.getString("landmark").trim();
                address = address + lm + ",";
                aadhaar_string = aadhaar_string + "\"landmark\":"+JSONObject.quote(lm)+",";
            } catch (Exception e) {
                lm = "";
            }
            try {
                vtc = xmlJSONObj.getString("vtc").trim();
                address = address + vtc + ",";
                aadhaar_string = aadhaar_string + "\"vtc\":"+JSONObject.quote(vtc)+",";
            } catch (Exception e) {
                vtc = "";
            }
            try {
                po = xmlJSONObj.getString("po").trim();
                address = address + po + ",";
                aadhaar_string = aadhaar_string + "\"po\":"+JSONObject.quote(po)+",";
            } catch (Exception e) {
                po = "";
            }
            try {
                dist = xmlJSONObj.getString("dist").trim();
                address = address + dist + ",";
                aadhaar_string = aadhaar_string + "\"dist\":"+JSONObject.quote(dist)+",";
            } catch (Exception e) {
                dist = "";
            }

            try {
                subdist = xmlJSONObj.getString("subdist").trim();
                address = address + subdist + ",";
                aadhaar_string = aadhaar_string + "\"subdist\":"+JSONObject.quote(subdist)+",";
            } catch (Exception e) {
                subdist = "";
            }

            try {
                state = xmlJSONObj.getString("state").trim();
                aadhaar_string = aadhaar_string + "\"state\":"+JSONObject.quote(state)+",";
                address = address + state + ",";
            } catch (Exception e) {
                state = "";
            }

            try {
                // pc is the last Poa entry, so it is written without a trailing comma before the
                // braces close.
                pc = xmlJSONObj.getString("pc").trim();
                address = address + pc + ",";
                aadhaar_string = aadhaar_string + "\"pc\":"+JSONObject.quote(pc);
            } catch (Exception e) {
                pc = "";
            }

            // Drops the comma of a Poa without pc, then closes Poa, e_Kyc and the root object.
            aadhaar_string = aadhaar_string.replaceAll(",$", "") +"}}}";


            try {
                xmlJSONObj = new JSONObject(aadhaar_string);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            barcodeValue.setText(aadhaar_string);
            // The details JSON is stored in the session, marked "success" and sourced "QR", before
            // the details screen is opened.
            sessionManager.setAadhaarDetailsResponse(xmlJSONObj.toString(),"success","QR");
            Intent launchNewIntent = new Intent(MainActivity.this, DisplayTempAadhaarDetails.class);
            // The screen gets the plain values: the mapped gender and the comma-joined address,
            // not the JSON.
            launchNewIntent.putExtra("name",name);
            launchNewIntent.putExtra("uid",uid);
            launchNewIntent.putExtra("gender",gender);
            launchNewIntent.putExtra("address",address);
            startActivity(launchNewIntent);
        }
        else{
            statusMessage.setText("Invalid Qr Code");
        }
    }

    /**
     * Holds the JSON text from the most recent write call; write overwrites it on each valid scan.
     */
    String aadhaar_string = "";
    /**
     * The toast is posted through runOnUiThread, so this method can be called from a non-UI
     * thread.
     */
    public void showToast(final String message) {
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(MainActivity.this.getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                }
            });
        } catch (Exception e) {

        }
    }

}
