package com.belteno.ccb.train

import android.widget.TextView
import com.google.android.material.tabs.TabLayout

/**
 * Grows the selected tab's text to 20sp and shrinks the one left to 15sp, matching the sizes
 * TrainDetailActivity gives the tabs' custom TextViews at first.
 */
class TrainTabSelectedListener : TabLayout.OnTabSelectedListener {
    override fun onTabSelected(tab: TabLayout.Tab?) {
        (tab?.customView as? TextView)?.textSize = 20f
    }

    override fun onTabUnselected(tab: TabLayout.Tab?) {
        (tab?.customView as? TextView)?.textSize = 15f
    }

    override fun onTabReselected(tab: TabLayout.Tab?) {
    }
}
