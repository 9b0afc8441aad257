/*
 * Shows the home screen as a ViewPager of HomeAdapter pages, with a themed toolbar and top tab
 * strip kept in step with it. onCreateView inflates home_fragment; onViewCreated then finds the
 * pager, toolbar and tabs in that view and wires them to the same adapter.
 */
package app.home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import app.tabs.TitleTab
import com.caldazo.captain.HomeAdapter
import com.caldazo.captain.R
import com.caldazo.walkr.theme.TabIndicatorAdapter
import com.caldazo.walkr.theme.ThemeTabLayout
import com.caldazo.walkr.theme.ThemeTabToolbar
import com.caldazo.walkr.util.UiUtils
import com.caldazo.walkr.util.ViewFinder

class HomeFragment : Fragment() {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val finder = ViewFinder(view)
        val viewPager = finder.findView(R.id.view_pager) as ViewPager
        // childFragmentManager makes the pages children of this fragment, so they follow its
        // lifecycle.
        viewPager.adapter = HomeAdapter(childFragmentManager)
        // The limit equals the tab count, so every page stays alive once created; with 3 tabs, 3
        // pages are kept on each side.
        viewPager.offscreenPageLimit = HomeAdapter.HomeTabs.values().size
        val toolbar = finder.findView(R.id.toolbar) as ThemeTabToolbar
        toolbar.bindViewPager(viewPager, TitleTab(
            view.context.resources.getString(R.string.home_tab_ram), viewPager.adapter as TabIndicatorAdapter.PageTitleSource
        ))
        (finder.findView(R.id.top_tab) as ThemeTabLayout).apply {
            // HomeAdapter must implement TabIndicatorAdapter.PageTitleSource, or this cast throws.
            this.setTabAdapter(TabIndicatorAdapter(viewPager.adapter as TabIndicatorAdapter.PageTitleSource))
            this.setViewPager(viewPager)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return UiUtils.inflateInGroup(container, R.layout.home_fragment)
    }
}
