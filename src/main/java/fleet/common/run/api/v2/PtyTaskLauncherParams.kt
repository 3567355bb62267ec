/*
 * Declares an empty marker interface with no members of its own.
 */
package fleet.common.run.api.v2

interface PtyTaskLauncherParams
