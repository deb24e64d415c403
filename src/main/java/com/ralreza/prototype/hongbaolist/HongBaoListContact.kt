/*
 * Defines the contract between a hongbao list view and its presenter. The presenter's qiang,
 * getLeast and getList requests each return an Int, and results reach the view through the
 * matching callbacks, each carrying a nullable result and a nullable exception.
 */
package com.ralreza.prototype.hongbaolist

import com.ralreza.prototype.BasePresenter
import com.ralreza.prototype.BaseView
import com.ralreza.prototype.data.proto.HongBaoProto

interface HongBaoListContact {

    interface View : BaseView<Presenter> {
        fun onQiangResult(response: HongBaoProto.QiangHongBaoResponse?, exception: Exception?)
        fun onGetLeastHongBao(hongbao: HongBaoProto.HongBao?, exception: Exception?)
        fun onGetList(append: Boolean, hongBaoList: List<HongBaoProto.HongBao>?, exception: Exception?)
    }

    interface Presenter : BasePresenter<View> {
        fun qiang(hongbaoId: Int): Int
        fun getLeast(groupId: Int, leastId: Int): Int
        fun getList(groupId: Int, refresh: Boolean): Int
    }

}
