// Stand-in for the Android design library's NavigationView: shows its app:headerLayout above
// the items of its app:menu; a tap on an item goes to the item-selected listener.
package android.support.design.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

public class NavigationView extends LinearLayout {
    public interface OnNavigationItemSelectedListener {
        boolean onNavigationItemSelected(MenuItem item);
    }

    private View header;
    private OnNavigationItemSelectedListener listener;

    public NavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        int headerRes = 0;
        int menuRes = 0;
        for (int i = 0; i < attrs.getAttributeCount(); i++) {
            if ("headerLayout".equals(attrs.getAttributeName(i))) {
                headerRes = attrs.getAttributeResourceValue(i, 0);
            } else if ("menu".equals(attrs.getAttributeName(i))) {
                menuRes = attrs.getAttributeResourceValue(i, 0);
            }
        }
        if (headerRes != 0) {
            header = LayoutInflater.from(context).inflate(headerRes, this, false);
            addView(header);
        }
        if (menuRes != 0) {
            PopupMenu popup = new PopupMenu(context, this);
            popup.inflate(menuRes);
            Menu menu = popup.getMenu();
            for (int i = 0; i < menu.size(); i++) {
                addItem(menu.getItem(i));
            }
        }
    }

    private void addItem(final MenuItem item) {
        TextView view = new TextView(getContext());
        // Each item shows only its title. Icons and checked state are not drawn, and the
        // listener's return value is ignored, unlike the design library, where returning true
        // marks the item checked.
        view.setText(item.getTitle());
        view.setTextSize(18);
        view.setPadding(48, 32, 48, 32);
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onNavigationItemSelected(item);
                }
            }
        });
        addView(view);
    }

    public View getHeaderView(int index) {
        return index == 0 ? header : null;
    }

    public void setNavigationItemSelectedListener(OnNavigationItemSelectedListener listener) {
        this.listener = listener;
    }
}
