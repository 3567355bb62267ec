/*
 * Checks that entity types are registered through the providers loaded from resources. Each type
 * of every provider can be created in a database started by dbTest, or fails only for a missing
 * required attribute. Creating a type in a database started with no providers fails.
 */
package fleet.common.run

import com.jetbrains.rhizomedb.DB
import com.jetbrains.rhizomedb.impl.EntityTypeProvider
import fleet.common.run.impl.ProvidedRunConfigGroupEntity
import fleet.kernel.change
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows

class RegistrationTest {
  @Test
  fun `a fresh database knows every type of every provider`() = dbTest {
    val providers = EntityTypeProvider.fromResources()
    // The count is pinned, so adding or dropping a provider resource means updating this number.
    assertEquals(17, providers.size)
    for (type in providers.flatMap { it.entityTypes }) {
      // new either works or fails only for a required attribute the test did not set
      val failure = runCatching { change { new(type) } }.exceptionOrNull()
      assertTrue(failure == null || "Required attribute" in failure.message!!, "${type.kClass}: $failure")
    }
  }

  @Test
  fun `new of a type no provider registered fails`() = runBlocking {
    // Started with no providers, this database registers no entity type at all.
    DB.start(emptyList())
    val failure = assertThrows<IllegalArgumentException> { runBlocking { change { new(ProvidedRunConfigGroupEntity) } } }
    assertTrue("not registered" in failure.message!!)
  }
}
