/*
 * Declares two smart-mode problem identifiers and a query that lists run configurations whose
 * status is neither terminal nor NotStarted.
 */
package fleet.common.run.impl

import com.jetbrains.rhizomedb.all
import fleet.common.run.api.RunConfigEntity
import fleet.common.run.api.RunNodeStatus
import fleet.common.run.api.isTerminal
import fleet.plugins.smartMode.common.api.SmartModeProblemId

val backendRestartWithRunningConfigurationsSmartModeProblem: SmartModeProblemId =
  SmartModeProblemId("backend.restart.with.running.configurations")

val backendStopWithRunningConfigurationsSmartModeProblem: SmartModeProblemId =
  SmartModeProblemId("backend.stop.with.running.configurations")

// Configurations that have started and not yet reached a terminal state
fun getBackendDependentRunningConfigs(): List<RunConfigEntity> =
  RunConfigEntity.NameAttr.all()
    .map { it.first }
    .filter { config ->
      config.status().let {
        // NotStarted is not a terminal status, so it needs its own check; a configuration counts
        // only once it has left that state and before it finishes.
        !it.isTerminal() &&
        it != RunNodeStatus.NotStarted
      }
    }
