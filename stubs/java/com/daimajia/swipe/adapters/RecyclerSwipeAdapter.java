/* Stand-in for the swipe-row library com.daimajia.swipe (no registry here serves it): only what the project calls. A row's surface, its last child, slides sideways to show the view under it. */
package com.daimajia.swipe.adapters;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.util.Attributes;

import java.util.HashSet;
import java.util.Set;

public abstract class RecyclerSwipeAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    public final ItemManager mItemManger = new ItemManager();

    public abstract int getSwipeLayoutResourceId(int position);

    /**
     * Multiple: each row opens and closes by itself.
     */
    public void setMode(Attributes.Mode mode) {
    }

    public void notifyDatasetChanged() {
        notifyDataSetChanged();
    }

    /**
     * Keeps the swipe rows that are bound.
     */
    public class ItemManager {
        private final Set<SwipeLayout> shownLayouts = new HashSet<>();

        public void bind(View view, int position) {
            SwipeLayout layout = view.findViewById(getSwipeLayoutResourceId(position));
            layout.close();
            shownLayouts.add(layout);
        }

        public void removeShownLayouts(SwipeLayout layout) {
            shownLayouts.remove(layout);
        }

        public void closeAllItems() {
            for (SwipeLayout layout : shownLayouts) {
                layout.close();
            }
        }
    }
}
