/*
 * Builds a centred column of two buttons, each opening the system content picker for any image
 * type, and routes the chosen image by the request code its button carried. The chosen URI goes
 * into the static selectedImageUri and the static fromGallery records which route was taken, so
 * the opened screen can read both. The eraser route also passes the URI in its intent, as an extra
 * and as the intent data.
 */
package com.norrorix.removeobjectphoto;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.norrorix.removeobjectphoto.autocut.EditEraserActivity;

/**
 * The start screen: picks a photo and opens it in the editor or in the background eraser.
 */
public class ActRetouchImage extends Activity {
    public static boolean fromGallery;
    public static String selectedImageUri;
    public static boolean isRetouching;

    private static final int PICK_FOR_EDITOR = 100;
    private static final int PICK_FOR_ERASER = 101;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setBackgroundColor(getResources().getColor(R.color.bar));
        layout.addView(pickButton(R.string.open_editor, PICK_FOR_EDITOR));
        layout.addView(pickButton(R.string.erase_background, PICK_FOR_ERASER));
        setContentView(layout);
        // Both save paths write straight into external storage.
        if (Build.VERSION.SDK_INT >= 23
                && checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        }
    }

    /**
     * The request code given here comes back in onActivityResult and decides which screen opens.
     */
    private Button pickButton(int text, final int requestCode) {
        Button button = new Button(this);
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                startActivityForResult(intent, requestCode);
            }
        });
        return button;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or one with no URI, changes no state and opens nothing.
        if (resultCode != RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        Uri uri = data.getData();
        selectedImageUri = uri.toString();
        if (requestCode == PICK_FOR_EDITOR) {
            // true marks the editor route and false the eraser route; the flag is set before the
            // screen starts, so that screen reads the value for this pick.
            fromGallery = true;
            startActivity(new Intent(this, EditActivity.class));
        } else if (requestCode == PICK_FOR_ERASER) {
            fromGallery = false;
            Intent intent = new Intent(this, EditEraserActivity.class);
            intent.putExtra("imgeuri", selectedImageUri);
            intent.setData(uri);
            startActivity(intent);
        }
    }
}
