/*
 * Extension members on PtyOutputStateEntity read its view location and manage a progress ratio
 * kept in a separate linked PtyProgressEntity. setProgress deletes that entity on null, creates it
 * on the first value, and after that updates it only when the ratio grows.
 */
package fleet.common.run.impl.v2

import com.jetbrains.rhizomedb.entity
import com.jetbrains.rhizomedb.getRequired

import fleet.common.run.api.v2.internal.PtyOutputStateEntity
import fleet.kernel.SharedChangeScope
import fleet.navigation.common.api.PtyOutputViewLocation
import fleet.navigation.common.api.ViewTypeId
import fleet.util.openmap.SerializedValue

val <T : PtyOutputViewLocation> PtyOutputStateEntity<T>.viewLocation: Pair<ViewTypeId<T>, SerializedValue>
  get() {
    // The stored pair is cast to the caller's T without a runtime check of the view type id.
    @Suppress("UNCHECKED_CAST")
    return this.getRequired(PtyOutputStateEntity.viewLocationAttr) as Pair<ViewTypeId<T>, SerializedValue>
  }

fun PtyOutputStateEntity<*>.setProgress(sharedChangeScope: SharedChangeScope, ratio: Float?) {
  val entity = PtyProgressEntity.PtyOutputStateEntityAttr.entity(this)
  if (ratio == null) {
    if (entity != null) {
      sharedChangeScope.delete(entity)
    }
  }
  else {
    // For example, with 0.5 stored, a new value of 0.3 leaves 0.5 in place, while 0.7 replaces it.
    if (entity != null && ratio > entity.ratio) { // progress never goes back
      sharedChangeScope.set(entity, PtyProgressEntity.RatioAttr, ratio)
    } else if (entity == null) {
      sharedChangeScope.new(PtyProgressEntity) {
        it.set(PtyProgressEntity.PtyOutputStateEntityAttr, this@setProgress)
        it.set(PtyProgressEntity.RatioAttr, ratio)
      }
    }
  }
}

/**
 * Null when no progress entity is linked, either because none was set or because setProgress(null)
 * removed it.
 */
val PtyOutputStateEntity<*>.progress: Float?
  get() {
    return PtyProgressEntity.PtyOutputStateEntityAttr.entity(this)?.ratio
  }
