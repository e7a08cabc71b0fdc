/*
 * Finger painting surface that draws strokes into an offscreen bitmap made on first layout and
 * shown over an optional background image. Plain and eraser strokes come through onTouchEvent as
 * smoothed quadratic curves, while crayon strokes go through a GestureDetector that stamps a
 * textured bitmap at random angles. Each finished stroke is saved as a BrushSettings in paths,
 * with currentIndex counting how many are applied, so undo repaints from a cleared bitmap and redo
 * replays the next entry. The listener and the seekbar layout must be set before touches arrive.
 */
package com.syvinor.tamilapp.coloringbook.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.core.view.MotionEventCompat;

import com.syvinor.tamilapp.R;
import com.syvinor.tamilapp.coloringbook.model.BrushSettings;
import com.syvinor.tamilapp.coloringbook.utility.crayonData;

import java.util.ArrayList;

public class CustomDrawingView extends View {

    /**
     * Color last chosen by the caller; assignCurrentColor copies it back after erasing has changed
     * currentColor.
     */
    public int mSelectedColor;
    public int mRecyclerPositionView;
    /**
     * Id of the pointer drawing the current plain stroke, or -1 when none; it starts at 0.
     */
    int mActivePointer;
    public boolean erase = false;
    /**
     * Number of entries in paths that are drawn; entries at or past it form the redo stack.
     */
    public int currentIndex = 0;
    public Boolean crayonMode = false;
    public boolean isTouchable = true;
    public ArrayList<BrushSettings> paths = new ArrayList<>();
    UndoRedoListener undoRedoListener;
    RelativeLayout mSeekbarLayout;
    /**
     * Crayon stamp used by undo and redo, rebuilt when a replayed stroke's size differs from its
     * width.
     */
    Bitmap tempBrushBitmap = null;
    private Canvas canvas;
    private Bitmap bitmap;
    private ArrayList<PointF> currentPoints;
    private int currentColor;
    private GestureDetector brushGestureDetector = null;
    private BrushGestureListener brushGestureListener = null;
    /**
     * halfBrushBitmapWidth centers a stamp on the touch point; brushDistance is the spacing
     * between stamps.
     */
    private int halfBrushBitmapWidth, brushDistance;
    private int brushSize = 12;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Bitmap brushBitmap = null;
    /**
     * One rotation entry per crayon stamp, matched by index to currentPoints.
     */
    private ArrayList<crayonData> rotatePoints;

    public CustomDrawingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFocusable(true);
        initFun();
    }

    private void addPointAndDraw(PointF point) {
        // Moves arriving before any down have no list, so they are dropped.
        if (currentPoints == null) return;

        currentPoints.add(point);

        // A curve segment needs three points; with n points the newest segment starts at index
        // n-3.
        if (currentPoints.size() < 3) return;

        drawSection(currentPoints.size() - 3);
    }

    /**
     * Builds a size-by-size crayon stamp: the texture is scaled, a mutable copy is filled with the
     * default opaque black paint, then DST_OUT with the texture removes alpha where the texture is
     * opaque. The result is black where the texture is clear, and a LightingColorFilter with a
     * white multiplier later adds the stroke color to that black.
     */
    private Bitmap casualStroke(int size) {
        Bitmap brushBitmap = Bitmap.createScaledBitmap
                (((BitmapDrawable) getResources().getDrawable(R.drawable.ic_crayon_texture)).getBitmap(), size, size, false);

        Bitmap bitmapCircle = brushBitmap.copy(Bitmap.Config.ARGB_8888, true);

        Canvas canvasBrush = new Canvas();
        canvasBrush.setBitmap(bitmapCircle);

        Paint p = new Paint();

        canvasBrush.drawPaint(p);
        Paint paint = new Paint();
        paint.setFilterBitmap(true);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        canvasBrush.drawBitmap(brushBitmap, 0, 0, paint);

        return bitmapCircle;
    }

    private void drawSection(int i) {
        // Replay loops call this for every index, so the guard leaves only the first size-2
        // indices drawing a segment.
        if (i > currentPoints.size() - 3) return;

        // A black multiplier zeroes the source color and the added color replaces it, giving a
        // solid currentColor stroke.
        paint.setColorFilter(new LightingColorFilter(Color.BLACK, currentColor));
        paint.setStrokeWidth(brushSize);

        // Each segment runs from the midpoint of points i and i+1, bends toward i+1, and ends at
        // the midpoint of i+1 and i+2, so neighbouring segments join smoothly. For the seed points
        // (x-1,y-1), (x,y), (x+1,y+1) it runs from (x-0.5,y-0.5) to (x+0.5,y+0.5), a round-capped
        // dot.
        PointF mid1 = new PointF((currentPoints.get(i).x + currentPoints.get(i + 1).x) / 2.0f, (currentPoints.get(i).y + currentPoints.get(i + 1).y) / 2.0f);
        PointF p1 = currentPoints.get(i + 1);
        PointF mid2 = new PointF((currentPoints.get(i + 1).x + currentPoints.get(i + 2).x) / 2.0f, (currentPoints.get(i + 1).y + currentPoints.get(i + 2).y) / 2.0f);

        Path path = new Path();
        path.moveTo(mid1.x, mid1.y);
        path.quadTo(p1.x, p1.y, mid2.x, mid2.y);
        canvas.drawPath(path, paint);
    }

    /**
     * A new stroke after an undo discards the redo entries past currentIndex, then the stroke is
     * appended and currentIndex moves to the new end.
     */
    private void pathAddToList(boolean isCrayon) {
        boolean redoAlreadyAvail = false;
        while (currentIndex < paths.size()) {
            paths.remove(paths.size() - 1);
            redoAlreadyAvail = true;
        }

        if (redoAlreadyAvail == true) {
            undoRedoListener.redoIsAvailable(false);
        }
        undoRedoListener.imageAlreadySaved();

        BrushSettings settings = new BrushSettings();
        if (isCrayon) {
            // Crayon strokes record the stamp width, which equals the size given to
            // setTextureBitmap because the texture is scaled square to that size.
            settings.setBrushSize(brushBitmap.getWidth());
        } else {
            settings.setBrushSize(brushSize);
        }
        settings.setCrayonMode(isCrayon);
        settings.setCurrentColor(currentColor);
        // The list object itself is kept; each down creates a new list, so the next stroke does
        // not append to this one.
        settings.setPoints(currentPoints);
        if (isCrayon) {
            settings.setRotatePoints(rotatePoints);
        } else {
            settings.setRotatePoints(null);
        }
        paths.add(settings);
        currentIndex = paths.size();

        if (currentIndex == 1) { //first Action performed, should now enable undo
            undoRedoListener.undoIsAvailable(true);
        }
    }

    /**
     * Acts only once the drawing bitmap exists; removes the background image, clears all strokes
     * and history, and turns off undo, redo and erase.
     */
    public void clearAnnotation() {
        if (canvas != null) {
            if (bitmap != null) {
                setBackground(null);
                setBackgroundColor(Color.WHITE);
            }
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

            paths.clear();
            currentIndex = 0;
            undoRedoListener.undoIsAvailable(false);
            undoRedoListener.redoIsAvailable(false);
            setErase(false);
            invalidate();
        }
    }

    public void initFun() {
        erase = false;
        paint.setAntiAlias(true);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeWidth(brushSize);

        paint.setStyle(Paint.Style.FILL_AND_STROKE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap != null) {
            canvas.drawBitmap(this.bitmap, 0f, 0f, null);
        }

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The bitmap is made only on the first size change; later resizes keep the original bitmap
        // and canvas.
        if (bitmap == null) {
            bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            canvas = new Canvas();

            canvas.setBitmap(bitmap);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isTouchable) {
            return super.onTouchEvent(ev);
        }
        // Any touch hides the seekbar layout, which must already be set through
        // rectangleseeklayout.
        if (mSeekbarLayout.getVisibility() == VISIBLE) {
            mSeekbarLayout.setVisibility(View.GONE);
        }
        // While erasing, if every saved stroke has been undone, the listener resets the erase
        // icon.
        if (currentIndex == 0 && erase && paths.size() > 0) {
            undoRedoListener.eraseIconNormal();
        }

        final int action = MotionEventCompat.getActionMasked(ev);
        // Only crayon strokes use the gesture detector; erasing always uses plain strokes, painted
        // in white.
        if (crayonMode && !erase) {
            brushGestureDetector.onTouchEvent(ev);
            if (ev.getAction() == MotionEvent.ACTION_UP) {
                pathAddToList(true);
            }
        } else {
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_POINTER_DOWN: {
                    // A second finger is ignored while a stroke is active, so one pointer draws at
                    // a time.
                    if (action == MotionEvent.ACTION_POINTER_DOWN && mActivePointer != -1) {
                        break;
                    }
                    currentPoints = new ArrayList<>();
                    // Three points one pixel apart make a tap draw one segment at once.
                    addPointAndDraw(new PointF(ev.getX() - 1, ev.getY() - 1));
                    addPointAndDraw(new PointF(ev.getX(), ev.getY()));
                    addPointAndDraw(new PointF(ev.getX() + 1, ev.getY() + 1));
                    mActivePointer = ev.getPointerId(0);
                }
                break;
                case MotionEvent.ACTION_MOVE:
                    // The batched historical samples and the current sample of pointer index 0 are added here.
                    final int pointerId = ev.getPointerId(MotionEventCompat.getActionIndex(ev));
                    if (pointerId == mActivePointer) {
                        final int historySize = ev.getHistorySize();
                        for (int h = 0; h < historySize; h++) {
                            // Only pointer index 0 is read from the history, matching the single
                            // drawing pointer.
                            final int pointerCount = 1;
                            for (int p = 0; p < pointerCount; p++) {
                                addPointAndDraw(new PointF(ev.getHistoricalX(p, h), ev.getHistoricalY(p, h)));
                            }
                        }
                        addPointAndDraw(new PointF(ev.getX(0), ev.getY(0)));
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_POINTER_UP:
                    final int pointerId2 = ev.getPointerId(MotionEventCompat.getActionIndex(ev));
                    // Only lifting the drawing pointer ends the stroke; it is then saved and the
                    // active id cleared.
                    if (pointerId2 == mActivePointer) {
                        pathAddToList(false);
                        mActivePointer = -1;
                    }

            }
        }

        invalidate();
        return true;
    }

    /**
     * Replays the stroke at currentIndex onto the bitmap without clearing it, then restores the
     * color and brush size that the replay overwrote.
     */
    public void redoAnnotation() {
        Integer holdCurrentColor = currentColor;
        int holdBrushSize = brushSize;
        if (currentIndex >= paths.size()) {
            return;
        }
        if (currentIndex == 0) {
            undoRedoListener.undoIsAvailable(true);
        }
        BrushSettings current = paths.get(currentIndex);
        currentPoints = current.getPoints();
        currentColor = current.getCurrentColor();
        brushSize = current.getBrushSize();
        Boolean isCrayonPath = current.getCrayonMode();
        if (isCrayonPath) {
            this.rotatePoints = current.getRotatePoints();
            // Crayon stamps keep their texture, so a white multiplier plus the stroke color is
            // used instead of drawSection's black one.
            paint.setColorFilter(new LightingColorFilter(Color.WHITE, currentColor));
            if (tempBrushBitmap == null) {
                tempBrushBitmap = casualStroke(brushSize);
            } else if (isCrayonPath) {
                if (tempBrushBitmap.getWidth() != brushSize) {
                    tempBrushBitmap = casualStroke(brushSize);
                }
            }
        }
        for (int j = 0; j < currentPoints.size(); j++) {
            if (isCrayonPath) {
                canvas.save();
                // Points without a matching rotation entry are stamped unrotated.
                if (rotatePoints != null && j < rotatePoints.size()) {
                    crayonData data = rotatePoints.get(j);
                    canvas.rotate(data.degree, data.px, data.py);
                }
                canvas.drawBitmap(tempBrushBitmap, currentPoints.get(j).x, currentPoints.get(j).y, paint);
                canvas.restore();
            } else {
                drawSection(j);
            }
        }
        currentIndex++;
        currentColor = holdCurrentColor;
        brushSize = holdBrushSize;
        paint.setColorFilter(new LightingColorFilter(Color.WHITE, currentColor));
        invalidate();
        if (currentIndex == paths.size()) { //We have redone all possible paths, should now disable the redo btn
            undoRedoListener.redoIsAvailable(false);
        }
    }


    public void setBitmap(Bitmap b) {

        if (b != null) {
            // The image becomes the background, so strokes in the bitmap draw over it and clearing
            // can drop it on its own.
            setBackground(new BitmapDrawable(getResources(), b));
        }
        invalidate();
    }

    public void setColor(int selectedColor) {
        mSelectedColor = selectedColor;
        this.currentColor = selectedColor;
        paint.setColorFilter(new LightingColorFilter(Color.WHITE, selectedColor));
    }

    public void setErase(boolean erase) {
        this.erase = erase;
        if (erase) {
            // Eraser strokes are painted in white rather than removing pixels.
            currentColor = Color.WHITE;
        } else {

            paint.setColorFilter(new LightingColorFilter(Color.WHITE, getCurrentColor()));
            paint.setXfermode(null);
        }
    }

    public void setSizeForBrush(int size) {
        brushSize = size;
        paint.setStrokeWidth(brushSize);
    }

    /**
     * Called when switching tools: restores the chosen color, leaves erase mode and, for crayons,
     * builds the stamp with spacing of a quarter of its size; for size 40, stamps sit 20 pixels
     * off their corner and 10 apart.
     */
    public void setTextureBitmap(boolean isCrayon, int brushSize) {
        assignCurrentColor();
        this.crayonMode = isCrayon;
        setErase(false);
        if (isCrayon) {
            if (this.brushGestureDetector == null) {
                this.brushGestureListener = new BrushGestureListener();
                this.brushGestureDetector = new GestureDetector(brushGestureListener);
            }
            brushBitmap = casualStroke(brushSize);
            halfBrushBitmapWidth = this.brushBitmap.getWidth() / 2;
            this.brushDistance = brushSize / 4;
        }
    }

    /**
     * Strokes cannot be taken out of the bitmap, so undo clears it and replays the strokes before
     * the new currentIndex in order.
     */
    public void undoAnnotation() {
        Integer holdCurrentColor = currentColor;
        int holdBrushSize = brushSize;
        if (currentIndex < 1) {
            return;
        }
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        if (currentIndex == paths.size()) { //nothing was undone before, redo becomes available now
            undoRedoListener.redoIsAvailable(true);
        }
        currentIndex--;
        for (int i = 0; i < currentIndex; i++) {
            BrushSettings current = paths.get(i);
            currentPoints = current.getPoints();
            currentColor = current.getCurrentColor();
            boolean isCrayonPath = current.getCrayonMode();
            if (isCrayonPath) {
                this.rotatePoints = current.getRotatePoints();
                paint.setColorFilter(new LightingColorFilter(Color.WHITE, currentColor));
            }
            brushSize = current.getBrushSize();
            // A missing stamp is built from the first stroke replayed, plain or crayon, and
            // rebuilt for a crayon stroke of a different size.
            if (tempBrushBitmap == null) {
                tempBrushBitmap = casualStroke(brushSize);
            } else if (isCrayonPath) {
                if (tempBrushBitmap.getWidth() != brushSize) {
                    tempBrushBitmap = casualStroke(brushSize);
                }
            }
            for (int j = 0; j < currentPoints.size(); j++) {
                if (isCrayonPath) {
                    canvas.save();
                    if (rotatePoints != null && j < rotatePoints.size()) {
                        crayonData data = rotatePoints.get(j);
                        canvas.rotate(data.degree, data.px, data.py);
                    }
                    canvas.drawBitmap(tempBrushBitmap, currentPoints.get(j).x, currentPoints.get(j).y, paint);
                    canvas.restore();

                } else {
                    drawSection(j);
                }
            }
        }

        // The loop overwrote color, size and filter; these lines restore the user's settings.
        currentColor = holdCurrentColor;
        brushSize = holdBrushSize;
        paint.setColorFilter(new LightingColorFilter(Color.WHITE, currentColor));
        invalidate();
        if (currentIndex < 1) {
            //disable undo
            undoRedoListener.undoIsAvailable(false);
        }
    }

    public void assignCurrentColor() {
        currentColor = mSelectedColor;
    }

    public Bitmap getBitmap() {

        return bitmap;
    }

    public int getCurrentColor() {
        return currentColor;
    }

    public boolean isTouchable() {
        return isTouchable;
    }

    public void rectangleseeklayout(RelativeLayout seekbarLayout) {

        this.mSeekbarLayout = seekbarLayout;
    }

    public void setCurrentColor(int currentColor) {
        this.currentColor = currentColor;
    }

    public void setListener(UndoRedoListener undoRedoListener) {
        this.undoRedoListener = undoRedoListener;
    }

    public void setTouchable(boolean touchable) {
        isTouchable = touchable;
    }

    /**
     * Callbacks for the hosting screen to enable undo and redo controls, note an edit, and reset
     * the erase icon.
     */
    public interface UndoRedoListener {
        void undoIsAvailable(boolean booleanStatus);

        void redoIsAvailable(boolean booleanStatus);

        void imageAlreadySaved();

        void eraseIconNormal();
    }

    /**
     * Crayon input: a down starts new point and rotation lists and stamps once; each scroll adds
     * evenly spaced stamps.
     */
    class BrushGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            currentPoints = new ArrayList<>();
            rotatePoints = new ArrayList<>();
            // Stamp positions are top-left corners, shifted by half the width so the stamp centers
            // on the finger.
            float x = e.getX() - halfBrushBitmapWidth;
            float y = e.getY() - halfBrushBitmapWidth;
            currentPoints.add(new PointF(x, y));
            rotatePoints.add(new crayonData(0, x, y));
            canvas.drawBitmap(brushBitmap, x, y, paint);
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // GestureDetector gives distanceX and distanceY as previous minus current position, so
            // stamps step from the current point back toward the previous one.
            float currentX = e2.getX();
            float currentY = e2.getY();
            float messureDistance = (float) Math.sqrt(distanceX * distanceX + distanceY * distanceY);
            float normalizeX = distanceX / messureDistance;
            float normalizeY = distanceY / messureDistance;

            float currentOffsetX = 0;
            float currentOffsetY = 0;
            // stamp the brush texture at brushDistance steps along the scroll, each with a random rotation
            while ((Math.abs(currentOffsetX) <= Math.abs(distanceX))
                    && (Math.abs(currentOffsetY) <= Math.abs(distanceY))) {
                // The check runs before each step, so one stamp lands past the distance: with
                // brushDistance 10, distanceX 30 and distanceY 0, stamps fall at offsets 10, 20,
                // 30 and 40.
                currentOffsetX += brushDistance * normalizeX;
                currentOffsetY += brushDistance * normalizeY;
                if (rotatePoints != null) {
                    canvas.save();
                    // Each stamp gets a random angle from 0 to 10000 degrees about its own center,
                    // recorded so undo and redo can repeat it.
                    rotatePoints.add(new crayonData((float) (10000 * Math.random()), currentX + currentOffsetX, currentY + currentOffsetY));
                    crayonData data = rotatePoints.get(rotatePoints.size() - 1);
                    canvas.rotate(data.degree, data.px, data.py);
                    currentPoints.add(new PointF(currentX + currentOffsetX - halfBrushBitmapWidth, currentY + currentOffsetY - halfBrushBitmapWidth));

                    PointF p = currentPoints.get(currentPoints.size() - 1);
                    canvas.drawBitmap(brushBitmap, p.x, p.y, paint);
                    canvas.restore();
                }
                invalidate();
            }
            return true;
        }

    }
}
