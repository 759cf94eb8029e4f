package com.obretor.channelview;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import yang.edward.bluetoothleex.AppTestSupport;

/**
 * The arrow pad's gestures on a laid-out 1000x1000 view with 48 px arrows: the left arrow's area is
 * x 0-191, y 380-619, the others likewise; the middle belongs to no arrow.
 */
@RunWith(RobolectricTestRunner.class)
public class AdjustValueViewTest {
    private static final float C = 500;
    private AdjustValueView view;
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() {
        view = new AdjustValueView(RuntimeEnvironment.getApplication(), null);
        new FrameLayout(RuntimeEnvironment.getApplication()).addView(view); // it asks its parent to keep the gesture
        view.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1000, 1000);
        // the arrow areas are computed while drawing
        view.draw(new Canvas(Bitmap.createBitmap(1000, 1000, Bitmap.Config.ARGB_8888)));
        view.setOnTouchEventListener(new AdjustValueView.OnTouchEventListener() {
            public void onMoveRight() { events.add("right"); }
            public void onMoveLeft() { events.add("left"); }
            public void onMoveTop() { events.add("top"); }
            public void onMoveBottom() { events.add("bottom"); }
            public void onLongPress(AdjustValueView.Direction d) { events.add("long " + d); }
            public void onShortClick(AdjustValueView.Direction d) { events.add("short " + d); }
            public void onTouchUp() { events.add("up"); }
        });
    }

    @After
    public void tearDown() throws Exception {
        AppTestSupport.awaitPresets();
        AppTestSupport.resetStatics();
    }

    private void touch(int action, float x, float y) {
        MotionEvent e = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(e);
        e.recycle();
    }

    /** A gesture from the first point through the others, lifted at the last; returns what it reported. */
    private List<String> gesture(float... xy) {
        events.clear();
        touch(MotionEvent.ACTION_DOWN, xy[0], xy[1]);
        for (int i = 2; i < xy.length; i += 2)
            touch(MotionEvent.ACTION_MOVE, xy[i], xy[i + 1]);
        touch(MotionEvent.ACTION_UP, xy[xy.length - 2], xy[xy.length - 1]);
        return new ArrayList<>(events);
    }

    @Test
    public void shortClickOnEachArrow() {
        assertEquals(Arrays.asList("up", "short LEFT"), gesture(50, C));
        assertEquals(Arrays.asList("up", "short RIGHT"), gesture(950, C));
        assertEquals(Arrays.asList("up", "short UP"), gesture(C, 50));
        assertEquals(Arrays.asList("up", "short BOTTOM"), gesture(C, 950));
        // small moves within the arrow keep the click
        assertEquals(Arrays.asList("up", "short LEFT"), gesture(50, C, 60, C + 10));
        assertEquals(Collections.singletonList("up"), gesture(C, C));
        // leaving every arrow ends the press as a click at once
        assertEquals(Arrays.asList("short LEFT", "up"), gesture(185, C, 200, C));
    }

    @Test
    public void longPressIsReportedByAMoveAfterHalfASecondInsteadOfTheClick() throws Exception {
        events.clear();
        touch(MotionEvent.ACTION_DOWN, 950, C);
        Thread.sleep(520);
        touch(MotionEvent.ACTION_MOVE, 951, C);
        touch(MotionEvent.ACTION_UP, 951, C);
        assertEquals(Arrays.asList("long RIGHT", "up"), events);
    }

    @Test
    public void dragDirections() {
        assertEquals(Arrays.asList("right", "up"), gesture(C, C, C + 30, C));
        assertEquals(Arrays.asList("left", "up"), gesture(C, C, C - 30, C));
        assertEquals(Arrays.asList("top", "up"), gesture(C, C, C, C - 30));
        assertEquals(Arrays.asList("bottom", "up"), gesture(C, C, C, C + 30));
        // a diagonal counts as vertical; a step under 25 px is no drag
        assertEquals(Arrays.asList("bottom", "up"), gesture(C, C, C + 30, C + 30));
        assertEquals(Collections.singletonList("up"), gesture(C, C, C + 20, C));
        // once a direction fired, it fires no more, and another one needs 160 px
        assertEquals(Arrays.asList("right", "up"), gesture(C, C, C + 30, C, C + 60, C, C + 60, C + 30));
        assertEquals(Arrays.asList("right", "bottom", "up"), gesture(C, C, C + 30, C, C + 30, C + 190));
        // turning back needs 160 px from the turning point
        assertEquals(Arrays.asList("right", "up"), gesture(C, C, C + 30, C, C, C, C - 100, C));
        assertEquals(Arrays.asList("right", "left", "up"), gesture(C, C, C + 30, C, C, C, C - 160, C));
    }

    @Test
    public void drawsWhenMadeInCode() {
        AdjustValueView pad = new AdjustValueView(RuntimeEnvironment.getApplication());
        pad.layout(0, 0, 1000, 1000);
        pad.draw(new Canvas(Bitmap.createBitmap(1000, 1000, Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void cancelEndsTheGestureWithoutAClick() {
        Drawable[] normal = view.getCompoundDrawables();
        events.clear();
        touch(MotionEvent.ACTION_DOWN, C, C);
        touch(MotionEvent.ACTION_MOVE, C + 30, C);
        touch(MotionEvent.ACTION_CANCEL, C + 30, C);
        assertEquals(Arrays.asList("right", "up"), events);
        assertArrayEquals(normal, view.getCompoundDrawables());
        // the next gesture may fire right again
        assertEquals(Arrays.asList("right", "up"), gesture(C, C, C + 30, C));
        events.clear();
        touch(MotionEvent.ACTION_DOWN, 50, C);
        touch(MotionEvent.ACTION_CANCEL, 50, C);
        assertEquals(Collections.singletonList("up"), events);
        assertArrayEquals(normal, view.getCompoundDrawables());
        // a press cancelled on an arrow is no click in the next gesture
        assertEquals(Collections.singletonList("up"), gesture(C, C));
    }
}
