/*
 * Declares the app's C2D_MESSAGE permission name as a string constant.
 */
package si.elrarix.biview;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "si.biview.result.biview.permission.C2D_MESSAGE";
  }
}
