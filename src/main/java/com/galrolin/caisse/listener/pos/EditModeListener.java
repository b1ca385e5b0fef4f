/*
 * Lazily created singleton holding an edit-mode flag that starts as false. changeState stores and
 * announces a new value only when a listener is set; without one the state stays unchanged.
 * isRealEditMode also honours the static forceNoEditMode override.
 */
package com.galrolin.caisse.listener.pos;

public class EditModeListener {

    private static EditModeListener mInstance = null;
    public static Boolean forceNoEditMode = false;
    private OnEditModeStateListener mListener;
    private Boolean editMode;

    private EditModeListener(Boolean editMode) {
        this.editMode = editMode;
    }

    public static EditModeListener getInstance() {

        if (mInstance == null) {
            mInstance = new EditModeListener(false);
        }

        return mInstance;
    }

    public interface OnEditModeStateListener {
        void stateChanged(Boolean editMode);
    }

    public void setListener(OnEditModeStateListener listener) {
        mListener = listener;
    }

    public void changeState(Boolean editMode) {
        if (mListener != null) {
            this.editMode = editMode;
            notifyStateChange();
        }
    }

    public Boolean getState() {
        return editMode;
    }

    public Boolean isRealEditMode() {
        // Edit mode counts only when it is on and not forced off, so true with forceNoEditMode
        // true gives false.
        return editMode && !forceNoEditMode;
    }

    private void notifyStateChange() {
        mListener.stateChanged(editMode);
    }
}
