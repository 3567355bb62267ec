/*
 * Tests terminal-side helpers of the run subsystem. It covers shell-name detection from an
 * executable path and the host OS, and the lookup of a PTY's owner record for a user. It also
 * covers terminal metadata that must be unique per state entity, the bit flags of text styles, and
 * test-tree entities tied to the run node that produced them. The entity tests run under dbTest
 * and check that dependent entities disappear when the entity they point to is deleted.
 * Deprecation warnings are suppressed for the whole file.
 */
@file:Suppress("DEPRECATION")

package fleet.common.run

import fleet.api.FileAddress
import fleet.api.Os
import fleet.api.ProtocolPath
import fleet.common.document.DocumentEntity
import fleet.common.run.api.RunNodeEntity
import fleet.common.run.api.ShellName
import fleet.common.run.api.shellName
import fleet.common.run.api.v2.CommandLineParams
import fleet.common.run.impl.PtyOwnerEntity
import fleet.common.run.impl.TextStyleOptions
import fleet.common.run.impl.findPtyOwnerEntity
import fleet.common.run.impl.terminal.TerminalMetaEntity
import fleet.common.run.impl.test.TestNodeEntityType
import fleet.common.run.impl.test.TestTreeEntityType
import fleet.common.run.impl.test.detachedNodes
import fleet.common.run.impl.test.order
import fleet.common.run.impl.test.producedBy
import fleet.common.run.impl.test.visible
import fleet.common.user.UserEntity
import fleet.kernel.change
import fleet.kernel.shared
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.Test

class TerminalTest {
  @Test
  fun `shell names map as written, per the host's OS`() = dbTest {
    assertEquals(ShellName.bash, shellName("/bin/bash", Os.Linux))
    assertEquals(ShellName.pwsh, shellName("C:\\Program Files\\PowerShell\\pwsh.exe", Os.Windows))
    // The same Windows path with Os.Linux yields OTHER, so the result depends on the OS passed in
    // and not on the text alone.
    assertEquals(ShellName.OTHER, shellName("C:\\Program Files\\PowerShell\\pwsh.exe", Os.Linux))
    assertEquals(ShellName.pwsh, shellName("pwsh.exe", Os.Windows))
    // On Windows, pwsh.exe is recognized but bash.exe is not; this expectation pins that
    // asymmetry.
    assertEquals(ShellName.OTHER, shellName("bash.exe", Os.Windows))
    assertEquals(ShellName.fish, shellName("fish", Os.MacOs))
    assertEquals(ShellName.zsh, CommandLineParams("/usr/bin/zsh").shellName(local("/tmp")))
    // A remote address makes shellName on CommandLineParams throw IllegalArgumentException, while
    // the local /tmp above is accepted.
    assertTrue(runCatching { CommandLineParams("sh").shellName(FileAddress("remote", ProtocolPath("/"))) }.exceptionOrNull() is IllegalArgumentException)
  }

  @Test
  fun `a pty owner lookup returns one, none, or throws on several`() = dbTest {
    // A document entity serves as the terminal. Only alice ever gets an owner record, so the
    // lookup for bob finds nothing.
    val (terminal, alice, bob) = change { Triple(new(DocumentEntity), new(UserEntity), new(UserEntity)) }
    suspend fun own(user: UserEntity) = change { new(PtyOwnerEntity) { it[PtyOwnerEntity.ptyAttr] = terminal; it[PtyOwnerEntity.ownerAttr] = user } }
    val owner = own(alice)
    assertEquals(owner, findPtyOwnerEntity(terminal, alice))
    assertNull(findPtyOwnerEntity(terminal, bob))
    // A second owner record for the same terminal and user can be created. After that, the lookup
    // throws IllegalStateException instead of picking one record.
    own(alice)
    assertTrue(runCatching { findPtyOwnerEntity(terminal, alice) }.exceptionOrNull() is IllegalStateException)
  }

  @Test
  fun `terminal meta is one per state entity and goes with it`() = dbTest {
    val state = change { new(DocumentEntity) }
    suspend fun meta() = change {
      new(TerminalMetaEntity) {
        it[TerminalMetaEntity.PtyStateEntityAttr] = state
        it[TerminalMetaEntity.CwdAttr] = local("/ws")
        it[TerminalMetaEntity.ShellAttr] = ShellName.zsh
      }
    }
    val meta = meta()
    assertEquals(ShellName.zsh, meta.shell)
    assertNull(meta.profile)
    // A second metadata entity for the same state entity fails, so each state entity has at most
    // one metadata.
    assertTrue(runCatching { meta() }.isFailure)
    // Deleting the state entity also removes its metadata.
    change { delete(state) }
    assertTrue(TerminalMetaEntity.all().isEmpty())
  }

  @Test
  fun `text style bits are set and cleared one at a time`() {
    val style = TextStyleOptions.Empty.withBold.withItalic
    // Bold plus italic gives 3, so bold is bit value 1 and italic is 2. Removing bold leaves 2.
    assertEquals(3, style.options)
    assertEquals(2, style.withoutBold.options)
    assertTrue(style.italic && !style.withoutBold.bold)
    val all = TextStyleOptions.Empty.withBlink.withDim.withInverse.withUnderline.withHidden
    // 124 is 4+8+16+32+64, so these five flags occupy bits 2 to 6, above bold and italic.
    assertEquals(124, all.options)
    assertTrue(all.blink && all.dim && all.inverse && all.underline && all.hidden)
    assertEquals(0, all.withoutBlink.withoutDim.withoutInverse.withoutUnderline.withoutHidden.options)
  }

  @Test
  fun `test nodes and trees read what was stored and go with the run node that produced them`() = dbTest {
    val (node, tree, run) = change {
      // The run node, both test nodes and the tree are created inside shared in one change, so
      // they commit together.
      shared {
        val run = RunNodeEntity("tests")
        val detached = new(TestNodeEntityType) {
          it[TestNodeEntityType.order] = 2; it[TestNodeEntityType.visible] = false; it[TestNodeEntityType.producedBy] = run
        }
        val node = new(TestNodeEntityType) {
          it[TestNodeEntityType.order] = 1; it[TestNodeEntityType.visible] = true; it[TestNodeEntityType.producedBy] = run
          it[TestNodeEntityType.detachedNodes] = setOf(detached)
        }
        Triple(node, new(TestTreeEntityType) { it[TestTreeEntityType.producedBy] = run }, run)
      }
    }
    assertEquals(1L, node.order)
    assertTrue(node.visible)
    // The detached node is reachable only through detachedNodes; its order of 2 confirms that the
    // reference points at it.
    assertEquals(listOf(2L), node.detachedNodes.map { it.order })
    assertEquals(run, node.producedBy)
    assertEquals(run, tree.producedBy)
    // Deleting the run node removes both test nodes, including the detached one, and the tree.
    change { delete(run) }
    assertTrue(TestNodeEntityType.all().isEmpty() && TestTreeEntityType.all().isEmpty())
  }
}
