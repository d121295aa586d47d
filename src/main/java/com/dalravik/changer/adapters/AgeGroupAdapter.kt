/*
 * Feeds an apparently endless list of age-group labels to a RecyclerView by reporting
 * Integer.MAX_VALUE items and mapping each position onto an eight-entry list with modulo. The "--"
 * entry at index 3 starts out as the highlighted item. The caller reports the centred position
 * through setCenterItemPosition, and binding draws the selected entry fully opaque and the others
 * at half alpha. getAgeGroupMark turns a position into the NeutralAgeGroup code that the ad setup
 * uses.
 */
package com.dalravik.changer.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.solmerel.voice.nw.R

class AgeGroupAdapter() :
    RecyclerView.Adapter<AgeGroupAdapter.AgeGroupViewHolder>() {

    class AgeGroupViewHolder(view: View) :
        RecyclerView.ViewHolder(view) {
        val tvAgeGroup: TextView = view.findViewById(R.id.tv_age_group)
    }

    private var ageGroupList = ArrayList<String>()

    /**
     * Index into ageGroupList of the highlighted entry, or -1 when nothing is centred.
     */
    private var indexOfSelectedItem = -1
    /**
     * Raw adapter position passed most recently to setCenterItemPosition, kept so that the
     * highlight can be refreshed later.
     */
    private var lastSelectedFakePosition = -1

    init {
        setAgeGroup()
    }

    fun getItemByIndex(index: Int): String {
        // Wraps the raw position, e.g. 11 % 8 = 3 gives "--".
        val i = index % ageGroupList.size
        return ageGroupList[i]
    }

    fun getAgeGroupMark(index: Int): String {
        val i = index % ageGroupList.size
        // The placeholder "--" has no matching code and returns "".
        return when (ageGroupList[i]) {
            "1-8" -> NeutralAgeGroup.A1_8
            "9-12" -> NeutralAgeGroup.A9_12
            "13-17" -> NeutralAgeGroup.A13_17
            "18-25" -> NeutralAgeGroup.A18_25
            "26-40" -> NeutralAgeGroup.A26_40
            "41-64" -> NeutralAgeGroup.A41_64
            "65+" -> NeutralAgeGroup.A65
            else -> ""
        }
    }

    private fun setAgeGroup() {
        ageGroupList.add("1-8")
        ageGroupList.add("9-12")
        ageGroupList.add("13-17")
        ageGroupList.add("--")
        ageGroupList.add("18-25")
        ageGroupList.add("26-40")
        ageGroupList.add("41-64")
        ageGroupList.add("65+")
        // Index 3 is "--", so the placeholder is highlighted until the user scrolls.
        indexOfSelectedItem = 3
    }

    /**
     * Reporting the maximum Int lets the list scroll almost without end; each position is folded
     * back with modulo.
     */
    override fun getItemCount() = Integer.MAX_VALUE

    override fun onBindViewHolder(holder: AgeGroupViewHolder, position: Int) {
        val i = position % ageGroupList.size
        holder.tvAgeGroup.text = ageGroupList[i]
        // Compares list indices, so every position that wraps to the selected entry is drawn
        // opaque.
        if (indexOfSelectedItem == i) {
            holder.tvAgeGroup.alpha = 1F
        } else {
            holder.tvAgeGroup.alpha = 0.5F
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AgeGroupViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_age_group, parent, false)
        return AgeGroupViewHolder(view)
    }

    fun setCenterItemPosition(position: Int) {
        // -1 means no item is centred; the highlight is cleared and the last centred row is
        // redrawn without it.
        if (position == -1) {
            if (indexOfSelectedItem != -1) {
                indexOfSelectedItem = -1
                if (lastSelectedFakePosition != -1) {
                    notifyItemChanged(lastSelectedFakePosition)
                }
            }
        } else {
            // Stores the wrapped index, e.g. position 12 selects index 4, "18-25"; this branch
            // does not request a redraw.
            indexOfSelectedItem = position % ageGroupList.size
        }
        lastSelectedFakePosition = position
    }
}
