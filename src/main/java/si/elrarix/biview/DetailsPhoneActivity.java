package si.elrarix.biview;

/**
 * Cube detail screen for phones. The phone screen runs its work in DetailFragment; this activity
 * is the concrete DetailsActivity that the pivot list (PivotDraggableList) is built with.
 */
public class DetailsPhoneActivity extends DetailsActivity {
}
