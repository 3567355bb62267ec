/*
 * Describes the API to the RPC layer: it dispatches incoming calls by method name to a real
 * implementation, builds client stubs, and gives each method's signature with the serializers for
 * its parameters and result. The method names and argument order in call and getSignature must
 * match what the client stub sends. An unknown name ends in an error, and a reordered array ends
 * in a cast failure.
 */
package fleet.common.run.api.internal

import fleet.common.run.api.v2.CliTaskLauncherParams
import fleet.common.run.api.v2.CommandLineParams
import fleet.common.user.UserEntity
import fleet.kernel.DurableRef
import fleet.navigation.common.api.PtyOutput
import fleet.rpc.ParameterDescriptor
import fleet.rpc.RemoteApiDescriptor
import fleet.rpc.RemoteKind
import fleet.rpc.RpcSignature
import fleet.rpc.core.ThrowingSerializer

import kotlin.coroutines.Continuation

import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer

object ExecPtyWithSharedOutputApiRemoteApiDescriptorImpl : RemoteApiDescriptor<ExecPtyWithSharedOutputApi> {
    @Suppress("UNCHECKED_CAST")
    override suspend fun call(impl: ExecPtyWithSharedOutputApi, methodName: String, args: Array<Any?>): Any? {
        // Arguments arrive as an untyped array in declaration order. For example, abort receives
        // [ptyOutput, seconds], so args[1] is cast to Int. Any other method name throws
        // IllegalStateException naming apiFqn.
        return when (methodName) {
            "exec" ->
                impl.exec(
                    args[0] as PtyOutput,
                    args[1] as DurableRef<UserEntity>?,
                    args[2] as CommandLineParams,
                    args[3] as CliTaskLauncherParams
                )
            "abort" ->
                impl.abort(
                    args[0] as PtyOutput,
                    args[1] as Int
                )
            "abortAndCleanup" ->
                impl.abortAndCleanup(
                    args[0] as PtyOutput,
                    args[1] as Int
                )
            else -> error("$apiFqn does not have method $methodName")
        }
    }

    /**
     * Wraps the transport's proxy function so that calls on the returned object become named
     * invocations of it.
     */
    override fun clientStub(proxy: (method: String, args: Array<Any?>, continuation: Continuation<Any?>) -> Any?): ExecPtyWithSharedOutputApi =
        ExecPtyWithSharedOutputApiClientStub(proxy)

    /**
     * exec is described as returning plain Unit data, while both abort variants return a Deferred
     * of Unit with forLongRunning set to false. The initiator uses a nullable DurableRef
     * serializer whose type-argument serializer throws if it is ever invoked.
     */
    override fun getSignature(methodName: String): RpcSignature =
        when (methodName) {
            "exec" -> RpcSignature("exec", arrayOf(ParameterDescriptor("ptyOutput", RemoteKind.Data(PtyOutput.serializer())), ParameterDescriptor("initiator", RemoteKind.Data(DurableRef.serializer(ThrowingSerializer<UserEntity>("ThrowingSerializer was used for serialization/deserialization. This could happen if there is a @Serializable class with non-serializable type argument in rpc interface.\nAdditional info:\nfleet.common.run.api.internal.ExecPtyWithSharedOutputApi/exec")).nullable)), ParameterDescriptor("args", RemoteKind.Data(CommandLineParams.serializer())), ParameterDescriptor("cliParams", RemoteKind.Data(CliTaskLauncherParams.serializer()))), RemoteKind.Data(Unit.serializer()))
            "abort" -> RpcSignature("abort", arrayOf(ParameterDescriptor("ptyOutput", RemoteKind.Data(PtyOutput.serializer())), ParameterDescriptor("gracefulShutdownSeconds", RemoteKind.Data(Int.serializer()))), RemoteKind.Deferred(RemoteKind.Data(Unit.serializer()), forLongRunning = false))
            "abortAndCleanup" -> RpcSignature("abortAndCleanup", arrayOf(ParameterDescriptor("ptyOutput", RemoteKind.Data(PtyOutput.serializer())), ParameterDescriptor("gracefulShutdownSeconds", RemoteKind.Data(Int.serializer()))), RemoteKind.Deferred(RemoteKind.Data(Unit.serializer()), forLongRunning = false))
            else -> error("$apiFqn does not have method $methodName")
        }

    /**
     * This is the interface's fully qualified name, and it also appears in the errors for unknown
     * methods.
     */
    override val apiFqn: String get() = "fleet.common.run.api.internal.ExecPtyWithSharedOutputApi"
}
