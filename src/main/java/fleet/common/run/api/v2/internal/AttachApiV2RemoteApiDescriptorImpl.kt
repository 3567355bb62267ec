/*
 * Describes AttachApiV2 to the RPC layer. getSignature gives each method's parameter names,
 * parameter kinds and return kind; call unpacks a positional argument array onto a real
 * implementation; clientStub wraps a proxy in AttachApiV2ClientStub. Methods are matched by plain
 * string names, so the stub, the signatures and call must use the same names, and an unknown name
 * throws IllegalStateException.
 */
package fleet.common.run.api.v2.internal

import fleet.common.run.api.PtyCommand
import fleet.common.run.api.StdinCommand
import fleet.common.user.UserEntity
import fleet.kernel.DurableRef
import fleet.navigation.common.api.PtyOutput
import fleet.rpc.ParameterDescriptor
import fleet.rpc.RemoteApiDescriptor
import fleet.rpc.RemoteKind
import fleet.rpc.RpcSignature
import fleet.rpc.core.ThrowingSerializer
import kotlin.coroutines.Continuation
import kotlinx.coroutines.flow.Flow
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer

object AttachApiV2RemoteApiDescriptorImpl : RemoteApiDescriptor<AttachApiV2> {
  override fun getSignature(methodName: String): RpcSignature {
    // For attach, both the stdin parameter and the result are flows whose elements are serialized
    // as data, and each result element is a whole list of PtyCommand.
    return when(methodName) {
      "attach" -> RpcSignature("attach", arrayOf(ParameterDescriptor("ptyOutput", RemoteKind.Data(PtyOutput.serializer())),
        ParameterDescriptor("stdin", RemoteKind.Flow(RemoteKind.Data(StdinCommand.serializer()), false)),
        ParameterDescriptor("lastTimestamp", RemoteKind.Data(Long.serializer()))), RemoteKind.Flow(RemoteKind.Data(ListSerializer(PtyCommand.serializer())), false))
      "resize" -> RpcSignature("resize", arrayOf(ParameterDescriptor("ptyOutput", RemoteKind.Data(PtyOutput.serializer())),
        ParameterDescriptor("requester", RemoteKind.Data(DurableRef.serializer<UserEntity>(ThrowingSerializer("ThrowingSerializer was used for serialization/deserialization. This could happen if there is a @Serializable class with non-serializable type argument in rpc interface.\nAdditional info:\nfleet.common.run.api.v2.internal.AttachApiV2/resize")).nullable)),
        ParameterDescriptor("columns", RemoteKind.Data(Int.serializer())),
        ParameterDescriptor("rows", RemoteKind.Data(Int.serializer()))), RemoteKind.Data(Unit.serializer()))
      "clear" -> RpcSignature("clear", arrayOf(ParameterDescriptor("ptyOutput", RemoteKind.Data(PtyOutput.serializer()))), RemoteKind.Data(Unit.serializer()))
      else -> throw IllegalStateException("fleet.common.run.api.v2.internal.AttachApiV2 does not have method $methodName")
    }
  }

  /**
   * The casts assume args holds values in the parameter order that getSignature declares, so
   * reordering parameters in one place requires the same change here and in the stub.
   */
  override suspend fun call(impl: AttachApiV2, methodName: String, args: Array<Any?>): Any? {
    return when(methodName) {
      "attach" -> impl.attach(args[0] as PtyOutput,
          args[1]  as Flow<StdinCommand>,
          args[2]  as Long)
      "resize" -> impl.resize(args[0] as PtyOutput,
          args[1]  as DurableRef<UserEntity>?,
          args[2]  as Int,
          args[3]  as Int)
      "clear" -> impl.clear(args[0] as PtyOutput)
      else -> throw IllegalStateException("fleet.common.run.api.v2.internal.AttachApiV2 does not have method $methodName")
    }
  }

  override fun clientStub(proxy: Function3<String, Array<Any?>, Continuation<Any?>, Any?>): AttachApiV2 {
    return AttachApiV2ClientStub(proxy)
  }

  /**
   * This is the interface's fully qualified name, the same name used in the error messages above.
   */
  override val apiFqn: String get() {
    return "fleet.common.run.api.v2.internal.AttachApiV2"
  }
}
