package overlay;

import com.norrorix.removeobjectphoto.autocut.ZoomTouchListener;

/** The editor's main image pans and pinch-scales just as the eraser's zoom does. */
public class ImageTouchListener extends ZoomTouchListener {
}
