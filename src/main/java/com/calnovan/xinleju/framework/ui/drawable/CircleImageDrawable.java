/*
 * Draws a bitmap as a circle by filling a circle with an anti-aliased paint that carries a
 * BitmapShader. The shader and paint are built once in the constructor. onBoundsChange then
 * recomputes the shader's matrix so the bitmap is scaled and centred on the bounds. draw only
 * fills a circle whose diameter is the bounds' short side.
 */
package com.calnovan.xinleju.framework.ui.drawable;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

/**
 * 圆形图片<br>
 * 把图片居中裁成圆形，填满Drawable的区域
 */
public final class CircleImageDrawable extends Drawable {

	private final Bitmap bitmap;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private final BitmapShader shader;

	public CircleImageDrawable(Bitmap bitmap) {
		this.bitmap = bitmap;
		shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		paint.setShader(shader);
	}

	@Override
	protected void onBoundsChange(Rect bounds) {
		super.onBoundsChange(bounds);
		// 按短边缩放，图片中心对准区域中心
		float size = Math.min(bounds.width(), bounds.height());
		// Scaling by the bitmap's short side makes that side exactly fill the circle's diameter;
		// e.g. a 200x100 bitmap in 50x50 bounds gets scale 0.5 and becomes 100x50, and the extra
		// width falls outside the circle.
		float scale = size / Math.min(bitmap.getWidth(), bitmap.getHeight());
		Matrix matrix = new Matrix();
		matrix.setScale(scale, scale);
		// Moves the scaled bitmap so its centre lands on the bounds' centre; with the numbers
		// above and bounds at 0,0 the translation is (25-50, 25-25) = (-25, 0).
		matrix.postTranslate(bounds.exactCenterX() - bitmap.getWidth() * scale / 2,
				bounds.exactCenterY() - bitmap.getHeight() * scale / 2);
		// The shader samples through this matrix, so draw does no per-frame scaling.
		shader.setLocalMatrix(matrix);
	}

	@Override
	public void draw(Canvas canvas) {
		Rect bounds = getBounds();
		float radius = Math.min(bounds.width(), bounds.height()) / 2f;
		canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(), radius, paint);
	}

	@Override
	public int getIntrinsicWidth() {
		// Reports the bitmap's own pixel size, which need not be square; draw still uses only the
		// shorter side of whatever bounds it gets.
		return bitmap.getWidth();
	}

	@Override
	public int getIntrinsicHeight() {
		return bitmap.getHeight();
	}

	@Override
	public void setAlpha(int alpha) {
		paint.setAlpha(alpha);
		invalidateSelf();
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {
		paint.setColorFilter(colorFilter);
		invalidateSelf();
	}

	@Override
	public int getOpacity() {
		// Translucent because pixels outside the circle are left untouched.
		return PixelFormat.TRANSLUCENT;
	}
}
