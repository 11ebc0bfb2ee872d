package com.wellenor.androidapp.Controllers;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.MotionEvent;
import android.view.View;

import java.util.List;

// ItemTouchHelper callback that opens a row swiped to the left over the buttons its
// SwipeControllerItem gives, keeps it open, and reports a tap on a button to SwipeControllerActions.
public class SwipeController extends ItemTouchHelper.Callback {

    private final SwipeControllerActions actions;
    private final SwipeControllerItem items;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private RecyclerView recyclerView;
    // The row being swiped or left open, how far it opens, and whether it stays open.
    private RecyclerView.ViewHolder current;
    private float width;
    private boolean open;
    // Button areas drawn on the last frame, in RecyclerView coordinates.
    private RectF[] buttonRects = new RectF[0];

    public SwipeController(SwipeControllerActions actions, SwipeControllerItem items) {
        this.actions = actions;
        this.items = items;
    }

    @Override
    public int getMovementFlags(RecyclerView rv, RecyclerView.ViewHolder viewHolder) {
        if (recyclerView != rv) {
            recyclerView = rv;
            rv.addOnItemTouchListener(touchListener);
        }
        int position = viewHolder.getAdapterPosition();
        if (position == RecyclerView.NO_POSITION || items.onSwipingWidthSpace(position) <= 0
                || items.onItemButtons(position).isEmpty()) {
            return 0;
        }
        return makeMovementFlags(0, ItemTouchHelper.LEFT);
    }

    @Override
    public boolean onMove(RecyclerView rv, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        return false;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        // Never reached: the thresholds below keep a row from being swiped out.
    }

    @Override
    public float getSwipeThreshold(RecyclerView.ViewHolder viewHolder) {
        return Float.MAX_VALUE;
    }

    @Override
    public float getSwipeEscapeVelocity(float defaultValue) {
        return Float.MAX_VALUE;
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        super.onSelectedChanged(viewHolder, actionState);
        if (viewHolder != null && actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
            resetState();
            current = viewHolder;
            width = Math.min(items.onSwipingWidthSpace(viewHolder.getAdapterPosition()), viewHolder.itemView.getWidth());
        }
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView rv, RecyclerView.ViewHolder viewHolder, float dX, float dY,
                            int actionState, boolean isCurrentlyActive) {
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE && viewHolder == current) {
            if (isCurrentlyActive) {
                // The row follows the finger up to the buttons' width; released past half of it,
                // it stays open.
                dX = Math.max(dX, -width);
                open = dX <= -width / 2;
            } else if (open) {
                dX = -width;
            }
        }
        super.onChildDraw(c, rv, viewHolder, dX, dY, actionState, isCurrentlyActive);
    }

    @Override
    public void clearView(RecyclerView rv, RecyclerView.ViewHolder viewHolder) {
        super.clearView(rv, viewHolder);
        if (viewHolder == current) {
            if (open) {
                viewHolder.itemView.setTranslationX(-width);
            } else {
                current = null;
            }
        }
    }

    /**
     * Draws the buttons in the space the open (or moving) row leaves on its right. Called from an
     * ItemDecoration's onDraw, before the rows themselves are drawn.
     */
    public void onDraw(Canvas c) {
        if (current == null) {
            return;
        }
        int position = current.getAdapterPosition();
        if (position == RecyclerView.NO_POSITION) {
            resetState();
            return;
        }
        View row = current.itemView;
        float revealed = -row.getTranslationX();
        List<SwipeControllerButton> buttons = items.onItemButtons(position);
        if (revealed <= 0 || buttons.isEmpty()) {
            buttonRects = new RectF[0];
            return;
        }
        float density = row.getResources().getDisplayMetrics().density;
        float margin = 2 * density;
        float buttonWidth = revealed / buttons.size();
        float left = row.getRight() - revealed;
        RectF[] rects = new RectF[buttons.size()];
        for (int i = 0; i < buttons.size(); i++) {
            SwipeControllerButton button = buttons.get(i);
            RectF rect = new RectF(left + i * buttonWidth, row.getTop(), left + (i + 1) * buttonWidth, row.getBottom());
            rects[i] = rect;

            paint.setColor(Color.rgb(238, 238, 238));
            c.drawRoundRect(new RectF(rect.left + margin, rect.top + margin, rect.right - margin, rect.bottom - margin),
                    4 * density, 4 * density, paint);

            if (button.title != null) {
                float textSize = 14 * row.getResources().getDisplayMetrics().scaledDensity;
                paint.setTextSize(textSize);
                float textWidth = paint.measureText(button.title);
                float room = buttonWidth - 4 * margin;
                if (textWidth > room && room > 0) {
                    paint.setTextSize(textSize * room / textWidth);
                    textWidth = paint.measureText(button.title);
                }
                paint.setColor(button.textColor);
                c.drawText(button.title, rect.centerX() - textWidth / 2,
                        rect.centerY() - (paint.descent() + paint.ascent()) / 2, paint);
            }
        }
        buttonRects = rects;
    }

    /**
     * Closes the open row, if any, without reporting a tap.
     */
    public void resetState() {
        if (current != null) {
            current.itemView.setTranslationX(0);
        }
        current = null;
        open = false;
        buttonRects = new RectF[0];
        if (recyclerView != null) {
            recyclerView.invalidate();
        }
    }

    // While a row is open, a touch on the list goes to neither the rows nor their clicks: it closes
    // the row, and a tap on one of its buttons is reported. RecyclerView 28 passes the rest of a
    // gesture intercepted on ACTION_DOWN to onInterceptTouchEvent, later versions to onTouchEvent.
    private final RecyclerView.OnItemTouchListener touchListener = new RecyclerView.SimpleOnItemTouchListener() {
        private boolean pressed;
        private int downButton = -1;

        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
            return handle(e);
        }

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {
            handle(e);
        }

        private boolean handle(MotionEvent e) {
            switch (e.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    pressed = current != null && open && current.itemView.getTranslationX() < 0;
                    downButton = pressed ? buttonAt(e) : -1;
                    return pressed;
                case MotionEvent.ACTION_UP:
                    if (pressed) {
                        pressed = false;
                        int button = buttonAt(e);
                        int position = current == null ? RecyclerView.NO_POSITION : current.getAdapterPosition();
                        resetState();
                        if (button >= 0 && button == downButton && position != RecyclerView.NO_POSITION) {
                            actions.onRightClicked(position, button);
                        }
                    }
                    return false;
                case MotionEvent.ACTION_CANCEL:
                    if (pressed) {
                        pressed = false;
                        resetState();
                    }
                    return false;
                default:
                    return false;
            }
        }

        private int buttonAt(MotionEvent e) {
            for (int i = 0; i < buttonRects.length; i++) {
                if (buttonRects[i].contains(e.getX(), e.getY())) {
                    return i;
                }
            }
            return -1;
        }
    };
}
