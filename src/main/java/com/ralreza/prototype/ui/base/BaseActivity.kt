/*
 * Gives activities the route, parsed on each read from the intent's "arg_base_route" bytes and
 * null when absent, and adds fragments into the content view.
 */
package com.ralreza.prototype.ui.base

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.ralreza.prototype.data.proto.RouteProto

open class BaseActivity : FragmentActivity() {

    val route: RouteProto.Route?
        get() = intent.getByteArrayExtra("arg_base_route")?.let { RouteProto.Route.parseFrom(it) }

    fun addFragment(fragment: Fragment) {
        supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commit()
    }
}
