/*
 * Shows a reading item. The title and URL from the arguments fill the title view and the web view,
 * and the presenter fetches the item's task to fill the task line. Submit sends the item id and
 * toasts the coin earned. Results come back through onItem and onTaskResponse, with failures shown
 * as toasts, and onBackPressed steps back in the web view's history when it has any.
 */
package com.ralreza.prototype.readdetail

import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import com.ralreza.library.base.YHandler
import com.ralreza.prototype.R
import com.ralreza.prototype.data.proto.ReadTaskProto.ReadingTask
import com.ralreza.prototype.data.proto.ReadTaskProto.SubmitTaskResponse
import com.ralreza.prototype.data.proto.RouteProto
import com.ralreza.prototype.network.NetModel
import com.ralreza.prototype.ui.base.BaseFragment

class ReadDetailFragment : BaseFragment(R.layout.fragment_read_detail), ReadDetailContact.View {
    private lateinit var presenter: ReadDetailContact.Presenter
    private lateinit var task: TextView
    private lateinit var web: WebView
    /**
     * Read from the arguments on each use; Bundle.getInt gives 0 when "id" is absent.
     */
    private val itemId get() = requireArguments().getInt("id")

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<TextView>(R.id.title)!!.text = requireArguments().getString("title")
        task = view.findViewById<TextView>(R.id.task)!!
        web = view.findViewById<WebView>(R.id.web)!!
        // Without a url the web view loads nothing.
        requireArguments().getString("url")?.let { web.loadUrl(it) }
        view.findViewById<View>(R.id.submit)!!.setOnClickListener { presenter.submit(itemId) }
        presenter = ReadDetailPresenter(NetModel(getString(R.string.server_url)), YHandler())
        presenter.attach(this)
        presenter.getTask(itemId)
    }

    override fun onDestroyView() {
        presenter.detach()
        super.onDestroyView()
    }

    override fun onItem(item: ReadingTask?, exception: Exception?) {
        if (item == null) return toast(exception?.message)
        // For the stub's task 1, with 10 coin and not done, this reads "10 coin · done: false".
        task.text = getString(R.string.task_line, item.coin, item.done)
    }

    override fun onTaskResponse(response: SubmitTaskResponse?, exception: Exception?) {
        if (response == null) return toast(exception?.message)
        toast(getString(R.string.earned, response.coin))
    }

    override fun onBackPressed(): Boolean {
        // With no history, false leaves the back press to the host.
        if (!web.canGoBack()) return false
        web.goBack()
        return true
    }

    companion object {
        fun newInstance(route: RouteProto.Route?, basicUrl: String?, itemId: Int, title: String?) = ReadDetailFragment().apply {
            arguments = routeArgs(route).apply {
                putString("url", basicUrl)
                putInt("id", itemId)
                putString("title", title)
            }
        }
    }
}
