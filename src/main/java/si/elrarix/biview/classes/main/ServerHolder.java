/*
 * Describes one field of a server form. Its FieldType, title, hint and input type are fixed at
 * construction, while the current value, visibility and bound View are set later through setters.
 */
package si.elrarix.biview.classes.main;

import android.view.View;

public class ServerHolder  {

    public static enum FieldType {
        NAME,
        HOST,
        PORT,
        USERNAME,
        PASSWORD,
        TOKEN,
        PROTOCOL,
    }

    private FieldType mType;
    private String mTitle;
    private String mHint;
    private int mInputType;
    /**
     * Object, so the same holder type serves every FieldType.
     */
    private Object mValue;
    /**
     * Starts at 0 until setVisible is called.
     */
    private int mVisible;
    private View mView;

    public ServerHolder(FieldType type, String title, String hint, int inputType) {
        mType = type;
        mTitle = title;
        mHint = hint;
        mInputType = inputType;
    }

    public FieldType getType() {
        return mType;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getHint() {
        return mHint;
    }

    public int getInputType() {
        return mInputType;
    }

    public Object getValue() {
        return mValue;
    }

    public int getVisible() {
        return mVisible;
    }

    public View getView() {
        return mView;
    }

    public void setValue(Object value) {
        this.mValue = value;
    }

    public void setVisible(int visible) {
        this.mVisible = visible;
    }

    public void setView(View view) {
        this.mView = view;
    }
}
