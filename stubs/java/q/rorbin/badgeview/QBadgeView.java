package q.rorbin.badgeview;

import android.content.Context;
import android.view.View;

/**
 * Stand-in for the badge view library's badge (the unread count on a tab). The main screen only
 * declares a field of this type and never creates or shows one.
 */
public class QBadgeView extends View {

    public QBadgeView(Context context) {
        super(context);
    }
}
