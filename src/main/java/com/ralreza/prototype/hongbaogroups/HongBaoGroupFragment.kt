/*
 * Lists hongbao groups and opens a tapped group's hongbao list when the presenter's right query
 * returns that group. onViewCreated wires the adapter and click handler, then builds, attaches and
 * starts the presenter. The presenter answers through onGroupList and onQueryRight, each with
 * either a value or an exception. groups keeps the loaded order, so a tapped row position picks
 * its group, and onDestroyView detaches the presenter.
 */
package com.ralreza.prototype.hongbaogroups

import android.os.Bundle
import android.view.View
import android.widget.*
import com.ralreza.library.base.YHandler
import com.ralreza.prototype.R
import com.ralreza.prototype.data.proto.HongBaoProto.HongBaoGroup
import com.ralreza.prototype.data.proto.RouteProto
import com.ralreza.prototype.hongbaolist.HongBaoListActivity
import com.ralreza.prototype.network.NetModel
import com.ralreza.prototype.ui.base.BaseFragment

class HongBaoGroupFragment : BaseFragment(R.layout.fragment_hongbao_groups), HongBaoGroupContact.View {
    private lateinit var presenter: HongBaoGroupContact.Presenter
    private lateinit var adapter: ArrayAdapter<String>
    private var groups: List<HongBaoGroup> = emptyList()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        adapter = ArrayAdapter(requireContext(), android.R.layout.simple_list_item_1)
        (view as ListView).adapter = adapter
        view.setOnItemClickListener { _, _, position, _ -> presenter.queryRight(groups[position]) }
        presenter = HongBaoGroupPresenter(NetModel(getString(R.string.server_url)), YHandler())
        presenter.attach(this)
        presenter.getGroupList()
    }

    override fun onDestroyView() {
        presenter.detach()
        super.onDestroyView()
    }

    override fun onGroupList(groups: List<HongBaoGroup>?, exception: Exception?) {
        if (groups == null) return toast(exception?.message)
        // Stored before the rows are rebuilt so row positions and groups stay aligned.
        this.groups = groups
        adapter.clear()
        adapter.addAll(groups.map { getString(R.string.group_row, it.name, it.remainTime) })
    }

    override fun onQueryRight(group: HongBaoGroup?, exception: Exception?) {
        if (group == null) return toast(exception?.message)
        HongBaoListActivity.start(requireContext(), route, group)
    }

    companion object {
        fun newInstance(route: RouteProto.Route?) = HongBaoGroupFragment().apply { arguments = routeArgs(route) }
    }
}
