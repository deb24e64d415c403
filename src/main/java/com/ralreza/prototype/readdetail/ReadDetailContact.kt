/*
 * Declares the presenter and view pair for the reading detail screen. The presenter fetches or
 * submits a task by id, and each view callback gets either a result or an exception, with the
 * other null.
 */
package com.ralreza.prototype.readdetail

import com.ralreza.prototype.BasePresenter
import com.ralreza.prototype.BaseView
import com.ralreza.prototype.data.proto.ReadTaskProto.ReadingTask
import com.ralreza.prototype.data.proto.ReadTaskProto.SubmitTaskResponse

interface ReadDetailContact {

    interface Presenter : BasePresenter<View> {
        fun getTask(id: Int)
        fun submit(id: Int)
    }

    interface View : BaseView<Presenter> {
        fun onItem(item: ReadingTask?, exception: Exception?)
        fun onTaskResponse(response: SubmitTaskResponse?, exception: Exception?)
    }
}
