package com.wellebex;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.util.AttributeSet;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Lets the employee sign with a finger, saves the signature as a PNG file and returns it as
 * BASE64STR (a PNG data URI, like the form's other pictures) and its path as REALPATH.
 */
public class GetSignatureActivity extends AppCompatActivity {

    private SignatureView signatureView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_signature);
        signatureView = (SignatureView) findViewById(R.id.signatureView);
        findViewById(R.id.btnClear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                signatureView.clear();
            }
        });
        findViewById(R.id.btnSaveSignature).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveSignature();
            }
        });
    }

    private void saveSignature() {
        // empty clears only when the finger moves, so a lone tap does not count as a signature.
        if (signatureView.isEmpty()) {
            Toast.makeText(this, "Please sign first", Toast.LENGTH_SHORT).show();
            return;
        }
        // draw() also paints onDraw's white background, so the PNG is opaque white rather than
        // transparent.
        Bitmap signature = Bitmap.createBitmap(signatureView.getWidth(), signatureView.getHeight(), Bitmap.Config.ARGB_8888);
        signatureView.draw(new Canvas(signature));
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        signature.compress(Bitmap.CompressFormat.PNG, 100, png);
        // The timestamp in the name keeps earlier signatures from being overwritten.
        File file = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "signature_" + System.currentTimeMillis() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(png.toByteArray());
        } catch (IOException e) {
            Toast.makeText(this, "Could not save the signature", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent data = new Intent();
        data.putExtra("BASE64STR", "data:image/png;base64," + Base64.encodeToString(png.toByteArray(), Base64.DEFAULT));
        data.putExtra("REALPATH", file.getAbsolutePath());
        setResult(RESULT_OK, data);
        finish();
    }

    /** A white pad that draws the strokes of a finger. */
    public static class SignatureView extends View {

        private final Path path = new Path();
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private boolean empty = true;

        /**
         * This two-argument constructor is the one the layout inflater calls for the view in
         * R.layout.activity_get_signature.
         */
        public SignatureView(Context context, AttributeSet attrs) {
            super(context, attrs);
            paint.setColor(Color.BLACK);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(6f);
            paint.setStrokeCap(Paint.Cap.ROUND);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawColor(Color.WHITE);
            canvas.drawPath(path, paint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // Each touch-down starts a new subpath, so separate strokes are not joined by a
                // line.
                path.moveTo(event.getX(), event.getY());
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                path.lineTo(event.getX(), event.getY());
                empty = false;
            }
            // Returning true claims the gesture, which is needed to keep receiving its MOVE
            // events.
            invalidate();
            return true;
        }

        void clear() {
            // Clears every stroke, not only the last one.
            path.reset();
            empty = true;
            invalidate();
        }

        boolean isEmpty() {
            return empty;
        }
    }
}
