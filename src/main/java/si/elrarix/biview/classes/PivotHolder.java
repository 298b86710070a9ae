/*
 * Holds one pivot entry's title and its enabled and checked flags; the constructor takes checked
 * first.
 */
package si.elrarix.biview.classes;

public class PivotHolder {
    public String title;
    public boolean enabled;
    public boolean checked;

    public PivotHolder(boolean checked, boolean enabled, String title) {
        this.enabled = enabled;
        this.checked = checked;
        this.title = title;
    }
}
