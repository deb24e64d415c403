/*
 * Runs two network requests, each guarded by its own Cancelable field so only one of each kind is
 * in flight at a time. The network callbacks parse the response, then post either the result or an
 * exception through the handler, tagged with a message code. handleMessage routes that message to
 * the attached view and clears the matching guard. Call attach before results arrive, because
 * messages that come in while no view is set are dropped.
 */
package com.ralreza.prototype.hongbaogroups

import android.os.Message
import com.ralreza.library.base.YHandler
import com.ralreza.prototype.exception.ApiException
import com.ralreza.prototype.network.Cancelable
import com.ralreza.prototype.network.NetCallback
import com.ralreza.prototype.network.NetModel
import com.ralreza.prototype.data.proto.HongBaoProto

class HongBaoGroupPresenter(private val netModel: NetModel, private val handler: YHandler) : HongBaoGroupContact.Presenter {
    companion object {
        /**
         * Message codes carried in msg.what, shared by the callbacks and handleMessage.
         */
        private const val GetGroupList = 1
        private const val QueryRight = 2
    }

    private var view: HongBaoGroupContact.View? = null

    private var getGroupCancelable: Cancelable? = null
    private var queryRightCancelable: Cancelable? = null

    override fun getGroupList() {
        // A non-null cancelable means a request is still pending, so repeat calls are ignored
        // until handleMessage clears it.
        if (getGroupCancelable != null) return
        getGroupCancelable = netModel.request("hongBao/getGroupList", null, GetGroupListCallback())
    }

    override fun queryRight(group: HongBaoProto.HongBaoGroup) {
        if (queryRightCancelable != null) return
        val query = HongBaoProto.QueryRightRequest.newBuilder().setGroupId(group.groupId).build()
        queryRightCancelable = netModel.request("hongBao/qiangWenHao", query.toByteArray(), QueryRightCallback(group))
    }

    override fun attach(view: HongBaoGroupContact.View) {
        this.view = view
        handler.setCallback(this)
    }

    override fun detach() {
        handler.release()
        getGroupCancelable?.cancel()
        queryRightCancelable?.cancel()
    }

    override fun handleMessage(msg: Message) {
        // With no view attached, the message is dropped before the guard field is reset.
        val view = view ?: return
        when (msg.what) {
            GetGroupList -> {
                val obj = msg.obj
                if (obj is Exception) {
                    view.onGroupList(null, obj)
                } else if (obj is List<*>) {
                    view.onGroupList(obj as List<HongBaoProto.HongBaoGroup>, null)
                }
                getGroupCancelable = null
            }

            QueryRight -> {
                val obj = msg.obj
                if (obj is Exception) {
                    view.onQueryRight(null, obj)
                } else if (obj is HongBaoProto.HongBaoGroup) {
                    view.onQueryRight(obj, null)
                }
                queryRightCancelable = null
            }
        }
    }

    /**
     * 获取群组列表
     */
    inner class GetGroupListCallback : NetCallback {
        override fun onSuccess(code: Int, msg: String?, data: ByteArray?, cacheKey: String?) {
            // Only code 1 counts as success for this request; any other code becomes an
            // ApiException carrying the server message.
            if (code == 1) {
                try {
                    val groups = ArrayList<HongBaoProto.HongBaoGroup>()
                    val list = HongBaoProto.HongBaoGroup.GroupListResponse.parseFrom(data)
                    val nowSeconds = (System.currentTimeMillis() / 1000L).toInt()
                    // remaining seconds until each group's end time
                    list.groupsList.forEach {
                        // For example, endTime 1000 and nowSeconds 940 give a remainTime of 60,
                        // and an end time already past gives a negative value.
                        groups.add(it.toBuilder().setRemainTime(it.endTime - nowSeconds).build())
                    }
                    handler.send(GetGroupList, groups)
                } catch (e: Exception) {
                    // Parse errors take the same failure path as network errors.
                    onFailure(e)
                }

            } else {
                onFailure(ApiException(code, msg))
            }
        }

        override fun onFailure(e: Exception?) {
            // A null exception is posted as a null obj, which matches neither branch in
            // handleMessage and only clears the guard.
            handler.send(GetGroupList, e)
        }
    }

    /**
     * 抢文豪
     */
    inner class QueryRightCallback(private val group: HongBaoProto.HongBaoGroup) : NetCallback {

        override fun onSuccess(code: Int, msg: String?, data: ByteArray?, cacheKey: String?) {
            // These codes differ from the group list: 0 attaches the parsed response to the group
            // as its right, 1 returns the group unchanged, and any other code fails.
            when (code) {
                0 -> {
                    // return onFailure(e) leaves onSuccess after reporting the parse error, so no
                    // success message follows.
                    val response = try { HongBaoProto.QueryRightResponse.parseFrom(data) } catch (e: Exception) { return onFailure(e) }
                    handler.send(QueryRight, group.toBuilder().setRight(response).build())
                }

                1 -> {
                    handler.send(QueryRight, group)
                }

                else -> onFailure(ApiException(code, msg))
            }
        }

        override fun onFailure(e: Exception?) {
            // The exception is posted with the same message code that success uses, and
            // handleMessage tells the two apart by the type of obj.
            handler.send(QueryRight, e)
        }
    }
}
