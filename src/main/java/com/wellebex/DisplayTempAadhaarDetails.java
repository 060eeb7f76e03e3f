package com.wellebex;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

/** Shows what the QR scan read: name, Aadhaar number, gender and address; then goes on. */
public class DisplayTempAadhaarDetails extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_display_temp_aadhaar_details);
        // A missing extra gives null, which setText shows as empty text.
        Intent intent = getIntent();
        ((TextView) findViewById(R.id.txtName)).setText(intent.getStringExtra("name"));
        ((TextView) findViewById(R.id.txtUid)).setText(intent.getStringExtra("uid"));
        ((TextView) findViewById(R.id.txtGender)).setText(intent.getStringExtra("gender"));
        ((TextView) findViewById(R.id.txtAddress)).setText(intent.getStringExtra("address"));
        findViewById(R.id.btnProceed).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The new intent carries no extras. finish() keeps Back from returning to this
                // screen.
                startActivity(new Intent(DisplayTempAadhaarDetails.this, DisplayAdhaarDetailsActivity.class));
                finish();
            }
        });
    }
}
