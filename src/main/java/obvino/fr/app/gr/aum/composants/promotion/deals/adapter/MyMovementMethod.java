/*
 * Keeps arrow-key behaviour for a TextView but handles touches on clickable spans itself. A press
 * selects the span under the finger, a release runs its onClick, and every other touch goes to the
 * parent. getInstance hands out one shared instance, built lazily on the first call.
 */
package obvino.fr.app.gr.aum.composants.promotion.deals.adapter;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.ArrowKeyMovementMethod;
import android.text.method.MovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

public class MyMovementMethod extends ArrowKeyMovementMethod {
    private static MyMovementMethod sInstance;

    public static MovementMethod getInstance() {
        if (sInstance == null)
            sInstance = new MyMovementMethod();

        return sInstance;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        int action = event.getAction();

        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
            int x = (int) event.getX();
            int y = (int) event.getY();

            // Touch coordinates are relative to the view, so padding is subtracted and scroll is
            // added to reach layout coordinates. For example, a tap at x=50 with 10 of left
            // padding and 20 of horizontal scroll maps to x=60 in the text layout.
            x -= widget.getTotalPaddingLeft();
            y -= widget.getTotalPaddingTop();

            x += widget.getScrollX();
            y += widget.getScrollY();

            Layout layout = widget.getLayout();
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);

            // A zero-length range returns every ClickableSpan that covers the offset, and only the
            // first of them is used.
            ClickableSpan[] link = buffer.getSpans(off, off, ClickableSpan.class);

            if (link.length != 0) {
                if (action == MotionEvent.ACTION_UP) {
                    link[0].onClick(widget);
                } else if (action == MotionEvent.ACTION_DOWN) {
                    Selection.setSelection(buffer,
                            buffer.getSpanStart(link[0]),
                            buffer.getSpanEnd(link[0]));
                }
                // Returning true here skips the parent's onTouchEvent, so a touch on a link does
                // not also move the cursor.
                return true;
            }
        }

        return super.onTouchEvent(widget, buffer, event);
    }
}
