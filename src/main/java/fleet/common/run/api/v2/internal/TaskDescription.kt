/*
 * Adds a taskDescription property to any LaunchStepEntity, read from its required attribute; the
 * file's JVM class is LauncherApiKt.
 */
@file:JvmName("LauncherApiKt")

package fleet.common.run.api.v2.internal

import com.jetbrains.rhizomedb.getRequired

import fleet.common.run.api.v2.LaunchStepEntity

val LaunchStepEntity<*>.taskDescription: SerializableTaskLaunchDescription
  get() = getRequired(LaunchStepEntity.taskDescriptionAttr)
