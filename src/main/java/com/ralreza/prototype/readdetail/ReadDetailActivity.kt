/*
 * Opens the reading detail screen. The companion start method decodes a ReadingItem from a route's
 * data and stores its url, id and title as intent extras. onCreate reads the same keys back to
 * build the ReadDetailFragment, and back presses go to that fragment first.
 */
package com.ralreza.prototype.readdetail

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.ralreza.prototype.data.proto.ReadTaskProto.ReadingItem
import com.ralreza.prototype.data.proto.RouteProto
import com.ralreza.prototype.ui.base.BaseActivity
import com.ralreza.prototype.ui.base.BaseFragment

class ReadDetailActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The fragment is only created on a fresh start, not when saved state is being restored.
        if (savedInstanceState == null) {
            val basicUrl = intent.getStringExtra("arg_basic_url")
            // A missing id extra becomes 0.
            val itemId = intent.getIntExtra("arg_reading_item_id", 0)
            val title = intent.getStringExtra("arg_reading_title")
            addFragment(ReadDetailFragment.newInstance(route, basicUrl, itemId, title))
        }
    }

    override fun onBackPressed() {
        val fragment = supportFragmentManager.findFragmentById(android.R.id.content)
        // If there is no fragment, or it is not a BaseFragment, the press counts as unhandled and
        // the default back behaviour runs.
        val handled = (fragment as? BaseFragment)?.onBackPressed() ?: false
        if (!handled) {
            super.onBackPressed()
        }
    }

    companion object {
        @JvmStatic
        fun start(context: Context?, route: RouteProto.Route?) {
            if (route != null) {
                try {
                    // If parsing fails, or any other exception is thrown, the launch is silently
                    // dropped. A null route does nothing, and a null context skips startActivity.
                    val itemProto: ReadingItem = ReadingItem.parseFrom(route.data)
                    val intent = Intent(context, ReadDetailActivity::class.java)
                    intent.putExtra("arg_base_route", route.toByteArray())
                    intent.putExtra("arg_basic_url", itemProto.url)
                    intent.putExtra("arg_reading_item_id", itemProto.id)
                    intent.putExtra("arg_reading_title", itemProto.title)
                    context?.startActivity(intent)
                } catch (ignore: Exception) {
                }
            }
        }
    }
}
