/*
 * Contract between the group presenter and its view: the presenter starts the two requests, and
 * the view receives each result as either data or an exception.
 */
package com.ralreza.prototype.hongbaogroups

import com.ralreza.prototype.BasePresenter
import com.ralreza.prototype.BaseView
import com.ralreza.prototype.data.proto.HongBaoProto

interface HongBaoGroupContact {
    interface Presenter : BasePresenter<View> {
        fun getGroupList()
        fun queryRight(group: HongBaoProto.HongBaoGroup)
    }

    interface View : BaseView<Presenter> {
        fun onGroupList(groups: List<HongBaoProto.HongBaoGroup>?, exception: Exception?)
        fun onQueryRight(group: HongBaoProto.HongBaoGroup?, exception: Exception?)
    }
}
