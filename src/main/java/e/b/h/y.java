package e.b.h;

import android.content.Context;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuPopupHelper;

/**
 * A popup menu at an anchor view: a its context, b the menu to fill, c the popup that shows it,
 * d the listener told of the item the user picks. The work is appcompat's.
 */
public class y {
    public interface a {
        boolean onMenuItemClick(MenuItem item);
    }

    public final Context a;
    public final MenuBuilder b;
    public final Popup c;
    public a d;

    public y(Context context, View anchor) {
        a = context;
        b = new MenuBuilder(context);
        b.setCallback(new MenuBuilder.Callback() {
            @Override
            public boolean onMenuItemSelected(MenuBuilder menu, MenuItem item) {
                return d != null && d.onMenuItemClick(item);
            }

            @Override
            public void onMenuModeChange(MenuBuilder menu) {
            }
        });
        c = new Popup(anchor);
    }

    public class Popup extends MenuPopupHelper {
        Popup(View anchor) {
            super(a, b, anchor);
        }

        /** Shows the popup at the anchor; false when it can't be shown. */
        public boolean f() {
            return tryShow();
        }
    }
}
