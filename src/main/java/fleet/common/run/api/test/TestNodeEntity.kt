package fleet.common.run.api.test

import com.jetbrains.rhizomedb.EID
import com.jetbrains.rhizomedb.Entity

/**
 * A node of a test tree; its attributes are declared on TestNodeEntityType.
 */
data class TestNodeEntity(override val eid: EID) : Entity

/**
 * A test tree; its attributes are declared on TestTreeEntityType.
 */
data class TestTreeEntity(override val eid: EID) : Entity
