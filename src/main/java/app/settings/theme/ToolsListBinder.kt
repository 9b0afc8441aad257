/*
 * Rebuilds the help section of a settings card on every bind. It clears settings_content, sets the
 * header to settings_help, and adds rows for tools, permissions and contact, each with an icon,
 * title and subtitle; a fourth row is added when model.data is non-null. Through AppLauncher, the
 * tools row opens this app's own package and the permission row opens settings; the contact row
 * has no click action.
 */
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
        // Clearing first keeps repeated binds from stacking rows.
        parent.removeAllViews()
        header.setText(R.string.settings_help)

        val context = holder.context

        // The middle-item layout serves the tools, permission and optional rows; only the contact
        // row uses the bottom-item layout.
        val layoutId = R.layout.settings_middle_item
        val toolsView = UiUtils.inflateFromContext(context, layoutId)
        val permissionView = UiUtils.inflateFromContext(holder.context, layoutId)
        val otherAppView = UiUtils.inflateFromContext(holder.context, R.layout.settings_bottom_item)

        parent.addView(toolsView)
        parent.addView(permissionView)
        parent.addView(otherAppView)

        toolsView.findViewById<ThemeIcon>(R.id.settings_item_icon)
                .setImageResId(R.drawable.ic_tool)
        toolsView.findViewById<ThemeTextView>(R.id.settings_item_text)
                .setText(R.string.settings_tools)
        toolsView.findViewById<ThemeTextView>(R.id.settings_item_subtext)
                .setText(R.string.settings_tools_summary)

        permissionView.findViewById<ThemeIcon>(R.id.settings_item_icon).setImageResId(R.drawable.ic_shield)
        permissionView.findViewById<ThemeTextView>(R.id.settings_item_text).setText(R.string.settings_permission)
        permissionView.findViewById<ThemeTextView>(R.id.settings_item_subtext).setText(R.string.settings_permission_summary)

        otherAppView.findViewById<ThemeIcon>(R.id.settings_item_icon).setImageResId(R.drawable.ic_apps)
        otherAppView.findViewById<ThemeTextView>(R.id.settings_item_text).setText(R.string.settings_contact)
        // The subtitle is the app name followed directly by the version name.
        otherAppView.findViewById<ThemeTextView>(R.id.settings_item_subtext).setText(toolsView.context.resources.getString(R.string.app_name) + LocaleUtil.getVersionName(toolsView.context))

        toolsView.setOnClickListener { AppLauncher.openPackage(it.context, it.context.packageName) }
        permissionView.setOnClickListener { AppLauncher.openSettings(it.context) }

        // The optional row is appended after the contact row. model.data must be a String, but the
        // cast runs only on tap, so another type fails then rather than here.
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
