/*
 * Tab selection callbacks that receive the tab and its custom view, either possibly null.
 */
package app.view.click

import android.view.View
import com.google.android.material.tabs.TabLayout

interface TabCustomViewListener {
    fun onTabSelected(tab: TabLayout.Tab?, customView: View?)
    fun onTabUnselected(tab: TabLayout.Tab?, customView: View?)
}
