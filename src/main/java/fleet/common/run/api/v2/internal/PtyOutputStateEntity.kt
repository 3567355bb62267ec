/*
 * Durable database entity holding the state of one pty output view: the output, its active task, a
 * serialized view location and an output-with-flavor pair. The two pair attributes are uniquely
 * indexed, so companion lookups find an entity from either a view location or an output plus
 * flavor. `updateViewLocation` rewrites both pairs together so the flavor index stays in step with
 * the location.
 */
package fleet.common.run.api.v2.internal

import com.jetbrains.rhizomedb.EID
import com.jetbrains.rhizomedb.Indexing
import com.jetbrains.rhizomedb.entity
import com.jetbrains.rhizomedb.get
import fleet.common.run.api.v2.TaskIdentifier
import fleet.kernel.DurableEntityType
import fleet.kernel.SharedChangeScope
import fleet.navigation.common.api.PtyOutput
import fleet.navigation.common.api.PtyOutputFlavor
import fleet.navigation.common.api.PtyOutputViewLocation
import fleet.navigation.common.api.ViewLocation
import fleet.navigation.common.api.ViewTypeId
import fleet.util.openmap.SerializedValue
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.NothingSerializer
import kotlinx.serialization.builtins.PairSerializer
import kotlinx.serialization.builtins.nullable

data class PtyOutputStateEntity<T : PtyOutputViewLocation>(override val eid: EID) : EntityWithLazyLaunchEntityRef {
  /**
   * The constructor lambda always uses `PtyOutputViewLocation` as the type argument, so `T` is
   * carried only by callers' casts.
   */
  companion object : DurableEntityType<PtyOutputStateEntity<*>>(PtyOutputStateEntity::class, { PtyOutputStateEntity<PtyOutputViewLocation>(it) }, EntityWithLazyLaunchEntityRef) {
    // Indexed but not unique, so several entities can share one pty output.
    internal val ptyOutputAttr = requiredValue("ptyOutput", PtyOutput.serializer(), indexing = Indexing.INDEXED)

    internal val activeTaskAttr = requiredValue("activeTask", TaskIdentifier.serializer())

    @OptIn(ExperimentalSerializationApi::class)
    internal val viewLocationAttr = requiredValue("viewLocation", PairSerializer(ViewTypeId.serializer(NothingSerializer()), SerializedValue.serializer()), indexing = Indexing.UNIQUE)

    // The flavor part is nullable, so a null flavor is a valid key of its own.
    internal val flavorIndexAttr = requiredValue("flavorIndex", PairSerializer(PtyOutput.serializer(), PtyOutputFlavor.serializer().nullable), indexing = Indexing.UNIQUE)

    fun byPtyOutput(ptyOutput: PtyOutput, flavor: PtyOutputFlavor?): PtyOutputStateEntity<*>? {
      return entity(flavorIndexAttr, ptyOutput to flavor)
    }

    // Serializes the location exactly as the factory does, so an equal id and location give an
    // equal key; returns null when no entity holds it.
    fun <T : PtyOutputViewLocation> byViewLocation(viewLocation: ViewLocation<T>, serializer: KSerializer<T>): PtyOutputStateEntity<T>? {
      @Suppress("UNCHECKED_CAST")
      return entity(viewLocationAttr, viewLocation.serialize(serializer)) as PtyOutputStateEntity<T>?
    }
  }

  val ptyOutput: PtyOutput by ptyOutputAttr

  val activeTaskId: TaskIdentifier by activeTaskAttr

  /**
   * Read from the second half of the flavor index pair; no separate flavor attribute is stored.
   */
  val ptyOutputFlavor: PtyOutputFlavor?
    get() = this[flavorIndexAttr].second

  fun updateViewLocation(changeScope: SharedChangeScope, viewLocation: ViewLocation<T>, serializer: KSerializer<T>) {
    // Compares only the inner id of the view type, so the location may change but its view type
    // may not; `require` throws `IllegalArgumentException` otherwise.
    require(viewLocation.id.id == this[viewLocationAttr].first.id) {
      "View type cannot be changed"
    }
    changeScope[this, viewLocationAttr] = viewLocation.serialize(serializer)
    // Without this write, `byPtyOutput` would keep answering for the old flavor after the location
    // changed.
    changeScope[this, flavorIndexAttr] = ptyOutput to viewLocation.location.flavor
  }

  fun updateActiveTask(changeScope: SharedChangeScope, taskId: TaskIdentifier) {
    changeScope[this, activeTaskAttr] = taskId
  }
}
