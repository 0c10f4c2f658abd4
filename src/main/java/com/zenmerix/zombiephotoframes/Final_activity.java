/*
 * Displays the bitmap left in Glob.bmp and, in the same onCreate, writes it as a JPEG of quality
 * 95 into the public Pictures directory. The file name is stamped with the current time in
 * milliseconds, and a toast reports either the path or the failure. Glob.bmp has to hold the
 * framed picture before this activity starts.
 */
package com.zenmerix.zombiephotoframes;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** The last step: shows the framed picture from Glob.bmp and saves it as a JPEG file. */
public class Final_activity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.final_activity);

        ((ImageView) findViewById(R.id.finalimage)).setImageBitmap(Glob.bmp);

        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File file = new File(dir, "ZombiePhotoFrame_" + System.currentTimeMillis() + ".jpg");
        try {
            // The directories are created before the stream opens, so a missing Pictures directory
            // does not make the open fail; the result of mkdirs is not checked.
            dir.mkdirs();
            FileOutputStream out = new FileOutputStream(file);
            Glob.bmp.compress(Bitmap.CompressFormat.JPEG, 95, out);
            out.close();
            Toast.makeText(this, "Saved to " + file.getPath(), Toast.LENGTH_LONG).show();
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(this, "Could not save the picture", Toast.LENGTH_LONG).show();
        }
    }
}
