/*
 * Displays ShareCache.resultBitmap in the space above a share button, which sends the file at
 * ShareCache.savedImagePath as a JPEG through the system chooser. Both static values must be set
 * before this screen starts.
 */
package com.norrorix.removeobjectphoto;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.File;

import common.ShareCache;

/**
 * Shows the image EditActivity saved and shares the saved JPEG.
 */
public class ActShareImage extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(getResources().getColor(R.color.bar));
        ImageView image = new ImageView(this);
        image.setImageBitmap(ShareCache.resultBitmap);
        // Zero height with weight 1 gives the image all the height the button leaves.
        layout.addView(image, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        Button share = new Button(this);
        share.setText(R.string.share);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("image/jpeg");
                // The stream is a plain file URI built from the saved path.
                intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(ShareCache.savedImagePath)));
                startActivity(Intent.createChooser(intent, getString(R.string.share)));
            }
        });
        layout.addView(share);
        setContentView(layout);
    }
}
