/*
 * Shows one MeowInfo entry in a sheet, filling the layout named by layoutId with its icon, badge,
 * header and content, and closing when ok is tapped.
 */
package com.caldazo.walkr.setting

import model.MeowInfo
import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.caldazo.walkr.R
import com.caldazo.walkr.sheet.SheetBase

class SettingMeowBasePresenter {

	@SuppressLint("ViewConstructor")
	class SheetMeow(context: Context?, @JvmField val info: MeowInfo) : SheetBase(context) {
		override val layoutId: Int
			get() = R.layout.sheet_setting_meow_base

		override fun bindViews() {
			// Drop the sheet's default margins
			val sheet = findViewById<View>(R.id.sheet)
			// The cast expects the sheet's parent to supply margin-aware layout params, and throws
			// ClassCastException for any other kind.
			val params = sheet.layoutParams as ViewGroup.MarginLayoutParams
			params.setMargins(
				ZERO,
				ZERO,
				ZERO,
				ZERO
			)
			// Reassigning layoutParams requests a new layout, so the zero margins take effect.
			sheet.layoutParams = params
			(findViewById<View>(R.id.meow_icon) as ImageView).setImageResource(info.icon)
			(findViewById<View>(R.id.meow_badge) as ImageView).setImageResource(info.badge)
			(findViewById<View>(R.id.meow_header) as TextView).text = info.header
			(findViewById<View>(R.id.meow_content) as TextView).text = info.content
			findViewById<View>(R.id.ok).setOnClickListener { dismiss() }
		}

		companion object {
			const val ZERO = 0
		}
	}

}
