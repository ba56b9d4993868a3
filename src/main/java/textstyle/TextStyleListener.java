package textstyle;

import android.view.View;

import com.norrorix.removeobjectphoto.EditActivity;

/** Hands a tapped font on to the editor. */
public class TextStyleListener {
    private final EditActivity activity;

    public TextStyleListener(EditActivity activity) {
        this.activity = activity;
    }

    public void onTextStyleSelected(View view, int position) {
        activity.applyTextStyle(view, position);
    }
}
