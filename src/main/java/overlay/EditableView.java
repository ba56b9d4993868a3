package overlay;

/** A view that shows its edit handles only while it is being edited. */
public interface EditableView {
    void setInEdit(boolean inEdit);
}
