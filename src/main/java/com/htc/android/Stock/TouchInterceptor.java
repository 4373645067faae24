package com.htc.android.Stock;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

/**
 * List whose rows are reordered with a finger: pressing a row picks it up, moving reports the row
 * under the finger, and lifting reports where the row started and where it was dropped.
 */
public class TouchInterceptor extends ListView {
    private DragListener mDragListener;
    private DropListener mDropListener;
    private RemoveListener mRemoveListener;
    // Position where the drag started, or INVALID_POSITION when no row is picked up
    private int mSrcPos = INVALID_POSITION;
    // Last valid row position under the finger
    private int mDragPos = INVALID_POSITION;
    private View mDragView;

    public interface DragListener {
        void drag(int from, int to);
    }

    public interface DropListener {
        void drop(int from, int to);
    }

    public interface RemoveListener {
        void remove(int which);
    }

    public TouchInterceptor(Context context) {
        super(context);
    }

    public TouchInterceptor(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDragListener(DragListener l) {
        this.mDragListener = l;
    }

    public void setDropListener(DropListener l) {
        this.mDropListener = l;
    }

    /**
     * Only stored; there is no removal gesture.
     */
    public void setRemoveListener(RemoveListener l) {
        this.mRemoveListener = l;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && startDrag((int) ev.getX(), (int) ev.getY())) {
            // Taking the whole gesture keeps the list from scrolling or clicking while dragging.
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (this.mSrcPos == INVALID_POSITION) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                int pos = pointToPosition((int) ev.getX(), (int) ev.getY());
                // Between rows or outside the list the last valid row is kept.
                if (pos != INVALID_POSITION && pos != this.mDragPos) {
                    this.mDragPos = pos;
                    if (this.mDragListener != null) {
                        this.mDragListener.drag(this.mSrcPos, pos);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                int from = this.mSrcPos;
                int to = this.mDragPos;
                stopDrag();
                if (this.mDropListener != null) {
                    this.mDropListener.drop(from, to);
                }
                break;
        }
        return true;
    }

    private boolean startDrag(int x, int y) {
        int pos = pointToPosition(x, y);
        if (pos == INVALID_POSITION) {
            return false;
        }
        this.mSrcPos = pos;
        this.mDragPos = pos;
        // The picked row is dimmed until it is dropped.
        this.mDragView = getChildAt(pos - getFirstVisiblePosition());
        if (this.mDragView != null) {
            this.mDragView.setAlpha(0.5f);
        }
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return true;
    }

    private void stopDrag() {
        // Restored before the drop listener rebinds the rows.
        if (this.mDragView != null) {
            this.mDragView.setAlpha(1.0f);
            this.mDragView = null;
        }
        this.mSrcPos = INVALID_POSITION;
        this.mDragPos = INVALID_POSITION;
    }
}
