package fancyTrip.library.alignTextView;

import android.content.Context;
import android.graphics.Canvas;
import android.text.Layout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Stand-in for the align-text library's justified TextView: every line that wraps is stretched to
 * the full width by spreading the spare room between its characters (Chinese text has no spaces
 * to widen); the last line of a paragraph keeps its natural width. Leading margins (such as the
 * first-line indent the app sets with LeadingMarginSpan) are kept.
 */
public class CBAlignTextView extends TextView {

    public CBAlignTextView(Context context) {
        super(context);
    }

    public CBAlignTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CBAlignTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Layout layout = getLayout();
        if (layout == null || layout.getText().length() == 0) {
            super.onDraw(canvas);
            return;
        }
        TextPaint paint = getPaint();
        paint.setColor(getCurrentTextColor());
        paint.drawableState = getDrawableState();
        CharSequence text = layout.getText();
        int left = getTotalPaddingLeft();
        int top = getTotalPaddingTop();
        canvas.save();
        canvas.clipRect(getScrollX() + left, getScrollY() + top,
                getScrollX() + getWidth() - getTotalPaddingRight(), getScrollY() + getHeight() - getTotalPaddingBottom());
        for (int line = 0; line < layout.getLineCount(); line++) {
            int start = layout.getLineStart(line);
            int end = layout.getLineEnd(line);
            boolean lastOfParagraph = line == layout.getLineCount() - 1 || text.charAt(end - 1) == '\n';
            // trailing spaces and the line break take no room on the line
            while (end > start && Character.isWhitespace(text.charAt(end - 1))) {
                end--;
            }
            if (end <= start) {
                continue;
            }
            String lineText = text.subSequence(start, end).toString();
            float x = left + layout.getParagraphLeft(line);
            float y = top + layout.getLineBaseline(line);
            float room = layout.getParagraphRight(line) - layout.getParagraphLeft(line);
            int count = lineText.codePointCount(0, lineText.length());
            float spare = room - paint.measureText(lineText);
            if (lastOfParagraph || count < 2 || spare <= 0) {
                canvas.drawText(lineText, x, y, paint);
                continue;
            }
            float gap = spare / (count - 1);
            int i = 0;
            while (i < lineText.length()) {
                int next = lineText.offsetByCodePoints(i, 1);
                canvas.drawText(lineText, i, next, x, y, paint);
                x += paint.measureText(lineText, i, next) + gap;
                i = next;
            }
        }
        canvas.restore();
    }
}
