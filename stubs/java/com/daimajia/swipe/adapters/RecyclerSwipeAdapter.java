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

    public void setMode(Attributes.Mode mode) {
        mItemManger.mode = mode;
    }

    public void notifyDatasetChanged() {
        notifyDataSetChanged();
    }

    /**
     * Keeps the swipe rows that are bound; in Single mode opening one closes the others.
     */
    public class ItemManager {
        private final Set<SwipeLayout> shownLayouts = new HashSet<>();
        private Attributes.Mode mode = Attributes.Mode.Single;

        public void bind(View view, int position) {
            SwipeLayout layout = view.findViewById(getSwipeLayoutResourceId(position));
            layout.close();
            shownLayouts.add(layout);
            layout.setOnOpenListener(() -> {
                if (mode == Attributes.Mode.Single) {
                    for (SwipeLayout other : shownLayouts) {
                        if (other != layout) other.close();
                    }
                }
            });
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
