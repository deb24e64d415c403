/*
 * Gives fragments the route, parsed on each read from the "arg_base_route" bytes that routeArgs
 * stores and leaves out for a null route, plus a short toast and a back hook that declines by
 * default.
 */
package com.ralreza.prototype.ui.base

import android.os.Bundle
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.ralreza.prototype.data.proto.RouteProto

open class BaseFragment(layout: Int) : Fragment(layout) {

    val route: RouteProto.Route?
        get() = arguments?.getByteArray("arg_base_route")?.let { RouteProto.Route.parseFrom(it) }

    open fun onBackPressed() = false

    fun toast(text: String?) = Toast.makeText(requireContext(), text, Toast.LENGTH_SHORT).show()

    companion object {
        fun routeArgs(route: RouteProto.Route?) = Bundle().apply { route?.let { putByteArray("arg_base_route", it.toByteArray()) } }
    }
}
