// Stand-in for the RPC layer: remote API descriptors and their signatures.
package fleet.rpc

import kotlinx.serialization.KSerializer
import kotlin.coroutines.Continuation

interface RemoteApi<M>

@Target(AnnotationTarget.CLASS)
annotation class Rpc

sealed interface RemoteKind {
  class Data(val serializer: KSerializer<*>) : RemoteKind
  class Flow(val elementKind: RemoteKind, val forLongRunning: Boolean) : RemoteKind
  class Deferred(val type: RemoteKind, val forLongRunning: Boolean) : RemoteKind
}

class ParameterDescriptor(val name: String, val type: RemoteKind)

class RpcSignature(val methodName: String, val parameters: Array<ParameterDescriptor>, val returnType: RemoteKind)

interface RemoteApiDescriptor<A : RemoteApi<*>> {
  suspend fun call(impl: A, methodName: String, args: Array<Any?>): Any?
  fun clientStub(proxy: (method: String, args: Array<Any?>, continuation: Continuation<Any?>) -> Any?): A
  fun getSignature(methodName: String): RpcSignature
  val apiFqn: String
}

/** The generated `<Api>RemoteApiDescriptorImpl` object of API [A]. */
@Suppress("UNCHECKED_CAST")
inline fun <reified A : RemoteApi<*>> remoteApiDescriptor(): RemoteApiDescriptor<A> =
  Class.forName(A::class.java.name + "RemoteApiDescriptorImpl").getField("INSTANCE").get(null) as RemoteApiDescriptor<A>
