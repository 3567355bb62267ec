// Stand-in for the kernel's reactive queries: a query is evaluated against the committed
// database, and first() waits until it has a result.
package fleet.kernel.rete

import com.jetbrains.rhizomedb.Attributes
import com.jetbrains.rhizomedb.DB
import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.entities
import kotlinx.coroutines.flow.first

fun interface Query<out T> {
  fun results(): Collection<T>
}

suspend fun <T> first(query: Query<T>): T {
  DB.current().version.first { query.results().isNotEmpty() }
  return query.results().first()
}

fun <E : Entity, T> Query<T>.lookup(attr: Attributes<E>.Required<T>): Query<E> = Query { results().flatMap { entities(attr, it) } }
