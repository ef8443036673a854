/*
 * A movable sticker layer. setBitmap places the bitmap centred, and onDraw paints it through
 * matrix and, in edit mode, draws the border and handles from corners. onTouchEvent checks a press
 * against the handles and then the bitmap. It either reports to the OperationListener or starts a
 * drag or a scale-rotate gesture, which rebuilds matrix from savedMatrix on every move.
 */
package com.syteto.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Shows one bitmap that the user moves, scales and rotates. The view fills its parent; the
 * bitmap is drawn through a Matrix. In edit mode a border and three handles are drawn on the
 * transformed corners: delete (top-left, red), to front (top-right, blue) and scale/rotate
 * (bottom-right, green). Touches outside the bitmap and its handles are not taken, so views
 * below receive them.
 */
public class StickerView extends View {

	public interface OperationListener {
		void onDeleteClick(StickerView sticker);

		void onEdit(StickerView sticker);

		void onTop(StickerView sticker);

		void onDoubleClick(StickerView sticker);
	}

	private static final int MODE_NONE = 0;
	private static final int MODE_DRAG = 1;
	private static final int MODE_SCALE_ROTATE = 2;

	private Bitmap bitmap;
	private final Matrix matrix = new Matrix();
	/**
	 * The matrix at the start of the gesture. Each move starts again from it, so the change
	 * follows the total finger motion and no error builds up across moves.
	 */
	private final Matrix savedMatrix = new Matrix();
	/**
	 * False until place has run with a bitmap and a non-zero size. onSizeChanged places the bitmap
	 * only while this is false, so a later resize keeps the user's transform.
	 */
	private boolean placed;
	private boolean isInEdit;
	private boolean isText;
	private OperationListener listener;

	private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path borderPath = new Path();
	/**
	 * 12 dp in pixels, for example 24 px at density 2.0.
	 */
	private final float handleRadius;

	private int mode = MODE_NONE;
	private float downX, downY;
	private float centerX, centerY;
	private float startDist, startAngle;
	/**
	 * Time of the last press inside the bitmap, used for the double-tap test; hasLastDown keeps
	 * the first press from being compared with zero.
	 */
	private boolean hasLastDown;
	private long lastDownTime;

	public StickerView(Context context) {
		super(context);
		handleRadius = 12 * context.getResources().getDisplayMetrics().density;
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setStrokeWidth(2);
		borderPaint.setColor(Color.WHITE);
		handlePaint.setStyle(Paint.Style.FILL);
	}

	public void setIsText(boolean isText) {
		this.isText = isText;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
		placed = false;
		place();
		invalidate();
	}

	public void setInEdit(boolean isInEdit) {
		this.isInEdit = isInEdit;
		invalidate();
	}

	public void setOperationListener(OperationListener listener) {
		this.listener = listener;
	}

	/** Centres the bitmap at natural size, or scaled down uniformly to fit when it is larger. */
	private void place() {
		int w = getWidth();
		int h = getHeight();
		if (bitmap == null || w <= 0 || h <= 0) {
			return;
		}
		float bw = bitmap.getWidth();
		float bh = bitmap.getHeight();
		float scale = 1f;
		// Only larger bitmaps shrink and smaller ones are never enlarged. For example, a 2000x1000
		// bitmap in a 1000x1000 view gets scale min(0.5, 1.0) = 0.5, is drawn at 1000x500 and sits
		// 250 px from the top.
		if (bw > w || bh > h) {
			scale = Math.min(w / bw, h / bh);
		}
		matrix.reset();
		matrix.postScale(scale, scale);
		matrix.postTranslate((w - bw * scale) / 2f, (h - bh * scale) / 2f);
		placed = true;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (!placed) {
			place();
		}
	}

	/** Transformed corners: top-left, top-right, bottom-right, bottom-left (x, y pairs). */
	private float[] corners() {
		float bw = bitmap.getWidth();
		float bh = bitmap.getHeight();
		float[] pts = { 0, 0, bw, 0, bw, bh, 0, bh };
		matrix.mapPoints(pts);
		return pts;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (bitmap == null) {
			return;
		}
		canvas.drawBitmap(bitmap, matrix, bitmapPaint);
		if (!isInEdit) {
			return;
		}
		float[] c = corners();
		borderPath.reset();
		borderPath.moveTo(c[0], c[1]);
		borderPath.lineTo(c[2], c[3]);
		borderPath.lineTo(c[4], c[5]);
		borderPath.lineTo(c[6], c[7]);
		borderPath.close();
		canvas.drawPath(borderPath, borderPaint);
		handlePaint.setColor(Color.RED);
		canvas.drawCircle(c[0], c[1], handleRadius, handlePaint);
		handlePaint.setColor(Color.BLUE);
		canvas.drawCircle(c[2], c[3], handleRadius, handlePaint);
		handlePaint.setColor(Color.GREEN);
		canvas.drawCircle(c[4], c[5], handleRadius, handlePaint);
	}

	private boolean hitHandle(float x, float y, float hx, float hy) {
		// A hit counts within 1.5 radii, a bigger target than the drawn circle: 36 px at density
		// 2.0.
		float r = handleRadius * 1.5f;
		float dx = x - hx;
		float dy = y - hy;
		return dx * dx + dy * dy <= r * r;
	}

	private boolean isInBitmap(float x, float y) {
		Matrix inverse = new Matrix();
		if (!matrix.invert(inverse)) {
			return false;
		}
		float[] p = { x, y };
		inverse.mapPoints(p);
		// The test runs in bitmap coordinates, so a rotated or scaled bitmap is hit on its own
		// outline, not on its bounding box.
		return p[0] >= 0 && p[0] <= bitmap.getWidth() && p[1] >= 0 && p[1] <= bitmap.getHeight();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (bitmap == null) {
			return false;
		}
		float x = event.getX();
		float y = event.getY();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// Handles are tested only in edit mode, before the bitmap itself, in the order delete,
			// to front, scale-rotate; where handles overlap, the first one wins.
			if (isInEdit) {
				float[] c = corners();
				if (hitHandle(x, y, c[0], c[1])) {
					if (listener != null) {
						listener.onDeleteClick(this);
					}
					return true;
				}
				if (hitHandle(x, y, c[2], c[3])) {
					if (listener != null) {
						listener.onTop(this);
					}
					return true;
				}
				if (hitHandle(x, y, c[4], c[5])) {
					float[] centre = { bitmap.getWidth() / 2f, bitmap.getHeight() / 2f };
					matrix.mapPoints(centre);
					centerX = centre[0];
					centerY = centre[1];
					startDist = distance(x, y);
					startAngle = angle(x, y);
					savedMatrix.set(matrix);
					mode = MODE_SCALE_ROTATE;
					return true;
				}
			}
			// Returning false on ACTION_DOWN means the rest of this gesture is not sent here, so
			// views below get it.
			if (!isInBitmap(x, y)) {
				return false;
			}
			mode = MODE_DRAG;
			downX = x;
			downY = y;
			savedMatrix.set(matrix);
			long time = event.getEventTime();
			// A press counts as a double tap when it comes within the double-tap timeout of the
			// previous press inside the bitmap; presses on handles are not counted.
			boolean doubleClick = hasLastDown
					&& time - lastDownTime < ViewConfiguration.getDoubleTapTimeout();
			hasLastDown = true;
			lastDownTime = time;
			if (listener != null) {
				listener.onEdit(this);
				if (doubleClick) {
					listener.onDoubleClick(this);
				}
			}
			return true;
		case MotionEvent.ACTION_MOVE:
			if (mode == MODE_DRAG) {
				matrix.set(savedMatrix);
				// Adds the offset since the press to the saved matrix. For example, a press at
				// (100, 100) moved to (130, 90) shifts the bitmap 30 px right and 10 px up.
				matrix.postTranslate(x - downX, y - downY);
				invalidate();
			} else if (mode == MODE_SCALE_ROTATE) {
				float dist = distance(x, y);
				matrix.set(savedMatrix);
				if (startDist > 0 && dist > 0) {
					// Scaling and rotation both pivot on the mapped centre. For example, a handle
					// pressed 100 px right of the centre and dragged to 150 px below it scales by
					// 1.5 and turns 90 degrees clockwise on screen.
					float scale = dist / startDist;
					matrix.postScale(scale, scale, centerX, centerY);
				}
				matrix.postRotate(angle(x, y) - startAngle, centerX, centerY);
				invalidate();
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mode = MODE_NONE;
			return true;
		default:
			return true;
		}
	}

	private float distance(float x, float y) {
		return (float) Math.hypot(x - centerX, y - centerY);
	}

	private float angle(float x, float y) {
		return (float) Math.toDegrees(Math.atan2(y - centerY, x - centerX));
	}
}
