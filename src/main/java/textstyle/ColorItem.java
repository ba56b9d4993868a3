package textstyle;

/** One entry of a colour list: a colour resource. */
public class ColorItem {
    private final int colorRes;

    public ColorItem(int colorRes) {
        this.colorRes = colorRes;
    }

    public int getColorRes() {
        return colorRes;
    }
}
