// Stand-in for the platform's smart-mode problem ids.
package fleet.plugins.smartMode.common.api

data class SmartModeProblemId(val id: String)
