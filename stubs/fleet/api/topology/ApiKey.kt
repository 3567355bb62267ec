// Stand-in for the platform's API keys and connections: a key names a remote API through its
// descriptor, and a connection in this process carries each call through the signature's
// serializers to an implementation.
package fleet.api.topology

import fleet.rpc.RemoteApi
import fleet.rpc.RemoteApiDescriptor
import fleet.rpc.RemoteKind
import fleet.rpc.remoteApiDescriptor
import kotlinx.serialization.KSerializer
import kotlinx.serialization.json.Json
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn

interface ApiKey<A : RemoteApi<*>> {
  val descriptor: RemoteApiDescriptor<A>
}

fun <A : RemoteApi<*>> ApiKey(descriptor: RemoteApiDescriptor<A>): ApiKey<A> = object : ApiKey<A> {
  override val descriptor = descriptor
}

inline fun <reified A : RemoteApi<M>, M> ApiKey(): ApiKey<A> = ApiKey(remoteApiDescriptor<A>())

/**
 * A client of [impl] in this process: each call goes through the client stub, its arguments and
 * result are encoded and decoded by the signature's serializers, and Flow and Deferred values pass
 * through as they are.
 */
fun <A : RemoteApi<*>> ApiKey<A>.inProcessClient(impl: A): A = descriptor.clientStub { method, args, continuation ->
  val signature = descriptor.getSignature(method)
  val call: suspend () -> Any? = {
    val received = Array(args.size) { transfer(signature.parameters[it].type, args[it]) }
    transfer(signature.returnType, descriptor.call(impl, method, received))
  }
  call.startCoroutineUninterceptedOrReturn(continuation)
}

private val wire = Json { allowStructuredMapKeys = true }

@Suppress("UNCHECKED_CAST")
private fun transfer(kind: RemoteKind, value: Any?): Any? = when (kind) {
  is RemoteKind.Data -> (kind.serializer as KSerializer<Any?>).let { wire.decodeFromString(it, wire.encodeToString(it, value)) }
  else -> value
}
