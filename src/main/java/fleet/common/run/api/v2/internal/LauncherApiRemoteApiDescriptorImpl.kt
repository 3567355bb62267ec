/*
 * Describes LauncherApi to the RPC layer by method name. getSignature gives each method's
 * parameter names, serializers and return kind. call dispatches a received argument array to a
 * real implementation, and clientStub wraps a proxy function in LauncherApiClientStub. The three
 * method names and argument positions are shared by all of these paths, so adding or reordering a
 * parameter means changing each of them and LauncherApiClientStub together.
 */
package fleet.common.run.api.v2.internal

import fleet.api.UserId
import fleet.common.run.api.v2.LaunchUID
import fleet.rpc.ParameterDescriptor
import fleet.rpc.RemoteApiDescriptor
import fleet.rpc.RemoteKind
import fleet.rpc.RpcSignature

import kotlin.coroutines.Continuation
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer

object LauncherApiRemoteApiDescriptorImpl : RemoteApiDescriptor<LauncherApi> {
  override fun getSignature(methodName: String): RpcSignature {
    return when (methodName) {
      "launchTasks" -> {
        RpcSignature(methodName = "launchTasks",
                     parameters = arrayOf(ParameterDescriptor(name = "uid", type = RemoteKind.Data(LaunchUID.serializer())),
                                                    ParameterDescriptor(name = "strategy", type = RemoteKind.Data(SerializableLaunchStrategy.serializer())),
                                                    ParameterDescriptor(name = "context", type = RemoteKind.Data(SerializableLaunchContext.serializer())),
                                                    ParameterDescriptor(name = "initiator", type = RemoteKind.Data(UserId.serializer().nullable))),
                     returnType = RemoteKind.Data(Unit.serializer()))
      }
      "abortLaunch" -> {
        RpcSignature(methodName = "abortLaunch",
                     parameters = arrayOf(ParameterDescriptor(name = "uid", type = RemoteKind.Data(LaunchUID.serializer())),
                                                    ParameterDescriptor(name = "gracefulShutdownSeconds", type = RemoteKind.Data(Int.serializer()))),
                     returnType = RemoteKind.Deferred(forLongRunning = false, type = RemoteKind.Data(Unit.serializer())))
      }
      "abortAndCleanupLaunch" -> {
        RpcSignature(methodName = "abortAndCleanupLaunch",
                     parameters = arrayOf(ParameterDescriptor(name = "uid", type = RemoteKind.Data(LaunchUID.serializer())),
                                                    ParameterDescriptor(name = "gracefulShutdownSeconds", type = RemoteKind.Data(Int.serializer()))),
                     returnType = RemoteKind.Deferred(forLongRunning = false, type = RemoteKind.Data(Unit.serializer())))
      }
      else -> error("${apiFqn} does not have method $methodName")
    }
  }

  override suspend fun call(impl: LauncherApi, methodName: String, args: Array<Any?>): Any? {
    return when (methodName) {
      "launchTasks" -> {
        // Arguments are read by position in the order getSignature lists them; a misordered array
        // fails these casts with ClassCastException.
        impl.launchTasks(uid = args[0] as LaunchUID,
                         strategy = args[1] as SerializableLaunchStrategy,
                         context = args[2] as SerializableLaunchContext,
                         initiator = args[3] as UserId?)
      }
      "abortLaunch" -> {
        // Casting to Number and calling toInt accepts any boxed numeric type. For example, a Long
        // 30 becomes the Int 30, and a value beyond the Int range is truncated.
        impl.abortLaunch(uid = args[0] as LaunchUID, gracefulShutdownSeconds = (args[1] as Number).toInt())
      }
      "abortAndCleanupLaunch" -> {
        impl.abortAndCleanupLaunch(uid = args[0] as LaunchUID, gracefulShutdownSeconds = (args[1] as Number).toInt())
      }
      else -> error("${apiFqn} does not have method $methodName")
    }
  }

  @OptIn(ExperimentalStdlibApi::class)
  override fun clientStub(proxy: (String, Array<Any?>, Continuation<Any?>) -> (Any?)): LauncherApi {
    // On the JVM, a suspend function type with two parameters is invoked with a trailing
    // Continuation, which is what allows the three-argument proxy to be cast to it.
    return LauncherApiClientStub(invocationHandler = proxy as suspend (String, Array<Any?>) -> (Any?))
  }

  /**
   * Prefixes the error messages for unknown method names.
   */
  override val apiFqn: String
    get() = "fleet.common.run.api.v2.internal.LauncherApi"
}
