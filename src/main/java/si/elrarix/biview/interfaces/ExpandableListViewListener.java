/*
 * Four argument-free callbacks for group expand, collapse and click, and child click.
 */
package si.elrarix.biview.interfaces;

public interface ExpandableListViewListener {

    public void onGroupExpand();

    public void onGroupCollapse();

    public void onChildClick();

    public void onGroupClick();

}
