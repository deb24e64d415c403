/*
 * Screen that hosts the hongbao group fragment, while start() packs an optional route into the
 * launching intent.
 */
package com.ralreza.prototype.hongbaogroups

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.ralreza.prototype.data.proto.RouteProto
import com.ralreza.prototype.ui.base.BaseActivity

class HongBaoGroupActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Skipped when restoring saved state, where the previously added fragment comes back with
        // that state.
        if (savedInstanceState == null) {
            addFragment(HongBaoGroupFragment.newInstance(route))
        }
    }

    companion object {
        fun start(context: Context, route: RouteProto.Route?) {
            val intent = Intent(context, HongBaoGroupActivity::class.java)
            // A null route leaves the extra unset; otherwise the route travels as serialized
            // protobuf bytes under arg_base_route.
            route?.apply {
                intent.putExtra("arg_base_route", this.toByteArray())
            }
            context.startActivity(intent)
        }
    }
}
