/*
 * Adds helpers that swap parameters under the same launcher id and map launch queries to their
 * steps.
 */
package fleet.common.run.api.v2

import fleet.kernel.rete.Query
import fleet.kernel.rete.lookup

fun <L> TaskLauncherParams<L>.withLauncherParams(newParams: L): TaskLauncherParams<L> = withLauncherParams(launcherId, newParams)

fun Query<LaunchEntity>.steps(): Query<LaunchStepEntity<*>> = lookup(LaunchStepEntity.launchEntityAttr)
