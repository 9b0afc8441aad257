package app.settings.theme

import android.view.View
import android.view.ViewGroup
import app.model.ItemModel
import app.presenter.BasePresenter
import app.settings.R
import com.caldazo.walkr.theme.ThemeIcon
import com.caldazo.walkr.theme.ThemeTextView
import com.caldazo.walkr.util.AppLauncher
import com.caldazo.walkr.util.LocaleUtil
import com.caldazo.walkr.util.UiUtils

class ToolsListBinder : BasePresenter() {

    override fun bind(model: ItemModel) {
        val parent = itemView.findViewById<View>(R.id.settings_content) as ViewGroup

        val header = itemView.findViewById<ThemeTextView>(R.id.settings_header)
        // Clears rows from an earlier bind so binding again adds no duplicates.
        parent.removeAllViews()
        header.setText(R.string.settings_help)

        val context = holder.context

        // The first two rows use the middle layout and the third uses the bottom layout. The
        // optional row added later also uses the middle layout, after the bottom row.
        val layoutId = R.layout.settings_middle_item
        val toolsView2 = UiUtils.inflateFromContext(context, layoutId)
        val permissionView2 = UiUtils.inflateFromContext(holder.context, layoutId)
        val otherAppView2 = UiUtils.inflateFromContext(holder.context, R.layout.settings_bottom_item)

        parent.addView(toolsView2)
        parent.addView(permissionView2)
        parent.addView(otherAppView2)

        toolsView2.findViewById<ThemeIcon>(R.id.settings_item_icon)
                .setImageResId(R.drawable.ic_tool)
        toolsView2.findViewById<ThemeTextView>(R.id.settings_item_text)
                .setText(R.string.settings_tools)
        toolsView2.findViewById<ThemeTextView>(R.id.settings_item_subtext)
                .setText(R.string.settings_tools_summary)

        permissionView2.findViewById<ThemeIcon>(R.id.settings_item_icon).setImageResId(R.drawable.ic_shield)
        permissionView2.findViewById<ThemeTextView>(R.id.settings_item_text).setText(R.string.settings_permission)
        permissionView2.findViewById<ThemeTextView>(R.id.settings_item_subtext).setText(R.string.settings_permission_summary)

        otherAppView2.findViewById<ThemeIcon>(R.id.settings_item_icon).setImageResId(R.drawable.ic_apps)
        otherAppView2.findViewById<ThemeTextView>(R.id.settings_item_text).setText(R.string.settings_contact)
        // The app name and version name are joined with no separator between them.
        otherAppView2.findViewById<ThemeTextView>(R.id.settings_item_subtext).setText(toolsView2.context.resources.getString(R.string.app_name) + LocaleUtil.getVersionName(toolsView2.context))

        // Opens this app's own package name.
        toolsView2.setOnClickListener { AppLauncher.openPackage(it.context, it.context.packageName) }
        permissionView2.setOnClickListener { AppLauncher.openSettings(it.context) }

        // When data is set, it must be a String, because it is passed to openTarget as the target.
        if (model.data != null) {
            val localeCaptainDefaultView = UiUtils.inflateFromContext(holder.context, layoutId)
            parent.addView(localeCaptainDefaultView)
            localeCaptainDefaultView.findViewById<ThemeIcon>(R.id.settings_item_icon).setImageResId(R.drawable.ic_world)
            localeCaptainDefaultView.findViewById<ThemeTextView>(R.id.settings_item_text).setText(R.string.settings_captain)
            localeCaptainDefaultView.findViewById<ThemeTextView>(R.id.settings_item_subtext).setText(R.string.settings_captain_summary)
            localeCaptainDefaultView.setOnClickListener {
                AppLauncher.openTarget(it.context, model.data as String)
            }
        }
    }
}
