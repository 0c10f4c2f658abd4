/*
 * Runs the first step of the app as two chained results. The pick button starts a gallery pick as
 * request 1. Its result is copied into a temporary file and passed to the crop screen, whose
 * answer arrives as request 2. That answer decodes the cropped file into Glob.bmp and opens the
 * frame grid. A cancelled or failed step, or any exception, leaves the user on this screen.
 */
package com.zenmerix.zombiephotoframes;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/** Picks a photo from the gallery, crops it, and goes on to the frames. */
public class MainActivity extends Activity {

    /**
     * The file the picked image is copied to and that the crop screen rewrites; it is on external
     * storage when that is mounted, and in the app's internal files otherwise.
     */
    File mFileTemp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // The same temp file as Add_Effect's gallery button.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            mFileTemp = new File(Environment.getExternalStorageDirectory(), Add_Effect.TEMP_PHOTO_FILE_NAME);
        } else {
            mFileTemp = new File(getFilesDir(), Add_Effect.TEMP_PHOTO_FILE_NAME);
        }

        findViewById(R.id.pickphoto).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
                photoPickerIntent.setType("image/*");
                startActivityForResult(photoPickerIntent, 1);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or crop does nothing further.
        if (resultCode != RESULT_OK) {
            return;
        }
        try {
            if (requestCode == 1) {
                // The content URI is copied into a real file so that the crop screen can read and
                // rewrite it by path.
                InputStream inputStream = getContentResolver().openInputStream(data.getData());
                FileOutputStream fileOutputStream = new FileOutputStream(mFileTemp);
                Add_Effect.copyStream(inputStream, fileOutputStream);
                fileOutputStream.close();
                inputStream.close();
                Add_Effect.startCropImage(this, mFileTemp);
            } else if (requestCode == 2 && data.getStringExtra("image-path") != null) {
                Glob.bmp = BitmapFactory.decodeFile(mFileTemp.getPath());
                startActivity(new Intent(this, ViewPager_Activity.class));
            }
        } catch (Exception e) {
            // Exceptions are logged, and the activity stays where it is.
            Log.d("Exception", e.toString());
        }
    }
}
