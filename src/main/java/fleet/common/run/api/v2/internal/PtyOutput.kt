/*
 * Creates pty output state entities inside a shared change scope and prepares view locations for
 * storage. The generic `new` passes the change scope, launch id and builder to the `new` defined
 * in the scope of `EntityWithLazyLaunchEntityRef`. The `PtyOutputStateEntity` factory fills all
 * four required attributes and casts the result to the caller's view location type. `serialize`
 * produces the pair of view type and serialized location that both the factory and the lookups use
 * as a key.
 */
package fleet.common.run.api.v2.internal

import com.jetbrains.rhizomedb.EntityBuilder
import com.jetbrains.rhizomedb.EntityType
import fleet.common.run.api.v2.TaskIdentifier
import fleet.kernel.SharedChangeScope
import fleet.navigation.common.api.PtyOutput
import fleet.navigation.common.api.PtyOutputViewLocation
import fleet.navigation.common.api.ViewLocation
import fleet.navigation.common.api.ViewTypeId
import fleet.common.run.api.v2.LaunchUID
import fleet.util.openmap.SerializedValue
import kotlinx.serialization.KSerializer

/**
 * Calls through `with` so the member `new` of `EntityWithLazyLaunchEntityRef` is in scope; the
 * default builder adds no extra attributes.
 */
internal fun <T : EntityWithLazyLaunchEntityRef, E : EntityType<T>> E.new(
  changeScope: SharedChangeScope,
  launchId: LaunchUID,
  builder: EntityBuilder<T> = EntityBuilder {},
): T =
  with(EntityWithLazyLaunchEntityRef) { this@new.new(
    changeScope = changeScope,
    launchId = launchId,
    builder = builder
  ) }

/**
 * The cast is unchecked because the type argument exists only at compile time and nothing here
 * verifies it.
 */
@Suppress("UNCHECKED_CAST")
internal fun <T : PtyOutputViewLocation> SharedChangeScope.PtyOutputStateEntity(
  ptyOutput: PtyOutput,
  launchUid: LaunchUID,
  activeTask: TaskIdentifier,
  viewLocation: ViewLocation<T>,
  serializer: KSerializer<T>,
): PtyOutputStateEntity<T> =
  PtyOutputStateEntity.new(
    changeScope = this,
    launchId = launchUid
  ) {
    it.set(PtyOutputStateEntity.ptyOutputAttr, ptyOutput)
    it.set(PtyOutputStateEntity.activeTaskAttr, activeTask)
    // This attribute is uniquely indexed, so the same serialized pair lets `byViewLocation` find
    // this entity later.
    it.set(PtyOutputStateEntity.viewLocationAttr, viewLocation.serialize(serializer))
    // The flavor is taken from the view location, and this pair is uniquely indexed, so one output
    // can hold a separate entity per flavor.
    it.set(PtyOutputStateEntity.flavorIndexAttr, ptyOutput to viewLocation.location.flavor)
  } as PtyOutputStateEntity<T>

// The view type is stored erased so that every view location fits the same attribute.
@Suppress("UNCHECKED_CAST")
internal fun <T> ViewLocation<T>.serialize(serializer: KSerializer<T>) = (this.id as ViewTypeId<Nothing>) to SerializedValue.fromDeserializedValue(this.location, serializer)
