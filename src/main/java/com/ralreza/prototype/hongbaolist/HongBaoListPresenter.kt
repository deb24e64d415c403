/*
 * Sends the list screen's three requests through NetModel, one in flight per kind. Each kind's
 * cancelables slot holds its Cancelable from send until handleMessage clears it, and while the
 * slot is set, request returns 0 instead of sending. The network callback posts the parsed result
 * or an exception through YHandler, so handleMessage runs on the main thread and hands it to the
 * view. attach must come first, as it sets the view and the handler's callback; detach drops
 * queued replies and cancels open requests.
 */
package com.ralreza.prototype.hongbaolist

import android.os.Message
import com.google.protobuf.MessageLite
import com.ralreza.library.base.YHandler
import com.ralreza.prototype.data.proto.HongBaoProto.*
import com.ralreza.prototype.exception.ApiException
import com.ralreza.prototype.network.*

class HongBaoListPresenter(private val netModel: NetModel, private val handler: YHandler) : HongBaoListContact.Presenter {
    companion object {
        private const val GetList = 0
        private const val GetLeast = 1
        private const val Qiang = 2
    }

    private var view: HongBaoListContact.View? = null

    private val cancelables = arrayOfNulls<Cancelable>(3)

    /** Where the next page starts: the oldest id loaded; 0 loads from the newest, replacing the list. */
    private var lastId = 0

    override fun getList(groupId: Int, refresh: Boolean): Int {
        // Checked before lastId is touched: resetting it while a page is loading would make that
        // page arrive with append false and replace the rows.
        if (cancelables[GetList] != null) return 0
        if (refresh) lastId = 0
        val request = HongBaoListRequest.newBuilder().setGroupId(groupId).setLastId(lastId)
        return request(GetList, "hongBao/getList", request.build()) { HongBaoListResponse.parseFrom(it).hongBaosList }
    }

    override fun getLeast(groupId: Int, leastId: Int): Int {
        val request = HongBaoListRequest.newBuilder().setGroupId(groupId).setLastId(leastId)
        return request(GetLeast, "hongBao/getLeast", request.build()) { HongBao.parseFrom(it) }
    }

    override fun qiang(hongbaoId: Int): Int {
        val request = QiangHongBaoRequest.newBuilder().setHongbaoId(hongbaoId)
        return request(Qiang, "hongBao/qiang", request.build()) { QiangHongBaoResponse.parseFrom(it) }
    }

    private fun request(what: Int, path: String, request: MessageLite, parse: (ByteArray?) -> Any): Int {
        if (cancelables[what] != null) return 0
        cancelables[what] = netModel.request(path, request.toByteArray(), object : NetCallback {
            override fun onSuccess(code: Int, msg: String?, data: ByteArray?, cacheKey: String?) {
                // Any code but 1 becomes an ApiException carrying the server's message, the same
                // path parse failures take below.
                if (code != 1) return onFailure(ApiException(code, msg))
                try {
                    handler.send(what, parse(data))
                } catch (e: Exception) {
                    onFailure(e)
                }
            }

            override fun onFailure(e: Exception?) {
                handler.send(what, e)
            }
        })
        return 1
    }

    override fun attach(view: HongBaoListContact.View) {
        this.view = view
        handler.setCallback(this)
    }

    override fun detach() {
        handler.release()
        cancelables.forEach { it?.cancel() }
    }

    @Suppress("UNCHECKED_CAST")
    override fun handleMessage(msg: Message) {
        val view = view ?: return
        val obj = msg.obj
        val exception = obj as? Exception
        cancelables[msg.what] = null
        when (msg.what) {
            GetList -> {
                // Read before lastId moves: after a first page of ids 15 to 6, lastId is 6, so the
                // next page appends and sets lastId to 1.
                val append = lastId != 0
                val list = obj as? List<HongBao>
                list?.lastOrNull()?.let { lastId = it.id }
                view.onGetList(append, list, exception)
            }
            GetLeast -> view.onGetLeastHongBao(obj as? HongBao, exception)
            Qiang -> view.onQiangResult(obj as? QiangHongBaoResponse, exception)
        }
    }
}
