package app.shape;

/**
 * Material's rounded corner with a radius of its own that the builder reads, since Material keeps
 * its radius package-private; -1 means the corner has no size of its own.
 */
public class RoundedCornerTreatment extends com.google.android.material.shape.RoundedCornerTreatment {
  float radius = -1;
}
