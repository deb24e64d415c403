/*
 * Robolectric tests for the hongbao group, hongbao list and reading detail screens and their
 * presenters, each test running against a fresh StubServer. Replies reach views through YHandler
 * on the main looper, so checks poll with waitFor. Presenter tests attach a recorder proxy as the
 * view and check the argument arrays of its calls.
 */
package com.ralreza.prototype

import android.app.Activity
import android.os.Looper
import android.widget.*
import com.google.protobuf.ByteString
import com.ralreza.library.base.YHandler
import com.ralreza.prototype.data.proto.HongBaoProto.*
import com.ralreza.prototype.data.proto.ReadTaskProto.ReadingItem
import com.ralreza.prototype.data.proto.RouteProto.Route
import com.ralreza.prototype.exception.ApiException
import com.ralreza.prototype.hongbaogroups.*
import com.ralreza.prototype.hongbaolist.*
import com.ralreza.prototype.network.NetModel
import com.ralreza.prototype.readdetail.*
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.lang.reflect.Proxy

/**
 * Polls condition every 10 ms and idles the main looper each time so replies posted through
 * YHandler get handled; check fails the test after 5 seconds.
 */
fun waitFor(condition: () -> Boolean) {
    val deadline = System.currentTimeMillis() + 5000
    while (!condition()) {
        check(System.currentTimeMillis() < deadline)
        Thread.sleep(10)
        shadowOf(Looper.getMainLooper()).idle()
    }
}

fun waitForToast(text: String) = waitFor { ShadowToast.getTextOfLatestToast() == text }

/**
 * Builds a T whose every call appends its argument array to calls and returns null, which suits
 * view interfaces whose methods return nothing.
 */
inline fun <reified T> recorder(calls: MutableList<Array<Any?>>) =
    Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, _, args -> calls.add(args); null } as T

@RunWith(RobolectricTestRunner::class)
abstract class ServerTest {
    /**
     * JUnit makes a new instance per test, so each test gets a fresh server and fresh data.
     */
    val server = stubs.StubServer().start()
    val url = RuntimeEnvironment.getApplication().getString(R.string.server_url)!!
    val caller: Activity by lazy { setupActivity(Activity::class.java) }

    @After
    fun stopServer() = server.stop()
}

/** The README's start: prints the launcher's rows. */
class Start : ServerTest() {
    @Test
    fun run() {
        val list = setupActivity(HongBaoGroupActivity::class.java).findViewById<ListView>(android.R.id.list)!!
        waitFor { list.count > 0 }
        for (i in 0 until list.count) println(list.getItemAtPosition(i))
    }
}

class HongBaoGroupTest : ServerTest() {
    private val activity = setupActivity(HongBaoGroupActivity::class.java)
    /**
     * Waits until all three groups are shown, so each test starts from the loaded list.
     */
    private val list = activity.findViewById<ListView>(android.R.id.list)!!.also { waitFor { it.count == 3 } }

    @Test
    fun listsGroupsOrToastsTheFailure() {
        // Morning ends an hour after the server started, so its row shows between 3500 and 3699
        // seconds left.
        assertTrue((list.getItemAtPosition(0) as String).matches(Regex("Morning · 3[56]\\d\\d s left")))
        server.stop()
        // With the server stopped, a fresh screen's group fetch fails and the ConnectException
        // message is toasted.
        setupActivity(HongBaoGroupActivity::class.java)
        waitForToast("Connection refused")
    }

    @Test
    fun tapOpensOpenGroupAndRefusesEndedOne() {
        repeat(2) { // the right is granted (code 0), then held (code 1)
            list.performItemClick(null, 1, 0)
            // Each pass consumes one started intent, which must carry group 2, the Evening row.
            waitFor { shadowOf(activity).nextStartedActivity?.getByteArrayExtra("arg_hongbao_group")?.let { HongBaoGroup.parseFrom(it).groupId } == 2 }
        }
        // Yesterday ended an hour before the server started, so its right is refused and nothing
        // starts.
        list.performItemClick(null, 2, 0)
        waitForToast("the group is unknown or has ended")
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun getGroupListInFlightDropsRepeats() {
        val calls = ArrayList<Array<Any?>>()
        HongBaoGroupPresenter(NetModel(url), YHandler()).apply {
            attach(recorder(calls))
            getGroupList()
            getGroupList()
        }
        Thread.sleep(500)
        waitFor { calls.size > 0 }
        assertEquals(1, calls.size)
    }
}

class HongBaoListTest : ServerTest() {
    private val list: ListView by lazy {
        HongBaoListActivity.start(caller, null, HongBaoGroup.newBuilder().setGroupId(1).build())
        // Builds the list screen from the intent that start recorded on caller, then waits for the
        // first page of ten.
        buildActivity(HongBaoListActivity::class.java, shadowOf(caller).nextStartedActivity).setup().get()
            .findViewById<ListView>(android.R.id.list)!!.also { waitFor { it.count == 10 } }
    }

    private fun id(position: Int) = (list.getItemAtPosition(position) as String).substringBefore(" ")

    private fun click(id: Int) = list.rootView.findViewById<android.view.View>(id)!!.performClick()

    @Test
    fun opensWithNewestPageAndMoreAppendsOlder() {
        // Group 1 holds ids 1 to 15, so the first page runs from 15 down to 6 and more adds 5 down
        // to 1.
        assertEquals("#15", id(0))
        click(R.id.more)
        waitFor { list.count == 15 && id(14) == "#1" }
    }

    @Test
    fun latestPutsNextNewerOnTop() {
        click(R.id.latest)
        waitForToast("no new hongbao")
        // Adds one hongbao to each open group: id 22 to group 1 and id 23 to group 2.
        server.postHongBaos()
        click(R.id.latest)
        waitFor { list.count == 11 && id(0) == "#22" }
    }

    @Test
    fun grabbingTakesOneShareOnce() {
        // Row 0 is hongbao 15; the first grab takes a share and the repeat is refused.
        list.performItemClick(null, 0, 0)
        waitFor { ShadowToast.getTextOfLatestToast()?.startsWith("Grabbed ") == true }
        list.performItemClick(null, 0, 0)
        waitForToast("already grabbed")
    }

    @Test
    fun presenterRefreshReplacesMoreAppendsErrorIsApiException() {
        val calls = ArrayList<Array<Any?>>()
        val presenter = HongBaoListPresenter(NetModel(url), YHandler())
        presenter.attach(recorder(calls))
        listOf(true, false, true).forEachIndexed { i, refresh ->
            assertEquals(1, presenter.getList(1, refresh))
            assertEquals(0, presenter.getList(1, refresh))
            waitFor { calls.size == i + 1 }
        }
        // A refresh gives ids 15 to 6 without append, more gives 5 to 1 appended, and the next
        // refresh starts again at 15.
        assertEquals(listOf(false to 15, true to 5, false to 15), calls.map { it[0] to (it[1] as List<HongBao>)[0].id })
        // Nothing in group 1 is newer than 15, so the error reply arrives as an ApiException in
        // the exception argument.
        presenter.getLeast(1, 15)
        waitFor { calls.size == 4 }
        assertTrue(calls[3][1] is ApiException)
    }
}

class ReadDetailTest : ServerTest() {
    private fun start(data: ByteString) = ReadDetailActivity.start(caller, Route.newBuilder().setData(data).build())

    private fun open(id: Int): ReadDetailActivity {
        start(ReadingItem.newBuilder().setId(id).setUrl(url).setTitle("Spring").build().toByteString())
        return buildActivity(ReadDetailActivity::class.java, shadowOf(caller).nextStartedActivity).setup().get()
    }

    @Test
    fun opensWithTitleUrlAndTask() {
        val activity = open(1)
        assertEquals("Spring", activity.findViewById<TextView>(R.id.title)!!.text.toString())
        assertEquals(url, shadowOf(activity.findViewById<android.webkit.WebView>(R.id.web)).lastLoadedUrl)
        waitFor { activity.findViewById<TextView>(R.id.task)!!.text.toString() == "10 coin · done: false" }
        open(9)
        waitForToast("unknown task")
        start(ByteString.copyFrom(byteArrayOf(-1)))
        assertNull(shadowOf(caller).nextStartedActivity)
    }

    @Test
    fun submitEarnsCoinOnce() {
        val submit = open(2).findViewById<TextView>(R.id.submit)!!
        submit.performClick()
        waitForToast("Earned 20 coin")
        submit.performClick()
        waitForToast("task already done")
    }

    @Test
    fun backClosesScreenWithoutHistory() {
        val activity = open(1)
        // With only one page loaded the web view can't go back, so the activity is expected to
        // finish.
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun malformedBodiesReachViewsAsExceptions() {
        val calls = ArrayList<Array<Any?>>()
        ReadDetailPresenter(NetModel(url), YHandler()).apply {
            attach(recorder(calls))
            // Each callback, given a one-byte body, must reach the recorder as a view call, making
            // three in all.
            GetItemCallback().onSuccess(1, "", byteArrayOf(1), "")
            SubmitItemCallback().onSuccess(1, "", byteArrayOf(1), "")
        }
        HongBaoGroupPresenter(NetModel(url), YHandler()).apply {
            attach(recorder(calls))
            QueryRightCallback(HongBaoGroup.getDefaultInstance()).onSuccess(0, "", byteArrayOf(1), "")
        }
        waitFor { calls.size == 3 }
    }
}
