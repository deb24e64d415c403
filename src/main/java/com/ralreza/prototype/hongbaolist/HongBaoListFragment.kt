/*
 * Shows one group's hongbaos newest first. The first page loads on open, more appends older pages,
 * latest puts the hongbao it gets back on top, and a tap grabs a share. hongBaos mirrors the rows,
 * and show rebuilds every row from it after each change, so a list position maps straight to its
 * hongbao. The presenter answers each request with either a result or an exception, and an
 * exception is shown as a toast.
 */
package com.ralreza.prototype.hongbaolist

import android.os.Bundle
import android.view.View
import android.widget.*
import com.ralreza.library.base.YHandler
import com.ralreza.prototype.R
import com.ralreza.prototype.data.proto.HongBaoProto.*
import com.ralreza.prototype.data.proto.RouteProto
import com.ralreza.prototype.network.NetModel
import com.ralreza.prototype.ui.base.BaseFragment

class HongBaoListFragment : BaseFragment(R.layout.fragment_hongbao_list), HongBaoListContact.View {
    private lateinit var presenter: HongBaoListContact.Presenter
    private lateinit var adapter: ArrayAdapter<String>
    private val hongBaos = ArrayList<HongBao>()
    /**
     * Parsed once, on first use, from the serialized group that newInstance stores under "group".
     */
    private val groupId by lazy { HongBaoGroup.parseFrom(requireArguments().getByteArray("group")).groupId }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        adapter = ArrayAdapter(requireContext(), android.R.layout.simple_list_item_1)
        view.findViewById<ListView>(android.R.id.list)!!.apply {
            adapter = this@HongBaoListFragment.adapter
            setOnItemClickListener { _, _, position, _ -> presenter.qiang(hongBaos[position].id) }
        }
        // Asks for the hongbao past the top row, which is the newest loaded, or past id 0 when the
        // list is empty.
        view.findViewById<View>(R.id.latest)!!.setOnClickListener { presenter.getLeast(groupId, hongBaos.firstOrNull()?.id ?: 0) }
        view.findViewById<View>(R.id.more)!!.setOnClickListener { presenter.getList(groupId, false) }
        presenter = HongBaoListPresenter(NetModel(getString(R.string.server_url)), YHandler())
        presenter.attach(this)
        presenter.getList(groupId, true)
    }

    override fun onDestroyView() {
        presenter.detach()
        super.onDestroyView()
    }

    override fun onGetList(append: Boolean, hongBaoList: List<HongBao>?, exception: Exception?) {
        if (hongBaoList == null) return toast(exception?.message)
        // append false marks a refresh, which replaces the rows; a later page goes to the end.
        if (!append) hongBaos.clear()
        hongBaos.addAll(hongBaoList)
        show()
    }

    override fun onGetLeastHongBao(hongbao: HongBao?, exception: Exception?) {
        if (hongbao == null) return toast(exception?.message)
        // Index 0 keeps newest-first order.
        hongBaos.add(0, hongbao)
        show()
    }

    override fun onQiangResult(response: QiangHongBaoResponse?, exception: Exception?) {
        if (response == null) return toast(exception?.message)
        toast(getString(R.string.grabbed, response.amount))
    }

    private fun show() {
        adapter.clear()
        adapter.addAll(hongBaos.map { getString(R.string.hongbao_row, it.id, it.amount, it.count) })
    }

    companion object Factory {
        fun newInstance(route: RouteProto.Route?, group: ByteArray?) = HongBaoListFragment().apply {
            arguments = routeArgs(route).apply { putByteArray("group", group) }
        }
    }
}
