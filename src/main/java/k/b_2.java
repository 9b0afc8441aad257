/*
 * Caches one wrapper per a0.b_2 menu item (as c_2) and per a0.c_2 submenu (as f_2) in two lazily
 * created g_2 maps, so repeated lookups return the same wrapper. Items and submenus of any other
 * type are returned unchanged. e clears both caches. f and g drop item entries by group id or item
 * id.
 */
package k;

import android.content.Context;
import android.view.MenuItem;
import android.view.SubMenu;

import q.g_2;

abstract class b_2 {
    final Context a;
    /**
     * Created on first use in c, so f and g must allow it to be null.
     */
    private g_2<a0.b_2, MenuItem> b;
    private g_2<a0.c_2, SubMenu> c;

    b_2(Context context) {
        this.a = context;
    }

    final MenuItem c(MenuItem menuItem) {
        if (menuItem instanceof a0.b_2) {
            a0.b_2 item = (a0.b_2) menuItem;
            if (b == null) {
                b = new g_2<>();
            }
            menuItem = b.get(item);
            // Builds a wrapper only on a cache miss, e.g. the second call with the same item
            // returns the first wrapper.
            if (menuItem == null) {
                menuItem = new c_2(a, item);
                b.put(item, menuItem);
            }
        }
        return menuItem;
    }

    final SubMenu d(SubMenu subMenu) {
        if (subMenu instanceof a0.c_2) {
            a0.c_2 sMenu = (a0.c_2) subMenu;
            if (c == null) {
                c = new g_2<>();
            }
            SubMenu sMenu2 = c.get(sMenu);
            if (sMenu2 == null) {
                sMenu2 = new f_2(a, sMenu);
                c.put(sMenu, sMenu2);
            }
            return sMenu2;
        }
        return subMenu;
    }

    final void e() {
        if (b != null) {
            b.clear();
        }
        if (c != null) {
            c.clear();
        }
    }

    final void f(int groupId) {
        if (b == null) {
            return;
        }
        for (int i0 = 0; i0 < b.size(); i0++) {
            // Removing at i0 and then stepping back one index makes the loop look at position i0
            // again, so adjacent entries with the same group id are all removed.
            if (b.i(i0).getGroupId() == groupId) {
                b.k(i0);
                --i0;
            }
        }
    }

    final void g(int id) {
        if (b == null) {
            return;
        }
        for (int i0 = 0; i0 < b.size(); i0++) {
            if (b.i(i0).getItemId() == id) {
                b.k(i0);
                // Stops after the first match, so at most one entry with that id is removed.
                break;
            }
        }
    }
}
