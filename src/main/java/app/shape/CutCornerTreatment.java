package app.shape;

/**
 * Material's cut corner with a size of its own that the builder reads, since Material keeps its
 * size package-private; -1 means the corner has no size of its own.
 */
public class CutCornerTreatment extends com.google.android.material.shape.CutCornerTreatment {
  float size = -1;
}
