package q.rorbin.badgeview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * Stand-in for the badge view library's badge: the unread count drawn as a red dot with its number at the
 * top right corner of the view it is bound to (0 hides it).
 */
public class QBadgeView extends View {

    private View target;
    private int number;
    private final Drawable badge = new Drawable() {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        @Override
        public void draw(Canvas canvas) {
            // Zero and negative numbers both draw nothing in this stub, while the library's
            // QBadgeView hides the badge only for zero and draws a plain dot for a negative
            // number.
            if (number <= 0 || target == null) return;
            float r = 9 * getResources().getDisplayMetrics().density;
            float x = target.getWidth() - r, y = r;
            paint.setColor(Color.RED);
            canvas.drawCircle(x, y, r, paint);
            paint.setColor(Color.WHITE);
            paint.setTextSize(r * 1.2f);
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(number > 99 ? "99+" : String.valueOf(number), x, y + r * 0.4f, paint);
        }

        @Override
        public void setAlpha(int alpha) {
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    };

    public QBadgeView(Context context) {
        super(context);
    }

    public QBadgeView bindTarget(View target) {
        this.target = target;
        badge.setBounds(0, 0, Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
        target.getOverlay().add(badge);
        return this;
    }

    public QBadgeView setBadgeNumber(int number) {
        this.number = number;
        setContentDescription(String.valueOf(number));
        if (target != null) target.invalidate();
        return this;
    }
}
