/*
 * Opens a screen for one hongbao group. start packs the group, and the route when one is given,
 * into the Intent as protobuf bytes. onCreate passes the group bytes and the route to a new
 * HongBaoListFragment.
 */
package com.ralreza.prototype.hongbaolist

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.ralreza.prototype.data.proto.HongBaoProto
import com.ralreza.prototype.data.proto.RouteProto
import com.ralreza.prototype.ui.base.BaseActivity

class HongBaoListActivity : BaseActivity() {

    companion object {
        fun start(context: Context, route: RouteProto.Route?, group: HongBaoProto.HongBaoGroup) {
            val intent = Intent(context, HongBaoListActivity::class.java)
            intent.putExtra("arg_hongbao_group", group.toByteArray())
            if (route != null)
                intent.putExtra("arg_base_route", route.toByteArray())
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // When the activity is recreated, the saved fragment is restored, so adding another here
        // would stack a duplicate.
        if (savedInstanceState == null)
            addFragment(HongBaoListFragment.Factory.newInstance(route, intent.getByteArrayExtra("arg_hongbao_group")))
    }
}
