/*
 * Abstract base for popup list menus built on an AppCompat MenuBuilder. Subclasses supply the
 * anchoring, offsets, gravity, icon forcing and dismiss hook through the abstract setters. It
 * provides two static helpers: one measures the widest row of a menu adapter, the other reports
 * whether any visible item has an icon. A list click is routed to the menu's performItemAction
 * with this object as presenter. The presenter callbacks here do nothing or report false.
 */
package ui.menu;

import android.content.Context;
import android.graphics.Rect;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.PopupWindow;

import androidx.appcompat.view.menu.MenuAdapter;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuPresenter;
import androidx.appcompat.view.menu.ShowableListMenu;
import androidx.appcompat.view.menu.SubMenuBuilder;

public abstract class MenuPopupPresenter implements ShowableListMenu, MenuPresenter, AdapterView.OnItemClickListener {
    public Rect bounds;

    /**
     * Measures every row with unconstrained specs and keeps the widest, stopping early at
     * maxWidth. Example: maxWidth 300 and row widths 120 then 340 return 300 after the second row.
     * An empty adapter returns 0.
     */
    public static int measureContentWidth(MenuAdapter menuAdapter, Context context, int maxWidth) {
        int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int count = menuAdapter.getCount();
        FrameLayout frameLayout = null;
        int result = 0;
        int lastType = 0;
        View lastView = null;
        for (int i = 0; i < count; i++) {
            int type = menuAdapter.getItemViewType(i);
            // A row view is reused only for consecutive rows of the same view type; a type change
            // drops it so getView never gets a view of another type.
            if (type != lastType) {
                lastType = type;
                lastView = null;
            }
            // The parent FrameLayout is created once, on the first row, and is only passed to
            // getView as the parent for layout parameters.
            if (frameLayout == null) {
                frameLayout = new FrameLayout(context);
            }
            lastView = menuAdapter.getView(i, lastView, frameLayout);
            lastView.measure(spec, heightSpec);
            int width = lastView.getMeasuredWidth();
            if (width >= maxWidth) {
                return maxWidth;
            }
            if (width > result) {
                result = width;
            }
        }
        return result;
    }

    /**
     * Returns true at the first visible item with an icon; hidden items' icons are ignored and an
     * empty menu gives false.
     */
    public static boolean hasMenuIcons(MenuBuilder menu) {
        int size = menu.size();
        for (int i = 0; i < size; i++) {
            MenuItem item = menu.getItem(i);
            if (item.isVisible() && item.getIcon() != null) {
                return true;
            }
        }
        return false;
    }

    public abstract void setAnchorView(View view);

    public abstract void setDropDownGravity(int gravity);

    public abstract void setForceShowIcon(boolean forceShow);

    public abstract void setHorizontalOffset(int x);

    public abstract void setMenu(MenuBuilder menuBuilder);

    public abstract void setOnDismissListener(PopupWindow.OnDismissListener onDismissListener);

    public abstract void setOverlapAnchor(boolean overlapAnchor);

    public abstract void setVerticalOffset(int y);

    /**
     * Whether opening a sub-menu closes this menu. A cascading popup returns false and keeps it
     * open.
     */
    protected boolean closeMenuOnSubMenuOpened() {
        return true;
    }

    @Override
    public final void initForMenu(Context context, MenuBuilder menu) {
    }

    /**
     * Both sub-menu callbacks do nothing and report false.
     */
    public final boolean onSubMenuDismissed(SubMenuBuilder subMenu) {
        return false;
    }

    @Override
    public final boolean onSubMenuSelected(SubMenuBuilder subMenu) {
        return false;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The MenuAdapter is unwrapped from a header adapter to reach its menu. The item itself is
        // read from the outer adapter at the clicked position. A popup that keeps the menu open on
        // a sub-menu passes 4, every other one 0.
        ListAdapter adapter = (ListAdapter) parent.getAdapter();
        (adapter instanceof HeaderViewListAdapter ? (MenuAdapter) ((HeaderViewListAdapter) adapter).getWrappedAdapter() : (MenuAdapter) adapter).getAdapterMenu().performItemAction(((MenuItem) adapter.getItem(position)), this, closeMenuOnSubMenuOpened() ? 0 : 4);
    }
}
