package common;

import android.graphics.Bitmap;

/**
 * What a save leaves for the next screen: the file written and the image shown by ActShareImage.
 */
public class ShareCache {
    public static final String folderName = "Remove Object From Photo";
    public static String savedImagePath;
    public static Bitmap resultBitmap;
}
