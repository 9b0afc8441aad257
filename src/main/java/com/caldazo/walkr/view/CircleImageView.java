/*
 * Draws the current image drawable as a filled circle. The drawable is drawn into a bitmap,
 * trimmed by the border width, cropped to a centered square, and used as a bitmap shader scaled to
 * the smaller side of the view. onDraw compares the drawable by reference and rebuilds the bitmap
 * and shader only when it has changed. onSizeChanged recomputes the size and the shader, and the
 * setImage overrides invalidate so the next draw picks up a new drawable.
 */
package com.caldazo.walkr.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import v1.AttrRes;

public class CircleImageView extends AppCompatImageView {
  private static final ScaleType DEFAULT_SCALE_TYPE = ScaleType.CENTER_CROP;
  private Bitmap bitmap;
  private int borderWidth;
  private Drawable drawable;
  private Paint paint;
  private int size;

  public CircleImageView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    TypedArray typedArray = context.obtainStyledAttributes(attrs, AttrRes.CircleImageView);
    borderWidth = typedArray.getDimensionPixelOffset(AttrRes.imageBorderWidth, 0);
    typedArray.recycle();

    paint = new Paint();
    paint.setAntiAlias(true);
  }

  private Bitmap cropToSquare(Bitmap bitmap) {
    if (bitmap.getWidth() == 0 || bitmap.getHeight() == 0)
      return null;
    try {
      // The longer side is cropped around its center: 400x300 starts at x = 200 - 150 = 50 and
      // gives 300x300, and 300x400 starts at y = 50.
      return (bitmap.getWidth() >= bitmap.getHeight()) ?
          Bitmap.createBitmap(bitmap, bitmap.getWidth() / 2 - bitmap.getHeight() / 2,
              0, bitmap.getHeight(), bitmap.getHeight()) :
          Bitmap.createBitmap(bitmap, 0, bitmap.getHeight() / 2 - bitmap.getWidth() / 2,
              bitmap.getWidth(), bitmap.getWidth());
    } catch (Exception e) {
      // Returning null makes updateShader keep the previous shader.
      return null;
    }
  }

  private Bitmap drawableToBitmap(Drawable drawable) {
    if (drawable == null)
      return null;
    int dWidth = drawable.getIntrinsicWidth();
    int dHeight = drawable.getIntrinsicHeight();
    if (dWidth <= 0 || dHeight <= 0)
      return null;
    try {
      Bitmap bitmap = Bitmap.createBitmap(dWidth, dHeight, Bitmap.Config.ARGB_8888);
      Canvas canvas = new Canvas(bitmap);
      drawable.setBounds(0, 0, dWidth, dHeight);
      drawable.draw(canvas);
      if (borderWidth == 0) {
        return bitmap;
      }
      // The border is cut from every edge, so a 100x100 drawable with a 10px border becomes the
      // 80x80 region starting at (10,10).
      return Bitmap.createBitmap(bitmap, borderWidth, borderWidth, dWidth - borderWidth * 2,
          dHeight - borderWidth * 2, null, false);
    } catch (OutOfMemoryError e) {
      return null;
    }
  }

  private void updateBitmapIfChanged() {
    // The check compares references only, so a drawable changed in place is not drawn into a new
    // bitmap.
    if (drawable == getDrawable()) {
      return;
    }
    drawable = getDrawable();
    bitmap = drawableToBitmap(drawable);
    updateShader();
  }

  private int measureHeight(int height) {
    int specMode = View.MeasureSpec.getMode(height);
    int specSize = View.MeasureSpec.getSize(height);
    // AT_MOST takes the whole available size, and UNSPECIFIED falls back to size, which stays 0
    // until onSizeChanged or onDraw sets it.
    return (specMode == View.MeasureSpec.EXACTLY || specMode == View.MeasureSpec.AT_MOST) ? specSize : size;
  }

  private int measureWidth(int width) {
    int specMode = View.MeasureSpec.getMode(width);
    int specSize = View.MeasureSpec.getSize(width);
    return (specMode == View.MeasureSpec.EXACTLY || specMode == View.MeasureSpec.AT_MOST) ? specSize : size;
  }

  private void updateShader() {
    if (bitmap == null) {
      return;
    }
    Bitmap cropped = cropToSquare(bitmap);
    if (cropped == null) {
      return;
    }
    // Storing the cropped square means later calls crop a bitmap that is already square.
    bitmap = cropped;
    BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
    Matrix matrix = new Matrix();
    // The scale maps the square bitmap onto size by size, so a 300px bitmap at size 150 is scaled
    // by 0.5.
    matrix.setScale(size / (float) bitmap.getWidth(), size / (float) bitmap.getHeight());
    shader.setLocalMatrix(matrix);
    paint.setShader(shader);
  }

  @Override
  public ScaleType getScaleType() {
    return DEFAULT_SCALE_TYPE;
  }

  @Override
  public void onDraw(Canvas canvas) {
    updateBitmapIfChanged();
    if (bitmap == null) {
      return;
    }
    if (!isInEditMode()) {
      // In edit mode, size keeps the value set by onSizeChanged.
      size = getWidth();
      if (getHeight() < size) {
        size = getHeight();
      }
    }
    // The circle is anchored at the top-left, and integer halving puts a size of 151 at center 75
    // with radius 75.
    canvas.drawCircle(size / 2, size / 2, size / 2, paint);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    int width = measureWidth(widthMeasureSpec);
    int height = measureHeight(heightMeasureSpec);
    setMeasuredDimension(width, height);
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
    // size is the smaller dimension; without a bitmap, the shader is built on the first draw.
    size = w;
    if (h < w) {
      size = h;
    }
    if (bitmap != null) {
      updateShader();
    }
  }

  @Override
  public void setImageDrawable(Drawable drawable) {
    super.setImageDrawable(drawable);
    // invalidate forces onDraw, where the reference check notices the new drawable.
    invalidate();
  }

  @Override
  public void setImageResource(int resId) {
    super.setImageResource(resId);
    invalidate();
  }
}
