package fleet.common.run.api.output

import com.jetbrains.rhizomedb.Entity

/**
 * Marks an entity that a progress entity can point to as its subscriber.
 */
interface PtyOutputSubscriberEntity : Entity
