package app.shape;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;

import androidx.annotation.AttrRes;
import androidx.annotation.Dimension;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StyleRes;

import com.google.android.material.R;
import com.google.android.material.shape.AbsoluteCornerSize;
import com.google.android.material.shape.CornerSize;
import com.google.android.material.shape.CornerTreatment;
import com.google.android.material.shape.EdgeTreatment;
import com.google.android.material.shape.RelativeCornerSize;

//  Shape Appearance Model
/**
 * Describes a shape model.
 *
 * <p>The topLeftCorner, topRightCorner, bottomLeftCorner and bottomRightCorner are used to describe
 * how the corners are shaped: rounded or cut. The four edges instances describe how the edges
 * should be rendered.
 */
public class ShapeAppearanceModel {

  /** Interface definition for resolving an Unary Operator of {@code CornerSize}. */
  public interface CornerSizeUnaryOperator {

    /** Applies this function to the given input. */
    @NonNull
    CornerSize apply(@NonNull CornerSize cornerSize);
  }

  /** Top left CornerTreatment of this ShapeAppearanceModel. */
  @NonNull
  CornerTreatment topLeftCorner= ShapeUtils.createDefaultCornerTreatment();

  /** Top right CornerTreatment of this ShapeAppearanceModel. */
  @NonNull
  CornerTreatment topRightCorner= ShapeUtils.createDefaultCornerTreatment();

  /** Bottom right CornerTreatment of this ShapeAppearanceModel. */
  @NonNull
  CornerTreatment bottomRightCorner= ShapeUtils.createDefaultCornerTreatment();

  /** Bottom left CornerTreatment of this ShapeAppearanceModel. */
  @NonNull
  CornerTreatment bottomLeftCorner= ShapeUtils.createDefaultCornerTreatment();

  /**
   * Sizes start at absolute zero, so a model built from defaults draws square corners even though
   * its treatments are rounded.
   */
  @NonNull CornerSize topLeftCornerSize = new AbsoluteCornerSize(0);
  @NonNull CornerSize topRightCornerSize = new AbsoluteCornerSize(0);
  @NonNull CornerSize bottomRightCornerSize = new AbsoluteCornerSize(0);
  @NonNull CornerSize bottomLeftCornerSize = new AbsoluteCornerSize(0);

  @NonNull
  EdgeTreatment topEdge= ShapeUtils.createDefaultEdgeTreatment();

  @NonNull
  EdgeTreatment leftEdge= ShapeUtils.createDefaultEdgeTreatment();

  @NonNull
  EdgeTreatment bottomEdge= ShapeUtils.createDefaultEdgeTreatment();

  @NonNull
  EdgeTreatment rightEdge= ShapeUtils.createDefaultEdgeTreatment();

  /**
   * Creates an empty instance of ShapeAppearanceModel with all corners and dimensions default to
   * zero and treatment set to round.
   */
  public ShapeAppearanceModel() {}

  /**
   * This copies references, so the model shares treatment and size objects with the builder it
   * came from.
   */
  private ShapeAppearanceModel(@NonNull ShapeAppearanceModel.Builder builder) {
    this.topLeftCorner = builder.topLeftCorner;
    this.topRightCorner = builder.topRightCorner;
    this.bottomRightCorner = builder.bottomRightCorner;
    this.bottomLeftCorner = builder.bottomLeftCorner;
    this.topLeftCornerSize = builder.topLeftCornerSize;
    this.topRightCornerSize = builder.topRightCornerSize;
    this.bottomRightCornerSize = builder.bottomRightCornerSize;
    this.bottomLeftCornerSize = builder.bottomLeftCornerSize;
    this.topEdge = builder.topEdge;
    this.leftEdge = builder.leftEdge;
    this.bottomEdge = builder.bottomEdge;
    this.rightEdge = builder.rightEdge;
  }

  /** Returns the top left Corner treatment of this ShapeAppearanceModel instance. */
  @NonNull
  public CornerTreatment getTopLeftCorner() {
    return this.topLeftCorner;
  }

  /** Returns the top right Corner treatment of this ShapeAppearanceModel instance. */
  @NonNull
  public CornerTreatment getTopRightCorner() {
    return this.topRightCorner;
  }

  /** Returns the bottom right Corner treatment of this ShapeAppearanceModel instance. */
  @NonNull
  public CornerTreatment getBottomRightCorner() {
    return this.bottomRightCorner;
  }

  /** Returns the bottom left Corner treatment of this ShapeAppearanceModel instance. */
  @NonNull
  public CornerTreatment getBottomLeftCorner() {
    return this.bottomLeftCorner;
  }

  @NonNull
  public CornerSize getTopLeftCornerSize() {
    return topLeftCornerSize;
  }

  @NonNull
  public CornerSize getTopRightCornerSize() {
    return topRightCornerSize;
  }

  @NonNull
  public CornerSize getBottomLeftCornerSize() {
    return bottomLeftCornerSize;
  }

  @NonNull
  public CornerSize getBottomRightCornerSize() {
    return bottomRightCornerSize;
  }

  @NonNull
  public EdgeTreatment getTopEdge() {
    return topEdge;
  }

  @NonNull
  public EdgeTreatment getLeftEdge() {
    return leftEdge;
  }

  @NonNull
  public EdgeTreatment getBottomEdge() {
    return bottomEdge;
  }

  @NonNull
  public EdgeTreatment getRightEdge() {
    return rightEdge;
  }

  /**
   * A dimension attribute becomes an absolute pixel size, and a fraction becomes a relative size.
   * A missing attribute, or one of any other type, gives defaultValue. For example, "50%" gives
   * getFraction(1, 1) = 0.5, which becomes a RelativeCornerSize(0.5). "8dp" at density 2.0 becomes
   * an AbsoluteCornerSize of 16 px.
   */
  private static CornerSize getCornerSize(TypedArray a, int index, CornerSize defaultValue) {
    TypedValue value = a.peekValue(index);
    if (value == null) {
      return defaultValue;
    }
    return value.type == TypedValue.TYPE_DIMENSION
        ? new AbsoluteCornerSize(TypedValue.complexToDimensionPixelSize(value.data, a.getResources().getDisplayMetrics()))
        : value.type == TypedValue.TYPE_FRACTION
            ? new RelativeCornerSize(value.getFraction(1.0F, 1.0F))
            : defaultValue;
  }

  @NonNull
  public static ShapeAppearanceModel.Builder createFromStyle(
      @NonNull Context context,
      @StyleRes int shapeAppearanceResId,
      @StyleRes int shapeAppearanceOverlayResId) {
    // With no explicit default, a corner the style leaves unset gets size 0.
    return createFromStyleWithSize(
        context, shapeAppearanceResId, shapeAppearanceOverlayResId, /* cornerSize= */ 0);
  }

  @NonNull
  private static ShapeAppearanceModel.Builder createFromStyleWithSize(
      @NonNull Context context,
      @StyleRes int shapeAppearanceResId,
      @StyleRes int shapeAppearanceOverlayResId,
      int cornerSize) {
    return createFromStyleWithCornerSize(
        context,
        shapeAppearanceResId,
        shapeAppearanceOverlayResId,
        new AbsoluteCornerSize(cornerSize));
  }

  @NonNull
  private static ShapeAppearanceModel.Builder createFromStyleWithCornerSize(
          Context context,
      @StyleRes int shapeAppearanceResId,
      @StyleRes int shapeAppearanceOverlayResId,
      @NonNull CornerSize defaultCornerSize) {
    // When an overlay is given, the base style becomes the theme of a wrapper context and the
    // overlay is the style that is read. Values the overlay does not set are then resolved from
    // the base style.
    if (shapeAppearanceOverlayResId != 0) {
      context = new ContextThemeWrapper(context, shapeAppearanceResId);
      shapeAppearanceResId = shapeAppearanceOverlayResId;
    }
    TypedArray a = context.obtainStyledAttributes(shapeAppearanceResId, R.styleable.ShapeAppearance);
    try {
      // Each corner's family falls back to cornerFamily, and cornerFamily falls back to 0
      // (rounded).
      int cornerFamily = a.getInt(R.styleable.ShapeAppearance_cornerFamily, 0);
      int cornerFamilyTopLeft =
          a.getInt(R.styleable.ShapeAppearance_cornerFamilyTopLeft, cornerFamily);
      int cornerFamilyTopRight =
          a.getInt(R.styleable.ShapeAppearance_cornerFamilyTopRight, cornerFamily);
      int cornerFamilyBottomRight =
          a.getInt(R.styleable.ShapeAppearance_cornerFamilyBottomRight, cornerFamily);
      int cornerFamilyBottomLeft =
          a.getInt(R.styleable.ShapeAppearance_cornerFamilyBottomLeft, cornerFamily);
      // Sizes fall back in the same chain: the per-corner size, then cornerSize, then the caller's
      // defaultCornerSize.
      CornerSize cornerSize =
          getCornerSize(a, R.styleable.ShapeAppearance_cornerSize, defaultCornerSize);
      CornerSize cornerSizeTopLeft =
          getCornerSize(a, R.styleable.ShapeAppearance_cornerSizeTopLeft, cornerSize);
      CornerSize cornerSizeTopRight =
          getCornerSize(a, R.styleable.ShapeAppearance_cornerSizeTopRight, cornerSize);
      CornerSize cornerSizeBottomRight =
          getCornerSize(a, R.styleable.ShapeAppearance_cornerSizeBottomRight, cornerSize);
      CornerSize cornerSizeBottomLeft =
          getCornerSize(a, R.styleable.ShapeAppearance_cornerSizeBottomLeft, cornerSize);

      // Each OfType call sets the treatment before the size, so the size read from the style wins
      // over any size the treatment carries.
      return new ShapeAppearanceModel.Builder()
          .setTopLeftCornerOfType(cornerFamilyTopLeft, cornerSizeTopLeft)
          .setTopRightCornerOfType(cornerFamilyTopRight, cornerSizeTopRight)
          .setBottomRightCornerOfType(cornerFamilyBottomRight, cornerSizeBottomRight)
          .setBottomLeftCornerOfType(cornerFamilyBottomLeft, cornerSizeBottomLeft);
    } finally {
      // Recycling in finally returns the TypedArray even if building the result throws.
      a.recycle();
    }
  }

  @NonNull
  public static ShapeAppearanceModel.Builder createFromAttributes(
      @NonNull Context context,
      @Nullable AttributeSet attrs,
      @AttrRes int defStyleAttr,
      @StyleRes int defStyleRes) {
    // With no explicit default, corners the style leaves unset get size 0.
    return createFromAttributesWithSize(context, attrs, defStyleAttr, defStyleRes, /* cornerSize= */ 0);
  }

  @NonNull
  public static ShapeAppearanceModel.Builder createFromAttributesWithSize(
      @NonNull Context context,
      @Nullable AttributeSet attrs,
      @AttrRes int defStyleAttr,
      @StyleRes int defStyleRes,
      int cornerSize) {

    return createFromAttributesWithCornerSize(
        context, attrs, defStyleAttr, defStyleRes, new AbsoluteCornerSize(cornerSize));
  }

  @NonNull
  public static ShapeAppearanceModel.Builder createFromAttributesWithCornerSize(
      @NonNull Context context,
      @Nullable AttributeSet attrs,
      @AttrRes int defStyleAttr,
      @StyleRes int defStyleRes,
      @NonNull CornerSize defaultCornerSize) {
    // Only the two style references are read from the view attributes. Each is 0 when absent.
    TypedArray a =
        context.obtainStyledAttributes(
            attrs, R.styleable.MaterialShape, defStyleAttr, defStyleRes);

    final int shapeAppearanceResId =
        a.getResourceId(R.styleable.MaterialShape_shapeAppearance, 0);
    final int shapeAppearanceOverlayResId =
        a.getResourceId(R.styleable.MaterialShape_shapeAppearanceOverlay, 0);
    // The array is recycled before the second lookup. Both ids were already copied into locals.
    a.recycle();
    return createFromStyleWithCornerSize(
        context, shapeAppearanceResId, shapeAppearanceOverlayResId, defaultCornerSize);
  }

  /** Returns a new instance of Builder to build a new ShapeAppearanceModel instance. */
  @NonNull
  public static ShapeAppearanceModel.Builder builder() {
    return new ShapeAppearanceModel.Builder();
  }

  /** Builder class that create a ShapeAppearanceModel. */
  public static final class Builder {

    /**
     * Builder defaults match the model's defaults: rounded treatments, zero absolute sizes, plain
     * edges.
     */
    @NonNull
    private CornerTreatment topLeftCorner= ShapeUtils.createDefaultCornerTreatment();

    @NonNull
    private CornerTreatment topRightCorner= ShapeUtils.createDefaultCornerTreatment();

    @NonNull
    private CornerTreatment bottomRightCorner= ShapeUtils.createDefaultCornerTreatment();

    @NonNull
    private CornerTreatment bottomLeftCorner= ShapeUtils.createDefaultCornerTreatment();

    @NonNull private CornerSize topLeftCornerSize = new AbsoluteCornerSize(0);
    @NonNull private CornerSize topRightCornerSize = new AbsoluteCornerSize(0);
    @NonNull private CornerSize bottomRightCornerSize = new AbsoluteCornerSize(0);
    @NonNull private CornerSize bottomLeftCornerSize = new AbsoluteCornerSize(0);

    @NonNull
    private EdgeTreatment topEdge= ShapeUtils.createDefaultEdgeTreatment();

    @NonNull
    private EdgeTreatment leftEdge= ShapeUtils.createDefaultEdgeTreatment();

    @NonNull
    private EdgeTreatment bottomEdge= ShapeUtils.createDefaultEdgeTreatment();

    @NonNull
    private EdgeTreatment rightEdge= ShapeUtils.createDefaultEdgeTreatment();

    /** Creates an empty Builder instance with all corners defaulting to RoundedCorner. */
    public Builder() {}

    /** Copy constructor to create a Builder instance from passed in ShapeAppearanceModel. */
    public Builder(@NonNull ShapeAppearanceModel shapeAppearanceModel) {
      // This shares references with the source model. It does not copy the treatments or sizes.
      topLeftCorner = shapeAppearanceModel.topLeftCorner;
      topRightCorner = shapeAppearanceModel.topRightCorner;
      bottomRightCorner = shapeAppearanceModel.bottomRightCorner;
      bottomLeftCorner = shapeAppearanceModel.bottomLeftCorner;
      topLeftCornerSize = shapeAppearanceModel.topLeftCornerSize;
      topRightCornerSize = shapeAppearanceModel.topRightCornerSize;
      bottomRightCornerSize = shapeAppearanceModel.bottomRightCornerSize;
      bottomLeftCornerSize = shapeAppearanceModel.bottomLeftCornerSize;
      topEdge = shapeAppearanceModel.topEdge;
      leftEdge = shapeAppearanceModel.leftEdge;
      bottomEdge = shapeAppearanceModel.bottomEdge;
      rightEdge = shapeAppearanceModel.rightEdge;
    }
    /**
     * Sets the size of the four corners. If you have more customized values for corner sizes, then
     * use {@link #setTopLeftCornerSize}, {@link #setTopRightCornerSize}, {@link
     * #setBottomLeftCornerSize} and {@link #setBottomRightCornerSize} to directly set their values.
     */
    @NonNull
    public ShapeAppearanceModel.Builder setAllCornerSizes(@Dimension float cornerSize) {
      // All four corners get absolute sizes, replacing any relative ones. Treatments are
      // unchanged.
      setTopLeftCornerSize(cornerSize);
      setTopRightCornerSize(cornerSize);
      setBottomRightCornerSize(cornerSize);
      setBottomLeftCornerSize(cornerSize);
      return this;
    }

    /** Sets the top left corner to the specific cornerType and size with a CornerSize object. */
    @NonNull
    public ShapeAppearanceModel.Builder setTopLeftCornerOfType(int cornerType,
            @NonNull CornerSize cornerSize) {
      // The order matters. Setting the size after the treatment keeps the given size. The other
      // way round, a rounded or cut treatment's own size would overwrite it.
      setTopLeftCorner(ShapeUtils.createCornerTreatment(cornerType));
      setTopLeftCornerSize(cornerSize);
      return this;
    }

    /** Sets the top left corner size of ShapeAppearanceModel with a CornerSize value. */
    @NonNull
    public ShapeAppearanceModel.Builder setTopLeftCornerSize(@NonNull CornerSize topLeftCornerSize) {
      this.topLeftCornerSize = topLeftCornerSize;
      return this;
    }

    /**
     * A rounded or cut treatment also overwrites the corner size with its own radius or size.
     * Other treatments leave the current size in place.
     */
    @NonNull
    public ShapeAppearanceModel.Builder setTopLeftCorner(@NonNull CornerTreatment topLeftCorner) {
      this.topLeftCorner = topLeftCorner;
      float cornerSize = cornerSizeOf(this.topLeftCorner);
      // -1 marks a treatment with no size. A treatment whose size is exactly -1 is therefore
      // treated as having none.
      if (cornerSize != -1) {
        setTopLeftCornerSize(cornerSize);
      }
      return this;
    }

    /** Sets the top left corner size of ShapeAppearanceModel with a float value. */
    @NonNull
    public ShapeAppearanceModel.Builder setTopLeftCornerSize(float topLeftCornerSize) {
      this.topLeftCornerSize = new AbsoluteCornerSize(topLeftCornerSize);
      return this;
    }

    /** Sets the top right corner to the specific cornerType and size with a CornerSize object. */
    @NonNull
    public ShapeAppearanceModel.Builder setTopRightCornerOfType(int cornerType,
            @NonNull CornerSize cornerSize) {
      setTopRightCorner(ShapeUtils.createCornerTreatment(cornerType));
      setTopRightCornerSize(cornerSize);
      return this;
    }

    /** Sets the top right corner size of ShapeAppearanceModel with a CornerSize value. */
    @NonNull
    public ShapeAppearanceModel.Builder setTopRightCornerSize(@NonNull CornerSize topRightCornerSize) {
      this.topRightCornerSize = topRightCornerSize;
      return this;
    }

    /**
     * Same rule as setTopLeftCorner: a rounded or cut treatment's size replaces the current top
     * right size.
     */
    @NonNull
    public ShapeAppearanceModel.Builder setTopRightCorner(@NonNull CornerTreatment topRightCorner) {
      this.topRightCorner = topRightCorner;
      float cornerSize = cornerSizeOf(this.topRightCorner);
      if (cornerSize != -1) {
        setTopRightCornerSize(cornerSize);
      }
      return this;
    }

    /** Sets the top right corner size of ShapeAppearanceModel with a float value. */
    @NonNull
    public ShapeAppearanceModel.Builder setTopRightCornerSize(float topRightCornerSize) {
      this.topRightCornerSize = new AbsoluteCornerSize(topRightCornerSize);
      return this;
    }

    /** Sets the bottom right corner to the specific cornerType and size with a CornerSize object. */
    @NonNull
    public ShapeAppearanceModel.Builder setBottomRightCornerOfType(int cornerType,
            @NonNull CornerSize cornerSize) {
      setBottomRightCorner(ShapeUtils.createCornerTreatment(cornerType));
      setBottomRightCornerSize(cornerSize);
      return this;
    }

    /** Sets the bottom right corner size of ShapeAppearanceModel with a CornerSize value. */
    @NonNull
    public ShapeAppearanceModel.Builder setBottomRightCornerSize(@NonNull CornerSize bottomRightCornerSize) {
      this.bottomRightCornerSize = bottomRightCornerSize;
      return this;
    }

    /**
     * Same rule as setTopLeftCorner, applied to the bottom right corner.
     */
    @NonNull
    public ShapeAppearanceModel.Builder setBottomRightCorner(
            @NonNull CornerTreatment bottomRightCorner) {
      this.bottomRightCorner = bottomRightCorner;
      float cornerSize = cornerSizeOf(this.bottomRightCorner);
      if (cornerSize != -1) {
        setBottomRightCornerSize(cornerSize);
      }
      return this;
    }

    /** Sets the bottom right corner size of ShapeAppearanceModel with a float value. */
    @NonNull
    public ShapeAppearanceModel.Builder setBottomRightCornerSize(float bottomRightCornerSize) {
      this.bottomRightCornerSize = new AbsoluteCornerSize(bottomRightCornerSize);
      return this;
    }

    /** Sets the bottom left corner to the specific cornerType and size with a CornerSize object. */
    @NonNull
    public ShapeAppearanceModel.Builder setBottomLeftCornerOfType(int cornerType,
            @NonNull CornerSize cornerSize) {
      setBottomLeftCorner(ShapeUtils.createCornerTreatment(cornerType));
      setBottomLeftCornerSize(cornerSize);
      return this;
    }

    /** Sets the bottom left corner size of ShapeAppearanceModel with a CornerSize value. */
    @NonNull
    public ShapeAppearanceModel.Builder setBottomLeftCornerSize(@NonNull CornerSize bottomLeftCornerSize) {
      this.bottomLeftCornerSize = bottomLeftCornerSize;
      return this;
    }

    /**
     * Same rule as setTopLeftCorner, applied to the bottom left corner.
     */
    @NonNull
    public ShapeAppearanceModel.Builder setBottomLeftCorner(@NonNull CornerTreatment bottomLeftCorner) {
      this.bottomLeftCorner = bottomLeftCorner;
      float cornerSize = cornerSizeOf(this.bottomLeftCorner);
      if (cornerSize != -1) {
        setBottomLeftCornerSize(cornerSize);
      }
      return this;
    }

    /** Sets the bottom left corner size of ShapeAppearanceModel to the given float. */
    @NonNull
    public ShapeAppearanceModel.Builder setBottomLeftCornerSize(float bottomLeftCornerSize) {
      this.bottomLeftCornerSize = new AbsoluteCornerSize(bottomLeftCornerSize);
      return this;
    }

    /** Returns an instance of ShapeAppearanceModel created via this Builder. */
    @NonNull
    public ShapeAppearanceModel build() {
      return new ShapeAppearanceModel(this);
    }

    /**
     * Returns the size of the corner treatment.
     *
     * @return the size of the given corner treatment if it is a RoundedCornerTreatment or
     *     CutCornerTreatment.
     */
    private static float cornerSizeOf(CornerTreatment corner) {
      // instanceof also matches subclasses of these two treatments.
      if (corner instanceof RoundedCornerTreatment) {
        return ((RoundedCornerTreatment) corner).radius;
      } else if (corner instanceof CutCornerTreatment) {
        return ((CutCornerTreatment) corner).size;
      }
      // Any other corner treatment has no size, so return -1.
      return -1;
    }
  }

  public static final CornerSize HALF_CORNER_SIZE = new RelativeCornerSize(0.5f);

  /** Returns a new ShapeAppearanceModel with the specified corner size in pixels. */
  @NonNull
  public ShapeAppearanceModel withCornerSize(@Dimension float cornerSize) {
    // This returns a new model and leaves this one unchanged. Treatments are kept, and all corners
    // become absolute sizes.
    return toBuilder().setAllCornerSizes(cornerSize).build();
  }

  /**
   * Returns a new ShapeAppearanceModel with the given CornerSizeUnaryOperator function applied to
   * each corner.
   */
  @NonNull
  public ShapeAppearanceModel transformCorners(@NonNull CornerSizeUnaryOperator op) {
    // The operator receives this model's current sizes. Only sizes are replaced; the CornerSize
    // setters never touch treatments.
    return toBuilder()
        .setTopLeftCornerSize(op.apply(getTopLeftCornerSize()))
        .setTopRightCornerSize(op.apply(getTopRightCornerSize()))
        .setBottomLeftCornerSize(op.apply(getBottomLeftCornerSize()))
        .setBottomRightCornerSize(op.apply(getBottomRightCornerSize()))
        .build();
  }

  @NonNull
  public ShapeAppearanceModel.Builder toBuilder() {
    return new ShapeAppearanceModel.Builder(this);
  }

  public boolean isRoundRect(@NonNull RectF bounds) {
    // Exact class equality is used, so any EdgeTreatment subclass on any side counts as an edge.
    boolean hasNoEdges =
        rightEdge.getClass().equals(EdgeTreatment.class)
            && leftEdge.getClass().equals(EdgeTreatment.class)
            && topEdge.getClass().equals(EdgeTreatment.class)
            && bottomEdge.getClass().equals(EdgeTreatment.class);
    // Sizes are compared after resolving them against bounds. A relative and an absolute size can
    // therefore match for some bounds and not for others.
    float cornerSize = topLeftCornerSize.getCornerSize(bounds);
    boolean hasEqualCorners =
        topRightCornerSize.getCornerSize(bounds) == cornerSize
            && bottomLeftCornerSize.getCornerSize(bounds) == cornerSize
            && bottomRightCornerSize.getCornerSize(bounds) == cornerSize;
    // instanceof accepts subclasses of RoundedCornerTreatment.
    boolean hasRoundedCornerTreatment =
        topRightCorner instanceof RoundedCornerTreatment
            && topLeftCorner instanceof RoundedCornerTreatment
            && bottomRightCorner instanceof RoundedCornerTreatment
            && bottomLeftCorner instanceof RoundedCornerTreatment;
    return hasNoEdges && hasEqualCorners && hasRoundedCornerTreatment;
  }
}
