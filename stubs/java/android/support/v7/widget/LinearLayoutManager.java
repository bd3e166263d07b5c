// Stand-in for the Android support library's LinearLayoutManager: a reverse layout shows the
// last position first.
package android.support.v7.widget;

import android.content.Context;

public class LinearLayoutManager extends RecyclerView.LayoutManager {
    private boolean reverseLayout;

    public LinearLayoutManager(Context context) {
    }

    public void setReverseLayout(boolean reverseLayout) {
        this.reverseLayout = reverseLayout;
    }

    /**
     * Ignored here, while the library fills the list from its end.
     */
    public void setStackFromEnd(boolean stackFromEnd) {
    }

    @Override
    boolean isReverseLayout() {
        return reverseLayout;
    }
}
