package app.shape;

import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;

import com.google.android.material.internal.ViewUtils;
import com.google.android.material.shape.CornerTreatment;
import com.google.android.material.shape.EdgeTreatment;
import com.google.android.material.shape.MaterialShapeDrawable;

//  Utilities for shapes.
public class ShapeUtils {

  /**
   * The default corner treatment is rounded, the same as family 0.
   */
  static CornerTreatment createDefaultCornerTreatment() {
    return new RoundedCornerTreatment();
  }

  // Corner family 0 is rounded, 1 is cut.
  static CornerTreatment createCornerTreatment(int cornerFamily) {
    switch (cornerFamily) {
      case 0:
        return new RoundedCornerTreatment();
      case 1:
        return new CutCornerTreatment();
      default:
        return createDefaultCornerTreatment();
    }
  }

  static EdgeTreatment createDefaultEdgeTreatment() {
    return new EdgeTreatment();
  }

  /**
   * This only acts when the view's background is a MaterialShapeDrawable. Any other background is
   * left alone.
   */
  public static void applyElevationOverlay(@NonNull View view) {
    final Drawable background = view.getBackground();
    if (background instanceof MaterialShapeDrawable) {
      applyParentElevation(view, (MaterialShapeDrawable) background);
    }
  }

  public static void setElevation(@NonNull View view, float elevation) {
    final Drawable background = view.getBackground();
    if (background instanceof MaterialShapeDrawable) {
      ((MaterialShapeDrawable) background).setElevation(elevation);
    }
  }

  /**
   * Parent elevation is pushed only when the drawable has its overlay enabled. Otherwise the
   * drawable is not touched.
   */
  public static void applyParentElevation(@NonNull View view, @NonNull MaterialShapeDrawable drawable) {
    if (drawable.isElevationOverlayEnabled()) {
      drawable.setParentAbsoluteElevation(ViewUtils.getParentAbsoluteElevation(view));
    }
  }
}
