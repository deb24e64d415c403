/*
 * Drives the reading detail screen. getTask and submit encode protobuf requests and send them
 * through NetModel, whose callbacks parse the reply and send the parsed message or an exception to
 * the handler under GetItem or SubmitItem. handleMessage then routes each message to the attached
 * view. attach should run before results arrive, because it stores the view and registers this
 * presenter as the handler callback.
 */
package com.ralreza.prototype.readdetail

import android.os.Message
import com.ralreza.library.base.YHandler
import com.ralreza.prototype.data.proto.ReadTaskProto.GetTaskRequest
import com.ralreza.prototype.data.proto.ReadTaskProto.ReadingTask
import com.ralreza.prototype.data.proto.ReadTaskProto.SubmitTaskRequest
import com.ralreza.prototype.data.proto.ReadTaskProto.SubmitTaskResponse
import com.ralreza.prototype.exception.ApiException
import com.ralreza.prototype.network.NetCallback
import com.ralreza.prototype.network.NetModel

class ReadDetailPresenter(val netModel: NetModel,
                          val handler: YHandler) : ReadDetailContact.Presenter {
    var view: ReadDetailContact.View? = null
    override fun attach(view: ReadDetailContact.View) {
        this.view = view
        handler.setCallback(this)
    }

    override fun detach() {
        handler.release()
    }

    override fun getTask(id: Int) {
        val request = GetTaskRequest.newBuilder().setId(id).build()
        netModel.request("reading/getTask", request.toByteArray(), GetItemCallback())
    }

    override fun submit(id: Int) {
        val request = SubmitTaskRequest.newBuilder().setId(id).build()
        netModel.request("reading/submit", request.toByteArray(), SubmitItemCallback())
    }

    override fun handleMessage(msg: Message) {
        // Messages that arrive with no view attached are dropped, and an obj of any other type is
        // also ignored.
        val view = view ?: return
        when (msg.what) {
            GetItem -> {
                val obj = msg.obj
                if (obj is Exception) {
                    view.onItem(null, obj)
                } else if (obj is ReadingTask) {
                    view.onItem(obj, null)
                }
            }
            SubmitItem -> {
                val obj = msg.obj
                if (obj is Exception) {
                    view.onTaskResponse(null, obj)
                } else if (obj is SubmitTaskResponse) {
                    view.onTaskResponse(obj, null)
                }
            }
        }
    }

    inner class GetItemCallback : NetCallback {
        override fun onSuccess(code: Int, msg: String?, data: ByteArray?, cacheKey: String?) {
            // Only code 1 counts as success. A body that fails to parse goes to onFailure, and any
            // other code is wrapped in an ApiException. For example, code 5 with msg "x" ends as
            // view.onItem(null, ApiException(5, "x")).
            if (code == 1) {
                val itemProto = try { ReadingTask.parseFrom(data) } catch (e: Exception) { return onFailure(e) }
                handler.send(GetItem, itemProto)
            } else {
                onFailure(ApiException(code, msg))
            }
        }

        override fun onFailure(e: Exception) {
            handler.send(GetItem, e)
        }
    }

    inner class SubmitItemCallback : NetCallback {
        override fun onSuccess(code: Int, msg: String?, data: ByteArray?, cacheKey: String?) {
            // Follows the same rule as GetItemCallback: code 1 parses a SubmitTaskResponse, and
            // anything else reaches the view as an exception through onTaskResponse.
            if (code == 1) {
                val responseProto = try { SubmitTaskResponse.parseFrom(data) } catch (e: Exception) { return onFailure(e) }
                handler.send(SubmitItem, responseProto)
            } else {
                onFailure(ApiException(code, msg))
            }
        }

        override fun onFailure(e: Exception) {
            handler.send(SubmitItem, e)
        }
    }

    companion object {
        private const val TAG = "ReadDetailPresenter"
        /**
         * These message what codes tie each callback's result to its branch in handleMessage.
         */
        private const val GetItem = 1
        private const val SubmitItem = 2
    }

}
