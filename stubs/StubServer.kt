// Stand-in for the app's backend: hongbao groups and reading tasks in memory, answering
// NetProto.Response bodies over HTTP on 127.0.0.1.
package stubs

import com.google.protobuf.MessageLite
import com.ralreza.prototype.data.proto.HongBaoProto.*
import com.ralreza.prototype.data.proto.NetProto.Response
import com.ralreza.prototype.data.proto.ReadTaskProto.*
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit.SECONDS
import kotlin.random.Random

class StubServer(port: Int = 8090) {
    private val http = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
    private val timer = Executors.newSingleThreadScheduledExecutor()
    private val now = (System.currentTimeMillis() / 1000).toInt()
    private val groups = listOf("Morning" to now + 3600, "Evening" to now + 7200, "Yesterday" to now - 3600)
        .mapIndexed { i, (name, end) -> HongBaoGroup.newBuilder().setGroupId(i + 1).setName(name).setEndTime(end).build() }
    /** Every hongbao, oldest first, and the group of each id. */
    private val hongBaos = ArrayList<HongBao>()
    private val groupOf = HashMap<Int, Int>()
    private val grabbed = HashSet<Int>()
    private val rights = HashSet<Int>()
    private val tasks = (1..2).associateWithTo(HashMap()) { ReadingTask.newBuilder().setId(it).setCoin(it * 10).build() }
    private var nextId = 1

    init {
        repeat(15) { add(1) }
        repeat(3) { add(2); add(3) }
        http.createContext("/") {
            val body = handle(it.requestURI.path.substring(1), it.requestBody.readBytes()).toByteArray()
            it.sendResponseHeaders(200, body.size.toLong())
            it.responseBody.use { out -> out.write(body) }
        }
    }

    fun start() = apply {
        http.start()
        timer.scheduleAtFixedRate(::postHongBaos, 30, 30, SECONDS)
    }

    fun stop() {
        timer.shutdownNow()
        http.stop(0)
    }

    @Synchronized
    fun postHongBaos() = groups.filter(::open).forEach { add(it.groupId) }

    private fun open(group: HongBaoGroup) = group.endTime > System.currentTimeMillis() / 1000

    private fun add(groupId: Int) {
        val count = Random.nextInt(1, 6)
        groupOf[nextId] = groupId
        hongBaos.add(HongBao.newBuilder().setId(nextId++).setAmount(count * Random.nextInt(10, 100)).setCount(count).build())
    }

    @Synchronized
    private fun handle(path: String, data: ByteArray): Response {
        when (path) {
            "hongBao/getGroupList" -> return reply(HongBaoGroup.GroupListResponse.newBuilder().addAllGroups(groups).build())
            "hongBao/qiangWenHao" -> {
                val group = groups.find { it.groupId == QueryRightRequest.parseFrom(data).groupId }
                if (group == null || !open(group)) return error("the group is unknown or has ended")
                return reply(QueryRightResponse.getDefaultInstance(), if (rights.add(group.groupId)) 0 else 1)
            }
            "hongBao/getList", "hongBao/getLeast" -> {
                val request = HongBaoListRequest.parseFrom(data)
                val list = hongBaos.filter { groupOf[it.id] == request.groupId }
                if (path == "hongBao/getLeast") return list.firstOrNull { it.id > request.lastId }?.let(::reply) ?: error("no new hongbao")
                val page = list.filter { request.lastId == 0 || it.id < request.lastId }.reversed().take(10)
                return reply(HongBaoListResponse.newBuilder().addAllHongBaos(page).build())
            }
            "hongBao/qiang" -> {
                val id = QiangHongBaoRequest.parseFrom(data).hongbaoId
                val i = hongBaos.indexOfFirst { it.id == id }
                if (i < 0) return error("unknown hongbao")
                if (!grabbed.add(id)) return error("already grabbed")
                val p = hongBaos[i]
                val share = if (p.count == 1) p.amount else p.amount / p.count
                hongBaos[i] = p.toBuilder().setAmount(p.amount - share).setCount(p.count - 1).build()
                return reply(QiangHongBaoResponse.newBuilder().setAmount(share).build())
            }
            "reading/getTask" -> return tasks[GetTaskRequest.parseFrom(data).id]?.let(::reply) ?: error("unknown task")
            "reading/submit" -> {
                val task = tasks[SubmitTaskRequest.parseFrom(data).id] ?: return error("unknown task")
                if (task.done) return error("task already done")
                tasks[task.id] = task.toBuilder().setDone(true).build()
                return reply(SubmitTaskResponse.newBuilder().setCoin(task.coin).build())
            }
        }
        return error("unknown path")
    }

    private fun error(msg: String) = Response.newBuilder().setCode(-1).setMsg(msg).build()

    private fun reply(data: MessageLite, code: Int = 1) = Response.newBuilder().setCode(code).setData(data.toByteString()).build()
}
