// Stand-in for the platform's notification payload entities.
package fleet.common.notifications

import com.jetbrains.rhizomedb.Entity

interface SharedNotificationPayload : Entity
