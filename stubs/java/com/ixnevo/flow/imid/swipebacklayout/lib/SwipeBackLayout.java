// Stand-in for the swipe-back library that the registry does not serve: a frame whose content a drag from the left edge slides right.
package com.ixnevo.flow.imid.swipebacklayout.lib;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class SwipeBackLayout extends FrameLayout {

    public static final int STATE_IDLE = 0;
    public static final int STATE_DRAGGING = 1;
    public static final int STATE_SETTLING = 2;
    /**
     * Only the left edge exists here, and it is always tracked; the library also has right and
     * bottom edges, chosen with setEdgeTrackingEnabled.
     */
    public static final int EDGE_LEFT = 1;

    public interface SwipeListener {
        void onScrollStateChange(int state);

        void onEdgeTouch();

        void onScrolled(int edgeFlag, float scrollPercent);
    }

    private final List<SwipeListener> listeners = new ArrayList<>();
    private final int edgeSize;
    private final int touchSlop;
    private View content;
    private boolean edgeTouched;
    private boolean dragging;
    private float downX;

    public SwipeBackLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        edgeSize = (int) (20 * getResources().getDisplayMetrics().density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void addListener(SwipeListener listener) {
        listeners.add(listener);
    }

    /** Moves the window's content inside this layout and puts this layout in the decor view. */
    public void attachToActivity(Activity activity) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        content = decor.getChildAt(0);
        decor.removeView(content);
        addView(content);
        decor.addView(this);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            dragging = false;
            edgeTouched = downX < edgeSize;
            if (edgeTouched) {
                for (SwipeListener listener : listeners) {
                    listener.onEdgeTouch();
                }
            }
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            startDragIfMoved(ev);
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                startDragIfMoved(ev);
                if (dragging) {
                    float dx = Math.max(0, ev.getX() - downX);
                    content.setTranslationX(dx);
                    for (SwipeListener listener : listeners) {
                        listener.onScrolled(EDGE_LEFT, dx / getWidth());
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    notifyState(STATE_SETTLING);
                    // Past a third of the width the content slides out, otherwise back.
                    final float target = content.getTranslationX() > getWidth() / 3f ? getWidth() : 0;
                    // Content that slides out just stays translated and the activity is never
                    // finished here, unlike the library, which finishes its activity once the
                    // content has slid the full width.
                    content.animate().translationX(target).withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            for (SwipeListener listener : listeners) {
                                listener.onScrolled(EDGE_LEFT, target / getWidth());
                            }
                            notifyState(STATE_IDLE);
                        }
                    });
                }
                break;
            default:
                break;
        }
        return edgeTouched;
    }

    private void startDragIfMoved(MotionEvent ev) {
        if (edgeTouched && !dragging && ev.getX() - downX > touchSlop) {
            dragging = true;
            notifyState(STATE_DRAGGING);
        }
    }

    private void notifyState(int state) {
        for (SwipeListener listener : listeners) {
            listener.onScrollStateChange(state);
        }
    }
}
